// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class VidCodecParam {
    private CodecFmtpVector encFmtp = new CodecFmtpVector();
    private CodecFmtpVector decFmtp = new CodecFmtpVector();
    private MediaFormatVideo encFmt = new MediaFormatVideo();
    private MediaFormatVideo decFmt = new MediaFormatVideo();
    private long encMtu;
    private int packing;
    private boolean ignoreFmtp;

    public CodecFmtpVector getEncFmtp() {
        return encFmtp;
    }

    public void setEncFmtp(CodecFmtpVector v) {
        this.encFmtp = v;
    }

    public CodecFmtpVector getDecFmtp() {
        return decFmtp;
    }

    public void setDecFmtp(CodecFmtpVector v) {
        this.decFmtp = v;
    }

    public MediaFormatVideo getEncFmt() {
        return encFmt;
    }

    public void setEncFmt(MediaFormatVideo v) {
        this.encFmt = v;
    }

    public MediaFormatVideo getDecFmt() {
        return decFmt;
    }

    public void setDecFmt(MediaFormatVideo v) {
        this.decFmt = v;
    }

    public long getEncMtu() {
        return encMtu;
    }

    public void setEncMtu(long v) {
        this.encMtu = v;
    }

    public int getPacking() {
        return packing;
    }

    public void setPacking(int v) {
        this.packing = v;
    }

    public boolean getIgnoreFmtp() {
        return ignoreFmtp;
    }

    public void setIgnoreFmtp(boolean v) {
        this.ignoreFmtp = v;
    }
}
