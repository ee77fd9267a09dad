// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Started by the system before the Application's onCreate (manifest provider), it keeps the
 * Application for the chat code that has no Context at hand. It serves no data.
 */
public class MobilistenInitProvider extends ContentProvider {
    private static Application application;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            application = (Application) context.getApplicationContext();
        }
        return true;
    }

    /** For a host that starts no providers (a test runner): ZohoSalesIQ.init hands it over. */
    public static void attachApplication(Application app) {
        if (application == null) {
            application = app;
        }
    }

    /** The Application, or null before the provider was created. */
    public static Application getApplication() {
        return application;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
