package app.bitmap

import android.content.res.Resources
import android.graphics.Bitmap
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

/** A bitmap with at least one pixel; false for none. */
val Bitmap?.isNotEmpty: Boolean
    get() = this != null && width > 0 && height > 0

@JvmName("hasPixels")
fun Bitmap.isNotEmpty(): Boolean = width > 0 && height > 0

/** The bitmap drawn as a circle, as avatars are shown. */
fun Bitmap.toRoundedDrawable(resources: Resources): RoundedBitmapDrawable =
    RoundedBitmapDrawableFactory.create(resources, this).apply { isCircular = true }
