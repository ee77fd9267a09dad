/*
 * Pairs error code 6102 with the invalid article language code message as well.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class ArticleInvalidLanguageError6102: SalesIQError(6102, R.string.mobilisten_articles_invalid_language_code)
