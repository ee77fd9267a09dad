/*
 * Checks that each button of RichTextEditorToolbarFragment becomes a JavaScript command on a
 * RichEditor. The command is read back from the shadow WebView's last evaluated script. Before
 * each test, bindToolbarToEditor adds the fragment to a fresh activity, builds the editor, marks
 * the editor's page as loaded and only then binds the buttons through RichEditorWrapper.
 * lastCommand holds only the most recent script, so each assertion must come straight after the
 * click it checks.
 */
package com.belrorix.android.apis.ui.buildingblocks.richtext

import android.app.AlertDialog
import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.belrorix.android.apis.R
import jp.wasabeef.richeditor.RichEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import richeditor.RichEditorWrapper

/**
 * The message composer hosts this toolbar over a RichEditor wrapped in RichEditorWrapper and binds
 * the buttons to it: each button ends as a command the editor's page runs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RichTextEditorToolbarTest {

    private lateinit var toolbarView: View
    private lateinit var editor: RichEditor

    @Before
    fun bindToolbarToEditor() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val toolbar = RichTextEditorToolbarFragment()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, toolbar, "RichEditorToolbarFragment")
            .commitNow()
        // Built on its own and never added to the activity's views. Its shadow still records every
        // script it evaluates.
        editor = RichEditor(activity)
        // The editor runs commands only once its own page has loaded.
        shadowOf(editor).webViewClient.onPageFinished(editor, "file:///android_asset/editor.html")
        toolbarView = toolbar.requireView()
        // Comes after the page-finished call, so every click in the tests reaches an editor that
        // accepts commands.
        toolbar.bindButtons(toolbarView, RichEditorWrapper(toolbarView, editor))
    }

    /**
     * A missing id yields a null view and a NullPointerException on performClick.
     */
    private fun click(id: Int) = toolbarView.findViewById<View>(id).performClick()

    /**
     * A getter, so every read returns the script evaluated most recently at that moment.
     */
    private val lastCommand get() = shadowOf(editor).lastEvaluatedJavascript

    @Test
    fun buttonsSendTheirCommandsToTheEditor() {
        click(R.id.richTextBoldButton)
        assertEquals("javascript:RE.setBold();", lastCommand)
        click(R.id.richTextBulletsButton)
        assertEquals("javascript:RE.setBullets();", lastCommand)
        click(R.id.richTextNumberingButton)
        assertEquals("javascript:RE.setNumbers();", lastCommand)
        click(R.id.richTextUndoButton)
        assertEquals("javascript:RE.undo();", lastCommand)
    }

    @Test
    fun colourBarAppliesThePickedColourAndCloses() {
        click(R.id.richTextColourButton)
        val bar = toolbarView.findViewById<LinearLayout>(R.id.richTextColourBar)
        assertEquals(View.VISIBLE, bar.visibility)
        // Opening the bar fills it with seven swatches.
        assertEquals(7, bar.childCount)
        // Third swatch: red, as the text colour.
        bar.getChildAt(2).performClick()
        assertEquals("javascript:RE.setTextColor('#FF0000');", lastCommand)
        // After a pick the bar hides and drops its swatches.
        assertEquals(View.GONE, bar.visibility)
        assertEquals(0, bar.childCount)

        // The background-colour button fills the bar again before index 1 is clicked. Without
        // that, getChildAt would return null.
        click(R.id.richTextBgColourButton)
        bar.getChildAt(1).performClick()
        assertEquals("javascript:RE.setTextBackgroundColor('#0000FF');", lastCommand)
    }

    @Test
    fun linkDialogPassesTheUrlBeforeTheName() {
        click(R.id.richTextLinkButton)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.linkSpecDialogueName).setText("Docs")
        dialog.findViewById<EditText>(R.id.linkSpecDialogueUri).setText("https://example.org/a")
        dialog.findViewById<View>(R.id.linkSpecDialogueOkButton).performClick()
        // insertLink takes the URL first and the name second, whatever order the dialog's fields
        // were filled in. A successful OK also closes the dialog.
        assertEquals("javascript:RE.insertLink('https://example.org/a', 'Docs');", lastCommand)
        assertTrue(!dialog.isShowing)
    }
}
