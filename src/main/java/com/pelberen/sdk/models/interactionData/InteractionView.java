/*
 * View names; toString returns each constant name unchanged, underscores included.
 */
package com.pelberen.sdk.models.interactionData;

public enum  InteractionView {
    chat, dialog, banner,form,entity_picker;

    @Override
    public String toString() {
        return name();
    }
}
