/*
 * The SOS video's audio device: a capture thread reads 10 ms frames of mono 16-bit PCM at 44100 Hz
 * from the microphone and writes them to the session's audio bus. The capturer is driven in the
 * order initCapturer, startCapturer, stopCapturer, destroyCapturer. Every renderer method only
 * returns true, and capture and render report the same settings.
 */
package com.belrorix.android.apis.controllers.videocontroller

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.opentok.android.BaseAudioDevice
import java.nio.ByteBuffer

/**
 * The audio device of the SOS video: it records the microphone and hands the samples to the
 * session. The video only publishes, so nothing is rendered.
 */
class CustomAudioDevice(context: Context) : BaseAudioDevice() {

    /**
     * One channel at 44100 Hz, returned for both capture and render.
     */
    private val settings = AudioSettings(SAMPLE_RATE, 1)
    private var recorder: AudioRecord? = null
    private var captureThread: Thread? = null
    @Volatile
    private var capturing = false

    @SuppressLint("MissingPermission")
    override fun initCapturer(): Boolean {
        // The buffer is at least two frames, 2 × 882 = 1764 bytes, or the platform minimum if that
        // is larger.
        val minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        recorder = AudioRecord(
            MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, maxOf(minSize, FRAME_BYTES * 2)
        )
        return recorder?.state == AudioRecord.STATE_INITIALIZED
    }

    override fun startCapturer(): Boolean {
        // Returns false when initCapturer was never called or destroyCapturer has run.
        val record = recorder ?: return false
        record.startRecording()
        // Set before the thread starts so its loop runs; volatile so the thread sees
        // stopCapturer's write.
        capturing = true
        captureThread = Thread({ capture(record) }, "VideoAudioCapture").also { it.start() }
        return true
    }

    private fun capture(record: AudioRecord) {
        val buffer = ByteBuffer.allocateDirect(FRAME_BYTES)
        while (capturing) {
            buffer.clear()
            // read blocks until data arrives and returns a byte count; a full frame of 882 bytes
            // goes to the bus as 441 samples.
            val read = record.read(buffer, FRAME_BYTES)
            // The bus counts samples, two bytes each.
            if (read > 0) audioBus.writeCaptureData(buffer, read / 2)
        }
    }

    override fun stopCapturer(): Boolean {
        capturing = false
        // Waits at most 500 ms for the loop to see the cleared flag before the recorder is
        // stopped.
        captureThread?.join(500)
        captureThread = null
        recorder?.stop()
        return true
    }

    override fun destroyCapturer(): Boolean {
        // After release the recorder is gone; capture needs initCapturer again.
        recorder?.release()
        recorder = null
        return true
    }

    override fun initRenderer(): Boolean = true
    override fun startRenderer(): Boolean = true
    override fun stopRenderer(): Boolean = true
    override fun destroyRenderer(): Boolean = true

    override fun getEstimatedCaptureDelay(): Int = 0
    override fun getEstimatedRenderDelay(): Int = 0

    override fun getCaptureSettings(): AudioSettings = settings
    override fun getRenderSettings(): AudioSettings = settings

    override fun onPause() {}
    override fun onResume() {}

    companion object {
        /**
         * FRAME_BYTES works out to 44100 / 100 = 441 samples × 2 bytes = 882 bytes.
         */
        private const val SAMPLE_RATE = 44100
        /** 10 ms of mono 16-bit samples. */
        private const val FRAME_BYTES = SAMPLE_RATE / 100 * 2
    }
}
