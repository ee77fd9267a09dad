/*
 * Error with code 1420 that passes -1 as its message id.
 */
package app.errors

import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class ChatError1420 : SalesIQError(code = 1420, messageId = -1)
