package app.bridge;

import functions.Condition;

class StringForwarderTA implements Condition {
    private final String key;

    public StringForwarderTA(String key) {
        this.key = key;
    }

    @Override
    public Object invoke(Object t) {
        // Throws ClassCastException unless the argument is a ResolverCallArg; null passes.
        return ArgDispatch.applyStringForwarderTA(this.key, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
