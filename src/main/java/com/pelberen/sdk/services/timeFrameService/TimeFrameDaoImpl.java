/*
 * Stores TimeFrame rows in a Room-backed SQLite table and answers whether a given day, hour and
 * minute fall inside an active frame of a given type. The constructor builds the
 * prepared-statement adapters once. The blocking insert and update methods run them inside a
 * transaction on the caller's thread. deleteAll, getAll, isFrameActive and updateAllActive instead
 * hand a Callable to CoroutinesRoom.execute and return its suspended result through the
 * Continuation. Row writes and row reads pass type and selectedDays through the converter field,
 * so the stored form of those two columns is decided there. Pooled queries and shared statements
 * are released in finally blocks.
 */
package com.pelberen.sdk.services.timeFrameService;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.pelberen.sdk.models.FrameType;
import com.pelberen.sdk.models.TimeFrame;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;


@SuppressWarnings({"unchecked", "deprecation"})
public final class TimeFrameDaoImpl implements TimeFrameDao {
  // Database that every adapter and statement is bound to; it also owns the transactions opened by
  // each method here.
  private final RoomDatabase __db;

  // Upsert adapter: the SQL uses INSERT OR REPLACE, so a row with an existing id is overwritten
  // rather than rejected.
  private final EntityInsertionAdapter<TimeFrame> __insertionAdapterOfTimeFrame;

  // Deletes by primary key only; every other field of the passed entity is ignored.
  private final EntityDeletionOrUpdateAdapter<TimeFrame> __deletionAdapterOfTimeFrame;

  // Rewrites every column of the row whose id matches; OR ABORT makes a constraint violation fail
  // the statement.
  private final EntityDeletionOrUpdateAdapter<TimeFrame> __updateAdapterOfTimeFrame;

  // Reused compiled statement; each caller acquires it and must release it afterwards so the next
  // call can use it again.
  private final SharedSQLiteStatement __preparedStmtOfSetAllActive;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // One converter instance for this DAO, used by both binding and cursor reading, so any change to
  // its encoding changes what is stored and how existing rows are read back.
  private final TimeFrameConverter converter = new TimeFrameConverter();

