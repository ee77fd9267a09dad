package app.bridge;

import functions.Condition;

class StringForwarderJ implements Condition {
    private final String key;

    public StringForwarderJ(String key) {
        this.key = key;
    }

    @Override
    public Object invoke(Object t) {
        // Throws ClassCastException unless the argument is a ResolverCallArg; null passes.
        return ArgDispatch.applyStringForwarderJ(this.key, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
