/*
 * Crops, scales and re-timestamps a captured frame according to FrameAdaptationParameters, then
 * hands the result to a VideoProcessor.
 */
package com.solvidor.webrtc;

public final class VideoProcessorHelper {
  public static void deliverAdaptedFrame(
      VideoProcessor videoProcessor, VideoFrame frame,
      VideoProcessor.FrameAdaptationParameters parameters) {
    final VideoFrame adaptedFrame = adaptFrame(frame, parameters);
    if (adaptedFrame != null) {
      videoProcessor.onFrameCaptured(adaptedFrame);
      // adaptFrame creates the adapted frame, so it is released here after delivery, while the
      // input frame is left to the caller.
      adaptedFrame.release();
    }
  }

  public static VideoFrame adaptFrame(VideoFrame frame,
      VideoProcessor.FrameAdaptationParameters parameters) {
    // A drop request yields null, and deliverAdaptedFrame then delivers nothing.
    if (parameters.drop) {
      return null;
    }

    VideoFrame.Buffer adaptedBuffer =
        frame.getBuffer().cropAndScale(parameters.cropX, parameters.cropY, parameters.cropWidth,
            parameters.cropHeight, parameters.scaleWidth, parameters.scaleHeight);
    return new VideoFrame(adaptedBuffer, frame.getRotation(), parameters.timestampNs);
  }
}
