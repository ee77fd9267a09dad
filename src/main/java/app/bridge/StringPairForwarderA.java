/*
 * A Function1 that keeps two strings and passes first, second and the argument cast to
 * ResolverCallArg, in that order, to ArgDispatch.applyStringPairForwarderA on each invoke.
 */
package app.bridge;

import kotlin.jvm.functions.Function1;

class StringPairForwarderA implements Function1 {
    private final String first;
    private final String second;

    public StringPairForwarderA(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object t) {
        return ArgDispatch.applyStringPairForwarderA(this.first, this.second, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
