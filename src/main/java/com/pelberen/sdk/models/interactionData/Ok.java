/*
 * Button variant adding nothing of its own; its empty constructor only runs the superclass
 * constructor.
 */
package com.pelberen.sdk.models.interactionData;

public class Ok extends Button{

    public Ok() {
    }
}
