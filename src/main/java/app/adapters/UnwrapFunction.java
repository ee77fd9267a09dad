package app.adapters;

import functions.Condition;

class UnwrapFunction implements Condition {
    public static final UnwrapFunction INSTANCE = new UnwrapFunction();
    @Override
    public Object invoke(Object p1) {
        // Stateless shared instance; the whole result comes from Unwrapper.unwrap on the argument.
        return Unwrapper.unwrap(p1);
    }
}
