/*
 * Lists the members of one channel, and each row shows a name plus either a picture or initials in
 * a text avatar. Count and binding both read channelDetails.groupMembers, so the rows follow the
 * ChannelDetails passed in. For a member without a picture, bind fills a missing display name from
 * other member fields or the view model, falling back to an undefined-contact string. Members with
 * no external id are drawn in grey, and the others in black.
 */
package com.belrorix.android.apis.features.channels.ui.members

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.channels.model.ChannelDetails
import com.belrorix.android.apis.features.channels.model.ChannelMember
import com.belrorix.android.apis.features.channels.presentation.ChannelsViewModel
import strings.ResourceStrings
import java.util.Locale

/**
 * Rows use only viewModel.getDisplayName, for members that have an external id but no display
 * name.
 */
class MembersAdapter(
    private val context: Context,
    val viewModel: ChannelsViewModel,
    val viewLifecycleOwner: LifecycleOwner,
    private val channelDetails: ChannelDetails
) : androidx.recyclerview.widget.RecyclerView.Adapter<MembersAdapter.ChannelMemberViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelMemberViewHolder =
        ChannelMemberViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.channel_member_item,
                parent,
                false
            )
        )

    /**
     * Count and binding use the same list, so adapter positions match its indices.
     */
    override fun getItemCount(): Int = channelDetails.groupMembers.size

    override fun onBindViewHolder(holder: ChannelMemberViewHolder, position: Int) {
        holder.bind(channelDetails.groupMembers[position])
    }

    inner class ChannelMemberViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Looks up the row's views on every bind instead of caching them in the holder.
         */
        fun bind(channelMember: ChannelMember) {
            val channelMemberNameTextView: TextView =
                itemView.findViewById(R.id.channelMemberNameTextView)
            val channelMemberAvailableTextView: TextView =
                itemView.findViewById(R.id.channelMemberAvailableTextView)
            val channelMemberAvatarImageView: ImageView =
                itemView.findViewById(R.id.channelMemberAvatarImageView)
            val channelMemberAvatarTextView: TextView =
                itemView.findViewById(R.id.channelMemberAvatarTextView)
            val channelMemberAvatarViewSwitcher: ViewSwitcher =
                itemView.findViewById(R.id.channelMemberAvatarViewSwitcher)

            var displayName: String? = channelMember.userDisplayName
            // Child 0 of the switcher is the initials text and child 1 is the image; initials are
            // shown only when pictureUrl is null or empty.
            if (channelMember.pictureUrl.isNullOrEmpty()) {
                channelMemberAvatarViewSwitcher.displayedChild = 0
                if (displayName.isNullOrEmpty()) {
                    // Name fallback: a member without an external id uses the user name; otherwise
                    // the view model's name for that id is used. Both paths end in the
                    // undefined-contact string.
                    if (channelMember.externalId.isNullOrEmpty()) {
                        displayName = channelMember.userName ?: ResourceStrings.getString(
                            context,
                            R.string.undefinedContact
                        )
                    } else {
                        displayName =
                            viewModel.getDisplayName(channelMember.externalId!!)
                                ?: ResourceStrings.getString(context, R.string.undefinedContact)
                    }
                }

                // Initials from the first two words of the name
                val nameParts = displayName!!.split(' ')
                // An empty first word, as in a name starting with a space, gives "?". For example,
                // "blue river" gives "br", which is upper-cased to "BR"; a one-word name gives one
                // letter.
                var initials = if (nameParts[0].isNotEmpty()) {
                    nameParts[0][0].toString()
                } else {
                    "?"
                }
                if (nameParts.size > 1 && nameParts[1].isNotEmpty()) {
                    initials += nameParts[1][0]
                }

                channelMemberAvatarTextView.text =
                    initials.uppercase(Locale.ROOT)
                // A null theme is passed to getColor. The grey and black choice matches the name
                // color set below.
                channelMemberAvatarTextView.setTextColor(context.resources.getColor(if (channelMember.externalId.isNullOrEmpty()) {
                    R.color.greyish
                } else {
                    android.R.color.black
                }, null))
            } else {
                // In this branch displayName stays the member's own value and can be null or
                // empty, because the fallbacks above run only for the initials path.
                channelMemberAvatarViewSwitcher.displayedChild = 1

                // The placeholder shows while the image loads and the error drawable shows if the
                // load fails. dontAnimate turns off transition animations when the image is set.
                Glide.with(itemView.context)
                    .load(channelMember.pictureUrl)
                    .placeholder(R.drawable.user)
                    .error(R.drawable.ring_progress)
                    .dontAnimate()
                    .into(channelMemberAvatarImageView)
            }

            channelMemberNameTextView.text = displayName
            channelMemberNameTextView.setTextColor(context.resources.getColor(if (channelMember.externalId.isNullOrEmpty()) {
                R.color.greyish
            } else {
                android.R.color.black
            }, null))
        }
    }
}
