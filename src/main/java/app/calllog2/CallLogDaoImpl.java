/*
 * Stores CallLog records in a Room-managed SQLite table and reads them back. The constructor
 * compiles each SQL statement once. The insert and update adapters flatten a CallLog into fourteen
 * positional parameters, turning dates, enums and affiliations into strings or integers through
 * one shared converter. getAll reverses that mapping column by column. Each write method checks
 * that it is not inside a suspending transaction, then runs its statement in its own transaction,
 * which commits only when execution returns normally. Methods built on shared statements acquire
 * one per call and release it in a finally block so later calls can reuse it.
 */
package app.calllog2;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelberen.sdk.models.CallLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CallLogDaoImpl implements CallLogDao {

    private final RoomDatabase database;
    /**
     * One converter instance serves both writes and reads. Each write conversion (dateToString,
     * enumToInt, affiliationToString, callLogStateToInt) is paired with a read conversion in
     * getAll. A change to one side must keep the pair round-tripping, or stored rows will load
     * back with different values.
     */
    private final CallLogConverters converter;

    private final EntityInsertionAdapter<CallLog> insertionAdapter;

    private final SharedSQLiteStatement deleteOldest;

    private final EntityDeletionOrUpdateAdapter<CallLog> deletionAdapter;

    private final SharedSQLiteStatement deleteByAddressAndAction;

    private final SharedSQLiteStatement deleteByCallLogId;

    private final SharedSQLiteStatement deleteByAddress;

    private final SharedSQLiteStatement deleteAllStatement;

    private final EntityDeletionOrUpdateAdapter<CallLog> updateAdapter;

    private final SharedSQLiteStatement updateDurationStatement;

    public CallLogDaoImpl(RoomDatabase database) {
        this.converter = new CallLogConverters();
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<CallLog>(database) {

            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a row that conflicts on a unique or primary key is
                // removed and replaced instead of failing the insert. nullif(?, 0) turns a bound
                // id of 0 into NULL, so an entity whose id is still 0 is not stored under the
                // literal key 0. If the id column is an integer primary key, SQLite then assigns
                // the key itself.
                return "INSERT OR REPLACE INTO `CallLog` (`id`,`callLogId`,`duration`,`address`,`date`,`contactDisplayName`,`typeOfChatMessage`,`chatMessage`,`affiliation`,`callLogState`,`lastActiveSpeakerId`,`lastActiveSpeakerDisplayName`,`callLogAction`,`hasAttachment`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CallLog value) {
                // Parameter indexes follow the column list in createQuery, from 1 for id to 14 for
                // hasAttachment. Reordering either side would write values into the wrong columns.
                stmt.bindLong(1, ((long) value.getId()));
                // Nullable references are bound with bindNull when absent, so a missing value is
                // stored as SQL NULL instead of being passed to bindString.
                if (value.getCallLogId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCallLogId());
                }
                stmt.bindLong(3, value.getDuration());
                if (value.getAddress() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAddress());
                }
                // The converter's result is null-checked, not the entity field. Any input the
                // converter maps to null therefore ends up as a NULL column.
                String _tmp = CallLogDaoImpl.this.converter.dateToString(value.getDate());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                if (value.getContactDisplayName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getContactDisplayName());
                }
                Integer _tmp2 = CallLogDaoImpl.this.converter.enumToInt(value.getTypeOfChatMessage());
                if (_tmp2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, ((long) _tmp2));
                }
                if (value.getChatMessage() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getChatMessage());
                }
                String _tmp3 = CallLogDaoImpl.this.converter.affiliationToString(value.getAffiliation());
                if (_tmp3 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp3);
                }
                Integer _tmp4 = CallLogDaoImpl.this.converter.callLogStateToInt(value.getCallLogState());
                if (_tmp4 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, ((long) _tmp4));
                }
                if (value.getLastActiveSpeakerId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getLastActiveSpeakerId());
                }
                if (value.getLastActiveSpeakerDisplayName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getLastActiveSpeakerDisplayName());
                }
                Integer _tmp5 = CallLogDaoImpl.this.converter.enumToInt(value.getCallLogAction());
                if (_tmp5 == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, ((long) _tmp5));
                }
                // The boolean is stored as 1 or 0, and getAll maps any non-zero value back to
                // true.
                stmt.bindLong(14, value.isHasAttachment() ? 1 : 0);
            }
        };
        // Removes the entry with the lowest id while the table holds more rows than the given limit.
        this.deleteOldest = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                // This runs as a single statement, so one call removes at most the lowest-id row.
                // With 105 rows and a bound limit of 100, the count test holds and one row goes,
                // leaving 104. With 100 rows, MIN sees no rows, returns NULL, and id = NULL
                // deletes nothing.
                return "DELETE FROM CallLog WHERE id = (SELECT MIN(id) FROM CallLog WHERE (SELECT COUNT(*) FROM CallLog) > ?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<CallLog>(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM `CallLog` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CallLog value) {
                // Only the id is bound, so no other field of the passed CallLog affects which row
                // is deleted.
                stmt.bindLong(1, ((long) value.getId()));
            }
        };
        this.deleteByAddressAndAction = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                // The callLogAction column holds the integer produced by enumToInt, so the value
                // bound here has to be in that same integer form to match any row.
                return "DELETE FROM CallLog WHERE address = ? AND callLogAction = ?";
            }
        };
        this.deleteByCallLogId = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM CallLog WHERE callLogId = ?";
            }
        };
        this.deleteByAddress = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM CallLog WHERE address = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row is removed, while the table and its
                // schema remain.
                return "DELETE FROM CallLog";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<CallLog>(database) {

            @Override
            public String createQuery() {
                // UPDATE OR ABORT makes a constraint violation cancel this statement's changes and
                // raise an error. The exception then also skips setTransactionSuccessful in update
                // or updateAll, rolling back their transaction.
                return "UPDATE OR ABORT `CallLog` SET `id` = ?,`callLogId` = ?,`duration` = ?,`address` = ?,`date` = ?,`contactDisplayName` = ?,`typeOfChatMessage` = ?,`chatMessage` = ?,`affiliation` = ?,`callLogState` = ?,`lastActiveSpeakerId` = ?,`lastActiveSpeakerDisplayName` = ?,`callLogAction` = ?,`hasAttachment` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CallLog value) {
                stmt.bindLong(1, ((long) value.getId()));
                if (value.getCallLogId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCallLogId());
                }
                stmt.bindLong(3, value.getDuration());
                if (value.getAddress() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAddress());
                }
                String _tmp = CallLogDaoImpl.this.converter.dateToString(value.getDate());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                if (value.getContactDisplayName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getContactDisplayName());
                }
                Integer _tmp2 = CallLogDaoImpl.this.converter.enumToInt(value.getTypeOfChatMessage());
                if (_tmp2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, ((long) _tmp2));
                }
                if (value.getChatMessage() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getChatMessage());
                }
                String _tmp3 = CallLogDaoImpl.this.converter.affiliationToString(value.getAffiliation());
                if (_tmp3 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp3);
                }
                Integer _tmp4 = CallLogDaoImpl.this.converter.callLogStateToInt(value.getCallLogState());
                if (_tmp4 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, ((long) _tmp4));
                }
                if (value.getLastActiveSpeakerId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getLastActiveSpeakerId());
                }
                if (value.getLastActiveSpeakerDisplayName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getLastActiveSpeakerDisplayName());
                }
                Integer _tmp5 = CallLogDaoImpl.this.converter.enumToInt(value.getCallLogAction());
                if (_tmp5 == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, ((long) _tmp5));
                }
                stmt.bindLong(14, value.isHasAttachment() ? 1 : 0);
                // Parameter 15 feeds the WHERE clause and repeats the id bound as parameter 1. A
                // row therefore keeps its key, and an entity whose id has no row changes nothing.
                stmt.bindLong(15, ((long) value.getId()));
            }
        };
        this.updateDurationStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                // This matches on callLogId rather than the primary key, so every row sharing that
                // callLogId gets the new duration.
                return "UPDATE CallLog SET duration = ? WHERE callLogId = ?";
            }
        };
    }

    @Override
    public long insert(CallLog callLog) {
        // Fails fast if the call comes from inside a suspending Room transaction, where a blocking
        // call like this one is not permitted.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the row id SQLite reports for the inserted row. Under OR REPLACE this is the
            // id of the new row, even when an older row was replaced.
            long _result = this.insertionAdapter.insertAndReturnId(callLog);
            // Marking success before endTransaction is what makes it commit. If insertAndReturnId
            // throws, this line is skipped and endTransaction in the finally block rolls back.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertAll(List<? extends CallLog> callLogs) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // All entities go into one transaction, so a failure partway through also undoes the
            // rows this call already inserted.
            this.insertionAdapter.insert(callLogs);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteOldest(int maxCount) {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired and bound before the transaction begins. It is released
        // in finally, so it goes back for reuse even when execution throws.
        SupportSQLiteStatement _stmt = this.deleteOldest.acquire();
        _stmt.bindLong(1, (long) maxCount);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteOldest.release(_stmt);
        }
    }

    @Override
    public void updateAll(List<? extends CallLog> callLogs) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handleMultiple runs the bound UPDATE once per entity inside this single transaction.
            // Entities whose id matches no row change nothing without raising an error, while an
            // aborted update rolls back the whole batch.
            this.updateAdapter.handleMultiple(callLogs);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int update(CallLog callLog) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns how many rows the UPDATE changed, so a result of 0 means no row had
            // this id.
            int _total = this.updateAdapter.handle(callLog) + 0;
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateDuration(String callLogId, long duration) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.updateDurationStatement.acquire();
        _stmt.bindLong(1, duration);
        // A null callLogId is bound as NULL. Since callLogId = NULL is never true in SQL, the call
        // then updates no rows.
        if (callLogId == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, callLogId);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateDurationStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void deleteByAddress(String address) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteByAddress.acquire();
        // The same null rule as in updateDuration applies: a null address matches no row, so
        // nothing is deleted.
        if (address == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, address);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByAddress.release(_stmt);
        }
    }

    @Override
    public List<CallLog> getAll() {
        // There is no ORDER BY, so rows come back in whatever order SQLite scans them. Callers
        // cannot rely on insertion order or date order.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CallLog", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so the mapping does
            // not depend on the column order of SELECT *. A missing column throws here, before any
            // row is read.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfCallLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "callLogId");
            int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            int _cursorIndexOfContactDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactDisplayName");
            int _cursorIndexOfTypeOfChatMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "typeOfChatMessage");
            int _cursorIndexOfChatMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "chatMessage");
            int _cursorIndexOfAffiliation = CursorUtil.getColumnIndexOrThrow(_cursor, "affiliation");
            int _cursorIndexOfCallLogState = CursorUtil.getColumnIndexOrThrow(_cursor, "callLogState");
            int _cursorIndexOfLastActiveSpeakerId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActiveSpeakerId");
            int _cursorIndexOfLastActiveSpeakerDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActiveSpeakerDisplayName");
            int _cursorIndexOfCallLogAction = CursorUtil.getColumnIndexOrThrow(_cursor, "callLogAction");
            int _cursorIndexOfHasAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAttachment");
            List<CallLog> _result = new ArrayList<>(_cursor.getCount());
            while (true) {
                if (!_cursor.moveToNext()) {
                    break;
                }
                CallLog _item = new CallLog();
                // id, duration and hasAttachment are read without an isNull check, unlike the
                // columns that map to nullable fields.
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setCallLogId(_cursor.isNull(_cursorIndexOfCallLogId) ? null : _cursor.getString(_cursorIndexOfCallLogId));
                _item.setDuration(_cursor.getLong(_cursorIndexOfDuration));
                _item.setAddress(_cursor.isNull(_cursorIndexOfAddress) ? null : _cursor.getString(_cursorIndexOfAddress));
                // isNull is tested first, so a NULL column reaches the converter as null rather
                // than as whatever getString or getInt yields for NULL.
                String _tmp = _cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getString(_cursorIndexOfDate);
                _item.setDate(this.converter.stringToDate(_tmp));
                _item.setContactDisplayName(_cursor.isNull(_cursorIndexOfContactDisplayName) ? null : _cursor.getString(_cursorIndexOfContactDisplayName));
                Integer _tmp2 = _cursor.isNull(_cursorIndexOfTypeOfChatMessage) ? null : _cursor.getInt(_cursorIndexOfTypeOfChatMessage);
                _item.setTypeOfChatMessage(this.converter.intToEnum(_tmp2));
                _item.setChatMessage(_cursor.isNull(_cursorIndexOfChatMessage) ? null : _cursor.getString(_cursorIndexOfChatMessage));
                String _tmp3 = _cursor.isNull(_cursorIndexOfAffiliation) ? null : _cursor.getString(_cursorIndexOfAffiliation);
                _item.setAffiliation(this.converter.stringToAffiliation(_tmp3));
                Integer _tmp4 = _cursor.isNull(_cursorIndexOfCallLogState) ? null : _cursor.getInt(_cursorIndexOfCallLogState);
                _item.setCallLogState(this.converter.intToCallLogState(_tmp4));
                _item.setLastActiveSpeakerId(_cursor.isNull(_cursorIndexOfLastActiveSpeakerId) ? null : _cursor.getString(_cursorIndexOfLastActiveSpeakerId));
                _item.setLastActiveSpeakerDisplayName(_cursor.isNull(_cursorIndexOfLastActiveSpeakerDisplayName) ? null : _cursor.getString(_cursorIndexOfLastActiveSpeakerDisplayName));
                Integer _tmp5 = _cursor.isNull(_cursorIndexOfCallLogAction) ? null : _cursor.getInt(_cursorIndexOfCallLogAction);
                _item.setCallLogAction(this.converter.intToEnum(_tmp5));
                _item.setHasAttachment(_cursor.getInt(_cursorIndexOfHasAttachment) != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query in finally keeps both from leaking
            // when a conversion throws partway through the loop.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reports no converters for the database to supply; the converter this class uses is
     * constructed directly in its constructor.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
