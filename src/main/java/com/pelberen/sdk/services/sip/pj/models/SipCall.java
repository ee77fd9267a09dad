/*
 * pjsua2 Call that forwards each call callback to its listener together with itself. It also holds
 * per-call state the library does not keep: a video window, a video preview, whether video is
 * being sent, and a conference flag fixed at construction. One constructor creates a new call; the
 * other attaches to an existing pjsua call id. delete registers the current thread with the
 * adapter before the native delete. logSipCall builds a multi-line debug dump of the call's video
 * and media state.
 */
package com.pelberen.sdk.services.sip.pj.models;

import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallRxReinviteParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTsxStateParam;
import org.pjsip.pjsua2.OnDtmfDigitParam;
import org.pjsip.pjsua2.OnRxRtcpParam;
import org.pjsip.pjsua2.StreamInfo;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.slf4j.LoggerFactory;

import pjsip.adapter.PjSipAdapter;

public class SipCall extends Call {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(SipCall.class.getSimpleName());

    /**
     * Null until setVidWin is called; this class only stores it and never uses it itself.
     */
    private VideoWindow videoWindow = null;
    private VideoPreview videoPreview = null;
    private final boolean conference;

    private final IPjSipCallbacks listener;

    public boolean isConference() {
        return this.conference;
    }

    /**
     * Starts false and changes only through setTransmittingVideo.
     */
    private boolean transmittingVideo;

    public SipCall(SipAccount acc, boolean conference, IPjSipCallbacks listener) {
        super(acc);
        this.conference = conference;
        this.listener = listener;
    }

    /**
     * call_id attaches this object to a call pjsua already knows about, such as one reported by an
     * incoming-call callback.
     */
    public SipCall(SipAccount acc, int call_id, boolean conference, IPjSipCallbacks listener) {
        super(acc, call_id);
        this.conference = conference;
        this.listener = listener;
    }

    @Override
    public synchronized void delete() {
        PjSipAdapter.registerThread();
        super.delete();
    }

    public void logSipCall() {
        // If anything below throws, the error is logged and then whatever text was built so far is
        // still logged.
        String strToLog = "logSipCall:" + "\n";

        try {
            CallInfo ci = getInfo();
            // With no call info the method returns without logging anything.
            if (ci == null)
                return;

            strToLog = "logSipCall:" + "\n" + "Rem vid cnt = " + ci.getRemVideoCount() + "\n";
            strToLog += "Rem offerer = " + ci.getRemOfferer() + "\n";

            CallSetting cs = ci.getSetting();
            if (cs != null)
                strToLog += "Local vid cnt = " + cs.getVideoCount() + "\n";

            strToLog += "Vid stream index = " + vidGetStreamIdx() + "\n";
            // An index of -1 means the call has no video stream, so stream details are skipped.
            if (vidGetStreamIdx() > -1) {
                StreamInfo si = getStreamInfo(vidGetStreamIdx());
                if (si != null) {
                    strToLog += "Stream type = " + si.getType() + "\n";
                    strToLog += "Stream dir = " + si.getDir() + "\n";
                }
            }

            CallMediaInfoVector cmiv = ci.getMedia();
            if (cmiv != null) {
                // Adds one type and direction pair for each media line of the call.
                for (int i = 0; i < cmiv.size(); i++) {
                    CallMediaInfo cmi = cmiv.get(i);
                    if (cmi != null) {
                        strToLog += "Media type = " + cmi.getType() + "\n";
                        strToLog += "Media dir = " + cmi.getDir() + "\n";
                    }
                }
            }
        } catch (Exception ex) {
            com.pelberen.sdk.common.logging.Logger.error(logger, "Error when trying to logSipCall: " + ex);
        }

        com.pelberen.sdk.common.logging.Logger.debug(logger, strToLog);
    }

    public VideoWindow getVidWin() {
        return videoWindow;
    }

    public VideoPreview getVidPrev() {
        return videoPreview;
    }

    public void setVidWin(VideoWindow vw) {
        videoWindow = vw;
    }

    public void setVidPrev(VideoPreview vp) {
        videoPreview = vp;
    }

    @Override
    public void onDtmfDigit(OnDtmfDigitParam prm) {
        listener.onDtmfReceived(this, prm);
    }

    @Override
    public void onCallRxReinvite(OnCallRxReinviteParam prm) {
        listener.onCallRxReinvite(this, prm);
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        listener.onCallState(this, prm);
    }

    @Override
    public void onCallTsxState(OnCallTsxStateParam prm) {
        listener.onCallTsxState(this, prm);
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        listener.onCallMediaState(this, prm);
    }

    @Override
    public void onRxRtcp(OnRxRtcpParam rtcpPkt) {
        // The RTCP packet parameter is not passed on; the listener learns only which call received
        // it.
        listener.onRxRtcp(this);
    }

    public boolean getTransmittingVideo() {
        return transmittingVideo;
    }

    public void setTransmittingVideo(boolean transmittingVideo) {
        this.transmittingVideo = transmittingVideo;
    }
}
