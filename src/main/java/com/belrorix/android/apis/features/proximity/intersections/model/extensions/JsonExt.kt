/*
 * Maps each element of a JSONArray, read as an object, through f and drops the null results.
 */
package com.belrorix.android.apis.features.proximity.intersections.model.extensions

import org.json.JSONArray
import org.json.JSONObject

inline fun <T> JSONArray.mapNotNull(f: (JSONObject) -> T?) = (0 until length()).mapNotNull { f(optJSONObject(it)) }
