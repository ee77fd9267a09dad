/*
 * Composable lookup of the ViewModelStoreOwner attached to the view tree hosting the current
 * composition, or null if none.
 */
package app.compose.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner

@Composable
fun findViewTreeViewModelStoreOwner(): ViewModelStoreOwner? {
    return LocalView.current.findViewTreeViewModelStoreOwner()
}
