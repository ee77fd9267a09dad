/*
 * Request body that carries one boolean, which Gson writes under the key mute.
 */
package com.pelberen.sdk.models

import com.google.gson.annotations.SerializedName

class SetMuteRequest(@SerializedName("mute") val mute: Boolean)
