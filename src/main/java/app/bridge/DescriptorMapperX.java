/*
 * Wraps DescriptorUtils.applyDescriptorMapperX as a Function1 that keeps a DescriptorContext fixed
 * at construction and passes it on every invoke, with the argument cast to
 * CallableMemberDescriptor.
 */
package app.bridge;

import descriptors.DescriptorContext;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;

class DescriptorMapperX implements Function1 {
    private final DescriptorContext descriptor;

    public DescriptorMapperX(DescriptorContext descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public Object invoke(Object t) {
        return DescriptorUtils.applyDescriptorMapperX(this.descriptor, (CallableMemberDescriptor) t);
    }
}
