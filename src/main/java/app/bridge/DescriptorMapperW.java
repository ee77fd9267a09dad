/*
 * Adapts DescriptorUtils.applyDescriptorMapperW to Kotlin's Function1: invoke casts its argument
 * to CallableMemberDescriptor and returns the result, and INSTANCE is shared because there is no
 * state.
 */
package app.bridge;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;

class DescriptorMapperW implements Function1 {
    public static final DescriptorMapperW INSTANCE = new DescriptorMapperW();

    public DescriptorMapperW() {
    }

    @Override
    public Object invoke(Object t) {
        return DescriptorUtils.applyDescriptorMapperW((CallableMemberDescriptor) t);
    }
}
