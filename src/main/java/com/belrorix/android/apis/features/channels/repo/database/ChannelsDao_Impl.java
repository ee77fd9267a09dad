/*
 * Maps `Channel` objects to and from rows of the `Channel` SQLite table through Room, and declares
 * an empty final class with no members. The constructor builds four reusable statements:
 * insert-or-replace, delete by `id`, update by `id`, and delete-all. Each suspending write runs
 * its statement inside a transaction on Room's coroutine executor. The two reads bind their
 * arguments, query a cursor, rebuild `Channel` objects column by column, and close the cursor and
 * release the query in `finally`. Every statement binds or reads columns in one shared order, so
 * the SQL column lists, bind positions and cursor reads must change together.
 */
package com.belrorix.android.apis.features.channels.repo.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belrorix.android.apis.features.channels.model.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelsDao_Impl implements ChannelsDao {
  // Database that every adapter, shared statement and query in this class runs against; it also
  // owns the transactions begun and ended around each write.
  private final RoomDatabase __db;

  // Binds every column of a `Channel` to the insert-or-replace statement and is used by both
  // `insert` and `insertAll`.
  private final EntityInsertionAdapter<Channel> __insertionAdapterOfChannel;

  // Binds only the `id` value, so a delete removes the row whose `id` equals the entity's
  // `getNowForceId()`, whatever the other fields hold.
  private final EntityDeletionOrUpdateAdapter<Channel> __deletionAdapterOfChannel;

  // Rewrites every column of the row whose `id` matches, using the same 21-column bind order as
  // the insertion adapter plus the `id` again for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<Channel> __updateAdapterOfChannel;

  // Parameterless statement behind `deleteAll`; it is acquired before each use and released
  // afterward so that later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChannelsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each adapter supplies its SQL through `createQuery` and its per-entity binding through
    // `bind`; Room calls both when a write method passes it a `Channel`.
    this.__insertionAdapterOfChannel = new EntityInsertionAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that breaks a unique or primary-key constraint makes SQLite
        // delete the existing row and insert this one instead of failing. The 21 placeholders are
        // bound by position, so their order must match the column list exactly.
        return "INSERT OR REPLACE INTO `Channel` (`id`,`entityId`,`externalId`,`name`,`type`,`icon`,`membersCount`,`lastConversionTime`,`location`,`status`,`isSelected`,`lastMessageType`,`lastMessageSender`,`lastMessageValue`,`lastMessageDate`,`unreadMessagesCount`,`isPinned`,`isMuteNotifications`,`isMuteSpeaker`,`isActive`,`markForDeleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel entity) {
        // Every nullable reference field follows this pattern: null binds SQL NULL, and any other
        // value binds as text or an integer at its fixed position. Position 1 carries the `id`
        // column.
        if (entity.getNowForceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getNowForceId());
        }
        stmt.bindLong(2, entity.getEntityId());
        if (entity.getExternalId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getExternalId());
        }
        if (entity.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getName());
        }
        if (entity.getChannelType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getChannelType());
        }
        if (entity.getChannelIcon() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getChannelIcon());
        }
        stmt.bindLong(7, entity.getMembersCount());
        if (entity.getLastConversionTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, entity.getLastConversionTime());
        }
        if (entity.getLocation() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, entity.getLocation());
        }
        if (entity.getStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, entity.getStatus());
        }
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false; the
        // reads turn any non-zero value back into true.
        final int _tmp = entity.isSelected() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        stmt.bindLong(12, entity.getLastMessageType());
        if (entity.getLastMessageSender() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.getLastMessageSender());
        }
        if (entity.getLastMessageValue() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, entity.getLastMessageValue());
        }
        if (entity.getLastMessageDate() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, entity.getLastMessageDate());
        }
        stmt.bindLong(16, entity.getUnreadMessagesCount());
        final int _tmp_1 = entity.isPinned() ? 1 : 0;
        stmt.bindLong(17, _tmp_1);
        final int _tmp_2 = entity.isMuteNotifications() ? 1 : 0;
        stmt.bindLong(18, _tmp_2);
        final int _tmp_3 = entity.isMuteSpeaker() ? 1 : 0;
        stmt.bindLong(19, _tmp_3);
        final int _tmp_4 = entity.isActive() ? 1 : 0;
        stmt.bindLong(20, _tmp_4);
        // `markForDeleted` fills the last placeholder, 21. Adding a column means adding a
        // placeholder and a bind here, in the update adapter and in both readers.
        final int _tmp_5 = entity.getMarkForDeleted() ? 1 : 0;
        stmt.bindLong(21, _tmp_5);
      }
    };
    this.__deletionAdapterOfChannel = new EntityDeletionOrUpdateAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // A null id binds NULL, and `id = NULL` is never true in SQL, so deleting a channel
        // without an id removes nothing and raises no error.
        return "DELETE FROM `Channel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel entity) {
        if (entity.getNowForceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getNowForceId());
        }
      }
    };
    this.__updateAdapterOfChannel = new EntityDeletionOrUpdateAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement with an exception, so the
        // surrounding transaction ends without being marked successful. There are 22 placeholders:
        // 21 for SET and one for WHERE.
        return "UPDATE OR ABORT `Channel` SET `id` = ?,`entityId` = ?,`externalId` = ?,`name` = ?,`type` = ?,`icon` = ?,`membersCount` = ?,`lastConversionTime` = ?,`location` = ?,`status` = ?,`isSelected` = ?,`lastMessageType` = ?,`lastMessageSender` = ?,`lastMessageValue` = ?,`lastMessageDate` = ?,`unreadMessagesCount` = ?,`isPinned` = ?,`isMuteNotifications` = ?,`isMuteSpeaker` = ?,`isActive` = ?,`markForDeleted` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel entity) {
        if (entity.getNowForceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getNowForceId());
        }
        stmt.bindLong(2, entity.getEntityId());
        if (entity.getExternalId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getExternalId());
        }
        if (entity.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getName());
        }
        if (entity.getChannelType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getChannelType());
        }
        if (entity.getChannelIcon() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getChannelIcon());
        }
        stmt.bindLong(7, entity.getMembersCount());
        if (entity.getLastConversionTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, entity.getLastConversionTime());
        }
        if (entity.getLocation() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, entity.getLocation());
        }
        if (entity.getStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, entity.getStatus());
        }
        final int _tmp = entity.isSelected() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        stmt.bindLong(12, entity.getLastMessageType());
        if (entity.getLastMessageSender() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.getLastMessageSender());
        }
        if (entity.getLastMessageValue() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, entity.getLastMessageValue());
        }
        if (entity.getLastMessageDate() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, entity.getLastMessageDate());
        }
        stmt.bindLong(16, entity.getUnreadMessagesCount());
        final int _tmp_1 = entity.isPinned() ? 1 : 0;
        stmt.bindLong(17, _tmp_1);
        final int _tmp_2 = entity.isMuteNotifications() ? 1 : 0;
        stmt.bindLong(18, _tmp_2);
        final int _tmp_3 = entity.isMuteSpeaker() ? 1 : 0;
        stmt.bindLong(19, _tmp_3);
        final int _tmp_4 = entity.isActive() ? 1 : 0;
        stmt.bindLong(20, _tmp_4);
        final int _tmp_5 = entity.getMarkForDeleted() ? 1 : 0;
        stmt.bindLong(21, _tmp_5);
        // Position 22 binds the same id as position 1. The row is found by its current id, and the
        // SET leaves the id unchanged; a null id matches no row, so nothing is updated.
        if (entity.getNowForceId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, entity.getNowForceId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite compares table names without regard to case, so lowercase `channel` names the
        // same table the adapters write to as `Channel`.
        final String _query = "DELETE FROM channel";
        return _query;
      }
    };
  }

  // The list is empty because every column maps to a String, long, int, Long, Integer or boolean,
  // none of which needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public Object insert(final Channel channel, final Continuation<? super Long> continuation) {
    // The `true` flag tells Room that the callable opens a transaction, so it runs on Room's
    // transaction executor. The callable's result, or its exception, resumes the caller's
    // continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the SQLite rowid of the inserted row. For a replace, this is the rowid of the
          // newly inserted row, not of the deleted one.
          final Long _result = __insertionAdapterOfChannel.insertAndReturnId(channel);
          // Marking the transaction successful only after the insert returns means an exception
          // skips this step, and `endTransaction` then rolls the insert back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<Channel> channel, final Continuation<? super long[]> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<long[]>() {
      @Override
      public long[] call() throws Exception {
        __db.beginTransaction();
        try {
          // The ids come back in the same order as the list, and all rows commit or roll back
          // together. An empty list yields an empty array.
          final long[] _result = __insertionAdapterOfChannel.insertAndReturnIdsArray(channel);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final Channel channel, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An update that matches no row is not an error here. The method still returns `Unit`,
          // so callers cannot tell whether anything changed.
          __updateAdapterOfChannel.handle(channel);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final List<Channel> channel, final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // The count is the number of rows changed across all entities. Example: three channels
          // where one id has no row gives 2.
          int _result = __updateAdapterOfChannel.handleMultiple(channel);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final Channel channel, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // As with update, deleting a channel whose id is absent or null completes normally
          // without affecting any row.
          __deletionAdapterOfChannel.handle(channel);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void deleteAll() {
    // Unlike the other methods, `deleteAll` is blocking rather than suspending. This check makes
    // Room throw if the call happens inside a suspending transaction, where a blocking call could
    // deadlock.
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after the
    // transaction ends, even on failure, so it is never returned for reuse while in use.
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

  @Override
  public Object get(final String channelExternalId, final Continuation<? super Channel> continuation) {
    // A null `channelExternalId` binds NULL, and `= NULL` matches no row, so the lookup returns
    // null.
    final String _sql = "SELECT * FROM channel WHERE (channel.`externalId` = ?)";
    // The pooled query object is sized for one argument and must be released after use; the
    // `finally` block in the callable does that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (channelExternalId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelExternalId);
    }
    // The signal lets Room cancel the running SQLite query if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // `false` means no transaction, because a single SELECT needs none.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Channel>() {
      @Override
      public Channel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up by name once before reading rows; a missing column throws
          // rather than reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfChannelIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "membersCount");
          final int _cursorIndexOfLastConversionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConversionTime");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageType");
          final int _cursorIndexOfLastMessageSender = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageSender");
          final int _cursorIndexOfLastMessageValue = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageValue");
          final int _cursorIndexOfLastMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageDate");
          final int _cursorIndexOfUnreadMessagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadMessagesCount");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfIsMuteNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "isMuteNotifications");
          final int _cursorIndexOfIsMuteSpeaker = CursorUtil.getColumnIndexOrThrow(_cursor, "isMuteSpeaker");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfMarkForDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "markForDeleted");
          final Channel _result;
          // Only the first matching row is read. If several rows share this `externalId`, which
          // one comes first is not fixed by the query, since it has no ORDER BY.
          if (_cursor.moveToFirst()) {
            final String _tmpNowForceId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpNowForceId = null;
            } else {
              _tmpNowForceId = _cursor.getString(_cursorIndexOfId);
            }
            final long _tmpEntityId;
            // `entityId`, `membersCount`, `lastMessageType` and `unreadMessagesCount` have no null
            // check because they map to primitive fields.
            _tmpEntityId = _cursor.getLong(_cursorIndexOfEntityId);
            final String _tmpExternalId;
            if (_cursor.isNull(_cursorIndexOfExternalId)) {
              _tmpExternalId = null;
            } else {
              _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpChannelType;
            if (_cursor.isNull(_cursorIndexOfChannelType)) {
              _tmpChannelType = null;
            } else {
              _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
            }
            final String _tmpChannelIcon;
            if (_cursor.isNull(_cursorIndexOfChannelIcon)) {
              _tmpChannelIcon = null;
            } else {
              _tmpChannelIcon = _cursor.getString(_cursorIndexOfChannelIcon);
            }
            final int _tmpMembersCount;
            _tmpMembersCount = _cursor.getInt(_cursorIndexOfMembersCount);
            final Long _tmpLastConversionTime;
            if (_cursor.isNull(_cursorIndexOfLastConversionTime)) {
              _tmpLastConversionTime = null;
            } else {
              _tmpLastConversionTime = _cursor.getLong(_cursorIndexOfLastConversionTime);
            }
            final String _tmpLocation;
            if (_cursor.isNull(_cursorIndexOfLocation)) {
              _tmpLocation = null;
            } else {
              _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            }
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            final boolean _tmpIsSelected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
            // Any non-zero stored value reads as true. For example, 1 gives true and 0 gives
            // false.
            _tmpIsSelected = _tmp != 0;
            final int _tmpLastMessageType;
            _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
            final String _tmpLastMessageSender;
            if (_cursor.isNull(_cursorIndexOfLastMessageSender)) {
              _tmpLastMessageSender = null;
            } else {
              _tmpLastMessageSender = _cursor.getString(_cursorIndexOfLastMessageSender);
            }
            final String _tmpLastMessageValue;
            if (_cursor.isNull(_cursorIndexOfLastMessageValue)) {
              _tmpLastMessageValue = null;
            } else {
              _tmpLastMessageValue = _cursor.getString(_cursorIndexOfLastMessageValue);
            }
            final Long _tmpLastMessageDate;
            if (_cursor.isNull(_cursorIndexOfLastMessageDate)) {
              _tmpLastMessageDate = null;
            } else {
              _tmpLastMessageDate = _cursor.getLong(_cursorIndexOfLastMessageDate);
            }
            final long _tmpUnreadMessagesCount;
            _tmpUnreadMessagesCount = _cursor.getLong(_cursorIndexOfUnreadMessagesCount);
            final boolean _tmpIsPinned;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmp_1 != 0;
            final boolean _tmpIsMuteNotifications;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsMuteNotifications);
            _tmpIsMuteNotifications = _tmp_2 != 0;
            final boolean _tmpIsMuteSpeaker;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsMuteSpeaker);
            _tmpIsMuteSpeaker = _tmp_3 != 0;
            // The constructor takes 19 values. `isActive` and `markForDeleted` are not constructor
            // parameters, so they are assigned through setters right after construction.
            _result = new Channel(_tmpNowForceId,_tmpEntityId,_tmpExternalId,_tmpName,_tmpChannelType,_tmpChannelIcon,_tmpMembersCount,_tmpLastConversionTime,_tmpLocation,_tmpStatus,_tmpIsSelected,_tmpLastMessageType,_tmpLastMessageSender,_tmpLastMessageValue,_tmpLastMessageDate,_tmpUnreadMessagesCount,_tmpIsPinned,_tmpIsMuteNotifications,_tmpIsMuteSpeaker);
            final boolean _tmpIsActive;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_4 != 0;
            _result.setActive(_tmpIsActive);
            final boolean _tmpMarkForDeleted;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfMarkForDeleted);
            _tmpMarkForDeleted = _tmp_5 != 0;
            _result.setMarkForDeleted(_tmpMarkForDeleted);
          } else {
            // No matching row gives null rather than an exception, so callers must handle a
            // missing channel.
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the query in `finally` returns both resources on
          // success, on an empty result and on exceptions.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object all(final Continuation<? super List<Channel>> continuation) {
    // Reads every row with no filter or ordering, so the list order is whatever order SQLite
    // returns.
    final String _sql = "SELECT * FROM channel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Channel>>() {
      @Override
      public List<Channel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfChannelType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfChannelIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "membersCount");
          final int _cursorIndexOfLastConversionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConversionTime");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageType");
          final int _cursorIndexOfLastMessageSender = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageSender");
          final int _cursorIndexOfLastMessageValue = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageValue");
          final int _cursorIndexOfLastMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageDate");
          final int _cursorIndexOfUnreadMessagesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadMessagesCount");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfIsMuteNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "isMuteNotifications");
          final int _cursorIndexOfIsMuteSpeaker = CursorUtil.getColumnIndexOrThrow(_cursor, "isMuteSpeaker");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfMarkForDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "markForDeleted");
          // Sizing the list to the cursor's row count avoids regrowth. For example, 40 rows
          // allocate capacity 40 once.
          final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
          // The cursor starts before the first row, so `moveToNext` both advances and ends the
          // loop after the last row.
          while (_cursor.moveToNext()) {
            final Channel _item;
            final String _tmpNowForceId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpNowForceId = null;
            } else {
              _tmpNowForceId = _cursor.getString(_cursorIndexOfId);
            }
            final long _tmpEntityId;
            _tmpEntityId = _cursor.getLong(_cursorIndexOfEntityId);
            final String _tmpExternalId;
            if (_cursor.isNull(_cursorIndexOfExternalId)) {
              _tmpExternalId = null;
            } else {
              _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpChannelType;
            if (_cursor.isNull(_cursorIndexOfChannelType)) {
              _tmpChannelType = null;
            } else {
              _tmpChannelType = _cursor.getString(_cursorIndexOfChannelType);
            }
            final String _tmpChannelIcon;
            if (_cursor.isNull(_cursorIndexOfChannelIcon)) {
              _tmpChannelIcon = null;
            } else {
              _tmpChannelIcon = _cursor.getString(_cursorIndexOfChannelIcon);
            }
            final int _tmpMembersCount;
            _tmpMembersCount = _cursor.getInt(_cursorIndexOfMembersCount);
            final Long _tmpLastConversionTime;
            if (_cursor.isNull(_cursorIndexOfLastConversionTime)) {
              _tmpLastConversionTime = null;
            } else {
              _tmpLastConversionTime = _cursor.getLong(_cursorIndexOfLastConversionTime);
            }
            final String _tmpLocation;
            if (_cursor.isNull(_cursorIndexOfLocation)) {
              _tmpLocation = null;
            } else {
              _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            }
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            final boolean _tmpIsSelected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp != 0;
            final int _tmpLastMessageType;
            _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
            final String _tmpLastMessageSender;
            if (_cursor.isNull(_cursorIndexOfLastMessageSender)) {
              _tmpLastMessageSender = null;
            } else {
              _tmpLastMessageSender = _cursor.getString(_cursorIndexOfLastMessageSender);
            }
            final String _tmpLastMessageValue;
            if (_cursor.isNull(_cursorIndexOfLastMessageValue)) {
              _tmpLastMessageValue = null;
            } else {
              _tmpLastMessageValue = _cursor.getString(_cursorIndexOfLastMessageValue);
            }
            final Long _tmpLastMessageDate;
            if (_cursor.isNull(_cursorIndexOfLastMessageDate)) {
              _tmpLastMessageDate = null;
            } else {
              _tmpLastMessageDate = _cursor.getLong(_cursorIndexOfLastMessageDate);
            }
            final long _tmpUnreadMessagesCount;
            _tmpUnreadMessagesCount = _cursor.getLong(_cursorIndexOfUnreadMessagesCount);
            final boolean _tmpIsPinned;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmp_1 != 0;
            final boolean _tmpIsMuteNotifications;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsMuteNotifications);
            _tmpIsMuteNotifications = _tmp_2 != 0;
            final boolean _tmpIsMuteSpeaker;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsMuteSpeaker);
            _tmpIsMuteSpeaker = _tmp_3 != 0;
            // Same 19-argument construction as in `get`, followed by the two setter calls; each
            // row yields a new `Channel`.
            _item = new Channel(_tmpNowForceId,_tmpEntityId,_tmpExternalId,_tmpName,_tmpChannelType,_tmpChannelIcon,_tmpMembersCount,_tmpLastConversionTime,_tmpLocation,_tmpStatus,_tmpIsSelected,_tmpLastMessageType,_tmpLastMessageSender,_tmpLastMessageValue,_tmpLastMessageDate,_tmpUnreadMessagesCount,_tmpIsPinned,_tmpIsMuteNotifications,_tmpIsMuteSpeaker);
            final boolean _tmpIsActive;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_4 != 0;
            _item.setActive(_tmpIsActive);
            final boolean _tmpMarkForDeleted;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfMarkForDeleted);
            _tmpMarkForDeleted = _tmp_5 != 0;
            _item.setMarkForDeleted(_tmpMarkForDeleted);
            _result.add(_item);
          }
          // An empty table produces an empty list, never null.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
