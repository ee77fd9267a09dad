/*
 * Plays short tone assets through MediaPlayer, after copying each asset to a cache file, in two
 * ways. play queues the cached file's Uri for one shared, lazily created player. dequeueJob claims
 * the busy flag, processJob prepares and starts the clip through JobManager, and the completion
 * listener clears the flag and takes the next job. suspendingPlay instead builds a separate player
 * for each call and suspends until that clip ends or fails. shutdown empties the queue and
 * releases the shared player, so a later play builds a new one.
 */
package com.belrorix.android.apis.features.channels.notifications

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import app.assets.AssetFileCopier
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JMCoroutines
import com.belrorix.android.apis.utils.threading.JobManager
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Provides the ability to play beeps. It uses a job queue for a shared beeper,
 * and also plays in a "suspend" mode to be used by other classes.
 */
class PttBeepSounds(val context: Context) {

    /**
     * Each value maps to one asset file in ringtonePath.
     */
    enum class ToneType {
        SPEAK_NOW, INCOMING, CHANNEL_BUSY, CANNOT_TALK, FINISHED_TALKING
    }

    /**
     * dequeueJob treats anything that is not a PlayJob, including the null from an empty queue, as
     * nothing to do.
     */
    private interface Job

    private class PlayJob(val data: Uri) : Job

    /**
     * Shared player used by play; it is null until the first play and again after shutdown.
     */
    private var mediaPlayer: MediaPlayer? = null

    // Concurrency
    private val queue: ConcurrentLinkedQueue<Job> = ConcurrentLinkedQueue()
    /**
     * True while the shared player holds a job; it is set in dequeueJob and cleared on completion,
     * error or shutdown.
     */
    private val busy = AtomicBoolean(false)

    fun play(tone: ToneType) {
        // Keeps the existing player if there is one, so its listeners are attached only once.
        mediaPlayer = initMediaPlayer()
        // When the copy returns null, the request is dropped without queuing anything.
        AssetFileCopier.copyAssetToCache(context, ringtonePath(tone))?.let {
            queue.add(PlayJob(it))
            dequeueJob(mediaPlayer)
        }
    }

    private fun dequeueJob(mp: MediaPlayer?) {
        mp ?: return
        // Only the caller that flips the flag from false to true goes on; other callers leave
        // their job queued for the completion listener.
        if (!busy.compareAndSet(false, true)) return
        val job = queue.poll()
        if (job is PlayJob)
            processJob(mp, job)
        else
            busy.set(false)
    }


    /**
     * The compareAndSet in dequeueJob lets only one job run on the shared player at a time. busy stays set until
     * playback completes or fails.
     */
    private fun processJob(mp: MediaPlayer, job: PlayJob) {
            JobManager.submit {
                mp.reset()
                mp.setDataSource(context, job.data)
                mp.prepare()
                mp.start()
            }
    }

    private fun initMediaPlayer(): MediaPlayer {
        return mediaPlayer ?: MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                    .build()
            )
            setOnCompletionListener {
                it.stop()
                // wait until MediaPlayer can prepare before
                // sending any more jobs for this player
                busy.set(false)
                dequeueJob(it)
            }
            setOnErrorListener { mediaPlayer, what, extra ->
                mediaPlayer.reset()
                busy.set(false)
                // Returning true marks the error as handled.
                true
            }
        }
    }

    fun shutdown() {
        queue.clear()
        mediaPlayer?.apply {
            stop()
            release()
        }
        // Cleared so the next play creates and configures a fresh player.
        mediaPlayer = null
        busy.set(false)
    }

    suspend fun suspendingPlay(tone: ToneType): Boolean {
        val path = ringtonePath(tone)
        return suspendCoroutine { cc ->
            val mp = MediaPlayer()
            mp.setAudioAttributes(
                AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).build()
            )
            mp.setOnCompletionListener {
                it.stop(); it.reset(); it.release()
                // Resumes with true only after the player has been released.
                cc.resume(true)
            }
            mp.setOnErrorListener { it, what, extra ->
                it.reset()
                it.release()
                cc.resume(false)
                true
            }
            launchUI {
                // If the asset cannot be copied, the player is released and the caller gets false
                // with no playback.
                mp.setDataSource(context, AssetFileCopier.copyAssetToCache(context, path) ?: run {
                    mp.release()
                    cc.resume(false)
                    return@launchUI
                })
                // Replaces the attributes set above before prepare runs.
                mp.setAudioAttributes(
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                        .build()
                )
                JMCoroutines.withContext {
                    mp.prepare()
                }
                mp.start()
            }
        }
    }

    companion object {
        /**
         * Returns a path relative to the assets folder; for example, SPEAK_NOW gives the
         * sounds/ptt_ringtones/ folder followed by its mp3 name.
         */
        fun ringtonePath(tone: ToneType): String {
            return "sounds/ptt_ringtones/${when (tone) {
                ToneType.SPEAK_NOW -> "ptt-03-call-by_YIO.mp3"
                ToneType.INCOMING -> "ptt-04-call-end-by_YIO.mp3"
                ToneType.CHANNEL_BUSY -> "ptt-07-alert-busy-by_YIO.mp3"
                ToneType.CANNOT_TALK -> "ptt-05-busy-by_YIO.mp3"
                ToneType.FINISHED_TALKING -> "ptt-02-replay-by_YIO.mp3"
            }
            }"
        }
    }
}
