/*
 * Room data-access interface for the ChatConversation table. It adds bulk delete, listing and
 * lookups by participant or conversation id on top of BaseDao, and removeConversation chains two
 * of these queries in a default method.
 */
package com.pelberen.sdk.services.chatService.chatDbHelper

import androidx.room.Dao
import androidx.room.Query
import com.pelberen.sdk.models.chat.ChatConversation
import sdk.core.BaseDao

@Dao
interface ChatConversationDao : BaseDao<ChatConversation?> {
    @Query("DELETE FROM ChatConversation")
    fun deleteAll()

    @Query("SELECT * FROM ChatConversation")
    fun getAllConversations(): List<ChatConversation?>

    /**
     * Returns null when no conversation has that participant.
     */
    @Query("SELECT conversation_id from ChatConversation where conversation_participant_id = :participantId")
    fun getConversationIdByParticipant(participantId: String): Long?

    @Query("SELECT conversation_participant_id from ChatConversation where conversation_participant_id = :participantId")
    fun countByParticipant(participantId: String): Int

    @Query("SELECT conversation_id from ChatConversation where conversation_id = :chatConversationId")
    fun countConversation(chatConversationId: String?): Int

    @Query("delete from ChatConversation where conversation_id = :chatConversationId")
    fun deleteConversation(chatConversationId: String)

    /**
     * Runs the delete before the count, so the count is taken on the table after removal.
     */
    fun removeConversation(chatConversationId: String): Boolean {
        deleteConversation(chatConversationId)
        return countConversation(chatConversationId) > 0
    }
}
