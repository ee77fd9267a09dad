/*
 * Gives Gson the full generic type ArrayList<LogModel>, which type erasure would otherwise hide.
 */
package com.pelberen.sdk.common.logging

import com.google.gson.reflect.TypeToken
import com.pelberen.sdk.models.LogModel
import java.util.ArrayList

internal class LogsWithUserIdTypeToken : TypeToken<ArrayList<LogModel>>()
