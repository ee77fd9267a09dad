// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class RtcpStat {
    private RtcpStreamStat txStat = new RtcpStreamStat();
    private RtcpStreamStat rxStat = new RtcpStreamStat();
    private MathStat rttUsec = new MathStat();
    private long rtpTxLastTs;
    private int rtpTxLastSeq;
    private MathStat rxIpdvUsec = new MathStat();
    private MathStat rxRawJitterUsec = new MathStat();

    public RtcpStreamStat getTxStat() {
        return txStat;
    }

    public void setTxStat(RtcpStreamStat v) {
        this.txStat = v;
    }

    public RtcpStreamStat getRxStat() {
        return rxStat;
    }

    public void setRxStat(RtcpStreamStat v) {
        this.rxStat = v;
    }

    public MathStat getRttUsec() {
        return rttUsec;
    }

    public void setRttUsec(MathStat v) {
        this.rttUsec = v;
    }

    public long getRtpTxLastTs() {
        return rtpTxLastTs;
    }

    public void setRtpTxLastTs(long v) {
        this.rtpTxLastTs = v;
    }

    public int getRtpTxLastSeq() {
        return rtpTxLastSeq;
    }

    public void setRtpTxLastSeq(int v) {
        this.rtpTxLastSeq = v;
    }

    public MathStat getRxIpdvUsec() {
        return rxIpdvUsec;
    }

    public void setRxIpdvUsec(MathStat v) {
        this.rxIpdvUsec = v;
    }

    public MathStat getRxRawJitterUsec() {
        return rxRawJitterUsec;
    }

    public void setRxRawJitterUsec(MathStat v) {
        this.rxRawJitterUsec = v;
    }
}
