/*
 * Captures everything loadParameterAnnotations needs: the MemberDeserializer, a ProtoContainer, an
 * n_2 message, an AnnotatedCallableKind, an int index and a ProtoBuf$ValueParameter. On each
 * invoke it hands all six, in constructor order, to the static
 * MemberDeserializer.loadParameterAnnotations and returns its result.
 */
package deserialization;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$ValueParameter;
import kotlin.reflect.jvm.internal.impl.protobuf.n_2;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.AnnotatedCallableKind;

class ValueParameterInvoker implements fn.LazyInitializer {
    private final MemberDeserializer owner;
    private final ProtoContainer container;
    private final n_2 protoBuf;
    private final AnnotatedCallableKind kind;
    /**
     * Stored as given with no range check; any bounds on the index are up to
     * loadParameterAnnotations.
     */
    private final int index;
    private final ProtoBuf$ValueParameter parameter;

    public ValueParameterInvoker(final MemberDeserializer owner, final ProtoContainer container, final n_2 protoBuf, final AnnotatedCallableKind kind,
                                 final int index, final ProtoBuf$ValueParameter parameter) {
        this.owner = owner;
        this.container = container;
        this.protoBuf = protoBuf;
        this.kind = kind;
        this.index = index;
        this.parameter = parameter;
    }

    @Override
    public Object invoke() {
        return MemberDeserializer.loadParameterAnnotations(this.owner, this.container, this.protoBuf, this.kind, this.index, this.parameter);
    }
}
