/*
 * Builds a formatting toolbar for a rich text editor: bindButtons finds image buttons in a given
 * parent view and connects each one to an EditorBase action. Some buttons act directly, and others
 * first open a colour bar or a dialog that asks for a name and a URL. The colour bar lives inside
 * this fragment's own view, so bindButtons needs onCreateView to have run first. Click handling is
 * set up as a side effect of constructing ClickableButton objects, which are not stored
 * afterwards.
 */
package com.belrorix.android.apis.ui.buildingblocks.richtext

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import richeditor.EditorBase
import ui.units.DensityConverter

class RichTextEditorToolbarFragment : Fragment()
{
    open class ButtonHolder constructor(button: ImageButton)
    {
        val button : ImageButton = button
    }

    /**
     * Constructing one is enough to wire the button, because init installs the click action.
     */
    class ClickableButton constructor(button: ImageButton, onClick : () -> Unit) : ButtonHolder(button)
    {
        init {
            setClickAction(onClick)
        }

        /**
         * Replaces any listener already on the button, since a view keeps a single click listener.
         */
        fun setClickAction(f : () -> Unit)
        {
            button.setOnClickListener {
                f()
            }
        }
    }

    /**
     * Adds one tappable circle per colour to the bar and shows it; choosing a colour reports it
     * and then empties and hides the bar.
     */
    private fun buildColourBar(view : View,  onColour : (Int) -> Unit)
    {
        val colours = listOf(Color.BLACK, Color.BLUE, Color.RED, Color.GREEN, Color.GRAY, Color.CYAN, Color.MAGENTA)

        val colourBar = view.findViewById<LinearLayout>(R.id.richTextColourBar)
        colours.forEach { color ->
            val density = DensityConverter(view.context).dpToFloatConverter
            val imageView = ImageView(view.context)
            imageView.setOnClickListener {
                onColour(color)
                colourBar.removeAllViews()
                colourBar.visibility = View.GONE
            }
            val size = 30
            // Example: if the converter returns 60f for 30, the bitmap is 60 by 60, the centre is
            // 30 and the circle radius is 29, one unit short of the edge.
            val units = density(size)
            val bitmap = Bitmap.createBitmap(units.toInt(), units.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.TRANSPARENT)
            val centre = units / 2
            val paint = Paint()
            paint.color = color
            paint.style = Paint.Style.FILL_AND_STROKE
            canvas.drawCircle(centre, centre, centre-1, paint)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.setImageBitmap(bitmap)
            val padding = density(5).toInt()
            imageView.setPadding(padding, padding, padding, padding)
            // Width 0 with weight 1 makes the seven circles split the bar's width equally.
            val layout = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
            layout.weight = 1f
            imageView.layoutParams = layout
            colourBar.addView(imageView)
        }
        colourBar.visibility = View.VISIBLE
    }

    /**
     * Shows a dialog with name and URI fields whose hints come from the two resource ids; OK
     * passes (name, uri) to onConfirm and closes the dialog, while Cancel or back closes it
     * without calling onConfirm.
     */
    private fun showUrlDialog(nameHint : Int, uriHint : Int, onConfirm : (String, String) -> Unit)
    {
        val linkSpecLayout = View.inflate(this.activity, R.layout.url_specification_dialogue, null)
        val builder = AlertDialog.Builder(this.activity)
        builder.setView(linkSpecLayout)
        builder.setOnCancelListener {
            it.dismiss()
        }
        val dialog = builder.create()
        val linkSpecText = linkSpecLayout.findViewById<EditText>(R.id.linkSpecDialogueName)
        ViewHooks.setHint(linkSpecText, nameHint)
        val linkSpecUriText = linkSpecLayout.findViewById<EditText>(R.id.linkSpecDialogueUri)
        ViewHooks.setHint(linkSpecUriText, uriHint)
        linkSpecLayout.findViewById<Button>(R.id.linkSpecDialogueOkButton).setOnClickListener {
            onConfirm(linkSpecText.text.toString(), linkSpecUriText.text.toString())
            dialog?.dismiss()
        }
        linkSpecLayout.findViewById<Button>(R.id.linkSpecDialogueCancelButton).setOnClickListener {
            // cancel runs the cancel listener set above, which dismisses the dialog.
            dialog.cancel()
        }
        dialog.show()
    }

    public fun bindButtons(parentView: View, richEditor : EditorBase)
    {
        // Returns before wiring any button when this fragment has no view yet, because the colour
        // buttons need that view for the colour bar.
        val containingView = this.view ?: return
        ClickableButton(parentView.findViewById<ImageButton>(R.id.richTextBoldButton)) { richEditor.setBold() }
        ClickableButton(parentView.findViewById<ImageButton>(R.id.richTextItalicButton)) { richEditor.setItalic() }
        ClickableButton(parentView.findViewById<ImageButton>(R.id.richTextUnderlineButton)) {
            richEditor.setUnderline()
        }
        ClickableButton(parentView.findViewById<ImageButton>(R.id.richTextBulletsButton)) {
            richEditor.setBullets()
        }
        ClickableButton(parentView.findViewById<ImageButton>(R.id.richTextNumberingButton)) {
            richEditor.setNumbers()
        }
        ClickableButton(parentView.findViewById<ImageButton>(R.id.richTextColourButton)) {
            buildColourBar(containingView) {
                richEditor.setTextColor(it)
            }
        }
        ClickableButton(parentView.findViewById<ImageButton>(R.id.richTextBgColourButton)) {
            buildColourBar(containingView) {
                richEditor.setTextBackgroundColor(it)
            }
        }
        ClickableButton(parentView.findViewById<ImageButton>(R.id.richTextLinkButton)) {
            showUrlDialog(R.string.urlName, R.string.attachUrl) {
                    // The dialog delivers the name first, but insertLink takes the url first, so
                    // the arguments are swapped.
                    name, url -> richEditor.insertLink(url, name)
            }
        }
        // Reuses the same hints as the link button.
        ClickableButton(parentView.findViewById<ImageButton>(R.id.richTextAttachImageLinkButton)) {
            showUrlDialog(R.string.urlName, R.string.attachUrl) {
                    name, url -> richEditor.insertImage(url, name)
            }
        }
        ClickableButton(parentView.findViewById<ImageButton>(R.id.richTextUndoButton)) { richEditor.undo() }
        ClickableButton(parentView.findViewById<ImageButton>(R.id.richTextRedoButton)) { richEditor.redo() }
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View?
    {
        // Falls back to an empty View so that the method never returns null.
        return inflater.inflate(R.layout.rich_text_editor_toolbar_layout, container, false) ?: View(this.activity)
    }


    /**
     * Does nothing before the view exists; GONE also gives up the toolbar's space in the layout.
     */
    fun setToolbarVisible(visible : Boolean)
    {
        this.view?.let {
            it.visibility = if (visible)
                View.VISIBLE
            else View.GONE
        }
    }
}
