/*
 * Builds an AudioFocusRequest.Builder for the given focus gain value.
 */
package app.core;

import android.media.AudioFocusRequest;

public final class AudioFocusHelper {
    

    public static AudioFocusRequest.Builder createFocusRequestBuilder(int gain) {
        return new AudioFocusRequest.Builder(gain);
    }
}
