/*
 * Holds a mutable icon string and title for one channel tab.
 */
package com.belrorix.android.apis.features.channels.ui.channel

class ChannelTab(

    var icon: String,

    var title: String

)
