package com.pelberen.sdk.models.interactionData;

/**
 * The data of an open_contact interaction, kept as the server sends it.
 */
public class OpenContactData {
}
