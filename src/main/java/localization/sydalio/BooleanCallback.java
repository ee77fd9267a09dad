/*
 * Callback that receives a single boolean result through onResult.
 */
package localization.sydalio;

public interface BooleanCallback {
    void onResult(boolean value);
}
