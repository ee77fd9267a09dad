// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class StreamStat {
    private RtcpStat rtcp = new RtcpStat();
    private JbufState jbuf = new JbufState();

    public RtcpStat getRtcp() {
        return rtcp;
    }

    public void setRtcp(RtcpStat v) {
        this.rtcp = v;
    }
    public JbufState getJbuf() {
        return jbuf;
    }
}
