package app.sipevents;

/**
 * Posted when SipService starts refreshing the SIP registration.
 */
public class RefreshRegistrationEvent {
}
