/*
 * Concrete ShellService with no members of its own, marked @Keep so code shrinking retains it.
 */
package com.belrorix.android.apis.lifecycle

import android.annotation.SuppressLint
import androidx.annotation.Keep

@Keep
@SuppressLint("LogNotTimber")
class SimpleShellService : ShellService()
