/*
 * Room database implementation for the single TimeFrame table at schema version 1.
 * createOpenHelper supplies the callbacks that Room's open helper uses to create, drop, open and
 * validate the schema, and it checks the stored identity hash to detect a schema mismatch.
 * createInvalidationTracker watches the TimeFrame table so that observers learn of changes. The
 * DAO is created lazily, once per database instance, and runs every query against this database.
 */
package com.pelberen.sdk.services.timeFrameService;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;


import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TimeFrameDbHelper_Impl extends TimeFrameDbHelper {
  // volatile so that the double-checked creation in timeFrameDao publishes a fully built DAO to
  // other threads.
  private volatile TimeFrameDao _timeFrameDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 is the schema version. The two strings passed at the end are the identity hashes
    // RoomOpenHelper compares with room_master_table, so the first must agree with the hash
    // written in createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Column types and nullability must match onValidateSchema and the DAO's bindings;
        // fromDay, toDay, selectedDays and selectedDaysId are the only nullable columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TimeFrame` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `fromDay` INTEGER, `toDay` INTEGER, `selectedDays` TEXT, `selectedDaysId` INTEGER, `fromHour` INTEGER NOT NULL, `toHour` INTEGER NOT NULL, `fromMinute` INTEGER NOT NULL, `toMinute` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity that later opens compare against.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f22382ebcee05488b0c76bd57d02c9e2')");
      }

      // Runs on a destructive migration: drops the table first, then notifies each registered
      // callback.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `TimeFrame`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Keeps the opened database as the current one and starts change tracking before the user
        // callbacks run.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes any full-text-search sync triggers before migrating.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // Compares the expected TimeFrame schema with what is actually in the database file; a
      // mismatch fails the open with a message that shows both.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsTimeFrame = new HashMap<String, TableInfo.Column>(11);
        // Arguments are name, SQL type, not-null flag and primary-key position (1 only for id, 0
        // for every other column), with no default value.
        _columnsTimeFrame.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTimeFrame.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsTimeFrame.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, 1));
        _columnsTimeFrame.put("fromDay", new TableInfo.Column("fromDay", "INTEGER", false, 0, null, 1));
        _columnsTimeFrame.put("toDay", new TableInfo.Column("toDay", "INTEGER", false, 0, null, 1));
        _columnsTimeFrame.put("selectedDays", new TableInfo.Column("selectedDays", "TEXT", false, 0, null, 1));
        _columnsTimeFrame.put("selectedDaysId", new TableInfo.Column("selectedDaysId", "INTEGER", false, 0, null, 1));
        _columnsTimeFrame.put("fromHour", new TableInfo.Column("fromHour", "INTEGER", true, 0, null, 1));
        _columnsTimeFrame.put("toHour", new TableInfo.Column("toHour", "INTEGER", true, 0, null, 1));
        _columnsTimeFrame.put("fromMinute", new TableInfo.Column("fromMinute", "INTEGER", true, 0, null, 1));
        _columnsTimeFrame.put("toMinute", new TableInfo.Column("toMinute", "INTEGER", true, 0, null, 1));
        // No foreign keys or indices are expected, so adding either to the entity means adding it
        // here as well.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimeFrame = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimeFrame = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimeFrame = new TableInfo("TimeFrame", _columnsTimeFrame, _foreignKeysTimeFrame, _indicesTimeFrame);
        final TableInfo _existingTimeFrame = TableInfo.read(db, "TimeFrame");
        if (!_infoTimeFrame.equals(_existingTimeFrame)) {
          return new RoomOpenHelper.ValidationResult(false, "TimeFrame(com.pelberen.sdk.models.TimeFrame).\n"
                  + " Expected:\n" + _infoTimeFrame + "\n"
                  + " Found:\n" + _existingTimeFrame);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f22382ebcee05488b0c76bd57d02c9e2", "f98994879dcd8fb79339867bd61a8eec");
    // The database name and the helper factory come from the Room configuration; the callback
    // above drives creation, opening and migration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the TimeFrame table is tracked; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TimeFrame");
  }

  // Deletes all rows in a transaction, off the main thread. It then runs a full WAL checkpoint
  // and, only when no outer transaction is open, runs VACUUM to shrink the file, because VACUUM
  // cannot run inside a transaction.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TimeFrame`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps the DAO to its converter classes, which is an empty list.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TimeFrameDao.class, TimeFrameDaoImpl.getConverterClasses());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, because no auto-migrations are defined for this single-version schema.
  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  // Double-checked lazy creation: the unlocked read serves the common case, and the second check
  // under the lock keeps two threads from building separate DAOs.
  @Override
  public TimeFrameDao timeFrameDao() {
    if (_timeFrameDao != null) {
      return _timeFrameDao;
    } else {
      synchronized(this) {
        if(_timeFrameDao == null) {
          _timeFrameDao = new TimeFrameDaoImpl(this);
        }
        return _timeFrameDao;
      }
    }
  }
}
