// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zoho.livechat.android.provider.MobilistenInitProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the audio messages of a chat, one at a time, and remembers for each (by its download url)
 * where playback stands and who shows it.
 */
public final class AudioPlayer {
    /** Told as playback of one audio goes on: the position in ms, and whether it is paused. */
    public interface ProgressListener {
        void onProgress(int progress, boolean isPaused);
    }

    private static final Map<String, Integer> progress = new HashMap<>();
    private static final Map<String, ProgressListener> listeners = new HashMap<>();
    private static MediaPlayer player;
    private static String currentUrl;

    private AudioPlayer() {}

    /** The url of the audio that plays or was paused last; null when none. */
    public static synchronized String getCurrentUrl() {
        return currentUrl;
    }

    public static synchronized boolean isPlaying(String url) {
        return url != null && url.equals(currentUrl) && player != null && player.isPlaying();
    }

    /**
     * Pauses the audio when it plays; otherwise plays the file from the position in ms (-1: where
     * it stood), after stopping any other audio.
     */
    public static synchronized void play(String url, Uri file, int position) {
        if (isPlaying(url)) {
            player.pause();
            setProgress(url, player.getCurrentPosition());
            notifyListener(url, true);
            return;
        }
        Context context = MobilistenInitProvider.getApplication();
        if (context == null) {
            return;
        }
        if (player == null || !url.equals(currentUrl)) {
            release();
            player = MediaPlayer.create(context, file);
            if (player == null) {
                return;
            }
            currentUrl = url;
            player.setOnCompletionListener(mp -> {
                setProgress(url, 0);
                notifyListener(url, true);
            });
        }
        player.seekTo(position >= 0 ? position : getProgress(url));
        player.start();
        notifyListener(url, false);
    }

    private static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        currentUrl = null;
    }

    public static synchronized int getProgress(String url) {
        Integer value = progress.get(url);
        return value != null ? value : 0;
    }

    public static synchronized void setProgress(String url, int position) {
        progress.put(url, position);
    }

    public static synchronized ProgressListener getListener(String url) {
        return listeners.get(url);
    }

    public static synchronized void setListener(String url, ProgressListener listener) {
        listeners.put(url, listener);
    }

    private static void notifyListener(String url, boolean paused) {
        ProgressListener listener = listeners.get(url);
        if (listener != null) {
            listener.onProgress(player != null ? player.getCurrentPosition() : getProgress(url), paused);
        }
    }
}
