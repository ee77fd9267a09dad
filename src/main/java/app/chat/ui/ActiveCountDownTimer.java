/*
 * Runs an Android countdown that passes each tick and the finish to every chat menu listener added
 * to it. It also keeps a process-wide list of ids, so any caller can ask whether a timer was
 * created for an id. An id stays registered after its countdown finishes, until release is called
 * with that id.
 */
package app.chat.ui;

import android.os.CountDownTimer;

import java.util.ArrayList;

import listeners.ChatMenuListener;

public class ActiveCountDownTimer extends CountDownTimer {
    // Ids registered by created timers until they are released
    private static final ArrayList<String> activeIds = new ArrayList<>();
    ArrayList<ChatMenuListener> listeners = new ArrayList<>();

    public ActiveCountDownTimer(String id, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        // The contains check keeps each id in the list at most once, so a single release call
        // removes it even if several timers were built with the same id.
        if(!activeIds.contains(id)) {
            activeIds.add(id);
        }
    }

    public static boolean isActive(String id){
        return activeIds.contains(id);
    }

    public static void release(String id){
        activeIds.remove(id);
    }

    public void addListener(ChatMenuListener listener){
        listeners.add(listener);
    }

    @Override
    public void onFinish() {
        for(ChatMenuListener listener : listeners){
            listener.onTimerFinished();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        for(ChatMenuListener listener : listeners){
            listener.onTimerTick(millisUntilFinished);
        }
    }
}
