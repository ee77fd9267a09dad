// Stand-in for the video compression library's MediaController (served by no registry): only what
// the app's files use. A transcoder is an engine that isn't rebuilt here: the video is copied as
// it is, uncompressed, into the destination folder.
package com.iceteck.silicompressorr.videocompression;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaController {
    /** The file the last conversion wrote. */
    public static File cachedFile;

    private static MediaController instance;

    public static synchronized MediaController getInstance(Context context) {
        if (instance == null) {
            instance = new MediaController();
        }
        return instance;
    }

    /** Writes the video into the folder under its own name; false when it could not be read or written. */
    public boolean convertVideo(String sourcePath, File destinationDir, int width, int height, int bitrate) {
        File source = new File(sourcePath);
        destinationDir.mkdirs();
        File target = new File(destinationDir, source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            cachedFile = target;
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
