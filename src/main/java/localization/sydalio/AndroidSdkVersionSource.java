package localization.sydalio;

import android.os.Build;

/**
 * Implementation that reads the device's SDK version.
 */
public class AndroidSdkVersionSource implements SdkVersionSource {
    @Override
    public int getSdkInt() {
        // The device API level. ResourceProviderImpl's second constructor lets a different source
        // be injected.
        return Build.VERSION.SDK_INT;
    }
}
