/*
 * Binds code 1017 to the conversation message saying the resource limit has been reached.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class ResourceLimitExceededError : SalesIQError(code = 1017, messageId = R.string.mobilisten_conversation_error_resource_limit_reached)
