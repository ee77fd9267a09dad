/*
 * Carries only code 6001, with -1 in place of a message id.
 */
package app.errors

import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class ChatError6001: SalesIQError(code = 6001, messageId = -1)
