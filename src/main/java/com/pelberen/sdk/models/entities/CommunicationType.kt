/*
 * Enumerates three communication modes: ptt only, chat only, or both combined.
 */
package com.pelberen.sdk.models.entities

enum class CommunicationType {
    ptt_only,
    chat_only,
    ptt_and_chat
}
