package sdk;

/**
 * Asks the app to show an alert dialog (an alarm interaction).
 */
public class InteractAlertDialogDataEvent {
}
