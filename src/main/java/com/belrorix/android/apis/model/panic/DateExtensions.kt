/*
 * Adds Date.toIso, which formats through IsoDates; Java callers reach it on the
 * EscortStatusDescriptorsKt class.
 */
@file:JvmName("EscortStatusDescriptorsKt")

package com.belrorix.android.apis.model.panic

import geo.IsoDates
import java.util.Date

fun Date.toIso() = IsoDates.formatDate(this)
