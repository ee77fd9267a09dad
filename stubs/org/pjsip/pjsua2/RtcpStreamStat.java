// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class RtcpStreamStat {
    private long updateCount;
    private long pkt;
    private long bytes;
    private long discard;
    private long loss;
    private long reorder;
    private long dup;
    private MathStat lossPeriodUsec = new MathStat();
    private MathStat jitterUsec = new MathStat();

    public long getPkt() {
        return pkt;
    }

    public void setPkt(long v) {
        this.pkt = v;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long v) {
        this.bytes = v;
    }

    public long getDiscard() {
        return discard;
    }

    public void setDiscard(long v) {
        this.discard = v;
    }

    public long getLoss() {
        return loss;
    }

    public void setLoss(long v) {
        this.loss = v;
    }

    public long getReorder() {
        return reorder;
    }

    public void setReorder(long v) {
        this.reorder = v;
    }

    public long getDup() {
        return dup;
    }

    public void setDup(long v) {
        this.dup = v;
    }

    public MathStat getLossPeriodUsec() {
        return lossPeriodUsec;
    }

    public void setLossPeriodUsec(MathStat v) {
        this.lossPeriodUsec = v;
    }

    public MathStat getJitterUsec() {
        return jitterUsec;
    }

    public void setJitterUsec(MathStat v) {
        this.jitterUsec = v;
    }
    public long getUpdateCount() {
        return updateCount;
    }
}
