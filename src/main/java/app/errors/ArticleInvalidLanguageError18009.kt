/*
 * Pairs error code 18009 with the same invalid-language message that 18008 uses.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class ArticleInvalidLanguageError18009: SalesIQError(18009, R.string.mobilisten_articles_invalid_language_code)
