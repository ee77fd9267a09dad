/*
 * Runs an Android countdown and passes each tick and the finish to every action listener added,
 * reporting the remaining time in seconds.
 */
package app.chat.ui;

import android.os.CountDownTimer;

import java.util.ArrayList;

import listeners.ChatActionListener;

public class SecondsCountDownTimer extends CountDownTimer {

    ArrayList<ChatActionListener> listeners = new ArrayList<>();

    public SecondsCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void addListener(ChatActionListener listener){
        listeners.add(listener);
    }

    // Listeners receive the remaining time in whole seconds
    @Override
    public void onTick(long millisUntilFinished) {
        for(ChatActionListener listener : listeners){
            // Integer division truncates, so 2,999 ms remaining is reported as 2 and any final
            // partial second as 0.
            listener.onTick((int) (millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
        for(ChatActionListener listener : listeners){
            listener.onFinish();
        }
    }
}
