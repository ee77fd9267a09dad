/*
 * pjsua2 account that passes incoming-call and registration-state callbacks straight to its
 * listener. The listener is not null-checked, so a null one fails on the first callback.
 */
package com.pelberen.sdk.services.sip.pj.models;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;

public class SipAccount extends Account {
    private IPjSipCallbacks listener;

    public SipAccount(IPjSipCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        listener.onIncomingCall(prm);
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        listener.onRegState(prm);
    }
}
