/*
 * Stores collected diagnostic events in the EventCollectorData SQLite table through Room and reads
 * them back. insert flattens each EventCollectorData, including its nested AdditionalDetails and
 * Location, into seventeen bound columns. getAll walks a cursor and rebuilds the same nested
 * objects, and deleteAll empties the table. Enum fields travel as strings through one shared
 * converters instance, so the write and read directions must stay symmetric. insert and deleteAll
 * each wrap their statement in a transaction on __db, and insert, getAll and deleteAll each refuse
 * to run inside a suspending Room transaction.
 */
package app.eventstore;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.pelberen.sdk.models.eventCollecting.AdditionalDetails;
import com.pelberen.sdk.models.eventCollecting.EventCollectorData;
import com.pelberen.sdk.models.eventCollecting.EventCollectorReason;
import com.pelberen.sdk.models.eventCollecting.EventCollectorType;
import com.pelberen.sdk.models.eventCollecting.Location;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventCollectorDaoImpl implements EventCollectorDao {
  /**
   * Database every statement here is compiled against and run on; the insertion adapter and the
   * shared delete statement are both bound to it in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Turns reason and type enums into column strings in bind and back into enums in getAll; because
   * both directions use this one instance, a change to one mapping must be matched in the other or
   * stored rows stop reading back.
   */
  private final EventCollectorConverters converters = new EventCollectorConverters();

  /**
   * Compiles the insert statement once and reuses it, calling bind for every entity passed to
   * insert.
   */
  private final EntityInsertionAdapter<EventCollectorData> __insertionAdapterOfEventCollectorData;

  /**
   * Pooled DELETE statement; deleteAll must pair each acquire with a release so the compiled
   * statement can be reused by the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EventCollectorDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    
    this.__insertionAdapterOfEventCollectorData = new EntityInsertionAdapter<EventCollectorData>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a row that breaks a table constraint fail and roll back the
        // statement instead of replacing an existing row. The seventeen placeholders follow the
        // column list, so bind must use the same 1-based positions, with lon at 16 before lat at
        // 17.
        return "INSERT OR ABORT INTO `EventCollectorData` (`id`,`eventCollectorReason`,`eventCollectorType`,`userId`,`orgId`,`userName`,`appVersion`,`networkType`,`deviceInfo`,`osVersion`,`timestamp`,`destinationId`,`destinationName`,`stackTrace`,`freeText`,`lon`,`lat`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventCollectorData value) {
        // Each nullable value is checked first because bindLong, bindString and bindDouble take
        // primitives or non-null strings; passing a null boxed value would fail on unboxing
        // instead of storing SQL NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // The converter's result may be null, which is stored as NULL rather than as a string.
        final String _tmp = converters.reasonToString(value.getEventCollectorReason());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1 = converters.typeToString(value.getEventCollectorType());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getOrgId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOrgId());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserName());
        }
        if (value.getAppVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAppVersion());
        }
        if (value.getNetworkType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNetworkType());
        }
        if (value.getDeviceInfo() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDeviceInfo());
        }
        if (value.getOsVersion() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOsVersion());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getTimestamp());
        }
        // The nested details object is flattened into columns 12 to 15; when the whole object is
        // null all four columns are bound NULL, which getAll later reads back as a null object.
        final AdditionalDetails _tmpAdditionalDetails = value.getAdditionalDetails();
        if (_tmpAdditionalDetails != null) {
          if (_tmpAdditionalDetails.getDestinationId() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpAdditionalDetails.getDestinationId());
          }
          if (_tmpAdditionalDetails.getDestinationName() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpAdditionalDetails.getDestinationName());
          }
          if (_tmpAdditionalDetails.getStackTrace() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpAdditionalDetails.getStackTrace());
          }
          if (_tmpAdditionalDetails.getFreeText() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpAdditionalDetails.getFreeText());
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
        }
        // Location is flattened the same way into columns 16 and 17, longitude first.
        final Location _tmpLocation = value.getLocation();
        if (_tmpLocation != null) {
          if (_tmpLocation.getLon() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindDouble(16, _tmpLocation.getLon());
          }
          if (_tmpLocation.getLat() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindDouble(17, _tmpLocation.getLat());
          }
        } else {
          stmt.bindNull(16);
          stmt.bindNull(17);
        }
      }
    };
    // DELETE without a WHERE clause, so every row of the table is removed.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM EventCollectorData";
        return _query;
      }
    };
  }

  @Override
  public void insert(final EventCollectorData event) {
    // Room throws here if this blocking call is made from within a coroutine-based transaction,
    // where it could deadlock.
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally block commits only when setTransactionSuccessful was reached;
    // if the insert throws, the transaction is rolled back and nothing is written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEventCollectorData.insert(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<EventCollectorData> getAll() {
    final String _sql = "SELECT * FROM EventCollectorData";
    // The query takes no arguments, hence 0; the statement comes from Room's pool and is released
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop, so the order of columns
      // returned by SELECT * does not matter; a missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventCollectorReason = CursorUtil.getColumnIndexOrThrow(_cursor, "eventCollectorReason");
      final int _cursorIndexOfEventCollectorType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventCollectorType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfOrgId = CursorUtil.getColumnIndexOrThrow(_cursor, "orgId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "networkType");
      final int _cursorIndexOfDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceInfo");
      final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDestinationId = CursorUtil.getColumnIndexOrThrow(_cursor, "destinationId");
      final int _cursorIndexOfDestinationName = CursorUtil.getColumnIndexOrThrow(_cursor, "destinationName");
      final int _cursorIndexOfStackTrace = CursorUtil.getColumnIndexOrThrow(_cursor, "stackTrace");
      final int _cursorIndexOfFreeText = CursorUtil.getColumnIndexOrThrow(_cursor, "freeText");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      // Presized to the row count; an empty table returns an empty list, never null.
      final List<EventCollectorData> _result = new ArrayList<EventCollectorData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventCollectorData _item;
        final Integer _tmpId;
        // Every column is tested with isNull before its typed getter because getInt, getLong and
        // getDouble cannot represent NULL and would yield a number instead.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final EventCollectorReason _tmpEventCollectorReason;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEventCollectorReason)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEventCollectorReason);
        }
        // A NULL column reaches the converter as a null string, so the converter decides what a
        // missing reason becomes.
        _tmpEventCollectorReason = converters.stringToReason(_tmp);
        final EventCollectorType _tmpEventCollectorType;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEventCollectorType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfEventCollectorType);
        }
        _tmpEventCollectorType = converters.stringToType(_tmp_1);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpOrgId;
        if (_cursor.isNull(_cursorIndexOfOrgId)) {
          _tmpOrgId = null;
        } else {
          _tmpOrgId = _cursor.getString(_cursorIndexOfOrgId);
        }
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        final String _tmpAppVersion;
        if (_cursor.isNull(_cursorIndexOfAppVersion)) {
          _tmpAppVersion = null;
        } else {
          _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        }
        final String _tmpNetworkType;
        if (_cursor.isNull(_cursorIndexOfNetworkType)) {
          _tmpNetworkType = null;
        } else {
          _tmpNetworkType = _cursor.getString(_cursorIndexOfNetworkType);
        }
        final String _tmpDeviceInfo;
        if (_cursor.isNull(_cursorIndexOfDeviceInfo)) {
          _tmpDeviceInfo = null;
        } else {
          _tmpDeviceInfo = _cursor.getString(_cursorIndexOfDeviceInfo);
        }
        final String _tmpOsVersion;
        if (_cursor.isNull(_cursorIndexOfOsVersion)) {
          _tmpOsVersion = null;
        } else {
          _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
        }
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final AdditionalDetails _tmpAdditionalDetails;
        // Details are rebuilt only when at least one of the four columns holds a value. A stored
        // AdditionalDetails(null, null, null, null) was written as four NULLs and therefore reads
        // back as a null object, not as an empty one.
        if (!(_cursor.isNull(_cursorIndexOfDestinationId) && _cursor.isNull(_cursorIndexOfDestinationName) && _cursor.isNull(_cursorIndexOfStackTrace) && _cursor.isNull(_cursorIndexOfFreeText))) {
          final String _tmpDestinationId;
          if (_cursor.isNull(_cursorIndexOfDestinationId)) {
            _tmpDestinationId = null;
          } else {
            _tmpDestinationId = _cursor.getString(_cursorIndexOfDestinationId);
          }
          final String _tmpDestinationName;
          if (_cursor.isNull(_cursorIndexOfDestinationName)) {
            _tmpDestinationName = null;
          } else {
            _tmpDestinationName = _cursor.getString(_cursorIndexOfDestinationName);
          }
          final String _tmpStackTrace;
          if (_cursor.isNull(_cursorIndexOfStackTrace)) {
            _tmpStackTrace = null;
          } else {
            _tmpStackTrace = _cursor.getString(_cursorIndexOfStackTrace);
          }
          final String _tmpFreeText;
          if (_cursor.isNull(_cursorIndexOfFreeText)) {
            _tmpFreeText = null;
          } else {
            _tmpFreeText = _cursor.getString(_cursorIndexOfFreeText);
          }
          _tmpAdditionalDetails = new AdditionalDetails(_tmpDestinationId,_tmpDestinationName,_tmpStackTrace,_tmpFreeText);
        } else {
          _tmpAdditionalDetails = null;
        }
        final Location _tmpLocation;
        // Same rule for Location: both lon and lat NULL gives a null Location, while one present
        // value gives a Location whose other coordinate is null.
        if (!(_cursor.isNull(_cursorIndexOfLon) && _cursor.isNull(_cursorIndexOfLat))) {
          final Double _tmpLon;
          if (_cursor.isNull(_cursorIndexOfLon)) {
            _tmpLon = null;
          } else {
            _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
          }
          final Double _tmpLat;
          if (_cursor.isNull(_cursorIndexOfLat)) {
            _tmpLat = null;
          } else {
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
          }
          _tmpLocation = new Location(_tmpLon,_tmpLat);
        } else {
          _tmpLocation = null;
        }
        // The constructor's argument order differs from the column order: details follow the type,
        // and location comes before the timestamp.
        _item = new EventCollectorData(_tmpId,_tmpEventCollectorReason,_tmpEventCollectorType,_tmpAdditionalDetails,_tmpUserId,_tmpOrgId,_tmpUserName,_tmpAppVersion,_tmpNetworkType,_tmpDeviceInfo,_tmpOsVersion,_tmpLocation,_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool even when reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction starts and released only after it
    // ends, so it is not reused while still executing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is discarded; an empty table simply deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Room asks this for type-converter classes to supply from outside; the list is empty because
   * the converters instance is created directly in this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
