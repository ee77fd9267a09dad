/*
 * Lists three call handler kinds, each tied to an integer code and printed by its constant name.
 */
package com.pelberen.sdk.services.voipService;

public enum CallHandlerType
{
	GROUP(0),
	REGULAR(1),
	PRE_ARRANGED(2);

	private int code;

	CallHandlerType(int code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return this.name();
	}
}
