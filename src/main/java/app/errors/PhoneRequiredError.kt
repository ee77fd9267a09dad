/*
 * Binds code 6075 to the message resource saying the phone number field is mandatory.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class PhoneRequiredError: SalesIQError(6075, R.string.mobilisten_conversation_error_phone_number_field_is_mandatory)
