// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;

/** A chat bubble's box: its children flow in rows, and it grows no wider than maxWidth. */
public class MobilistenFlexboxLayout extends FlowLayout {
    private int maxWidth = Integer.MAX_VALUE;

    public MobilistenFlexboxLayout(Context context) {
        this(context, null);
    }

    public MobilistenFlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
