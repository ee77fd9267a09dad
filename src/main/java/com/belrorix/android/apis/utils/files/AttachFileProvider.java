/*
 * Static helpers for sharing files from the app cache. A Share kind picks a cache subfolder, the
 * folder is created on demand, and a file in it becomes a content URI through the androidx
 * FileProvider. The provider authority is the package name plus ".attachprovider".
 */
package com.belrorix.android.apis.utils.files;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.belrorix.android.apis.utils.logcat.Log;

import java.io.File;

public class AttachFileProvider  {

  private static final String LOG_TAG = "AttachFileProvider";


  public static String getMimeTypeFromUrl(String url) {
    MimeTypeMap mime = MimeTypeMap.getSingleton();
    String ext = MimeTypeMap.getFileExtensionFromUrl(url);
    // Yields null when the platform MIME table has no entry for the extension.
    String type = mime.getMimeTypeFromExtension(ext);
    Log.logDebug(LOG_TAG, "File ext=" + ext + " means mime " + type);
    return type;
  }




  public static Uri getAttachmentUri(Context context, File attachmentFile) {
    return FileProvider.getUriForFile(
        context, context.getApplicationContext().getPackageName() + ".attachprovider", attachmentFile
    );
  }






  public enum Share {
    ATTACHMENT,
    LOGS
  }



  private static File getShareDirectory(Context c, Share share) {
    File shareStorage;
    if (share == Share.ATTACHMENT) {
      shareStorage = new File(c.getCacheDir(), "attach");
    } else if (share == Share.LOGS) {
      shareStorage = new File(c.getCacheDir(), "logs");
    } else {
      // Only a null share gets here, since both enum values are handled above.
      throw new RuntimeException("No path for that");
    }

    return shareStorage;
  }




  public static File getShareFile(Context context, Share shareType, String filename) {
    File shareFolders = getShareDirectory(context, shareType);
    // Creates the cache subfolder if it is missing. An existing folder is left as it is.
    shareFolders.mkdirs();
    return new File(shareFolders, filename);
  }
}
