/*
 * Adapts a RichEditor to EditorBase and forwards most commands unchanged. Once
 * `setOnTextChangeListener` has been called, each editor text change goes through
 * `handleTextChange`. That method restyles image tags after an image insert, passes the current
 * html to `textChangeCallback`, and for non-blank text requests a layout and fires
 * `heightChangeCallback` when the content height has changed. Setting `title` notifies
 * `textChangeCallback` only while the html is null or empty. Assigning `focusChangeListener` also
 * installs the listener on the editor.
 */
package richeditor

import android.view.View
import java.util.concurrent.atomic.AtomicBoolean
import jp.wasabeef.richeditor.RichEditor

class RichEditorWrapper(parent: View, private val editor: RichEditor) : EditorBase(parent) {
    override var title: String?
        get() = super.title
        set(value) {
            super.title = value
            // The `html` getter reads `editor.html` anew, so the callback receives that current
            // null or empty value.
            if (html.isNullOrEmpty()) {
                textChangeCallback(html)
            }
        }
    override val html: String?
        get() {
            // Every read records the value just read in `lastHtml`.
            lastHtml = editor.html
            return lastHtml
        }
    override val editorView: View
        get() = editor
    override fun insertImage(href: String, altText: String) {
        // The flag is set before the insert so that the text change the insert produces finds it
        // and widens the images.
        pendingStyle.set(true)
        editor.insertImage(href, altText)
    }

    override fun insertLink(href: String, title: String) {
        editor.insertLink(href, title)
    }

    override fun undo() {
        editor.undo()
    }

    override fun redo() {
        editor.redo()
    }

    override fun setBold() {
        editor.setBold()
    }

    override fun setItalic() {
        editor.setItalic()
    }

    override fun setUnderline() {
        editor.setUnderline()
    }

    override fun setBullets() {
        editor.setBullets()
    }

    override fun setNumbers() {
        editor.setNumbers()
    }

    /**
     * `compareAndSet` in `handleTextChange` clears the flag, so each image insert causes at most
     * one rewrite.
     */
    private val pendingStyle = AtomicBoolean(false)
    private fun handleTextChange(wrapper: RichEditorWrapper, it: String?) {
        if (wrapper.pendingStyle.compareAndSet(true, false)) {
            // This replaces every image tag, including earlier ones. For example, `<img
            // src="a.png">` becomes `<img style="width:100%" src="a.png">`, because trimming
            // removes the trailing space before the closing quote is appended.
            editor.html = editor.html?.replace("<img src=",
                    "<img " + """style="width:100% """.trim() + """" src=""",
                    )
        }
        // The callback receives `editor.html` as read after any rewrite, not the listener argument
        // `it`.
        wrapper.textChangeCallback(editor.html)
        if (!it.isNullOrBlank()) {
            wrapper.view.requestLayout()
            // The first non-blank change always fires, because the stored height starts as null.
            // After that, 300 followed by 300 stays silent, while 300 followed by 420 stores 420
            // and fires.
            if (wrapper.lastContentHeight == null || wrapper.lastContentHeight!! != editor.contentHeight) {
                wrapper.lastContentHeight = editor.contentHeight
                wrapper.heightChangeCallback()
            }
        }
    }

    override fun setTextBackgroundColor(color: Int) {
        editor.setTextBackgroundColor(color)
    }

    override fun setTextColor(color: Int) {
        editor.setTextColor(color)
    }

    override fun removeFormat() {
        editor.removeFormat()
    }
    override fun destroy() {
        editor.destroy()
    }

    override fun insertTodo() {
        editor.insertTodo()
    }

    /**
     * No text-change handling happens until this is called.
     */
    override fun setOnTextChangeListener() {
        editor.setOnTextChangeListener { text ->
            handleTextChange(this, text)
        }
    }
    private var lastHtml: String? = null

    private var lastContentHeight: Int? = null

    private var focusListener: View.OnFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        onFocusChange(v, hasFocus)
    }

    /**
     * The initial `focusListener` is only stored here; the editor receives a listener only when
     * this setter runs.
     */
    override var focusChangeListener: View.OnFocusChangeListener
        get() {
            return focusListener
        }
        set(value) {
            focusListener = value
            editor.setOnFocusChangeListener(value)
        }
    private fun onFocusChange(v: View, hasFocus: Boolean) {
    }


}
