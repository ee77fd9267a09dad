/*
 * Keeps translations in two tables created in the constructor if missing: entries, keyed by string
 * key, and groups, keyed by group name. insert and setPriority replace whole rows by primary key.
 * getEntry prefers the converted copies when reading. Writes join a transaction opened by
 * beginTransaction, which is committed by flush or close.
 */
package com.sydalio.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import localization.sydalio.LocalStore;
import localization.sydalio.TranslationEntry;

/**
 * One language's downloaded strings in an SQLite file: each key's translation, draft and their
 * placeholder-converted copies, and the version of each string group.
 */
public class SqliteLocalStore implements LocalStore {
    private final SQLiteDatabase db;

    public SqliteLocalStore(String filename) {
        db = SQLiteDatabase.openOrCreateDatabase(filename, null);
        // The primary key on key is what makes a repeated insert of the same key replace the row
        // instead of adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS entries (key TEXT PRIMARY KEY, value TEXT, draft TEXT, valuec TEXT, draftc TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS groups (name TEXT PRIMARY KEY, version INTEGER)");
    }

    @Override
    public void beginTransaction() {
        db.beginTransaction();
    }

    /** Ends an open transaction, keeping what it wrote. */
    @Override
    public void flush() {
        // If no transaction is open, this does nothing, so calling flush twice or without
        // beginTransaction is harmless.
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    @Override
    public void close() {
        // Commits any open transaction before closing, so writes made since beginTransaction are
        // kept.
        flush();
        db.close();
    }

    /** The stored version of a string group; -1 when the group is unknown. */
    @Override
    public int count(String group) throws StoreException {
        try (Cursor c = db.rawQuery("SELECT version FROM groups WHERE name = ?", new String[]{group})) {
            // An empty cursor, meaning no row for the group, gives -1. A query error is wrapped in
            // StoreException with the group name.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } catch (SQLiteException e) {
            throw new StoreException("Reading group " + group, e);
        }
    }

    @Override
    public String getValue(String key) throws StoreException {
        TranslationEntry entry = getEntry(key);
        return entry != null ? entry.translatedText : null;
    }

    @Override
    public TranslationEntry getEntry(String key) throws StoreException {
        try (Cursor c = db.rawQuery("SELECT value, draft, valuec, draftc FROM entries WHERE key = ?", new String[]{key})) {
            if (!c.moveToFirst()) {
                return null;
            }
            // A converted copy is used when its column is not NULL, otherwise the raw column is
            // used. For example, value "A" with valuec "B" yields "B", while value "A" with valuec
            // NULL yields "A". The draft is chosen the same way.
            String value = c.isNull(2) ? c.getString(0) : c.getString(2);
            String draft = c.isNull(3) ? c.getString(1) : c.getString(3);
            // The raw value goes first, and the chosen value fills the next two arguments.
            // getValue reads translatedText from this object.
            return new TranslationEntry(c.getString(0), value, value, draft);
        } catch (SQLiteException e) {
            throw new StoreException("Reading " + key, e);
        }
    }

    /** Stores a key's translation and draft, with their converted copies (null when none). */
    @Override
    public void insert(String key, String value, String draft, String convertedValue, String convertedDraft) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", value);
        row.put("draft", draft);
        row.put("valuec", convertedValue);
        row.put("draftc", convertedDraft);
        // CONFLICT_REPLACE rewrites the whole row. Inserting a key again with null converted
        // copies therefore clears the copies stored before.
        db.insertWithOnConflict("entries", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public boolean isEmpty() {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM entries", null)) {
            // Counts as empty when the query yields no row or a count of 0.
            return !c.moveToFirst() || c.getInt(0) == 0;
        }
    }

    @Override
    public boolean isOpen() {
        return db.isOpen();
    }

    /** Records the group's version. */
    @Override
    public void setPriority(String group, int version) {
        ContentValues row = new ContentValues();
        row.put("name", group);
        row.put("version", version);
        // Replaces any earlier row for the same group name, so each group keeps exactly one
        // version.
        db.insertWithOnConflict("groups", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
