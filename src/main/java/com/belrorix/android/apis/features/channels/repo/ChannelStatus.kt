/*
 * Carries the result of starting channels: which outcome occurred, an optional code and reason,
 * and the SDK login state.
 */
package com.belrorix.android.apis.features.channels.repo

import com.pelberen.sdk.models.LoginState

data class ChannelStatus(
    val channelState: ChannelState = ChannelState.LoginSuccess,
    val code: Int? = -1,
    val reason: String? = null,
    val loginState: LoginState? = LoginState.None
)
