package localization.sydalio;

public interface LocalStore {
    void beginTransaction();

    void close();

    /**
     * Only count, getValue and getEntry declare StoreException; the other methods declare nothing.
     */
    int count(String key) throws com.sydalio.android.StoreException;

    void flush();

    String getValue(String key) throws com.sydalio.android.StoreException;

    TranslationEntry getEntry(String key) throws com.sydalio.android.StoreException;

    void insert(String key, String type, String value, String description, String bundle);

    boolean isEmpty();

    boolean isOpen();

    void setPriority(String key, int value);
}
