/*
 * A Function1 that keeps one key string and passes it, with each argument cast to ResolverCallArg,
 * to ArgDispatch.applyStringForwarderT.
 */
package app.bridge;

import kotlin.jvm.functions.Function1;

class StringForwarderT implements Function1 {
    private final String key;

    public StringForwarderT(String key) {
        this.key = key;
    }

    @Override
    public Object invoke(Object t) {
        return ArgDispatch.applyStringForwarderT(this.key, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
