/*
 * Room database implementation for two tables, CallLog and PinnedCallLogs, at schema version 13.
 * createOpenHelper builds a RoomOpenHelper delegate that creates, drops and validates these tables
 * and stores the identity hash, then passes that helper as the callback to the configured SQLite
 * open-helper factory. The invalidation tracker watches the same two table names, so observers
 * learn when either changes. DAOs are created lazily and cached in volatile fields, and
 * clearAllTables empties both tables in one transaction before compacting the file.
 */
package com.pelberen.sdk.services.callLogsService.callLogDbHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.calllog2.CallLogDao;
import app.calllog2.CallLogDaoImpl;
import app.calllog2.PinnedCallLogDao;
import app.calllog2.PinnedCallLogDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CallLogDbHelper_Impl extends CallLogDbHelper {
  // Cached DAO instances, built on first request; volatile so a thread that reads a non-null value
  // also sees the fully constructed object.
  private volatile CallLogDao _callLogDao;

  private volatile PinnedCallLogDao _pinnedCallLogDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables made in createAllTables; there are no shadow or view
    // tables, so both maps are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CallLog", "PinnedCallLogs");
  }

  @Override
  public void clearAllTables() {
    // Room requires this off the main thread, since the deletes, the checkpoint and VACUUM can
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CallLog`");
      _db.execSQL("DELETE FROM `PinnedCallLogs`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a delete throws, so an unfinished transaction is rolled back
      // rather than left open.
      super.endTransaction();
      // The full WAL checkpoint moves logged pages into the main file so the following VACUUM can
      // reclaim the space of the deleted rows.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 13 is the schema version; a file holding a different stored version goes through
    // RoomOpenHelper's migration handling.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CallLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callLogId` TEXT, `duration` INTEGER NOT NULL, `address` TEXT, `date` TEXT, `contactDisplayName` TEXT, `typeOfChatMessage` INTEGER, `chatMessage` TEXT, `affiliation` TEXT, `callLogState` INTEGER, `lastActiveSpeakerId` TEXT, `lastActiveSpeakerDisplayName` TEXT, `callLogAction` INTEGER, `hasAttachment` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PinnedCallLogs` (`pinnedCallLogContactId` TEXT NOT NULL, PRIMARY KEY(`pinnedCallLogContactId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The same hash is passed to RoomOpenHelper below; the fixed row id 42 with INSERT OR
        // REPLACE keeps exactly one hash row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bd9072bc2bf6a4eadba6e9a7ad036a5f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CallLog`");
        _db.execSQL("DROP TABLE IF EXISTS `PinnedCallLogs`");
        // Callbacks hear about a destructive migration only after both tables are dropped.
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
        // The connection is stored before the tracker is initialised because the tracker sets
        // itself up on this same connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column holds name, SQL type, not-null flag, primary-key position (0 means outside
        // the key) and default value; for example id is INTEGER, not null, key position 1, while
        // callLogId is nullable TEXT outside the key.
        final HashMap<String, TableInfo.Column> _columnsCallLog = new HashMap<String, TableInfo.Column>(14);
        _columnsCallLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCallLog.put("callLogId", new TableInfo.Column("callLogId", "TEXT", false, 0, null, 1));
        _columnsCallLog.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsCallLog.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsCallLog.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
        _columnsCallLog.put("contactDisplayName", new TableInfo.Column("contactDisplayName", "TEXT", false, 0, null, 1));
        _columnsCallLog.put("typeOfChatMessage", new TableInfo.Column("typeOfChatMessage", "INTEGER", false, 0, null, 1));
        _columnsCallLog.put("chatMessage", new TableInfo.Column("chatMessage", "TEXT", false, 0, null, 1));
        _columnsCallLog.put("affiliation", new TableInfo.Column("affiliation", "TEXT", false, 0, null, 1));
        _columnsCallLog.put("callLogState", new TableInfo.Column("callLogState", "INTEGER", false, 0, null, 1));
        _columnsCallLog.put("lastActiveSpeakerId", new TableInfo.Column("lastActiveSpeakerId", "TEXT", false, 0, null, 1));
        _columnsCallLog.put("lastActiveSpeakerDisplayName", new TableInfo.Column("lastActiveSpeakerDisplayName", "TEXT", false, 0, null, 1));
        _columnsCallLog.put("callLogAction", new TableInfo.Column("callLogAction", "INTEGER", false, 0, null, 1));
        _columnsCallLog.put("hasAttachment", new TableInfo.Column("hasAttachment", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCallLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCallLog = new TableInfo("CallLog", _columnsCallLog, _foreignKeysCallLog, _indicesCallLog);
        // Reads the live table layout from SQLite; any difference in columns, keys or indices from
        // the expected description fails validation.
        final TableInfo _existingCallLog = TableInfo.read(_db, "CallLog");
        if (!_infoCallLog.equals(_existingCallLog)) {
          // The failed result carries both expected and found layouts so the mismatch is readable,
          // and the PinnedCallLogs check is not reached.
          return new RoomOpenHelper.ValidationResult(false, "CallLog(com.pelberen.sdk.models.CallLog).\n"
                  + " Expected:\n" + _infoCallLog + "\n"
                  + " Found:\n" + _existingCallLog);
        }
        final HashMap<String, TableInfo.Column> _columnsPinnedCallLogs = new HashMap<String, TableInfo.Column>(1);
        _columnsPinnedCallLogs.put("pinnedCallLogContactId", new TableInfo.Column("pinnedCallLogContactId", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPinnedCallLogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPinnedCallLogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPinnedCallLogs = new TableInfo("PinnedCallLogs", _columnsPinnedCallLogs, _foreignKeysPinnedCallLogs, _indicesPinnedCallLogs);
        final TableInfo _existingPinnedCallLogs = TableInfo.read(_db, "PinnedCallLogs");
        if (!_infoPinnedCallLogs.equals(_existingPinnedCallLogs)) {
          return new RoomOpenHelper.ValidationResult(false, "PinnedCallLogs(com.pelberen.sdk.PinnedCallLogs).\n"
                  + " Expected:\n" + _infoPinnedCallLogs + "\n"
                  + " Found:\n" + _existingPinnedCallLogs);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bd9072bc2bf6a4eadba6e9a7ad036a5f", "54d3c16d19677cbd78d36939c5451e22");
    // The RoomOpenHelper is the SQLite callback, so create, upgrade and open events from the
    // factory-built helper reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public CallLogDao callLogDao() {
    // Fast path without locking; the synchronized block re-checks so two racing callers never
    // build two DAOs.
    if (_callLogDao != null) {
      return _callLogDao;
    } else {
      synchronized(this) {
        if(_callLogDao == null) {
          _callLogDao = new CallLogDaoImpl(this);
        }
        return _callLogDao;
      }
    }
  }

  @Override
  public PinnedCallLogDao pinnedCallLogDao() {
    if (_pinnedCallLogDao != null) {
      return _pinnedCallLogDao;
    } else {
      synchronized(this) {
        if(_pinnedCallLogDao == null) {
          _pinnedCallLogDao = new PinnedCallLogDaoImpl(this);
        }
        return _pinnedCallLogDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations are declared, so the list is empty.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO interface to the converter classes its implementation reports needing.
    _typeConvertersMap.put(CallLogDao.class, CallLogDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PinnedCallLogDao.class, PinnedCallLogDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
