/*
 * Binds error code 18013 to the message resource for an article category language that is not
 * enabled.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class ArticleCategoryLanguageDisabledError: SalesIQError(18013, R.string.mobilisten_article_categories_language_not_enabled)
