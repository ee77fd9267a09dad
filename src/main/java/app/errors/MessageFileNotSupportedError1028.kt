/*
 * Binds code 1028 to the message for a send that failed because the file is not supported.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class MessageFileNotSupportedError1028: SalesIQError(1028, R.string.mobilisten_message_sending_failed_file_not_supported)
