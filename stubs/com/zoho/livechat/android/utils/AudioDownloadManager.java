// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Downloads the files of chat messages to the cache, one thread a file. */
public final class AudioDownloadManager {
    private static final AudioDownloadManager instance = new AudioDownloadManager();
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<>());

    private AudioDownloadManager() {}

    public static AudioDownloadManager getInstance() {
        return instance;
    }

    public boolean isDownloading(String messageId) {
        return messageId != null && downloading.contains(messageId);
    }

    /** Fetches the url into the cache file of that name, unless that message is being fetched. */
    public void download(String chatId, final String messageId, final String url, final String fileName, long size) {
        if (messageId == null || url == null || !downloading.add(messageId)) {
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection connection = LiveChatUtil.getCommonHeaders((HttpURLConnection) new URL(url).openConnection());
                try (InputStream in = connection.getInputStream()) {
                    File file = ImageUtils.INSTANCE.writeImageToFile(in, fileName);
                    LiveChatUtil.log("Downloaded " + (file != null ? file.getName() : fileName));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                LiveChatUtil.log(e);
            } finally {
                downloading.remove(messageId);
            }
        }, "chat-download").start();
    }
}
