/*
 * Native hooks for a VideoEncoder that return fixed values whatever the encoder: supported, handle
 * 0, and no resolution bitrate limits.
 */
package com.solvidor.webrtc;

public final class NativeEncoderHelper {
  @CalledByNative
  public static boolean isEncoderSupported(VideoEncoder encoder) {
    return true;
  }


  @CalledByNative
  public static long getNativeEncoderHandle(VideoEncoder encoder) {
    return 0L;
  }

  @CalledByNative
  public static VideoEncoder.ResolutionBitrateLimits[] getResolutionBitrateLimits(VideoEncoder encoder) {
    return new VideoEncoder.ResolutionBitrateLimits[] {};
  }
}
