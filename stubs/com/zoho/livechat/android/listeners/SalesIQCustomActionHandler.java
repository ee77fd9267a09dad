// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.listeners;

import com.zoho.livechat.android.CustomActionData;

/** The app's code that runs client actions. */
public interface SalesIQCustomActionHandler {
    void handleCustomAction(CustomActionData data, SalesIQCustomActionListener listener);
}
