/*
 * Serves Picasso requests for file URIs under android_asset by opening the named asset.
 * canHandleRequest picks such URIs; load opens the asset and reports it as loaded from disk.
 */
package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import gr.IoUtil;

import java.io.IOException;

class AssetRequestHandler extends RequestHandler {
    // Length of the "file:///android_asset/" prefix
    private static final int ASSET_PREFIX_LENGTH = 22;
    private final Context context;
    private final Object lock = new Object();
    private AssetManager manager;

    AssetRequestHandler(Context context) {
        this.context = context;
    }

    static String getFilePath(Request data) {
        return data.uri.toString().substring(ASSET_PREFIX_LENGTH);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {
        // The AssetManager is fetched on the first load; the second null check inside the lock
        // stops concurrent first loads from each fetching it.
        if (this.manager == null) {
            synchronized (this.lock) {
                if (this.manager == null) {
                    this.manager = this.context.getAssets();
                }
            }
        }
        return new RequestHandler.Result(IoUtil.source(this.manager.open(getFilePath(data))), Picasso.LoadedFrom.DISK);
    }
}
