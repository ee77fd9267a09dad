/*
 * Routes every string lookup to one of two getString overloads: the Context one asks
 * LocalizedStrings, and the Fragment one passes the fragment's current context to it. The
 * remaining methods are alias names that forward unchanged, so a change to lookup or fallback is
 * made once, in getString.
 */
package strings

import android.content.Context
import androidx.fragment.app.Fragment
import app.localization.LocalizedStrings

/**
 * String resources by id, localized through [LocalizedStrings] and formatted with the given
 * arguments. A fragment that is not attached yet reads through the last known context.
 */
object ResourceStrings {

    @JvmStatic
    fun getString(context: Context?, id: Int, vararg args: Any?): String =
        LocalizedStrings.getString(context, id, *args) ?: ""

    /**
     * fragment.context is null before attach and after detach; that null goes on to
     * LocalizedStrings as is.
     */
    @JvmStatic
    fun getString(fragment: Fragment, id: Int, vararg args: Any?): String =
        getString(fragment.context, id, *args)

    fun get(context: Context?, id: Int, vararg args: Any?): String = getString(context, id, *args)

    fun getText(context: Context?, id: Int, vararg args: Any?): String = getString(context, id, *args)

    fun getText(fragment: Fragment, id: Int, vararg args: Any?): String = getString(fragment, id, *args)

    fun format(context: Context?, id: Int, vararg args: Any?): String = getString(context, id, *args)

    fun format(fragment: Fragment, id: Int, vararg args: Any?): String = getString(fragment, id, *args)

    fun fromContext(context: Context?, id: Int, vararg args: Any?): String = getString(context, id, *args)

    fun getFormatted(context: Context?, id: Int, vararg args: Any?): String = getString(context, id, *args)

    fun getFormattedString(context: Context?, id: Int, vararg args: Any?): String =
        getString(context, id, *args)

    fun getFormattedText(context: Context?, id: Int, vararg args: Any?): String =
        getString(context, id, *args)

    fun fromFragment(fragment: Fragment, id: Int, vararg args: Any?): String = getString(fragment, id, *args)

    fun stringOf(fragment: Fragment, id: Int, vararg args: Any?): String = getString(fragment, id, *args)

    fun getFragmentString(fragment: Fragment, id: Int, vararg args: Any?): String =
        getString(fragment, id, *args)

    fun getFragmentText(fragment: Fragment, id: Int, vararg args: Any?): String =
        getString(fragment, id, *args)

    fun getFragmentFormattedText(fragment: Fragment, id: Int, vararg args: Any?): String =
        getString(fragment, id, *args)
}
