/*
 * Describes an alert's texts, buttons, icon and callbacks as plain values; unless given, both
 * buttons show, the title isn't red and there are no handlers.
 */
package com.belrorix.android.apis.features.reporter.model

data class ReporterAlert(
    val title: Int,
    val body: Int,
    val yes: Int,
    val no: Int,
    val icon: Int,
    val hasNoButton: Boolean? = true,
    val hasCloseButton: Boolean? = true,
    val hasRedTitle: Boolean? = false,
    val yesAction: (() -> Unit)? = null,
    val noAction: (() -> Unit)? = null,
    val dismissAction: (() -> Unit)? = null,
    var extraBody: String? = null,
    var value: String? = null,
    val other: Int? = null,
    val otherAction: (() -> Int)? = null,
){
    companion object {
        /**
         * Constant reachable as ReporterAlert.HIDE without an instance.
         */
        const val HIDE = -1
    }
}
