// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class MathStat {
    private int n;
    private int max;
    private int min;
    private int last;
    private int mean;

    public int getN() {
        return n;
    }

    public void setN(int v) {
        this.n = v;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int v) {
        this.max = v;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int v) {
        this.min = v;
    }

    public int getLast() {
        return last;
    }

    public void setLast(int v) {
        this.last = v;
    }

    public int getMean() {
        return mean;
    }

    public void setMean(int v) {
        this.mean = v;
    }
}
