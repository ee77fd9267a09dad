/*
 * Binds code 6045 to the message resource for a deleted conversation.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class ConversationDeletedError: SalesIQError(6045, R.string.mobilisten_conversation_deleted)
