// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.listeners;

import com.zoho.livechat.android.ActionEntry;

/** Told as the wait for a client action's answer runs down (seconds left) and when it has run out. */
public interface LoaderTimerListener {
    void onTick(int secondsLeft);

    void onFinish(ActionEntry entry);
}
