/*
 * Binds a MemberDeserializer, a ProtoBuf$Property and a PropertyDescriptor at construction; each
 * invoke forwards them to the static MemberDeserializer.computePropertyInitializer and returns the
 * result, keeping nothing between calls, so every invoke makes a fresh call.
 */
package deserialization;

import descriptors.PropertyDescriptor;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Property;

class PropertyVInvoker implements fn.LazyInitializer {
    private final MemberDeserializer owner;
    private final ProtoBuf$Property property;
    private final PropertyDescriptor context;

    public PropertyVInvoker(final MemberDeserializer owner, final ProtoBuf$Property property, final PropertyDescriptor context) {
        this.owner = owner;
        this.property = property;
        this.context = context;
    }

    @Override
    public Object invoke() {
        return MemberDeserializer.computePropertyInitializer(this.owner, this.property, this.context);
    }
}
