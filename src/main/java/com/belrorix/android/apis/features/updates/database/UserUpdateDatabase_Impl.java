package com.belrorix.android.apis.features.updates.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import com.belrorix.android.apis.features.updates.dao.UserUpdateDao;
import com.belrorix.android.apis.features.updates.dao.UserUpdateDao_Impl;

import i5.h_2;
import i5.i_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserUpdateDatabase_Impl extends UserUpdateDatabase {
  private volatile UserUpdateDao _userUpdateDao;

  @Override
  protected i_2 createOpenHelper(final DatabaseConfiguration configuration) {
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(h_2 db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `UserUpdate` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `iconUrl` TEXT, `allowText` INTEGER NOT NULL, `sendLocation` INTEGER NOT NULL, `statusAction` INTEGER NOT NULL, `actionObjectId` TEXT, `templateId` INTEGER NOT NULL, `categoryDesc` TEXT, `userText` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '99264cd71681a34731cc0c8c2f943699')");
      }

      @Override
      public void dropAllTables(h_2 db) {
        db.execSQL("DROP TABLE IF EXISTS `UserUpdate`");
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
      public RoomOpenHelper.ValidationResult onValidateSchema(
          h_2 db) {
        final HashMap<String, f5.e_2.a_2> _columnsUserUpdate = new HashMap<String, f5.e_2.a_2>(10);
        _columnsUserUpdate.put("id", new f5.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsUserUpdate.put("name", new f5.e_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsUserUpdate.put("iconUrl", new f5.e_2.a_2("iconUrl", "TEXT", false, 0, null, 1));
        _columnsUserUpdate.put("allowText", new f5.e_2.a_2("allowText", "INTEGER", true, 0, null, 1));
        _columnsUserUpdate.put("sendLocation", new f5.e_2.a_2("sendLocation", "INTEGER", true, 0, null, 1));
        _columnsUserUpdate.put("statusAction", new f5.e_2.a_2("statusAction", "INTEGER", true, 0, null, 1));
        _columnsUserUpdate.put("actionObjectId", new f5.e_2.a_2("actionObjectId", "TEXT", false, 0, null, 1));
        _columnsUserUpdate.put("templateId", new f5.e_2.a_2("templateId", "INTEGER", true, 0, null, 1));
        _columnsUserUpdate.put("categoryDesc", new f5.e_2.a_2("categoryDesc", "TEXT", false, 0, null, 1));
        _columnsUserUpdate.put("userText", new f5.e_2.a_2("userText", "TEXT", false, 0, null, 1));
        final HashSet<f5.e_2.c_2> _foreignKeysUserUpdate = new HashSet<f5.e_2.c_2>(0);
        final HashSet<f5.e_2.e_3> _indicesUserUpdate = new HashSet<f5.e_2.e_3>(0);
        final f5.e_2 _infoUserUpdate = new f5.e_2("UserUpdate", _columnsUserUpdate, _foreignKeysUserUpdate, _indicesUserUpdate);
        final f5.e_2 _existingUserUpdate = f5.e_2.a(db, "UserUpdate");
        if (!_infoUserUpdate.equals(_existingUserUpdate)) {
          return new RoomOpenHelper.ValidationResult(false, "UserUpdate(com.belrorix.android.apis.features.updates.model.UserUpdates.UserUpdate).\n"
                  + " Expected:\n" + _infoUserUpdate + "\n"
                  + " Found:\n" + _existingUserUpdate);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "99264cd71681a34731cc0c8c2f943699", "38337f1a2cb807a0695c1b64f138d8cf");
    final i_2.b_2 _sqBuilder = i_2.b_2.a(configuration.a).d(configuration.b).c(_openHelper).b();
    final i_2 _helper = configuration.c.create(_sqBuilder);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UserUpdate");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final h_2 _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `UserUpdate`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserUpdateDao.class, UserUpdateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends e5.b_2>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends e5.b_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends e5.b_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<e5.c_2> getAutoMigrations(
      Map<Class<? extends e5.b_2>, e5.b_2> autoMigrationSpecsMap) {
    final List<e5.c_2> _autoMigrations = Arrays.asList(new e5.c_2[0]);
    return _autoMigrations;
  }

  @Override
  public UserUpdateDao userUpdateDao() {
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
