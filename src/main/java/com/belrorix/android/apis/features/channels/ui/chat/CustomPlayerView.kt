/*
 * Plays one streamed voice recording inside a chat row, with a play/pause icon, a seek bar, an
 * elapsed-seconds label and a duration label, all backed by a single MediaPlayer. init(path)
 * resets the player and points it at the recording with an Authorization header. When preparation
 * finishes, it fills the duration label. Taps on the icon start or pause playback. While the
 * player plays, updateProgress reposts itself on the main-thread handler to move the seek bar.
 * releaseMediaPlayer frees the player and stops polling, and a later init call builds a new one.
 */
package com.belrorix.android.apis.features.channels.ui.chat

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.channels.repo.ChannelsRepoImpl
import strings.ResourceStrings
import sdk.core.PelbeRenSdk

@SuppressLint("ViewConstructor", "SetTextI18n")
class CustomPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Nullable because releaseMediaPlayer sets it to null. After that, every call through ?. does
     * nothing until init builds a new one.
     */
    private var mediaPlayer: MediaPlayer?
    private val channelPlayChatMessageImageView: ImageView
    private val channelPlayChatMessageSeekBar: SeekBar
    private val channelPlayChatMessageTimeTextView: TextView
    private val channelPlayMessageDurationTimeTextView: TextView
    /**
     * Bound to the main looper, so the polling runnable updates views on the UI thread; pausing
     * and releasing cancel its pending posts here.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Three states: null until the first tap on a freshly built player, then true or false as taps
     * flip it; onCompletion sets it to false.
     */
    private var isPlaying: Boolean? = null

    /**
     * Kept as one instance so removeCallbacks can cancel exactly the runnable that updateProgress
     * posted.
     */
    private val updateProgressAction = Runnable {
        updateProgress()
    }

    /**
     * Stored in a field so a player rebuilt in init(path) gets the same listener. Setting
     * isPlaying to false makes the next tap take the start branch.
     */
    private val onCompletion = MediaPlayer.OnCompletionListener {
        channelPlayChatMessageImageView.setImageResource(R.drawable.ic_channel_play_message)
        channelPlayChatMessageSeekBar.progress = 0
        channelPlayChatMessageTimeTextView.text = "0 ${ResourceStrings.getString(context, R.string.secs)}"
        isPlaying = false
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.channels_custom_player_view, this, true)

        channelPlayChatMessageImageView = findViewById(R.id.channelPlayChatMessageImageView)
        channelPlayChatMessageSeekBar = findViewById(R.id.channelPlayChatMessageSeekBar)
        channelPlayChatMessageTimeTextView = findViewById(R.id.channelPlayChatMessageTimeTextView)
        channelPlayMessageDurationTimeTextView = findViewById(R.id.channelPlayMessageDurationTimeTextView)

        mediaPlayer = MediaPlayer()
        // Each branch acts on the state from before the tap, and the last line flips the state
        // afterwards.
        channelPlayChatMessageImageView.setOnClickListener {
            if (isPlaying == null) {
                // First tap starts playback; the toggle below turns this into true
                isPlaying = false
                mediaPlayer?.start()
                channelPlayChatMessageImageView.setImageResource(R.drawable.ic_channel_pause_message)
                updateProgress()
            } else {
                if (isPlaying == true) {
                    mediaPlayer?.pause()
                    handler.removeCallbacks(updateProgressAction)
                    channelPlayChatMessageImageView.setImageResource(R.drawable.ic_channel_play_message)
                } else {
                    mediaPlayer?.start()
                    channelPlayChatMessageImageView.setImageResource(R.drawable.ic_channel_pause_message)
                    updateProgress()
                }
            }
            // isPlaying is non-null here because the null branch assigns false first; on the first
            // tap the state goes null, then false, then true.
            isPlaying = !isPlaying!!
        }

        mediaPlayer?.setOnCompletionListener(onCompletion)

        channelPlayChatMessageSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Only drags by the user seek; progress set by updateProgress arrives with
                    // fromUser false, so it does not feed back into the player.
                    mediaPlayer?.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgress() {
        mediaPlayer?.let {
            val currentPosition = it.currentPosition
            channelPlayChatMessageSeekBar.progress = currentPosition
            channelPlayChatMessageTimeTextView.text = "${currentPosition / 1000} ${ResourceStrings.getString(context, R.string.secs)}"
            channelPlayChatMessageSeekBar.max = it.duration

            // Keeps polling while the player is playing. Once playback has ended, the poll stops
            // and the seek bar resets.
            if (!it.isPlaying) {
                handler.removeCallbacks(updateProgressAction)
                channelPlayChatMessageImageView.setImageResource(R.drawable.ic_channel_play_message)
                channelPlayChatMessageSeekBar.progress = 0
                channelPlayChatMessageTimeTextView.text = "0 ${ResourceStrings.getString(context, R.string.secs)}"
            } else {
                // A 10 ms delay gives about a hundred updates per second while audio plays.
                handler.postDelayed(updateProgressAction, 10)
            }
        }
    }

    fun init(path: String) {
        // A row recycled by the chat list released its player; binding it again builds a new one.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer().apply { setOnCompletionListener(onCompletion) }
            isPlaying = null
            channelPlayChatMessageImageView.setImageResource(R.drawable.ic_channel_play_message)
        }
        mediaPlayer?.let {
            // Headers sent with the recording stream request
            val headers = hashMapOf(
                Pair("Authorization", PelbeRenSdk.getInstance(context).retrofitManager.getAccessToken().toString()),
                Pair("Origin", "https://${ChannelsRepoImpl.SYNCH_URL_PREFIX}-rec.service.example"),
            )
            val streamUrl = "https://${ChannelsRepoImpl.SYNCH_URL_PREFIX}-rec.service.example"
            val url = "$streamUrl/play/$path"
            // reset returns a reused player to the idle state, which setDataSource requires.
            it.reset()
            it.setDataSource(context, Uri.parse(url), headers)
            // Preparation runs in the background, so the duration is only read in the prepared
            // callback below.
            it.prepareAsync()
            // Only the duration label is filled here; for example, 65400 ms shows 65.
            it.setOnPreparedListener { mediaPlayer ->
                val duration = mediaPlayer.duration
                channelPlayMessageDurationTimeTextView.text = "${duration/1000} ${ResourceStrings.getString(context, R.string.secs)}"
            }
        }
    }

    fun releaseMediaPlayer() {
        // After this, every call made through ?. on the player does nothing until init(path)
        // rebuilds it. Removing the callback stops a queued poll from running.
        mediaPlayer?.release()
        mediaPlayer = null
        handler.removeCallbacks(updateProgressAction)
    }

    companion object {
        private const val LOG_TAG = "CustomPlayerView"
    }
}
