/*
 * Writes and deletes TaskEntity rows in the Room database with SQL that names each column
 * explicitly. The constructor builds five reusable statement holders on the shared RoomDatabase.
 * An insert-or-replace adapter and an update adapter bind all thirty columns in the same order,
 * turning nested objects into text through MapEntityConverters and the communication type through
 * a local switch. The others are a delete-by-entity adapter and two shared delete statements. Each
 * public write method first checks it is not inside a suspending transaction, then runs its
 * statement in its own transaction, so a list of rows commits together or not at all.
 */
package com.pelberen.sdk.services.mapEntityService.mapDbHelper;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelberen.sdk.models.entities.CommunicationType;
import com.pelberen.sdk.models.entities.TaskEntity;

import java.util.Collections;
import java.util.List;

public final class TaskEntityDaoImpl implements TaskDao {
  /**
   * Shared database handle; every statement below is bound to it and every transaction is opened
   * on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes all thirty columns with INSERT OR REPLACE, so a row whose id already exists is removed
   * and written again instead of raising a conflict.
   */
  private final EntityInsertionAdapter<TaskEntity> __insertionAdapterOfTaskEntity;

  /**
   * Turns location, assignee, media, user and task-location objects into TEXT for both the insert
   * and the update binders; a null result from it is stored as SQL NULL.
   */
  private final MapEntityConverters __mapEntityConverters = new MapEntityConverters();

  private final EntityDeletionOrUpdateAdapter<TaskEntity> __deletionAdapterOfTaskEntity;

  /**
   * Rewrites every column of the row whose id matches the entity's id; with UPDATE OR ABORT a
   * constraint failure aborts the statement rather than replacing rows.
   */
  private final EntityDeletionOrUpdateAdapter<TaskEntity> __updateAdapterOfTaskEntity;

