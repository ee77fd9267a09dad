/*
 * Gives every Context one shared preferences DataStore named "time_frames", which the delegate
 * creates once per process.
 */
package com.pelberen.sdk.services.timeFrameService

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "time_frames")
