package com.pelberen.sdk.services.chatService;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

public class SqlCipherHelper {

    /**
     * If the database file currently exists in the "plaintext" format, you can
     * encrypt it using this method. If the provided database already exists in
     * encrypted format or does not exist, this method will do nothing.
     *
     * @param ctx          The current Context.
     * @param databaseName the name of the database that you will later open.
     * @param passphrase   the passphrase that your database will be encrypted
     *                     with.
     */
    public static void encryptDatabase(Context ctx, String databaseName,
                                       String passphrase) {
        try {
            File databaseFile = ctx.getDatabasePath(databaseName);
            if (databaseFile.exists()) {
                // check if it's already a SQLCipher database
                if (isEncryptedDatabase(databaseFile)) {
                    // it's already encrypted, so return
                    return;
                }
                // The plaintext file stays untouched until the end, so any exception before the
                // delete leaves the original database in place; exceptions are printed, never
                // thrown.
                SQLiteDatabase plainDb = SQLiteDatabase.openDatabase(
                        databaseFile.getAbsolutePath(), "",
                        null, SQLiteDatabase.OPEN_READWRITE);

                // The encrypted copy is built in a temporary file in the cache directory and moved
                // over the original only after it is complete.
                File encryptedDbFile = File.createTempFile("sqlcipherutils", "tmp", ctx.getCacheDir());
                String path = encryptedDbFile.getAbsolutePath();
                String statement = String.format(
                        "ATTACH DATABASE '%s' AS encrypted KEY '%s';",
                        path, passphrase);
                //It is important to ensure that pass-phrase should be enclosed with single quotes
                plainDb.rawExecSQL(statement);
                // Copies schema and data from the open plaintext database into the attached
                // encrypted one; it must run between ATTACH and DETACH.
                plainDb.rawExecSQL("SELECT sqlcipher_export('encrypted')");
                plainDb.rawExecSQL("DETACH DATABASE encrypted;");
                // The version is read before closing and written to the copy, so the encrypted
                // file keeps the same schema version as the original.
                int version = plainDb.getVersion();
                plainDb.close();
                SQLiteDatabase encryptedDb = SQLiteDatabase.openDatabase(
                        encryptedDbFile.getAbsolutePath(), passphrase,
                        null, SQLiteDatabase.OPEN_READWRITE);
                encryptedDb.setVersion(version);
                encryptedDb.close();
                // The original is deleted before the rename; the copy then takes its name.
                databaseFile.delete();
                encryptedDbFile.renameTo(databaseFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored database passphrase, generating and storing a new one
     * if none exists yet.
     *
     * @param ctx The current Context.
     * @return The passphrase for your encrypted database, or null if the
     *         encrypted preferences are unavailable
     */
    public static String getDatabasePassphrase(Context ctx) {
        String passPhrase = null;

        SharedPreferences prefs = getEncryptedPreferences(ctx);
        if (prefs != null) {
            passPhrase = prefs.getString("DB_PASS_PHRASE", null);
            if (passPhrase == null) {
                // Created once and stored, so later calls return the same 36-character UUID
                // string; losing the preferences file means the encrypted database can no longer
                // be opened.
                UUID newPassPhrase = UUID.randomUUID();
                prefs.edit()
                        .putString("DB_PASS_PHRASE", newPassPhrase.toString())
                        .apply();
                passPhrase = newPassPhrase.toString();
            }

        }

        // Null when the encrypted preferences could not be created; callers must handle that case.
        return passPhrase;
    }

    public static SharedPreferences getEncryptedPreferences(Context ctx) {
        SharedPreferences prefs = null;
        try {
            // The master key lives in the Android keystore; both preference keys and values are
            // encrypted with it.
            MasterKey masterKey = new MasterKey.Builder(ctx, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            prefs = EncryptedSharedPreferences.create(
                    ctx,
                    "db_shared_prefs",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        return prefs;
    }


    public static boolean isEncryptedDatabase(File dbFile) {
        try (FileInputStream stream = new FileInputStream(dbFile)) {
            byte[] headerBytes = new byte[16];
            // A read returning fewer than 16 bytes, or an IOException, gives false, so short or
            // unreadable files count as not encrypted.
            if (stream.read(headerBytes) == 16) {
                String header = new String(headerBytes, StandardCharsets.US_ASCII);
                // This is what is actually at the beginning of a plain sqlite database file.
                return !header.equals("SQLite format 3\0");
            }
        } catch (IOException e) {
            // file may not exist
            e.printStackTrace();
        }
        return false;
    }
}
