/*
 * An immutable name and version pair, made only through create(); it keeps the default identity
 * equality of Object.
 */
package app.registry;

/** One "name/version" pair bound into the component set. */
public final class VersionEntry {
    private final String name;
    private final String version;

    private VersionEntry(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Each call returns a new instance, even for a pair already created.
     */
    public static VersionEntry create(String name, String version) {
        return new VersionEntry(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
