/*
 * Static CalledByNative hooks that expose a VideoEncoderFactory to native code.
 */
package com.solvidor.webrtc;

public final class EncoderFactoryHelper {
  @CalledByNative
  public static VideoEncoderFactory.VideoEncoderSelector getEncoderSelector(
          VideoEncoderFactory videoEncoderFactory) {
    // Returns no selector for any factory.
    return null;
  }

  @CalledByNative
  public static VideoCodecInfo[] getSupportedEncoderCodecs(VideoEncoderFactory videoEncoderFactory) {
    // Passes the factory's own codec list through unchanged.
    return videoEncoderFactory.getSupportedCodecs();
  }
}
