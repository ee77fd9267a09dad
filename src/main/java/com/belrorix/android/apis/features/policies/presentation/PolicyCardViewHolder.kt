/*
 * Builds and binds the expandable policy cards of a RecyclerView list. The companion factory maps
 * a view type, which is a layout resource id, to a holder subclass and wraps that layout inside
 * the shared card shell with its content hidden. Each card subclass except None starts its bind
 * with bindHeader, which sets the title and icon and wires the expand arrow. Expansion state is
 * stored on the cell data, so it follows the cell when holders are recycled. The cards then show a
 * QR code with access controls, shortened policy text sections, or a user-status panel driven by
 * UserUpdateHandler.
 */
package com.belrorix.android.apis.features.policies.presentation

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.activity.ActivityLauncher
import app.databinding.CardContentBinding
import app.databinding.PolicyCardUserStatusContentBinding

import com.google.zxing.BarcodeFormat
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.policies.ui.PolicyFragment
import com.belrorix.android.apis.features.updates.presentation.UserUpdateHandler
import com.belrorix.android.apis.features.updates.presentation.UserUpdateViewModel
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JMCoroutines

import com.journeyapps.barcodescanner.BarcodeEncoder

import androidx.viewbinding.ViewBinding

import strings.resolveString

import ui.units.DensityConverter

import views.inflate
import views.inflateChild

