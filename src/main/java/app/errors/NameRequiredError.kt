/*
 * Binds code 6073 to the message resource saying the name field is mandatory.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class NameRequiredError: SalesIQError(6073, R.string.mobilisten_conversation_error_name_field_is_mandatory)
