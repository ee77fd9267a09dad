/*
 * Static CalledByNative hooks for four PeerConnection.Observer events: peer connection state,
 * candidate pair change, ICE connection state and RTP transceiver. Each body is empty, so the
 * event arrives from native code but is not passed on to the observer.
 */
package com.solvidor.webrtc;

public final class PeerConnectionObserverHelper {
    @CalledByNative("Observer")
    public static void onPeerConnectionState(PeerConnection.Observer observer, PeerConnection.PeerConnectionState peerConnectionState) {

    }

    @CalledByNative("Observer")
    public static void onCandidatePairChange(PeerConnection.Observer observer, CandidatePairChangeEvent candidatePairChangeEvent) {

    }

    @CalledByNative("Observer")
    public static void onIceConnectionState(PeerConnection.Observer observer, PeerConnection.IceConnectionState iceConnectionState) {

    }

    @CalledByNative("Observer")
    public static void onRtpTransceiver(PeerConnection.Observer observer, RtpTransceiver rtpTransceiver) {

    }

}
