/*
 * Native hook that reports a handle of 0 for any decoder it is given.
 */
package com.solvidor.webrtc;

public final class NativeDecoderHelper {
  @CalledByNative
  public static long getNativeDecoderHandle(VideoDecoder decoder) {
    return 0L;
  }
}
