/*
 * Draws filled circles in one paint color onto a bitmap this object creates, and hands that bitmap
 * out; drawCircle calls chain and accumulate on the same canvas.
 */
package app.drawing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

class CircleDrawer(private val context: Context, private val width: Int, private val height: Int, paintColor: Int) {
    private val bitmap: Bitmap
    private val canvas: Canvas
    private val paint: Paint

    init {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        paint = Paint()
        paint.color = paintColor
        // DST_OVER puts each new circle behind pixels already drawn.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
        canvas = Canvas(bitmap)
    }

    /**
     * Defaults give the largest centred circle: for 100 by 60, centre (50, 30) with radius 30.
     */
    fun drawCircle(centre: PointF = PointF(width / 2f, height / 2f),
                   radius: Float = Math.min(width / 2f, height / 2f)): CircleDrawer {
        canvas.drawCircle(centre.x, centre.y, radius, paint)

        return this
    }

    fun getBitmap(): Bitmap {
        return bitmap
    }
}
