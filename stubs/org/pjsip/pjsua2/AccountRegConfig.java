// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class AccountRegConfig {
    private String registrarUri;
    private long timeoutSec = 300;
    private long delayBeforeRefreshSec;
    private long retryIntervalSec;
    private long firstRetryIntervalSec;
    private long randomRetryIntervalSec;

    public String getRegistrarUri() {
        return registrarUri;
    }

    public void setRegistrarUri(String v) {
        this.registrarUri = v;
    }

    public long getTimeoutSec() {
        return timeoutSec;
    }

    public void setTimeoutSec(long v) {
        this.timeoutSec = v;
    }

    public long getDelayBeforeRefreshSec() {
        return delayBeforeRefreshSec;
    }

    public void setDelayBeforeRefreshSec(long v) {
        this.delayBeforeRefreshSec = v;
    }

    public long getRetryIntervalSec() {
        return retryIntervalSec;
    }

    public void setRetryIntervalSec(long v) {
        this.retryIntervalSec = v;
    }

    public long getFirstRetryIntervalSec() {
        return firstRetryIntervalSec;
    }

    public void setFirstRetryIntervalSec(long v) {
        this.firstRetryIntervalSec = v;
    }

    public long getRandomRetryIntervalSec() {
        return randomRetryIntervalSec;
    }

    public void setRandomRetryIntervalSec(long v) {
        this.randomRetryIntervalSec = v;
    }
}
