/*
 * Holds the context, owning LocaleManager, cache flag, SDK key and branch list passed to the
 * constructor, plus an optional ContainerHandler that stopWorker refreshes once something assigns
 * it.
 */
package com.sydalio.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import localization.sydalio.BranchInfo;
import localization.sydalio.ContainerHandler;
import localization.sydalio.ResultCallback;
import localization.sydalio.StringListCallback;

public class LanguageConfig {
    public final Context context;
    public final LocaleManager owner;
    public final boolean cacheEnabled;
    public final List<BranchInfo> listeners;
    public final String sdkKey;
    public List<String> items = new ArrayList<String>();
    public ContainerHandler worker = null;

    public LanguageConfig(Context ctx, LocaleManager o,
                   boolean cacheEnabled, String sdkKey, List<BranchInfo> listeners,
                   StringListCallback callback) {
        this.context = ctx;
        this.owner = o;
        this.cacheEnabled = cacheEnabled;
        this.listeners = listeners;
        this.sdkKey = sdkKey;
        // The fields are all set before this call, which hands callback an empty anonymous
        // ResultCallback over a list of strings.
        callback.deliver(new ResultCallback<List<String>>() {

        });
    }

    public void stopWorker() {
        // worker is only assigned from outside, so this is a no-op until a handler is set.
        if (worker != null) {
            worker.refresh();
        }
    }
}
