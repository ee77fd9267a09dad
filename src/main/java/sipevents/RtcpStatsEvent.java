package sipevents;

import org.pjsip.pjsua2.StreamStat;

/**
 * The stream statistics of a call, taken on each RTCP report.
 */
public class RtcpStatsEvent {
    private final String callId;
    private final StreamStat streamStat;

    public RtcpStatsEvent(String callId, StreamStat streamStat) {
        this.callId = callId;
        this.streamStat = streamStat;
    }

    public String getCallId() {
        return callId;
    }

    public StreamStat getStreamStat() {
        return streamStat;
    }
}
