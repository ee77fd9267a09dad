/*
 * Read-only Gson-mapped entity picker settings: the entity type to list, its scope, whether search
 * is enabled and over what scope, and whether several entities may be chosen.
 */
package com.pelberen.sdk.models.interactionData;

import com.google.gson.annotations.SerializedName;

public class EntityPickerData{
	@SerializedName("entity_type")
	private String entityType;

	/**
	 * Primitive flags are false when their keys are absent, so a missing flag reads the same as an
	 * explicit false.
	 */
	@SerializedName("multiple_selection")
	private boolean multipleSelection;

	@SerializedName("scope")
	private String scope;

	@SerializedName("search_enabled")
	private boolean searchEnabled;

	@SerializedName("search_scope")
	private String searchScope;

	public String getEntityType(){
		return entityType;
	}

	public String getScope(){
		return scope;
	}

	public String getSearchScope(){
		return searchScope;
	}

	public boolean isMultipleSelection() {
		return multipleSelection;
	}

	public boolean isSearchEnabled() {
		return searchEnabled;
	}
}
