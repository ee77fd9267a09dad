/*
 * Splash states with integer codes. fromValue scans the codes and falls back to none for an
 * unknown code such as 5, so it never returns null.
 */
package com.pelberen.sdk.models.chat;

/**
 * Splash message state supported values
 **/
public enum SplashMessageState
{
    none(0),
    dismissed(1),
    displayed(2);

    private final int value;

    private SplashMessageState(int value)
    {
        this.value = value;
    }

    public int get()
    {
        return value;
    }

    public static SplashMessageState fromValue(int value)
    {
        for (SplashMessageState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return none;
    }
}
