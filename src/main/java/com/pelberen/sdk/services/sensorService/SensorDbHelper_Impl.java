package com.pelberen.sdk.services.sensorService;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import i5.h_2;
import i5.i_2;

import sensor.SensorSource;
import sensor.SensorSource_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database holding only the `Sensor` table at schema version 2; the DAO is built lazily by
 * sensorDao().
 */
public final class SensorDbHelper_Impl extends SensorDbHelper {
  /**
   * Volatile so the double-checked read in sensorDao() sees a fully built DAO from any thread.
   */
  private volatile SensorSource _sensorDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the "Sensor" table is watched for changes; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Sensor");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final h_2 _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction that is always ended in the finally block, even if it
      // throws.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Sensor`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, so the deletion is written from the WAL
      // into the main file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped while an outer transaction is still open, since SQLite refuses VACUUM
      // inside a transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected i_2 createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed here and the identity hash must stay in step with the hash written in
    // createAllTables and passed below.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(h_2 _db) {
        // Any change to these columns must be mirrored in onValidateSchema, or validation fails on
        // open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Sensor` (`id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `unit` TEXT, `status` TEXT, `type` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room keeps its schema hash in the fixed row with id 42; it has to equal the hash given
        // to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd26c59cdb776bfd61ddbef934ccc45c4')");
      }

      @Override
      public void dropAllTables(h_2 _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Sensor`");
        // Callbacks are optional, so a null list is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      public void onCreate(h_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void onOpen(h_2 _db) {
        // The database is stored before the invalidation tracker is set up and before callbacks
        // run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(h_2 _db) {
        f5.b_2.b(_db);
      }

      @Override
      public void onPostMigrate(h_2 _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(h_2 _db) {
        // Expected shape of `Sensor`, one entry per column of the CREATE TABLE statement above.
        final HashMap<String, f5.e_2.a_2> _columnsSensor = new HashMap<String, f5.e_2.a_2>(6);
        _columnsSensor.put("id", new f5.e_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsSensor.put("name", new f5.e_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsSensor.put("value", new f5.e_2.a_2("value", "TEXT", false, 0, null, 1));
        _columnsSensor.put("unit", new f5.e_2.a_2("unit", "TEXT", false, 0, null, 1));
        _columnsSensor.put("status", new f5.e_2.a_2("status", "TEXT", false, 0, null, 1));
        _columnsSensor.put("type", new f5.e_2.a_2("type", "TEXT", false, 0, null, 1));
        final HashSet<f5.e_2.c_2> _foreignKeysSensor = new HashSet<f5.e_2.c_2>(0);
        final HashSet<f5.e_2.e_3> _indicesSensor = new HashSet<f5.e_2.e_3>(0);
        final f5.e_2 _infoSensor = new f5.e_2("Sensor", _columnsSensor, _foreignKeysSensor, _indicesSensor);
        final f5.e_2 _existingSensor = f5.e_2.a(_db, "Sensor");
        // On a mismatch the result is invalid and carries both the expected and the found table
        // description.
        if (! _infoSensor.equals(_existingSensor)) {
          return new RoomOpenHelper.ValidationResult(false, "Sensor(com.pelberen.sdk.models.Sensor).\n"
                  + " Expected:\n" + _infoSensor + "\n"
                  + " Found:\n" + _existingSensor);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d26c59cdb776bfd61ddbef934ccc45c4", "884a86d536d89bd563a4bb080acc1cc0");
    final i_2.b_2 _sqDatabaseBuilder = i_2.b_2.a(configuration.a).d(configuration.b).c(_openCallback).b();
    return configuration.c.create(_sqDatabaseBuilder);
  }

  @Override
  public List<e5.c_2> getAutoMigrations(Map<Class<? extends e5.b_2>, e5.b_2> autoMigrationSpecs) {
    // No auto-migrations are declared.
    return Arrays.asList(new e5.c_2[0]);
  }

  @Override
  public Set<Class<? extends e5.b_2>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends e5.b_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends e5.b_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // SensorSource's converters are registered so Room can supply them when the DAO is built.
    _typeConvertersMap.put(SensorSource.class, SensorSource_Impl.getConverters());
    return _typeConvertersMap;
  }

  @Override
  public SensorSource sensorDao() {
    // Double-checked locking: the lock is taken only while the DAO has not been created yet.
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
