/*
 * Binds code 6016 to the conversation message saying the operation is not available for the named
 * operator.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class MentionedOperatorOperationError: SalesIQError(6016, R.string.mobilisten_conversation_error_operation_not_available_for_mentioned_operator)
