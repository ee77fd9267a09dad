/*
 * Data-free BaseChatMessage subtype, told apart from ChatMessage only by its class.
 */
package com.pelberen.sdk.models.chat;

public class ChatLoadingItem extends BaseChatMessage
{

}
