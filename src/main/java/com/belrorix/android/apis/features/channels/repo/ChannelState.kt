/*
 * Pairs each channel or login outcome with the string resource id that is shown to the user as its
 * message.
 */
package com.belrorix.android.apis.features.channels.repo

import com.belrorix.android.apis.R

enum class ChannelState(val message: Int) {
    RegistrationError(R.string.pttRegistrationError),
    LoginError(R.string.pttLoginError),
    LoginSuccess(R.string.pttLoginSuccess),
    ChannelsError(R.string.pttChannelError)
}
