package com.pelberen.sdk.models.interactionData;

/**
 * One item of a dialog's "elements" list, kept as the server sends it.
 */
public class ElementsItem {
}
