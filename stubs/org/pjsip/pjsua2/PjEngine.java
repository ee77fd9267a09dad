// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The engine behind the stand-in. It has no network: a registration is accepted by a local
 * registrar, and every call is answered by a local far end that keeps the PTT floor. The floor is
 * free until this side asks for it, so a PTT request (DTMF "A", or "B" for video) is granted
 * ("C"), a release ("#") is acknowledged ("2") and a keep-alive ("0") is answered ("1"). A far end
 * may also call in (dialIn) and hang up (hangUp), as one on the network would. All callbacks come
 * on one worker thread, as pjsua2's do.
 */
public final class PjEngine {

    /** How long the far end takes to answer an INVITE, as a network round trip would. */
    static final long ANSWER_DELAY_MS = 50;

    static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pjsua-worker");
        t.setDaemon(true);
        return t;
    });

    static final AtomicInteger callIds = new AtomicInteger();
    static final Map<Integer, Call> calls = new ConcurrentHashMap<>();
    static volatile Endpoint endpoint;
    /** The account last created, which takes the calls a far end places. */
    static volatile Account account;
    /** INVITEs that came in, by call id, until the app takes the call (new Call(account, id)). */
    static final Map<Integer, CallInfo> invites = new ConcurrentHashMap<>();

    private PjEngine() {
    }

    static void post(Runnable r) {
        worker.execute(r);
    }

    static void postLater(long delayMs, Runnable r) {
        worker.schedule(r, delayMs, TimeUnit.MILLISECONDS);
    }

    /** The far end's answer to a floor-control digit, or null when it sends none. */
    static String floorReply(String digit) {
        switch (digit) {
            case "A":
            case "B":
                return "C";
            case "#":
                return "2";
            case "0":
                return "1";
            default:
                return null;
        }
    }

    static String host(String uri) {
        if (uri == null) return "127.0.0.1";
        String s = uri.replaceAll(".*<", "").replaceAll(">.*", "").replaceFirst("^sips?:", "");
        if (s.contains("@")) s = s.substring(s.indexOf('@') + 1);
        s = s.replaceAll("[;:].*", "");
        return s.isEmpty() ? "127.0.0.1" : s;
    }

    /**
     * A far end calls the account: its INVITE (from fromUri, with the given header lines) comes in
     * through onIncomingCall. Returns the call's id.
     */
    public static int dialIn(String fromUri, String headers) {
        int id = callIds.getAndIncrement();
        CallInfo info = new CallInfo();
        info.setId(id);
        info.setRole(1);
        info.setState(pjsip_inv_state.PJSIP_INV_STATE_INCOMING);
        info.setCallIdString("call-" + id + "@127.0.0.1");
        info.setRemoteUri(fromUri);
        info.setRemoteContact(fromUri);
        info.getSetting().setVideoCount(0);
        invites.put(id, info);
        OnIncomingCallParam prm = new OnIncomingCallParam();
        prm.setCallId(id);
        prm.getRdata().setWholeMsg("INVITE sip:local SIP/2.0\r\nFrom: " + fromUri + "\r\n" + headers
                + "\r\nm=audio 4000 RTP/AVP 0 101\r\na=rtpmap:101 telephone-event/8000\r\n");
        post(() -> account.onIncomingCall(prm));
        return id;
    }

    /** The far end hangs up the call (BYE). */
    public static void hangUp(int callId) {
        Call call = calls.get(callId);
        if (call != null) call.end(pjsip_status_code.PJSIP_SC_OK, "Normal call clearing");
    }
}
