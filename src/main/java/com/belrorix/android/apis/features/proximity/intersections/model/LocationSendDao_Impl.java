/*
 * Records each batch of locations sent, with its send time, first location time, count and
 * outcome, in the LocationSending table. insert and sanitise are suspending writes that each run
 * in their own transaction and roll back if the statement throws; getLastSuccessfulSendTime is a
 * suspending read. sanitise removes old records, and the read returns the newest successful send
 * time, or null when there is none.
 */
package com.belrorix.android.apis.features.proximity.intersections.model;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class LocationSendDao_Impl implements LocationSendDao {
    private final RoomDatabase __db;

    /**
     * Shared INSERT builder for LocationSentEntry, reused across calls so bind rewrites all five
     * parameters each time.
     */
    private final EntityInsertionAdapter<LocationSentEntry> __insertionAdapterOfLocationSentEntry;

    /**
     * Shared delete statement acquired and released per sanitise call.
     */
    private final SharedSQLiteStatement __preparedStmtOfSanitise;

    public LocationSendDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocationSentEntry = new EntityInsertionAdapter<LocationSentEntry>(__db) {
            @Override
            public String createQuery() {
                // ABORT makes a key conflict throw, so the transaction in insert is not marked
                // successful and the row is not written; an id of 0 is stored as NULL.
                return "INSERT OR ABORT INTO `LocationSending` (`id`,`ts`,`firstLocationTs`,`quantity`,`success`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocationSentEntry value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getTs());
                stmt.bindLong(3, value.getFirstLocationTs());
                stmt.bindLong(4, value.getQuantity());
                final int _tmp;
                // Stores the flag as 1 or 0, which the success=1 filter in
                // getLastSuccessfulSendTime depends on.
                _tmp = value.getSuccess() ? 1 : 0;
                stmt.bindLong(5, _tmp);
            }
        };
        this.__preparedStmtOfSanitise = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Strict less-than on ts: with an argument of 5000, rows at 4999 are removed and
                // rows at 5000 kept; the argument is a timestamp cutoff, not an age.
                final String _query = "delete from LocationSending where ts < ?";
                return _query;
            }
        };
    }

    /**
     * No field needs a type converter, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object insert(final LocationSentEntry locationSendEntry,
            final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Commit happens only if the insert returns; an ABORT conflict throws first and
                // endTransaction rolls back.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfLocationSentEntry.insert(locationSendEntry);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object sanitise(final long minAge, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The cutoff is bound before the transaction; release in finally returns the
                // shared statement for reuse even if the delete fails.
                final SupportSQLiteStatement _stmt = __preparedStmtOfSanitise.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, minAge);
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfSanitise.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object getLastSuccessfulSendTime(final Continuation<? super Long> continuation) {
        // Newest send that succeeded: failed sends are skipped, and LIMIT 1 after the descending
        // sort keeps only the latest ts.
        final String _sql = "select ts from LocationSending where success=1 order by ts DESC LIMIT 1";
        // Zero placeholders, so nothing is bound before the query runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Long _result;
                    // No matching row yields null, which is how a missing successful send reaches
                    // the caller.
                    if (_cursor.moveToFirst()) {
                        final Long _tmp;
                        // A NULL ts in the matching row also comes back as null instead of 0.
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closing the cursor and releasing the statement in finally frees both on
                    // success and on failure.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
