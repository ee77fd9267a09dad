// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/** The chat SDK's hold on the app: the Application, the activity in front and the main thread. */
public class ApplicationManager {
    private final Application application;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ApplicationManager(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        Activity activity = currentActivity.get();
        return activity != null ? activity : application;
    }

    /** A Handler of the main thread, for listener calls. */
    public Handler getHandler() {
        return handler;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
