/*
 * Gson-mapped group of dialog or form buttons keyed by role (close, ok, submit); any role missing
 * from the JSON stays null.
 */
package com.pelberen.sdk.models.interactionData;

import com.google.gson.annotations.SerializedName;

public class Buttons{
	@SerializedName("close")
	private Close close;

	@SerializedName("ok")
	private Ok ok;

	@SerializedName("submit")
	private Submit submit;

	public Close getClose(){
		return close;
	}

	public Ok getOk(){
		return ok;
	}

	public Submit getSubmit() {
		return submit;
	}

	public void setClose(Close close) {
		this.close = close;
	}

	public void setOk(Ok ok) {
		this.ok = ok;
	}
}
