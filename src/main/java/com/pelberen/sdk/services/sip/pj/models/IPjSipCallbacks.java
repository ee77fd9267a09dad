/*
 * Receiver that SipAccount and SipCall forward pjsua2 callbacks to. Account-level events carry
 * only the pjsua2 parameter, while call-level events also carry the SipCall that received them, so
 * one implementation can serve many calls.
 */
package com.pelberen.sdk.services.sip.pj.models;

import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallRxReinviteParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTsxStateParam;
import org.pjsip.pjsua2.OnDtmfDigitParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnIpChangeProgressParam;
import org.pjsip.pjsua2.OnRegStateParam;

public interface IPjSipCallbacks {
    void onIpChangeProgress(OnIpChangeProgressParam prm);

    void onInstantMessageStatus(OnInstantMessageStatusParam prm);

    void onRegState(OnRegStateParam prm);

    void onIncomingCall(OnIncomingCallParam prm);

    /**
     * SipCall forwards its onDtmfDigit callback here under this name.
     */
    void onDtmfReceived(SipCall call, OnDtmfDigitParam prm);

    void onCallRxReinvite(SipCall call, OnCallRxReinviteParam prm);

    void onCallState(SipCall call, OnCallStateParam prm);

    void onCallTsxState(SipCall call, OnCallTsxStateParam prm);

    void onCallMediaState(SipCall call, OnCallMediaStateParam prm);

    /**
     * Only the call is passed: SipCall drops the RTCP parameter before forwarding.
     */
    void onRxRtcp(SipCall call);
}
