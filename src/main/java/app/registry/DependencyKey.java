/*
 * Firebase component that provides a KeyProvider whose label lists library name/version pairs.
 * factory declares a dependency on the set of all VersionEntry contributions. create builds the
 * summary from that set once, at construction. buildLabel adds the current VersionRegistry
 * contents on every call, so entries registered later still show up.
 */
package app.registry;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class DependencyKey implements KeyProvider {
    private final String summary;
    private final VersionRegistry provider;

    DependencyKey(Set<VersionEntry> set, VersionRegistry provider) {
        summary = describe(set);
        this.provider = provider;
    }

    public static Component<KeyProvider> factory() {
        return Component.builder(KeyProvider.class).add(Dependency.setOf(VersionEntry.class)).factory(container -> create(container)).build();
    }

    private static KeyProvider create(ComponentContainer container) {
        return new DependencyKey(container.setOf(VersionEntry.class), VersionRegistry.getInstance());
    }

    /**
     * Formats entries as "name/version" joined by single spaces, in the set's iteration order: {a
     * 1, b 2} gives "a/1 b/2". An empty set gives "".
     */
    private static String describe(Set<VersionEntry> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<VersionEntry> it = set.iterator();
        while (it.hasNext()) {
            VersionEntry next = it.next();
            sb.append(next.getName());
            sb.append('/');
            sb.append(next.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override // app.registry.KeyProvider
    public String buildLabel() {
        // With an empty registry the summary is returned alone, with no trailing space; an empty
        // summary with registry entries yields a leading space, e.g. " x/1".
        if (provider.getVersions().isEmpty()) {
            return summary;
        }
        return summary + " " + describe(provider.getVersions());
    }
}
