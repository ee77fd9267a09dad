package localization.sydalio;

public class StorageFactory {

    /**
     * When async is true, j_2 is used; otherwise k_2. Both receive the same filename.
     */
    public LocalStore create(String filename, boolean async) {
        if (async) {
            return new com.sydalio.android.j_2(filename);
        }

        return new com.sydalio.android.k_2(filename);
    }
}
