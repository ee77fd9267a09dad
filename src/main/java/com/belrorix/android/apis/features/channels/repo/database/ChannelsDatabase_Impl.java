/*
 * Sets up Room-backed SQLite storage for a single Channel table. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops, validates and opens the schema, then hands it to
 * the configured open-helper factory. onOpen stores the opened handle and starts invalidation
 * tracking, which createInvalidationTracker limits to Channel. The channels DAO is built lazily
 * and shared through one volatile field. clearAllTables empties the table in a transaction and
 * then compacts the file. No auto-migrations or auto-migration specs are declared.
 */
package com.belrorix.android.apis.features.channels.repo.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelsDatabase_Impl extends ChannelsDatabase {
  // Volatile, so a thread that sees a non-null value in channelsDao's unlocked check also sees a
  // fully constructed DAO.
  private volatile ChannelsDao _channelsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version. RoomOpenHelper compares the two identity-hash strings with
    // the value stored in room_master_table to detect a file whose schema differs from this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The nullability and primary key here must match onValidateSchema: each NOT NULL column
        // has notNull true there, and id is the only key. Changing one side alone makes validation
        // fail on open.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Channel` (`id` TEXT NOT NULL, `entityId` INTEGER NOT NULL, `externalId` TEXT, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `icon` TEXT, `membersCount` INTEGER NOT NULL, `lastConversionTime` INTEGER, `location` TEXT, `status` INTEGER, `isSelected` INTEGER NOT NULL, `lastMessageType` INTEGER NOT NULL, `lastMessageSender` TEXT, `lastMessageValue` TEXT, `lastMessageDate` INTEGER, `unreadMessagesCount` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `isMuteNotifications` INTEGER NOT NULL, `isMuteSpeaker` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `markForDeleted` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single identity row under a fixed id, so running creation
        // again overwrites the hash instead of failing on the primary key.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '03fc4c3569b671c81a7c0d006cfc1c59')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Channel`");
        // mCallbacks is null when no callbacks were registered. Otherwise each callback hears
        // about the destructive migration in registration order, after Channel is gone.
        if (mCallbacks != null) {
          final List<? extends RoomDatabase.Callback> _dgCb = (List<? extends RoomDatabase.Callback>)mCallbacks;
          for (int _i = 0, _size = _dgCb.size(); _i < _size; _i++) {
            _dgCb.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          final List<? extends RoomDatabase.Callback> _dgCb = (List<? extends RoomDatabase.Callback>)mCallbacks;
          for (int _i = 0, _size = _dgCb.size(); _i < _size; _i++) {
            _dgCb.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The handle is stored and the tracker initialised before user callbacks run, so an onOpen
        // callback already works against a tracked database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          final List<? extends RoomDatabase.Callback> _dgCb = (List<? extends RoomDatabase.Callback>)mCallbacks;
          for (int _i = 0, _size = _dgCb.size(); _i < _size; _i++) {
            _dgCb.get(_i).onOpen(db);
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
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Describes the expected table. Each column gives its name, SQL type, notNull flag and
        // primary-key position (1 for id, 0 for the rest), with no default value. The capacity of
        // 21 matches the 21 columns.
        final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<String, TableInfo.Column>(21);
        _columnsChannel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsChannel.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 0, null, 1));
        _columnsChannel.put("externalId", new TableInfo.Column("externalId", "TEXT", false, 0, null, 1));
        _columnsChannel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsChannel.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsChannel.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
        _columnsChannel.put("membersCount", new TableInfo.Column("membersCount", "INTEGER", true, 0, null, 1));
        _columnsChannel.put("lastConversionTime", new TableInfo.Column("lastConversionTime", "INTEGER", false, 0, null, 1));
        _columnsChannel.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, 1));
        _columnsChannel.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, 1));
        _columnsChannel.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, 1));
        _columnsChannel.put("lastMessageType", new TableInfo.Column("lastMessageType", "INTEGER", true, 0, null, 1));
        _columnsChannel.put("lastMessageSender", new TableInfo.Column("lastMessageSender", "TEXT", false, 0, null, 1));
        _columnsChannel.put("lastMessageValue", new TableInfo.Column("lastMessageValue", "TEXT", false, 0, null, 1));
        _columnsChannel.put("lastMessageDate", new TableInfo.Column("lastMessageDate", "INTEGER", false, 0, null, 1));
        _columnsChannel.put("unreadMessagesCount", new TableInfo.Column("unreadMessagesCount", "INTEGER", true, 0, null, 1));
        _columnsChannel.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, 1));
        _columnsChannel.put("isMuteNotifications", new TableInfo.Column("isMuteNotifications", "INTEGER", true, 0, null, 1));
        _columnsChannel.put("isMuteSpeaker", new TableInfo.Column("isMuteSpeaker", "INTEGER", true, 0, null, 1));
        _columnsChannel.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, 1));
        _columnsChannel.put("markForDeleted", new TableInfo.Column("markForDeleted", "INTEGER", true, 0, null, 1));
        // Empty sets: the table declares no foreign keys or indices, and equality below compares
        // these too.
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannel = new TableInfo("Channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
        // TableInfo.read loads the table as it exists on disk. For example, if name were nullable
        // on disk, equals would fail on that column and the Expected/Found text below would show
        // both descriptions.
        final TableInfo _existingChannel = TableInfo.read(db, "Channel");
        if (!_infoChannel.equals(_existingChannel)) {
          // A false result makes RoomOpenHelper reject the database and report this message
          // instead of opening it.
          return new RoomOpenHelper.ValidationResult(false, "Channel(com.belrorix.android.apis.features.channels.model.Channel).\n"
                  + " Expected:\n" + _infoChannel + "\n"
                  + " Found:\n" + _existingChannel);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "03fc4c3569b671c81a7c0d006cfc1c59", "d0704fb665f8fc54a0c2c63319710838");
    // The file name comes from the DatabaseConfiguration, and the factory chooses the concrete
    // helper that receives this callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only Channel is observed, with no shadow tables or views, so both maps stay empty. Observers
    // are notified after writes to Channel.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Channel");
  }

  @Override
  public void clearAllTables() {
    // Room rejects calls from the main thread here unless its configuration allows main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Channel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether or not it committed. A full WAL checkpoint
      // flushes the log, then VACUUM reclaims space. VACUUM is skipped while an outer transaction
      // is still open, because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room checks this map from DAO class to the converter classes it needs, so converters the DAO
    // requires must be supplied when the database is built.
    _typeConvertersMap.put(ChannelsDao.class, ChannelsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set, matching getAutoMigrations, which returns no migrations.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public ChannelsDao channelsDao() {
    // This is double-checked locking. The fast path skips the lock, and the null check is repeated
    // under this object's monitor so that racing threads never build two DAOs.
    if (_channelsDao != null) {
      return _channelsDao;
    } else {
      synchronized(this) {
        if(_channelsDao == null) {
          _channelsDao = new ChannelsDao_Impl(this);
        }
        return _channelsDao;
      }
    }
  }
}
