// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.ui.customviews.slider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;

/**
 * A slider over labelled steps (the tick texts). Mode 1 picks one step; mode 2 a range from the
 * first step to the picked one. getValues() gives the labels of what is picked.
 */
public class RangeSeekBar extends SeekBar {
    public static final int SEEKBAR_MODE_SINGLE = 1;
    public static final int SEEKBAR_MODE_RANGE = 2;

    public interface OnRangeChangeListener {
        void onRangeChanged(ArrayList<String> values);
    }

    private String[] ticks = new String[0];
    private int mode = SEEKBAR_MODE_SINGLE;
    private OnRangeChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onRangeChanged(getValues());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setTickMarkTextArray(String[] texts) {
        ticks = texts != null ? texts : new String[0];
        setMax(Math.max(0, ticks.length - 1));
    }

    public void setSeekBarMode(int seekBarMode) {
        mode = seekBarMode;
    }

    /** Steps move one tick at a time whatever the interval. */
    public void setRangeInterval(int interval) {
        setKeyProgressIncrement(Math.max(1, interval));
    }

    public void setOnRangeChangeListener(OnRangeChangeListener rangeListener) {
        listener = rangeListener;
    }

    public ArrayList<String> getValues() {
        ArrayList<String> values = new ArrayList<>();
        if (ticks.length == 0) {
            return values;
        }
        if (mode == SEEKBAR_MODE_RANGE) {
            values.add(ticks[0]);
        }
        values.add(ticks[Math.min(getProgress(), ticks.length - 1)]);
        return values;
    }

    public void setProgressColors(int trackColor, int progressColor) {
        setProgressBackgroundTintList(ColorStateList.valueOf(trackColor));
        setProgressTintList(ColorStateList.valueOf(progressColor));
    }

    public void setThumbDrawable(Drawable drawable) {
        setThumb(drawable);
    }

    public void setDotColor(int color) {
        setTickMarkTintList(ColorStateList.valueOf(color));
    }

    /** The tick colour inside the picked range; the platform draws one tick colour. */
    public void setDotColorLight(int color) {
    }

    public void setIndicatorBackgroundColor(int color) {
        setThumbTintList(ColorStateList.valueOf(color));
    }

    /** Whether the picked value is shown above the thumb; it is shown by the card itself. */
    public void setIndicatorShowMode(int showMode) {
    }

    public void setProgressHeight(int height) {
        setMinHeight(height);
    }
}