  public TimeFrameDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTimeFrame = new EntityInsertionAdapter<TimeFrame>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets AUTOINCREMENT assign a new id; any
        // other id is kept and replaces the row that has it. For example, a TimeFrame with id 0
        // gets the next free id, while one with id 7 overwrites row 7.
        return "INSERT OR REPLACE INTO `TimeFrame` (`id`,`type`,`isActive`,`fromDay`,`toDay`,`selectedDays`,`selectedDaysId`,`fromHour`,`toHour`,`fromMinute`,`toMinute`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds values in the same order as the column list above; changing one without the other
      // would store values in the wrong columns without any error.
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final TimeFrame entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, converter.frameTypeToInt(entity.getType()));
        // The boolean is stored as 1 or 0 in the INTEGER column.
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.bindLong(3, _tmp);
        // Nullable Integer fields are bound as SQL NULL when absent, because bindLong takes a
        // primitive.
        if (entity.getFromDay() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getFromDay());
        }
        if (entity.getToDay() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getToDay());
        }
        // selectedDays is stored in the converter's text form; a null result from the converter
        // leaves the column NULL.
        final String _tmp_1 = converter.daysToString(entity.getSelectedDays());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        if (entity.getSelectedDaysId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getSelectedDaysId());
        }
        // The hour and minute fields are non-null ints and are bound directly.
        statement.bindLong(8, entity.getFromHour());
        statement.bindLong(9, entity.getToHour());
        statement.bindLong(10, entity.getFromMinute());
        statement.bindLong(11, entity.getToMinute());
      }
    };
    this.__deletionAdapterOfTimeFrame = new EntityDeletionOrUpdateAdapter<TimeFrame>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `TimeFrame` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final TimeFrame entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfTimeFrame = new EntityDeletionOrUpdateAdapter<TimeFrame>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `TimeFrame` SET `id` = ?,`type` = ?,`isActive` = ?,`fromDay` = ?,`toDay` = ?,`selectedDays` = ?,`selectedDaysId` = ?,`fromHour` = ?,`toHour` = ?,`fromMinute` = ?,`toMinute` = ? WHERE `id` = ?";
      }

      // Uses the same eleven bindings as the insert adapter, plus the id again at position 12 for
      // the WHERE clause, so the two bind methods must be kept in step.
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final TimeFrame entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, converter.frameTypeToInt(entity.getType()));
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.bindLong(3, _tmp);
        if (entity.getFromDay() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getFromDay());
        }
        if (entity.getToDay() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getToDay());
        }
        final String _tmp_1 = converter.daysToString(entity.getSelectedDays());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        if (entity.getSelectedDaysId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getSelectedDaysId());
        }
        statement.bindLong(8, entity.getFromHour());
        statement.bindLong(9, entity.getToHour());
        statement.bindLong(10, entity.getFromMinute());
        statement.bindLong(11, entity.getToMinute());
        // This is the WHERE key. Because position 1 writes the same id, the primary key never
        // changes through this path.
        statement.bindLong(12, entity.getId());
      }
    };
    // Sets isActive on every row at once; its single placeholder is bound on each call in
    // updateAllActive.
    this.__preparedStmtOfSetAllActive = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE TimeFrame SET isActive = ?";
        return _query;
      }
    };
    // Removes every row but leaves the table in place.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TimeFrame";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction. Either all rows are written, or, if any bind or
  // insert throws, none are, because setTransactionSuccessful is reached only after the insert
  // finishes.
  @Override
  public void insertAll(final List<? extends TimeFrame> timeFrames) {
    // Room check that this blocking call is not being made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTimeFrame.insert(timeFrames);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Applies the update adapter to each element by id within one transaction. An element whose id
  // has no row changes nothing, and the per-row counts are discarded.
  @Override
  public void updateAll(final List<? extends TimeFrame> timeFrames) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTimeFrame.handleMultiple(timeFrames);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Room runs the Callable on its executor inside a transaction (the true argument) and resumes
  // the continuation with Unit. The returned Object is either that result or the coroutine
  // suspension marker.
  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // The statement is released after endTransaction so that it is returned even when the
          // delete throws.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  // Reads only rows whose isActive is non-zero, unlike getAllNow, which returns every row. The
  // query runs outside a transaction (the false argument) and with a cancellation signal, so a
  // cancelled coroutine can stop it.
  @Override
  public Object getAll(final Continuation<? super List<TimeFrame>> continuation) {
    final String _sql = "SELECT * FROM TimeFrame WHERE isActive";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TimeFrame>>() {
      @Override
      public List<TimeFrame> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop; a missing column throws
          // instead of reading the wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfFromDay = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
          final int _cursorIndexOfToDay = CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
          final int _cursorIndexOfSelectedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedDays");
          final int _cursorIndexOfSelectedDaysId = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedDaysId");
          final int _cursorIndexOfFromHour = CursorUtil.getColumnIndexOrThrow(_cursor, "fromHour");
          final int _cursorIndexOfToHour = CursorUtil.getColumnIndexOrThrow(_cursor, "toHour");
          final int _cursorIndexOfFromMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "fromMinute");
          final int _cursorIndexOfToMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "toMinute");
          // The list is sized to the row count; an empty result gives an empty list, never null.
          final List<TimeFrame> _result = new ArrayList<TimeFrame>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TimeFrame _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final FrameType _tmpType;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfType);
            // The stored integer is mapped back to a FrameType by the converter, as the inverse of
            // the frameTypeToInt used when binding.
            _tmpType = converter.frameTypeFromValue(_tmp);
            final boolean _tmpIsActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
            // Any non-zero value reads as active, which matches the 1 or 0 written by the
            // adapters.
            _tmpIsActive = _tmp_1 != 0;
            final Integer _tmpFromDay;
            // isNull is checked first because getInt cannot represent SQL NULL for the nullable
            // Integer fields.
            if (_cursor.isNull(_cursorIndexOfFromDay)) {
              _tmpFromDay = null;
            } else {
              _tmpFromDay = _cursor.getInt(_cursorIndexOfFromDay);
            }
            final Integer _tmpToDay;
            if (_cursor.isNull(_cursorIndexOfToDay)) {
              _tmpToDay = null;
            } else {
              _tmpToDay = _cursor.getInt(_cursorIndexOfToDay);
            }
            final String _tmpSelectedDays;
            if (_cursor.isNull(_cursorIndexOfSelectedDays)) {
              _tmpSelectedDays = null;
            } else {
              _tmpSelectedDays = _cursor.getString(_cursorIndexOfSelectedDays);
            }
            // The converter receives the raw text, which may be null; how it handles null decides
            // what a row without selectedDays yields.
            final List<Integer> _tmpSelectedDays_1 = converter.getDayListFromString(_tmpSelectedDays);
            final Integer _tmpSelectedDaysId;
            if (_cursor.isNull(_cursorIndexOfSelectedDaysId)) {
              _tmpSelectedDaysId = null;
            } else {
              _tmpSelectedDaysId = _cursor.getInt(_cursorIndexOfSelectedDaysId);
            }
            final int _tmpFromHour;
            _tmpFromHour = _cursor.getInt(_cursorIndexOfFromHour);
            final int _tmpToHour;
            _tmpToHour = _cursor.getInt(_cursorIndexOfToHour);
            final int _tmpFromMinute;
            _tmpFromMinute = _cursor.getInt(_cursorIndexOfFromMinute);
            final int _tmpToMinute;
            _tmpToMinute = _cursor.getInt(_cursorIndexOfToMinute);
            // Arguments follow the parameter order of the TimeFrame constructor, which is also the
            // column order used by the adapters.
            _item = new TimeFrame(_tmpId,_tmpType,_tmpIsActive,_tmpFromDay,_tmpToDay,_tmpSelectedDays_1,_tmpSelectedDaysId,_tmpFromHour,_tmpToHour,_tmpFromMinute,_tmpToMinute);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and the pooled query are both released even if mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Resolves to true when at least one active row of the given type covers the moment. When no row
  // matches, the query returns nothing and the result is null, not false.
  @Override
  public Object isFrameActive(final int dayOfWeek, final int hour, final int minute,
      final FrameType type, final Continuation<? super Boolean> continuation) {
    // A row matches if any of three alternatives holds. First, the day lies strictly inside
    // fromDay..toDay, with the range wrapping when fromDay > toDay. Second, the frame is a single
    // day (fromDay == toDay) or the day is found in selectedDays, and the minute of day lies in
    // the window from start up to, but not including, end; BETWEEN uses end - 1 for this. Third,
    // for multi-day frames, it is the first day at or after the start time, or the last day before
    // the end time. Rows with a NULL fromDay or toDay can match only through selectedDays.
    final String _sql = "SELECT 1 FROM TimeFrame WHERE isActive AND type = ? AND ((fromDay < toDay AND (? > fromDay AND ? < toDay) OR (fromDay > toDay AND (? > fromDay OR ? < toDay))) OR (((toDay == fromDay AND ? == toDay) OR (selectedDays LIKE '%' || ? || '%')) AND (? * 60 + ?) BETWEEN (fromHour * 60 + fromMinute) AND (toHour * 60 + toMinute - 1)) OR (fromDay != toDay AND ((? == fromDay AND ? * 60 + ? >= fromHour * 60 + fromMinute) OR (? == toDay AND ? * 60 + ? < toHour * 60 + toMinute))))";
    // Example: fromDay 1, toDay 5, 09:00 to 17:30. Day 3 matches at any time. On day 1 at 08:59,
    // 539 >= 540 is false; at 09:00, 540 >= 540 is true. On day 5 at 17:29, 1049 < 1050 is true;
    // at 17:30 it fails. With fromDay 6 and toDay 2, both day 7 (7 > 6) and day 1 (1 < 2) match
    // the wrapping test.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 15);
    // Position 1 is the type. Positions 2–7 are dayOfWeek for the day comparisons and the LIKE.
    // Positions 8–9 are hour and minute for the single-day window. Positions 10–12 and 13–15 are
    // day, hour and minute for the first-day and last-day checks. Any change to the SQL must keep
    // these positions in step.
    _statement.bindLong(1, converter.frameTypeToInt(type));
    int _argIndex = 2;
    _statement.bindLong(_argIndex, dayOfWeek);
    _argIndex = 3;
    _statement.bindLong(_argIndex, dayOfWeek);
    _argIndex = 4;
    _statement.bindLong(_argIndex, dayOfWeek);
    _argIndex = 5;
    _statement.bindLong(_argIndex, dayOfWeek);
    _argIndex = 6;
    _statement.bindLong(_argIndex, dayOfWeek);
    _argIndex = 7;
    // Position 7 feeds the LIKE, which is a substring test on the selectedDays text: day 3 matches
    // any stored text that contains the character 3.
    _statement.bindLong(_argIndex, dayOfWeek);
    _argIndex = 8;
    _statement.bindLong(_argIndex, hour);
    _argIndex = 9;
    _statement.bindLong(_argIndex, minute);
    _argIndex = 10;
    _statement.bindLong(_argIndex, dayOfWeek);
    _argIndex = 11;
    _statement.bindLong(_argIndex, hour);
    _argIndex = 12;
    _statement.bindLong(_argIndex, minute);
    _argIndex = 13;
    _statement.bindLong(_argIndex, dayOfWeek);
    _argIndex = 14;
    _statement.bindLong(_argIndex, hour);
    _argIndex = 15;
    _statement.bindLong(_argIndex, minute);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          // Only the first row is read. SELECT 1 yields 1, so a found row becomes true, and the
          // null branches cover an empty result.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              _result = _tmp != 0;
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Upserts one frame and returns the rowid SQLite assigned or reused; for an id of 0 this is the
  // newly generated id.
  @Override
  public long insert(final TimeFrame entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTimeFrame.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows changed: 1 when a row with the entity's id exists, 0 otherwise,
  // since id is the primary key.
  @Override
  public int update(final TimeFrame entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfTimeFrame.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Sets isActive on every row to the given flag inside a transaction. For example, passing false
  // disables all frames, after which getAll returns an empty list and isFrameActive finds no
  // match.
  @Override
  public Object updateAllActive(final boolean isActive, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetAllActive.acquire();
        int _argIndex = 1;
        final int _tmp = isActive ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetAllActive.release(_stmt);
        }
      }
    }, continuation);
  }

  // Blocking read of every row, active or not, on the caller's thread; its row mapping duplicates
  // the one in getAll and must change along with it.
  @Override
  public List<TimeFrame> getAllNow() {
    final String _sql = "SELECT * FROM TimeFrame";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfFromDay = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
      final int _cursorIndexOfToDay = CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
      final int _cursorIndexOfSelectedDays = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedDays");
      final int _cursorIndexOfSelectedDaysId = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedDaysId");
      final int _cursorIndexOfFromHour = CursorUtil.getColumnIndexOrThrow(_cursor, "fromHour");
      final int _cursorIndexOfToHour = CursorUtil.getColumnIndexOrThrow(_cursor, "toHour");
      final int _cursorIndexOfFromMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "fromMinute");
      final int _cursorIndexOfToMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "toMinute");
      final List<TimeFrame> _result = new ArrayList<TimeFrame>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TimeFrame _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final FrameType _tmpType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfType);
        _tmpType = converter.frameTypeFromValue(_tmp);
        final boolean _tmpIsActive;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpIsActive = _tmp_1 != 0;
        final Integer _tmpFromDay;
        if (_cursor.isNull(_cursorIndexOfFromDay)) {
          _tmpFromDay = null;
        } else {
          _tmpFromDay = _cursor.getInt(_cursorIndexOfFromDay);
        }
        final Integer _tmpToDay;
        if (_cursor.isNull(_cursorIndexOfToDay)) {
          _tmpToDay = null;
        } else {
          _tmpToDay = _cursor.getInt(_cursorIndexOfToDay);
        }
        final String _tmpSelectedDays;
        if (_cursor.isNull(_cursorIndexOfSelectedDays)) {
          _tmpSelectedDays = null;
        } else {
          _tmpSelectedDays = _cursor.getString(_cursorIndexOfSelectedDays);
        }
        final List<Integer> _tmpSelectedDays_1 = converter.getDayListFromString(_tmpSelectedDays);
        final Integer _tmpSelectedDaysId;
        if (_cursor.isNull(_cursorIndexOfSelectedDaysId)) {
          _tmpSelectedDaysId = null;
        } else {
          _tmpSelectedDaysId = _cursor.getInt(_cursorIndexOfSelectedDaysId);
        }
        final int _tmpFromHour;
        _tmpFromHour = _cursor.getInt(_cursorIndexOfFromHour);
        final int _tmpToHour;
        _tmpToHour = _cursor.getInt(_cursorIndexOfToHour);
        final int _tmpFromMinute;
        _tmpFromMinute = _cursor.getInt(_cursorIndexOfFromMinute);
        final int _tmpToMinute;
        _tmpToMinute = _cursor.getInt(_cursorIndexOfToMinute);
        _item = new TimeFrame(_tmpId,_tmpType,_tmpIsActive,_tmpFromDay,_tmpToDay,_tmpSelectedDays_1,_tmpSelectedDaysId,_tmpFromHour,_tmpToHour,_tmpFromMinute,_tmpToMinute);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Declares no separate converter classes; the database helper reports this empty list as the
  // DAO's required type converters, because the converter is created directly in this class.
  public static List<Class<?>> getConverterClasses() {
    return Collections.emptyList();
  }
}
