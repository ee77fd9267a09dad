package app.registry;

/** Gives the "name/version ..." label that DependencyKey builds. */
public interface KeyProvider {
    String buildLabel();
}
