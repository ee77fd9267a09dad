/*
 * Adapts DescriptorUtils.applyDescriptorMapperY to Kotlin's Function1: invoke casts its argument
 * to CallableMemberDescriptor and returns the result, and INSTANCE is shared because there is no
 * state.
 */
package app.bridge;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;

class DescriptorMapperY implements Function1 {
    public static final DescriptorMapperY INSTANCE = new DescriptorMapperY();

    public DescriptorMapperY() {
    }

    @Override
    public Object invoke(Object t) {
        return DescriptorUtils.applyDescriptorMapperY((CallableMemberDescriptor) t);
    }
}
