// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library instance. States as pjsua's: 0 none, 1 created, 2 initialised, 4 running.
 */
public class Endpoint {

    private int state = 0;
    private int transports = 0;
    private final Set<Thread> threads = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final AudDevManager audDevManager = new AudDevManager();
    private final VidDevManager vidDevManager = new VidDevManager();
    private CodecOpusConfig opusConfig = new CodecOpusConfig();
    private final java.util.Map<String, VidCodecParam> videoCodecs = new ConcurrentHashMap<>();
    private final java.util.Map<String, Short> codecPriorities = new ConcurrentHashMap<>();

    /**
     * Replaces any earlier instance in PjEngine, unlike pjsua2, which throws when a second
     * Endpoint is made.
     */
    public Endpoint() {
        PjEngine.endpoint = this;
    }

    public void libCreate() throws Exception {
        state = 1;
        threads.add(Thread.currentThread());
    }

    public void libInit(EpConfig config) throws Exception {
        if (state != 1) throw new Exception("libInit: library not created");
        state = 2;
    }

    public void libStart() throws Exception {
        if (state != 2) throw new Exception("libStart: library not initialised");
        state = 4;
    }

    public int libGetState() {
        return state;
    }

    public boolean libIsThreadRegistered() {
        return threads.contains(Thread.currentThread());
    }

    public void libRegisterThread(String name) throws Exception {
        threads.add(Thread.currentThread());
    }

    public int transportCreate(int type, TransportConfig config) throws Exception {
        if (type == pjsip_transport_type_e.PJSIP_TRANSPORT_TLS && config.getTlsConfig().getCaListFile() == null) {
            throw new Exception("transportCreate: no CA list for TLS");
        }
        return transports++;
    }

    public void codecSetPriority(String codecId, short priority) throws Exception {
        codecPriorities.put(codecId, priority);
    }

    /**
     * An unknown codec id gives fresh default parameters here, where pjsua2 throws.
     */
    public VidCodecParam getVideoCodecParam(String codecId) throws Exception {
        VidCodecParam param = videoCodecs.get(codecId);
        return param != null ? param : new VidCodecParam();
    }

    public void setVideoCodecParam(String codecId, VidCodecParam param) throws Exception {
        videoCodecs.put(codecId, param);
    }

    public CodecOpusConfig getCodecOpusConfig() throws Exception {
        return opusConfig;
    }

    public void setCodecOpusConfig(CodecOpusConfig config) throws Exception {
        opusConfig = config;
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public VidDevManager vidDevManager() {
        return vidDevManager;
    }

    /** The IP change completes at once (operation 6), as it does with nothing to re-register. */
    public void handleIpChange(IpChangeParam param) throws Exception {
        OnIpChangeProgressParam prm = new OnIpChangeProgressParam();
        prm.setOp(6);
        PjEngine.post(() -> onIpChangeProgress(prm));
    }

    /**
     * Ends every call with 603 Decline, even an answered one, which pjsua2 ends with 200 when no
     * code is given.
     */
    public void hangupAllCalls() {
        for (Call call : PjEngine.calls.values()) {
            call.end(pjsip_status_code.PJSIP_SC_DECLINE, "Decline");
        }
    }

    public void onIpChangeProgress(OnIpChangeProgressParam prm) {
    }
}
