/*
 * Intercepts view inflation: after the view is built, an AndroidX or platform Toolbar has its
 * title and subtitle attributes checked. Each one given as a string resource is handed to the
 * core's setter with the view and the resource ID.
 */
package com.sydalio.android;

import android.util.AttributeSet;
import android.view.View;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/** Localizes an inflated toolbar's title and subtitle given as string resources in the layout. */
public class ToolbarInterceptor implements Interceptor {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    @Override
    public InflateResult intercept(Interceptor.Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        View view = result.view();
        AttributeSet attrs = result.attrs();
        if ((view instanceof androidx.appcompat.widget.Toolbar || view instanceof android.widget.Toolbar) && attrs != null) {
            int title = resource(attrs, "title");
            // An ID of 0 means the attribute is missing or holds literal text, and such titles are
            // left unchanged.
            if (title != 0) {
                SydalioCore.getInstance().setToolbarTitle(view, title);
            }
            int subtitle = resource(attrs, "subtitle");
            if (subtitle != 0) {
                SydalioCore.getInstance().setToolbarSubtitle(view, subtitle);
            }
        }
        return result;
    }

    private static int resource(AttributeSet attrs, String name) {
        // The app namespace wins over the android one when both hold a resource. Only if the app
        // lookup gives 0 is the android namespace read.
        int id = attrs.getAttributeResourceValue(APP_NS, name, 0);
        return id != 0 ? id : attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
    }
}
