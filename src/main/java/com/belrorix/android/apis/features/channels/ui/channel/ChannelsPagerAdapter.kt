/*
 * Supplies a two-page ViewPager2 with channel list fragments: page 0 shows the group tab and page
 * 1 the incident tab, and the incident fragment is also kept in a field so the owner can reach it.
 */
package com.belrorix.android.apis.features.channels.ui.channel

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ChannelsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    /**
     * Assigned only when createFragment runs for position 1, so reading it before then throws
     * UninitializedPropertyAccessException; a recreated page replaces it.
     */
    lateinit var incidentFragment: ChannelsListFragment
    
    override fun getItemCount(): Int = NUMBER_OF_TABS
    
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> ChannelsListFragment.newInstance(ChannelTabType.Group.index)
            1 -> {
                incidentFragment = ChannelsListFragment.newInstance(ChannelTabType.Incident.index)
                incidentFragment
            }
            else -> throw IllegalStateException("Unexpected position $position")
        }
    }
    
    companion object {
        private const val NUMBER_OF_TABS = 2
    }
}
