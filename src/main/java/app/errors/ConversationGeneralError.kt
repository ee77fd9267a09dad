/*
 * Generic conversation error that pairs code -1 with the general conversation error message.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class ConversationGeneralError : SalesIQError(code = -1, messageId = R.string.mobilisten_conversation_general_error)
