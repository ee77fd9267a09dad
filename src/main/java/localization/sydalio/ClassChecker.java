/*
 * Reports whether Class.forName finds the named class; only ClassNotFoundException becomes false.
 */
package localization.sydalio;

public class ClassChecker {
    public boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
