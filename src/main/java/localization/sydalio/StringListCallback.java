/*
 * Single-method interface whose deliver takes a ResultCallback typed to a list of strings.
 */
package localization.sydalio;

import java.util.List;

public interface StringListCallback {
    public void deliver(ResultCallback<List<String>> resultCallback);
}
