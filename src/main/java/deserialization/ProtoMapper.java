/*
 * Lets a ClassResolver serve as an fn.Condition: invoke casts the argument to ClassId and returns
 * ClassResolver.resolveClass for it.
 */
package deserialization;

import names.ClassId;

class ProtoMapper implements fn.Condition {
    private final ClassResolver owner;

    public ProtoMapper(final ClassResolver owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(final Object classId) {
        return ClassResolver.resolveClass(this.owner, (ClassId) classId);
    }
}
