/*
 * Intercepts view inflation: it lets inflation run first, then checks whether the new view is an
 * AndroidX or platform SearchView. If the layout gave the query hint as a string resource, it
 * resolves that ID through the shared core's string resolver and sets the result as the hint.
 */
package com.sydalio.android;

import android.util.AttributeSet;
import android.view.View;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/** Localizes an inflated search field's query hint given as a string resource in the layout. */
public class LeSearchCallback implements Interceptor {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    @Override
    public InflateResult intercept(Interceptor.Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        View view = result.view();
        AttributeSet attrs = result.attrs();
        if ((view instanceof androidx.appcompat.widget.SearchView || view instanceof android.widget.SearchView) && attrs != null) {
            // The app namespace is checked first and the android one as a fallback. A result of 0
            // means the attribute is missing or holds literal text, and then the hint is left as
            // inflated.
            int hint = attrs.getAttributeResourceValue(APP_NS, "queryHint", 0);
            if (hint == 0) {
                hint = attrs.getAttributeResourceValue(ANDROID_NS, "queryHint", 0);
            }
            if (hint != 0) {
                String text = SydalioCore.getInstance().stringResolver.getStringForId(view.getContext(), hint);
                if (view instanceof androidx.appcompat.widget.SearchView) {
                    ((androidx.appcompat.widget.SearchView) view).setQueryHint(text);
                } else {
                    ((android.widget.SearchView) view).setQueryHint(text);
                }
            }
        }
        return result;
    }
}
