package com.pelberen.sdk.models;

/**
 * What a contact's PTT channel carries at a moment: a live audio or video transmission, one that
 * was interrupted or stopped by another, a busy channel, an idle one, or nothing.
 */
public enum TransmissionType {
    None,
    Audio,
    Video,
    InterruptedAudio,
    InterruptedVideo,
    StoppedInterruptedAudio,
    StoppedInterruptedVideo,
    BusyAudio,
    BusyVideo,
    IdleAudio,
    IdleVideo;

    /** A live transmission being heard or seen: audio or video, also while interrupted. */
    public static boolean isActive(TransmissionType type) {
        return isActiveAudio(type) || isActiveVideo(type);
    }

    public static boolean isActiveAudio(TransmissionType type) {
        return type == Audio || type == InterruptedAudio;
    }

    public static boolean isActiveVideo(TransmissionType type) {
        return type == Video || type == InterruptedVideo;
    }

    public static boolean isAudio(TransmissionType type) {
        return type == Audio || type == InterruptedAudio || type == StoppedInterruptedAudio || type == BusyAudio || type == IdleAudio;
    }

    public static boolean isVideo(TransmissionType type) {
        return type == Video || type == InterruptedVideo || type == StoppedInterruptedVideo || type == BusyVideo || type == IdleVideo;
    }

    public static boolean isBusy(TransmissionType type) {
        return type == BusyAudio || type == BusyVideo;
    }

    public static boolean isIdle(TransmissionType type) {
        return type == IdleAudio || type == IdleVideo;
    }

    public static boolean isStopInterrupted(TransmissionType type) {
        return type == StoppedInterruptedAudio || type == StoppedInterruptedVideo;
    }
}
