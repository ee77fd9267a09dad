/*
 * Stores Contact objects in a SQLite table named Contact through Room and reads them back as new
 * Contact instances. The constructor prepares four reusable statements once: a 26-column
 * insert-or-replace, a delete by id, a 26-column update keyed on id, and a delete of every row.
 * Each write method runs one of these, or SQL built for the call, inside a database transaction
 * that commits only when no exception is thrown. Writes bind each Contact getter to a numbered
 * placeholder in a fixed column order, and getContacts maps the same columns back through setters.
 * Both sides, and the shared converter, must therefore change together whenever a column is added
 * or reordered.
 */
package app.contacts;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.pelberen.sdk.models.contacts.Contact;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each instance is bound to one RoomDatabase and keeps its statement adapters for its whole
 * lifetime.
 */
public final class ContactDaoImpl implements ContactListView {
    /**
     * Shared by insert, update and getContacts. contactTypeToValue pairs with
     * contactTypeFromValue, and formatLocation pairs with parseLocation, so each pair must stay
     * inverse for a stored contact to read back with the same type and location.
     */
    private final ContactValueConverter __converters = new ContactValueConverter();
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Contact> __insertionAdapterOfContact;
    private final EntityDeletionOrUpdateAdapter<Contact> __deletionAdapterOfContact;
    private final EntityDeletionOrUpdateAdapter<Contact> __updateAdapterOfContact;
    /**
     * A single prepared DELETE FROM Contact that refresh borrows with acquire and must hand back
     * with release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ContactDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Uses INSERT OR REPLACE, so a row that hits a uniqueness or primary-key conflict replaces
        // the existing row instead of failing.
        this.__insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(__db) {
            @Override
            public String createQuery() {
                // The order of these 26 column names fixes the placeholder numbers used in bind;
                // displayName is the second column, so bind writes it at index 2.
                return "INSERT OR REPLACE INTO `Contact` (`id`,`displayName`,`audioSupport`,`videoSupport`,`mapSupport`,`messageSupport`,`type`,`mutePtt`,`muteChat`,`favorite`,`role`,`department`,`shortCode`,`info`,`phone`,`email`,`enabledPttLocking`,`color`,`isPinned`,`pushToAction`,`permission`,`pttTime`,`priority`,`location`,`groupOnlyBroadcast`,`isGroupAdmin`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds the contact's fields to placeholders 1 through 26 in the exact column order of
            // createQuery. A placeholder number that is off by one would store a value in the
            // wrong column without any error. Null strings are bound as SQL NULL.
            @Override
            public void bind(SupportSQLiteStatement statement, Contact value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
                if (value.getDisplayName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getDisplayName());
                }
                final int _tmp;
                // Booleans are stored as integers, 1 for true and 0 for false; getContacts reads
                // any nonzero value as true.
                _tmp = value.isAudioSupport() ? 1 : 0;
                statement.bindLong(3, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isVideoSupport() ? 1 : 0;
                statement.bindLong(4, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isMapSupport() ? 1 : 0;
                statement.bindLong(5, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isMessageSupport() ? 1 : 0;
                statement.bindLong(6, _tmp_3);
                // The type is stored as the number the converter returns, and getContacts turns it
                // back with contactTypeFromValue.
                statement.bindLong(7, __converters.contactTypeToValue(value.getType()));
                final int _tmp_4;
                _tmp_4 = value.isMutePtt() ? 1 : 0;
                statement.bindLong(8, _tmp_4);
                final int _tmp_5;
                _tmp_5 = value.isMuteChat() ? 1 : 0;
                statement.bindLong(9, _tmp_5);
                final int _tmp_6;
                _tmp_6 = value.isFavorite() ? 1 : 0;
                statement.bindLong(10, _tmp_6);
                if (value.getRole() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getRole());
                }
                if (value.getDepartment() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getDepartment());
                }
                if (value.getShortCode() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getShortCode());
                }
                if (value.getInfo() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getInfo());
                }
                if (value.getPhone() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getPhone());
                }
                if (value.getEmail() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getEmail());
                }
                final int _tmp_7;
                _tmp_7 = value.isEnabledPttLocking() ? 1 : 0;
                statement.bindLong(17, _tmp_7);
                if (value.getColor() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getColor());
                }
                final int _tmp_8;
                _tmp_8 = value.isPinned() ? 1 : 0;
                statement.bindLong(19, _tmp_8);
                if (value.getPushToAction() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.getPushToAction());
                }
                if (value.getPermission() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getPermission());
                }
                // pttTime and priority are bound directly as numbers with no null branch;
                // getContacts reads both back with getInt.
                statement.bindLong(22, value.getPttTime());
                statement.bindLong(23, value.getPriority());
                // The converter flattens the location to a string; a null result is stored as SQL
                // NULL, and getContacts later passes the stored string, or null, to parseLocation.
                final String _tmp_9 = __converters.formatLocation(value.getLocation());
                if (_tmp_9 == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, _tmp_9);
                }
                final int _tmp_10;
                _tmp_10 = value.isGroupOnlyBroadcast() ? 1 : 0;
                statement.bindLong(25, _tmp_10);
                final int _tmp_11;
                _tmp_11 = value.isGroupAdmin() ? 1 : 0;
                statement.bindLong(26, _tmp_11);
            }
        };
        // Deletes by id only, so every other field of the passed contact is ignored and any
        // contact with a matching id removes the row.
        this.__deletionAdapterOfContact = new EntityDeletionOrUpdateAdapter<Contact>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Contact` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Contact value) {
                // A null id binds NULL, and id = NULL is never true in SQL, so such a contact
                // deletes nothing.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
            }
        };
        // UPDATE OR ABORT makes a constraint violation abort the statement and throw. The
        // enclosing transaction in update or updateAll then rolls back, because
        // setTransactionSuccessful is skipped.
        this.__updateAdapterOfContact = new EntityDeletionOrUpdateAdapter<Contact>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Contact` SET `id` = ?,`displayName` = ?,`audioSupport` = ?,`videoSupport` = ?,`mapSupport` = ?,`messageSupport` = ?,`type` = ?,`mutePtt` = ?,`muteChat` = ?,`favorite` = ?,`role` = ?,`department` = ?,`shortCode` = ?,`info` = ?,`phone` = ?,`email` = ?,`enabledPttLocking` = ?,`color` = ?,`isPinned` = ?,`pushToAction` = ?,`permission` = ?,`pttTime` = ?,`priority` = ?,`location` = ?,`groupOnlyBroadcast` = ?,`isGroupAdmin` = ? WHERE `id` = ?";
            }

            // Binds the same 26 values in the same order as the insert adapter, then binds the id
            // again as placeholder 27 for the WHERE clause. The SET list also writes id back with
            // its own value.
            @Override
            public void bind(SupportSQLiteStatement statement, Contact value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
                if (value.getDisplayName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getDisplayName());
                }
                final int _tmp;
                _tmp = value.isAudioSupport() ? 1 : 0;
                statement.bindLong(3, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isVideoSupport() ? 1 : 0;
                statement.bindLong(4, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isMapSupport() ? 1 : 0;
                statement.bindLong(5, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isMessageSupport() ? 1 : 0;
                statement.bindLong(6, _tmp_3);
                statement.bindLong(7, __converters.contactTypeToValue(value.getType()));
                final int _tmp_4;
                _tmp_4 = value.isMutePtt() ? 1 : 0;
                statement.bindLong(8, _tmp_4);
                final int _tmp_5;
                _tmp_5 = value.isMuteChat() ? 1 : 0;
                statement.bindLong(9, _tmp_5);
                final int _tmp_6;
                _tmp_6 = value.isFavorite() ? 1 : 0;
                statement.bindLong(10, _tmp_6);
                if (value.getRole() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getRole());
                }
                if (value.getDepartment() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getDepartment());
                }
                if (value.getShortCode() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getShortCode());
                }
                if (value.getInfo() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getInfo());
                }
                if (value.getPhone() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getPhone());
                }
                if (value.getEmail() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getEmail());
                }
                final int _tmp_7;
                _tmp_7 = value.isEnabledPttLocking() ? 1 : 0;
                statement.bindLong(17, _tmp_7);
                if (value.getColor() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getColor());
                }
                final int _tmp_8;
                _tmp_8 = value.isPinned() ? 1 : 0;
                statement.bindLong(19, _tmp_8);
                if (value.getPushToAction() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.getPushToAction());
                }
                if (value.getPermission() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getPermission());
                }
                statement.bindLong(22, value.getPttTime());
                statement.bindLong(23, value.getPriority());
                final String _tmp_9 = __converters.formatLocation(value.getLocation());
                if (_tmp_9 == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, _tmp_9);
                }
                final int _tmp_10;
                _tmp_10 = value.isGroupOnlyBroadcast() ? 1 : 0;
                statement.bindLong(25, _tmp_10);
                final int _tmp_11;
                _tmp_11 = value.isGroupAdmin() ? 1 : 0;
                statement.bindLong(26, _tmp_11);
                // Placeholder 27 is the WHERE id, so a contact whose id is null matches no row and
                // handle reports 0.
                if (value.getId() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, value.getId());
                }
            }
        };
        // The shared statement for clearing the table, compiled from this SQL and handed out
        // through acquire.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM Contact";
            }
        };
    }

    /**
     * Inserts or replaces one contact in its own transaction and returns the row id that
     * insertAndReturnId reports for the written row.
     */
    @Override
    public long insert(final Contact contact) {
        // Checks through Room that this blocking call is not made from inside a suspending
        // transaction before the database is touched.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfContact.insertAndReturnId(contact);
            // Marking success before the return is what commits the write; if insertAndReturnId
            // throws, this line is skipped and endTransaction rolls back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes the whole list in one transaction, so either every contact is inserted or replaced,
     * or none is kept if any row throws. An empty list just commits an empty transaction.
     */
    @Override
    public void insertAll(final List<? extends Contact> contacts) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfContact.insert(contacts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Updates each contact by its id in one transaction. The count from handleMultiple is not
     * returned, so callers cannot tell which contacts had no matching row.
     */
    @Override
    public void updateAll(final List<? extends Contact> contacts) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfContact.handleMultiple(contacts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the number of rows changed by updating one contact by id, for example 1 when one row
     * has that id and 0 when none does, so callers can detect a missing contact.
     */
    @Override
    public int update(final Contact contact) {
        __db.assertNotSuspendingTransaction();
        // _total starts at 0 and adds a single handle result, so it always equals that result.
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __updateAdapterOfContact.handle(contact);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes every row in Contact and reloads nothing, so any fresh data must be inserted
     * afterwards by the caller.
     */
    @Override
    public void refresh() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in the finally block after
        // endTransaction, so it is handed back even when the delete throws.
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

    /**
     * Deletes the rows whose id is in the list with a single statement built for this call. For
     * ids "a", "b" and "c" the SQL becomes DELETE FROM Contact WHERE id IN (?,?,?), with the three
     * ids bound to placeholders 1, 2 and 3.
     */
    @Override
    public void removeContactIds(final List<String> ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM Contact WHERE id IN (");
        final int _inputSize = ids.size();
        // Writes _inputSize comma-separated question marks, which keeps the placeholder count
        // equal to the number of ids bound in the loop below.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh on each call because the placeholder count depends on the size of the
        // list.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : ids) {
            // A null entry binds NULL, and id IN (NULL) is never true for that entry, so it
            // removes nothing while the other entries still apply.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Binding happens before the transaction begins; only the execution runs inside it.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Reads every row of Contact into a new list in the order SQLite returns them, with no WHERE
     * or ORDER BY. An empty table gives an empty list, never null, and the read runs outside any
     * transaction.
     */
    @Override
    public List<Contact> getContacts() {
        final String _sql = "SELECT * FROM Contact";
        // The query takes zero arguments; the acquired RoomSQLiteQuery is released in the finally
        // block after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if a column is missing, so renaming a column without updating this read path
            // fails here at runtime.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
            final int _cursorIndexOfAudioSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "audioSupport");
            final int _cursorIndexOfVideoSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "videoSupport");
            final int _cursorIndexOfMapSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "mapSupport");
            final int _cursorIndexOfMessageSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "messageSupport");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfMutePtt = CursorUtil.getColumnIndexOrThrow(_cursor, "mutePtt");
            final int _cursorIndexOfMuteChat = CursorUtil.getColumnIndexOrThrow(_cursor, "muteChat");
            final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
            final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
            final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "department");
            final int _cursorIndexOfShortCode = CursorUtil.getColumnIndexOrThrow(_cursor, "shortCode");
            final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfEnabledPttLocking = CursorUtil.getColumnIndexOrThrow(_cursor, "enabledPttLocking");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
            final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
            final int _cursorIndexOfPushToAction = CursorUtil.getColumnIndexOrThrow(_cursor, "pushToAction");
            final int _cursorIndexOfPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "permission");
            final int _cursorIndexOfPttTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pttTime");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            final int _cursorIndexOfGroupOnlyBroadcast = CursorUtil.getColumnIndexOrThrow(_cursor, "groupOnlyBroadcast");
            final int _cursorIndexOfIsGroupAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroupAdmin");
            // Sized to the cursor's row count so the list does not need to grow while rows are
            // added.
            final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
            // The cursor starts before the first row and moveToNext returns false after the last,
            // so each row is visited exactly once.
            while (_cursor.moveToNext()) {
                final Contact _item;
                _item = new Contact();
                final String _tmpId;
                // Text columns are checked with isNull first so that a stored NULL sets the field
                // to null.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final String _tmpDisplayName;
                if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                    _tmpDisplayName = null;
                } else {
                    _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                }
                _item.setDisplayName(_tmpDisplayName);
                final boolean _tmpAudioSupport;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAudioSupport);
                // Any nonzero stored value reads as true, so 1 or 2 both give true and only 0
                // gives false.
                _tmpAudioSupport = _tmp != 0;
                _item.setAudioSupport(_tmpAudioSupport);
                final boolean _tmpVideoSupport;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfVideoSupport);
                _tmpVideoSupport = _tmp_1 != 0;
                _item.setVideoSupport(_tmpVideoSupport);
                final boolean _tmpMapSupport;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfMapSupport);
                _tmpMapSupport = _tmp_2 != 0;
                _item.setMapSupport(_tmpMapSupport);
                final boolean _tmpMessageSupport;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfMessageSupport);
                _tmpMessageSupport = _tmp_3 != 0;
                _item.setMessageSupport(_tmpMessageSupport);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                // Converts the stored integer back with contactTypeFromValue, the counterpart of
                // contactTypeToValue used when binding.
                _item.setType(__converters.contactTypeFromValue(_tmpType));
                final boolean _tmpMutePtt;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfMutePtt);
                _tmpMutePtt = _tmp_4 != 0;
                _item.setMutePtt(_tmpMutePtt);
                final boolean _tmpMuteChat;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfMuteChat);
                _tmpMuteChat = _tmp_5 != 0;
                _item.setMuteChat(_tmpMuteChat);
                final boolean _tmpFavorite;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfFavorite);
                _tmpFavorite = _tmp_6 != 0;
                _item.setFavorite(_tmpFavorite);
                final String _tmpRole;
                if (_cursor.isNull(_cursorIndexOfRole)) {
                    _tmpRole = null;
                } else {
                    _tmpRole = _cursor.getString(_cursorIndexOfRole);
                }
                _item.setRole(_tmpRole);
                final String _tmpDepartment;
                if (_cursor.isNull(_cursorIndexOfDepartment)) {
                    _tmpDepartment = null;
                } else {
                    _tmpDepartment = _cursor.getString(_cursorIndexOfDepartment);
                }
                _item.setDepartment(_tmpDepartment);
                final String _tmpShortCode;
                if (_cursor.isNull(_cursorIndexOfShortCode)) {
                    _tmpShortCode = null;
                } else {
                    _tmpShortCode = _cursor.getString(_cursorIndexOfShortCode);
                }
                _item.setShortCode(_tmpShortCode);
                final String _tmpInfo;
                if (_cursor.isNull(_cursorIndexOfInfo)) {
                    _tmpInfo = null;
                } else {
                    _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
                }
                _item.setInfo(_tmpInfo);
                final String _tmpPhone;
                if (_cursor.isNull(_cursorIndexOfPhone)) {
                    _tmpPhone = null;
                } else {
                    _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                }
                _item.setPhone(_tmpPhone);
                final String _tmpEmail;
                if (_cursor.isNull(_cursorIndexOfEmail)) {
                    _tmpEmail = null;
                } else {
                    _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                }
                _item.setEmail(_tmpEmail);
                final boolean _tmpEnabledPttLocking;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfEnabledPttLocking);
                _tmpEnabledPttLocking = _tmp_7 != 0;
                _item.setEnabledPttLocking(_tmpEnabledPttLocking);
                final String _tmpColor;
                if (_cursor.isNull(_cursorIndexOfColor)) {
                    _tmpColor = null;
                } else {
                    _tmpColor = _cursor.getString(_cursorIndexOfColor);
                }
                _item.setColor(_tmpColor);
                final boolean _tmpIsPinned;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsPinned);
                _tmpIsPinned = _tmp_8 != 0;
                _item.setPinned(_tmpIsPinned);
                final String _tmpPushToAction;
                if (_cursor.isNull(_cursorIndexOfPushToAction)) {
                    _tmpPushToAction = null;
                } else {
                    _tmpPushToAction = _cursor.getString(_cursorIndexOfPushToAction);
                }
                _item.setPushToAction(_tmpPushToAction);
                final String _tmpPermission;
                if (_cursor.isNull(_cursorIndexOfPermission)) {
                    _tmpPermission = null;
                } else {
                    _tmpPermission = _cursor.getString(_cursorIndexOfPermission);
                }
                _item.setPermission(_tmpPermission);
                final int _tmpPttTime;
                // Read with getInt and no isNull check, matching the write side, which never
                // stores this value as NULL.
                _tmpPttTime = _cursor.getInt(_cursorIndexOfPttTime);
                _item.setPttTime(_tmpPttTime);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final String _tmp_9;
                if (_cursor.isNull(_cursorIndexOfLocation)) {
                    _tmp_9 = null;
                } else {
                    _tmp_9 = _cursor.getString(_cursorIndexOfLocation);
                }
                // The stored location string, or null, is parsed back by the converter, and the
                // contact gets whatever parseLocation returns for that input.
                _item.setLocation(__converters.parseLocation(_tmp_9));
                final boolean _tmpGroupOnlyBroadcast;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfGroupOnlyBroadcast);
                _tmpGroupOnlyBroadcast = _tmp_10 != 0;
                _item.setGroupOnlyBroadcast(_tmpGroupOnlyBroadcast);
                final boolean _tmpIsGroupAdmin;
                final int _tmp_11;
                _tmp_11 = _cursor.getInt(_cursorIndexOfIsGroupAdmin);
                _tmpIsGroupAdmin = _tmp_11 != 0;
                _item.setGroupAdmin(_tmpIsGroupAdmin);
                _result.add(_item);
            }
            // The finally block still closes the cursor and releases the query on this return
            // path, and also when a setter or converter throws partway through.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ArrayList<Contact> getContactsCopy() {
        // Delegates to the interface's default implementation.
        return ContactListView.DefaultImpls.getContactsCopy(this);
    }

    /**
     * Lists converter classes this implementation expects to receive from outside; the list is
     * empty because the converter is created directly as a field here.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
