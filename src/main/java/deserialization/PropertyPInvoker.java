/*
 * Holds a MemberDeserializer, an n_2 message and an AnnotatedCallableKind set at construction;
 * every invoke hands them, unchanged and in that order, to the static
 * MemberDeserializer.loadReceiverAnnotations and returns what it gives back.
 */
package deserialization;

import kotlin.reflect.jvm.internal.impl.protobuf.n_2;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.AnnotatedCallableKind;

class PropertyPInvoker implements fn.LazyInitializer {
    private final MemberDeserializer owner;
    private final n_2 protoBuf;
    private final AnnotatedCallableKind kind;

    public PropertyPInvoker(final MemberDeserializer owner, final n_2 protoBuf, final AnnotatedCallableKind kind) {
        this.owner = owner;
        this.protoBuf = protoBuf;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return MemberDeserializer.loadReceiverAnnotations(this.owner, this.protoBuf, this.kind);
    }
}
