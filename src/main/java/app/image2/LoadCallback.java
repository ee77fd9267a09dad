/*
 * Callback that reports either success or a failure with its exception.
 */
package app.image2;

public interface LoadCallback {
    void onSuccess();

    void onError( Exception e );
}
