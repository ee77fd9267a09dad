/*
 * Stores Sensor rows in the SQLite table Sensor through Room and reads them back as Sensor
 * objects. Each write method runs its statement inside a transaction on __db that commits only
 * when the statement returns without throwing; an exception rolls it back. The insert and update
 * adapters share bindSensor, so both bind the six columns at the same positions, and the update
 * binds the id once more for its WHERE clause. getSensors reads outside a transaction.
 */
package sensor;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelberen.sdk.models.Sensor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room access for the Sensor table: the followed sensors and their last value and status.
 */
public final class SensorSource_Impl implements SensorSource {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Sensor> __insertionAdapterOfSensor;

  private final EntityDeletionOrUpdateAdapter<Sensor> __updateAdapterOfSensor;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SensorSource_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE: inserting a sensor whose id already exists replaces that row rather than
    // failing.
    this.__insertionAdapterOfSensor = new EntityInsertionAdapter<Sensor>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Sensor` (`id`,`name`,`value`,`unit`,`status`,`type`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Sensor entity) {
        bindSensor(statement, entity);
      }
    };
    this.__updateAdapterOfSensor = new EntityDeletionOrUpdateAdapter<Sensor>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Sensor` SET `id` = ?,`name` = ?,`value` = ?,`unit` = ?,`status` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Sensor entity) {
        bindSensor(statement, entity);
        // Position 7 is the WHERE id; since position 1 also sets id to the same value, the row
        // keeps its key.
        statement.bindString(7, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Sensor";
      }
    };
  }

  /**
   * The positions 1 to 6 must follow the column order of both queries above. Unlike the other
   * columns, id is bound without a null branch.
   */
  private static void bindSensor(final SupportSQLiteStatement statement, final Sensor entity) {
    statement.bindString(1, entity.getId());
    bindText(statement, 2, entity.getName());
    bindText(statement, 3, entity.getValue());
    bindText(statement, 4, entity.getUnit());
    bindText(statement, 5, entity.getStatus());
    bindText(statement, 6, entity.getType());
  }

  /**
   * A null field is stored as SQL NULL; getSensors maps it back to null.
   */
  private static void bindText(final SupportSQLiteStatement statement, final int index, final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  @Override
  public long insert(final Sensor sensor) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful runs only when the adapter returned, so an exception skips it and
    // endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSensor.insertAndReturnId(sensor);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<? extends Sensor> sensors) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so either every sensor is written or none is.
      __insertionAdapterOfSensor.insert(sensors);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Sensor sensor) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, so updating a sensor whose id is not in the
      // table returns 0.
      int _total = __updateAdapterOfSensor.handle(sensor);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<? extends Sensor> sensors) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSensor.handleMultiple(sensors);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Sensor> getSensors() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Sensor", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop and throw if a column is
      // missing.
      final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _value = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _unit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _status = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<Sensor> _result = new ArrayList<Sensor>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Sensor _item = new Sensor();
        // id is read without a null check; the other columns map NULL to null.
        _item.setId(_cursor.getString(_id));
        _item.setName(_cursor.isNull(_name) ? null : _cursor.getString(_name));
        _item.setValue(_cursor.isNull(_value) ? null : _cursor.getString(_value));
        _item.setUnit(_cursor.isNull(_unit) ? null : _cursor.getString(_unit));
        _item.setStatus(_cursor.isNull(_status) ? null : _cursor.getString(_status));
        _item.setType(_cursor.isNull(_type) ? null : _cursor.getString(_type));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Removes the sensors with these ids.
   */
  @Override
  public void setSensorIds(final List<String> sensorIds) {
    __db.assertNotSuspendingTransaction();
    // Builds one placeholder per id, so three ids give "DELETE FROM Sensor WHERE id IN (?,?,?)".
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM Sensor WHERE id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, sensorIds.size());
    _stringBuilder.append(")");
    // Compiled on every call because the placeholder count changes with the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    // SQLite bind positions start at 1.
    int _argIndex = 1;
    for (String _item : sensorIds) {
      _stmt.bindString(_argIndex++, _item);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table.
   */
  @Override
  public void refresh() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and handed back in the finally block
    // after it ends, whether or not the delete succeeded.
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
   * Returns an empty list: this table uses no type converters.
   */
  public static List<Class<?>> getConverters() {
    return Collections.emptyList();
  }
}
