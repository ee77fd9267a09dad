// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

/**
 * A call. The local far end answers an outgoing call at once (CALLING, then CONFIRMED with audio,
 * and video when the setting asks for it), answers floor-control digits as PjEngine says and ends
 * the call on hangup. State changes, media, DTMF and INFO transactions come through the on*
 * callbacks on the engine's worker thread.
 */
public class Call {

    private final Account account;
    private final int id;
    private final CallInfo info;
    private final AudioMedia audio = new AudioMedia();
    private int cseq = 1;

    public Call(Account account) {
        this(account, PjEngine.callIds.getAndIncrement());
    }

    public Call(Account account, int callId) {
        this.account = account;
        this.id = callId;
        CallInfo invite = PjEngine.invites.remove(callId);
        this.info = invite != null ? invite : new CallInfo();
        info.setId(callId);
        info.setCallIdString("call-" + callId + "@127.0.0.1");
        PjEngine.calls.put(callId, this);
    }

    public int getId() {
        return id;
    }

    public CallInfo getInfo() throws Exception {
        return info;
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        info.setRole(0);
        info.setRemoteUri(dstUri);
        info.setRemoteContact(dstUri);
        if (prm.getOpt() != null) info.setSetting(prm.getOpt());
        String invite = "INVITE " + dstUri + " SIP/2.0\r\n" + headers(prm.getTxOption()) + "CSeq: " + (cseq++) + " INVITE\r\n";
        state(pjsip_inv_state.PJSIP_INV_STATE_CALLING, 0, "", 2, invite);
        // The far end runs the same client version as this side and offers RFC 2833 digits.
        java.util.regex.Matcher version = java.util.regex.Pattern.compile("X-Version: (.*)\r\n").matcher(invite);
        String ok = "SIP/2.0 200 OK\r\nContact: " + dstUri + "\r\n" + (version.find() ? version.group(0) : "")
                + "\r\nm=audio 4000 RTP/AVP 0 101\r\na=rtpmap:101 telephone-event/8000\r\n";
        // The answer comes back after a round trip, never before makeCall has returned.
        PjEngine.postLater(PjEngine.ANSWER_DELAY_MS, () -> {
            if (!ended) connect(ok);
        });
    }

    public void answer(CallOpParam prm) throws Exception {
        if (prm.getOpt() != null) {
            // The answer has video only where the far end's offer had it.
            long offered = info.getSetting().getVideoCount();
            info.setSetting(prm.getOpt());
            if (offered < prm.getOpt().getVideoCount()) info.getSetting().setVideoCount(offered);
        }
        if (prm.getStatusCode() >= 300) {
            end(prm.getStatusCode(), prm.getReason());
        } else {
            connect("SIP/2.0 200 OK\r\n");
        }
    }

    public void hangup(CallOpParam prm) throws Exception {
        end(prm.getStatusCode() == 0 ? pjsip_status_code.PJSIP_SC_DECLINE : prm.getStatusCode(), prm.getReason());
    }

    public Media getMedia(long medIdx) throws Exception {
        return medIdx == 0 ? audio : null;
    }

    public StreamStat getStreamStat(long medIdx) throws Exception {
        return new StreamStat();
    }

    public StreamInfo getStreamInfo(long medIdx) throws Exception {
        return new StreamInfo();
    }

    public int vidGetStreamIdx() {
        return info.getSetting().getVideoCount() > 0 ? 1 : -1;
    }

    public void vidSetStream(int op, CallVidSetStreamParam param) throws Exception {
        if (vidGetStreamIdx() < 0) throw new Exception("vidSetStream: no video stream");
    }

