/*
 * Room data-access implementation that writes UserUpdate entities to the UserUpdate table and
 * reads them back. The constructor prepares three reusable statement helpers on one RoomDatabase:
 * an insert adapter, an update adapter that matches rows by id, and a delete-all statement.
 * insertAll and delete run on the calling thread, while insert, both update overloads, all, get
 * and getByStatusAction hand a Callable to CoroutinesRoom.execute and finish through the given
 * Continuation. Each write opens a transaction, marks it successful only after its statement
 * returns, and ends it in finally, so an exception rolls the write back.
 */
package com.belrorix.android.apis.features.updates.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belrorix.android.apis.features.updates.model.UserUpdates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class UserUpdateDao_Impl implements UserUpdateDao {
    /**
     * The database that every statement below runs against and whose transactions the write
     * methods open and end.
     */
    private final RoomDatabase __db;
    /**
     * Shared by insertAll and insert, so both use the same INSERT OR REPLACE statement and binding
     * order.
     */
    private final EntityInsertionAdapter<UserUpdates.UserUpdate> __insertionAdapterOfUserUpdate;
    /**
     * Shared by both update overloads; it binds the full entity and then its id again for the
     * WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter<UserUpdates.UserUpdate> __updateAdapterOfUserUpdate;
    /**
     * A single reusable statement that delete acquires and must release after each use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    /**
     * Builds the adapters once, so each later call only binds values. The bind positions inside
     * must follow the column order written in each createQuery.
     */
    public UserUpdateDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserUpdate = new EntityInsertionAdapter<UserUpdates.UserUpdate>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that collides with an existing row on a uniqueness
                // constraint replaces that row instead of making the insert fail.
                return "INSERT OR REPLACE INTO `UserUpdate` (`id`,`name`,`iconUrl`,`allowText`,`sendLocation`,`statusAction`,`actionObjectId`,`templateId`,`categoryDesc`,`userText`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserUpdates.UserUpdate value) {
                // Placeholders 1 to 10 follow the column list above, for example position 4 is
                // allowText and position 10 is userText, so reordering either side misbinds
                // values.
                statement.bindLong(1, value.getId());
                // Each nullable string column is checked first, so a null getter result is stored
                // as SQL NULL through bindNull instead of going to bindString.
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                if (value.getIconUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getIconUrl());
                }
                // Booleans are stored as integers, true as 1 and false as 0. The read queries turn
                // them back by testing for a value other than 0.
                statement.bindLong(4, (long) (value.getAllowText() ? 1 : 0));
                statement.bindLong(5, (long) (value.getSendLocation() ? 1 : 0));
                // statusAction is stored as the int from getStatusActionAsInt, which is the value
                // getByStatusAction later compares against.
                statement.bindLong(6, value.getStatusActionAsInt());
                if (value.getActionObjectId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getActionObjectId());
                }
                statement.bindLong(8, value.getTemplateId());
                if (value.getCategoryDesc() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getCategoryDesc());
                }
                if (value.getUserText() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getUserText());
                }
            }
        };
        this.__updateAdapterOfUserUpdate = new EntityDeletionOrUpdateAdapter<UserUpdates.UserUpdate>(__db) {
            @Override
            public String createQuery() {
                // The WHERE clause picks the row by the entity's id, bound at placeholder 11. With
                // OR ABORT, a constraint violation stops this statement and undoes its changes.
                return "UPDATE OR ABORT `UserUpdate` SET `id` = ?,`name` = ?,`iconUrl` = ?,`allowText` = ?,`sendLocation` = ?,`statusAction` = ?,`actionObjectId` = ?,`templateId` = ?,`categoryDesc` = ?,`userText` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserUpdates.UserUpdate value) {
                // Positions 1 to 10 are bound exactly as in the insert adapter, so the SET list
                // receives every column.
                statement.bindLong(1, value.getId());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                if (value.getIconUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getIconUrl());
                }
                statement.bindLong(4, (long) (value.getAllowText() ? 1 : 0));
                statement.bindLong(5, (long) (value.getSendLocation() ? 1 : 0));
                statement.bindLong(6, value.getStatusActionAsInt());
                if (value.getActionObjectId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getActionObjectId());
                }
                statement.bindLong(8, value.getTemplateId());
                if (value.getCategoryDesc() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getCategoryDesc());
                }
                if (value.getUserText() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getUserText());
                }
                // The id is bound a second time for the WHERE clause. An entity with id 7
                // therefore runs SET id = 7 … WHERE id = 7, which rewrites row 7 in place.
                statement.bindLong(11, value.getId());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With no WHERE clause, every row is removed. SQLite matches table names without
                // regard to case, so userUpdate is the same table as UserUpdate.
                return "DELETE FROM userUpdate";
            }
        };
    }

    /**
     * This DAO needs no type converters, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long[] insertAll(List<UserUpdates.UserUpdate> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long[] idsArray = this.__insertionAdapterOfUserUpdate.insertAndReturnIdsArray(list);
            // Reached only when every insert succeeds; endTransaction in finally then commits, and
            // otherwise it rolls back.
            this.__db.setTransactionSuccessful();
            return idsArray;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public Object insert(UserUpdates.UserUpdate userUpdate, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                UserUpdateDao_Impl.this.__db.beginTransaction();
                try {
                    long insertAndReturnId = UserUpdateDao_Impl.this.__insertionAdapterOfUserUpdate.insertAndReturnId(userUpdate);
                    UserUpdateDao_Impl.this.__db.setTransactionSuccessful();
                    return insertAndReturnId;
                } finally {
                    UserUpdateDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object update(UserUpdates.UserUpdate userUpdate, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                UserUpdateDao_Impl.this.__db.beginTransaction();
                try {
                    UserUpdateDao_Impl.this.__updateAdapterOfUserUpdate.handle(userUpdate);
                    UserUpdateDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    UserUpdateDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public void delete() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfDelete.acquire();
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDelete.release(statement);
        }
    }

    @Override
    public Object all(Continuation<? super List<UserUpdates.UserUpdate>> continuation) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM userUpdate", 0);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<UserUpdates.UserUpdate>>() {
            @Override
            public List<UserUpdates.UserUpdate> call() throws Exception {
                Cursor cursor = DBUtil.query(UserUpdateDao_Impl.this.__db, statement, false, null);
                try {
                    // Columns are found by name, so the column order that SELECT * returns does
                    // not matter. A missing column throws before any row is read.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "iconUrl");
                    int allowTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "allowText");
                    int sendLocationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sendLocation");
                    int statusActionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "statusAction");
                    int actionObjectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "actionObjectId");
                    int templateIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "templateId");
                    int categoryDescIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categoryDesc");
                    int userTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userText");
                    // Sized to the cursor's row count, since every row becomes one list entry.
                    ArrayList<UserUpdates.UserUpdate> updates = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // The constructor takes nine values, and userText is not among them, so it
                        // is set on the next line. Integer columns become booleans by testing for
                        // a value other than 0.
                        UserUpdates.UserUpdate update = new UserUpdates.UserUpdate(cursor.getInt(idIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.isNull(iconUrlIndex) ? null : cursor.getString(iconUrlIndex), cursor.getInt(allowTextIndex) != 0, cursor.getInt(sendLocationIndex) != 0, cursor.getInt(statusActionIndex), cursor.isNull(actionObjectIdIndex) ? null : cursor.getString(actionObjectIdIndex), cursor.getInt(templateIdIndex), cursor.isNull(categoryDescIndex) ? null : cursor.getString(categoryDescIndex));
                        // A NULL userText column leaves the field null instead of reading it as a
                        // string.
                        update.setUserText(!cursor.isNull(userTextIndex) ? cursor.getString(userTextIndex) : null);
                        updates.add(update);
                    }
                    return updates;
                } finally {
                    // Closing the cursor and releasing the query in finally frees both even when
                    // mapping throws.
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getByStatusAction(int statusAction, Continuation<? super UserUpdates.UserUpdate> continuation) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM userUpdate WHERE (userUpdate.`statusAction` = ?)", 1);
        statement.bindLong(1, statusAction);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<UserUpdates.UserUpdate>() {
            @Override
            public UserUpdates.UserUpdate call() throws Exception {
                UserUpdates.UserUpdate userUpdate;
                Cursor cursor = DBUtil.query(UserUpdateDao_Impl.this.__db, statement, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "iconUrl");
                    int allowTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "allowText");
                    int sendLocationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sendLocation");
                    int statusActionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "statusAction");
                    int actionObjectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "actionObjectId");
                    int templateIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "templateId");
                    int categoryDescIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categoryDesc");
                    int userTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userText");
                    // moveToFirst is false when nothing matched, which leads to the null result
                    // below.
                    if (cursor.moveToFirst()) {
                        int updateId = cursor.getInt(idIndex);
                        String userText = null;
                        String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                        String iconUrl = cursor.isNull(iconUrlIndex) ? null : cursor.getString(iconUrlIndex);
                        int statusActionValue = cursor.getInt(statusActionIndex);
                        String actionObjectId = cursor.isNull(actionObjectIdIndex) ? null : cursor.getString(actionObjectIdIndex);
                        // Built the same way as in all: nine constructor values, with userText
                        // applied afterward.
                        UserUpdates.UserUpdate found = new UserUpdates.UserUpdate(updateId, name, iconUrl, cursor.getInt(allowTextIndex) != 0, cursor.getInt(sendLocationIndex) != 0, statusActionValue, actionObjectId, cursor.getInt(templateIdIndex), cursor.isNull(categoryDescIndex) ? null : cursor.getString(categoryDescIndex));
                        if (!cursor.isNull(userTextIndex)) {
                            userText = cursor.getString(userTextIndex);
                        }
                        found.setUserText(userText);
                        userUpdate = found;
                    } else {
                        userUpdate = null;
                    }
                    return userUpdate;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object get(int id, Continuation<? super UserUpdates.UserUpdate> continuation) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM userUpdate WHERE (userUpdate.`id` = ?)", 1);
        statement.bindLong(1, id);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<UserUpdates.UserUpdate>() {
            @Override
            public UserUpdates.UserUpdate call() throws Exception {
                UserUpdates.UserUpdate userUpdate;
                Cursor cursor = DBUtil.query(UserUpdateDao_Impl.this.__db, statement, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int iconUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "iconUrl");
                    int allowTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "allowText");
                    int sendLocationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sendLocation");
                    int statusActionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "statusAction");
                    int actionObjectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "actionObjectId");
                    int templateIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "templateId");
                    int categoryDescIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categoryDesc");
                    int userTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userText");
                    // A false result means no row has this id, so null is returned.
                    if (cursor.moveToFirst()) {
                        int updateId = cursor.getInt(idIndex);
                        String userText = null;
                        String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                        String iconUrl = cursor.isNull(iconUrlIndex) ? null : cursor.getString(iconUrlIndex);
                        // sendLocation starts false and becomes true only for a value other than
                        // 0, the same result as the direct test used for allowText.
                        boolean sendLocation = false;
                        boolean allowText = cursor.getInt(allowTextIndex) != 0;
                        if (cursor.getInt(sendLocationIndex) != 0) {
                            sendLocation = true;
                        }
                        int statusActionValue = cursor.getInt(statusActionIndex);
                        String actionObjectId = cursor.isNull(actionObjectIdIndex) ? null : cursor.getString(actionObjectIdIndex);
                        // The mapped fields go into the nine-value constructor, and userText is
                        // applied after it.
                        UserUpdates.UserUpdate found = new UserUpdates.UserUpdate(updateId, name, iconUrl, allowText, sendLocation, statusActionValue, actionObjectId, cursor.getInt(templateIdIndex), cursor.isNull(categoryDescIndex) ? null : cursor.getString(categoryDescIndex));
                        if (!cursor.isNull(userTextIndex)) {
                            userText = cursor.getString(userTextIndex);
                        }
                        found.setUserText(userText);
                        userUpdate = found;
                    } else {
                        userUpdate = null;
                    }
                    return userUpdate;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object update(List<UserUpdates.UserUpdate> list, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                UserUpdateDao_Impl.this.__db.beginTransaction();
                try {
                    // handleMultiple adds up the rows affected by each entity's UPDATE; adding 0
                    // leaves that total unchanged.
                    int handleMultiple = UserUpdateDao_Impl.this.__updateAdapterOfUserUpdate.handleMultiple(list) + 0;
                    UserUpdateDao_Impl.this.__db.setTransactionSuccessful();
                    return handleMultiple;
                } finally {
                    UserUpdateDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }
}
