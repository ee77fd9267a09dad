package app.bridge;

import functions.Condition;

class StringForwarderH implements Condition {
    private final String key;

    public StringForwarderH(String key) {
        this.key = key;
    }

    @Override
    public Object invoke(Object t) {
        // Throws ClassCastException unless the argument is a ResolverCallArg; null passes.
        return ArgDispatch.applyStringForwarderH(this.key, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
