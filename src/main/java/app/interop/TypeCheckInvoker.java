/*
 * Binds a type context, an owning callback, a type checker and a policy. It forwards each
 * one-argument invoke to DeviceSearchCallback.checkType with those four values and the argument.
 */
package app.interop;

import app.core.TypeChecker;
import kotlin.jvm.functions.Function1;
import app.types.TypeContext;

class TypeCheckInvoker implements Condition {
    private final TypeContext context;
    private final DeviceSearchCallback owner;
    private final TypeChecker typeChecker;
    private final InvocationPolicy policy;

    public TypeCheckInvoker(TypeContext context, DeviceSearchCallback owner, TypeChecker typeChecker, InvocationPolicy policy) {
        this.context = context;
        this.owner = owner;
        this.typeChecker = typeChecker;
        this.policy = policy;
    }

    @Override
    public Object invoke(Object value) {
        // The argument is cast to c_2 first, so any other type throws ClassCastException.
        return DeviceSearchCallback.checkType(this.context, this.owner, this.typeChecker, this.policy,
                (kotlin.reflect.jvm.internal.impl.types.checker.c_2) value);
    }
}
