// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.knowledgebase.ui.listeners;

/** Told whether a knowledge-base resource could be opened. */
public interface OpenResourceListener {
    void onSuccess();

    void onFailure(int code, String message);
}
