package localization;

import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydalio.android.ViewHooks;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/**
 * Localizes each inflated TextView: a text or hint given as a string resource in the layout is
 * replaced by the localized string of that resource.
 */
public class TextViewInterceptor implements Interceptor {
    @Override
    public InflateResult intercept(Interceptor.Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        View view = result.view();
        AttributeSet attrs = result.attrs();
        if (view instanceof TextView && attrs != null) {
            int text = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (text != 0) {
                ViewHooks.setText(view, text);
            }
            int hint = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            if (hint != 0) {
                ViewHooks.setHint(view, hint);
            }
        }
        return result;
    }

    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
}
