/*
 * Adapts class creation to fn.Condition: invoke casts its argument to ClassDeserializer.ClassKey
 * and returns ClassDeserializer.createClass for the stored deserializer.
 */
package deserialization;

class KeyedMapper implements fn.Condition {
    private final ClassDeserializer owner;

    public KeyedMapper(final ClassDeserializer owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(final Object key) {
        return ClassDeserializer.createClass(this.owner, (ClassDeserializer.ClassKey) key);
    }
}
