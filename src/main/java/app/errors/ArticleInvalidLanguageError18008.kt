/*
 * Pairs error code 18008 with the message for an invalid article language code.
 */
package app.errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError

internal class ArticleInvalidLanguageError18008: SalesIQError(18008, R.string.mobilisten_articles_invalid_language_code)
