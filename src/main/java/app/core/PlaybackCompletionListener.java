/*
 * A MediaPlayer completion listener whose callback does nothing when playback ends.
 */
package app.core;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }
}
