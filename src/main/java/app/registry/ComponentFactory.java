/*
 * Builds Firebase components that add VersionEntry values to a shared set. dependencyOf adds a
 * fixed name/version pair. contextDependency declares a required Context and works out the version
 * when the container creates the component, by passing that Context to a ValueResolver.
 */
package app.registry;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class ComponentFactory {

    public interface ValueResolver<T> {
        String resolve(T t);
    }

    public static Component<?> dependencyOf(String name, String version) {
        return Component.intoSet(VersionEntry.create(name, version), VersionEntry.class);
    }

    public static Component<?> contextDependency(String name, ValueResolver<Context> valueResolver) {
        // The resolver runs only when the container creates the component, after Context is
        // available.
        return Component.intoSetBuilder(VersionEntry.class).add(Dependency.required(Context.class)).factory(container -> resolveDependency(name, valueResolver, container)).build();
    }

    private static VersionEntry resolveDependency(String name, ValueResolver valueResolver, ComponentContainer container) {
        return VersionEntry.create(name, valueResolver.resolve((Context) container.get(Context.class)));
    }
}
