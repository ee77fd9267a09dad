package ptt;

/**
 * An external PTT button was pressed or released.
 */
public class PttEvent {
    public final boolean pressed;

    public PttEvent(boolean pressed) {
        this.pressed = pressed;
    }
}
