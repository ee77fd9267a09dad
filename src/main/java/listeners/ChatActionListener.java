package listeners;

/**
 * Follows a SecondsCountDownTimer: the whole seconds left on each tick, then the end.
 */
public interface ChatActionListener {
    void onTick(int secondsLeft);

    void onFinish();
}
