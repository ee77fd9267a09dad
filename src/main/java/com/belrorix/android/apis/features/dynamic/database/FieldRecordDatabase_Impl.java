package com.belrorix.android.apis.features.dynamic.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import com.belrorix.android.apis.features.dynamic.dao.FieldRecordDao;
import com.belrorix.android.apis.features.dynamic.dao.FieldRecordDao_Impl;

import i5.h_2;
import i5.i_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database with the single table FieldRecord, schema version 10.
 */
public final class FieldRecordDatabase_Impl extends FieldRecordDatabase {
  private volatile FieldRecordDao _fieldRecordDao;

  @Override
  protected i_2 createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 10. Raising it without a matching migration or a rebuilt schema stops
    // existing databases from opening.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(h_2 db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `FieldRecord` (`isHidden` INTEGER NOT NULL, `isMandatoryPresented` INTEGER NOT NULL, `templateId` INTEGER NOT NULL, `title` TEXT, `id` INTEGER NOT NULL, `type` TEXT NOT NULL, `value` TEXT, `cols` INTEGER, `rows` INTEGER, `order` INTEGER NOT NULL, `selectedValues` TEXT, `values` TEXT, `maxlength` TEXT, `repeatdirection` TEXT, `showinopenmissionclient` INTEGER, `mandatory` INTEGER, `readonly` INTEGER, `pdfFieldName` TEXT, `historyItemsCount` INTEGER, `wspath` TEXT, `wsurl` TEXT, `ismulti` INTEGER, `isautocomplete` INTEGER, `targetControlID` TEXT, `filterType` TEXT, `wSvalue` TEXT, `colspan` TEXT, `conditions` TEXT, `showinopenmission` TEXT, `maxTextLength` TEXT, `disable` TEXT, `selecte` TEXT, `autocompletedatasource` TEXT, `searchable` TEXT, `wStext` TEXT, `showInClient` INTEGER, `showInReport` INTEGER, `showInServer` INTEGER, `xmlNodeName` TEXT, `parsedValue` TEXT, `sectionHeader` TEXT, `isRequired` INTEGER, `isMobileRequired` INTEGER, `dataItem` TEXT, `extenders` TEXT, `assetTypeId` TEXT, `updateTime` TEXT, `setAsTitlename` TEXT, `searchableField` TEXT, `previewImageURL` TEXT, `controlToCompareTo` TEXT, `preventUserReportStatus` INTEGER, `fieldValue` TEXT NOT NULL, `lastStatus` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to the helper below. INSERT OR REPLACE keeps
        // a single row under the primary key 42, so reopening never adds rows.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '78bf3b9df83ad3aa8f8dfa04fd9fd459')");
      }

      @Override
      public void dropAllTables(h_2 db) {
        db.execSQL("DROP TABLE IF EXISTS `FieldRecord`");
        // Callbacks are notified only after the table is gone. A null callback list is skipped.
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
        // The database is stored and the tracker initialised before callbacks run, so callbacks
        // see a fully set-up instance.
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
      public RoomOpenHelper.ValidationResult onValidateSchema(h_2 db) {
        // Capacity 54 matches the 54 columns in the CREATE TABLE above, one entry per column.
        final HashMap<String, f5.e_2.a_2> _columnsFieldRecord = new HashMap<String, f5.e_2.a_2>(54);
        // Each entry must mirror its column in the CREATE TABLE statement. Any change to a name,
        // type, nullability or key there without the same change here makes the comparison below
        // fail.
        _columnsFieldRecord.put("isHidden", new f5.e_2.a_2("isHidden", "INTEGER", true, 0, null, 1));
        _columnsFieldRecord.put("isMandatoryPresented", new f5.e_2.a_2("isMandatoryPresented", "INTEGER", true, 0, null, 1));
        _columnsFieldRecord.put("templateId", new f5.e_2.a_2("templateId", "INTEGER", true, 0, null, 1));
        _columnsFieldRecord.put("title", new f5.e_2.a_2("title", "TEXT", false, 0, null, 1));
        // id is the only primary-key column, as declared by PRIMARY KEY(`id`).
        _columnsFieldRecord.put("id", new f5.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsFieldRecord.put("type", new f5.e_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsFieldRecord.put("value", new f5.e_2.a_2("value", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("cols", new f5.e_2.a_2("cols", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("rows", new f5.e_2.a_2("rows", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("order", new f5.e_2.a_2("order", "INTEGER", true, 0, null, 1));
        _columnsFieldRecord.put("selectedValues", new f5.e_2.a_2("selectedValues", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("values", new f5.e_2.a_2("values", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("maxlength", new f5.e_2.a_2("maxlength", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("repeatdirection", new f5.e_2.a_2("repeatdirection", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("showinopenmissionclient", new f5.e_2.a_2("showinopenmissionclient", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("mandatory", new f5.e_2.a_2("mandatory", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("readonly", new f5.e_2.a_2("readonly", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("pdfFieldName", new f5.e_2.a_2("pdfFieldName", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("historyItemsCount", new f5.e_2.a_2("historyItemsCount", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("wspath", new f5.e_2.a_2("wspath", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("wsurl", new f5.e_2.a_2("wsurl", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("ismulti", new f5.e_2.a_2("ismulti", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("isautocomplete", new f5.e_2.a_2("isautocomplete", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("targetControlID", new f5.e_2.a_2("targetControlID", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("filterType", new f5.e_2.a_2("filterType", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("wSvalue", new f5.e_2.a_2("wSvalue", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("colspan", new f5.e_2.a_2("colspan", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("conditions", new f5.e_2.a_2("conditions", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("showinopenmission", new f5.e_2.a_2("showinopenmission", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("maxTextLength", new f5.e_2.a_2("maxTextLength", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("disable", new f5.e_2.a_2("disable", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("selecte", new f5.e_2.a_2("selecte", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("autocompletedatasource", new f5.e_2.a_2("autocompletedatasource", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("searchable", new f5.e_2.a_2("searchable", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("wStext", new f5.e_2.a_2("wStext", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("showInClient", new f5.e_2.a_2("showInClient", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("showInReport", new f5.e_2.a_2("showInReport", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("showInServer", new f5.e_2.a_2("showInServer", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("xmlNodeName", new f5.e_2.a_2("xmlNodeName", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("parsedValue", new f5.e_2.a_2("parsedValue", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("sectionHeader", new f5.e_2.a_2("sectionHeader", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("isRequired", new f5.e_2.a_2("isRequired", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("isMobileRequired", new f5.e_2.a_2("isMobileRequired", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("dataItem", new f5.e_2.a_2("dataItem", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("extenders", new f5.e_2.a_2("extenders", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("assetTypeId", new f5.e_2.a_2("assetTypeId", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("updateTime", new f5.e_2.a_2("updateTime", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("setAsTitlename", new f5.e_2.a_2("setAsTitlename", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("searchableField", new f5.e_2.a_2("searchableField", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("previewImageURL", new f5.e_2.a_2("previewImageURL", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("controlToCompareTo", new f5.e_2.a_2("controlToCompareTo", "TEXT", false, 0, null, 1));
        _columnsFieldRecord.put("preventUserReportStatus", new f5.e_2.a_2("preventUserReportStatus", "INTEGER", false, 0, null, 1));
        _columnsFieldRecord.put("fieldValue", new f5.e_2.a_2("fieldValue", "TEXT", true, 0, null, 1));
        _columnsFieldRecord.put("lastStatus", new f5.e_2.a_2("lastStatus", "TEXT", false, 0, null, 1));
        final HashSet<f5.e_2.c_2> _foreignKeysFieldRecord = new HashSet<f5.e_2.c_2>(0);
        final HashSet<f5.e_2.e_3> _indicesFieldRecord = new HashSet<f5.e_2.e_3>(0);
        final f5.e_2 _infoFieldRecord = new f5.e_2("FieldRecord", _columnsFieldRecord, _foreignKeysFieldRecord, _indicesFieldRecord);
        final f5.e_2 _existingFieldRecord = f5.e_2.a(db, "FieldRecord");
        // A mismatch rejects the open and reports both the expected and the found layouts, so a
        // changed table is never used silently.
        if (! _infoFieldRecord.equals(_existingFieldRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "FieldRecord(com.belrorix.android.apis.features.dynamic.model.FieldRecord).\n"
                  + " Expected:\n" + _infoFieldRecord + "\n"
                  + " Found:\n" + _existingFieldRecord);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "78bf3b9df83ad3aa8f8dfa04fd9fd459", "ea86f76b6ca949730307ae1ba032c065");
    final i_2.b_2 _sqliteConfig = i_2.b_2.a(configuration.a).d(configuration.b).c(_openCallback).b();
    final i_2 _helper = configuration.c.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // "FieldRecord" must match the table created above, or changes to it are not reported to
    // observers. There are no shadow tables and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FieldRecord");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming blocks on disk I/O, so calling this on the main thread is rejected up
    // front.
    super.assertNotMainThread();
    final h_2 _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction, so it either clears every row or none.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FieldRecord`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs in the finally block, so it also runs when the delete failed. FULL
      // folds the write-ahead log back into the main file before VACUUM rebuilds it, and the
      // returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while any outer transaction
      // is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The converters needed by the DAO are registered under its interface type.
    _typeConvertersMap.put(FieldRecordDao.class, FieldRecordDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends e5.b_2>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs exist, so the set is always empty.
    final HashSet<Class<? extends e5.b_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends e5.b_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<e5.c_2> getAutoMigrations(
      Map<Class<? extends e5.b_2>, e5.b_2> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so schema changes need explicit migrations.
    return Arrays.asList(new e5.c_2[0]);
  }

  @Override
  public FieldRecordDao fieldRecordDao() {
    // Double-checked locking. The volatile field lets the fast path skip the lock, and the check
    // inside the lock ensures only one DAO is created per database instance.
    if (_fieldRecordDao != null) {
      return _fieldRecordDao;
    } else {
      synchronized(this) {
        if(_fieldRecordDao == null) {
          _fieldRecordDao = new FieldRecordDao_Impl(this);
        }
        return _fieldRecordDao;
      }
    }
  }
}
