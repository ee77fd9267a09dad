package listeners;

/**
 * Follows an ActiveCountDownTimer: the milliseconds left on each tick, then the end.
 */
public interface ChatMenuListener {
    void onTimerTick(long millisLeft);

    void onTimerFinished();
}
