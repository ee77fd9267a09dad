// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.listeners;

/** How the app's handler of a client action reports back. */
public interface SalesIQCustomActionListener {
    void onSuccess();

    void onFailure();

    default void onSuccess(String message) {
        onSuccess();
    }

    default void onFailure(String message) {
        onFailure();
    }
}
