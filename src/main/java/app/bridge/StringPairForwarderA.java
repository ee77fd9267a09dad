package app.bridge;

import functions.Condition;

class StringPairForwarderA implements Condition {
    private final String first;
    private final String second;

    public StringPairForwarderA(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object t) {
        // Casting fails with ClassCastException unless the argument is a ResolverCallArg; null
        // passes through.
        return ArgDispatch.applyStringPairForwarderA(this.first, this.second, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
