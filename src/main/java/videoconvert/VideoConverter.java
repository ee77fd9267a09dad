/*
 * Wraps MediaController's video conversion behind one lazily created shared instance. getInstance
 * builds it once, under a class lock on a volatile field, through Builder. Builder rejects a null
 * context and keeps only the application context. convertVideo passes the source path, target
 * file, size and bit value to MediaController, and returns the path of MediaController.cachedFile,
 * or null when conversion fails.
 */
package videoconvert;

import android.content.Context;
import android.util.Log;

import com.iceteck.silicompressorr.videocompression.MediaController;

import java.io.File;
import java.net.URISyntaxException;

public class VideoConverter {

    private static final String TAG = "a";
    static volatile VideoConverter instance = null;
    /**
     * Static, so each constructor call replaces it for the whole class, and the most recently
     * built instance sets the context every conversion uses.
     */
    private static Context context;

    public VideoConverter(Context ctx) {
        this.context = ctx;
    }

    public static VideoConverter getInstance(Context ctx) {
        if (instance == null) {
            synchronized (VideoConverter.class) {
                // Checked again inside the lock, so two threads that both saw null still create
                // only one instance.
                if (instance == null) {
                    instance = new VideoConverter.Builder(ctx).build();
                }
            }
        }

        return instance;
    }

    public String convertVideo(String videoPath, String cacheDir, int widthPic, int heightPic, int bit) throws URISyntaxException {
        File futureFile = new File(cacheDir);

        // A failed conversion returns null. Otherwise the returned path is read from MediaController.cachedFile.
        if (MediaController.getInstance(context).convertVideo(videoPath, futureFile, widthPic, heightPic, bit)) {
            Log.v(TAG, "Video Conversion Complete");
        } else {
            Log.v(TAG, "Video conversion failed");
            return null;
        }

        return MediaController.cachedFile.getPath();
}


    public static class Builder {
        private final Context appContext;

        Builder(final Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.appContext = context.getApplicationContext();
        }

        public VideoConverter build() {
            return new VideoConverter(appContext);
        }
    }
}
