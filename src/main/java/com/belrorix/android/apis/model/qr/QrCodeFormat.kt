/*
 * Encodes and decodes a QR payload string. PolicyQr joins its fields with underscores behind a D1
 * prefix. parse splits on underscores and rebuilds a PolicyQr when the first token is D1, in any
 * letter case, and returns None for anything else.
 */
package com.belrorix.android.apis.model.qr

import java.util.Locale

sealed class QrCodeFormat {

    abstract fun encode() : String

    object None : QrCodeFormat() {
        override fun encode(): String = "@Null"
    }
    class PolicyQr(
        val orgId: Long,
        val userId: Long,
        val currentPolicyId: String?,
        val timeStamp: Long
    ) : QrCodeFormat() {
        override fun encode(): String = "D1_${orgId}_${userId}_${currentPolicyId}_${timeStamp}"
    }

    companion object {
        /**
         * A missing or non-numeric token yields orElse. For example, D1_5 parses as orgId 5,
         * userId 1, currentPolicyId null and timeStamp -1.
         */
        private fun ListIterator<String>.next(orElse: Long): Long = if (hasNext()) next().toLongOrNull() ?: orElse else orElse
        private fun ListIterator<String>.nextOrNull(): String? = if (hasNext()) next() else null

        fun parse(fromStr: String) : QrCodeFormat {
            val iterator = fromStr.split("_").listIterator()
            // A null currentPolicyId is encoded as the text null, which parses back as the string
            // "null".
            return when(iterator.nextOrNull()?.uppercase(Locale.ENGLISH)) {
                "D1" -> { PolicyQr(
                    orgId = iterator.next(-1L),
                    userId = iterator.next(1L),
                    currentPolicyId = iterator.nextOrNull(),
                    timeStamp = iterator.next(-1L)
                ) }
                else ->  None
            }
        }
    }
}
