package app.state;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Wraps a saved-state Bundle and prefixes every key with the runtime class name of the owner
 * passed in. A subclass instance therefore reads and writes under its own prefix, not its
 * parent's.
 */
public class ScopedParcelBundle {

    private Bundle bundle;
    private final String className;

    public ScopedParcelBundle(Object object, Bundle savedInstanceState) {
        this.bundle = savedInstanceState;
        className = object.getClass().getName();
    }

    public Parcelable getParcelable(String key) {
        return bundle.getParcelable(scopedKey(key));
    }

    // Prefixes the key with the owner's class name so keys of different owners don't collide.
    public String scopedKey(String key) {
        // Example: owner class "app.ui.ListScreen" with key "state" gives
        // "app.ui.ListScreen.state".
        return className + "." + key;
    }

    public ScopedParcelBundle putParcelable(String key, Parcelable parcelable) {
        bundle.putParcelable(scopedKey(key), parcelable);
        return this;
    }
}
