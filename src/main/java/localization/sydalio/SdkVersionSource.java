package localization.sydalio;

/** Where the Android API level comes from (the device's, or a test's). */
public interface SdkVersionSource {
    int getSdkInt();
}
