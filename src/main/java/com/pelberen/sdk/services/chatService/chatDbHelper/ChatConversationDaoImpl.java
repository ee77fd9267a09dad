/*
 * Implements ChatConversationDao on a Room database. Writes go through adapters and shared
 * statements built once in the constructor, and reads build pooled queries and map cursor rows
 * into ChatConversation objects. Each write runs in its own transaction that commits only once
 * setTransactionSuccessful is reached, so an exception thrown before that point is rolled back by
 * endTransaction. Date fields pass both ways through one ChatConverters instance as text. Reused
 * statements are acquired, bound, executed and then released in a finally block, so the next
 * caller can reuse the compiled SQL.
 */
package com.pelberen.sdk.services.chatService.chatDbHelper;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.pelberen.sdk.models.chat.ChatConversation;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatConversationDaoImpl implements ChatConversationDao {
    // Database that every adapter and query here is bound to; it also owns the transactions each
    // method opens.
    private final RoomDatabase __db;

    // INSERT OR REPLACE means a row that conflicts on a unique key is removed and the new row
    // written, instead of the insert failing.
    private final EntityInsertionAdapter<ChatConversation> __insertionAdapterOfChatConversation;

    private final EntityDeletionOrUpdateAdapter<ChatConversation> __deletionAdapterOfChatConversation;

    // UPDATE OR ABORT means a constraint violation stops the statement and throws, and the
    // surrounding transaction is then rolled back.
    private final EntityDeletionOrUpdateAdapter<ChatConversation> __updateAdapterOfChatConversation;

    // Compiled DELETE on ChatMessage filtered by ChatConversationId, reused across calls through
    // acquire and release.
    private final SharedSQLiteStatement __preparedStmtOfDeleteMessages;

    // Compiled DELETE of ChatConversation rows by id, used by countConversation.
    private final SharedSQLiteStatement __preparedStmtOfDeleteConversation;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // One converter instance is shared by both adapters and by getAllConversations, so dates are
    // written and read back through the same conversion.
    private final ChatConverters __converterInstance = new ChatConverters();

    public ChatConversationDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Bind positions 1 to 9 follow the column order in the INSERT text; reordering either side
        // without the other would store values in the wrong columns.
        this.__insertionAdapterOfChatConversation = new EntityInsertionAdapter<ChatConversation>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `ChatConversation` (`Id`,`ParticipantId`,`UnreadMessages`,`DisplayName`,`ImageUri`,`LastUpdatedDate`,`FirstUpdatedDate`,`joinToMucSubDate`,`groupMembersCount`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatConversation value) {
                // A null Id is bound as SQL NULL, leaving the key value to SQLite, and
                // insertAndReturnId reports the row id that SQLite used.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getParticipantId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getParticipantId());
                }
                // Bound with no null check, so this column always receives a number.
                stmt.bindLong(3, value.getUnreadMessages());
                if (value.getDisplayName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDisplayName());
                }
                if (value.getImageUri() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getImageUri());
                }
                // Dates are stored as text: the converter turns the Date into a String, and a null
                // result is stored as NULL rather than as text.
                final String _tmp = __converterInstance.dateToString(value.getLastUpdatedDate());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
                final String _tmp_1 = __converterInstance.dateToString(value.getFirstUpdatedDate());
                if (_tmp_1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_1);
                }
                final String _tmp_2 = __converterInstance.dateToString(value.getJoinToMucSubDate());
                if (_tmp_2 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_2);
                }
                // Bound with no null check, like the unread count; the read side uses getInt for
                // this column.
                stmt.bindLong(9, value.getGroupMembersCount());
            }
        };
        // Matches on Id alone; a null Id binds NULL, and `Id = NULL` matches no row, so nothing is
        // deleted.
        this.__deletionAdapterOfChatConversation = new EntityDeletionOrUpdateAdapter<ChatConversation>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `ChatConversation` WHERE `Id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatConversation value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
            }
        };
        // Ten parameters: positions 1 to 9 feed the SET list in insert order, and position 10 is
        // the WHERE key.
        this.__updateAdapterOfChatConversation = new EntityDeletionOrUpdateAdapter<ChatConversation>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `ChatConversation` SET `Id` = ?,`ParticipantId` = ?,`UnreadMessages` = ?,`DisplayName` = ?,`ImageUri` = ?,`LastUpdatedDate` = ?,`FirstUpdatedDate` = ?,`joinToMucSubDate` = ?,`groupMembersCount` = ? WHERE `Id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatConversation value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getParticipantId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getParticipantId());
                }
                stmt.bindLong(3, value.getUnreadMessages());
                if (value.getDisplayName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDisplayName());
                }
                if (value.getImageUri() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getImageUri());
                }
                final String _tmp = __converterInstance.dateToString(value.getLastUpdatedDate());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
                final String _tmp_1 = __converterInstance.dateToString(value.getFirstUpdatedDate());
                if (_tmp_1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_1);
                }
                final String _tmp_2 = __converterInstance.dateToString(value.getJoinToMucSubDate());
                if (_tmp_2 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_2);
                }
                stmt.bindLong(9, value.getGroupMembersCount());
                // The tenth parameter repeats Id, so the row is found by the same Id that the SET
                // clause writes back, and the key itself never changes.
                if (value.getId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.getId());
                }
            }
        };
        // The value bound at position 1 is compared with ChatMessage.ChatConversationId; the
        // conversation table is not touched.
        this.__preparedStmtOfDeleteMessages = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM ChatMessage WHERE ChatConversationId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteConversation = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // SQLite column names are case-insensitive, so `id` here addresses the `Id`
                // column.
                final String _query = "DELETE FROM ChatConversation WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM ChatConversation";
                return _query;
            }
        };
    }

    // The DAO creates ChatConverters directly, so it asks for no type converters from outside and
    // returns an empty list.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }

    @Override
    public long insert(final ChatConversation conversation) {
        // The row id is taken from insertAndReturnId before the commit and returned only if the
        // commit path is reached; an exception rolls the insert back.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            final long _result = this.__insertionAdapterOfChatConversation.insertAndReturnId(conversation);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<? extends ChatConversation> conversations) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The whole list is written in one transaction, so one failing row rolls back every
            // row of the list written before it; an empty list commits with no change.
            this.__insertionAdapterOfChatConversation.insert(conversations);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteConversation(final String participantId) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before binding and released in the finally block, so it
        // returns to the shared slot even when execution throws.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteMessages.acquire();
        int _argIndex = 1;
        if (participantId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, participantId);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteMessages.release(_stmt);
        }
    }

    @Override
    public boolean removeConversation(final String participantId) {
        // Wraps DefaultImpls.removeConversation in a transaction; any of this DAO's methods it
        // calls on the passed instance open nested transactions inside this one, so their writes
        // commit or roll back together.
        this.__db.beginTransaction();
        try {
            boolean _result = ChatConversationDao.DefaultImpls.removeConversation(ChatConversationDaoImpl.this, participantId);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int countConversation(final String participantId) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteConversation.acquire();
        int _argIndex = 1;
        if (participantId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, participantId);
        }
        this.__db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteConversation.release(_stmt);
        }
    }

    @Override
    public int update(final ChatConversation conversation) {
        this.__db.assertNotSuspendingTransaction();
        int _total = 0;
        this.__db.beginTransaction();
        try {
            _total +=this.__updateAdapterOfChatConversation.handle(conversation);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void updateAll(final List<? extends ChatConversation> conversations) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // All rows are updated in one transaction; an entry whose Id matches no row changes
            // nothing and raises no error.
            this.__updateAdapterOfChatConversation.handleMultiple(conversations);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<ChatConversation> getAllConversations() {
        final String _sql = "SELECT * FROM ChatConversation";
        // The query takes no arguments and is borrowed from Room's pool; it is returned by release
        // in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indices are looked up once by name before the loop, and a missing column throws here
            // instead of letting the loop read the wrong one.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
            final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "ParticipantId");
            final int _cursorIndexOfUnreadMessages = CursorUtil.getColumnIndexOrThrow(_cursor, "UnreadMessages");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayName");
            final int _cursorIndexOfImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "ImageUri");
            final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastUpdatedDate");
            final int _cursorIndexOfFirstUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "FirstUpdatedDate");
            final int _cursorIndexOfJoinToMucSubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "joinToMucSubDate");
            final int _cursorIndexOfGroupMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMembersCount");
            // Sized to the cursor's row count so the list does not grow while rows are added.
            final List<ChatConversation> _result = new ArrayList<ChatConversation>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChatConversation _item;
                _item = new ChatConversation();
                final Long _tmpId;
                // Nullable columns are checked with isNull so that NULL becomes Java null instead
                // of 0.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final String _tmpParticipantId;
                if (_cursor.isNull(_cursorIndexOfParticipantId)) {
                    _tmpParticipantId = null;
                } else {
                    _tmpParticipantId = _cursor.getString(_cursorIndexOfParticipantId);
                }
                _item.setParticipantId(_tmpParticipantId);
                final long _tmpUnreadMessages;
                // Read with no isNull check, matching the write side, which always binds a number
                // here.
                _tmpUnreadMessages = _cursor.getLong(_cursorIndexOfUnreadMessages);
                _item.setUnreadMessages(_tmpUnreadMessages);
                final String _tmpDisplayName;
                if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                    _tmpDisplayName = null;
                } else {
                    _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                }
                _item.setDisplayName(_tmpDisplayName);
                final String _tmpImageUri;
                if (_cursor.isNull(_cursorIndexOfImageUri)) {
                    _tmpImageUri = null;
                } else {
                    _tmpImageUri = _cursor.getString(_cursorIndexOfImageUri);
                }
                _item.setImageUri(_tmpImageUri);
                // A NULL date column reaches stringToDate as null, matching the write path that
                // stores a null conversion as NULL.
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfLastUpdatedDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfLastUpdatedDate);
                }
                final Date _tmpLastUpdatedDate;
                _tmpLastUpdatedDate = __converterInstance.stringToDate(_tmp);
                _item.setLastUpdatedDate(_tmpLastUpdatedDate);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfFirstUpdatedDate)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfFirstUpdatedDate);
                }
                final Date _tmpFirstUpdatedDate;
                _tmpFirstUpdatedDate = __converterInstance.stringToDate(_tmp_1);
                _item.setFirstUpdatedDate(_tmpFirstUpdatedDate);
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfJoinToMucSubDate)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfJoinToMucSubDate);
                }
                final Date _tmpJoinToMucSubDate;
                _tmpJoinToMucSubDate = __converterInstance.stringToDate(_tmp_2);
                _item.setJoinToMucSubDate(_tmpJoinToMucSubDate);
                final int _tmpGroupMembersCount;
                _tmpGroupMembersCount = _cursor.getInt(_cursorIndexOfGroupMembersCount);
                _item.setGroupMembersCount(_tmpGroupMembersCount);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled statement released even when mapping a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countByParticipant(final String participantId) {
        final String _sql = "SELECT groupMembersCount FROM ChatConversation WHERE ParticipantId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null argument binds NULL; `ParticipantId = NULL` is never true in SQL, so the result
        // is then 0.
        if (participantId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, participantId);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // moveToFirst is false on an empty cursor; when several rows match, only the first one
            // is read.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Long getConversationIdByParticipant(final String participantId) {
        final String _sql = "SELECT id FROM ChatConversation WHERE ParticipantId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (participantId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, participantId);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Long _result;
            if (_cursor.moveToFirst()) {
                // A NULL id also yields null, so callers cannot tell a missing row apart from a
                // row whose id is NULL.
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getLong(0);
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
}
