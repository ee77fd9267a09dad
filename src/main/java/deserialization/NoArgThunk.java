/*
 * Each invoke calls the static ClassResolver.computeContent with the ClassResolver given at
 * construction and returns its result.
 */
package deserialization;

class NoArgThunk implements fn.LazyInitializer {
    private final ClassResolver owner;

    public NoArgThunk(final ClassResolver owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        return ClassResolver.computeContent(this.owner);
    }
}