  /**
   * Shared statements are compiled once and handed out by acquire, and each caller must release
   * its statement after use so the next caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Takes no parameters and removes every row of the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * No SQL runs here; the holders only keep their query text and binding code until a write method
   * uses them.
   */
  public TaskEntityDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskEntity = new EntityInsertionAdapter<TaskEntity>(__db) {
      @Override
      public String createQuery() {
        // The order of this column list fixes the parameter index used in bind: geoloc is 1, id is
        // 25 and updateBy is 30. Adding a column means changing both places together.
        return "INSERT OR REPLACE INTO `TaskEntity` (`geoloc`,`resolvedTimestamp`,`startTimestamp`,`assignees`,`media`,`organizationId`,`displayName`,`updateUser`,`creationTimestamp`,`updateTimestamp`,`createdByUser`,`status`,`serialId`,`splashText`,`splashType`,`departmentId`,`reporterInfo`,`additionalInfo`,`metadata`,`location`,`communicationType`,`dispatchers`,`severity`,`color`,`id`,`type`,`description`,`createdBy`,`creatorId`,`updateBy`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, TaskEntity value) {
        final String _tmp;
        _tmp = __mapEntityConverters.locationToString(value.getGeoloc());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // resolvedTimestamp, creationTimestamp, updateTimestamp and severity are bound with no
        // null check, matching their NOT NULL INTEGER columns.
        stmt.bindLong(2, value.getResolvedTimestamp());
        // Nullable numbers such as startTimestamp and serialId are null-checked and bound as
        // INTEGER only when present.
        if (value.getStartTimestamp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getStartTimestamp().intValue());
        }
        final String _tmp_1;
        _tmp_1 = __mapEntityConverters.assigneesToString(value.getAssignees());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __mapEntityConverters.mediaToString(value.getMedia());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        if (value.getOrganizationId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOrganizationId());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDisplayName());
        }
        final String _tmp_3;
        _tmp_3 = __mapEntityConverters.userToString(value.getUpdateUser());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        stmt.bindLong(9, value.getCreationTimestamp());
        stmt.bindLong(10, value.getUpdateTimestamp());
        final String _tmp_4;
        _tmp_4 = __mapEntityConverters.userToString(value.getCreatedByUser());
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        if (value.getStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStatus());
        }
        if (value.getSerialId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getSerialId().intValue());
        }
        if (value.getSplashText() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSplashText());
        }
        if (value.getSplashType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSplashType());
        }
        if (value.getDepartmentId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getDepartmentId());
        }
        if (value.getReporterInfo() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getReporterInfo());
        }
        if (value.getAdditionalInfo() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAdditionalInfo());
        }
        if (value.getMetadata() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getMetadata());
        }
        final String _tmp_5;
        _tmp_5 = __mapEntityConverters.taskLocationToString(value.getLocation());
        if (_tmp_5 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_5);
        }
        // The communication type is stored as one of three fixed strings from
        // __CommunicationType_enumToString; because of this null check, that method's null branch
        // is never reached on this path.
        if (value.getCommunicationType() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, __CommunicationType_enumToString(value.getCommunicationType()));
        }
        final String _tmp_6;
        _tmp_6 = __mapEntityConverters.usersToString(value.getDispatchers());
        if (_tmp_6 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_6);
        }
        stmt.bindLong(23, value.getSeverity());
        if (value.getColor() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getColor());
        }
        // The id fills parameter 25 and is also the primary key, which decides whether INSERT OR
        // REPLACE overwrites an existing row.
        if (value.getId() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getType());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getDescription());
        }
        if (value.getCreatedBy() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getCreatedBy());
        }
        if (value.getCreatorId() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getCreatorId());
        }
        if (value.getUpdateBy() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getUpdateBy());
        }
      }
    };
    this.__deletionAdapterOfTaskEntity = new EntityDeletionOrUpdateAdapter<TaskEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on the primary key only; the other fields of the passed entity play no part.
        return "DELETE FROM `TaskEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, TaskEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfTaskEntity = new EntityDeletionOrUpdateAdapter<TaskEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list uses parameters 1 to 30 in the same order as the insert, and the WHERE
        // clause uses parameter 31, so the row is located by the entity's id.
        return "UPDATE OR ABORT `TaskEntity` SET `geoloc` = ?,`resolvedTimestamp` = ?,`startTimestamp` = ?,`assignees` = ?,`media` = ?,`organizationId` = ?,`displayName` = ?,`updateUser` = ?,`creationTimestamp` = ?,`updateTimestamp` = ?,`createdByUser` = ?,`status` = ?,`serialId` = ?,`splashText` = ?,`splashType` = ?,`departmentId` = ?,`reporterInfo` = ?,`additionalInfo` = ?,`metadata` = ?,`location` = ?,`communicationType` = ?,`dispatchers` = ?,`severity` = ?,`color` = ?,`id` = ?,`type` = ?,`description` = ?,`createdBy` = ?,`creatorId` = ?,`updateBy` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, TaskEntity value) {
        // Binding for indices 1 to 30 mirrors the insertion binder, so any change to one must be
        // copied to the other.
        final String _tmp;
        _tmp = __mapEntityConverters.locationToString(value.getGeoloc());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        stmt.bindLong(2, value.getResolvedTimestamp());
        if (value.getStartTimestamp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getStartTimestamp().intValue());
        }
        final String _tmp_1;
        _tmp_1 = __mapEntityConverters.assigneesToString(value.getAssignees());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __mapEntityConverters.mediaToString(value.getMedia());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        if (value.getOrganizationId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOrganizationId());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDisplayName());
        }
        final String _tmp_3;
        _tmp_3 = __mapEntityConverters.userToString(value.getUpdateUser());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        stmt.bindLong(9, value.getCreationTimestamp());
        stmt.bindLong(10, value.getUpdateTimestamp());
        final String _tmp_4;
        _tmp_4 = __mapEntityConverters.userToString(value.getCreatedByUser());
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        if (value.getStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStatus());
        }
        if (value.getSerialId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getSerialId().intValue());
        }
        if (value.getSplashText() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSplashText());
        }
        if (value.getSplashType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSplashType());
        }
        if (value.getDepartmentId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getDepartmentId());
        }
        if (value.getReporterInfo() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getReporterInfo());
        }
        if (value.getAdditionalInfo() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAdditionalInfo());
        }
        if (value.getMetadata() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getMetadata());
        }
        final String _tmp_5;
        _tmp_5 = __mapEntityConverters.taskLocationToString(value.getLocation());
        if (_tmp_5 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_5);
        }
        if (value.getCommunicationType() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, __CommunicationType_enumToString(value.getCommunicationType()));
        }
        final String _tmp_6;
        _tmp_6 = __mapEntityConverters.usersToString(value.getDispatchers());
        if (_tmp_6 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_6);
        }
        stmt.bindLong(23, value.getSeverity());
        if (value.getColor() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getColor());
        }
        if (value.getId() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getType());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getDescription());
        }
        if (value.getCreatedBy() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getCreatedBy());
        }
        if (value.getCreatorId() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getCreatorId());
        }
        if (value.getUpdateBy() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getUpdateBy());
        }
        // Index 31 is the WHERE id parameter. Because it is bound with the same id as index 25,
        // the updated row keeps its key.
        if (value.getId() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getId());
        }
      }
    };
    // Deletes by a bare id string, for callers that do not hold an entity.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TaskEntity WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TaskEntity";
        return _query;
      }
    };
  }

  /**
   * Runs every update in one transaction. If any row's update throws, endTransaction runs without
   * setTransactionSuccessful, and the earlier updates from the list are rolled back.
   */
  @Override
  public void updateAll(final List<? extends TaskEntity> task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple returns the count of rows changed, which this method drops. An entity whose
      // id matches no row changes nothing and raises no error.
      __updateAdapterOfTaskEntity.handleMultiple(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final String id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts. It is released in the
    // finally block after endTransaction, so it goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and id = NULL is never true in SQL, so no row is deleted.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Returns the SQLite rowid of the written row. Because of INSERT OR REPLACE, a duplicate id
   * replaces the stored row instead of failing.
   */
  @Override
  public long insert(final TaskEntity task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTaskEntity.insertAndReturnId(task);
      // A return inside try still runs finally, so the transaction is committed before the caller
      // receives the rowid.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final TaskEntity task) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the count of rows changed: 1 when a row with the entity's id exists,
      // otherwise 0, since id is the primary key. Callers can use 0 to detect a missing row.
      _total +=__updateAdapterOfTaskEntity.handle(task);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list is written in one transaction, so a failure partway through rolls back the rows
   * this call already wrote. If two entities in the list share an id, the later one's values
   * remain, because each insert replaces the previous row.
   */
  @Override
  public void insertAll(final List<? extends TaskEntity> task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskEntity.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Clears the table in one statement; the shared statement is released in finally, as in
   * deleteById.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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
   * Maps each CommunicationType constant to a fixed text value and returns null for null. A
   * constant with no case here throws IllegalArgumentException, so a new enum constant needs a
   * case before entities using it can be written.
   */
  private String __CommunicationType_enumToString(final CommunicationType _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case ptt_only:
        return "ptt_only";
      case chat_only:
        return "chat_only";
      case ptt_and_chat:
        return "ptt_and_chat";
      default:
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  /**
   * Returns an empty list: no converter class has to be supplied from outside, because this class
   * creates its own MapEntityConverters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
