/*
 * An eagerly created process-wide holder of version entries; getVersions() copies the set while
 * holding its lock and returns an unmodifiable snapshot that later changes do not reach.
 */
package app.registry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Process-wide versions that DependencyKey appends to the bound ones. */
public final class VersionRegistry {
    private static final VersionRegistry INSTANCE = new VersionRegistry();
    private final Set<VersionEntry> versions = new HashSet<>();

    public static VersionRegistry getInstance() {
        return INSTANCE;
    }

    public Set<VersionEntry> getVersions() {
        synchronized (versions) {
            return Collections.unmodifiableSet(new HashSet<>(versions));
        }
    }
}
