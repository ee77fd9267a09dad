package com.pelberen.sdk.models.interactionData;

/**
 * The "geoloc" or "location" object of an interaction or task, kept as the server sends it.
 */
public class Location {
}
