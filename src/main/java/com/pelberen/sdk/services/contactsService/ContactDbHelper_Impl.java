/*
 * Opens and checks the contacts database for Room. createOpenHelper builds the SQLite helper,
 * whose delegate creates the Contact table in a new file and compares the table with the expected
 * layout on each open. It also starts the invalidation tracker before the registered callbacks
 * run. Schema version 10 and the identity hash stored at creation are what Room compares when a
 * file is opened again. clearAllTables empties the table and reclaims its space. contactDao hands
 * every caller the same lazily built ContactDaoImpl.
 */
package com.pelberen.sdk.services.contactsService;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.contacts.ContactDaoImpl;
import app.contacts.ContactListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database of ContactDbHelper: the `Contact` table at schema version 10, in the column layout MIGRATION_9_10 creates.
 */
public final class ContactDbHelper_Impl extends ContactDbHelper {
  /**
   * Volatile, so the unlocked read in contactDao sees a fully built DAO once another thread has
   * stored it.
   */
  private volatile ContactListView _dao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Tracks only the Contact table, with no shadow tables and no views, so observers hear of
    // changes to that one table.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "Contact");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, the checkpoint and VACUUM below
    // all block on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside Room's transaction, so it commits as a whole; if it throws,
      // endTransaction in the finally block rolls it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Contact`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint copies the logged pages back into
      // the main file before VACUUM compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while the connection is still
      // in an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 10 is the schema version; a file stored at any other version goes through the migration
    // path instead of a plain open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS keeps a repeated call from failing on an existing table, and id is the
        // only key, so the table holds one row per contact id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Contact` (`id` TEXT NOT NULL, `displayName` TEXT, `audioSupport` INTEGER NOT NULL, `videoSupport` INTEGER NOT NULL, `mapSupport` INTEGER NOT NULL, `messageSupport` INTEGER NOT NULL, `mutePtt` INTEGER NOT NULL, `muteChat` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `enabledPttLocking` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `type` INTEGER, `pttTime` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `role` TEXT, `department` TEXT, `shortCode` TEXT, `info` TEXT, `phone` TEXT, `email` TEXT, `color` TEXT, `pushToAction` TEXT, `permission` TEXT, `groupOnlyBroadcast` INTEGER NOT NULL, `isGroupAdmin` INTEGER NOT NULL, `location` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 of room_master_table stores the identity hash that later opens compare against
        // the hashes passed below; INSERT OR REPLACE overwrites any older value.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2c59ee5ac7c6c4405c6725ddd36b2762')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for a destructive migration: the table is dropped, and each registered callback is
        // told before the tables are created again.
        _db.execSQL("DROP TABLE IF EXISTS `Contact`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker is set up before the user
        // callbacks run, so a callback that queries or observes finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text sync triggers before a migration; this schema declares no full-text
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Holds the expected layout of all 26 columns. Each Column gives a name, SQL type,
        // not-null flag, primary key position and default. So id is the only not-null TEXT column,
        // and the only one with key position 1.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(26);
        _columns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("audioSupport", new TableInfo.Column("audioSupport", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("videoSupport", new TableInfo.Column("videoSupport", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("mapSupport", new TableInfo.Column("mapSupport", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("messageSupport", new TableInfo.Column("messageSupport", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("mutePtt", new TableInfo.Column("mutePtt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("muteChat", new TableInfo.Column("muteChat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("enabledPttLocking", new TableInfo.Column("enabledPttLocking", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("pttTime", new TableInfo.Column("pttTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("role", new TableInfo.Column("role", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("department", new TableInfo.Column("department", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("shortCode", new TableInfo.Column("shortCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("info", new TableInfo.Column("info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("pushToAction", new TableInfo.Column("pushToAction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("permission", new TableInfo.Column("permission", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("groupOnlyBroadcast", new TableInfo.Column("groupOnlyBroadcast", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("isGroupAdmin", new TableInfo.Column("isGroupAdmin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("Contact", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // Reads the real table from the file. TableInfo equality compares columns, foreign keys
        // and indices, so one extra column, a changed type or a flipped not-null flag makes the
        // check fail.
        final TableInfo _existing = TableInfo.read(_db, "Contact");
        if (!_info.equals(_existing)) {
          // A false result carries both layouts as text, and Room stops the open with this message
          // instead of using a mismatched table.
          return new RoomOpenHelper.ValidationResult(false, "Contact(com.pelberen.sdk.models.contacts.Contact).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2c59ee5ac7c6c4405c6725ddd36b2762", "76c5ae656d75b11a1bbd90906e03d8d3");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ContactListView.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public ContactListView contactDao() {
    // Returns the stored DAO without locking. Two threads may both pass this check on a first
    // call, so the check is repeated under the lock and only one ContactDaoImpl is built.
    if (_dao != null) {
      return _dao;
    }
    synchronized (this) {
      if (_dao == null) {
        _dao = new ContactDaoImpl(this);
      }
      return _dao;
    }
  }
}
