/*
 * Room database implementation that stores a single table, FieldRecord, and hands out one shared
 * DAO for it. createOpenHelper wraps a RoomOpenHelper delegate in the SupportSQLiteOpenHelper
 * produced by the configuration's factory. That delegate creates, drops and validates the table
 * and notifies registered callbacks. On open, the delegate stores the connection and starts the
 * invalidation tracker, which watches FieldRecord so observers learn of row changes.
 * clearAllTables empties the table in a transaction, then checkpoints and vacuums the file.
 * fieldRecordDao builds the DAO once, under double-checked locking, and every caller reuses that
 * instance.
 */
package com.belrorix.android.apis.features.dynamic.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.belrorix.android.apis.features.dynamic.dao.FieldRecordDao;
import com.belrorix.android.apis.features.dynamic.dao.FieldRecordDao_Impl;


import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FieldRecordDatabase_Impl extends FieldRecordDatabase {
  /**
   * Volatile is required by the double-checked locking in fieldRecordDao, so a thread reading
   * without the lock sees a fully constructed DAO rather than a partly published one.
   */
  private volatile FieldRecordDao _fieldRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 10; the two hash strings passed after it let
    // RoomOpenHelper check that the stored schema identity matches this class.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Seven columns are NOT NULL (isHidden, isMandatoryPresented, templateId, id, type, order,
        // fieldValue) and id alone is the primary key. Every name is backtick-quoted because
        // `order` and `values` are SQL keywords. Any change here must be mirrored column for
        // column in onValidateSchema, or validation fails on the next open.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FieldRecord` (`isHidden` INTEGER NOT NULL, `isMandatoryPresented` INTEGER NOT NULL, `templateId` INTEGER NOT NULL, `title` TEXT, `id` INTEGER NOT NULL, `type` TEXT NOT NULL, `value` TEXT, `cols` INTEGER, `rows` INTEGER, `order` INTEGER NOT NULL, `selectedValues` TEXT, `values` TEXT, `maxlength` TEXT, `repeatdirection` TEXT, `showinopenmissionclient` INTEGER, `mandatory` INTEGER, `readonly` INTEGER, `pdfFieldName` TEXT, `historyItemsCount` INTEGER, `wspath` TEXT, `wsurl` TEXT, `ismulti` INTEGER, `isautocomplete` INTEGER, `targetControlID` TEXT, `filterType` TEXT, `wSvalue` TEXT, `colspan` TEXT, `conditions` TEXT, `showinopenmission` TEXT, `maxTextLength` TEXT, `disable` TEXT, `selecte` TEXT, `autocompletedatasource` TEXT, `searchable` TEXT, `wStext` TEXT, `showInClient` INTEGER, `showInReport` INTEGER, `showInServer` INTEGER, `xmlNodeName` TEXT, `parsedValue` TEXT, `sectionHeader` TEXT, `isRequired` INTEGER, `isMobileRequired` INTEGER, `dataItem` TEXT, `extenders` TEXT, `assetTypeId` TEXT, `updateTime` TEXT, `setAsTitlename` TEXT, `searchableField` TEXT, `previewImageURL` TEXT, `controlToCompareTo` TEXT, `preventUserReportStatus` INTEGER, `fieldValue` TEXT NOT NULL, `lastStatus` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row under the fixed id, overwriting it on
        // re-creation. The hash written here is the first hash given to RoomOpenHelper below, so a
        // later open recognises the schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '78bf3b9df83ad3aa8f8dfa04fd9fd459')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Used for destructive migration: the table is dropped first, then each callback's
        // onDestructiveMigration runs, so callbacks see the database without the old table.
        db.execSQL("DROP TABLE IF EXISTS `FieldRecord`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // mCallbacks may be null when no callbacks were registered, so every notification loop is
        // guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The connection is stored and the invalidation tracker initialised before any callback's
        // onOpen runs, so callbacks work against a fully prepared database.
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
        // Any FTS sync triggers are removed before migrations run so they cannot fire against
        // tables being altered.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected shape of FieldRecord, one entry per column, 54 in all, matching the CREATE
        // statement. The third argument marks NOT NULL and the fourth is the column's position in
        // the primary key, zero for non-key columns.
        final HashMap<String, TableInfo.Column> _columnsFieldRecord = new HashMap<String, TableInfo.Column>(54);
        _columnsFieldRecord.put("isHidden", new TableInfo.Column("isHidden", "INTEGER", true, 0, null, 1));
        _columnsFieldRecord.put("isMandatoryPresented", new TableInfo.Column("isMandatoryPresented", "INTEGER", true, 0, null, 1));
        _columnsFieldRecord.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 0, null, 1));
        _columnsFieldRecord.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        // id is the only column with primary-key position 1, matching PRIMARY KEY(`id`) in the
        // CREATE statement.
        _columnsFieldRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFieldRecord.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsFieldRecord.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("cols", new TableInfo.Column("cols", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("rows", new TableInfo.Column("rows", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsFieldRecord.put("selectedValues", new TableInfo.Column("selectedValues", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("values", new TableInfo.Column("values", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("maxlength", new TableInfo.Column("maxlength", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("repeatdirection", new TableInfo.Column("repeatdirection", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("showinopenmissionclient", new TableInfo.Column("showinopenmissionclient", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("mandatory", new TableInfo.Column("mandatory", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("readonly", new TableInfo.Column("readonly", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("pdfFieldName", new TableInfo.Column("pdfFieldName", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("historyItemsCount", new TableInfo.Column("historyItemsCount", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("wspath", new TableInfo.Column("wspath", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("wsurl", new TableInfo.Column("wsurl", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("ismulti", new TableInfo.Column("ismulti", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("isautocomplete", new TableInfo.Column("isautocomplete", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("targetControlID", new TableInfo.Column("targetControlID", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("filterType", new TableInfo.Column("filterType", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("wSvalue", new TableInfo.Column("wSvalue", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("colspan", new TableInfo.Column("colspan", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("conditions", new TableInfo.Column("conditions", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("showinopenmission", new TableInfo.Column("showinopenmission", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("maxTextLength", new TableInfo.Column("maxTextLength", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("disable", new TableInfo.Column("disable", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("selecte", new TableInfo.Column("selecte", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("autocompletedatasource", new TableInfo.Column("autocompletedatasource", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("searchable", new TableInfo.Column("searchable", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("wStext", new TableInfo.Column("wStext", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("showInClient", new TableInfo.Column("showInClient", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("showInReport", new TableInfo.Column("showInReport", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("showInServer", new TableInfo.Column("showInServer", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("xmlNodeName", new TableInfo.Column("xmlNodeName", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("parsedValue", new TableInfo.Column("parsedValue", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("sectionHeader", new TableInfo.Column("sectionHeader", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("isRequired", new TableInfo.Column("isRequired", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("isMobileRequired", new TableInfo.Column("isMobileRequired", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("dataItem", new TableInfo.Column("dataItem", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("extenders", new TableInfo.Column("extenders", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("assetTypeId", new TableInfo.Column("assetTypeId", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("setAsTitlename", new TableInfo.Column("setAsTitlename", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("searchableField", new TableInfo.Column("searchableField", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("previewImageURL", new TableInfo.Column("previewImageURL", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("controlToCompareTo", new TableInfo.Column("controlToCompareTo", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("preventUserReportStatus", new TableInfo.Column("preventUserReportStatus", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("fieldValue", new TableInfo.Column("fieldValue", "TEXT", true, 0, null, 1));
        _columnsFieldRecord.put("lastStatus", new TableInfo.Column("lastStatus", "TEXT", false, 0, null, 1));
        // The table is expected to have no foreign keys and no indices, so these sets stay empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFieldRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFieldRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFieldRecord = new TableInfo("FieldRecord", _columnsFieldRecord, _foreignKeysFieldRecord, _indicesFieldRecord);
        // Reads the definition actually present in the database file so it can be compared field
        // by field with the expected TableInfo.
        final TableInfo _existingFieldRecord = TableInfo.read(db, "FieldRecord");
        // On mismatch the result carries both the expected and the found description, which
        // RoomOpenHelper reports as an error on open. Example: if the file stores `title` as NOT
        // NULL, the notNull flags differ and validation fails.
        if (! _infoFieldRecord.equals(_existingFieldRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "FieldRecord(com.belrorix.android.apis.features.dynamic.model.FieldRecord).\n"
                  + " Expected:\n" + _infoFieldRecord + "\n"
                  + " Found:\n" + _existingFieldRecord);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "78bf3b9df83ad3aa8f8dfa04fd9fd459", "ea86f76b6ca949730307ae1ba032c065");
    // The helper uses the configured context and name and installs the RoomOpenHelper as its
    // callback, so create, upgrade and open events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only FieldRecord is observed; there are no FTS shadow tables or views, so both maps are
    // empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FieldRecord");
  }

  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, because the delete and VACUUM below are blocking
    // disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction opened through the base class so Room's own
      // transaction handling applies.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FieldRecord`");
      super.setTransactionSuccessful();
    } finally {
      // Cleanup is in finally so the transaction always ends, even when the delete throws.
      super.endTransaction();
      // A full WAL checkpoint writes logged pages back to the main file. VACUUM is skipped while a
      // transaction is still open, since SQLite refuses to vacuum inside one, for example when the
      // caller had an outer transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Converter requirements are keyed by DAO class, so Room can check that the converters each
    // DAO needs were provided.
    _typeConvertersMap.put(FieldRecordDao.class, FieldRecordDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are needed, so an empty mutable set is returned.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Returns an empty list, so this class supplies no automatic migrations.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public FieldRecordDao fieldRecordDao() {
    // Fast path: once the DAO exists it is returned without taking the lock.
    if (_fieldRecordDao != null) {
      return _fieldRecordDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock so two threads that both saw null on the fast path still
        // create only one DAO.
        if(_fieldRecordDao == null) {
          _fieldRecordDao = new FieldRecordDao_Impl(this);
        }
        return _fieldRecordDao;
      }
    }
  }
}
