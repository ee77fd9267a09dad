/*
 * Implements the Room database for one `Sensor` table. The open helper it builds creates,
 * validates and drops that table at schema version 2, and it tracks invalidation for the table,
 * wipes it on request and hands out a lazily created sensor DAO. SQLite calls back through the
 * helper delegate on create, open and migrate. On open, the delegate stores the database and
 * starts invalidation tracking before notifying registered callbacks. No auto-migrations or
 * required migration specs are declared, and one type-converter list is registered for the DAO
 * class.
 */
package com.pelberen.sdk.services.sensorService;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;


import sensor.SensorSource;
import sensor.SensorSource_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SensorDbHelper_Impl extends SensorDbHelper {
  /**
   * Volatile so that the double-checked locking in sensorDao never hands another thread a partly
   * published DAO.
   */
  private volatile SensorSource _sensorDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no shadow tables or views, so the tracker watches
    // only the `Sensor` table itself.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Sensor");
  }

  @Override
  public void clearAllTables() {
    // Room throws here on the main thread unless main-thread queries were allowed when the
    // database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a Room transaction, and endTransaction in the finally block rolls
      // it back if setTransactionSuccessful was not reached.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Sensor`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint followed by VACUUM shrinks the file after the delete. VACUUM cannot
      // run inside a transaction, so it is skipped while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version. The two hash strings passed at the end are compared with the
    // row stored in room_master_table to detect a schema change.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Sensor` (`id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `unit` TEXT, `status` TEXT, `type` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 keeps the identity hash, so a later open can compare it with the expected one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd26c59cdb776bfd61ddbef934ccc45c4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Sensor`");
        // Registered callbacks hear of the destructive migration only after the table is gone.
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
        // mDatabase must be set before tracker initialization and before the callbacks, since both
        // may query through it.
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
        // Room removes FTS sync triggers before any migration runs; the `Sensor` schema declares
        // no FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each column is built from name, type, not-null flag, primary-key position, default value
        // and origin. Only `id` is not null and at key position 1, and the other five columns are
        // nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsSensor = new HashMap<String, TableInfo.Column>(6);
        _columnsSensor.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsSensor.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsSensor.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        _columnsSensor.put("unit", new TableInfo.Column("unit", "TEXT", false, 0, null, 1));
        _columnsSensor.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsSensor.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSensor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSensor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSensor = new TableInfo("Sensor", _columnsSensor, _foreignKeysSensor, _indicesSensor);
        final TableInfo _existingSensor = TableInfo.read(_db, "Sensor");
        // On a mismatch the result carries both the expected and the found table descriptions, and
        // Room then refuses to open the database.
        if (! _infoSensor.equals(_existingSensor)) {
          return new RoomOpenHelper.ValidationResult(false, "Sensor(com.pelberen.sdk.models.Sensor).\n"
                  + " Expected:\n" + _infoSensor + "\n"
                  + " Found:\n" + _existingSensor);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d26c59cdb776bfd61ddbef934ccc45c4", "884a86d536d89bd563a4bb080acc1cc0");
    // The SQLite helper uses the configured database name with this callback, and it is built by
    // whatever factory the configuration holds.
    final SupportSQLiteOpenHelper.Configuration _sqDatabaseBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqDatabaseBuilder);
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The converter list comes from the DAO implementation and is keyed by the DAO interface.
    _typeConvertersMap.put(SensorSource.class, SensorSource_Impl.getConverters());
    return _typeConvertersMap;
  }

  @Override
  public SensorSource sensorDao() {
    // Fast path without locking. The synchronized block rechecks the field, so only one
    // SensorSource_Impl is ever created per database.
    if (_sensorDao != null) {
      return _sensorDao;
    } else {
      synchronized(this) {
        if(_sensorDao == null) {
          _sensorDao = new SensorSource_Impl(this);
        }
        return _sensorDao;
      }
    }
  }
}
