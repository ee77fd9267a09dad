package app.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import java.io.File
import java.io.FileOutputStream

/**
 * Decoding, shrinking and circular avatars of the app's images (photos, message and chat avatars).
 */
object BitmapUtils {

    /** The largest power of two that keeps the decoded image at least reqWidth x reqHeight; 1 for an unreadable file. */
    @JvmStatic
    fun calculateInSampleSize(path: String, reqWidth: Int, reqHeight: Int): Int {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        if (options.outWidth <= 0 || options.outHeight <= 0) return sampleSize
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2
        }
        return sampleSize
    }

    /** The file decoded at 1/sampleSize of its size, or null when it is no image. */
    @JvmStatic
    fun decodeSampledBitmap(path: String, sampleSize: Int): Bitmap? =
        BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })

    /** Writes the sampled image as a JPEG of the given quality beside the file; returns the new file's path, null on failure. */
    @JvmStatic
    fun compressImage(path: String, sampleSize: Int, quality: Int): String? {
        val bitmap = decodeSampledBitmap(path, sampleSize) ?: return null
        val source = File(path)
        val target = File(source.parentFile, "thumb_" + source.nameWithoutExtension + ".jpg")
        return try {
            FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            target.absolutePath
        } catch (e: Exception) {
            null
        } finally {
            bitmap.recycle()
        }
    }

    /** The drawable resource drawn into a bitmap (works for images and vectors alike). */
    @JvmStatic
    fun decodeResource(context: Context, resId: Int): Bitmap =
        BitmapFactory.decodeResource(context.resources, resId)
            ?: ContextCompat.getDrawable(context, resId)!!.toBitmap()

    /** A width x height bitmap holding a filled circle (an ellipse for unequal sides) of the colour. */
    @JvmStatic
    fun createCircleBitmap(width: Int, height: Int, color: Int): Bitmap {
        val result = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        Canvas(result).drawOval(0f, 0f, width.toFloat(), height.toFloat(), Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color })
        return result
    }

    /**
     * The mask's shape filled with the border colour, with the bitmap drawn inside it inset by
     * borderX / borderY and cut to the mask's shape.
     */
    @JvmStatic
    fun maskBitmap(bitmap: Bitmap, color: Int, borderX: Int, borderY: Int, mask: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(mask.width, mask.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(color)
        val inner = Rect(borderX, borderY, mask.width - borderX, mask.height - borderY)
        canvas.drawBitmap(bitmap, null, inner, Paint(Paint.FILTER_BITMAP_FLAG))
        canvas.drawBitmap(mask, 0f, 0f, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) })
        return result
    }

    /** A circle of the diameter filled with the colour, the bitmap drawn inside it inset by paddingX / paddingY. */
    @JvmStatic
    fun createCircularBitmap(bitmap: Bitmap, color: Int, diameter: Int, paddingX: Int, paddingY: Int): Bitmap =
        maskBitmap(bitmap, color, paddingX, paddingY, createCircleBitmap(diameter, diameter, color))

    @JvmStatic
    fun createCircularAvatar(bitmap: Bitmap, color: Int, diameter: Int, paddingX: Int, paddingY: Int): Bitmap =
        createCircularBitmap(bitmap, color, diameter, paddingX, paddingY)

    @JvmStatic
    fun setCircularImage(imageView: ImageView, bitmap: Bitmap, color: Int, diameter: Int, paddingX: Int, paddingY: Int) {
        imageView.setImageBitmap(createCircularBitmap(bitmap, color, diameter, paddingX, paddingY))
    }
}
