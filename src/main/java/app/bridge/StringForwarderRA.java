/*
 * A Function1 that keeps one key string and passes it, with each argument cast to ResolverCallArg,
 * to ArgDispatch.applyStringForwarderRA.
 */
package app.bridge;

import kotlin.jvm.functions.Function1;

class StringForwarderRA implements Function1 {
    private final String key;

    public StringForwarderRA(String key) {
        this.key = key;
    }

    @Override
    public Object invoke(Object t) {
        return ArgDispatch.applyStringForwarderRA(this.key, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
