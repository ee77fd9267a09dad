package models

import androidx.annotation.DrawableRes

/**
 * One choice of the chat's attachment dialog (app.ui.adapters.AttachmentAdapter): its label and
 * icon.
 */
data class AttachmentItem(val label: String?, @DrawableRes val icon: Int)
