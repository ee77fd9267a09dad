package com.belrorix.android.apis.ui.compose.base

import android.content.res.Resources
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import com.sydalio.android.ViewHooks
import app.localization.LocalizedStrings

@Composable
@ReadOnlyComposable
@Suppress("DEPRECATION")
private fun resources(): Resources {
    // Read so that callers follow configuration changes
    LocalConfiguration.current
    return LocalContext.current.resources
}

@Composable
@ReadOnlyComposable
fun textResource(@StringRes id: Int, vararg formatArgs: Any): String {
    val resources = resources()
    // LocalizedStrings is tried first. ViewHooks.getFormattedText is used only when it returns null.
    return LocalizedStrings.resolveString(resources, id, *formatArgs) ?: ViewHooks.getFormattedText(
        resources,
        id,
        *formatArgs
    )
}
