// Stand-in for SQLCipher's Room open-helper factory (net.sqlcipher.database.SupportFactory): the
// served SQLCipher is native code for Android devices and can't load on this JVM. It hands on to
// the platform's SQLite through androidx's framework open helper, so the passphrase is not used
// and the database is stored unencrypted.
package net.sqlcipher.database;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportFactory implements SupportSQLiteOpenHelper.Factory {

    private final SupportSQLiteOpenHelper.Factory platform = new FrameworkSQLiteOpenHelperFactory();

    public SupportFactory(byte[] passphrase) {
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return platform.create(configuration);
    }
}
