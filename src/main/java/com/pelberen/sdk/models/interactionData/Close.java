/*
 * Button variant adding an integer timer, which is 0 when the JSON has no timer key.
 */
package com.pelberen.sdk.models.interactionData;

import com.google.gson.annotations.SerializedName;

public class Close extends Button{
	@SerializedName("timer")
	private int timer;

	public int getTimer(){
		return timer;
	}
}
