package localization.sydalio;

/** A receiver of one result of type T; the core keeps those it registered. */
public interface ResultCallback<T> {
}
