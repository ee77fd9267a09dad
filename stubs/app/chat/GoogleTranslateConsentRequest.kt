// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package app.chat

import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * The visitor's answer to translating the chat, for the chat service; it can't be reached, so the
 * answer is only logged.
 */
class GoogleTranslateConsentRequest(private val visitorId: String?, private val language: String?, private val accepted: Boolean) {
    fun execute() {
        LiveChatUtil.log("Translation consent for $visitorId ($language): $accepted, not sent: no chat service")
    }
}
