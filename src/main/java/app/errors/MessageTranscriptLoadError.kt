/*
 * Error with code -1 that carries the message for a message transcript that could not be loaded.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class MessageTranscriptLoadError: SalesIQError(code = -1, messageId = R.string.mobilisten_unable_to_load_message_transcript)
