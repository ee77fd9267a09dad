package utils;

import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Solid backgrounds with rounded corners for the chat card views. Corners are given either as
 * eight radii (x and y for top-left, top-right, bottom-right, bottom-left) or as one radius for
 * all of them; the radii win when both are given.
 */
public final class RoundedBackgroundHelper {

    private RoundedBackgroundHelper() {}

    public static void applyBackground(View view, int color, float[] radii) {
        applyRoundedBackground(view, radii, null, color);
    }

    public static void applyRoundedBackground(View view, float[] radii, Integer radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        setCorners(drawable, radii, radius);
        view.setBackground(drawable);
    }

    /** Fill, then a stroke of strokeWidth pixels; with clip the view's content is cut to the corners too. */
    public static void setRoundedBackground(View view, int radius, int color, int strokeWidth, int strokeColor, boolean clip) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        view.setBackground(drawable);
        if (clip) {
            applyRoundedCorners(view, null, radius);
        }
    }

    /** Cuts what the view draws to the rounded corners. */
    public static void applyRoundedCorners(View view, final float[] radii, final Integer radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                if (radii != null) {
                    Path path = new Path();
                    path.addRoundRect(new RectF(0, 0, v.getWidth(), v.getHeight()), radii, Path.Direction.CW);
                    outline.setPath(path);
                } else {
                    outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius == null ? 0 : radius);
                }
            }
        });
        view.setClipToOutline(true);
    }

    private static void setCorners(GradientDrawable drawable, float[] radii, Integer radius) {
        if (radii != null) {
            drawable.setCornerRadii(radii);
        } else if (radius != null) {
            drawable.setCornerRadius(radius);
        }
    }
}
