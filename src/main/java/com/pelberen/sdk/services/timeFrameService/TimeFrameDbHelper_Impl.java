package com.pelberen.sdk.services.timeFrameService;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import i5.h_2;
import i5.i_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TimeFrameDbHelper_Impl extends TimeFrameDbHelper {
  private volatile TimeFrameDao _timeFrameDao;

  @Override
  protected i_2 createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1. The first hash must equal the one stored in room_master_table below; the
    // open helper compares them to detect a changed schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(h_2 db) {
        // Nullability here must match the column map in onValidateSchema: only fromDay, toDay,
        // selectedDays and selectedDaysId may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TimeFrame` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `fromDay` INTEGER, `toDay` INTEGER, `selectedDays` TEXT, `selectedDaysId` INTEGER, `fromHour` INTEGER NOT NULL, `toHour` INTEGER NOT NULL, `fromMinute` INTEGER NOT NULL, `toMinute` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f22382ebcee05488b0c76bd57d02c9e2')");
      }

      @Override
      public void dropAllTables(h_2 db) {
        db.execSQL("DROP TABLE IF EXISTS `TimeFrame`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(db);
          }
        }
      }

      @Override
      public void onCreate(h_2 db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(db);
          }
        }
      }

      @Override
      public void onOpen(h_2 db) {
        // Stored before the invalidation tracker and the callbacks run, so both see the opened
        // database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(db);
          }
        }
      }

      @Override
      public void onPreMigrate(h_2 db) {
        f5.b_2.b(db);
      }

      @Override
      public void onPostMigrate(h_2 db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(h_2 db) {
        // Capacity 11, one entry per TimeFrame column. The boolean argument is true exactly for
        // the columns declared NOT NULL, and only id has 1 as its fourth argument, matching its
        // PRIMARY KEY.
        final HashMap<String, f5.e_2.a_2> _columnsTimeFrame = new HashMap<String, f5.e_2.a_2>(11);
        _columnsTimeFrame.put("id", new f5.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsTimeFrame.put("type", new f5.e_2.a_2("type", "INTEGER", true, 0, null, 1));
        _columnsTimeFrame.put("isActive", new f5.e_2.a_2("isActive", "INTEGER", true, 0, null, 1));
        _columnsTimeFrame.put("fromDay", new f5.e_2.a_2("fromDay", "INTEGER", false, 0, null, 1));
        _columnsTimeFrame.put("toDay", new f5.e_2.a_2("toDay", "INTEGER", false, 0, null, 1));
        _columnsTimeFrame.put("selectedDays", new f5.e_2.a_2("selectedDays", "TEXT", false, 0, null, 1));
        _columnsTimeFrame.put("selectedDaysId", new f5.e_2.a_2("selectedDaysId", "INTEGER", false, 0, null, 1));
        _columnsTimeFrame.put("fromHour", new f5.e_2.a_2("fromHour", "INTEGER", true, 0, null, 1));
        _columnsTimeFrame.put("toHour", new f5.e_2.a_2("toHour", "INTEGER", true, 0, null, 1));
        _columnsTimeFrame.put("fromMinute", new f5.e_2.a_2("fromMinute", "INTEGER", true, 0, null, 1));
        _columnsTimeFrame.put("toMinute", new f5.e_2.a_2("toMinute", "INTEGER", true, 0, null, 1));
        final HashSet<f5.e_2.c_2> _foreignKeysTimeFrame = new HashSet<f5.e_2.c_2>(0);
        final HashSet<f5.e_2.e_3> _indicesTimeFrame = new HashSet<f5.e_2.e_3>(0);
        final f5.e_2 _infoTimeFrame = new f5.e_2("TimeFrame", _columnsTimeFrame, _foreignKeysTimeFrame, _indicesTimeFrame);
        final f5.e_2 _existingTimeFrame = f5.e_2.a(db, "TimeFrame");
        // Any difference in columns, types, nullability or keys fails validation, and the message
        // lists the expected and found layouts side by side.
        if (!_infoTimeFrame.equals(_existingTimeFrame)) {
          return new RoomOpenHelper.ValidationResult(false, "TimeFrame(com.pelberen.sdk.models.TimeFrame).\n"
                  + " Expected:\n" + _infoTimeFrame + "\n"
                  + " Found:\n" + _existingTimeFrame);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f22382ebcee05488b0c76bd57d02c9e2", "f98994879dcd8fb79339867bd61a8eec");
    final i_2.b_2 _sqliteConfig = i_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
    final i_2 _helper = config.c.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only TimeFrame is observed; there are no views or shadow tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TimeFrame");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming block, so this must not run on the main thread.
    super.assertNotMainThread();
    final h_2 _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TimeFrame`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction so the checkpoint sees the committed delete; the cursor is
      // closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside an open transaction, so it is skipped while an outer transaction is
      // still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TimeFrameDao.class, TimeFrameDaoImpl.getConverterClasses());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends e5.b_2>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends e5.b_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends e5.b_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<e5.c_2> getAutoMigrations(
      final Map<Class<? extends e5.b_2>, e5.b_2> autoMigrationSpecsMap) {
    final List<e5.c_2> _autoMigrations = Arrays.asList(new e5.c_2[0]);
    return _autoMigrations;
  }

  // Double-checked locking on a volatile field: at most one DAO per database, created on first
  // use.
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
