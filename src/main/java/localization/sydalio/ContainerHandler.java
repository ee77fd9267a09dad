package localization.sydalio;

import android.view.ViewGroup;

import com.sydalio.android.g_2;

/**
 * Pairs a g_2 host with a container that starts as null. Subclasses define refresh.
 */
public abstract class ContainerHandler {

    public g_2 host;
    public ViewGroup container = null;

    public ContainerHandler(g_2 host) {
        this.host = host;
    }

    public abstract void refresh();
}