internal sealed class PolicyCardViewHolder constructor(val view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        /**
         * Appended after text that resize has cut short, so a truncated section ends in " ...".
         */
        private const val MARQUEE = " ..."
        /**
         * The only word separator: isViewMore counts words by splitting on it, and resize cuts at
         * its nth occurrence.
         */
        private const val SPACE = ' '

        /**
         * Inflates the card shell, attaches the given content layout inside its content group and
         * hides that group, so every new card starts collapsed until bindHeader or a header click
         * expands it.
         */
        private fun compose(parent: ViewGroup, resId: Int): View {
            val view = parent.inflate(R.layout.policy_card_layout)
            val binding = CardContentBinding.bind(view)
            binding.contentViewGroup.inflateChild(resId, true)
            binding.contentViewGroup.visibility = View.GONE
            return view
        }

        /**
         * Only the three content layout ids give a full card; any other view type yields None,
         * which has the bare shell with nothing in its content group. Each subclass's bind casts
         * the cell to one concrete type, so a cell whose view type does not match its class throws
         * ClassCastException. Only UserUpdatesCard receives lifecycleOwner and resultLauncher.
         */
        internal fun createViewHolder(
            lifecycleOwner: PolicyFragment, parent: ViewGroup, viewType: Int,
            resultLauncher: ActivityLauncher,
        ): PolicyCardViewHolder {
            return when (viewType) {
                R.layout.policy_card_qr_and_access_control_layout -> QrAndAccessControlCard(
                    compose(
                        parent,
                        R.layout.policy_card_qr_and_access_control_layout
                    )
                )

                R.layout.policy_card_policy_details_layout -> PolicyDetailsCard(
                    compose(
                        parent,
                        R.layout.policy_card_policy_details_layout
                    )
                )

                R.layout.policy_card_user_status_layout -> UserUpdatesCard(
                    lifecycleOwner,
                    compose(
                        parent,
                        R.layout.policy_card_user_status_layout
                    ), resultLauncher
                )

                else -> None(parent.inflate(R.layout.policy_card_layout))
            }
        }
    }

    /**
     * Fallback holder whose bind does nothing, so its header text, icon and click listener are
     * never set.
     */
    class None(view: View) : PolicyCardViewHolder(view) {

        override fun bind(cellData: PolicyScreenCell) {}

        @DrawableRes
        override fun getImageResource() = R.drawable.ic_qr

    }

    /**
     * Taken from the item view and used by all subclasses for drawables, strings and inflation.
     */
    internal val context: Context = view.context

    /**
     * Holds the header views, looked up once per holder so later binds don't search the view tree
     * again.
     */
    class Header(view: View) {
        val headerTextView: TextView = view.findViewById(R.id.headerTextView)
        val headerImageView: ImageView = view.findViewById(R.id.headerImageView)
        val headerExpandView: ImageView = view.findViewById(R.id.headerExpandView)
        val headerContainer: LinearLayout = view.findViewById(R.id.headerContainer)
    }

    private val header = Header(view)
    /**
     * The group that expand and collapse act on; compose leaves it GONE when the card is created.
     */
    private val content = CardContentBinding.bind(view).contentViewGroup

    /**
     * Flips the expansion flag stored on the cell, then makes the arrow, content and border match
     * it. The top-rounded border is used while expanded so the header joins the content below it,
     * and the fully rounded one while collapsed.
     */
    private fun onHeaderClick(cellData: PolicyScreenCell) {
        cellData.isExpended = !cellData.isExpended
        toggleLayout(cellData.isExpended, header.headerExpandView, content)
        header.headerContainer.background = ContextCompat.getDrawable(
            context,
            if (cellData.isExpended) {
                R.drawable.gray_top_rounded_border
            } else {
                R.drawable.gray_rounded_border
            }
        )
    }

    /**
     * Returns the flag it was given, so a caller can use the new state directly.
     */
    private fun toggleLayout(isExpanded: Boolean, v: View, layoutExpand: LinearLayout): Boolean {
        toggleArrow(v, isExpanded)
        if (isExpanded) expand(layoutExpand) else collapse(layoutExpand)
        return isExpanded
    }

    @DrawableRes
    abstract fun getImageResource(): Int

    /**
     * A cell that asks to start expanded is expanded once by a simulated header click; after that
     * isExpended is true and later rebinds skip this step. Only the arrow view gets the click
     * listener, and it is replaced on each bind so it acts on the current cell.
     */
    internal fun bindHeader(cellData: PolicyScreenCell): Header {
        header.headerTextView.text = cellData.title
        header.headerImageView.setImageResource(getImageResource())
        if (cellData.isInitialExpended && !cellData.isExpended) {
            onHeaderClick(cellData)
        }
        header.headerExpandView.setOnClickListener {
            onHeaderClick(cellData)
        }
        return header
    }

    abstract fun bind(cellData: PolicyScreenCell)

    class QrAndAccessControlCard(view: View) : PolicyCardViewHolder(view) {

        // Entries are measured in bitmap bytes against a 1024*1024 byte limit, so the limit bounds
        // memory rather than entry count; a null value counts as 0. Each holder instance has its
        // own cache.
        private val qrCodeCache = object : LruCache<String, Bitmap>(1024 * 1024) { // 1 Mb
            override fun sizeOf(key: String?, value: Bitmap?): Int {
                return value?.byteCount ?: 0
            }
        }

        // A bitmap cached for the same data string is shown at once. On a miss, a square QR code
        // 200dp wide, converted to pixels, is encoded inside a coroutine, stored under the data
        // string and then set on the view.
        private fun setQrCode(imageView: ImageView, data: String): Unit = imageView.run {
            val width = DensityConverter.convertDpToPx(context, 200)
            val qrCodeFromCache = qrCodeCache.get(data)
            when {
                qrCodeFromCache != null -> setImageBitmap(qrCodeFromCache)
                else -> {
                    launchUI {
                        val bitmap = JMCoroutines.withBlocking {
                            BarcodeEncoder().encodeBitmap(data, BarcodeFormat.QR_CODE, width, width)
                        }
                        qrCodeCache.put(data, bitmap)
                        setImageBitmap(bitmap)
                    }
                }
            }
        }

        // Access controls, when present, are shown one per line under a resolved title; when they
        // are null, the container's visibility is left as it was.
        override fun bind(cellData: PolicyScreenCell) {
            bindHeader(cellData)
            val policyCellData = cellData as PolicyScreenCell.QrAndAccessControlCell
            val qrImageView = view.findViewById<ImageView>(R.id.qrImageView)
            setQrCode(qrImageView, policyCellData.uri)
            policyCellData.accessControls?.let {
                view.findViewById<LinearLayout>(R.id.accessControlContainer).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.accessControlTextViewTitle).run {
                    text = view.context.resolveString(R.string.accessControl)
                }
                view.findViewById<TextView>(R.id.accessControlTextView).run {
                    text = it.joinToString ("\n")
                }
            }
        }

        @DrawableRes
        override fun getImageResource() = R.drawable.ic_qr
    }

    class PolicyDetailsCard(view: View) : PolicyCardViewHolder(view) {
        private lateinit var policyCellData: PolicyScreenCell.PolicyDetailsCell
        /**
         * Word limit read from an integer resource and shared by isViewMore and resize.
         */
        private val maxWordsInPolicySection =
            view.resources.getInteger(R.integer.maxWordsInPolicySection)

        /**
         * A null body returns before the section is touched, so its container's visibility is
         * unchanged. Otherwise the trimmed body is shown cut to the word limit, and the view-more
         * link appears only when the text goes over that limit.
         */
        private fun bindSection(sectionView: View, sectionTitle: Int, sectionBody: String?) {
            val sectionValueText = sectionBody?.trim() ?: return
                sectionView.findViewById<LinearLayout>(R.id.sectionContainer).visibility = View.VISIBLE

                sectionView.findViewById<TextView>(R.id.sectionTitleTextView)
                    .text = view.context.resolveString(sectionTitle)
                val sectionBodyTextView = sectionView.findViewById<TextView>(R.id.sectionBodyTextView)
                val sectionViewMoreTextView = sectionView.findViewById<TextView>(R.id.sectionViewMoreTextView)
                sectionBodyTextView.text = sectionValueText.resize()
                sectionViewMoreTextView.text = view.context.resolveString(R.string.viewMore)
                when {
                    sectionValueText.isViewMore() -> {
                        sectionViewMoreTextView.visibility = View.VISIBLE
                    }

                    else -> {
                        sectionViewMoreTextView.visibility = View.GONE
                    }
                }

                sectionViewMoreTextView.setOnClickListener {
                    handleViewMoreButton(
                        sectionValueText, sectionBodyTextView, sectionViewMoreTextView
                    )
                }
            }

        /**
         * Uses the link's current label as the toggle state. While it reads view more, the full
         * text is shown and the label becomes view less; any other label brings back the shortened
         * text and view more.
         */
        private fun handleViewMoreButton(
            sectionBodyText: String, sectionBodyTextView: TextView, sectionViewMoreTextView: TextView
        ) {
            when (sectionViewMoreTextView.text) {
                sectionViewMoreTextView.context.resolveString(R.string.viewMore) -> {
                    sectionBodyTextView.text = sectionBodyText
                    sectionViewMoreTextView.text = sectionViewMoreTextView.context.resolveString(R.string.viewLess)
                }

                else -> {
                    sectionBodyTextView.text = sectionBodyText.resize()
                    sectionViewMoreTextView.text = sectionViewMoreTextView.context.resolveString(R.string.viewMore)
                }
            }
        }

        /**
         * Counts words as the pieces between single spaces, so consecutive spaces add empty pieces
         * to the count. Example with a limit of 2: "a b c" splits into 3 pieces, and 3 > 2 gives
         * true.
         */
        private fun String.isViewMore() = this.split(SPACE).size > maxWordsInPolicySection

        /**
         * Keeps the first maxWordsInPolicySection words. Example: for "a b c d" with a limit of 2,
         * ordinalIndexOf finds the 2nd space at index 3, substring(0, 3) gives "a b", and the
         * result is "a b ...". When isViewMore holds, the text has at least as many spaces as the
         * limit, so the search does not return -1.
         */
        private fun String.resize(): String {
            var newText = this@resize
            if (isViewMore()) {
                newText =
                    newText.substring(0, newText.ordinalIndexOf(SPACE, maxWordsInPolicySection))

                // Add marquee
                newText += MARQUEE
            }
            return newText
        }

        /**
         * Casts and stores the cell before bindHeader, then fills the color, restrictions and
         * privileges sections through bindSection, which shows a section only when its value is
         * non-null.
         */
        override fun bind(cellData: PolicyScreenCell) {
            this.policyCellData = cellData as PolicyScreenCell.PolicyDetailsCell

            bindHeader(cellData)

            view.apply {
                bindSection(
                    findViewById(R.id.colorSection), R.string.policyColor, policyCellData.colorName
                )
                bindSection(
                    findViewById(R.id.restrictionsSection),
                    R.string.restrictions,
                    policyCellData.restrictions
                )
                bindSection(
                    findViewById(R.id.privilegesSection),
                    R.string.privileges,
                    policyCellData.privileges
                )
            }
        }

        @DrawableRes
        override fun getImageResource() = R.drawable.ic_policy_details
    }

    class UserUpdatesCard(
        val lifecycleOwner: PolicyFragment,
        view: View,
        resultLauncher: ActivityLauncher,
    ) : PolicyCardViewHolder(view) {

        private lateinit var policyCellData: PolicyScreenCell.UserStatusCell

        /**
         * One handler per holder, created with the lifecycle owner, a category list holding only
         * the resolved covid19 string, category titles turned off, and the launcher. Its bind does
         * nothing. It shows progress by toggling progressLayout, using INVISIBLE so the layout
         * keeps its space, and it inflates the status content attached to the given group.
         */
        private val dynamicStatusHandler = object : UserUpdateHandler(
            lifecycleOwner,
            listOf(context.resolveString(R.string.covid19)),
            includeCategoryTitles = false,
            resultLauncher = resultLauncher
        ) {
            override fun bind(binding: ViewBinding, viewModel: UserUpdateViewModel) {}

            override fun onProgressChange(viewParent: View, isProgress: Boolean) {
                viewParent.findViewById<LinearLayout>(R.id.progressLayout).visibility =
                    if (isProgress) View.VISIBLE else View.INVISIBLE
            }

            override fun inflate(
                inflater: LayoutInflater,
                group: ViewGroup?,
            ): PolicyCardUserStatusContentBinding =
                PolicyCardUserStatusContentBinding.inflate(inflater, group, true)
        }


        /**
         * The status container is emptied first because inflate attaches a new content view each
         * time; without removeAllViews, each rebind of a recycled holder would stack another copy.
         * The binding is then created in the container before observers start on the cell's
         * source.
         */
        override fun bind(cellData: PolicyScreenCell) {
            bindHeader(cellData)
            this.policyCellData = cellData as PolicyScreenCell.UserStatusCell

            view.findViewById<LinearLayout>(R.id.userStatusContainer).removeAllViews()

            val inflater = LayoutInflater.from(context)
            view.findViewById<ViewGroup>(R.id.userStatusContainer).let {
                dynamicStatusHandler.initBinding(inflater, it)
            }
            dynamicStatusHandler.initObserves(policyCellData.source)
        }

        @DrawableRes
        override fun getImageResource() = R.drawable.ic_user_update
    }
}
