/*
 * Binds code 6119 to the same unavailable-operation message for the named operator that code 6016
 * uses.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class OperatorOperationUnavailableError : SalesIQError(6119, R.string.mobilisten_conversation_error_operation_not_available_for_mentioned_operator)
