/*
 * Renders a list row with a tappable load-more label between two gradient side lines, and switches
 * the row to a spinner once the label is tapped. The constructor paints the lines and the rounded,
 * outlined background once. bind stores the message and resets the row to its label state. A tap
 * on the label switches the row to loading and passes the stored message to the listener's
 * onLoadMore.
 */
package app.chat.cards

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ProgressBar
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.ThemeUtils
import app.call.UiUtils
import listeners.CardActionListener
import utils.RoundedBackgroundHelper

class LoadMoreViewHolder(
    view: View,
    messagesItemClickListener: CardActionListener?
) : RecyclerView.ViewHolder(view) {
    private var message: Message? = null

    private val rootView: View = view
    private val leftLine: View = view.findViewById(R.id.left_line)!!
    private val rightLine: View = view.findViewById(R.id.right_line)!!
    private val loadMoreBackground: View = view.findViewById(R.id.load_more_background)!!
    private val loadMoreText: View = view.findViewById(R.id.text_load_more)!!
    private val loader: ProgressBar = view.findViewById(R.id.loader)!!

    init {
        val color = ThemeUtils.getAttributeColor(
            view.context,
            R.attr.siq_load_more_message_side_lines_color
        )

        // This is the same color with alpha 0, so each line fades from invisible at its outer end
        // to full color next to the label.
        val colorTransparent = ColorUtils.setAlphaComponent(color, 0)

        leftLine.background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                colorTransparent,
                color
            )
        )
        rightLine.background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                color,
                colorTransparent
            )
        )

        RoundedBackgroundHelper.setRoundedBackground(
            loadMoreBackground,
            UiUtils.dpToPx(8f),
            0,
            UiUtils.dpToPx(1.5f),
            ThemeUtils.getAttributeColor(view.context, R.attr.colorAccent),
            false
        )

        loadMoreText.setOnClickListener {
            handleLoadMoreClick(messagesItemClickListener, it)
        }
    }

    private fun handleLoadMoreClick(
    listener: CardActionListener?,
    it: View
    ) {
        // Clicks on a holder that has no adapter position, for example one that is being removed,
        // are ignored.
        if (adapterPosition != RecyclerView.NO_POSITION) {
            showLoading()
            // This passes the message last stored by bind. The spinner stays visible until
            // showLoadMore runs again.
            message?.let { msg ->
                listener?.onLoadMore(msg)
            }
        }
    }

    fun bind(message: Message) {
        this.message = message
        // A recycled holder may still be showing the spinner, so binding always returns the row to
        // the label state.
        showLoadMore()
    }

    fun showLoadMore() {
        // Color 0 is fully transparent, which hides the spinner without changing its visibility.
        loader.indeterminateTintList = ColorStateList.valueOf(0)
        loadMoreText.visibility = View.VISIBLE
    }

    fun showLoading() {
        loader.indeterminateTintList = ColorStateList.valueOf(
            ThemeUtils.getAttributeColor(rootView.context, R.attr.colorAccent)
        )
        loadMoreText.visibility = View.INVISIBLE
    }
}