    /** RFC 2833 digits: the far end answers floor-control digits with one of its own. */
    public void dialDtmf(String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            String reply = PjEngine.floorReply(String.valueOf(c));
            if (reply == null) continue;
            OnDtmfDigitParam prm = new OnDtmfDigitParam();
            prm.setDigit(reply);
            PjEngine.post(() -> onDtmfDigit(prm));
        }
    }

    /**
     * Sends a request in the dialog (INFO). The transaction is reported as sent; a dtmf-relay
     * digit is then answered by the far end with an INFO of its own.
     */
    public void sendRequest(CallSendRequestParam prm) throws Exception {
        SipTxOption tx = prm.getTxOption();
        String body = tx.getMsgBody() == null ? "" : tx.getMsgBody();
        String msg = prm.getMethod() + " " + info.getRemoteUri() + " SIP/2.0\r\nCSeq: " + (cseq++) + " " + prm.getMethod() + "\r\n"
                + "Content-Type: " + tx.getContentType() + "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
        transaction(prm.getMethod(), 0, 2, msg);
        if ("application/dtmf-relay".equals(tx.getContentType())) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("Signal=(.)").matcher(body);
            String reply = m.find() ? PjEngine.floorReply(m.group(1)) : null;
            if (reply != null) {
                String replyBody = "Signal=" + reply + "\r\nDuration=250";
                String in = "INFO sip:local SIP/2.0\r\nCSeq: " + (cseq++) + " INFO\r\nContent-Type: application/dtmf-relay\r\n"
                        + "Content-Length: " + replyBody.length() + "\r\n\r\n" + replyBody;
                transaction("INFO", 1, 3, in);
            }
        }
    }

    public void sendTsxResponse(OnCallTsxStateParam prm, int statusCode) throws Exception {
        prm.getE().getBody().getTsxState().getTsx().setStatusCode(statusCode);
    }

    public void delete() {
        PjEngine.calls.remove(id);
    }

    private boolean ended;

    void end(int code, String reason) {
        if (ended) return;
        ended = true;
        state(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code, reason == null ? "" : reason, 2,
                "BYE " + info.getRemoteUri() + " SIP/2.0\r\nCSeq: " + (cseq++) + " BYE\r\n");
    }

    /** The 200 OK (received or sent), then the ACK that confirms the call, then its media. */
    private void connect(String ok) {
        state(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, 200, "OK", 3, ok);
        state(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200, "OK", 2, "ACK " + info.getRemoteUri() + " SIP/2.0\r\n");
        CallMediaInfoVector media = new CallMediaInfoVector();
        CallMediaInfo aud = new CallMediaInfo();
        aud.setIndex(0);
        aud.setType(1);
        aud.setDir(3);
        aud.setStatus(1);
        media.add(aud);
        if (vidGetStreamIdx() > 0) {
            CallMediaInfo vid = new CallMediaInfo();
            vid.setIndex(1);
            vid.setType(2);
            vid.setDir(3);
            vid.setStatus(1);
            vid.setVideoIncomingWindowId(id);
            media.add(vid);
        }
        info.setMedia(media);
        PjEngine.post(() -> onCallMediaState(new OnCallMediaStateParam()));
    }

    /** The state changes on the worker thread, so each callback reads the state it reports. */
    private void state(int state, int code, String reason, int eventType, String msg) {
        OnCallStateParam prm = new OnCallStateParam();
        prm.getE().setType(eventType);
        if (eventType == 2) prm.getE().getBody().getTxMsg().getTdata().setWholeMsg(msg);
        else prm.getE().getBody().getRxMsg().getRdata().setWholeMsg(msg);
        PjEngine.post(() -> {
            info.setState(state);
            info.setLastStatusCode(code);
            info.setLastReason(reason);
            onCallState(prm);
            if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) PjEngine.calls.remove(id);
        });
    }

    private void transaction(String method, int role, int srcType, String msg) {
        OnCallTsxStateParam prm = new OnCallTsxStateParam();
        prm.getE().setType(5);
        TsxStateEvent tsx = prm.getE().getBody().getTsxState();
        tsx.setType(srcType);
        tsx.getTsx().setMethod(method);
        tsx.getTsx().setRole(role);
        if (srcType == 2) tsx.getSrc().getTdata().setWholeMsg(msg);
        else tsx.getSrc().getRdata().setWholeMsg(msg);
        PjEngine.post(() -> onCallTsxState(prm));
    }

    private static String headers(SipTxOption tx) {
        StringBuilder sb = new StringBuilder();
        if (tx != null) {
            for (SipHeader h : tx.getHeaders()) sb.append(h.getHName()).append(": ").append(h.getHValue()).append("\r\n");
        }
        return sb.toString();
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallTsxState(OnCallTsxStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onDtmfDigit(OnDtmfDigitParam prm) {
    }

    public void onCallRxReinvite(OnCallRxReinviteParam prm) {
    }

    public void onRxRtcp(OnRxRtcpParam prm) {
    }
}
