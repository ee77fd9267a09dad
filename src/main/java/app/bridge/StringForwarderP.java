package app.bridge;

import functions.Condition;

class StringForwarderP implements Condition {
    private final String key;

    public StringForwarderP(String key) {
        this.key = key;
    }

    @Override
    public Object invoke(Object t) {
        // Throws ClassCastException unless the argument is a ResolverCallArg; null passes.
        return ArgDispatch.applyStringForwarderP(this.key, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
