/*
 * Builds and maintains a three-table SQLite store (PoiExtendedData, GeofenceExtendedData,
 * TaskEntity) through the Room library. createOpenHelper hands Room a delegate that creates, drops
 * and checks those tables against a fixed column layout, then wraps it in the configured SQLite
 * open helper. On each open the delegate stores the database and starts invalidation tracking over
 * the same three table names that createInvalidationTracker lists. DAOs are created lazily, once
 * per instance, and all share this object as their database. Table names must stay identical
 * across createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables, or one path will address a table the others don't know.
 */
package com.pelberen.sdk.services.mapEntityService.mapDbHelper;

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

public final class MapEntityDbHelper_Impl extends MapEntityDbHelper {
  /**
   * Each DAO field is volatile so that the unsynchronized null check in its accessor sees a fully
   * constructed instance published by another thread under the lock; it stays null until the first
   * call.
   */
  private volatile PoiDao _poiDao;

  private volatile GeofenceDao _geofenceDao;

  private volatile TaskDao _taskDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 passed to the delegate is the schema version that RoomOpenHelper compares with the
    // version stored in the file to choose between onCreate, a migration or a destructive rebuild
    // through dropAllTables and createAllTables. The hash string passed after the delegate is the
    // same one written into room_master_table in createAllTables, so editing either one alone
    // makes the stored and expected values disagree on the next open.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table uses a TEXT id as its sole primary key, and IF NOT EXISTS lets this run
        // against a file that already holds some of the tables without failing. Columns declared
        // INTEGER NOT NULL here must match the not-null entries built in onValidateSchema, or
        // validation rejects the schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PoiExtendedData` (`symbol` TEXT, `perimeter` INTEGER NOT NULL, `location` TEXT, `geofenceId` TEXT, `exposure` TEXT, `editPermission` TEXT, `locationText` TEXT, `organizationId` TEXT, `severity` INTEGER NOT NULL, `color` TEXT, `id` TEXT NOT NULL, `type` TEXT, `displayName` TEXT, `description` TEXT, `createdBy` TEXT, `creatorId` TEXT, `updateBy` TEXT, `creationTimestamp` INTEGER NOT NULL, `updateTimestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GeofenceExtendedData` (`area` TEXT, `proximity` INTEGER NOT NULL, `active` INTEGER NOT NULL, `dynamicGroup` INTEGER NOT NULL, `affectedContacts` TEXT, `alertedContacts` TEXT, `receivers` TEXT, `alertOnEnter` INTEGER NOT NULL, `alertOnLeave` INTEGER NOT NULL, `alertOnEnterStyle` TEXT, `alertOnLeaveStyle` TEXT, `alarm` INTEGER NOT NULL, `editable` INTEGER NOT NULL, `organizationId` TEXT, `severity` INTEGER NOT NULL, `color` TEXT, `id` TEXT NOT NULL, `type` TEXT, `displayName` TEXT, `description` TEXT, `createdBy` TEXT, `creatorId` TEXT, `updateBy` TEXT, `creationTimestamp` INTEGER NOT NULL, `updateTimestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TaskEntity` (`geoloc` TEXT, `resolvedTimestamp` INTEGER NOT NULL, `startTimestamp` INTEGER, `assignees` TEXT, `media` TEXT, `organizationId` TEXT, `displayName` TEXT, `updateUser` TEXT, `creationTimestamp` INTEGER NOT NULL, `updateTimestamp` INTEGER NOT NULL, `createdByUser` TEXT, `status` TEXT, `serialId` INTEGER, `splashText` TEXT, `splashType` TEXT, `departmentId` TEXT, `reporterInfo` TEXT, `additionalInfo` TEXT, `metadata` TEXT, `location` TEXT, `communicationType` TEXT, `dispatchers` TEXT, `severity` INTEGER NOT NULL, `color` TEXT, `id` TEXT NOT NULL, `type` TEXT, `description` TEXT, `createdBy` TEXT, `creatorId` TEXT, `updateBy` TEXT, PRIMARY KEY(`id`))");
        // room_master_table keeps a single row with id 42; INSERT OR REPLACE overwrites that row
        // instead of adding a second one when the tables are recreated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4aca06930620cb94878d01cba522e934')");
      }

      // Removes the three data tables, then tells each registered callback that a destructive
      // migration happened; the null check covers a build with no callbacks. room_master_table is
      // not dropped here and is rewritten by the next createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `PoiExtendedData`");
        _db.execSQL("DROP TABLE IF EXISTS `GeofenceExtendedData`");
        _db.execSQL("DROP TABLE IF EXISTS `TaskEntity`");
        if (mCallbacks != null) {
          // The size is read once and callbacks are invoked in registration order.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Invoked after the tables exist on a fresh file; it only forwards to user callbacks, in
        // registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the invalidation tracker is set up on it and before user
        // callbacks run, so anything those callbacks trigger finds an opened database.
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
        // Runs before any migration step; the library call removes FTS sync triggers so migrations
        // start without them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected column is described by name, SQL type, a not-null flag and a primary-key
        // position (1 for id, 0 otherwise); the map capacity of 19 equals the column count. For
        // example, perimeter is expected as INTEGER and not null, so a file where perimeter allows
        // NULL reads back a different TableInfo and fails the equals check below.
        final HashMap<String, TableInfo.Column> _columnsPoiExtendedData = new HashMap<String, TableInfo.Column>(19);
        _columnsPoiExtendedData.put("symbol", new TableInfo.Column("symbol", "TEXT", false, 0, null, 1));
        _columnsPoiExtendedData.put("perimeter", new TableInfo.Column("perimeter", "INTEGER", true, 0, null, 1));
        _columnsPoiExtendedData.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, 1));
        _columnsPoiExtendedData.put("geofenceId", new TableInfo.Column("geofenceId", "TEXT", false, 0, null, 1));
        _columnsPoiExtendedData.put("exposure", new TableInfo.Column("exposure", "TEXT", false, 0, null, 1));
        _columnsPoiExtendedData.put("editPermission", new TableInfo.Column("editPermission", "TEXT", false, 0, null, 1));
        _columnsPoiExtendedData.put("locationText", new TableInfo.Column("locationText", "TEXT", false, 0, null, 1));
        _columnsPoiExtendedData.put("organizationId", new TableInfo.Column("organizationId", "TEXT", false, 0, null, 1));
        _columnsPoiExtendedData.put("severity", new TableInfo.Column("severity", "INTEGER", true, 0, null, 1));
        _columnsPoiExtendedData.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, 1));
        _columnsPoiExtendedData.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsPoiExtendedData.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsPoiExtendedData.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, 1));
        _columnsPoiExtendedData.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsPoiExtendedData.put("createdBy", new TableInfo.Column("createdBy", "TEXT", false, 0, null, 1));
        _columnsPoiExtendedData.put("creatorId", new TableInfo.Column("creatorId", "TEXT", false, 0, null, 1));
        _columnsPoiExtendedData.put("updateBy", new TableInfo.Column("updateBy", "TEXT", false, 0, null, 1));
        _columnsPoiExtendedData.put("creationTimestamp", new TableInfo.Column("creationTimestamp", "INTEGER", true, 0, null, 1));
        _columnsPoiExtendedData.put("updateTimestamp", new TableInfo.Column("updateTimestamp", "INTEGER", true, 0, null, 1));
        // Empty sets state that no foreign keys or indices are expected on this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoiExtendedData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoiExtendedData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPoiExtendedData = new TableInfo("PoiExtendedData", _columnsPoiExtendedData, _foreignKeysPoiExtendedData, _indicesPoiExtendedData);
        // TableInfo.read inspects the actual table in the open file. Validation stops at the first
        // table that differs, so a mismatch here leaves GeofenceExtendedData and TaskEntity
        // unchecked.
        final TableInfo _existingPoiExtendedData = TableInfo.read(_db, "PoiExtendedData");
        if (!_infoPoiExtendedData.equals(_existingPoiExtendedData)) {
          // The failure message names the table and its entity class and prints both layouts,
          // which shows exactly which column drifted.
          return new RoomOpenHelper.ValidationResult(false, "PoiExtendedData(com.pelberen.sdk.models.entities.poi.PoiExtendedData).\n"
                  + " Expected:\n" + _infoPoiExtendedData + "\n"
                  + " Found:\n" + _existingPoiExtendedData);
        }
        // Same check for GeofenceExtendedData, whose 25 expected columns include ten not-null
        // INTEGER columns that must line up with the NOT NULL declarations in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsGeofenceExtendedData = new HashMap<String, TableInfo.Column>(25);
        _columnsGeofenceExtendedData.put("area", new TableInfo.Column("area", "TEXT", false, 0, null, 1));
        _columnsGeofenceExtendedData.put("proximity", new TableInfo.Column("proximity", "INTEGER", true, 0, null, 1));
        _columnsGeofenceExtendedData.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, 1));
        _columnsGeofenceExtendedData.put("dynamicGroup", new TableInfo.Column("dynamicGroup", "INTEGER", true, 0, null, 1));
        _columnsGeofenceExtendedData.put("affectedContacts", new TableInfo.Column("affectedContacts", "TEXT", false, 0, null, 1));
        _columnsGeofenceExtendedData.put("alertedContacts", new TableInfo.Column("alertedContacts", "TEXT", false, 0, null, 1));
        _columnsGeofenceExtendedData.put("receivers", new TableInfo.Column("receivers", "TEXT", false, 0, null, 1));
        _columnsGeofenceExtendedData.put("alertOnEnter", new TableInfo.Column("alertOnEnter", "INTEGER", true, 0, null, 1));
        _columnsGeofenceExtendedData.put("alertOnLeave", new TableInfo.Column("alertOnLeave", "INTEGER", true, 0, null, 1));
        _columnsGeofenceExtendedData.put("alertOnEnterStyle", new TableInfo.Column("alertOnEnterStyle", "TEXT", false, 0, null, 1));
        _columnsGeofenceExtendedData.put("alertOnLeaveStyle", new TableInfo.Column("alertOnLeaveStyle", "TEXT", false, 0, null, 1));
        _columnsGeofenceExtendedData.put("alarm", new TableInfo.Column("alarm", "INTEGER", true, 0, null, 1));
        _columnsGeofenceExtendedData.put("editable", new TableInfo.Column("editable", "INTEGER", true, 0, null, 1));
        _columnsGeofenceExtendedData.put("organizationId", new TableInfo.Column("organizationId", "TEXT", false, 0, null, 1));
        _columnsGeofenceExtendedData.put("severity", new TableInfo.Column("severity", "INTEGER", true, 0, null, 1));
        _columnsGeofenceExtendedData.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, 1));
        _columnsGeofenceExtendedData.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsGeofenceExtendedData.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsGeofenceExtendedData.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, 1));
        _columnsGeofenceExtendedData.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsGeofenceExtendedData.put("createdBy", new TableInfo.Column("createdBy", "TEXT", false, 0, null, 1));
        _columnsGeofenceExtendedData.put("creatorId", new TableInfo.Column("creatorId", "TEXT", false, 0, null, 1));
        _columnsGeofenceExtendedData.put("updateBy", new TableInfo.Column("updateBy", "TEXT", false, 0, null, 1));
        _columnsGeofenceExtendedData.put("creationTimestamp", new TableInfo.Column("creationTimestamp", "INTEGER", true, 0, null, 1));
        _columnsGeofenceExtendedData.put("updateTimestamp", new TableInfo.Column("updateTimestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeofenceExtendedData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeofenceExtendedData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeofenceExtendedData = new TableInfo("GeofenceExtendedData", _columnsGeofenceExtendedData, _foreignKeysGeofenceExtendedData, _indicesGeofenceExtendedData);
        final TableInfo _existingGeofenceExtendedData = TableInfo.read(_db, "GeofenceExtendedData");
        if (!_infoGeofenceExtendedData.equals(_existingGeofenceExtendedData)) {
          return new RoomOpenHelper.ValidationResult(false, "GeofenceExtendedData(com.pelberen.sdk.models.entities.GeofenceExtendedData).\n"
                  + " Expected:\n" + _infoGeofenceExtendedData + "\n"
                  + " Found:\n" + _existingGeofenceExtendedData);
        }
        // TaskEntity expects 30 columns; startTimestamp and serialId are INTEGER but nullable,
        // matching their declarations without NOT NULL in createAllTables, while resolvedTimestamp
        // is not null.
        final HashMap<String, TableInfo.Column> _columnsTaskEntity = new HashMap<String, TableInfo.Column>(30);
        _columnsTaskEntity.put("geoloc", new TableInfo.Column("geoloc", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("resolvedTimestamp", new TableInfo.Column("resolvedTimestamp", "INTEGER", true, 0, null, 1));
        _columnsTaskEntity.put("startTimestamp", new TableInfo.Column("startTimestamp", "INTEGER", false, 0, null, 1));
        _columnsTaskEntity.put("assignees", new TableInfo.Column("assignees", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("media", new TableInfo.Column("media", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("organizationId", new TableInfo.Column("organizationId", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("updateUser", new TableInfo.Column("updateUser", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("creationTimestamp", new TableInfo.Column("creationTimestamp", "INTEGER", true, 0, null, 1));
        _columnsTaskEntity.put("updateTimestamp", new TableInfo.Column("updateTimestamp", "INTEGER", true, 0, null, 1));
        _columnsTaskEntity.put("createdByUser", new TableInfo.Column("createdByUser", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("serialId", new TableInfo.Column("serialId", "INTEGER", false, 0, null, 1));
        _columnsTaskEntity.put("splashText", new TableInfo.Column("splashText", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("splashType", new TableInfo.Column("splashType", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("departmentId", new TableInfo.Column("departmentId", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("reporterInfo", new TableInfo.Column("reporterInfo", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("additionalInfo", new TableInfo.Column("additionalInfo", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("communicationType", new TableInfo.Column("communicationType", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("dispatchers", new TableInfo.Column("dispatchers", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("severity", new TableInfo.Column("severity", "INTEGER", true, 0, null, 1));
        _columnsTaskEntity.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsTaskEntity.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("createdBy", new TableInfo.Column("createdBy", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("creatorId", new TableInfo.Column("creatorId", "TEXT", false, 0, null, 1));
        _columnsTaskEntity.put("updateBy", new TableInfo.Column("updateBy", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskEntity = new TableInfo("TaskEntity", _columnsTaskEntity, _foreignKeysTaskEntity, _indicesTaskEntity);
        final TableInfo _existingTaskEntity = TableInfo.read(_db, "TaskEntity");
        if (!_infoTaskEntity.equals(_existingTaskEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "TaskEntity(com.pelberen.sdk.models.entities.TaskEntity).\n"
                  + " Expected:\n" + _infoTaskEntity + "\n"
                  + " Found:\n" + _existingTaskEntity);
        }
        // Reached only when all three tables match their expected layouts; success carries a null
        // message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4aca06930620cb94878d01cba522e934", "122d10fe34dcbdd1fcdfdfbbd8a0fcef");
    // The platform helper is built with the configured context and name and with RoomOpenHelper as
    // its callback, so create, upgrade and open events from the factory's helper are routed
    // through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Returns a fresh one-element list holding a new MapDbMigration2To3 instance on each call.
   */
  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList(new Migration[]{new MapDbMigration2To3()});
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps mean no FTS shadow tables and no views are tracked; observers are keyed by the
    // three table names listed here, so a table missing from this list would never notify its
    // observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PoiExtendedData","GeofenceExtendedData","TaskEntity");
  }

  @Override
  public void clearAllTables() {
    // Rejects a call on the main thread unless main-thread queries are allowed, since emptying
    // every table and vacuuming block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes run in one transaction, so either every table is emptied or, if a
      // statement throws, none of the deletes is committed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PoiExtendedData`");
      _db.execSQL("DELETE FROM `GeofenceExtendedData`");
      _db.execSQL("DELETE FROM `TaskEntity`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is closed even when a DELETE throws; the
      // checkpoint and VACUUM below also run on that failure path.
      super.endTransaction();
      // A full WAL checkpoint moves logged pages into the main database file, and the returned
      // cursor is closed at once because only the side effect is wanted; VACUUM then rebuilds the
      // file to release space freed by the deletes.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller already had
      // an outer transaction open and the database is still in one after endTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converter classes its implementation reports as
    // required, so the base class can check that those converters were supplied when the database
    // was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PoiDao.class, PoiExtendedDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GeofenceDao.class, GeofenceExtendedDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TaskDao.class, TaskEntityDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PoiDao poiDao() {
    // Double-checked lazy creation: the first check avoids locking once the DAO exists, and the
    // second check inside synchronized(this) stops two threads that both saw null from building
    // two instances. Each DAO receives this database object.
    if (_poiDao != null) {
      return _poiDao;
    } else {
      synchronized(this) {
        if(_poiDao == null) {
          _poiDao = new PoiExtendedDataDao_Impl(this);
        }
        return _poiDao;
      }
    }
  }

  @Override
  public GeofenceDao geofenceDao() {
    // Same pattern as poiDao and the same lock on this, so the three accessors never initialize
    // their DAOs concurrently.
    if (_geofenceDao != null) {
      return _geofenceDao;
    } else {
      synchronized(this) {
        if(_geofenceDao == null) {
          _geofenceDao = new GeofenceExtendedDaoImpl(this);
        }
        return _geofenceDao;
      }
    }
  }

  @Override
  public TaskDao taskDao() {
    // Same lazy pattern for TaskEntityDaoImpl; after the first call, every later call returns the
    // same instance without taking the lock.
    if (_taskDao != null) {
      return _taskDao;
    } else {
      synchronized(this) {
        if(_taskDao == null) {
          _taskDao = new TaskEntityDaoImpl(this);
        }
        return _taskDao;
      }
    }
  }
}
