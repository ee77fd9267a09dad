package com.belrorix.android.apis.lifecycle

import android.annotation.SuppressLint
import um.c_2

/**
 * Adds no behaviour of its own; all of it comes from ShellService.
 */
@c_2
@SuppressLint("LogNotTimber")
class SimpleShellService : ShellService()
