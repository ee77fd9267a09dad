/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelberen.sdk.services.xmpp;

public class XmppMarker {}
