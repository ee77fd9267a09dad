/*
 * An empty holder for rows that bind no content.
 */
package app.chat.cards

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
