/*
 * Gson-mapped dialog content: a title, a description, a list of element items and a Buttons group,
 * each read and written through plain accessors.
 */
package com.pelberen.sdk.models.interactionData;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DialogData{
	@SerializedName("buttons")
	private Buttons buttons;

	@SerializedName("description")
	private String description;

	/**
	 * Null rather than empty when the JSON has no elements key, so callers iterating the list must
	 * check it first.
	 */
	@SerializedName("elements")
	private List<ElementsItem> elements;

	@SerializedName("title")
	private String title;

	public Buttons getButtons(){
		return buttons;
	}

	public String getDescription(){
		return description;
	}

	public List<ElementsItem> getElements(){
		return elements;
	}

	public String getTitle(){
		return title;
	}

	public void setButtons(Buttons buttons) {
		this.buttons = buttons;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setElements(List<ElementsItem> elements) {
		this.elements = elements;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
