package app.registry;

import android.content.Context;

import app.inject.Binding;
import app.inject.Container;
import app.inject.Requirement;

public class ComponentFactory {

    public interface ValueResolver<T> {
        String resolve(T t);
    }

    /**
     * Entry with a version fixed at registration time.
     */
    public static Binding<?> dependencyOf(String name, String version) {
        return Binding.forValue(VersionEntry.create(name, version), VersionEntry.class);
    }

    /**
     * The version is resolved from the Context only when the container builds the set, so a
     * Context binding is required.
     */
    public static Binding<?> contextDependency(String name, ValueResolver<Context> valueResolver) {
        return Binding.collectionBuilder(VersionEntry.class).add(Requirement.required(Context.class)).factory(container -> resolveDependency(name, valueResolver, container)).build();
    }

    private static VersionEntry resolveDependency(String name, ValueResolver valueResolver, Container container) {
        // The raw resolver relies on the cast Context matching the bound type.
        return VersionEntry.create(name, valueResolver.resolve((Context) container.get(Context.class)));
    }
}
