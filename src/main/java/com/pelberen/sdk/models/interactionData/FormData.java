/*
 * Read-only Gson-mapped form description combining plain and localized titles, optional entity
 * picker settings, a button group and a raw JSON context; there are no setters, so the values are
 * filled in by Gson.
 */
package com.pelberen.sdk.models.interactionData;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class FormData{
	@SerializedName("buttons")
	private Buttons buttons;

	/**
	 * Kept as an untyped JsonObject, so its keys are not checked here; FormUiActionData carries a
	 * context of the same type.
	 */
	@SerializedName("context")
	private JsonObject context;

	@SerializedName("entity_picker_data")
	private EntityPickerData entityPickerData;

	@SerializedName("form_type")
	private String formType;

	/**
	 * The localized title and subtitle sit beside the plain strings, and each of the four may be
	 * null independently.
	 */
	@SerializedName("localized_subtitle")
	private LocalizedText    localizedSubtitle;

	@SerializedName("localized_title")
	private LocalizedText    localizedTitle;

	@SerializedName("subtitle")
	private String subtitle;

	@SerializedName("title")
	private String title;

	public Buttons getButtons(){
		return buttons;
	}

	public JsonObject getContext(){
		return context;
	}

	public EntityPickerData getEntityPickerData(){
		return entityPickerData;
	}

	public String getFormType(){
		return formType;
	}

	public LocalizedText getLocalizedSubtitle() {
		return localizedSubtitle;
	}

	public LocalizedText getLocalizedTitle() {
		return localizedTitle;
	}

	public String getSubtitle(){
		return subtitle;
	}

	public String getTitle(){
		return title;
	}
}
