package util.parcel;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.VersionedParcelable;

/**
 * Utilities for serializing and deserializing {@link VersionedParcelable} objects.
 */
public class ParcelUtils {
    private ParcelUtils() {
    }

    /**
     * Deserialize a {@link VersionedParcelable} from a {@link Parcelable}.
     *
     * @param p {@link Parcelable} instance.
     * @return {@link VersionedParcelable} deserialized from the {@link Parcelable} instance.
     */
    public static <T extends VersionedParcelable> T fromParcelable(Parcelable p) {
        // Only a ParcelImpl is accepted. Any other Parcelable, including null, throws
        // IllegalArgumentException.
        if (p instanceof androidx.versionedparcelable.ParcelImpl) {
            androidx.versionedparcelable.ParcelImpl rp = (androidx.versionedparcelable.ParcelImpl) p;
            return rp.getVersionedParcel();
        }
        throw new IllegalArgumentException("Invalid parcel");
    }

    /**
     * Deserialize a {@link VersionedParcelable} from a {@link Bundle}. Returns null if the bundle
     * doesn't contain a parcelable mapped to the key.
     *
     * @param b   {@link Bundle} instance.
     * @param key The key for the parcelable in the {@link Bundle}
     * @return {@link VersionedParcelable} instance deserialized from the {@link Bundle} or null
     */
    public static <T extends VersionedParcelable> T readFromBundle(Bundle b,
                                                                   String key) {
        // Any RuntimeException yields null. This includes a null b, and the
        // IllegalArgumentException thrown when "a" is missing or is not a ParcelImpl.
        try {
            Bundle bundle = b.getParcelable(key);
            if (bundle == null) {
                return null;
            }
            // Set before the nested read so the ParcelImpl inside can be unparcelled with this
            // library's class loader.
            bundle.setClassLoader(ParcelUtils.class.getClassLoader());
            // The object in that bundle will point to the VersionedParcelable
            return fromParcelable(bundle.getParcelable("a"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Store a {@link VersionedParcelable} in a {@link Bundle}.
     *
     * @param b   {@link Bundle} instance to write into.
     * @param key Key to identify the {@link VersionedParcelable}.
     * @param m   {@link VersionedParcelable} instance to store; nothing is stored if null.
     */
    public static void writeToBundle(Bundle b, String key,
                                     VersionedParcelable m) {
        // A null m leaves b untouched, so a later readFromBundle with this key returns null.
        if (m == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The m object in that bundle will point to the VersionedParcelable
        bundle.putParcelable("a", toParcelable(m));
        b.putParcelable(key, bundle);
    }

    /**
     * Serialize a {@link VersionedParcelable} to a {@link Parcelable}.
     *
     * @param m {@link VersionedParcelable} instance.
     * @return {@link Parcelable} serialized from the {@link VersionedParcelable}.
     */
    public static Parcelable toParcelable(VersionedParcelable m) {
        return new androidx.versionedparcelable.ParcelImpl(m);
    }
}
