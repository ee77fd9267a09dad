// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class LogConfig {
    private LogWriter writer;
    private long decor = 0x1ff;
    private long level;
    private long consoleLevel;

    public LogWriter getWriter() {
        return writer;
    }

    public void setWriter(LogWriter v) {
        this.writer = v;
    }

    public long getDecor() {
        return decor;
    }

    public void setDecor(long v) {
        this.decor = v;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long v) {
        this.level = v;
    }

    public long getConsoleLevel() {
        return consoleLevel;
    }

    public void setConsoleLevel(long v) {
        this.consoleLevel = v;
    }
}
