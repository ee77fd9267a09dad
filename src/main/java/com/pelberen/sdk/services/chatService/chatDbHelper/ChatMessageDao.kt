/*
 * Room queries over the ChatMessages table, alongside the generic operations from BaseDao. The
 * display queries hide rows whose stanza_id contains do_not_show and rows whose draft_msg_state is
 * 2.
 */
package com.pelberen.sdk.services.chatService.chatDbHelper

import androidx.room.Dao
import androidx.room.Query
import com.pelberen.sdk.models.chat.ChatConversationMessageState
import com.pelberen.sdk.models.chat.ChatMessage
import sdk.core.BaseDao

@Dao
interface ChatMessageDao: BaseDao<ChatMessage?> {
	@Query("DELETE FROM ChatMessages")
	fun deleteAll()

	/**
	 * Both ids must match, since a message id is looked up within one conversation.
	 */
	@Query("SELECT * FROM ChatMessages WHERE conversation_id = :chatConversationId and chat_msg_id = :chatMessageId")
	fun getMessage(chatConversationId: String, chatMessageId: String): ChatMessage?

	//Get last message of the conversation. If conversationId is empty, get the last message of all conversations
	@Query("SELECT * from ChatMessages where (:conversationId = '' or conversation_id = :conversationId) AND ChatMessages.stanza_id not like '%do_not_show%' AND (('conference-private-message' in ChatMessages.receiptSelectors and atLeastOneReceiptReceived = 1) OR 'conference-private-message' not in ChatMessages.receiptSelectors) and draft_msg_state <> 2 order by createdAt desc limit 1 ")
	fun getLastMessage(conversationId: String?): ChatMessage?

	@Query("UPDATE ChatMessages SET draft_msg_state = :state WHERE conversation_id = :chatConversationId and draft_msg_state = 2")
	fun updateMessagesState(chatConversationId: String?, state: Int): Int

	/**
	 * Returns one page of visible messages, newest first. A row is dropped when
	 * removeByMessageArrivalTs is set and earlier than currentTimeSeconds; 0 means it never
	 * expires. With hasPlaybackCapability false, rows with attachmentState 3 are also dropped. For
	 * example, offset 20 and limit 20 return the 21st to 40th newest visible messages.
	 */
	@Query("SELECT * from ChatMessages WHERE conversation_id = :chatConversationId and ChatMessages.stanza_id not like '%do_not_show%' and draft_msg_state <> 2 and (removeByMessageArrivalTs >= :currentTimeSeconds or removeByMessageArrivalTs = 0) AND (('conference-private-message' in ChatMessages.receiptSelectors and atLeastOneReceiptReceived = 1) OR 'conference-private-message' not in ChatMessages.receiptSelectors) AND (CASE WHEN attachmentState = 3 AND :hasPlaybackCapability = 0 THEN 0 ELSE 1 END) order by createdAt DESC Limit :limit OFFSET :offset")
	fun getMessagesPage(
		chatConversationId: String,
		currentTimeSeconds: Int,
		offset: Int,
		limit:Int,
		hasPlaybackCapability: Boolean): MutableList<ChatMessage?>

	@Query("select * from ChatMessages where conversation_id = :chatConversationId and stanza_id = :stanzaMessageId")
	fun getMessageByStanzaId(chatConversationId: String, stanzaMessageId: String): ChatMessage

	/**
	 * EXISTS yields 0 or 1, which Room maps to Boolean without loading the row.
	 */
	@Query("SELECT EXISTS(SELECT 1 FROM ChatMessages WHERE conversation_id = :chatConversationId AND stanza_id = :stanzaId)")
	fun hasMessageWithStanzaId(chatConversationId: String, stanzaId: String): Boolean

	/**
	 * Overwrites receiptSelectors for every row with that chat_msg_id, in any conversation.
	 */
	@Query("update ChatMessages set receiptSelectors = :status WHERE chat_msg_id = :messageId")
	fun setMessageStatus(messageId: String, status: String)

	@Query("Select * from ChatMessages where attachmentState = :chatConversationMessageState order by createdAt desc")
	fun getMessagesByState(chatConversationMessageState: ChatConversationMessageState): MutableList<ChatMessage?>

}
