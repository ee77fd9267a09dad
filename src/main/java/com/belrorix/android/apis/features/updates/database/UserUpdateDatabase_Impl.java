/*
 * Implements a Room database holding a single table, UserUpdate, at schema version 1. When the
 * file is first created, it builds the table. On each open, it checks the stored table against the
 * expected column list and fails the open if they differ. During a destructive migration, it drops
 * the table and notifies the registered callbacks. The DAO is built lazily, once per database
 * instance, and the invalidation tracker watches only UserUpdate. clearAllTables empties the table
 * inside a transaction, then checkpoints the write-ahead log and vacuums.
 */
package com.belrorix.android.apis.features.updates.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.belrorix.android.apis.features.updates.dao.UserUpdateDao;
import com.belrorix.android.apis.features.updates.dao.UserUpdateDao_Impl;


import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserUpdateDatabase_Impl extends UserUpdateDatabase {
  /**
   * Volatile so that the unlocked fast path in userUpdateDao sees a fully built instance that was
   * published inside the synchronized block.
   */
  private volatile UserUpdateDao _userUpdateDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version. RoomOpenHelper calls createAllTables for a
    // new file, onValidateSchema when opening, and dropAllTables during a destructive migration.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Each column's type and NOT NULL flag must match its entry in onValidateSchema exactly,
        // or every open fails validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `UserUpdate` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `iconUrl` TEXT, `allowText` INTEGER NOT NULL, `sendLocation` INTEGER NOT NULL, `statusAction` INTEGER NOT NULL, `actionObjectId` TEXT, `templateId` INTEGER NOT NULL, `categoryDesc` TEXT, `userText` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash, which RoomOpenHelper compares with the hash passed to
        // its constructor to notice schema changes made without a version bump.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '99264cd71681a34731cc0c8c2f943699')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `UserUpdate`");
        // mCallbacks stays null when no callbacks were registered, so each loop is guarded.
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
        // The tracker is set up before the registered callbacks' onOpen runs, so those callbacks
        // see it ready.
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
        // Runs before any migration step, so migrations work on a database without the FTS sync
        // triggers.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsUserUpdate = new HashMap<String, TableInfo.Column>(10);
        // The fourth argument is the primary-key position: 1 makes id the first key column, and 0
        // on the other columns keeps them out of the key.
        _columnsUserUpdate.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsUserUpdate.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsUserUpdate.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, 1));
        _columnsUserUpdate.put("allowText", new TableInfo.Column("allowText", "INTEGER", true, 0, null, 1));
        _columnsUserUpdate.put("sendLocation", new TableInfo.Column("sendLocation", "INTEGER", true, 0, null, 1));
        _columnsUserUpdate.put("statusAction", new TableInfo.Column("statusAction", "INTEGER", true, 0, null, 1));
        _columnsUserUpdate.put("actionObjectId", new TableInfo.Column("actionObjectId", "TEXT", false, 0, null, 1));
        _columnsUserUpdate.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 0, null, 1));
        _columnsUserUpdate.put("categoryDesc", new TableInfo.Column("categoryDesc", "TEXT", false, 0, null, 1));
        _columnsUserUpdate.put("userText", new TableInfo.Column("userText", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserUpdate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserUpdate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserUpdate = new TableInfo("UserUpdate", _columnsUserUpdate, _foreignKeysUserUpdate, _indicesUserUpdate);
        // Reads the real table layout from the file. equals compares columns, foreign keys and
        // indices, so any extra or altered column fails the check.
        final TableInfo _existingUserUpdate = TableInfo.read(db, "UserUpdate");
        if (!_infoUserUpdate.equals(_existingUserUpdate)) {
          // An invalid result makes the open fail with this message, which shows the expected and
          // found layouts side by side.
          return new RoomOpenHelper.ValidationResult(false, "UserUpdate(com.belrorix.android.apis.features.updates.model.UserUpdates.UserUpdate).\n"
                  + " Expected:\n" + _infoUserUpdate + "\n"
                  + " Found:\n" + _existingUserUpdate);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "99264cd71681a34731cc0c8c2f943699", "38337f1a2cb807a0695c1b64f138d8cf");
    // RoomOpenHelper is the callback, so the create, open and upgrade events from the underlying
    // helper reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqBuilder);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The shadow-table and view maps are empty because the only observed name is the plain table
    // UserUpdate.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UserUpdate");
  }

  @Override
  public void clearAllTables() {
    // Blocking work, so calls from the main thread are rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `UserUpdate`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction has ended. VACUUM is skipped while an
      // outer transaction is still open, because SQLite does not allow it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keys the converters that the DAO implementation reports by the DAO interface class.
    _typeConvertersMap.put(UserUpdateDao.class, UserUpdateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // There are no auto-migrations, so this returns a fixed empty list.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public UserUpdateDao userUpdateDao() {
    // Double-checked locking: the common path reads the volatile field without locking, and the
    // lock only serializes first creation.
    if (_userUpdateDao != null) {
      return _userUpdateDao;
    } else {
      synchronized(this) {
        if(_userUpdateDao == null) {
          _userUpdateDao = new UserUpdateDao_Impl(this);
        }
        return _userUpdateDao;
      }
    }
  }
}
