/*
 * Binds code 6074 to the message resource saying the email field is mandatory.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class EmailRequiredError: SalesIQError(6074, R.string.mobilisten_conversation_error_email_field_is_mandatory)
