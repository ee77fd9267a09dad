/*
 * Static hooks marked CalledByNative that connect a VideoDecoderFactory to native code.
 */
package com.solvidor.webrtc;

public final class DecoderFactoryHelper {
  @Deprecated
  public static VideoDecoder createDecoderByName(
      VideoDecoderFactory videoDecoderFactory, String codecName) {
    // Every call throws; createDecoder is the working path.
    throw new UnsupportedOperationException("Deprecated and not implemented.");
  }


  @CalledByNative
  public static VideoDecoder createDecoder(
          VideoDecoderFactory videoDecoderFactory, VideoCodecInfo videoCodecInfo) {
    // Only the codec name is passed on to the factory.
    return videoDecoderFactory.createDecoder(videoCodecInfo.getName());
  }

  @CalledByNative
  public static VideoCodecInfo[] getSupportedDecoderCodecs(VideoDecoderFactory videoDecoderFactory) {
    // Returns an empty array whatever the factory supports.
    return new VideoCodecInfo[] {};
  }
}
