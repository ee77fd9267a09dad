/*
 * Subclasses the pjsua2 Endpoint so that IP-change progress events raised by the native stack are
 * passed on to the listener given at construction.
 */
package com.pelberen.sdk.services.sip.pj.models;

import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.OnIpChangeProgressParam;

public class SipEndpoint extends Endpoint {
    private IPjSipCallbacks listener;

    public SipEndpoint (IPjSipCallbacks listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onIpChangeProgress(OnIpChangeProgressParam prm) {
        listener.onIpChangeProgress(prm);
    }
}
