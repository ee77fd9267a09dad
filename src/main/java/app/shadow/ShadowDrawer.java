/*
 * Paints soft shadows with gradient shaders: a radial gradient for arcs or full ovals and a linear
 * gradient for straight edges. Each gradient fades the shadow color through the alpha levels set
 * in setColor. Both draw methods apply the caller's transform inside a save/restore pair and
 * change the passed rectangle in place. The color arrays and radial positions are static and
 * rewritten on every call, so draws running on different threads would overwrite each other's
 * values.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawer {

    /**
     * Entries 1 and 2 are rewritten on each arc draw from the elevation and radius.
     */
    private static final float[] RADIAL_POSITIONS = {0f, 0f, 0.5f, 1f};
    private static final float[] LINEAR_POSITIONS = {0f, 0.5f, 1f};

    private static final int[] RADIAL_COLORS = new int[4];
    private static final int[] LINEAR_COLORS = new int[3];

    private int midAlphaColor;
    private int lowAlphaColor;
    private int clearAlphaColor;

    private final Path arcPath = new Path();

    private final Paint erasePaint;
    private final Paint arcPaint;
    private final Paint linearPaint;
    private final Paint colorPaint;

    public ShadowDrawer() {
        // The default shadow color is opaque black.
        this(0xFF000000);
    }

    public ShadowDrawer(int shadowColor) {
        erasePaint = new Paint();
        colorPaint = new Paint();
        setColor(shadowColor);

        erasePaint.setColor(0);
        arcPaint = new Paint(Paint.DITHER_FLAG);
        arcPaint.setStyle(Paint.Style.FILL);
        linearPaint = new Paint(arcPaint);
    }


    public void drawArcShadow(
            Canvas canvas,
            Matrix transform,
            RectF oval,
            int elevation,
            float start,
            float sweep) {

        // A negative sweep draws a full oval: it is transparent at the centre and reaches the mid
        // alpha at the rim, with no clipping and no growing of the oval.
        final boolean complete = sweep < 0; // special case

        final Path path = arcPath;
        final int[] colors = RADIAL_COLORS;
        if (complete) {
            colors[0] = 0;
            colors[1] = clearAlphaColor;
            colors[2] = lowAlphaColor;
            colors[3] = midAlphaColor;
        } else {
            // Set path for clipping.
            path.rewind();
            path.moveTo(oval.centerX(), oval.centerY());
            path.arcTo(oval, start, sweep);
            path.close();

            // Inset arc oval.
            oval.inset(-elevation, -elevation);
            colors[0] = 0;
            colors[1] = midAlphaColor;
            colors[2] = lowAlphaColor;
            colors[3] = clearAlphaColor;
        }

        final float radius = oval.width() / 2;
        // A zero or negative radius draws nothing, which also keeps the next division from
        // dividing by zero.
        if (radius <= 0.0f) return;
        // For an oval 40 wide after growing and an elevation of 4, the radius is 20, edgeFraction
        // is 0.8 and the positions are {0, 0.8, 0.9, 1}. The fade therefore covers only the outer
        // band, which is as wide as the elevation.
        final float edgeFraction = 1 - elevation / radius;
        final float[] positions = RADIAL_POSITIONS;
        positions[1] = edgeFraction;
        positions[2] = edgeFraction + (1 - edgeFraction) / 2;

        final RadialGradient shader =
                new RadialGradient(
                        oval.centerX(), oval.centerY(), radius, colors, positions, Shader.TileMode.CLAMP);

        arcPaint.setShader(shader);
        canvas.save();
        canvas.concat(transform);
        // Scale the y axis by the oval's aspect ratio.
        canvas.scale(1, oval.height() / oval.width());
        if (!complete) {
            // Clipping out the wedge between the centre and the original arc keeps the shadow from
            // painting over the shape itself.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, erasePaint);
        }
        canvas.drawArc(oval, start, sweep, true, arcPaint);
        canvas.restore();
    }

    public void drawLinearShadow(Canvas canvas, Matrix transform, RectF rect, int elevation) {
        // These two steps move the top up by the elevation and leave the bottom where it was; with
        // top 10, bottom 20 and elevation 4, the result is top 6, bottom 20.
        rect.bottom += elevation;
        rect.offset(0, -elevation);
        final int[] colors = LINEAR_COLORS;
        // The gradient runs from clear at the top to the mid alpha at the bottom.
        colors[0] = clearAlphaColor;
        colors[1] = lowAlphaColor;
        colors[2] = midAlphaColor;
        final Paint paint = linearPaint;
        final LinearGradient shader = new LinearGradient(
                rect.left,
                rect.top,
                rect.left,
                rect.bottom,
                colors,
                LINEAR_POSITIONS,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.save();
        canvas.concat(transform);
        canvas.drawRect(rect, paint);
        canvas.restore();
    }

    public Paint getColorPaint() {
        return colorPaint;
    }

    public void setColor(final int shadowColor) {
        // The mid, low and clear levels use alpha 0x44, 0x14 and 0; colorPaint uses the mid level.
        midAlphaColor = ColorUtils.setAlphaComponent(shadowColor, 0x44);
        lowAlphaColor = ColorUtils.setAlphaComponent(shadowColor, 0x14);
        clearAlphaColor = ColorUtils.setAlphaComponent(shadowColor, 0x00);
        colorPaint.setColor(midAlphaColor);
    }

}
