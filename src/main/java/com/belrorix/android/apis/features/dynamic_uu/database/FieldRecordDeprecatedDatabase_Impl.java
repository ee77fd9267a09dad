/*
 * Implements the SQLite side of FieldRecordDeprecatedDatabase for Room: one FieldRecordDeprecated
 * table with 51 columns keyed by id, at schema version 3. createOpenHelper hands a RoomOpenHelper
 * delegate to the configured SQLite helper factory, and that delegate's hooks create, drop, open
 * and validate the table when the file is created, upgraded or opened. Opening stores the
 * connection in mDatabase and starts the invalidation tracker, which watches only this table. The
 * DAO is built lazily on first request and then shared, while clearAllTables empties the table and
 * compacts the file.
 */
package com.belrorix.android.apis.features.dynamic_uu.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.belrorix.android.apis.features.dynamic_uu.dao.FieldRecordDeprecatedDao;
import com.belrorix.android.apis.features.dynamic_uu.dao.FieldRecordDeprecatedDao_Impl;

import androidx.room.util.DBUtil;

import androidx.room.migration.AutoMigrationSpec;


import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FieldRecordDeprecatedDatabase_Impl extends FieldRecordDeprecatedDatabase {
  // Lazily set by fieldRecordDeprecatedDao(); volatile so a thread that skips the lock still sees
  // a fully constructed DAO.
  private volatile FieldRecordDeprecatedDao _fieldRecordDeprecatedDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 3 passed to Delegate is the schema version; the two strings after the delegate are the
    // identity and legacy hashes that RoomOpenHelper compares with the row stored in
    // room_master_table to detect a schema that no longer matches this code.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Columns are backquoted because names such as order and values are SQL keywords; IF NOT
        // EXISTS makes a repeated run harmless, and every NOT NULL here must match a notNull flag
        // of true in onValidateSchema or validation fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FieldRecordDeprecated` (`templateId` INTEGER NOT NULL, `title` TEXT, `id` INTEGER NOT NULL, `type` TEXT NOT NULL, `value` TEXT, `cols` INTEGER NOT NULL, `rows` INTEGER NOT NULL, `order` INTEGER NOT NULL, `selectedValues` INTEGER NOT NULL, `values` TEXT, `maxlength` TEXT, `repeatdirection` TEXT, `showinopenmissionclient` INTEGER, `mandatory` INTEGER, `readonly` INTEGER, `pdfFieldName` TEXT, `historyItemsCount` INTEGER NOT NULL, `wspath` TEXT, `wsurl` TEXT, `ismulti` INTEGER, `isautocomplete` INTEGER, `targetControlID` TEXT, `filterType` TEXT, `wSvalue` TEXT, `colspan` TEXT, `conditions` TEXT, `showinopenmission` TEXT, `maxTextLength` TEXT, `disable` TEXT, `selecte` TEXT, `autocompletedatasource` TEXT, `searchable` TEXT, `wStext` TEXT, `showInClient` INTEGER, `showInReport` INTEGER, `showInServer` INTEGER, `xmlNodeName` TEXT, `parsedValue` TEXT, `sectionHeader` TEXT, `isRequired` INTEGER, `isMobileRequired` INTEGER, `dataItem` TEXT, `extenders` TEXT, `assetTypeId` TEXT, `updateTime` TEXT, `setAsTitlename` TEXT, `searchableField` TEXT, `previewImageURL` TEXT, `controlToCompareTo` TEXT, `preventUserReportStatus` INTEGER, `fieldValue` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single hash row, so after a drop-and-recreate the stored hash
        // is overwritten rather than duplicated; the value must equal the first hash given to
        // RoomOpenHelper.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1d67caead0cd226c058259c0c0ae68eb')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the entity table is dropped; room_master_table survives and its hash row is
        // rewritten by createAllTables on the same pass.
        db.execSQL("DROP TABLE IF EXISTS `FieldRecordDeprecated`");
        // Registered callbacks learn of the data loss after the drop; a null list simply means
        // none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs only when the file is first created, after createAllTables, so callbacks see the
        // finished schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase must be set before the tracker is initialised, because the tracker uses this
        // connection; user onOpen callbacks run last, once both are ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Runs before any migration step so that migrations do not trip over trigger definitions.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The expected schema is rebuilt in memory column by column; each Column takes name, type
        // affinity, notNull, primary-key position and default value, and all 51 entries must agree
        // with the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsFieldRecordDeprecated = new HashMap<String, TableInfo.Column>(51);
        _columnsFieldRecordDeprecated.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 0, null, 1));
        _columnsFieldRecordDeprecated.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        // id is the only column with primary-key position 1; every other column has 0, matching
        // PRIMARY KEY(`id`).
        _columnsFieldRecordDeprecated.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFieldRecordDeprecated.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsFieldRecordDeprecated.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("cols", new TableInfo.Column("cols", "INTEGER", true, 0, null, 1));
        _columnsFieldRecordDeprecated.put("rows", new TableInfo.Column("rows", "INTEGER", true, 0, null, 1));
        _columnsFieldRecordDeprecated.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsFieldRecordDeprecated.put("selectedValues", new TableInfo.Column("selectedValues", "INTEGER", true, 0, null, 1));
        _columnsFieldRecordDeprecated.put("values", new TableInfo.Column("values", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("maxlength", new TableInfo.Column("maxlength", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("repeatdirection", new TableInfo.Column("repeatdirection", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("showinopenmissionclient", new TableInfo.Column("showinopenmissionclient", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("mandatory", new TableInfo.Column("mandatory", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("readonly", new TableInfo.Column("readonly", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("pdfFieldName", new TableInfo.Column("pdfFieldName", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("historyItemsCount", new TableInfo.Column("historyItemsCount", "INTEGER", true, 0, null, 1));
        _columnsFieldRecordDeprecated.put("wspath", new TableInfo.Column("wspath", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("wsurl", new TableInfo.Column("wsurl", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("ismulti", new TableInfo.Column("ismulti", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("isautocomplete", new TableInfo.Column("isautocomplete", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("targetControlID", new TableInfo.Column("targetControlID", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("filterType", new TableInfo.Column("filterType", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("wSvalue", new TableInfo.Column("wSvalue", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("colspan", new TableInfo.Column("colspan", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("conditions", new TableInfo.Column("conditions", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("showinopenmission", new TableInfo.Column("showinopenmission", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("maxTextLength", new TableInfo.Column("maxTextLength", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("disable", new TableInfo.Column("disable", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("selecte", new TableInfo.Column("selecte", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("autocompletedatasource", new TableInfo.Column("autocompletedatasource", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("searchable", new TableInfo.Column("searchable", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("wStext", new TableInfo.Column("wStext", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("showInClient", new TableInfo.Column("showInClient", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("showInReport", new TableInfo.Column("showInReport", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("showInServer", new TableInfo.Column("showInServer", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("xmlNodeName", new TableInfo.Column("xmlNodeName", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("parsedValue", new TableInfo.Column("parsedValue", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("sectionHeader", new TableInfo.Column("sectionHeader", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("isRequired", new TableInfo.Column("isRequired", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("isMobileRequired", new TableInfo.Column("isMobileRequired", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("dataItem", new TableInfo.Column("dataItem", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("extenders", new TableInfo.Column("extenders", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("assetTypeId", new TableInfo.Column("assetTypeId", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("setAsTitlename", new TableInfo.Column("setAsTitlename", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("searchableField", new TableInfo.Column("searchableField", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("previewImageURL", new TableInfo.Column("previewImageURL", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("controlToCompareTo", new TableInfo.Column("controlToCompareTo", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("preventUserReportStatus", new TableInfo.Column("preventUserReportStatus", "INTEGER", false, 0, null, 1));
        // fieldValue is the last NOT NULL TEXT column, so a migration that adds it must also
        // supply a value for existing rows.
        _columnsFieldRecordDeprecated.put("fieldValue", new TableInfo.Column("fieldValue", "TEXT", true, 0, null, 1));
        // Both sets are empty because the table declares no foreign keys or indices; an index
        // added in SQL but not here would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFieldRecordDeprecated = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFieldRecordDeprecated = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFieldRecordDeprecated = new TableInfo("FieldRecordDeprecated", _columnsFieldRecordDeprecated, _foreignKeysFieldRecordDeprecated, _indicesFieldRecordDeprecated);
        // TableInfo.read inspects the live table, so a migration that changes a type, nullability
        // or key makes the two objects unequal.
        final TableInfo _existingFieldRecordDeprecated = TableInfo.read(db, "FieldRecordDeprecated");
        if (! _infoFieldRecordDeprecated.equals(_existingFieldRecordDeprecated)) {
          // The false result carries both table descriptions, letting the failure show exactly
          // which columns differ between expected and found.
          return new RoomOpenHelper.ValidationResult(false, "FieldRecordDeprecated(com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated).\n"
                  + " Expected:\n" + _infoFieldRecordDeprecated + "\n"
                  + " Found:\n" + _existingFieldRecordDeprecated);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1d67caead0cd226c058259c0c0ae68eb", "d6baae916c604e455ebbf5d44c930ee7");
    // The file name from the Room configuration and this callback are passed on, so whichever
    // helper the factory builds will call back into the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist, so both maps stay empty and only
    // FieldRecordDeprecated is watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FieldRecordDeprecated");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming can take long, so this refuses to run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a Room transaction so observers are notified once when it ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FieldRecordDeprecated`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction comes first in finally so the cleanup steps below run even if the
      // delete threw.
      super.endTransaction();
      // A full WAL checkpoint writes pending pages into the main file, letting the following
      // VACUUM actually shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO class to the converter classes its implementation needs, so Room can check they
    // were supplied to the builder.
    _typeConvertersMap.put(FieldRecordDeprecatedDao.class, FieldRecordDeprecatedDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set means no auto-migration specs have to be registered.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are defined, so schema changes rely on migrations supplied through the
    // builder.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public FieldRecordDeprecatedDao fieldRecordDeprecatedDao() {
    // Fast path: once the DAO exists it is returned without taking the lock.
    if (_fieldRecordDeprecatedDao != null) {
      return _fieldRecordDeprecatedDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two threads racing on the first call still create only
        // one DAO.
        if(_fieldRecordDeprecatedDao == null) {
          _fieldRecordDeprecatedDao = new FieldRecordDeprecatedDao_Impl(this);
        }
        return _fieldRecordDeprecatedDao;
      }
    }
  }
}
