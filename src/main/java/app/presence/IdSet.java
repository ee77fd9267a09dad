/*
 * Wraps a set of string ids, keeping the caller's HashSet instance rather than a copy.
 */
package app.presence;

import java.util.HashSet;

public class IdSet {
    public final HashSet<String> ids;

    public IdSet(HashSet<String> ids) {
        this.ids = ids;
    }
}
