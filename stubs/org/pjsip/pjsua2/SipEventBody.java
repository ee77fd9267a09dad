// Stand-in for the pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves for this JVM.
// Only the members the app calls; see PjEngine for how calls, registration and PTT floor replies run.
package org.pjsip.pjsua2;

public class SipEventBody {
    private TsxStateEvent tsxState = new TsxStateEvent();
    private TxMsgEvent txMsg = new TxMsgEvent();
    private RxMsgEvent rxMsg = new RxMsgEvent();

    public TsxStateEvent getTsxState() {
        return tsxState;
    }

    public void setTsxState(TsxStateEvent v) {
        this.tsxState = v;
    }

    public TxMsgEvent getTxMsg() {
        return txMsg;
    }

    public void setTxMsg(TxMsgEvent v) {
        this.txMsg = v;
    }

    public RxMsgEvent getRxMsg() {
        return rxMsg;
    }

    public void setRxMsg(RxMsgEvent v) {
        this.rxMsg = v;
    }
}
