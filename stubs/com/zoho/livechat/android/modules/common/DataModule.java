// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.common;

import com.google.gson.Gson;

/** The chat SDK's shared objects. */
public final class DataModule {
    private static final Gson gson = new Gson();

    private DataModule() {}

    public static Gson getGson() {
        return gson;
    }
}
