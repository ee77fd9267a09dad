package voipevents;

/**
 * One second of a time-limited PTT passed: the seconds left on the contact's PTT.
 */
public class TimerTickEvent {
    private final String contactId;
    private final int tick;

    public TimerTickEvent(String contactId, int tick) {
        this.contactId = contactId;
        this.tick = tick;
    }

    public String getContactId() {
        return contactId;
    }

    public int getTick() {
        return tick;
    }
}
