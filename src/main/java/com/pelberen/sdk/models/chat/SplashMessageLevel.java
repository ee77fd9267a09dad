/*
 * Three splash levels without explicit codes; only their names and ordinals identify them.
 */
package com.pelberen.sdk.models.chat;

public enum SplashMessageLevel
{
    silent,
    splash,
    critical
}
