/*
 * Loads image files at reduced scale and builds round avatar bitmaps. calculateInSampleSize reads
 * only a file's bounds to choose a power-of-two factor, which decodeSampledBitmap and
 * compressImage then apply when decoding. createCircleBitmap lays down the filled disc that
 * createCircularBitmap paints an image onto, and createCircularAvatar first scales the image to
 * fit inside the padding before doing so. maskBitmap takes any mask shape instead of a circle and
 * surrounds the cut picture with a border of that shape.
 */
package app.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.widget.ImageView
import java.io.File
import java.io.FileOutputStream

/** Decoding, sampling and circular masking of bitmaps (avatars, picked images, thumbnails). */
object BitmapUtils {

    /** The largest power of two that keeps the decoded image at least [reqWidth] x [reqHeight]. */
    @JvmStatic
    fun calculateInSampleSize(path: String, reqWidth: Int, reqHeight: Int): Int {
        // With inJustDecodeBounds no pixels are loaded; only outWidth and outHeight are filled in.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        val halfWidth = options.outWidth / 2
        val halfHeight = options.outHeight / 2
        // The factor doubles while half the image divided by it still meets both sizes. For a 4000
        // x 3000 file and 1000 x 750, halves are 2000 x 1500: 1 passes, 2 passes (1000 x 750), 4
        // fails (500), so 4 is returned and decodes to 1000 x 750.
        while (halfWidth / sampleSize >= reqWidth && halfHeight / sampleSize >= reqHeight) {
            sampleSize *= 2
        }
        return sampleSize
    }

    @JvmStatic
    fun decodeSampledBitmap(path: String, sampleSize: Int): Bitmap? =
        BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })

    /** Writes a JPEG of the sampled image beside the original; returns its path, or null if the image can't be read. */
    @JvmStatic
    fun compressImage(path: String, sampleSize: Int, quality: Int): String? {
        val bitmap = decodeSampledBitmap(path, sampleSize) ?: return null
        val source = File(path)
        // photo.png in a folder becomes photo_thumb.jpg in the same folder, replacing any earlier
        // one.
        val target = File(source.parentFile, source.nameWithoutExtension + "_thumb.jpg")
        // use closes the stream even when compress throws.
        FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return target.absolutePath
    }

    @JvmStatic
    fun decodeResource(context: Context, resId: Int): Bitmap =
        BitmapFactory.decodeResource(context.resources, resId)

    /** A filled oval of [color] that fills [width] x [height]. */
    @JvmStatic
    fun createCircleBitmap(width: Int, height: Int, color: Int): Bitmap {
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        Canvas(result).drawOval(0f, 0f, width.toFloat(), height.toFloat(), paint)
        return result
    }

    /**
     * [bitmap] cut to the shape of [mask], inset by [borderX]/[borderY], on a ring of [color]
     * in the mask's shape.
     */
    @JvmStatic
    fun maskBitmap(bitmap: Bitmap, color: Int, borderX: Int, borderY: Int, mask: Bitmap): Bitmap {
        val width = mask.width
        val height = mask.height
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The SRC_IN filter replaces each mask pixel's colour with color while keeping its
            // alpha, so the border takes the mask's shape.
            colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        canvas.drawBitmap(mask, 0f, 0f, border)
        // At least 1 because Bitmap.createBitmap rejects a zero or negative size, as when the
        // borders are wider than the mask. A 100 x 100 mask with borders of 4 gives 92 x 92.
        val innerWidth = (width - 2 * borderX).coerceAtLeast(1)
        val innerHeight = (height - 2 * borderY).coerceAtLeast(1)
        val inner = Bitmap.createBitmap(innerWidth, innerHeight, Bitmap.Config.ARGB_8888)
        val innerCanvas = Canvas(inner)
        val innerRect = Rect(0, 0, innerWidth, innerHeight)
        // The mask, scaled into the inner area, marks where the picture may show.
        innerCanvas.drawBitmap(mask, null, innerRect, Paint(Paint.ANTI_ALIAS_FLAG))
        val picture = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
        // SRC_IN keeps the picture only where the mask drawn just before is opaque.
        innerCanvas.drawBitmap(bitmap, null, innerRect, picture)
        // Offset by the border so the ring of colour shows around the picture.
        canvas.drawBitmap(inner, borderX.toFloat(), borderY.toFloat(), null)
        return result
    }

    /** A circle of [diameter] filled with [color], with [bitmap] drawn inside it at [paddingX]/[paddingY]. */
    @JvmStatic
    fun createCircularBitmap(bitmap: Bitmap, color: Int, diameter: Int, paddingX: Int, paddingY: Int): Bitmap {
        val result = createCircleBitmap(diameter, diameter, color)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // SRC_ATOP draws the bitmap only over the disc's pixels, so the corners outside the
            // circle stay transparent.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        }
        // The bitmap is drawn at its own size; a larger one is cut off by the circle.
        Canvas(result).drawBitmap(bitmap, paddingX.toFloat(), paddingY.toFloat(), paint)
        return result
    }

    @JvmStatic
    fun createCircularAvatar(bitmap: Bitmap, color: Int, diameter: Int, paddingX: Int, paddingY: Int): Bitmap {
        // A 48 diameter with padding 4 scales the picture to 40 x 40, so it sits fully inside the
        // disc.
        val scaled = Bitmap.createScaledBitmap(
            bitmap,
            (diameter - 2 * paddingX).coerceAtLeast(1),
            (diameter - 2 * paddingY).coerceAtLeast(1),
            true
        )
        return createCircularBitmap(scaled, color, diameter, paddingX, paddingY)
    }

    @JvmStatic
    fun setCircularImage(imageView: ImageView, bitmap: Bitmap, color: Int, diameter: Int, paddingX: Int, paddingY: Int) {
        imageView.setImageBitmap(createCircularBitmap(bitmap, color, diameter, paddingX, paddingY))
    }
}
