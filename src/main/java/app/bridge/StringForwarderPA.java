package app.bridge;

import functions.Condition;

class StringForwarderPA implements Condition {
    private final String key;

    public StringForwarderPA(String key) {
        this.key = key;
    }

    @Override
    public Object invoke(Object t) {
        // Throws ClassCastException unless the argument is a ResolverCallArg; null passes.
        return ArgDispatch.applyStringForwarderPA(this.key, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
