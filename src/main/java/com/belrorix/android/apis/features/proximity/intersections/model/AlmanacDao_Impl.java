/*
 * Implements AlmanacDao on top of Room for the Almanac table, which holds sites with a time
 * window, coordinates and text details. Each write runs through CoroutinesRoom.execute as a
 * suspending call, opens its own transaction, commits only when the statement finishes without
 * throwing, and otherwise rolls back. Inserts go through one shared EntityInsertionAdapter; the
 * two deletes reuse SharedSQLiteStatement objects that are acquired, bound and released per call.
 * update hands control to the interface's default body inside one Room transaction, so the DAO
 * calls it makes commit together.
 */
package com.belrorix.android.apis.features.proximity.intersections.model;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class AlmanacDao_Impl implements AlmanacDao {
    /**
     * Database that owns every statement and transaction below; all four fields are set once in
     * the constructor and shared by every call.
     */
    private final RoomDatabase __db;

    /**
     * Builds and binds the INSERT for one or many entries; reused across calls, so bind must set
     * all ten parameters each time.
     */
    private final EntityInsertionAdapter<AlmanacEntry> __insertionAdapterOfAlmanacEntry;

    private final SharedSQLiteStatement __preparedStmtOfDeleteUpToTs;

    private final SharedSQLiteStatement __preparedStmtOfDeleteEntriesByLocationType;

    public AlmanacDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAlmanacEntry = new EntityInsertionAdapter<AlmanacEntry>(__db) {
            @Override
            public String createQuery() {
                // REPLACE drops any existing row that conflicts on a key or unique column and
                // writes this one; nullif stores a sid of 0 as NULL rather than 0.
                return "INSERT OR REPLACE INTO `Almanac` (`sid`,`almanacId`,`fromTs`,`toTs`,`lat`,`lon`,`notes`,`address`,`locationType`,`name`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AlmanacEntry value) {
                // Bind positions follow the column list above, so reordering columns there means
                // renumbering every bind call.
                stmt.bindLong(1, value.getSid());
                // Nullable string fields bind SQL NULL explicitly, since bindString is not used
                // for a null value here.
                if (value.getAlmanacId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAlmanacId());
                }
                stmt.bindLong(3, value.getFromTs());
                stmt.bindLong(4, value.getToTs());
                stmt.bindDouble(5, value.getLat());
                stmt.bindDouble(6, value.getLon());
                if (value.getNotes() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getNotes());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getAddress());
                }
                if (value.getLocationType() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getLocationType());
                }
                if (value.getName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getName());
                }
            }
        };
        this.__preparedStmtOfDeleteUpToTs = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Strict less-than: with an argument of 1000, a row whose toTs is 999 is deleted
                // and one whose toTs is 1000 is kept.
                final String _query = "delete from Almanac where Almanac.toTs<?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteEntriesByLocationType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches locationType by equality; in SQL a comparison with NULL is never true,
                // so a NULL argument deletes no rows.
                final String _query = "delete from Almanac where Almanac.locationType=?";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list because no column here needs a type converter; every field binds as a
     * long, double or string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object insert(final AlmanacEntry almanacSite,
            final Continuation<? super Unit> continuation) {
        // The true flag marks this as a write in a transaction; the Object return is the
        // suspend-call result that Room completes through the continuation.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // setTransactionSuccessful is reached only when insert returns; if it throws,
                // endTransaction in finally rolls the insert back.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfAlmanacEntry.insert(almanacSite);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertAll(final List<AlmanacEntry> almanacData,
            final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // The whole list is written in one transaction, so a failure on any entry
                    // leaves none of the list stored.
                    __insertionAdapterOfAlmanacEntry.insert(almanacData);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteUpToTs(final long deleteFromTs, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Acquires the shared statement and binds the cutoff before the transaction opens;
                // release in finally returns it for reuse even when the delete throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUpToTs.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, deleteFromTs);
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteUpToTs.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object update(final long deleteFromTs, final List<AlmanacEntry> almanacData,
            final Continuation<? super Unit> continuation) {
        // Runs the interface's default update body, passing this DAO, inside one Room transaction,
        // so every DAO call that body makes commits or rolls back as a unit.
        return RoomDatabaseKt.withTransaction(__db, (__cont) -> AlmanacDao.DefaultImpls.update(AlmanacDao_Impl.this, deleteFromTs, almanacData, __cont), continuation
        );
    }

    @Override
    public Object deleteEntriesByLocationType(final String locationType,
            final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Same acquire, bind, execute, release order as deleteUpToTs; skipping release
                // would keep the shared statement from being handed out again.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEntriesByLocationType.acquire();
                int _argIndex = 1;
                if (locationType == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, locationType);
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteEntriesByLocationType.release(_stmt);
                }
            }
        }, continuation);
    }
}
