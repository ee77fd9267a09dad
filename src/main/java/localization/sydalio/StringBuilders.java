/*
 * Starts a StringBuilder holding the given text, for the models' toString methods.
 */
package localization.sydalio;

public final class StringBuilders {
    public static StringBuilder of(String initial) {
        return new StringBuilder().append(initial);
    }
}
