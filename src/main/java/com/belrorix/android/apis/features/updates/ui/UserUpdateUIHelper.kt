/*
 * Builds the views of the status-update picker: updates are grouped by category, each category
 * gets an optional title and rows of up to three tappable items, and categories are split by thin
 * separators. When an update needs free text, onTextAllowed opens a dialog whose display waits for
 * its icon to load through Glide, so the dialog appears only once that load succeeds or fails. Its
 * send button stays disabled until the text field holds text, and the typed text is stored on the
 * record before it is passed to sendStatusRecord.
 */
package com.belrorix.android.apis.features.updates.ui

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sydalio.android.ViewHooks
import com.bumptech.glide.Glide
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic_uu.presentation.fields.AbstractDynamicFieldView
import com.belrorix.android.apis.features.updates.model.UserUpdates
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import strings.ResourceStrings

fun buildUI(
    context: Context,
    viewsContainer: ViewGroup,
    showTitles: Boolean,
    userUpdates: List<UserUpdates.UserUpdate>,
    onStatusRecordSelected: (UserUpdates.UserUpdate) -> Unit
) {
    // mutableMapOf keeps insertion order, so categories start in the order their first update
    // appears; updates with no categoryDesc share the generalUserUpdateCategory text as their key.
    val categorizedUpdates = mutableMapOf<String, MutableList<UserUpdates.UserUpdate>>()
    userUpdates.forEach { statusRecord ->
        val categoryDesc: String =
            statusRecord.categoryDesc ?: ViewHooks.getText(context, R.string.generalUserUpdateCategory)
        var currentRecords =
            categorizedUpdates[categoryDesc]
        if (currentRecords == null) {
            currentRecords = mutableListOf()
            categorizedUpdates[categoryDesc] = currentRecords
        }
        currentRecords.add(statusRecord)
    }
    // Sort the categories so that the general updates category comes first
    categorizedUpdates.keys
        .sortedWith { a: String?, b: String? ->
            compareValues(
                a!=ViewHooks.getText(context, R.string.generalUpdates),
                b!=ViewHooks.getText(context, R.string.generalUpdates)
            )
        }.forEachIndexed { index, category ->
            categorizedUpdates[category]?.let { records ->
                if(records.isNotEmpty())
                    // The sort compares each key against the generalUpdates text, where false
                    // orders before true, and sortedWith is stable, so keys "B", generalUpdates
                    // text, "A" become that text, "B", "A". The category at the last sorted index
                    // gets no separator after it.
                    buildUI(
                        context,
                        viewsContainer,
                        showTitles,
                        category,
                        records,
                        index == categorizedUpdates.keys.size - 1,
                        onStatusRecordSelected
                    )
            }
        }
}

/**
 * The dialog is created but not shown here; setDialogIcon shows it after the icon load finishes.
 * The 40 padding on each side is in pixels.
 */
fun onTextAllowed(context: Context, record: UserUpdates.UserUpdate, cancelProgress: () -> Unit,
    sendStatusRecord: (UserUpdates.UserUpdate) -> Unit) {
    val textInput = EditText(context)
    textInput.hint = ResourceStrings.getString(context, R.string.enterUpdate)
    val container = LinearLayout(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            MATCH_PARENT,
            WRAP_CONTENT
        )
        orientation = LinearLayout.HORIZONTAL
        setPadding(40, 0, 40, 0)
        addView(textInput, MATCH_PARENT, WRAP_CONTENT)
    }

    // Neither button leaves the progress state alone: both call cancelProgress before closing, and
    // send copies the field's text into record.userText before calling sendStatusRecord.
    val alertDialog = AlertDialog.Builder(context).setTitle(record.name).setCancelable(false).setView(container)
        .setPositiveButton(ResourceStrings.getString(context, R.string.sendUpdate)) { dialog, wich ->
            cancelProgress.invoke()
            record.userText = textInput.text.toString()
            dialog.cancel()
            sendStatusRecord.invoke(record)
        }
        .setNeutralButton(ResourceStrings.getString(context, R.string.cancel)) { dialog, which ->
            cancelProgress.invoke()
            dialog.cancel()
        }.create()
    setDialogIcon(context, alertDialog, textInput, record, cancelProgress)
}

