/*
 * Binds code 6077 to the message saying the named department is not mapped to the brand.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class DepartmentNotMappedError: SalesIQError(6077, R.string.mobilisten_conversation_error_mentioned_department_is_not_mapped_to_the_brand)
