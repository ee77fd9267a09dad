/*
 * A shared stateless function that passes its argument to Unwrapper.unwrap and returns the result.
 */
package app.adapters;

import kotlin.jvm.functions.Function1;

class UnwrapFunction implements Function1 {
    public static final UnwrapFunction INSTANCE = new UnwrapFunction();
    @Override
    public Object invoke(Object p1) {
        return Unwrapper.unwrap(p1);
    }
}
