/*
 * A String-to-String map type used for a call's header extensions.
 */
package com.pelberen.sdk.models.sip;

import java.util.HashMap;

public class CallExtensionsMap extends HashMap<String, String> {
}
