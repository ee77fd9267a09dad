/*
 * Holds five collaborators taken at construction and, when its no-argument invoke is called,
 * passes all of them to AudioRouteState.computeValue and returns that result. The computation
 * therefore runs only when invoke is called, and runs again on each call.
 */
package app.interop;

import app.core.Storage;
import kotlin.jvm.functions.Function0;
import app.listeners.Listener;
import app.types.Settings;

class DeferredInvoker implements LazyInitializer {
    private final AudioRouteState resolver;
    private final Settings settings;
    private final InvocationPolicy policy;
    private final Storage storage;
    private final Listener listener;

    public DeferredInvoker(AudioRouteState resolver, Settings settings, InvocationPolicy policy, Storage storage, Listener listener) {
        this.resolver = resolver;
        this.settings = settings;
        this.policy = policy;
        this.storage = storage;
        this.listener = listener;
    }

    @Override
    public Object invoke() {
        return AudioRouteState.computeValue(this.resolver, this.settings, this.policy, this.storage, this.listener);
    }
}
