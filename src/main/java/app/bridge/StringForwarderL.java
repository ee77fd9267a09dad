/*
 * A Function1 that keeps one key string and passes it, with each argument cast to ResolverCallArg,
 * to ArgDispatch.applyStringForwarderL.
 */
package app.bridge;

import kotlin.jvm.functions.Function1;

class StringForwarderL implements Function1 {
    private final String key;

    public StringForwarderL(String key) {
        this.key = key;
    }

    @Override
    public Object invoke(Object t) {
        return ArgDispatch.applyStringForwarderL(this.key, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
