/*
 * Lets Room open, create, check and clear the proximity database, and hands out one DAO instance
 * per type. createOpenHelper wires a RoomOpenHelper delegate whose callbacks create the four
 * tables, drop them on a destructive migration, validate the schema against the expected columns,
 * and start the invalidation tracker on open. Each of these events is also passed on to registered
 * callbacks. The DAO getters build their instance on first use under the database lock.
 * clearAllTables empties every table in one transaction and then compacts the file.
 */
package com.belrorix.android.apis.features.proximity.intersections.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database of the proximity engine, schema version 8. The table names are the ones the DAO
 * implementations beside it query: Encounters, Almanac, Locations and LocationSending.
 */
public final class LocationsDatabase_Impl extends LocationsDatabase {
  /**
   * Volatile, so a DAO created under the lock by one thread is seen fully built by threads that
   * read it without locking.
   */
  private volatile LocationsDao _locationsDao;

  private volatile AlmanacDao _almanacDao;

  private volatile EncountersDao _encountersDao;

  private volatile LocationSendDao _locationSendDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 8 is the schema version; opening a file with another version makes Room apply migrations,
    // and the identity strings passed below are compared with the one stored in room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Every column is NOT NULL and each table has an autoincrement integer key; these
        // statements must agree with the TableInfo built in onValidateSchema, or validation
        // reports a mismatch.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Encounters` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `almanacId` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `address` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Almanac` (`sid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `almanacId` TEXT NOT NULL, `fromTs` INTEGER NOT NULL, `toTs` INTEGER NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `notes` TEXT NOT NULL, `address` TEXT NOT NULL, `locationType` TEXT NOT NULL, `name` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Locations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ts` INTEGER NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `provider` TEXT NOT NULL, `accuracy` REAL NOT NULL, `outsidePerimeter` INTEGER NOT NULL, `stateColour` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `LocationSending` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ts` INTEGER NOT NULL, `firstLocationTs` INTEGER NOT NULL, `quantity` INTEGER NOT NULL, `success` INTEGER NOT NULL)");
        // room_master_table keeps one row, id 42, holding the identity string; on later opens Room
        // compares it with the string given to RoomOpenHelper to detect a changed schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a54cc61fd76cf8eeb27b84bea1db93a6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Called when Room falls back to a destructive migration; every row of the four tables is
        // lost, and registered callbacks are told after the drop.
        db.execSQL("DROP TABLE IF EXISTS `Encounters`");
        db.execSQL("DROP TABLE IF EXISTS `Almanac`");
        db.execSQL("DROP TABLE IF EXISTS `Locations`");
        db.execSQL("DROP TABLE IF EXISTS `LocationSending`");
        // mCallbacks is null when no callback was registered.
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
            // Runs after the tables exist, so callbacks see the full schema.
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set and the invalidation tracker started before callbacks run, so a
        // callback's queries already have a database and its writes are tracked.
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
        // Removes full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is rebuilt after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each table's expected columns are compared with what TableInfo.read finds in the file; a
        // Column's arguments are name, SQL type, not-null, position in the primary key (1 for the
        // key, 0 otherwise), default value and origin.
        final HashMap<String, TableInfo.Column> _columnsEncounters = new HashMap<String, TableInfo.Column>(5);
        _columnsEncounters.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncounters.put("almanacId", new TableInfo.Column("almanacId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncounters.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncounters.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncounters.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEncounters = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEncounters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEncounters = new TableInfo("Encounters", _columnsEncounters, _foreignKeysEncounters, _indicesEncounters);
        final TableInfo _existingEncounters = TableInfo.read(db, "Encounters");
        // The first table that differs ends validation with a text showing the expected and found
        // definitions, and Room fails the open with it.
        if (!_infoEncounters.equals(_existingEncounters)) {
          return new RoomOpenHelper.ValidationResult(false, "Encounters(com.belrorix.android.apis.features.proximity.intersections.model.EncounterEntry).\n"
                  + " Expected:\n" + _infoEncounters + "\n"
                  + " Found:\n" + _existingEncounters);
        }
        // Almanac has ten columns; sid is its key and there is no index on almanacId, so several
        // rows may share an almanacId.
        final HashMap<String, TableInfo.Column> _columnsAlmanac = new HashMap<String, TableInfo.Column>(10);
        _columnsAlmanac.put("sid", new TableInfo.Column("sid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlmanac.put("almanacId", new TableInfo.Column("almanacId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlmanac.put("fromTs", new TableInfo.Column("fromTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlmanac.put("toTs", new TableInfo.Column("toTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlmanac.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlmanac.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlmanac.put("notes", new TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlmanac.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlmanac.put("locationType", new TableInfo.Column("locationType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlmanac.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlmanac = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlmanac = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlmanac = new TableInfo("Almanac", _columnsAlmanac, _foreignKeysAlmanac, _indicesAlmanac);
        final TableInfo _existingAlmanac = TableInfo.read(db, "Almanac");
        if (!_infoAlmanac.equals(_existingAlmanac)) {
          return new RoomOpenHelper.ValidationResult(false, "Almanac(com.belrorix.android.apis.features.proximity.intersections.model.AlmanacEntry).\n"
                  + " Expected:\n" + _infoAlmanac + "\n"
                  + " Found:\n" + _existingAlmanac);
        }
        // These columns must match the bind order of LocationsDao_Impl's insert and the names
        // readLocations looks up.
        final HashMap<String, TableInfo.Column> _columnsLocations = new HashMap<String, TableInfo.Column>(8);
        _columnsLocations.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocations.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocations.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocations.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocations.put("provider", new TableInfo.Column("provider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocations.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocations.put("outsidePerimeter", new TableInfo.Column("outsidePerimeter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocations.put("stateColour", new TableInfo.Column("stateColour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocations = new TableInfo("Locations", _columnsLocations, _foreignKeysLocations, _indicesLocations);
        final TableInfo _existingLocations = TableInfo.read(db, "Locations");
        if (!_infoLocations.equals(_existingLocations)) {
          return new RoomOpenHelper.ValidationResult(false, "Locations(com.belrorix.android.apis.features.proximity.intersections.model.LocationEntry).\n"
                  + " Expected:\n" + _infoLocations + "\n"
                  + " Found:\n" + _existingLocations);
        }
        // Checked last, so it is reached only when the other three tables match.
        final HashMap<String, TableInfo.Column> _columnsLocationSending = new HashMap<String, TableInfo.Column>(5);
        _columnsLocationSending.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationSending.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationSending.put("firstLocationTs", new TableInfo.Column("firstLocationTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationSending.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationSending.put("success", new TableInfo.Column("success", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationSending = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationSending = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationSending = new TableInfo("LocationSending", _columnsLocationSending, _foreignKeysLocationSending, _indicesLocationSending);
        final TableInfo _existingLocationSending = TableInfo.read(db, "LocationSending");
        if (!_infoLocationSending.equals(_existingLocationSending)) {
          return new RoomOpenHelper.ValidationResult(false, "LocationSending(com.belrorix.android.apis.features.proximity.intersections.model.LocationSentEntry).\n"
                  + " Expected:\n" + _infoLocationSending + "\n"
                  + " Found:\n" + _existingLocationSending);
        }
        // Reached only when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a54cc61fd76cf8eeb27b84bea1db93a6", "27052b43201506b987a848d9f5abbf13");
    // The helper takes its context and file name from the Room configuration, and the
    // configuration's factory creates it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views, so the maps are empty and only the four named tables are
    // watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Encounters", "Almanac", "Locations", "LocationSending");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since emptying every table and vacuuming can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Encounters`");
      _db.execSQL("DELETE FROM `Almanac`");
      _db.execSQL("DELETE FROM `Locations`");
      _db.execSQL("DELETE FROM `LocationSending`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even when a delete fails; the full checkpoint writes the WAL back into the database
      // file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open; otherwise it shrinks the file.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO class to the type converters it needs; LocationsDao_Impl lists none.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LocationsDao.class, LocationsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AlmanacDao.class, AlmanacDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EncountersDao.class, EncountersDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LocationSendDao.class, LocationSendDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // With no auto-migration specs and no auto-migrations, moving between schema versions depends
    // only on the migrations in the configuration.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public LocationsDao locationsDao() {
    // Returns without locking once the DAO exists; the second null check under the lock keeps two
    // threads from creating two instances.
    if (_locationsDao != null) {
      return _locationsDao;
    } else {
      synchronized(this) {
        if(_locationsDao == null) {
          _locationsDao = new LocationsDao_Impl(this);
        }
        return _locationsDao;
      }
    }
  }

  /**
   * Same one-instance rule for AlmanacDao; all four getters lock on the database object itself.
   */
  @Override
  public AlmanacDao almanacDao() {
    if (_almanacDao != null) {
      return _almanacDao;
    } else {
      synchronized(this) {
        if(_almanacDao == null) {
          _almanacDao = new AlmanacDao_Impl(this);
        }
        return _almanacDao;
      }
    }
  }

  /**
   * EncountersDao is likewise created once, on the first call.
   */
  @Override
  public EncountersDao encountersDao() {
    if (_encountersDao != null) {
      return _encountersDao;
    } else {
      synchronized(this) {
        if(_encountersDao == null) {
          _encountersDao = new EncountersDao_Impl(this);
        }
        return _encountersDao;
      }
    }
  }

  /**
   * Returns the LocationSendDao under a name that differs from its type; it is created once, on
   * first call, like the others.
   */
  @Override
  public LocationSendDao lastLocationSentDao() {
    if (_locationSendDao != null) {
      return _locationSendDao;
    } else {
      synchronized(this) {
        if(_locationSendDao == null) {
          _locationSendDao = new LocationSendDao_Impl(this);
        }
        return _locationSendDao;
      }
    }
  }
}
