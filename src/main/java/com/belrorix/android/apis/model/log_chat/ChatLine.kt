/*
 * Holds one chat message whose contentId and userId are fixed, while its source, user name, text
 * and date can change only through copy.
 */
package com.belrorix.android.apis.model.log_chat

import java.util.Date

class ChatLine(
    val contentId: String,
    source: ChatSource,
    userName: String,
    message: String, date: Date?, val userId: Long
) {
    var source: ChatSource = source
        private set
    var userName: String = userName
        private set
    var message: String = message
        private set
    var date: Date? = date
        private set

    /**
     * Overwrites this instance's mutable fields with those of other and returns this same object,
     * not a new one; contentId and userId are kept.
     */
    fun copy(other: ChatLine): ChatLine {
        source = other.source
        userName = other.userName
        message = other.message
        date = other.date
        return this
    }

    override fun toString(): String {
        return "ChatLine(contentId='$contentId', userId=$userId, source=$source, userName=$userName, message=$message, date=$date)"
    }
}
