/*
 * Error for code 6021, with -1 as its message id.
 */
package app.errors

import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class ChatError6021 : SalesIQError(code = 6021, messageId = -1)
