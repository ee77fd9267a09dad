// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

/**
 * Jitter buffer state of a stream. The loopback media of PjEngine has no jitter buffer, so every
 * counter stays 0.
 */
public class JbufState {
    private long frameSize;
    private long minPrefetch;
    private long maxPrefetch;
    private long burst;
    private long size;
    private long avgDelayMsec;
    private long minDelayMsec;
    private long maxDelayMsec;
    private long devDelayMsec;
    private long avgBurst;
    private long lost;
    private long discard;
    private long empty;

    public long getFrameSize() {
        return frameSize;
    }
    public long getMinPrefetch() {
        return minPrefetch;
    }
    public long getMaxPrefetch() {
        return maxPrefetch;
    }
    public long getBurst() {
        return burst;
    }
    public long getSize() {
        return size;
    }
    public long getAvgDelayMsec() {
        return avgDelayMsec;
    }
    public long getMinDelayMsec() {
        return minDelayMsec;
    }
    public long getMaxDelayMsec() {
        return maxDelayMsec;
    }
    public long getDevDelayMsec() {
        return devDelayMsec;
    }
    public long getAvgBurst() {
        return avgBurst;
    }
    public long getLost() {
        return lost;
    }
    public long getDiscard() {
        return discard;
    }
    public long getEmpty() {
        return empty;
    }
}
