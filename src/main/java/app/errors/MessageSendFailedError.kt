/*
 * Generic send failure that pairs code -1 with the message-sending-failed string resource.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class MessageSendFailedError : SalesIQError(code = -1, messageId = R.string.mobilisten_message_sending_failed)
