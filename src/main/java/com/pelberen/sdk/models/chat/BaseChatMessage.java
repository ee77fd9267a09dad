/*
 * Empty base type shared by ChatMessage and ChatLoadingItem, so both can be handled as one type.
 */
package com.pelberen.sdk.models.chat;

public class BaseChatMessage
{

}