private fun setDialogIcon(
    context: Context,
    dialog: AlertDialog,
    editText: EditText,
    update: UserUpdates.UserUpdate,
    cancelProgress: () -> Unit
) {
    val width = context.resources.getDimensionPixelSize( R.dimen.dynamicStatusIconSize)
    val height = context.resources.getDimensionPixelSize( R.dimen.dynamicStatusIconSize)
    // Both dimensions come from the same dimen, so Glide loads a square icon.
    val target: CustomTarget<Drawable> =
        object : CustomTarget<Drawable>(width, height) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                dialog.setIcon(resource)
                cancelProgress.invoke()
                // show() comes before updateDialog because the dialog's buttons are only available
                // once it has been shown.
                dialog.show()
                // enable\disable dialog positive button
                updateDialog()
            }

            // The send button starts disabled and afterTextChanged re-enables it only while the
            // field is non-empty, so clearing the text disables it again.
            private fun updateDialog() {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
                editText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = !TextUtils.isEmpty(s)
                    }
                })
            }

            // A failed load still shows the dialog with the same button rules, just without an
            // icon.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                cancelProgress.invoke()
                dialog.show()
                updateDialog()
            }

            // Nothing to release, since the drawable is only handed to the dialog.
            override fun onLoadCleared(placeholder: Drawable?) {}
        }
    Glide.with(context).load(update.iconUrl).into(target)
}

/**
 * The icon is loaded only for a non-empty iconUrl; otherwise the item keeps whatever its layout
 * shows. A tap passes this exact update to the callback.
 */
private fun setupView(
    context: Context,
    update: UserUpdates.UserUpdate,
    view: View,
    onStatusRecordSelected: (UserUpdates.UserUpdate) -> Unit
) {
    val icon: ImageView = view.findViewById(R.id.dynamicStatusItemIcon)
    val title: TextView = view.findViewById(R.id.dynamicStatusItemText)

    if(update.iconUrl?.isNotEmpty() == true) {
        Glide.with(context).load(update.iconUrl).into(icon)
    }

    title.text = update.name
    title.setTextColor(ContextCompat.getColor(view.context, R.color.darkGrey))
    view.setOnClickListener { onStatusRecordSelected.invoke(update) }
}

/**
 * Appends one category's views to viewsContainer in order: a spacer, then the title and another
 * spacer when showTitles is set, then the item rows, then a separator unless this is the last
 * category.
 */
private fun buildUI(
    context: Context,
    viewsContainer: ViewGroup,
    showTitles: Boolean,
    category: String,
    updates: List<UserUpdates.UserUpdate>,
    isLastCategory: Boolean,
    onStatusRecordSelected: (UserUpdates.UserUpdate) -> Unit
) {
    viewsContainer.addView(AbstractDynamicFieldView.getVerticalSpacerView(context), MATCH_PARENT, WRAP_CONTENT)
    if (showTitles) {
        val titleView = TextView(context).also { titleView ->
            titleView.text = category
            titleView.gravity = Gravity.CENTER_HORIZONTAL
            titleView.setTextAppearance(android.R.style.TextAppearance_Medium)
            titleView.setTextColor(context.getColor(R.color.userPolicyPrimary))
        }
        viewsContainer.addView(
            titleView,
            MATCH_PARENT,
            WRAP_CONTENT
        )
        viewsContainer.addView(AbstractDynamicFieldView.getVerticalSpacerView(context), MATCH_PARENT, WRAP_CONTENT)
    }
    // The lambda's updates is one chunk of at most three and shadows the method's list. With
    // weightSum 3, each child has zero width and weight 1, so it takes a third of the row. Seven
    // updates give rows of 3, 3 and 1, and the lone item fills a third with the rest left blank.
    updates.chunked(3).forEach { updates ->
        val container = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                MATCH_PARENT,
                WRAP_CONTENT, // Adjust height as needed
            )
            orientation = LinearLayout.HORIZONTAL
            weightSum = 3f // Allocate equal weight to each child view
        }
        updates.forEach {
            val view = LayoutInflater.from(context).inflate(R.layout.dynamic_status_item, container, false)
            setupView(context, it, view, onStatusRecordSelected)
            container.addView(view, LinearLayout.LayoutParams(
                0, // Use 0 to let the weight determine the width
                WRAP_CONTENT,
                1f // Set weight to each child view
            ))
        }

        viewsContainer.addView(
            container, MATCH_PARENT, WRAP_CONTENT
        )

        // Every row, including the last, is followed by its own spacer.
        viewsContainer.addView(AbstractDynamicFieldView.getVerticalSpacerView(context), MATCH_PARENT, WRAP_CONTENT)
    }
    if(!isLastCategory) {
        val separator = View(context).apply {
            background = resources.getDrawable(R.color.userPolicyBackground, null)
        }

        // The separator is a full-width strip 4 pixels high.
        viewsContainer.addView(separator,
            MATCH_PARENT,
            4)
    }
}
