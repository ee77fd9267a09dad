package app.events;

/**
 * What an AsyncResultSource reports to its listeners when its state changes.
 */
public class ChangeEvent {
}
