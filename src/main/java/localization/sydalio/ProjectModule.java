/*
 * Holds a module's name and version, both starting as empty strings, and renders them in toString.
 */
package localization.sydalio;

public class ProjectModule {

    public String version;
    public String name;

    public ProjectModule() {
        version = "";
        name = "";
    }

    @Override
    public String toString() {
        return String.valueOf(StringBuilders.of("ProjectModule: name = ")
                .append(name).append("; version = ")
                .append(version).append(";")
        );
    }
}
