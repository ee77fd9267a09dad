/*
 * A Function1 holding a DispatchTarget fixed at construction; invoke casts its argument to
 * ResolverCallArg and returns ArgDispatch.applyTargetForwarderV for that target and argument.
 */
package app.bridge;

import kotlin.jvm.functions.Function1;
import targets.DispatchTarget;

class TargetForwarderV implements Function1 {
    private final DispatchTarget target;

    public TargetForwarderV(DispatchTarget target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object t) {
        return ArgDispatch.applyTargetForwarderV(this.target, (ResolverTypes.ResolverCall.ResolverCallArg) t);
    }
}
