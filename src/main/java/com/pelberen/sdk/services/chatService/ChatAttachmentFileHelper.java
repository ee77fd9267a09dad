/*
 * Builds storage paths for chat attachments under the app's external files directory and can wipe
 * that media tree. The attachment type decides both a file-name prefix and a subfolder, which
 * buildFilePath combines with either a timestamp or a caller-given name, creating the folder when
 * needed. appContext must be set, as the subclass does, before any path method runs.
 */
package com.pelberen.sdk.services.chatService;

import android.content.Context;
import android.text.TextUtils;

import app.core.PermissionChecker;

import com.pelberen.sdk.models.chat.ChatAttachmentType;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatAttachmentFileHelper {
  private static final Logger logger = LoggerFactory.getLogger("ChatAttachmentFileHelper");
  Context appContext;
  PermissionChecker storage;

  private String getExternalDirPath() {
    return this.appContext.getExternalFilesDir(null).getPath();
  }

  private static boolean deleteRecursively(File file)
  {
    // Children go first because a directory can only be deleted once empty; the first failure
    // stops the walk and returns false.
    if (file.isDirectory()) {
      for (String fileName : file.list()) {
        if (!deleteRecursively(new File(file, fileName))) {
          return false;
        }
      }
    }
    try {
      return file.delete();
    } catch (SecurityException e) {
      com.pelberen.sdk.common.logging.Logger.error(logger, e.toString());
      return false;
    }
  }

  private static boolean isInsideFolder(String folderPath, String filePath) {
    try {
      String base = new File(folderPath).getCanonicalPath();
      String target = new File(filePath).getCanonicalPath();
      // Canonical paths resolve .. and symlinks; appending the separator stops a sibling such as
      // /a/Images2 matching the base /a/Images.
      return target.startsWith(base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  private String getFilePrefix(ChatAttachmentType type) {
    String prefix;
    switch (type) {
      case jpg:
      case png:
      case jpeg:
        prefix = "IMG-";
        break;
      case mp4:
      case _3gp:
        prefix = "VID-";
        break;
      case mp3:
        prefix = "AUD-";
        break;
      case location:
        prefix = "LOCATION-";
        break;
      default:
        prefix = "FILE-";
        break;
    }
    return prefix;
  }

  private String getFolderPath(ChatAttachmentType type) {
    String folderSuffix;

    switch (type) {
      case jpg:
      case png:
      case jpeg:
      case location:
        folderSuffix = "Images";
        break;
      case mp4:
      case _3gp:
        folderSuffix = "Videos";
        break;
      case mp3:
        folderSuffix = "Audio";
        break;
      default:
        folderSuffix = "Documents";
        break;
    }
    String dirPath = this.getExternalDirPath();

    String folderPathFormat = "%s/%s/%s %s";
    String rootFolderName = "Media";
    String appName = "ExampleApp";
    // For jpg this gives <external dir>/Media/ExampleApp Images, with a space between app name and
    // suffix; location files share the Images folder.
    return String.format(folderPathFormat, dirPath, rootFolderName, appName, folderSuffix);
  }

  public String buildFilePath(ChatAttachmentType type, String fileName) {
    if (type == null) {
      return null;
    }
    String folderPath = null;
    String prefix = getFilePrefix(type);
    folderPath = getFolderPath(type);

    // Both the folder and the prefix are required
    if (TextUtils.isEmpty(folderPath) || TextUtils.isEmpty(prefix)) {
      return null;
    }

    File dir = new File(folderPath);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    String filePath = null;
    // Given names are ignored for jpg, png, mp4, mp3 and aac, which always get prefix plus current
    // milliseconds, e.g. Images/IMG-<millis>.jpg.
    if (TextUtils.isEmpty(fileName) || type == ChatAttachmentType.jpg || type == ChatAttachmentType.png ||
        type == ChatAttachmentType.mp4 || type == ChatAttachmentType.mp3  || type == ChatAttachmentType.aac) {
      filePath = String.format("%s/%s%s.%s", folderPath, prefix, System.currentTimeMillis(), type.getSuffix());
    } else {
      filePath = String.format("%s/%s.%s", folderPath, fileName, type.getSuffix());
      // A name containing .. or separators could point outside the folder, so such paths are
      // refused with null.
      if (!isInsideFolder(folderPath, filePath)) {
        return null;
      }
      // On a name clash the timestamp is appended, so report becomes report-<millis> followed by
      // the type suffix.
      if (new File(filePath).exists()) {
        filePath = String.format("%s/%s-%s.%s", folderPath, fileName, System.currentTimeMillis(), type.getSuffix());
      }
    }
    return filePath;
  }

  public void clearMediaFolder() {
    String format = "%s/%s";
    String mediaPath = String.format(format, getExternalDirPath(), "Media");
    File file = new File(mediaPath);
    // Nothing to delete when Media is missing or is a plain file.
    if (!file.isDirectory())
      return;
    deleteRecursively(file);
  }
}
