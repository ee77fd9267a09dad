/*
 * Gives Kotlin and Java callers several names for one lookup: every function here forwards its id
 * and arguments to ResourceStrings.getString. The Context forms accept a null context, and the
 * Fragment forms go through the fragment overload. Changes to lookup behaviour belong in
 * ResourceStrings.
 */
package strings

import android.content.Context
import androidx.fragment.app.Fragment

/*
 * Localized strings by resource id, read from a context or a fragment (see ResourceStrings).
 */

fun Context?.resolveString(id: Int, vararg args: Any?): String = ResourceStrings.getString(this, id, *args)

fun Fragment.resolveString(id: Int, vararg args: Any?): String = ResourceStrings.getString(this, id, *args)

fun Context?.getLocalizedString(id: Int, vararg args: Any?): String = ResourceStrings.getString(this, id, *args)

fun Fragment.getLocalizedString(id: Int, vararg args: Any?): String = ResourceStrings.getString(this, id, *args)

fun Context?.localizedString(id: Int, vararg args: Any?): String = ResourceStrings.getString(this, id, *args)

fun Fragment.localizedString(id: Int, vararg args: Any?): String = ResourceStrings.getString(this, id, *args)

/**
 * Without this name the JVM would see the same static signature as the Context? extension
 * localizedString above, because an extension receiver becomes the first parameter. Java calls it
 * as localizedStringOf.
 */
@JvmName("localizedStringOf")
fun localizedString(context: Context?, id: Int, vararg args: Any?): String =
    ResourceStrings.getString(context, id, *args)

fun Fragment.resourceString(id: Int, vararg args: Any?): String = ResourceStrings.getString(this, id, *args)

fun resourceString(context: Context?, id: Int, vararg args: Any?): String =
    ResourceStrings.getString(context, id, *args)
