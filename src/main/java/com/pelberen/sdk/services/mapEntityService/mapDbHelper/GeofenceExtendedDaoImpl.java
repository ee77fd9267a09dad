/*
 * Stores, changes, removes and observes GeofenceExtendedData rows in a Room SQLite table of the
 * same name. The constructor builds four reusable statements against one RoomDatabase: an
 * insert-or-replace, a delete by id, an update by id and a delete of every row. Each write
 * converts the entity's fields to column values through one shared MapEntityConverters instance.
 * It then runs inside a transaction that is marked successful only after the statement finishes,
 * so a thrown exception leaves it rolled back. getAllLive reads every row back through the
 * matching converters and re-runs its query whenever the table is invalidated.
 */
package com.pelberen.sdk.services.mapEntityService.mapDbHelper;

import androidx.room.util.CursorUtil;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelberen.sdk.models.entities.GeofenceExtendedData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements GeofenceDao; every public write method calls assertNotSuspendingTransaction first and
 * then wraps its statement in beginTransaction and endTransaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GeofenceExtendedDaoImpl implements GeofenceDao {
  // The database that every adapter, shared statement and the live query run against; it also owns
  // the transactions and the invalidation tracker used by getAllLive.
  private final RoomDatabase __db;

  // Binds all 25 columns of an entity and runs INSERT OR REPLACE; insert and insertAll both go
  // through it.
  private final EntityInsertionAdapter<GeofenceExtendedData> __insertionAdapterOfGeofenceExtendedData;

  // One converter instance shared by the write and read paths. A value written with areaToString,
  // contactsToString or alertStyleToString is read back with getAreaFromString,
  // contactsStringToList or alertStyleFromString of this same object.
  private final MapEntityConverters __mapEntityConverters = new MapEntityConverters();

  // Deletes the row whose id equals the entity's id; its bind method fills only parameter 1.
  private final EntityDeletionOrUpdateAdapter<GeofenceExtendedData> __deletionAdapterOfGeofenceExtendedData;

  // Rewrites every column of the row whose id matches the entity's id; update and updateAll both
  // use it.
  private final EntityDeletionOrUpdateAdapter<GeofenceExtendedData> __updateAdapterOfGeofenceExtendedData;

  // Backs deleteAll; it is acquired and released around each call so the compiled SQL can be
  // reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds the adapters once per DAO. Each createQuery string fixes the parameter order that the
  // matching bind method must follow.
  public GeofenceExtendedDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeofenceExtendedData = new EntityInsertionAdapter<GeofenceExtendedData>(__db) {
      @Override
      public String createQuery() {
        // On a uniqueness conflict SQLite deletes the existing row and inserts the new one, so
        // inserting an entity whose key already exists replaces that row instead of failing. The
        // 25 placeholders follow the column list from left to right: placeholder 1 is area and
        // placeholder 25 is updateTimestamp.
        return "INSERT OR REPLACE INTO `GeofenceExtendedData` (`area`,`proximity`,`active`,`dynamicGroup`,`affectedContacts`,`alertedContacts`,`receivers`,`alertOnEnter`,`alertOnLeave`,`alertOnEnterStyle`,`alertOnLeaveStyle`,`alarm`,`editable`,`organizationId`,`severity`,`color`,`id`,`type`,`displayName`,`description`,`createdBy`,`creatorId`,`updateBy`,`creationTimestamp`,`updateTimestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeofenceExtendedData value) {
        // Parameter indexes are 1-based and must match the column order in createQuery. Moving a
        // column there without renumbering the bind calls here would store values in the wrong
        // columns.
        final String _tmp;
        // The converter turns the area into a string; a null result is stored as SQL NULL through
        // bindNull rather than passed to bindString.
        _tmp = __mapEntityConverters.areaToString(value.getArea());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        stmt.bindLong(2, value.getProximity());
        final int _tmp_1;
        // Booleans are stored as integers, with true bound as 1 and false as 0; the read path in
        // getAllLive turns any nonzero value back into true.
        _tmp_1 = value.isActive() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isDynamicGroup() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final String _tmp_3;
        // The affected, alerted and receiver contact lists all use contactsToString and fill
        // parameters 5, 6 and 7 in that order.
        _tmp_3 = __mapEntityConverters.contactsToString(value.getAffectedContacts());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __mapEntityConverters.contactsToString(value.getAlertedContacts());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __mapEntityConverters.contactsToString(value.getReceivers());
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_5);
        }
        final int _tmp_6;
        _tmp_6 = value.isAlertOnEnter() ? 1 : 0;
        stmt.bindLong(8, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isAlertOnLeave() ? 1 : 0;
        stmt.bindLong(9, _tmp_7);
        final String _tmp_8;
        _tmp_8 = __mapEntityConverters.alertStyleToString(value.getAlertOnEnterStyle());
        if (_tmp_8 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_8);
        }
        final String _tmp_9;
        _tmp_9 = __mapEntityConverters.alertStyleToString(value.getAlertOnLeaveStyle());
        if (_tmp_9 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_9);
        }
        final int _tmp_10;
        _tmp_10 = value.isAlarm() ? 1 : 0;
        stmt.bindLong(12, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.isEditable() ? 1 : 0;
        stmt.bindLong(13, _tmp_11);
        // Plain string fields need no converter: a null getter result is routed to bindNull and
        // any other value to bindString.
        if (value.getOrganizationId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getOrganizationId());
        }
        // Proximity and severity go straight to bindLong with no null branch.
        stmt.bindLong(15, value.getSeverity());
        if (value.getColor() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getColor());
        }
        // The id fills parameter 17 here; the update adapter binds it a second time as its WHERE
        // value.
        if (value.getId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getType());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getDisplayName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getDescription());
        }
        if (value.getCreatedBy() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getCreatedBy());
        }
        if (value.getCreatorId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getCreatorId());
        }
        if (value.getUpdateBy() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getUpdateBy());
        }
        // Both timestamps are bound as longs in the last two parameters, 24 and 25.
        stmt.bindLong(24, value.getCreationTimestamp());
        stmt.bindLong(25, value.getUpdateTimestamp());
      }
    };
    this.__deletionAdapterOfGeofenceExtendedData = new EntityDeletionOrUpdateAdapter<GeofenceExtendedData>(__db) {
      @Override
      public String createQuery() {
        // A null id binds NULL, and id = NULL is never true in SQL, so such an entity deletes
        // nothing.
        return "DELETE FROM `GeofenceExtendedData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeofenceExtendedData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfGeofenceExtendedData = new EntityDeletionOrUpdateAdapter<GeofenceExtendedData>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement. The SET list repeats the
        // insert column order as parameters 1 to 25, and parameter 26 is the id in the WHERE
        // clause. Because id is also among the SET columns, it is rewritten with the same value it
        // was matched by.
        return "UPDATE OR ABORT `GeofenceExtendedData` SET `area` = ?,`proximity` = ?,`active` = ?,`dynamicGroup` = ?,`affectedContacts` = ?,`alertedContacts` = ?,`receivers` = ?,`alertOnEnter` = ?,`alertOnLeave` = ?,`alertOnEnterStyle` = ?,`alertOnLeaveStyle` = ?,`alarm` = ?,`editable` = ?,`organizationId` = ?,`severity` = ?,`color` = ?,`id` = ?,`type` = ?,`displayName` = ?,`description` = ?,`createdBy` = ?,`creatorId` = ?,`updateBy` = ?,`creationTimestamp` = ?,`updateTimestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeofenceExtendedData value) {
        // Parameters 1 to 25 are bound exactly as in the insert adapter, so a change to either
        // bind method must be made in the other as well.
        final String _tmp;
        _tmp = __mapEntityConverters.areaToString(value.getArea());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        stmt.bindLong(2, value.getProximity());
        final int _tmp_1;
        _tmp_1 = value.isActive() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isDynamicGroup() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final String _tmp_3;
        _tmp_3 = __mapEntityConverters.contactsToString(value.getAffectedContacts());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __mapEntityConverters.contactsToString(value.getAlertedContacts());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __mapEntityConverters.contactsToString(value.getReceivers());
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_5);
        }
        final int _tmp_6;
        _tmp_6 = value.isAlertOnEnter() ? 1 : 0;
        stmt.bindLong(8, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isAlertOnLeave() ? 1 : 0;
        stmt.bindLong(9, _tmp_7);
        final String _tmp_8;
        _tmp_8 = __mapEntityConverters.alertStyleToString(value.getAlertOnEnterStyle());
        if (_tmp_8 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_8);
        }
        final String _tmp_9;
        _tmp_9 = __mapEntityConverters.alertStyleToString(value.getAlertOnLeaveStyle());
        if (_tmp_9 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_9);
        }
        final int _tmp_10;
        _tmp_10 = value.isAlarm() ? 1 : 0;
        stmt.bindLong(12, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.isEditable() ? 1 : 0;
        stmt.bindLong(13, _tmp_11);
        if (value.getOrganizationId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getOrganizationId());
        }
        stmt.bindLong(15, value.getSeverity());
        if (value.getColor() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getColor());
        }
        if (value.getId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getType());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getDisplayName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getDescription());
        }
        if (value.getCreatedBy() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getCreatedBy());
        }
        if (value.getCreatorId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getCreatorId());
        }
        if (value.getUpdateBy() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getUpdateBy());
        }
        stmt.bindLong(24, value.getCreationTimestamp());
        stmt.bindLong(25, value.getUpdateTimestamp());
        // Parameter 26 selects the row. A null id matches no row, so the update changes nothing
        // and handle reports 0.
        if (value.getId() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause and no parameters, which is why one compiled statement can be shared
        // across deleteAll calls.
        final String _query = "DELETE FROM GeofenceExtendedData";
        return _query;
      }
    };
  }

  // Returns an empty list; the converters this class uses come from the MapEntityConverters field
  // it creates itself.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Runs one INSERT OR REPLACE in its own transaction and returns the id the adapter reports for
  // the row. If binding or the insert throws, setTransactionSuccessful is skipped and
  // endTransaction rolls the change back.
  @Override
  public long insert(final GeofenceExtendedData data) {
    // Called before beginTransaction in every write method here, so a disallowed calling context
    // fails before any transaction opens.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id is captured before setTransactionSuccessful, so the returned value belongs to the
      // statement that the transaction then commits.
      long _result = __insertionAdapterOfGeofenceExtendedData.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and on failure alike; if setTransactionSuccessful was not reached, this
      // rolls the insert back.
      __db.endTransaction();
    }
  }

  // Inserts every element in one transaction, so if any insert throws, none of the rows are kept.
  // When two entities in the list share a key, INSERT OR REPLACE leaves the later one as the
  // stored row.
  @Override
  public void insertAll(final List<? extends GeofenceExtendedData> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGeofenceExtendedData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final GeofenceExtendedData data) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows the UPDATE changed, for example 0 when no row has the
      // entity's id yet.
      _total +=__updateAdapterOfGeofenceExtendedData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    // Returned only after endTransaction, so the caller gets the count once the change is
    // committed; an exception skips this return.
    return _total;
  }

  @Override
  public void updateAll(final List<? extends GeofenceExtendedData> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the update once per element inside the same transaction. Elements whose ids match no
      // row change nothing and raise no error, and no count is returned.
      __updateAdapterOfGeofenceExtendedData.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction in the finally block, so
    // the shared statement is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Builds the SQL on each call because the placeholder count depends on the list size. For
  // example, three ids give DELETE FROM GeofenceExtendedData WHERE id IN (?,?,?).
  @Override
  public void deleteByIds(final List<String> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM GeofenceExtendedData WHERE id IN (");
    final int _inputSize = ids.size();
    // With an empty list no placeholders are appended, and the SQL ends in IN ().
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // Binding starts at index 1 and advances once per element, so the nth id in the list fills the
    // nth placeholder.
    int _argIndex = 1;
    for (String _item : ids) {
      // A null entry binds NULL, which equals no value in an IN list, so it removes no row. A
      // duplicate id matches the same row again and removes it only once.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is compiled and bound outside the transaction; only its execution runs inside
    // it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns a LiveData that loads all rows when it is observed and reloads them whenever the
  // invalidation tracker reports a write to the GeofenceExtendedData table.
  @Override
  public LiveData<List<GeofenceExtendedData>> getAllLive() {
    final String _sql = "SELECT * FROM GeofenceExtendedData";
    // The query takes 0 arguments and is acquired once, then reused by every run of the callable
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells the tracker which table's changes trigger a reload; false means
    // the callable is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"GeofenceExtendedData"}, false, new Callable<List<GeofenceExtendedData>>() {
      @Override
      public List<GeofenceExtendedData> call() throws Exception {
        // Each run opens a fresh cursor over the shared query; the null argument passes no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run, so they stay correct whatever
          // order SELECT * returns. A missing column throws instead of letting the code read the
          // wrong one.
          final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
          final int _cursorIndexOfProximity = CursorUtil.getColumnIndexOrThrow(_cursor, "proximity");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfDynamicGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamicGroup");
          final int _cursorIndexOfAffectedContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "affectedContacts");
          final int _cursorIndexOfAlertedContacts = CursorUtil.getColumnIndexOrThrow(_cursor, "alertedContacts");
          final int _cursorIndexOfReceivers = CursorUtil.getColumnIndexOrThrow(_cursor, "receivers");
          final int _cursorIndexOfAlertOnEnter = CursorUtil.getColumnIndexOrThrow(_cursor, "alertOnEnter");
          final int _cursorIndexOfAlertOnLeave = CursorUtil.getColumnIndexOrThrow(_cursor, "alertOnLeave");
          final int _cursorIndexOfAlertOnEnterStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "alertOnEnterStyle");
          final int _cursorIndexOfAlertOnLeaveStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "alertOnLeaveStyle");
          final int _cursorIndexOfAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm");
          final int _cursorIndexOfEditable = CursorUtil.getColumnIndexOrThrow(_cursor, "editable");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organizationId");
          final int _cursorIndexOfSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "severity");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorId");
          final int _cursorIndexOfUpdateBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updateBy");
          final int _cursorIndexOfCreationTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTimestamp");
          final int _cursorIndexOfUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTimestamp");
          // Sized to the cursor's row count, so a table of 12 rows reserves room for 12 entities
          // up front. An empty table yields an empty list, not null.
          final List<GeofenceExtendedData> _result = new ArrayList<GeofenceExtendedData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GeofenceExtendedData _item;
            _item = new GeofenceExtendedData();
            final String _tmp;
            // A NULL column becomes a null string before the converter sees it, mirroring the
            // bindNull branch on the write side.
            if (_cursor.isNull(_cursorIndexOfArea)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfArea);
            }
            _item.setArea(__mapEntityConverters.getAreaFromString(_tmp));
            final int _tmpProximity;
            _tmpProximity = _cursor.getInt(_cursorIndexOfProximity);
            _item.setProximity(_tmpProximity);
            final boolean _tmpActive;
            // Any nonzero integer reads as true: a stored 1 gives true and 0 gives false.
            _tmpActive = _cursor.getInt(_cursorIndexOfActive) != 0;
            _item.setActive(_tmpActive);
            final boolean _tmpDynamicGroup;
            _tmpDynamicGroup = _cursor.getInt(_cursorIndexOfDynamicGroup) != 0;
            _item.setDynamicGroup(_tmpDynamicGroup);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAffectedContacts)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAffectedContacts);
            }
            // The three contact columns are each parsed with contactsStringToList, the read-side
            // partner of contactsToString used when binding.
            _item.setAffectedContacts(__mapEntityConverters.contactsStringToList(_tmp_1));
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAlertedContacts)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfAlertedContacts);
            }
            _item.setAlertedContacts(__mapEntityConverters.contactsStringToList(_tmp_2));
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfReceivers)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfReceivers);
            }
            _item.setReceivers(__mapEntityConverters.contactsStringToList(_tmp_3));
            final boolean _tmpAlertOnEnter;
            _tmpAlertOnEnter = _cursor.getInt(_cursorIndexOfAlertOnEnter) != 0;
            _item.setAlertOnEnter(_tmpAlertOnEnter);
            final boolean _tmpAlertOnLeave;
            _tmpAlertOnLeave = _cursor.getInt(_cursorIndexOfAlertOnLeave) != 0;
            _item.setAlertOnLeave(_tmpAlertOnLeave);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfAlertOnEnterStyle)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfAlertOnEnterStyle);
            }
            _item.setAlertOnEnterStyle(__mapEntityConverters.alertStyleFromString(_tmp_4));
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfAlertOnLeaveStyle)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfAlertOnLeaveStyle);
            }
            _item.setAlertOnLeaveStyle(__mapEntityConverters.alertStyleFromString(_tmp_5));
            final boolean _tmpAlarm;
            _tmpAlarm = _cursor.getInt(_cursorIndexOfAlarm) != 0;
            _item.setAlarm(_tmpAlarm);
            final boolean _tmpEditable;
            _tmpEditable = _cursor.getInt(_cursorIndexOfEditable) != 0;
            _item.setEditable(_tmpEditable);
            final String _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getString(_cursorIndexOfOrganizationId);
            }
            _item.setOrganizationId(_tmpOrganizationId);
            final int _tmpSeverity;
            _tmpSeverity = _cursor.getInt(_cursorIndexOfSeverity);
            _item.setSeverity(_tmpSeverity);
            final String _tmpColor;
            if (_cursor.isNull(_cursorIndexOfColor)) {
              _tmpColor = null;
            } else {
              _tmpColor = _cursor.getString(_cursorIndexOfColor);
            }
            _item.setColor(_tmpColor);
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _item.setType(_tmpType);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            _item.setDisplayName(_tmpDisplayName);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _item.setDescription(_tmpDescription);
            final String _tmpCreatedBy;
            if (_cursor.isNull(_cursorIndexOfCreatedBy)) {
              _tmpCreatedBy = null;
            } else {
              _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            }
            _item.setCreatedBy(_tmpCreatedBy);
            final String _tmpCreatorId;
            if (_cursor.isNull(_cursorIndexOfCreatorId)) {
              _tmpCreatorId = null;
            } else {
              _tmpCreatorId = _cursor.getString(_cursorIndexOfCreatorId);
            }
            _item.setCreatorId(_tmpCreatorId);
            final String _tmpUpdateBy;
            if (_cursor.isNull(_cursorIndexOfUpdateBy)) {
              _tmpUpdateBy = null;
            } else {
              _tmpUpdateBy = _cursor.getString(_cursorIndexOfUpdateBy);
            }
            _item.setUpdateBy(_tmpUpdateBy);
            final int _tmpCreationTimestamp;
            _tmpCreationTimestamp = _cursor.getInt(_cursorIndexOfCreationTimestamp);
            _item.setCreationTimestamp(_tmpCreationTimestamp);
            final int _tmpUpdateTimestamp;
            _tmpUpdateTimestamp = _cursor.getInt(_cursorIndexOfUpdateTimestamp);
            _item.setUpdateTimestamp(_tmpUpdateTimestamp);
            // Rows are appended in cursor order. The SELECT has no ORDER BY, so the list order is
            // whatever SQLite returns.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is released even when a column lookup or a converter
          // throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the query acquired above once the callable is finalized, so the query lasts
        // exactly as long as this LiveData's callable.
        _statement.release();
      }
    });
  }
}
