/*
 * Every Glide load passes through the private into() step. It adds an optional placeholder, error
 * drawable, cache signature, shape transform and listener to the request, then binds it to the
 * view. The public overloads differ only in source (URL or File) and in which options they fill.
 * For files, the class copies a File into the public Downloads collection and shares a File
 * through a FileProvider content URI in a chooser.
 */
package images;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Images of the chat screens, loaded through Glide into their views (corner radii in dp), and
 * received files saved to Downloads or shared with other apps.
 */
public final class ImageLoader {

    private ImageLoader() {}

    /**
     * These URL overloads all reach load(view, url, radius). A radius of 0 with no crop or circle
     * leaves the image untransformed.
     */
    public static void loadImage(ImageView view, String url) {
        load(view, url, 0f);
    }

    public static void loadImage(ImageView view, String url, float cornerRadiusDp) {
        load(view, url, cornerRadiusDp);
    }

    public static void load(ImageView view, String url) {
        load(view, url, 0f);
    }

    public static void load(ImageView view, String url, float cornerRadiusDp) {
        into(Glide.with(view).load(url), view, null, false, false, null, null, null, cornerRadiusDp);
    }

    public static void loadRounded(ImageView view, String url, float cornerRadiusDp) {
        load(view, url, cornerRadiusDp);
    }

    public static void loadRoundedImage(ImageView view, String url, float cornerRadiusDp) {
        load(view, url, cornerRadiusDp);
    }

    /**
     * error and placeholder stand in while nothing is loaded; cacheKey, when given, keys the
     * cached copy; the listener hears of success and failure first.
     */
    public static void loadImage(ImageView view, String url, Drawable error, boolean centerCrop, boolean circle,
                                 RequestListener<Drawable> listener, Drawable placeholder, String cacheKey) {
        // Always passes a radius of 0, so this overload never rounds corners; only centerCrop or
        // circle shape the image.
        into(Glide.with(view).load(url), view, error, centerCrop, circle, listener, placeholder, cacheKey, 0f);
    }

    public static void load(ImageView view, File file, Drawable error, boolean centerCrop, boolean circle,
                            RequestListener<Drawable> listener, Drawable placeholder, String cacheKey, float cornerRadiusDp) {
        into(Glide.with(view).load(file), view, error, centerCrop, circle, listener, placeholder, cacheKey, cornerRadiusDp);
    }

    /**
     * Each option is applied only when set, so a null or false leaves Glide's default for it in
     * place.
     */
    private static void into(RequestBuilder<Drawable> request, ImageView view, Drawable error, boolean centerCrop,
                             boolean circle, RequestListener<Drawable> listener, Drawable placeholder, String cacheKey,
                             float cornerRadiusDp) {
        if (placeholder != null) {
            request = request.placeholder(placeholder);
        }
        if (error != null) {
            request = request.error(error);
        }
        // The signature becomes part of the cache key, so a new key value makes Glide load again
        // instead of reusing the copy cached for the same URL.
        if (cacheKey != null) {
            request = request.signature(new ObjectKey(cacheKey));
        }
        // The shapes exclude each other: circle wins over corners, and corners win over a plain
        // center crop.
        if (circle) {
            request = request.transform(new CircleCrop());
        } else if (cornerRadiusDp > 0f) {
            // Turns the dp radius into pixels with the system density, e.g. 8 dp at density 2.75
            // gives round(22.0) = 22 px. With centerCrop, cropping runs first so the corners round
            // the cropped bitmap.
            RoundedCorners corners = new RoundedCorners(Math.round(cornerRadiusDp * Resources.getSystem().getDisplayMetrics().density));
            request = centerCrop ? request.transform(new CenterCrop(), corners) : request.transform(corners);
        } else if (centerCrop) {
            request = request.transform(new CenterCrop());
        }
        if (listener != null) {
            request = request.listener(listener);
        }
        request.into(view);
    }

    /**
     * Copies the file into the public Downloads folder under fileName; the type is guessed from
     * the name when mimeType is null. False when the copy failed.
     */
    public static boolean downloadFile(Context context, String mimeType, String fileName, File file) {
        // With no type given, the name's extension decides, e.g. "report.pdf" gives
        // application/pdf.
        String type = mimeType != null ? mimeType : mimeTypeOf(fileName);
        try (InputStream in = new FileInputStream(file)) {
            // From Android 10 the Downloads collection is written through MediaStore without any
            // folder path; older versions write a file straight into the public Downloads
            // directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                values.put(MediaStore.Downloads.MIME_TYPE, type);
                ContentResolver resolver = context.getContentResolver();
                Uri target = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                // A null URI means no entry was made, so nothing is written.
                if (target == null) {
                    return false;
                }
                try (OutputStream out = resolver.openOutputStream(target)) {
                    copy(in, out);
                }
            } else {
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // The folder is created when missing; if that fails there is nowhere to write.
                if (!folder.exists() && !folder.mkdirs()) {
                    return false;
                }
                try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
                    copy(in, out);
                }
            }
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    /**
     * Offers the file to other apps through the app's image share provider
     * (authority: package name + ".imageshareprovider", paths in xml/image_share_filepaths).
     */
    public static void shareFile(Context context, String extension, String mimeType, File file) {
        String type = mimeType != null ? mimeType : mimeTypeOf(extension);
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths, and it is not caught here.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".imageshareprovider", file);
        // The read grant lets the receiving app open the content URI without storage permission of
        // its own.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(type)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK allows the chooser to start from a context that is not an activity.
        Intent chooser = Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** "image/jpeg" for "a.jpg" or ".jpg"; a generic binary type when unknown. */
    private static String mimeTypeOf(String name) {
        // Takes the text after the last dot; a name with no dot is used whole, since lastIndexOf
        // gives -1 and substring starts at 0. Null becomes "". Lowercasing lets "A.JPG" match
        // "jpg".
        String extension = name == null ? "" : name.substring(name.lastIndexOf('.') + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1 at the end of the stream, writing only the
        // bytes read each time, so a short last chunk is not padded.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
