/*
 * Forwards every FragmentManager back-stack change to ChannelsListFragment.notifyBackstackChanged,
 * passing the fragment given at construction.
 */
package com.belrorix.android.apis.features.channels.ui.channel;

import androidx.fragment.app.FragmentManager;

public final class ChannelsBackStackListener implements FragmentManager.OnBackStackChangedListener {
  public final ChannelsListFragment fragment;
  public ChannelsBackStackListener(ChannelsListFragment fragment) {
    this.fragment = fragment;
  }
  /**
   * Called whenever the contents of the back stack change.
   */
  @Override
  public final void onBackStackChanged() {
    ChannelsListFragment.notifyBackstackChanged(fragment);
  }
}
