/*
 * Implements the locations DAO on Room. Inserts and deletes run through CoroutinesRoom as
 * transactional writes, the suspend reads as cancellable queries, and locationsOffRangeInTimeFrame
 * as a blocking query. The insert adapter and the delete statement are built once in the
 * constructor and reused. Each read acquires its query, maps rows through readLocations, and
 * releases the query after closing the cursor.
 */
package com.belrorix.android.apis.features.proximity.intersections.model;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO of the recorded locations. Writes run in their own transaction; reads can be cancelled
 * with their coroutine.
 */
public final class LocationsDao_Impl implements LocationsDao {
  private final RoomDatabase __db;

  /**
   * Binds a LocationEntry to the insert statement; bind indexes 1 to 8 must follow the column
   * order in the SQL.
   */
  private final EntityInsertionAdapter<LocationEntry> __insertionAdapterOfLocationEntry;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAnythingBefore;

  public LocationsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationEntry = new EntityInsertionAdapter<LocationEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL, so the row gets the next generated id.
        return "INSERT OR ABORT INTO `Locations` (`id`,`ts`,`lat`,`lon`,`provider`,`accuracy`,`outsidePerimeter`,`stateColour`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationEntry value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTs());
        stmt.bindDouble(3, value.getLat());
        stmt.bindDouble(4, value.getLon());
        // provider is bound as a string into a NOT NULL column.
        stmt.bindString(5, value.getProvider());
        stmt.bindDouble(6, value.getAccuracy());
        // The boolean is stored as 1 or 0; readLocations turns any nonzero value back into true.
        stmt.bindLong(7, value.getOutsidePerimeter() ? 1 : 0);
        stmt.bindLong(8, value.getStateColour());
      }
    };
    this.__preparedStmtOfDeleteAnythingBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The table is declared as Locations; SQLite matches table names regardless of case.
        return "DELETE FROM locations WHERE ts < ?";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final LocationEntry locationEntry,
      final Continuation<? super Unit> continuation) {
    // true makes Room run the callable as a transaction, and the explicit transaction inside makes
    // the insert all or nothing.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Because of INSERT OR ABORT, a nonzero id that already exists makes the insert throw,
          // and endTransaction then rolls the write back.
          __insertionAdapterOfLocationEntry.insert(locationEntry);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAnythingBefore(final long refTime,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released in finally after it ends, so the shared
        // statement goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAnythingBefore.acquire();
        // The comparison is strict: with refTime 1000, a row at ts 999 is deleted and a row at ts
        // 1000 stays.
        _stmt.bindLong(1, refTime);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAnythingBefore.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getLocationsSince(final long timeStamp,
      final Continuation<? super List<LocationEntry>> continuation) {
    // The lower bound is inclusive and there is no ORDER BY, so rows come back in whatever order
    // SQLite yields.
    final String _sql = "SELECT * FROM locations WHERE ts >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, timeStamp);
    return queryLocations(_statement, continuation);
  }

  @Override
  public Object getLastLocations(final int amount,
      final Continuation<? super List<LocationEntry>> continuation) {
    // Newest first: amount 5 gives the five latest rows, and a negative amount means no limit in
    // SQLite.
    final String _sql = "SELECT * FROM locations ORDER BY ts DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, amount);
    return queryLocations(_statement, continuation);
  }

  @Override
  public Object getAverageLat(final Continuation<? super Double> continuation) {
    final String _sql = "select avg(lat) from locations";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine fires this signal and stops the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Double>() {
      @Override
      public Double call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // avg() over no rows is NULL, read as 0.
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getDouble(0) : 0.0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public List<LocationEntry> locationsOffRangeInTimeFrame(final long startTime, final long endTime,
      final double incidentLat, final double incidentLon, final double perimeterSize,
      final double latDegPerMeter, final double lonDegPerMeter) {
    // Keeps rows with startTime <= ts <= endTime whose weighted squared offset from the incident
    // point is at most perimeterSize squared; with both factors 1 and perimeterSize 0.002, a row
    // 0.001 off in lat gives 0.000001, which is below 0.000004, so it is returned.
    final String _sql = "SELECT * FROM locations WHERE ts >= ? AND ts <= ? AND ((lat - ?)  * (lat - ?) * ? + (lon - ?) * (lon - ?) * ?) <= (? * ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 10);
    // Each incident coordinate is bound twice because its squared term names it twice, for ten
    // parameters in all.
    _statement.bindLong(1, startTime);
    _statement.bindLong(2, endTime);
    _statement.bindDouble(3, incidentLat);
    _statement.bindDouble(4, incidentLat);
    _statement.bindDouble(5, latDegPerMeter);
    _statement.bindDouble(6, incidentLon);
    _statement.bindDouble(7, incidentLon);
    _statement.bindDouble(8, lonDegPerMeter);
    _statement.bindDouble(9, perimeterSize);
    _statement.bindDouble(10, perimeterSize);
    // Not a suspend function, so it runs on the caller's thread; this check rejects a call made
    // inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readLocations(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private Object queryLocations(final RoomSQLiteQuery _statement,
      final Continuation<? super List<LocationEntry>> continuation) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs reads outside a transaction; the statement is released when the cursor closes, so
    // each query object serves one call.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LocationEntry>>() {
      @Override
      public List<LocationEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readLocations(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  private static List<LocationEntry> readLocations(final Cursor _cursor) {
    // Columns are looked up by name once and reused for every row, so SELECT * works whatever the
    // column order.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
    final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
    final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
    final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
    final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
    final int _cursorIndexOfOutsidePerimeter = CursorUtil.getColumnIndexOrThrow(_cursor, "outsidePerimeter");
    final int _cursorIndexOfStateColour = CursorUtil.getColumnIndexOrThrow(_cursor, "stateColour");
    // Presized to the row count; no rows gives an empty list, never null.
    final List<LocationEntry> _result = new ArrayList<LocationEntry>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new LocationEntry(
          _cursor.getLong(_cursorIndexOfId),
          _cursor.getLong(_cursorIndexOfTs),
          _cursor.getDouble(_cursorIndexOfLat),
          _cursor.getDouble(_cursorIndexOfLon),
          _cursor.getString(_cursorIndexOfProvider),
          _cursor.getFloat(_cursorIndexOfAccuracy),
          _cursor.getInt(_cursorIndexOfOutsidePerimeter) != 0,
          _cursor.getInt(_cursorIndexOfStateColour)));
    }
    return _result;
  }
}
