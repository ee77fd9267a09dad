/*
 * Plays a video whose path comes from the "VideoPath" argument in a VideoView with a
 * MediaController and a ProgressBar. onCreateView builds the ViewHolder, sets prepared and error
 * listeners, then starts playback. onPrepared reveals the video and adds seek and buffering
 * listeners. VideoErrorHandler decides whether each error retries or ends the screen, and
 * onDestroyView stops the player and clears the shared holder field.
 */
package com.belrorix.android.apis.ui.buildingblocks.videoplayer

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.Toast
import android.widget.VideoView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.coroutines.launchUI
import kotlinx.coroutines.delay

class VideoPlayerFragment : CustomArgsFragment() {

    /**
     * Looks up the views once per created view; the error handler and media controller live as
     * long as this holder.
     */
    private class ViewHolder(view: View) {
        val videoView: VideoView = view.findViewById(R.id.videoPlayerFragmentVideo)

        val progressBar: ProgressBar = view.findViewById(R.id.videoPlayerProgress)
        val errorHandler = VideoErrorHandler()
        val mediaController: MediaController = MediaController(view.context)

    }

    /**
     * Keeps a retry count that carries across errors until reset is called.
     */
    private class VideoErrorHandler {

        enum class Resolution {
            TERMINATE,
            RETRY
        }
        private var videoPath: String = ""
        private var retryCount = 0

        /**
         * A server-died error retries without touching the count. Timeout or IO extras retry while
         * the count before its increment is below 3, so from 0 the first three such errors retry
         * and the fourth terminates. Anything else terminates.
         */
        fun resolve(what: Int, extra: Int) = when {
            what == MediaPlayer.MEDIA_ERROR_SERVER_DIED -> Resolution.RETRY
            extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT || extra == MediaPlayer.MEDIA_ERROR_IO ->
                when (retryCount++ < 3) {
                    true -> Resolution.RETRY
                    else -> Resolution.TERMINATE
                }
            else -> Resolution.TERMINATE
        }

        fun reset() {
            retryCount = 0
        }

        fun setVideoPath(path: String) {
            videoPath = path
        }
    }

    /**
     * Set in onCreateView only when a path is present and cleared in onDestroyView;
     * restartPlayback reads it, so a retry after that does nothing.
     */
    private var holder: ViewHolder? = null

    /**
     * Shows the controls, lifts the 0.1 alpha set in onCreateView to full, hides the loading
     * spinner and registers listeners on the now-prepared player.
     */
    private fun onPrepared(holder: ViewHolder, player: MediaPlayer) = with(holder) {
        mediaController.show()
        videoView.alpha = 1f
        with(progressBar) {
            isIndeterminate = false
            visibility = View.GONE
        }
        player.setOnSeekCompleteListener { onSeekComplete(holder, it) }
        player.setOnBufferingUpdateListener(
            MediaPlayer.OnBufferingUpdateListener { mp, percent ->
                onBufferingUpdate(holder, mp, percent)
            })
        return@with
    }

    /**
     * A finished seek clears the retry count, so timeout or IO errors get three fresh retries.
     */
    private fun onSeekComplete(holder: ViewHolder?, player: MediaPlayer?) {
        holder?.errorHandler?.reset()
    }

    private fun onBufferingUpdate(holder: ViewHolder?, player: MediaPlayer?, percent: Int) {
        // Shows determinate progress only from 0 to 90 percent; 40 shows the bar at 40, while 95
        // hides it.
        if (percent < 0 || percent > 90) {
            holder?.progressBar?.visibility = View.GONE
        } else {
            with(holder?.progressBar) {
                this?.visibility = View.VISIBLE
                this?.progress = percent
            }
        }
    }

    /**
     * Both branches return true, marking the error as handled by this listener.
     */
    private fun onError(holder: ViewHolder, player: MediaPlayer?, what: Int, extra: Int): Boolean {
        return when (holder.errorHandler.resolve(what, extra)) {
            VideoErrorHandler.Resolution.TERMINATE -> terminate()
            VideoErrorHandler.Resolution.RETRY -> restartPlayback(player)
        }
    }

    /**
     * Resumes and starts the VideoView from the holder field; the passed player is not used.
     */
    private fun restartPlayback(player: MediaPlayer?): Boolean {
        holder?.videoView?.let {
            it.resume()
            it.start()
        }
        return true
    }

    private fun terminate(): Boolean {
        // Shows the failure toast, waits 100 ms, then pops the back stack to leave this screen.
        launchUI {
            Toast.makeText(activity, R.string.cannotPlayThisVideo, Toast.LENGTH_LONG).show()
            delay(100)
            fragmentManager?.popBackStack()
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Returns null when "VideoPath" is missing or empty, leaving holder null; otherwise the
        // inflated view.
        return inflater.inflate(R.layout.video_player_fragment_layout, container, false)?.let { view ->
            return@let arguments?.getString(
                "VideoPath",
                ""
            )?.let { path ->
                if (path.length <= 0) {
                    return@let null
                } else {
                    return@let ViewHolder(view).also {
                        holder = it
                    }.apply {
                        this.errorHandler.setVideoPath(path)
                        this.videoView.setVideoURI(Uri.parse(path))
                        this.mediaController.setAnchorView(this.videoView)
                        this.videoView.setMediaController(this.mediaController)
                        this.videoView.alpha = .1f
                        this.videoView.setOnPreparedListener {
                            onPrepared(
                                this,
                                it
                            )
                        }
                        this.videoView.setOnErrorListener { mp, what, extra ->
                            onError(
                                this,
                                mp,
                                what,
                                extra
                            )
                        }
                        this.progressBar.isIndeterminate = true
                        this.progressBar.visibility = View.VISIBLE
                    }.apply {
                        // Runs after the URI, controller and listeners are all set.
                        this.videoView.start()
                    }.let {
                        return@let view
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // An exception here is swallowed.
        try {
            holder?.let {
                with(it.videoView) {
                    this.stopPlayback()
                    this.clearAnimation()
                    this.suspend()
                }
            }
            holder = null
        } catch (e: Exception) {
            // Failures while releasing the player are ignored
        }
    }

    companion object {}
}
