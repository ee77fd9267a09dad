/*
 * Binds code 6150 to the message resource for an invalid chat user id.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class InvalidChatUserIdError: SalesIQError(6150, R.string.mobilisten_conversation_error_invalid_chat_user_id)
