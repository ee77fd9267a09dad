/*
 * Builds a slide-in navigation panel that lists the form's section headers and scrolls the main
 * records list when one is tapped. On construction it copies each entry of
 * rulesHelper.adapterFieldRecords that has a non-empty sectionHeader into indexedFieldRecordList,
 * together with its position in that list. It then binds that list to a RecyclerView. The open and
 * close views, and any non-empty focus change from generalFocusLiveData, toggle the panel through
 * onOpenClose. Call onValueChanged after adapterFieldRecords changes so the stored positions are
 * rebuilt.
 */
package com.belrorix.android.apis.features.dynamic.ui

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.transition.Slide
import android.transition.TransitionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormViewModel

import strings.ResourceStrings

class DynamicFormNavigator(
    val context: Context,
    val view: View,
    viewModel: DynamicFormViewModel,
    viewLifecycleOwner: LifecycleOwner,
    private val rulesHelper: DynamicFormRulesHelper
) {
    /**
     * Records whether the card container is shown; only onOpenClose flips it, right after setting
     * the container's visibility.
     */
    private var visible = false
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private val indexedFieldRecordList = mutableListOf<IndexedFieldRecord>()
    private val dynamicFormNavigatorRecyclerViewAdapter = DynamicFormNavigatorRecyclerViewAdapter(indexedFieldRecordList)

    init {


        view.findViewById<CardView>(R.id.formNavigationCardView)?.setBackgroundResource(R.drawable.form_navigation_view_shape)

        // Runs before the adapter is attached, so the first layout already has every header entry.
        populateAdapter()

        view.findViewById<RecyclerView>(R.id.dynamicNavigationRecyclerView).apply {
            layoutManager = LinearLayoutManager(this.context)
            setHasFixedSize(true)
            adapter = dynamicFormNavigatorRecyclerViewAdapter
        }
        view.findViewById<TextView>(R.id.topTextView)?.apply {
            text = ResourceStrings.getString(this.context, R.string.goToTop)
            setOnClickListener {
                view.findViewById<RecyclerView>(R.id.dynamicRecordsRecyclerView).scrollToPosition(0)
            }
        }
        view.findViewById<TextView>(R.id.bottomTextView)?.apply {
            text = ResourceStrings.getString(this.context, R.string.goToBottom)
            setOnClickListener {
                // Targets the last row of the records list; with 10 records this scrolls to
                // position 9.
                view.findViewById<RecyclerView>(R.id.dynamicRecordsRecyclerView).scrollToPosition(rulesHelper.adapterFieldRecords.size - 1)
            }
        }
        view.findViewById<FrameLayout>(R.id.formNavigatorOpenView)?.apply {
            setOnClickListener { onOpen() }
        }
        view.findViewById<FrameLayout>(R.id.formNavigatorCloseView)?.apply {
            setOnClickListener { onClose() }
        }
        // A focus event on a non-empty record closes the panel if it is open; empty records leave
        // it unchanged.
        viewModel.generalFocusLiveData.observe(viewLifecycleOwner) { fieldRecord ->
            if (!FieldRecord.isEmpty(fieldRecord)) {
                if(visible) onClose()
            }
        }
    }

    /**
     * onClose and onOpen both toggle rather than set the state, and differ only in the arrow's
     * final rotation.
     */
    private fun onClose() : Boolean {
        onOpenClose()
        view.findViewById<ImageView>(R.id.formNavigatorCloseImageView).animate().setDuration(600).rotation(0f)
        return false
    }

    private fun onOpen(): Boolean {
        onOpenClose()
        view.findViewById<ImageView>(R.id.formNavigatorCloseImageView).animate().setDuration(600).rotation(180f)
        return false
    }

    private fun onOpenClose() {
        // The soft keyboard is hidden only on the opening path, while visible is still false.
        if (!visible) {
            val imm: InputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        // The delayed transition must start before the visibility change below so that the Slide
        // animates it, and it is limited to the card container.
        TransitionManager.beginDelayedTransition(
            view as ViewGroup, Slide(Gravity.END).apply {
                duration = 600
                addTarget(R.id.formNavigationCardContainer)
            })
        view.findViewById<FrameLayout>(R.id.formNavigationCardContainer).visibility =
            if (visible) View.INVISIBLE else View.VISIBLE
        // Raises the container above its siblings so the panel draws over the form.
        view.findViewById<FrameLayout>(R.id.formNavigationCardContainer).bringToFront()
        visible = !visible
    }


    /**
     * With headers at positions 0, 4 and 9, this adds three entries whose index values are 0, 4
     * and 9. These are positions in the records list, not in the navigator list.
     */
    private fun populateAdapter() {
        rulesHelper.adapterFieldRecords.forEachIndexed { index: Int, fieldRecord: FieldRecord ->
            if (!TextUtils.isEmpty(fieldRecord.sectionHeader)) {
                indexedFieldRecordList.add(IndexedFieldRecord(fieldRecord, index))
            }
        }
        // Hides the whole navigation list when the form has no section headers.
        view.findViewById<FrameLayout>(R.id.dynamicNavigationListContainer).visibility =
            if (indexedFieldRecordList.isEmpty()) View.GONE else View.VISIBLE
    }

    inner class DynamicNavigatorRecyclerViewHolder(
        val view: View
    ) : RecyclerView.ViewHolder(view)


    inner class DynamicFormNavigatorRecyclerViewAdapter(val indexedFieldRecord: List<IndexedFieldRecord>) :
        RecyclerView.Adapter<DynamicNavigatorRecyclerViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): DynamicNavigatorRecyclerViewHolder {
            val view =
                LayoutInflater.from(context).inflate(
                    R.layout.form_navigation_item,
                    parent,
                    false
                )
            return DynamicNavigatorRecyclerViewHolder(view)
        }

        override fun getItemCount(): Int = indexedFieldRecord.size

        override fun onBindViewHolder(holder: DynamicNavigatorRecyclerViewHolder, position: Int) {
            with(holder.view) {
                findViewById<TextView>(R.id.sectionHeaderTextView).text =
                    indexedFieldRecord[position].fieldRecord.title
                setOnClickListener {
                    // Uses the stored records-list index, not the navigator row position, as the
                    // scroll target.
                    onItemClick(indexedFieldRecord[position].index)
                }
            }
        }
    }

    data class IndexedFieldRecord(
        val fieldRecord: FieldRecord,
        val index: Int
    )


    fun onItemClick(position: Int) {
        view.findViewById<RecyclerView>(R.id.dynamicRecordsRecyclerView).scrollToPosition(position)
    }

    /**
     * Rebuilds the entries from scratch and redraws every row, because headers may have moved or
     * disappeared.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun onValueChanged() {
        indexedFieldRecordList.clear()
        populateAdapter()
        dynamicFormNavigatorRecyclerViewAdapter.notifyDataSetChanged()
    }
}
