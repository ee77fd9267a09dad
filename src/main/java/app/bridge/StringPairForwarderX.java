package app.bridge;

import functions.Condition;

class StringPairForwarderX implements Condition {
    private final String first;
    private final String second;

    public StringPairForwarderX(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object t) {
        // first and second keep constructor order; a non-ResolverCallArg argument throws
        // ClassCastException.
        return ArgDispatch.applyStringPairForwarderX(this.first, this.second, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
