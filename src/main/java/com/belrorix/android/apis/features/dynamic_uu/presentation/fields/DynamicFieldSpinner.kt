/*
 * Renders a dropdown field as a vertical stack: an optional title row with the required star, then
 * a grey-bordered row that holds the Spinner. The star goes in exactly one place: beside the title
 * when there is one, otherwise inside the bordered row ahead of the spinner. The adapter lists the
 * record's values. The selection listener writes the chosen position to selectedValues and that
 * value's text to value. Both hasValue and the listener depend on getView having built spinner.
 */
package com.belrorix.android.apis.features.dynamic_uu.presentation.fields

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated

class DynamicFieldSpinner(
    context: Context,
    fieldRecord: FieldRecordDeprecated,
    onChangedAction: () -> Unit
) : AbstractDynamicFieldView(context, fieldRecord, onChangedAction) {
    private lateinit var spinner: Spinner

    init {
        fieldRecord.fieldValue.value = ""
    }

    override fun getView(): View {
        return LinearLayout(context).apply {
            layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            orientation = LinearLayout.VERTICAL

            // Copies the values into a mutable list for the adapter; a null values list gives an
            // empty spinner.
            val valueList = mutableListOf<FieldRecordDeprecated.Value>()
            fieldRecord.values?.forEach {
                valueList.add(it)
            }

            val adapter = object : ArrayAdapter<FieldRecordDeprecated.Value>(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                valueList
            ) {
                // Only the closed spinner's row is customised. A recycled convertView is reused,
                // otherwise a small TextView with 26-pixel padding is made, and a null item shows
                // "undefined". The open dropdown keeps ArrayAdapter's default rows built from
                // simple_spinner_dropdown_item.
                override fun getView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
                ): View {
                    val rowItem = convertView ?: TextView(context).apply {
                        setTextAppearance(android.R.style.TextAppearance_Small)
                        setTextColor(context.getColor(R.color.userPolicyPrimary))
                        setPadding(26, 26, 26, 26)
                    }
                    (rowItem as TextView).text =
                        getItem(position)?.value ?: "undefined"
                    return rowItem
                }
            }

            spinner = Spinner(context).apply {
                id = fieldRecord.id
                this.adapter = adapter
                layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            }

            // For a non-empty title the star goes beside it, and a vertical spacer follows to
            // separate the title from the bordered spinner row.
            fieldRecord.title?.let { title ->
                if (title.isNotEmpty()) {
                    LinearLayout(context).apply {
                        layoutParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        orientation = LinearLayout.HORIZONTAL
                        addView(mandatoryView)

                        TextView(context).apply {
                            text = getTitle(fieldRecord.title ?: "")
                            setTextAppearance(android.R.style.TextAppearance_Small)
                            setTextColor(context.getColor(R.color.userPolicyPrimary))
                        }.also { textView ->
                            addView(textView)
                        }
                    }.also {
                        addView(it)
                        addView(AbstractDynamicFieldView.getVerticalSpacerView(context))
                    }
                }
            }

            LinearLayout(context).apply {
                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                orientation = LinearLayout.HORIZONTAL

                background = context.getDrawable(R.drawable.light_grey_border)

                // Repeats the title check above, so the leading spacer and the star appear inside
                // the border only when no title row was built.
                if (fieldRecord.title == null || fieldRecord.title?.isEmpty() == true) {
                    addView(AbstractDynamicFieldView.getHorizontalSpacerView(context))
                    addView(mandatoryView)
                }

                // A Spinner with items selects position 0 on its own after layout, so this
                // listener can run without user input and overwrite the empty seed value. The
                // position doubles as the index into values: position 2 stores selectedValues "2"
                // and the third value's text. For required fields the callback runs before either
                // is written.
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        if (fieldRecord.isMobileRequired == true) {
                            onChangedAction()
                        }
                        fieldRecord.fieldValue.selectedValues = position.toString()
                        fieldRecord.fieldValue.value = fieldRecord.values?.get(position)?.value.toString()
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
                addView(spinner)
            }.also { linearLayout ->
                addView(linearLayout)
            }
        }
    }

    /**
     * True whenever the spinner shows a selected row, which holds for any non-empty list once the
     * spinner is laid out. An empty list leaves selectedView null.
     */
    override fun hasValue(): Boolean = spinner.selectedView != null
}
