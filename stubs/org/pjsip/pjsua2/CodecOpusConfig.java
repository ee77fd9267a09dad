// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class CodecOpusConfig {
    private long channel_cnt;
    private long sample_rate;
    private long bit_rate;

    public long getChannel_cnt() {
        return channel_cnt;
    }

    public void setChannel_cnt(long v) {
        this.channel_cnt = v;
    }

    public long getSample_rate() {
        return sample_rate;
    }

    public void setSample_rate(long v) {
        this.sample_rate = v;
    }

    public long getBit_rate() {
        return bit_rate;
    }

    public void setBit_rate(long v) {
        this.bit_rate = v;
    }
}
