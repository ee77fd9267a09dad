/*
 * Generic articles error that pairs code -1 with the general articles error message.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class ArticlesGeneralError : SalesIQError(code = -1, messageId = R.string.mobilisten_articles_general_error)
