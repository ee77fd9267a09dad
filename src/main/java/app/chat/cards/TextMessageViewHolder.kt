/*
 * Binds a plain text chat message into a bubble whose width, text style, time color and status
 * icon depend on whether an operator or the visitor sent it. bind first runs the base class
 * binding, then caps the bubble and text widths and picks the side style. It then sets the text
 * from a string resource if one is given, or from the normalized message otherwise. Operator
 * messages that carry a content moderation meta get a warning icon, narrower width limits and
 * secondary text color. Long presses on the text go to the listener.
 */
package app.chat.cards

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.ui.customviews.MobilistenFlexboxLayout
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.ThemeUtils
import app.call.UiUtils
import listeners.CardActionListener
import utils.StringUtils

class TextMessageViewHolder(
    view: View,
    isLeft: Boolean,
    private val itemClickListener: CardActionListener?
) : MessageViewHolder(view, isLeft) {

    private val messageLayout: MobilistenFlexboxLayout =
        view.findViewById<MobilistenFlexboxLayout>(R.id.siq_message_layout)!!
    private val msgTextLayout: ConstraintLayout =
        view.findViewById<ConstraintLayout>(R.id.siq_msg_text_layout)!!
    private val msgText: TextView = view.findViewById<TextView>(R.id.siq_msg_text)!!

    /**
     * This runs after msgText is initialized, because Kotlin runs property initializers and init
     * blocks in declaration order.
     */
    init {
        styleMessageText(msgText)
    }

    private val systemIndicationIcon: ImageView =
        view.findViewById<ImageView>(R.id.siq_system_generated_indication_icon)!!
    private var statusIcon: ImageView = view.findViewById<ImageView>(R.id.siq_message_status_icon)!!
    private val timeText: TextView = itemView.findViewById<TextView>(R.id.siq_message_timetextview)!!
    private val statusLayout: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.siq_message_status_layout)!!

    /**
     * This block sits after timeText's declaration for the same ordering reason as the block
     * above.
     */
    init {
        timeText.typeface = UiUtils.getTypeface()
    }

    /**
     * Always returns true, so the long press is consumed and does not also count as a click.
     */
    private fun onMessageLongClick(
        listener: CardActionListener?,
        message: Message,
        view: View
    ): Boolean {
        listener?.onMessageLongClick(message)
        return true
    }

    override fun bind(
        chat: SalesIQChat?,
        message: Message
    ) {
        super.bind(chat, message)

        // Caps both the bubble and the text at messageWidth minus 28dp. The moderation branch
        // below narrows this further.
        messageLayout.maxWidth = messageWidth - UiUtils.dpToPx(28f)
        msgText.maxWidth = messageWidth - UiUtils.dpToPx(28f)

        var txt = StringUtils.normalize(message.message)
        msgText.visibility = View.VISIBLE
        systemIndicationIcon.visibility = View.GONE
        if (isOperator) {
            msgText.setTextAppearance(R.style.Theme_SalesIQ_TextStyle_LeftMessage)
            timeText.setTextColor(
                ThemeUtils.getAttributeColor(
                    timeText.context,
                    R.attr.siq_chat_message_time_textcolor_operator
                )
            )
            statusIcon.visibility = View.GONE
        } else {
            msgText.setTextAppearance(R.style.Theme_SalesIQ_TextStyle_RightMessage)
            timeText.setTextColor(
                ThemeUtils.getAttributeColor(
                    timeText.context,
                    R.attr.siq_chat_message_time_textcolor_visitor
                )
            )
            statusIcon.visibility = View.VISIBLE
            // A null isRead is treated as unread.
            updateStatusIcon(
                statusIcon,
                message.status,
                message.isRead == true
            )
        }

        // Puts the 12dp gap on the right in right-to-left layouts and on the left otherwise.
        if (MobilistenUtil.isRightToLeft()) statusLayout.setPadding(0, 0, UiUtils.dpToPx(12f), 0)
        else statusLayout.setPadding(UiUtils.dpToPx(12f), 0, 0, 0)
        msgText.typeface = UiUtils.getTypeface()
        // If the normalized text is null, this bind updates neither the text, the long-click
        // listener nor the time.
        txt?.let {
            MessagesAdapter.setMessageText(
                msgText,
                message.messageStringResourceId?.let { id ->
                    itemView.resources.getString(id)
                } ?: it,
                isOperator
            )
            // Only operator messages with one of the three moderation meta types get the
            // indication icon. For example, at density 2 with messageWidth 600px, the cap is 600 −
            // 56 = 544px, then 544 − 48 = 496px for both the layout and the text.
            if (isOperator && message.meta != null &&
                (message.meta?.metaType == Message.Meta.MetaType.ContentModerationWaring
                        || message.meta?.metaType == Message.Meta.MetaType.ContentModerationClose
                        || message.meta?.metaType == Message.Meta.MetaType.ContentModerationBlock)
            ) {
                systemIndicationIcon.visibility = View.VISIBLE
                val iconWidth = 24f
                val extraTextPadding = 6f
                // Subtracts the icon width from the already reduced width, giving messageWidth
                // minus 28dp and 24dp in pixels. The text then shares that limit.
                messageLayout.maxWidth = messageLayout.maxWidth - UiUtils.dpToPx(iconWidth)
                msgText.maxWidth = messageLayout.maxWidth
                // The left padding becomes 6dp, while the top, right and bottom padding copy
                // messageLayout's padding.
                msgText.setPadding(
                    UiUtils.dpToPx(extraTextPadding),
                    messageLayout.paddingTop,
                    messageLayout.paddingRight,
                    messageLayout.paddingBottom
                )
                // Overrides the direction-dependent padding set above with a left gap in all
                // layouts.
                statusLayout.setPadding(UiUtils.dpToPx(12f), 0, 0, 0)
                msgText.setTextColor(
                    ThemeUtils.getAttributeColor(
                        msgText.context,
                        android.R.attr.textColorSecondary
                    )
                )
                systemIndicationIcon.setColorFilter(
                    ThemeUtils.getAttributeColor(
                        systemIndicationIcon.context,
                        R.attr.siq_chat_abusealert_iconcolor
                    ), PorterDuff.Mode.SRC_ATOP
                )
            }
            // The listener is set on each bind so the callback carries the currently bound
            // message.
            msgText.setOnLongClickListener { view ->
                onMessageLongClick(
                    itemClickListener,
                    message,
                    view
                )
            }
            timeText.text = message.getFormattedClientTime()
        }
    }

    /**
     * Exposes the status icon so callers can change it after binding.
     */
    fun getStatusIcon(): ImageView = statusIcon

}
