// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

/**
 * A SIP account. create, modify and setRegistration register or unregister it with the local
 * registrar, which answers 200 and reports through onRegState.
 */
public class Account {

    private AccountConfig config;
    private final AccountInfo info = new AccountInfo();
    private boolean deleted;

    public void create(AccountConfig config, boolean makeDefault) throws Exception {
        this.config = config;
        PjEngine.account = this;
        register(true);
    }

    public void modify(AccountConfig config) throws Exception {
        this.config = config;
        register(true);
    }

    public void setRegistration(boolean renew) throws Exception {
        if (config == null) throw new Exception("setRegistration: account not created");
        register(renew);
    }

    public AccountInfo getInfo() throws Exception {
        if (deleted) throw new Exception("getInfo: account deleted");
        return info;
    }

    public void delete() {
        deleted = true;
        info.setRegIsActive(false);
    }

    private void register(boolean renew) {
        long expires = renew ? config.getRegConfig().getTimeoutSec() : 0;
        String contact = PjEngine.host(config.getIdUri());
        // The registrar is on this machine, so it sees the request come from the loopback address.
        String msg = "SIP/2.0 200 OK\r\n"
                + "Contact: <sip:" + contact + ">;expires=" + expires + ";received=\"sip:127.0.0.1:5060\"\r\n"
                + "Content-Length: 0\r\n";
        info.setRegStatus(200);
        info.setRegIsActive(renew);
        info.setRegExpiresSec(expires);
        OnRegStateParam prm = new OnRegStateParam();
        prm.setCode(200);
        prm.setReason("OK");
        prm.setExpiration(expires);
        prm.getRdata().setWholeMsg(msg);
        PjEngine.post(() -> {
            if (!deleted) onRegState(prm);
        });
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }
}
