/*
 * Code 1065 gets the same unsupported-file send failure message that code 1028 uses.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class MessageFileNotSupportedError1065: SalesIQError(1065, R.string.mobilisten_message_sending_failed_file_not_supported)
