package localization.sydalio;

import com.sydalio.android.SqliteLocalStore;

public class StorageFactory {
    /**
     * The language store in the given file. Branch stores (async) and main stores are kept the
     * same way, each in its own file.
     */
    public LocalStore create(String filename, boolean async) {
        return new SqliteLocalStore(filename);
    }
}
