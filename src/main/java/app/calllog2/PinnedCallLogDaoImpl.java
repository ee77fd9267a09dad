/*
 * Stores and reads pinned contact ids in a Room-managed table. The constructor compiles the shared
 * clear, insert and delete statements once. getAllPinnedIds reads every stored value through a
 * pooled query, and clear empties the table inside its own transaction, releasing its shared
 * statement in a finally block.
 */
package app.calllog2;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PinnedCallLogDaoImpl implements PinnedCallLogDao {

    private final RoomDatabase database;

    private final SharedSQLiteStatement clearStatement;

    private final SharedSQLiteStatement insertStatement;

    private final SharedSQLiteStatement deleteStatement;

    public PinnedCallLogDaoImpl(RoomDatabase database) {
        this.database = database;
        this.clearStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM PinnedCallLogs";
            }
        };
        this.insertStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                // This is a plain INSERT, so whether a duplicate id adds a second row or fails
                // depends on the table's constraints.
                return "INSERT INTO PinnedCallLogs (pinnedCallLogContactId) VALUES(?)";
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM PinnedCallLogs WHERE pinnedCallLogContactId = ?";
            }
        };
    }

    @Override
    public List<String> getAllPinnedIds() {
        // Reads column 0 of SELECT *, so the pinned id must stay the table's first column. Rows
        // come back unordered, and NULL values are kept as null entries in the list.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM PinnedCallLogs", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            List<String> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                String _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void clear() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.clearStatement.acquire();
        this.database.beginTransaction();
        try {
            // If the delete throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the table back unchanged.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearStatement.release(_stmt);
        }
    }


    /**
     * Returns an empty list, since this class binds and reads only strings and needs no type
     * converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
