/*
 * Captures a MemberDeserializer, a boolean flag and a ProtoBuf$Property at construction; each
 * invoke passes them, in that order, to the static MemberDeserializer.loadFieldAnnotations and
 * returns the result unchanged.
 */
package deserialization;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Property;

class PropertyNInvoker implements fn.LazyInitializer {
    private final MemberDeserializer owner;
    private final boolean flag;
    private final ProtoBuf$Property property;

    public PropertyNInvoker(final MemberDeserializer owner, final boolean flag, final ProtoBuf$Property property) {
        this.owner = owner;
        this.flag = flag;
        this.property = property;
    }

    @Override
    public Object invoke() {
        return MemberDeserializer.loadFieldAnnotations(this.owner, this.flag, this.property);
    }
}
