package change;

/**
 * An old and a new value of one presence field. first() is the old value and second() the new
 * one: the presence element writes them as its "old" and "new" attributes.
 */
public class ValueChange<T> {

    private T oldValue;
    private T newValue;

    public ValueChange() {
    }

    public ValueChange(T oldValue, T newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public T getOldValue() {
        return oldValue;
    }

    public void setOldValue(T oldValue) {
        this.oldValue = oldValue;
    }

    public T getNewValue() {
        return newValue;
    }

    public void setNewValue(T newValue) {
        this.newValue = newValue;
    }

    public T first() {
        return oldValue;
    }

    public T second() {
        return newValue;
    }
}
