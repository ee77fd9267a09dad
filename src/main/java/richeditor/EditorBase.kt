/*
 * Declares an abstract editor whose subclasses supply the editing commands and the editor view,
 * while the base derives plain text from `html` and holds three replaceable callbacks for height,
 * focus and text changes. The default callbacks do nothing. Because `getPlainText` reads `html`, a
 * subclass that overrides `html` also changes the plain text.
 */
package richeditor

import android.os.Build
import android.text.Html
import android.view.View

abstract class EditorBase(parent: View) {
    val view: View = parent
    abstract val editorView: View
    open var title: String? = null

    abstract fun removeFormat()

    abstract fun setTextBackgroundColor(color: Int)
    open val html: String? = null

    abstract fun insertTodo()

    abstract fun destroy()

    abstract fun insertImage(href: String, altText: String)

    abstract fun setOnTextChangeListener()

    abstract fun insertLink(href: String, title: String)
    abstract fun setTextColor(color: Int)
    abstract fun undo()
    abstract fun redo()
    abstract fun setUnderline()
    abstract fun setBold()
    abstract fun setItalic()
    abstract fun setBullets()
    abstract fun setNumbers()
    /**
     * A null `html` is treated as an empty string, so with the default `html` of null this returns
     * an empty string.
     */
    open fun getPlainText() = stripHtml(html.orEmpty())

    /**
     * API 24 and above uses compact mode; older releases use the single-argument overload.
     */
    private fun stripHtml(html: String) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, null, null)
    } else {
        Html.fromHtml(html)
    }.toString()

    private fun defaultAction() {

    }

    /**
     * The default is a no-op until a caller assigns its own callback.
     */
    var heightChangeCallback: () -> Unit = { defaultAction() }

    private fun defaultFocusChange(v: View, hasFocus: Boolean) {

    }

    open var focusChangeListener: View.OnFocusChangeListener =
        View.OnFocusChangeListener { v, hasFocus -> defaultFocusChange(v, hasFocus) }

    private fun defaultTextChange(text: String?) {

    }

    open var textChangeCallback: (text: String?) -> Unit = { text -> defaultTextChange(text) }

}
