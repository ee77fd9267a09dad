package com.belrorix.android.apis.features.dynamic_uu.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import com.belrorix.android.apis.features.dynamic_uu.dao.FieldRecordDeprecatedDao;
import com.belrorix.android.apis.features.dynamic_uu.dao.FieldRecordDeprecatedDao_Impl;

import dbutil.DBUtil;
import dbutil.TableSchema;
import dbutil.TableSchema.ColumnSchema;
import dbutil.TableSchema.ForeignKeySchema;
import dbutil.TableSchema.IndexSchema;

import migration.AutoMigration;
import migration.AutoMigrationSpec;

import sqlitedb.DatabaseOpenHelper;
import sqlitedb.SqliteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FieldRecordDeprecatedDatabase_Impl extends FieldRecordDeprecatedDatabase {
  // Volatile so that a DAO published by one thread is fully visible to others reading it without
  // the lock.
  private volatile FieldRecordDeprecatedDao _fieldRecordDeprecatedDao;

  @Override
  protected DatabaseOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Schema version 3. Changing the table means raising this number and updating the identity
    // hash in both places where it appears.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SqliteDatabase db) {
        // The columns, types and NOT NULL flags here must match the map in onValidateSchema
        // exactly, or a freshly created database fails its own validation. `order`, `values` and
        // `rows` need backticks because they are SQL keywords.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FieldRecordDeprecated` (`templateId` INTEGER NOT NULL, `title` TEXT, `id` INTEGER NOT NULL, `type` TEXT NOT NULL, `value` TEXT, `cols` INTEGER NOT NULL, `rows` INTEGER NOT NULL, `order` INTEGER NOT NULL, `selectedValues` INTEGER NOT NULL, `values` TEXT, `maxlength` TEXT, `repeatdirection` TEXT, `showinopenmissionclient` INTEGER, `mandatory` INTEGER, `readonly` INTEGER, `pdfFieldName` TEXT, `historyItemsCount` INTEGER NOT NULL, `wspath` TEXT, `wsurl` TEXT, `ismulti` INTEGER, `isautocomplete` INTEGER, `targetControlID` TEXT, `filterType` TEXT, `wSvalue` TEXT, `colspan` TEXT, `conditions` TEXT, `showinopenmission` TEXT, `maxTextLength` TEXT, `disable` TEXT, `selecte` TEXT, `autocompletedatasource` TEXT, `searchable` TEXT, `wStext` TEXT, `showInClient` INTEGER, `showInReport` INTEGER, `showInServer` INTEGER, `xmlNodeName` TEXT, `parsedValue` TEXT, `sectionHeader` TEXT, `isRequired` INTEGER, `isMobileRequired` INTEGER, `dataItem` TEXT, `extenders` TEXT, `assetTypeId` TEXT, `updateTime` TEXT, `setAsTitlename` TEXT, `searchableField` TEXT, `previewImageURL` TEXT, `controlToCompareTo` TEXT, `preventUserReportStatus` INTEGER, `fieldValue` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity hash must equal the first hash passed to the helper below. On open the
        // stored value is checked against it, so changing one without the other makes an existing
        // database look like a different schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1d67caead0cd226c058259c0c0ae68eb')");
      }

      @Override
      public void dropAllTables(@NonNull final SqliteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `FieldRecordDeprecated`");
        // mCallbacks stays null when no callbacks were registered, so each loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SqliteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SqliteDatabase db) {
        // The database is stored before tracker setup and callbacks so that both see the opened
        // handle.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SqliteDatabase db) {
        DBUtil.b(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SqliteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SqliteDatabase db) {
        // The capacity is 51, one slot per column listed below.
        final HashMap<String, ColumnSchema> _columnsFieldRecordDeprecated = new HashMap<String, ColumnSchema>(51);
        // The boolean mirrors NOT NULL in the CREATE statement. The fourth argument is 1 only for
        // id, the single primary-key column, and 0 everywhere else.
        _columnsFieldRecordDeprecated.put("templateId", new ColumnSchema("templateId", "INTEGER", true, 0, null, 1));
        _columnsFieldRecordDeprecated.put("title", new ColumnSchema("title", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("id", new ColumnSchema("id", "INTEGER", true, 1, null, 1));
        _columnsFieldRecordDeprecated.put("type", new ColumnSchema("type", "TEXT", true, 0, null, 1));
        _columnsFieldRecordDeprecated.put("value", new ColumnSchema("value", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("cols", new ColumnSchema("cols", "INTEGER", true, 0, null, 1));
        _columnsFieldRecordDeprecated.put("rows", new ColumnSchema("rows", "INTEGER", true, 0, null, 1));
        _columnsFieldRecordDeprecated.put("order", new ColumnSchema("order", "INTEGER", true, 0, null, 1));
        _columnsFieldRecordDeprecated.put("selectedValues", new ColumnSchema("selectedValues", "INTEGER", true, 0, null, 1));
        _columnsFieldRecordDeprecated.put("values", new ColumnSchema("values", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("maxlength", new ColumnSchema("maxlength", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("repeatdirection", new ColumnSchema("repeatdirection", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("showinopenmissionclient", new ColumnSchema("showinopenmissionclient", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("mandatory", new ColumnSchema("mandatory", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("readonly", new ColumnSchema("readonly", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("pdfFieldName", new ColumnSchema("pdfFieldName", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("historyItemsCount", new ColumnSchema("historyItemsCount", "INTEGER", true, 0, null, 1));
        _columnsFieldRecordDeprecated.put("wspath", new ColumnSchema("wspath", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("wsurl", new ColumnSchema("wsurl", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("ismulti", new ColumnSchema("ismulti", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("isautocomplete", new ColumnSchema("isautocomplete", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("targetControlID", new ColumnSchema("targetControlID", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("filterType", new ColumnSchema("filterType", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("wSvalue", new ColumnSchema("wSvalue", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("colspan", new ColumnSchema("colspan", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("conditions", new ColumnSchema("conditions", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("showinopenmission", new ColumnSchema("showinopenmission", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("maxTextLength", new ColumnSchema("maxTextLength", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("disable", new ColumnSchema("disable", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("selecte", new ColumnSchema("selecte", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("autocompletedatasource", new ColumnSchema("autocompletedatasource", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("searchable", new ColumnSchema("searchable", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("wStext", new ColumnSchema("wStext", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("showInClient", new ColumnSchema("showInClient", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("showInReport", new ColumnSchema("showInReport", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("showInServer", new ColumnSchema("showInServer", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("xmlNodeName", new ColumnSchema("xmlNodeName", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("parsedValue", new ColumnSchema("parsedValue", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("sectionHeader", new ColumnSchema("sectionHeader", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("isRequired", new ColumnSchema("isRequired", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("isMobileRequired", new ColumnSchema("isMobileRequired", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("dataItem", new ColumnSchema("dataItem", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("extenders", new ColumnSchema("extenders", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("assetTypeId", new ColumnSchema("assetTypeId", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("updateTime", new ColumnSchema("updateTime", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("setAsTitlename", new ColumnSchema("setAsTitlename", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("searchableField", new ColumnSchema("searchableField", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("previewImageURL", new ColumnSchema("previewImageURL", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("controlToCompareTo", new ColumnSchema("controlToCompareTo", "TEXT", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("preventUserReportStatus", new ColumnSchema("preventUserReportStatus", "INTEGER", false, 0, null, 1));
        _columnsFieldRecordDeprecated.put("fieldValue", new ColumnSchema("fieldValue", "TEXT", true, 0, null, 1));
        // This table has no foreign keys and no indices. Adding either to the entity means adding
        // it here as well, or validation fails.
        final HashSet<ForeignKeySchema> _foreignKeysFieldRecordDeprecated = new HashSet<ForeignKeySchema>(0);
        final HashSet<IndexSchema> _indicesFieldRecordDeprecated = new HashSet<IndexSchema>(0);
        final TableSchema _infoFieldRecordDeprecated = new TableSchema("FieldRecordDeprecated", _columnsFieldRecordDeprecated, _foreignKeysFieldRecordDeprecated, _indicesFieldRecordDeprecated);
        // Reads the live table's schema so it can be compared with the expected one. Any
        // difference in a column name, type, nullability or key position counts as a mismatch.
        final TableSchema _existingFieldRecordDeprecated = TableSchema.read(db, "FieldRecordDeprecated");
        if (! _infoFieldRecordDeprecated.equals(_existingFieldRecordDeprecated)) {
          // Both the expected and the found schema go into the message so a mismatch can be
          // diagnosed from the log alone.
          return new RoomOpenHelper.ValidationResult(false, "FieldRecordDeprecated(com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated).\n"
                  + " Expected:\n" + _infoFieldRecordDeprecated + "\n"
                  + " Found:\n" + _existingFieldRecordDeprecated);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1d67caead0cd226c058259c0c0ae68eb", "d6baae916c604e455ebbf5d44c930ee7");
    final DatabaseOpenHelper.Configuration _sqliteConfig = DatabaseOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final DatabaseOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only FieldRecordDeprecated is observed. There are no shadow tables or views, so both maps
    // are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FieldRecordDeprecated");
  }

  @Override
  public void clearAllTables() {
    // Deleting every row and vacuuming is blocking disk work, so calling this on the main thread
    // is rejected.
    super.assertNotMainThread();
    final SqliteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction and is committed only if setTransactionSuccessful is
      // reached. Otherwise endTransaction rolls it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FieldRecordDeprecated`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs after endTransaction so the committed delete is in the write-ahead log before it
      // is checkpointed into the main file. The cursor is closed at once because only the side
      // effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If an outer transaction is still open, the
      // file is left unshrunk rather than failing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Converters are keyed by DAO class. This DAO supplies its own list of required converters.
    _typeConvertersMap.put(FieldRecordDeprecatedDao.class, FieldRecordDeprecatedDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty: this database declares no auto-migration specs.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<AutoMigration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // The list is empty, so no automatic migration between versions comes from this class.
    final List<AutoMigration> _autoMigrations = Arrays.asList(new AutoMigration[0]);
    return _autoMigrations;
  }

  @Override
  public FieldRecordDeprecatedDao fieldRecordDeprecatedDao() {
    // Double-checked locking. The volatile field lets the fast path skip the lock once the DAO
    // exists, and the second null check under the lock keeps concurrent callers from creating two
    // instances.
    if (_fieldRecordDeprecatedDao != null) {
      return _fieldRecordDeprecatedDao;
    } else {
      synchronized(this) {
        if(_fieldRecordDeprecatedDao == null) {
          _fieldRecordDeprecatedDao = new FieldRecordDeprecatedDao_Impl(this);
        }
        return _fieldRecordDeprecatedDao;
      }
    }
  }
}
