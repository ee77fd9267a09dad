package sdk;

/**
 * Asks the app to show a form (a form interaction).
 */
public class InteractFormEvent {
}
