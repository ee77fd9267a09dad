/*
 * Binds code 6130 to the conversation message saying access to start a chat was denied.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class ChatAccessDeniedError: SalesIQError(6130, R.string.mobilisten_conversation_error_access_denied_to_initiate_chat)
