/*
 * Opens and checks the database that queues collected events for Room. On a new file, the open
 * helper's delegate creates the EventCollectorData table and records its identity hash. On every
 * open it compares the table's real layout with the one expected at schema version 1. The
 * invalidation tracker and the registered callbacks are then brought up. clearAllTables empties
 * the queue and compacts the file, and eventCollectorDao shares one lazily built
 * EventCollectorDaoImpl.
 */
package com.pelberen.sdk.services.eventCollecting.eventCollectorDb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.eventstore.EventCollectorDao;
import app.eventstore.EventCollectorDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database of EventCollectorDbHelper: the queue of collected events, one `EventCollectorData` table with the embedded details and location flattened into columns.
 */
public final class EventCollectorDbHelper_Impl extends EventCollectorDbHelper {
  /**
   * Volatile, so the lock-free read in eventCollectorDao sees a DAO that another thread has
   * finished storing.
   */
  private volatile EventCollectorDao _dao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Watches only EventCollectorData, with no shadow tables or views.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "EventCollectorData");
  }

  @Override
  public void clearAllTables() {
    // Fails fast on the main thread, because the work below waits on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // DELETE leaves the AUTOINCREMENT counter in sqlite_sequence as it is, so ids keep rising
      // after a clear: once rows 1 to 5 are deleted, the next insert gets id 6.
      _db.execSQL("DELETE FROM `EventCollectorData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it only runs when no outer transaction is still
      // open on the connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; a file stored at another version is sent through migration before onOpen.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // With INTEGER PRIMARY KEY AUTOINCREMENT, a row inserted with a null id gets a new id from
        // SQLite, and ids of deleted rows are never handed out again. Every other column accepts
        // null, including timestamp, lon and lat.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EventCollectorData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `eventCollectorReason` TEXT, `eventCollectorType` TEXT, `userId` TEXT, `orgId` TEXT, `userName` TEXT, `appVersion` TEXT, `networkType` TEXT, `deviceInfo` TEXT, `osVersion` TEXT, `timestamp` INTEGER, `destinationId` TEXT, `destinationName` TEXT, `stackTrace` TEXT, `freeText` TEXT, `lon` REAL, `lat` REAL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in row 42 so that later opens can compare it with the hashes
        // given to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '444321820113ce93c981aad1df177705')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration, so every queued event is dropped and each callback is
        // told.
        _db.execSQL("DROP TABLE IF EXISTS `EventCollectorData`");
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
        // The database is stored and the tracker is started before the callbacks, so a callback
        // can already query and observe.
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
        // Removes full-text sync triggers before a migration, though no full-text table is
        // declared here.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Holds the expected layout of all 17 columns. id has key position 1 but a not-null flag
        // of false, which matches the nullable INTEGER key declared above.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(17);
        _columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("eventCollectorReason", new TableInfo.Column("eventCollectorReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("eventCollectorType", new TableInfo.Column("eventCollectorType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("orgId", new TableInfo.Column("orgId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("appVersion", new TableInfo.Column("appVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("networkType", new TableInfo.Column("networkType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("deviceInfo", new TableInfo.Column("deviceInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("osVersion", new TableInfo.Column("osVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("destinationId", new TableInfo.Column("destinationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("destinationName", new TableInfo.Column("destinationName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("stackTrace", new TableInfo.Column("stackTrace", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("freeText", new TableInfo.Column("freeText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("lon", new TableInfo.Column("lon", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("lat", new TableInfo.Column("lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("EventCollectorData", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // Any difference in columns, foreign keys or indices makes the check fail, and the message
        // lists both layouts.
        final TableInfo _existing = TableInfo.read(_db, "EventCollectorData");
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "EventCollectorData(com.pelberen.sdk.models.eventCollecting.EventCollectorData).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "444321820113ce93c981aad1df177705", "c8d62d3c80a226dff99b09f9bc03a97a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, and no specs for them are required.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(EventCollectorDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public EventCollectorDao eventCollectorDao() {
    // Same double-checked pattern as elsewhere: the recheck under the lock makes sure only one
    // EventCollectorDaoImpl is ever built.
    if (_dao != null) {
      return _dao;
    }
    synchronized (this) {
      if (_dao == null) {
        _dao = new EventCollectorDaoImpl(this);
      }
      return _dao;
    }
  }
}
