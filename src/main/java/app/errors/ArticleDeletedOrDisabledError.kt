/*
 * Binds error code 1019 to the message resource for a deleted or disabled article.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class ArticleDeletedOrDisabledError : SalesIQError(1019, R.string.mobilisten_article_has_been_deleted_or_disabled)
