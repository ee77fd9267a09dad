/*
 * Stores and reads PoiExtendedData rows in a Room-managed SQLite table. Inserts replace any row
 * with the same key, updates match on id, and deletes either clear the table or remove a list of
 * ids. A LiveData query re-reads the whole table whenever Room marks it changed. Each write runs
 * in its own transaction on the calling thread. The private bindColumns fills the 19 column
 * parameters for both the insert and the update, and the read path maps the columns back by name
 * in the same COLUMNS order.
 */
package com.pelberen.sdk.services.mapEntityService.mapDbHelper;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelberen.sdk.models.entities.poi.PoiExtendedData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the PoiExtendedData table of MapEntityDbHelper, in the form of the geofence and
 * task DAOs beside it. The column order is the table's CREATE order.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PoiExtendedDataDao_Impl implements PoiDao {
  // Index i here is parameter i+1 in the insert and update SQL, the i-th column set in
  // bindColumns, and _index[i] in the read loop, so adding or moving a column means changing all
  // four together.
  private static final String[] COLUMNS = {"symbol", "perimeter", "location", "geofenceId", "exposure",
      "editPermission", "locationText", "organizationId", "severity", "color", "id", "type", "displayName",
      "description", "createdBy", "creatorId", "updateBy", "creationTimestamp", "updateTimestamp"};

  private final RoomDatabase __db;

  // One converter instance, shared by the bind and read paths, turns the location list and the
  // exposure into text and back.
  private final MapEntityConverters __mapEntityConverters = new MapEntityConverters();

  private final EntityInsertionAdapter<PoiExtendedData> __insertionAdapterOfPoiExtendedData;

  private final EntityDeletionOrUpdateAdapter<PoiExtendedData> __updateAdapterOfPoiExtendedData;

  // A compiled statement reused by deleteAll; each acquire must be matched by a release so the
  // statement can be shared again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PoiExtendedDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPoiExtendedData = new EntityInsertionAdapter<PoiExtendedData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes inserting an existing id delete the old row and write the new one, so
        // insert and insertAll act as upserts.
        return "INSERT OR REPLACE INTO `PoiExtendedData` (`symbol`,`perimeter`,`location`,`geofenceId`,`exposure`,`editPermission`,`locationText`,`organizationId`,`severity`,`color`,`id`,`type`,`displayName`,`description`,`createdBy`,`creatorId`,`updateBy`,`creationTimestamp`,`updateTimestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PoiExtendedData value) {
        bindColumns(stmt, value);
      }
    };
    this.__updateAdapterOfPoiExtendedData = new EntityDeletionOrUpdateAdapter<PoiExtendedData>(__db) {
      @Override
      public String createQuery() {
        // The SET list uses parameters 1 to 19 and the WHERE id is parameter 20; an update whose
        // id matches no row changes nothing and does not fail.
        return "UPDATE OR ABORT `PoiExtendedData` SET `symbol` = ?,`perimeter` = ?,`location` = ?,`geofenceId` = ?,`exposure` = ?,`editPermission` = ?,`locationText` = ?,`organizationId` = ?,`severity` = ?,`color` = ?,`id` = ?,`type` = ?,`displayName` = ?,`description` = ?,`createdBy` = ?,`creatorId` = ?,`updateBy` = ?,`creationTimestamp` = ?,`updateTimestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PoiExtendedData value) {
        bindColumns(stmt, value);
        // Parameter 20 gets the same id already bound to the id column at 11, so an update never
        // changes a row's key.
        bindString(stmt, 20, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM PoiExtendedData";
      }
    };
  }

  // A null String cannot go through bindString, so every nullable text column shares this one
  // check that binds NULL instead.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Binds the 19 columns in COLUMNS order, starting at index 1.
   */
  private void bindColumns(SupportSQLiteStatement stmt, PoiExtendedData value) {
    bindString(stmt, 1, value.getSymbol());
    // Primitive fields are always bound as numbers, so perimeter, severity and the two timestamps
    // never hold NULL from this DAO.
    stmt.bindLong(2, value.getPerimeter());
    // The converted columns store NULL when the model value is null, and getAllLive turns a NULL
    // cell back into null, so null round-trips.
    bindString(stmt, 3, value.getLocation() == null ? null : __mapEntityConverters.locationListToString(value.getLocation()));
    bindString(stmt, 4, value.getGeofenceId());
    bindString(stmt, 5, value.getExposure() == null ? null : __mapEntityConverters.exposureToString(value.getExposure()));
    // The edit permission is stored by enum constant name and read back with valueOf, so renaming
    // a constant stops stored rows from loading.
    bindString(stmt, 6, value.getEditPermission() == null ? null : value.getEditPermission().name());
    bindString(stmt, 7, value.getLocationText());
    bindString(stmt, 8, value.getOrganizationId());
    stmt.bindLong(9, value.getSeverity());
    bindString(stmt, 10, value.getColor());
    bindString(stmt, 11, value.getId());
    bindString(stmt, 12, value.getType());
    bindString(stmt, 13, value.getDisplayName());
    bindString(stmt, 14, value.getDescription());
    bindString(stmt, 15, value.getCreatedBy());
    bindString(stmt, 16, value.getCreatorId());
    bindString(stmt, 17, value.getUpdateBy());
    stmt.bindLong(18, value.getCreationTimestamp());
    stmt.bindLong(19, value.getUpdateTimestamp());
  }

  // The database must supply no extra type converters, because MapEntityConverters is created
  // directly in this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(final PoiExtendedData data) {
    // Room rejects a blocking call made inside a suspending transaction on the same thread; this
    // check fails fast instead of hanging.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid of the written row, including when an existing row was replaced.
      long _result = __insertionAdapterOfPoiExtendedData.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<? extends PoiExtendedData> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction: if any insert throws, endTransaction runs without
      // setTransactionSuccessful and every row of the list is rolled back.
      __insertionAdapterOfPoiExtendedData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final PoiExtendedData data) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows changed, 0 when no row has the entity's id.
      _total += __updateAdapterOfPoiExtendedData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _total;
  }

  @Override
  public void updateAll(final List<? extends PoiExtendedData> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity runs as its own UPDATE inside one transaction; entities whose id is missing
      // from the table are passed over without error.
      __updateAdapterOfPoiExtendedData.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement goes back only after the transaction ends, including when the delete
      // throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByIds(final List<String> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM PoiExtendedData WHERE id IN (");
    // One placeholder is written per id: for ids [a, b, c] the SQL becomes IN (?,?,?), and a, b
    // and c bind to 1, 2 and 3, since SQLite parameters start at 1.
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (String _item : ids) {
      // A null id binds NULL, and id IN (NULL) matches no row, so a null in the list deletes
      // nothing.
      bindString(_stmt, _argIndex, _item);
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<PoiExtendedData>> getAllLive() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM PoiExtendedData", 0);
    // Each time the InvalidationTracker sees a write to PoiExtendedData, active observers re-run
    // call() off the main thread; false means the query runs without a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"PoiExtendedData"}, false, new Callable<List<PoiExtendedData>>() {
      @Override
      public List<PoiExtendedData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up by name on each run, so the order of SELECT * does not
          // matter; a missing column throws.
          final int[] _index = new int[COLUMNS.length];
          for (int _i = 0; _i < COLUMNS.length; _i++) {
            _index[_i] = CursorUtil.getColumnIndexOrThrow(_cursor, COLUMNS[_i]);
          }
          final List<PoiExtendedData> _result = new ArrayList<PoiExtendedData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PoiExtendedData _item = new PoiExtendedData();
            _item.setSymbol(_cursor.isNull(_index[0]) ? null : _cursor.getString(_index[0]));
            // Primitive columns are read without an isNull check; a NULL cell would read as 0.
            _item.setPerimeter(_cursor.getInt(_index[1]));
            _item.setLocation(_cursor.isNull(_index[2]) ? null : __mapEntityConverters.getLocationFromString(_cursor.getString(_index[2])));
            _item.setGeofenceId(_cursor.isNull(_index[3]) ? null : _cursor.getString(_index[3]));
            _item.setExposure(_cursor.isNull(_index[4]) ? null : __mapEntityConverters.exposureFromString(_cursor.getString(_index[4])));
            _item.setEditPermission(_cursor.isNull(_index[5]) ? null : PoiExtendedData.EditPermission.valueOf(_cursor.getString(_index[5])));
            _item.setLocationText(_cursor.isNull(_index[6]) ? null : _cursor.getString(_index[6]));
            _item.setOrganizationId(_cursor.isNull(_index[7]) ? null : _cursor.getString(_index[7]));
            _item.setSeverity(_cursor.getInt(_index[8]));
            _item.setColor(_cursor.isNull(_index[9]) ? null : _cursor.getString(_index[9]));
            _item.setId(_cursor.isNull(_index[10]) ? null : _cursor.getString(_index[10]));
            _item.setType(_cursor.isNull(_index[11]) ? null : _cursor.getString(_index[11]));
            _item.setDisplayName(_cursor.isNull(_index[12]) ? null : _cursor.getString(_index[12]));
            _item.setDescription(_cursor.isNull(_index[13]) ? null : _cursor.getString(_index[13]));
            _item.setCreatedBy(_cursor.isNull(_index[14]) ? null : _cursor.getString(_index[14]));
            _item.setCreatorId(_cursor.isNull(_index[15]) ? null : _cursor.getString(_index[15]));
            _item.setUpdateBy(_cursor.isNull(_index[16]) ? null : _cursor.getString(_index[16]));
            _item.setCreationTimestamp(_cursor.getInt(_index[17]));
            _item.setUpdateTimestamp(_cursor.getInt(_index[18]));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
