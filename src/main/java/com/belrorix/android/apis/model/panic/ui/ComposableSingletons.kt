/*
 * Holds reusable composable lambdas that render button and dialog labels from string resources, so
 * callers can pass them as slot content. The button labels are RowScope extensions so they fit
 * button content slots, while the error title takes no receiver.
 */
package com.belrorix.android.apis.model.panic.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.belrorix.android.apis.R
import com.belrorix.android.apis.ui.compose.base.textResource

object ComposableSingletons {
    internal val okButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = textResource(R.string.ok),
        )
    }

    internal val errorText: @Composable () -> Unit = {
        Text(
            text = textResource(R.string.error),
        )
    }

    /**
     * The confirm label sets its own typography: 17sp text at weight 400 with a 22sp line height.
     */
    internal val confirmButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = textResource(R.string.confirm),
            fontSize = 17.sp,
            fontWeight = FontWeight(400),
            lineHeight = 22.sp,
        )
    }
}
