package com.pelberen.sdk.models.interactionData;

/**
 * One item of an alert's or task's "media" list, kept as the server sends it.
 */
public class MediaItem {
}
