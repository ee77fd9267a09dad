/*
 * A Function1 that keeps one key string and passes it, with each argument cast to ResolverCallArg,
 * to ArgDispatch.applyStringForwarderTA.
 */
package app.bridge;

import kotlin.jvm.functions.Function1;

class StringForwarderTA implements Function1 {
    private final String key;

    public StringForwarderTA(String key) {
        this.key = key;
    }

    @Override
    public Object invoke(Object t) {
        return ArgDispatch.applyStringForwarderTA(this.key, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
