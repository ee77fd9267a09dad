package localization.sydalio;

public interface LocalStore {
    void beginTransaction();

    void close();

    /**
     * Only count, getValue and getEntry declare m_2; the other methods declare nothing.
     */
    int count(String key) throws com.sydalio.android.m_2;

    void flush();

    String getValue(String key) throws com.sydalio.android.m_2;

    TranslationEntry getEntry(String key) throws com.sydalio.android.m_2;

    void insert(String key, String type, String value, String description, String bundle);

    boolean isEmpty();

    boolean isOpen();

    void setPriority(String key, int value);
}
