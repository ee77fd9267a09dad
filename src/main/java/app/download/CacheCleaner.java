/*
 * Empties the app's cache, files and external cache directories by deleting every regular file
 * beneath them, at any depth, except files named certca.crt in any letter case. Directories
 * themselves are left in place. clearCaches skips roots that are null, missing or not directories,
 * and passes each remaining one to deleteRecursively.
 */
package app.download;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class CacheCleaner {
    private final Context context;

    public CacheCleaner(Context context) {
        this.context = context;
    }

    private void deleteRecursively(File f) {
        // listFiles returns null when f is not a readable directory, so the recursion stops there
        // instead of failing.
        File[] files = f.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                deleteRecursively(file);
            } else {
                if (file.isFile()) {
                    if (!"certca.crt".equalsIgnoreCase(file.getName())) {
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }
                }
            }
        }
    }

    public void clearCaches() {
        // getExternalCacheDir can return null when external storage is unavailable; the check
        // below skips that entry.
        List<File> dirs = Arrays.asList(context.getCacheDir(), context.getFilesDir(), context.getExternalCacheDir());
        for (File dir : dirs) {
            if (dir == null || !dir.exists() || !dir.isDirectory()) {
                continue;
            }

            deleteRecursively(dir);
        }
    }
}
