package actions;

import android.os.CountDownTimer;

import com.zoho.livechat.android.ActionEntry;
import com.zoho.livechat.android.listeners.LoaderTimerListener;

/**
 * Counts down the timeout of one client action and reports each tick, in whole seconds left,
 * and the end, with the entry, to the listener.
 */
public class ActionCountDownTimer extends CountDownTimer {

    private final ActionEntry entry;
    private LoaderTimerListener listener;

    public ActionCountDownTimer(long millisInFuture, long countDownInterval, ActionEntry entry) {
        super(millisInFuture, countDownInterval);
        this.entry = entry;
    }

    public void setListener(LoaderTimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onTick((int) (millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish(entry);
        }
    }
}
