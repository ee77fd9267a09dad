package localization.sydalio;

import android.view.ViewGroup;

import com.sydalio.android.LanguageConfig;

/**
 * Pairs a LanguageConfig host with a container that starts as null. Subclasses define refresh.
 */
public abstract class ContainerHandler {

    public LanguageConfig host;
    public ViewGroup container = null;

    public ContainerHandler(LanguageConfig host) {
        this.host = host;
    }

    public abstract void refresh();
}
