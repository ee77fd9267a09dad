// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: the served SQLCipher is native
// code for Android devices and can't load on this JVM. It hands every call on to the platform's
// SQLite, so databases are stored unencrypted and SQLCipher's own SQL (ATTACH ... KEY,
// sqlcipher_export) fails as it would on plain SQLite. Only the members the app calls.
package net.sqlcipher.database;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The platform's SQLite is already loaded: there is no library to load.
     */
    public static void loadLibs(android.content.Context context) {
    }

    /**
     * The password is not used: the platform's SQLite has no encryption.
     */
    public static SQLiteDatabase openDatabase(String path, String password, Object factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    }

    /**
     * The passphrase as UTF-8 bytes, as SQLCipher keys a database with it.
     */
    public static byte[] getBytes(char[] data) {
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data));
        return Arrays.copyOfRange(bytes.array(), bytes.position(), bytes.limit());
    }

    public void rawExecSQL(String sql) {
        db.execSQL(sql);
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void close() {
        db.close();
    }
}
