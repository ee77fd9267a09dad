/*
 * Turns PJSUA2 stream statistics into plain text with one label and value per line.
 * formatStreamStat writes an RTCP section and a jitter-buffer section, or a note for each one that
 * is null. It delegates the repeated min, max, mean, last and count blocks, and the per-direction
 * RTCP counters, to the two append helpers. Those helpers write into the StringBuilder the caller
 * passes in and return nothing, so they can be nested.
 */
package app.util;

import org.pjsip.pjsua2.MathStat;
import org.pjsip.pjsua2.RtcpStreamStat;
import org.pjsip.pjsua2.StreamStat;

public class StreamStatFormatter {

    /**
     * Each label is the prefix plus a field name; prefix \tRtt gives lines such as \tRtt-Min. The
     * sample count N is written without division.
     */
    public static void appendMathStat(StringBuilder stringBuilder, String prefix, MathStat stat) {
        // divide by 1000 to convert from Usecond to msec
        stringBuilder.append(prefix + "-Min:" + stat.getMin()/1000 + "\n");
        stringBuilder.append(prefix + "-Max:" + stat.getMax()/1000 + "\n");
        stringBuilder.append(prefix + "-Mean:" + stat.getMean()/1000 + "\n");
        stringBuilder.append(prefix + "-Last:" + stat.getLast()/1000 + "\n");
        stringBuilder.append(prefix + "-N:" + stat.getN() + "\n");
    }

    /**
     * Writes six counters, then two timing blocks whose labels extend the prefix, for example
     * \tRxStat-Jitter-Min and \tRxStat-LossPeriod-N.
     */
    public static void appendRtcpStreamStat(StringBuilder stringBuilder, String prefix, RtcpStreamStat stat) {
        stringBuilder.append(prefix + "-Loss:" + stat.getLoss() + "\n");
        stringBuilder.append(prefix + "-Discard:" + stat.getDiscard() + "\n");
        stringBuilder.append(prefix + "-Dup:" + stat.getDup() + "\n");
        stringBuilder.append(prefix + "-Reorder:" + stat.getReorder() + "\n");
        stringBuilder.append(prefix + "-UpdateCount:" + stat.getUpdateCount() + "\n");
        stringBuilder.append(prefix + "-Bytes:" + stat.getBytes() + "\n");
        appendMathStat(stringBuilder, prefix + "-Jitter", stat.getJitterUsec());
        appendMathStat(stringBuilder, prefix + "-LossPeriod", stat.getLossPeriodUsec());
    }

    /**
     * A null stats object gives a fixed message rather than an exception. A null RTCP part or
     * jitter-buffer part gets its own note, and the other section is still written.
     */
    public static String formatStreamStat(StreamStat stats) {
        if (stats == null) {
            return "StreamStats is null";
        } else {
            StringBuilder builder = new StringBuilder();
            if (stats.getRtcp() != null) {
                builder.append("RTCP Stats:\n");
                // Sequence number and timestamp of the last transmitted RTP packet, written as
                // they are returned.
                builder.append("\t RtpTxLastSeq: " + stats.getRtcp().getRtpTxLastSeq() + "\n");
                builder.append("\t RtpTxLastTs: " + stats.getRtcp().getRtpTxLastTs() + "\n");
                appendMathStat(builder, "\tRtt", stats.getRtcp().getRttUsec());
                appendMathStat(builder, "\tRxIpdv", stats.getRtcp().getRxIpdvUsec());
                appendMathStat(builder, "\tRxRawJitter", stats.getRtcp().getRxRawJitterUsec());
                appendMathStat(builder, "\tRtt", stats.getRtcp().getRttUsec());
                appendMathStat(builder, "\tRxIpdv", stats.getRtcp().getRxIpdvUsec());
                appendMathStat(builder, "\tRxRawJitter", stats.getRtcp().getRxRawJitterUsec());
                // The receive and transmit directions use the same helper and are told apart only
                // by the prefix.
                appendRtcpStreamStat(builder, "\tRxStat", stats.getRtcp().getRxStat());
                appendRtcpStreamStat(builder, "\tTxStat", stats.getRtcp().getTxStat());
            } else {
                builder.append("RTCP Stats: are Null\n");
            }

            // Jitter-buffer values are appended exactly as their getters return them, with none of
            // the division by 1000 that the MathStat blocks apply.
            if (stats.getJbuf() != null) {
                builder.append("RTCP JBUF:\n");
                builder.append("\t Burst: " + stats.getJbuf().getBurst() + "\n");
                builder.append("\t AvgBurst: " + stats.getJbuf().getAvgBurst() + "\n");
                builder.append("\t MinDelayMsec: " + stats.getJbuf().getMinDelayMsec() + "\n");
                builder.append("\t MaxDelayMsec: " + stats.getJbuf().getMaxDelayMsec() + "\n");
                builder.append("\t DevDelayMsec: " + stats.getJbuf().getDevDelayMsec() + "\n");
                builder.append("\t AvgDelayMsec: " + stats.getJbuf().getAvgDelayMsec() + "\n");
                builder.append("\t MinPrefetch: " + stats.getJbuf().getMinPrefetch() + "\n");
                builder.append("\t MaxPrefetch: " + stats.getJbuf().getMaxPrefetch() + "\n");
                builder.append("\t FrameSize: " + stats.getJbuf().getFrameSize() + "\n");
                builder.append("\t Discard: " + stats.getJbuf().getDiscard() + "\n");
                builder.append("\t Empty: " + stats.getJbuf().getEmpty() + "\n");
                builder.append("\t Lost: " + stats.getJbuf().getLost() + "\n");
                builder.append("\t Size: " + stats.getJbuf().getSize() + "\n");
            } else {
                builder.append("RTCP JBUF: is Null\n");
            }

            // The text always ends with a newline, because every appended line has one.
            return builder.toString();
        }
    }
}
