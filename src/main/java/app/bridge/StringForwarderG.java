package app.bridge;

import functions.Condition;

class StringForwarderG implements Condition {
    private final String key;

    public StringForwarderG(String key) {
        this.key = key;
    }

    @Override
    public Object invoke(Object t) {
        // Throws ClassCastException unless the argument is a ResolverCallArg; null passes.
        return ArgDispatch.applyStringForwarderG(this.key, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
