package app.bridge;

import functions.Condition;

class StringForwarderQA implements Condition {
    private final String key;

    public StringForwarderQA(String key) {
        this.key = key;
    }

    @Override
    public Object invoke(Object t) {
        // Throws ClassCastException unless the argument is a ResolverCallArg; null passes.
        return ArgDispatch.applyStringForwarderQA(this.key, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
