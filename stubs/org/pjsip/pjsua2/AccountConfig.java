// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

/**
 * Holds an account's settings as plain fields that Account.create and modify store; Account reads
 * only the identity URI and the registration timeout from them, and the other settings are just
 * kept as set.
 */
public class AccountConfig {
    private String idUri;
    private AccountVideoConfig videoConfig = new AccountVideoConfig();
    private AccountSipConfig sipConfig = new AccountSipConfig();
    private AccountRegConfig regConfig = new AccountRegConfig();
    private AccountCallConfig callConfig = new AccountCallConfig();
    private AccountNatConfig natConfig = new AccountNatConfig();
    private AccountMediaConfig mediaConfig = new AccountMediaConfig();
    private AccountIpChangeConfig ipChangeConfig = new AccountIpChangeConfig();

    public String getIdUri() {
        return idUri;
    }

    public void setIdUri(String v) {
        this.idUri = v;
    }

    public AccountVideoConfig getVideoConfig() {
        return videoConfig;
    }

    public void setVideoConfig(AccountVideoConfig v) {
        this.videoConfig = v;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }

    public void setSipConfig(AccountSipConfig v) {
        this.sipConfig = v;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public void setRegConfig(AccountRegConfig v) {
        this.regConfig = v;
    }

    public AccountCallConfig getCallConfig() {
        return callConfig;
    }

    public void setCallConfig(AccountCallConfig v) {
        this.callConfig = v;
    }

    public AccountNatConfig getNatConfig() {
        return natConfig;
    }

    public void setNatConfig(AccountNatConfig v) {
        this.natConfig = v;
    }

    public AccountMediaConfig getMediaConfig() {
        return mediaConfig;
    }

    public void setMediaConfig(AccountMediaConfig v) {
        this.mediaConfig = v;
    }

    public AccountIpChangeConfig getIpChangeConfig() {
        return ipChangeConfig;
    }

    public void setIpChangeConfig(AccountIpChangeConfig v) {
        this.ipChangeConfig = v;
    }
}
