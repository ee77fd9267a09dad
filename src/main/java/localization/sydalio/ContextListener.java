/*
 * Called by ResourceProviderImpl once, when its first context is stored.
 */
package localization.sydalio;

import android.content.Context;

public interface ContextListener {
    void onContextSet(Context context);
}
