/*
 * A single shared instance forwards its argument to ClientActionRequest.fromDescriptor; any
 * argument that is not a CallableMemberDescriptor fails with ClassCastException.
 */
package app.adapters;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;

class DescriptorFunction implements Function1 {
    public static final DescriptorFunction INSTANCE = new DescriptorFunction();
    @Override
    public Object invoke(Object p1) {
        return ClientActionRequest.fromDescriptor(
                (CallableMemberDescriptor) p1);
    }
}
