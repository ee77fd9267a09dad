/*
 * Stores and loads chat messages in the ChatMessage table of a Room database, flattening each
 * ChatMessage and its optional embedded ChatAttachment into one row of 34 columns and rebuilding
 * them on read. The constructor builds the insert and update adapters and the reusable statements
 * once, and the DAO methods share them: inserts replace a conflicting row, updates find the row by
 * its Id, and bulk state changes or deletes run as plain SQL. Every write method runs inside a
 * database transaction that is committed only when its statement finishes without throwing. Reads
 * bind their arguments into a pooled query, walk the cursor, convert enum, date, location, marker
 * and affiliation columns through one shared ChatConverters instance, and close the cursor and
 * release the query in a finally block.
 */
package com.pelberen.sdk.services.chatService.chatDbHelper;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.pelberen.sdk.models.chat.ChatAttachment;
import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.chat.ChatMessage;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatMessageDaoImpl implements ChatMessageDao {
  // Database that every statement in this class runs on; it is also used to open and end the
  // transactions around writes and to check the calling context before each call.
  private final RoomDatabase __db;

  // Binds a whole ChatMessage into the INSERT OR REPLACE statement. Both insert and insertAll use
  // it, so single and bulk inserts share the same column mapping.
  private final EntityInsertionAdapter<ChatMessage> __insertionAdapterOfChatMessage;

  // One converter instance shared by every bind and every read in this class. It turns dates,
  // states, locations, marker lists, attachment types and affiliations into the text or integer
  // stored in a column, and back again.
  private final ChatConverters __converters = new ChatConverters();

  private final EntityDeletionOrUpdateAdapter<ChatMessage> __deletionAdapterOfChatMessage;

  // Binds a whole ChatMessage into the UPDATE statement that matches the row by Id. Both update
  // and updateAll use it.
  private final EntityDeletionOrUpdateAdapter<ChatMessage> __updateAdapterOfChatMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExcess;

  // Reusable statement that moves every message stored with one State value to another, across all
  // conversations; setMessageStatus binds and runs it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateState;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUnread;

  // Reusable statement that overwrites the state of every message in one conversation;
  // updateMessagesState binds and runs it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateConversationState;

  // Reusable statement that empties the ChatMessage table; deleteAll runs it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds every adapter and reusable statement against the given database. The anonymous
  // subclasses only supply SQL text and binding code; Room prepares a statement when one is
  // acquired, so constructing this object reads and writes no rows.
  public ChatMessageDaoImpl(RoomDatabase database) {
    this.__db = database;
    this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        // A null Id binds NULL so the row carries no key value of its own. If Id is the table's
        // primary key, a non-null Id that already exists makes OR REPLACE drop that row and write
        // this one in its place.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        final String _tmp;
        // The marker status list is flattened into one string by the converter; when the converter
        // gives null, the column is stored as NULL.
        _tmp = __converters.groupChatMarkersToString(value.getGroupChatMarkerStatus());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getExternalId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getExternalId());
        }
        if (value.getChatConversationId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChatConversationId());
        }
        if (value.getFromId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFromId());
        }
        if (value.getFromDisplayName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFromDisplayName());
        }
        final int _tmp_1;
        // Booleans are stored as 1 or 0; every reader turns any non-zero stored value back into
        // true.
        _tmp_1 = value.isOutGoing() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        if (value.getMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMessage());
        }
        final String _tmp_2;
        // The date is stored as the converter's text, so ORDER BY date compares those strings, and
        // the queries that wrap the column in datetime() depend on the text being a form SQLite
        // can parse.
        _tmp_2 = __converters.dateToString(value.getDate());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        final Integer _tmp_3;
        // The message state is stored as the converter's integer code; any query that filters on
        // State must use the same code, as getMessagesByState does by passing its argument through
        // this converter.
        _tmp_3 = __converters.conversationMessageStateToInt(value.getState());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_3);
        }
        final int _tmp_4;
        _tmp_4 = value.isUnreadMessage() ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        final String _tmp_5;
        // The location is stored as the converter's single string and rebuilt from it with
        // stringToLocation on read.
        _tmp_5 = __converters.locationToString(value.getLocation());
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        // The counters are primitives bound as-is, so a written row always holds a number here and
        // never NULL.
        stmt.bindLong(13, value.getReceiveCounter());
        stmt.bindLong(14, value.getDisplayCounter());
        final int _tmp_6;
        _tmp_6 = value.isSplash() ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        final Integer _tmp_7;
        // The splash state is stored as the converter's integer, or NULL when the converter gives
        // null.
        _tmp_7 = __converters.splashMessageStateToInt(value.getSplashMessageState());
        if (_tmp_7 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_7);
        }
        if (value.getThreadId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getThreadId());
        }
        final int _tmp_8;
        _tmp_8 = value.getIsForward() ? 1 : 0;
        stmt.bindLong(18, _tmp_8);
        final String _tmp_9;
        // The affiliation is stored as the converter's string, or NULL when the converter gives
        // null.
        _tmp_9 = __converters.mucAffiliationToString(value.getAffiliation());
        if (_tmp_9 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_9);
        }
        // The attachment is embedded in the message row: its fields fill columns 20 through 34 of
        // this same row rather than living in a separate table.
        final ChatAttachment _tmpChatAttachment = value.getChatAttachment();
        if (_tmpChatAttachment != null) {
          if (_tmpChatAttachment.getPath() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpChatAttachment.getPath());
          }
          final String _tmp_10;
          // The attachment type goes through the converter like the other enum-like fields and is
          // stored as text.
          _tmp_10 = __converters.attachmentTypeToString(_tmpChatAttachment.getChatAttachmentType());
          if (_tmp_10 == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmp_10);
          }
          if (_tmpChatAttachment.getDownloadUrl() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpChatAttachment.getDownloadUrl());
          }
          if (_tmpChatAttachment.getPlaybackUrl() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpChatAttachment.getPlaybackUrl());
          }
          if (_tmpChatAttachment.getFileName() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpChatAttachment.getFileName());
          }
          final int _tmp_11;
          _tmp_11 = _tmpChatAttachment.isHideAttachment() ? 1 : 0;
          stmt.bindLong(25, _tmp_11);
          if (_tmpChatAttachment.getVideoThumbnailUrl() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpChatAttachment.getVideoThumbnailUrl());
          }
          if (_tmpChatAttachment.getVideoThumbnailPath() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpChatAttachment.getVideoThumbnailPath());
          }
          final Integer _tmp_12;
          // The attachment state is stored as the converter's integer; a null result leaves the
          // column NULL.
          _tmp_12 = __converters.attachmentStateToInt(_tmpChatAttachment.getChatAttachmentState());
          if (_tmp_12 == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindLong(28, _tmp_12);
          }
          // Size, duration, width, height and expiration are primitives, so an existing attachment
          // always writes numbers into these columns, 0 included.
          stmt.bindLong(29, _tmpChatAttachment.getAttachmentSize());
          stmt.bindLong(30, _tmpChatAttachment.getDuration());
          stmt.bindLong(31, _tmpChatAttachment.getMediaWidth());
          stmt.bindLong(32, _tmpChatAttachment.getMediaHeight());
          // Progress is bound as a floating-point value and read back with getFloat.
          stmt.bindDouble(33, _tmpChatAttachment.getProgress());
          stmt.bindLong(34, _tmpChatAttachment.getExpiration());
        } else {
          // With no attachment, all 15 attachment columns are NULL, including those that hold
          // primitives when an attachment exists. The readers rely on this: they rebuild an
          // attachment only when at least one of these columns is non-NULL, so a message saved
          // without one reads back with a null attachment.
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
        }
      }

      @Override
      public String createQuery() {
        // OR REPLACE means a row that conflicts on a unique key is deleted and replaced by this
        // one instead of the insert failing. The 34 placeholders line up one to one with the
        // binding positions above.
        return "INSERT OR REPLACE INTO `ChatMessage` (`Id`,`groupChatMarkerStatus`,`externalId`,`ChatConversationId`,`fromId`,`fromDisplayName`,`OutGoing`,`Message`,`Date`,`State`,`UnreadMessage`,`location`,`receiveCounter`,`displayCounter`,`isSplash`,`splashMessageState`,`threadId`,`isForward`,`affiliation`,`path`,`chatAttachmentType`,`downloadUrl`,`playbackUrl`,`fileName`,`hideAttachment`,`videoThumbnailUrl`,`videoThumbnailPath`,`chatAttachmentState`,`attachmentSize`,`duration`,`mediaWidth`,`mediaHeight`,`progress`,`expiration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfChatMessage = new EntityDeletionOrUpdateAdapter<ChatMessage>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `ChatMessage` WHERE `Id` = ?";
      }
    };
    // Binds the same 34 values as the insert adapter and then the Id once more for the WHERE
    // clause, giving 35 placeholders in all.
    this.__updateAdapterOfChatMessage = new EntityDeletionOrUpdateAdapter<ChatMessage>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        final String _tmp;
        _tmp = __converters.groupChatMarkersToString(value.getGroupChatMarkerStatus());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getExternalId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getExternalId());
        }
        if (value.getChatConversationId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChatConversationId());
        }
        if (value.getFromId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFromId());
        }
        if (value.getFromDisplayName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFromDisplayName());
        }
        final int _tmp_1;
        _tmp_1 = value.isOutGoing() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        if (value.getMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMessage());
        }
        final String _tmp_2;
        _tmp_2 = __converters.dateToString(value.getDate());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        final Integer _tmp_3;
        _tmp_3 = __converters.conversationMessageStateToInt(value.getState());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_3);
        }
        final int _tmp_4;
        _tmp_4 = value.isUnreadMessage() ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        final String _tmp_5;
        _tmp_5 = __converters.locationToString(value.getLocation());
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, value.getReceiveCounter());
        stmt.bindLong(14, value.getDisplayCounter());
        final int _tmp_6;
        _tmp_6 = value.isSplash() ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        final Integer _tmp_7;
        _tmp_7 = __converters.splashMessageStateToInt(value.getSplashMessageState());
        if (_tmp_7 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_7);
        }
        if (value.getThreadId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getThreadId());
        }
        final int _tmp_8;
        _tmp_8 = value.getIsForward() ? 1 : 0;
        stmt.bindLong(18, _tmp_8);
        final String _tmp_9;
        _tmp_9 = __converters.mucAffiliationToString(value.getAffiliation());
        if (_tmp_9 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_9);
        }
        // As on insert, a null attachment writes NULL into all 15 attachment columns, clearing any
        // attachment the existing row held rather than keeping its old values.
        final ChatAttachment _tmpChatAttachment = value.getChatAttachment();
        if (_tmpChatAttachment != null) {
          if (_tmpChatAttachment.getPath() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpChatAttachment.getPath());
          }
          final String _tmp_10;
          _tmp_10 = __converters.attachmentTypeToString(_tmpChatAttachment.getChatAttachmentType());
          if (_tmp_10 == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmp_10);
          }
          if (_tmpChatAttachment.getDownloadUrl() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpChatAttachment.getDownloadUrl());
          }
          if (_tmpChatAttachment.getPlaybackUrl() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpChatAttachment.getPlaybackUrl());
          }
          if (_tmpChatAttachment.getFileName() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpChatAttachment.getFileName());
          }
          final int _tmp_11;
          _tmp_11 = _tmpChatAttachment.isHideAttachment() ? 1 : 0;
          stmt.bindLong(25, _tmp_11);
          if (_tmpChatAttachment.getVideoThumbnailUrl() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpChatAttachment.getVideoThumbnailUrl());
          }
          if (_tmpChatAttachment.getVideoThumbnailPath() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpChatAttachment.getVideoThumbnailPath());
          }
          final Integer _tmp_12;
          _tmp_12 = __converters.attachmentStateToInt(_tmpChatAttachment.getChatAttachmentState());
          if (_tmp_12 == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindLong(28, _tmp_12);
          }
          stmt.bindLong(29, _tmpChatAttachment.getAttachmentSize());
          stmt.bindLong(30, _tmpChatAttachment.getDuration());
          stmt.bindLong(31, _tmpChatAttachment.getMediaWidth());
          stmt.bindLong(32, _tmpChatAttachment.getMediaHeight());
          stmt.bindDouble(33, _tmpChatAttachment.getProgress());
          stmt.bindLong(34, _tmpChatAttachment.getExpiration());
        } else {
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
        }
        // The WHERE clause uses the message's own Id, the same value position 1 writes back, so
        // the key itself never changes through this statement. A null Id binds NULL, and since Id
        // = NULL is never true in SQL, no row is updated and the adapter reports 0.
        if (value.getId() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindLong(35, value.getId());
        }
      }

      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation stop this statement with an error; the error
        // propagates out of update or updateAll, whose transaction then ends without being marked
        // successful and rolls back.
        return "UPDATE OR ABORT `ChatMessage` SET `Id` = ?,`groupChatMarkerStatus` = ?,`externalId` = ?,`ChatConversationId` = ?,`fromId` = ?,`fromDisplayName` = ?,`OutGoing` = ?,`Message` = ?,`Date` = ?,`State` = ?,`UnreadMessage` = ?,`location` = ?,`receiveCounter` = ?,`displayCounter` = ?,`isSplash` = ?,`splashMessageState` = ?,`threadId` = ?,`isForward` = ?,`affiliation` = ?,`path` = ?,`chatAttachmentType` = ?,`downloadUrl` = ?,`playbackUrl` = ?,`fileName` = ?,`hideAttachment` = ?,`videoThumbnailUrl` = ?,`videoThumbnailPath` = ?,`chatAttachmentState` = ?,`attachmentSize` = ?,`duration` = ?,`mediaWidth` = ?,`mediaHeight` = ?,`progress` = ?,`expiration` = ? WHERE `Id` = ?";
      }
    };
    this.__preparedStmtOfDeleteExcess = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM ChatMessage WHERE id NOT IN (SELECT id FROM ChatMessage WHERE ChatConversationId = ? ORDER BY date DESC LIMIT 50) AND id IN (SELECT id FROM ChatMessage WHERE ChatConversationId = ? ORDER BY date ASC LIMIT ?)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The first placeholder is the new state and the second the old one, so the binding in
        // setMessageStatus fills them in the reverse of its parameter order.
        final String _query = "UPDATE ChatMessage SET State = ? WHERE State = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUnread = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ChatMessage SET UnreadMessage = ? WHERE ChatConversationId = ? AND UnreadMessage = 1";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateConversationState = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Unlike the other state update, this has no condition on the current state and rewrites
        // every message of the conversation. The lower-case state matches the State column because
        // SQLite compares identifiers without regard to case.
        final String _query = "UPDATE ChatMessage SET state = ? WHERE ChatConversationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every message of every conversation is removed.
        final String _query = "DELETE FROM ChatMessage";
        return _query;
      }
    };
  }

  public static List<Class<?>> emptyList() {
    return Collections.emptyList();
  }

  @Override
  public void updateAll(final List<? extends ChatMessage> messages) {
    // Room checks here that no suspending transaction is active from this calling context and
    // throws if one is, before any statement runs.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each message is bound and executed in turn against the one prepared UPDATE statement.
      __updateAdapterOfChatMessage.handleMultiple(messages);
      // Marks the transaction for commit. It is reached only when every update succeeded; an
      // exception skips it, and endTransaction then rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure, so the transaction opened above is always ended.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquiring takes the prepared statement held by the wrapper, or a fresh one if that one is in
    // use, and the statement must be released afterward so it can be reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, so the statement is not handed to another caller while
      // this transaction is still open.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void setMessageStatus(final String oldState, final String newState) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
    int _argIndex = 1;
    // newState fills the first placeholder, the one in the SET clause, because it comes first in
    // the SQL.
    if (newState == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newState);
    }
    // oldState fills the second placeholder, the one in the WHERE clause.
    _argIndex = 2;
    if (oldState == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oldState);
    }
    __db.beginTransaction();
    try {
      // The number of changed rows is computed by the statement but this method does not return
      // it.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement to the wrapper lets the next setMessageStatus call reuse it
      // instead of preparing a new one.
      __preparedStmtOfUpdateState.release(_stmt);
    }
  }

  @Override
  public ChatMessage getLastMessage(final String chatConversationId) {
    final String _sql = "SELECT * FROM ChatMessage WHERE ChatConversationId = ? ORDER BY datetime(date) DESC LIMIT 1";
    // Takes a pooled query object sized for one argument; it is handed back to the pool in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null conversation id binds NULL, which ChatConversationId = NULL never matches, so the
    // method then returns null.
    if (chatConversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatConversationId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor into memory and without a cancellation signal; the
    // cursor stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before any row is read. A column absent from
      // the result makes this throw, so the table must contain every column that the write
      // adapters bind.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfGroupChatMarkerStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "groupChatMarkerStatus");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfChatConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChatConversationId");
      final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
      final int _cursorIndexOfFromDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDisplayName");
      final int _cursorIndexOfIsOutGoing = CursorUtil.getColumnIndexOrThrow(_cursor, "OutGoing");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "Message");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "Date");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "State");
      final int _cursorIndexOfUnreadMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "UnreadMessage");
      final int _cursorIndexOfLocationAsString = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfReceiveCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveCounter");
      final int _cursorIndexOfDisplayCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "displayCounter");
      final int _cursorIndexOfIsSplashMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isSplash");
      final int _cursorIndexOfSplashMessageState = CursorUtil.getColumnIndexOrThrow(_cursor, "splashMessageState");
      final int _cursorIndexOfThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "threadId");
      final int _cursorIndexOfIsForward = CursorUtil.getColumnIndexOrThrow(_cursor, "isForward");
      final int _cursorIndexOfAffiliation = CursorUtil.getColumnIndexOrThrow(_cursor, "affiliation");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfChatAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatAttachmentType");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfPlaybackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUrl");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfIsHideAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "hideAttachment");
      final int _cursorIndexOfVideoThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailUrl");
      final int _cursorIndexOfVideoThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailPath");
      final int _cursorIndexOfChatAttachmentState = CursorUtil.getColumnIndexOrThrow(_cursor, "chatAttachmentState");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentSize");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfMediaWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaWidth");
      final int _cursorIndexOfMediaHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaHeight");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
      final ChatMessage _result;
      // LIMIT 1 yields at most one row; an empty cursor leaves the result null instead of an empty
      // message.
      if (_cursor.moveToFirst()) {
        final ChatAttachment _tmpChatAttachment;
        // The attachment is rebuilt only when at least one of its 15 columns holds a value.
        // Example: a text message saved with no attachment has path through expiration all NULL,
        // every isNull check is true, the condition is false, and the else branch sets the
        // attachment to null.
        if (!(_cursor.isNull(_cursorIndexOfPath)) || !(_cursor.isNull(_cursorIndexOfChatAttachmentType)) || !(_cursor.isNull(_cursorIndexOfDownloadUrl)) || !(_cursor.isNull(_cursorIndexOfPlaybackUrl)) || !(_cursor.isNull(_cursorIndexOfFileName)) || !(_cursor.isNull(_cursorIndexOfIsHideAttachment)) || !(_cursor.isNull(_cursorIndexOfVideoThumbnailUrl)) || !(_cursor.isNull(_cursorIndexOfVideoThumbnailPath)) || !(_cursor.isNull(_cursorIndexOfChatAttachmentState)) || !(_cursor.isNull(_cursorIndexOfAttachmentSize)) || !(_cursor.isNull(_cursorIndexOfDuration)) || !(_cursor.isNull(_cursorIndexOfMediaWidth)) || !(_cursor.isNull(_cursorIndexOfMediaHeight)) || !(_cursor.isNull(_cursorIndexOfProgress)) || !(_cursor.isNull(_cursorIndexOfExpiration))) {
          _tmpChatAttachment = new ChatAttachment();
          if (_cursor.isNull(_cursorIndexOfPath)) {
            _tmpChatAttachment.setPath(null);
          } else {
            _tmpChatAttachment.setPath(_cursor.getString(_cursorIndexOfPath));
          }
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfChatAttachmentType)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfChatAttachmentType);
          }
          _tmpChatAttachment.setChatAttachmentType(__converters.stringToAttachmentType(_tmp));
          if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
            _tmpChatAttachment.setDownloadUrl(null);
          } else {
            _tmpChatAttachment.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
          }
          if (_cursor.isNull(_cursorIndexOfPlaybackUrl)) {
            _tmpChatAttachment.setPlaybackUrl(null);
          } else {
            _tmpChatAttachment.setPlaybackUrl(_cursor.getString(_cursorIndexOfPlaybackUrl));
          }
          if (_cursor.isNull(_cursorIndexOfFileName)) {
            _tmpChatAttachment.setFileName(null);
          } else {
            _tmpChatAttachment.setFileName(_cursor.getString(_cursorIndexOfFileName));
          }
          final int _tmp_1;
          // Primitive attachment fields are read without NULL checks; an Android SQLite cursor
          // returns 0 for a NULL column, so a missing value here becomes false or 0.
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsHideAttachment);
          _tmpChatAttachment.setHideAttachment(_tmp_1 != 0);
          if (_cursor.isNull(_cursorIndexOfVideoThumbnailUrl)) {
            _tmpChatAttachment.setVideoThumbnailUrl(null);
          } else {
            _tmpChatAttachment.setVideoThumbnailUrl(_cursor.getString(_cursorIndexOfVideoThumbnailUrl));
          }
          if (_cursor.isNull(_cursorIndexOfVideoThumbnailPath)) {
            _tmpChatAttachment.setVideoThumbnailPath(null);
          } else {
            _tmpChatAttachment.setVideoThumbnailPath(_cursor.getString(_cursorIndexOfVideoThumbnailPath));
          }
          final Integer _tmp_2;
          // A NULL state column passes null to the converter rather than 0, leaving the converter
          // to decide what a missing attachment state becomes.
          if (_cursor.isNull(_cursorIndexOfChatAttachmentState)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfChatAttachmentState);
          }
          _tmpChatAttachment.setChatAttachmentState(__converters.intToAttachmentState(_tmp_2));
          // The size is read as a long, matching how it was bound, while the remaining numeric
          // fields are read as ints.
          _tmpChatAttachment.setAttachmentSize(_cursor.getLong(_cursorIndexOfAttachmentSize));
          _tmpChatAttachment.setDuration(_cursor.getInt(_cursorIndexOfDuration));
          _tmpChatAttachment.setMediaWidth(_cursor.getInt(_cursorIndexOfMediaWidth));
          _tmpChatAttachment.setMediaHeight(_cursor.getInt(_cursorIndexOfMediaHeight));
          _tmpChatAttachment.setProgress(_cursor.getFloat(_cursorIndexOfProgress));
          // Expiration is the column that getMessagesPage compares against its now argument when
          // deciding whether media rows are shown.
          _tmpChatAttachment.setExpiration(_cursor.getInt(_cursorIndexOfExpiration));
        } else {
          _tmpChatAttachment = null;
        }
        // The message is created after its attachment has been built; the attachment is set last,
        // once every scalar field is in place.
        _result = new ChatMessage();
        final Long _tmpId;
        // The Id is read as a nullable Long so that a NULL key maps to null rather than to 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfGroupChatMarkerStatus)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfGroupChatMarkerStatus);
        }
        // The marker list is rebuilt from its stored string by the converter, which is called even
        // when that string is NULL.
        _result.setGroupChatMarkerStatus(__converters.toGroupChatMarkersList(_tmp_3));
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _result.setExternalId(null);
        } else {
          _result.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
        }
        if (_cursor.isNull(_cursorIndexOfChatConversationId)) {
          _result.setChatConversationId(null);
        } else {
          _result.setChatConversationId(_cursor.getString(_cursorIndexOfChatConversationId));
        }
        if (_cursor.isNull(_cursorIndexOfFromId)) {
          _result.setFromId(null);
        } else {
          _result.setFromId(_cursor.getString(_cursorIndexOfFromId));
        }
        if (_cursor.isNull(_cursorIndexOfFromDisplayName)) {
          _result.setFromDisplayName(null);
        } else {
          _result.setFromDisplayName(_cursor.getString(_cursorIndexOfFromDisplayName));
        }
        final int _tmp_4;
        // Any non-zero stored value reads as true; a NULL reads as 0 and therefore as false.
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOutGoing);
        _result.setOutGoing(_tmp_4 != 0);
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _result.setMessage(null);
        } else {
          _result.setMessage(_cursor.getString(_cursorIndexOfMessage));
        }
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfDate);
        }
        // The stored date text goes back through stringToDate, the inverse of the dateToString
        // call on the write side.
        _result.setDate(__converters.stringToDate(_tmp_5));
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfState);
        }
        // A NULL state passes null to the converter rather than 0, so the converter alone decides
        // how a missing state is represented.
        _result.setState(__converters.intToConversationMessageState(_tmp_6));
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfUnreadMessage);
        _result.setUnreadMessage(_tmp_7 != 0);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfLocationAsString)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfLocationAsString);
        }
        _result.setLocation(__converters.stringToLocation(_tmp_8));
        // Counters are read as ints, matching the values bound on write.
        _result.setReceiveCounter(_cursor.getInt(_cursorIndexOfReceiveCounter));
        _result.setDisplayCounter(_cursor.getInt(_cursorIndexOfDisplayCounter));
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsSplashMessage);
        _result.setSplash(_tmp_9 != 0);
        final Integer _tmp_10;
        if (_cursor.isNull(_cursorIndexOfSplashMessageState)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getInt(_cursorIndexOfSplashMessageState);
        }
        _result.setSplashMessageState(__converters.intToSplashMessageState(_tmp_10));
        if (_cursor.isNull(_cursorIndexOfThreadId)) {
          _result.setThreadId(null);
        } else {
          _result.setThreadId(_cursor.getString(_cursorIndexOfThreadId));
        }
        final boolean _tmp_11;
        final int _tmp_12;
        // The forward flag is read as an int and turned into a boolean before the setter is
        // called.
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsForward);
        _tmp_11 = _tmp_12 != 0;
        _result.setIsForward(_tmp_11);
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfAffiliation)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfAffiliation);
        }
        // The affiliation text goes back through the converter, which is also handed null when the
        // column is NULL.
        _result.setAffiliation(__converters.stringToMucAffiliation(_tmp_13));
        // The attachment built at the top of this branch, or null, is attached last.
        _result.setChatAttachment(_tmpChatAttachment);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both happen even when mapping a
      // column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final ChatMessage message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id is captured before the commit is marked so it can be returned after endTransaction
      // has ended the transaction in the finally block.
      long _result = __insertionAdapterOfChatMessage.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ChatMessage message) {
    __db.assertNotSuspendingTransaction();
    // Starts at zero so the count from the single handle call is returned unchanged.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfChatMessage.handle(message);
      __db.setTransactionSuccessful();
      // Returned from inside the try, so the finally block still ends the transaction before the
      // caller receives the count.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChatMessage> getMessagesByState(final ChatConversationMessageState state) {
    final String _sql = "SELECT * FROM ChatMessage WHERE State = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Integer _tmp;
    // The filter value passes through the same converter that the write adapters use, so it is
    // compared against stored codes in the same form.
    _tmp = __converters.conversationMessageStateToInt(state);
    // If the converter gives null, NULL is bound, and State = NULL matches nothing, giving an
    // empty list.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor reads rows straight from the database; it is closed in the finally block even
    // when mapping fails.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfGroupChatMarkerStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "groupChatMarkerStatus");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfChatConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChatConversationId");
      final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
      final int _cursorIndexOfFromDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDisplayName");
      final int _cursorIndexOfIsOutGoing = CursorUtil.getColumnIndexOrThrow(_cursor, "OutGoing");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "Message");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "Date");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "State");
      final int _cursorIndexOfUnreadMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "UnreadMessage");
      final int _cursorIndexOfLocationAsString = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfReceiveCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveCounter");
      final int _cursorIndexOfDisplayCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "displayCounter");
      final int _cursorIndexOfIsSplashMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isSplash");
      final int _cursorIndexOfSplashMessageState = CursorUtil.getColumnIndexOrThrow(_cursor, "splashMessageState");
      final int _cursorIndexOfThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "threadId");
      final int _cursorIndexOfIsForward = CursorUtil.getColumnIndexOrThrow(_cursor, "isForward");
      final int _cursorIndexOfAffiliation = CursorUtil.getColumnIndexOrThrow(_cursor, "affiliation");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfChatAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatAttachmentType");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfPlaybackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUrl");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfIsHideAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "hideAttachment");
      final int _cursorIndexOfVideoThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailUrl");
      final int _cursorIndexOfVideoThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailPath");
      final int _cursorIndexOfChatAttachmentState = CursorUtil.getColumnIndexOrThrow(_cursor, "chatAttachmentState");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentSize");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfMediaWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaWidth");
      final int _cursorIndexOfMediaHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaHeight");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
      // The list is sized to the row count up front; a query with no matches returns an empty
      // list, never null.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      // The cursor starts before the first row, so each pass maps exactly one row and the loop
      // ends after the last.
      while (_cursor.moveToNext()) {
        final ChatMessage _item;
        final ChatAttachment _tmpChatAttachment;
        // Same rule as the single-row readers: any non-NULL attachment column makes this row carry
        // an attachment, and all NULL gives none.
        if (!(_cursor.isNull(_cursorIndexOfPath)) || !(_cursor.isNull(_cursorIndexOfChatAttachmentType)) || !(_cursor.isNull(_cursorIndexOfDownloadUrl)) || !(_cursor.isNull(_cursorIndexOfPlaybackUrl)) || !(_cursor.isNull(_cursorIndexOfFileName)) || !(_cursor.isNull(_cursorIndexOfIsHideAttachment)) || !(_cursor.isNull(_cursorIndexOfVideoThumbnailUrl)) || !(_cursor.isNull(_cursorIndexOfVideoThumbnailPath)) || !(_cursor.isNull(_cursorIndexOfChatAttachmentState)) || !(_cursor.isNull(_cursorIndexOfAttachmentSize)) || !(_cursor.isNull(_cursorIndexOfDuration)) || !(_cursor.isNull(_cursorIndexOfMediaWidth)) || !(_cursor.isNull(_cursorIndexOfMediaHeight)) || !(_cursor.isNull(_cursorIndexOfProgress)) || !(_cursor.isNull(_cursorIndexOfExpiration))) {
          _tmpChatAttachment = new ChatAttachment();
          if (_cursor.isNull(_cursorIndexOfPath)) {
            _tmpChatAttachment.setPath(null);
          } else {
            _tmpChatAttachment.setPath(_cursor.getString(_cursorIndexOfPath));
          }
          final String _tmp_1;
          if (_cursor.isNull(_cursorIndexOfChatAttachmentType)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfChatAttachmentType);
          }
          _tmpChatAttachment.setChatAttachmentType(__converters.stringToAttachmentType(_tmp_1));
          if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
            _tmpChatAttachment.setDownloadUrl(null);
          } else {
            _tmpChatAttachment.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
          }
          if (_cursor.isNull(_cursorIndexOfPlaybackUrl)) {
            _tmpChatAttachment.setPlaybackUrl(null);
          } else {
            _tmpChatAttachment.setPlaybackUrl(_cursor.getString(_cursorIndexOfPlaybackUrl));
          }
          if (_cursor.isNull(_cursorIndexOfFileName)) {
            _tmpChatAttachment.setFileName(null);
          } else {
            _tmpChatAttachment.setFileName(_cursor.getString(_cursorIndexOfFileName));
          }
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsHideAttachment);
          _tmpChatAttachment.setHideAttachment(_tmp_2 != 0);
          if (_cursor.isNull(_cursorIndexOfVideoThumbnailUrl)) {
            _tmpChatAttachment.setVideoThumbnailUrl(null);
          } else {
            _tmpChatAttachment.setVideoThumbnailUrl(_cursor.getString(_cursorIndexOfVideoThumbnailUrl));
          }
          if (_cursor.isNull(_cursorIndexOfVideoThumbnailPath)) {
            _tmpChatAttachment.setVideoThumbnailPath(null);
          } else {
            _tmpChatAttachment.setVideoThumbnailPath(_cursor.getString(_cursorIndexOfVideoThumbnailPath));
          }
          final Integer _tmp_3;
          if (_cursor.isNull(_cursorIndexOfChatAttachmentState)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getInt(_cursorIndexOfChatAttachmentState);
          }
          _tmpChatAttachment.setChatAttachmentState(__converters.intToAttachmentState(_tmp_3));
          _tmpChatAttachment.setAttachmentSize(_cursor.getLong(_cursorIndexOfAttachmentSize));
          _tmpChatAttachment.setDuration(_cursor.getInt(_cursorIndexOfDuration));
          _tmpChatAttachment.setMediaWidth(_cursor.getInt(_cursorIndexOfMediaWidth));
          _tmpChatAttachment.setMediaHeight(_cursor.getInt(_cursorIndexOfMediaHeight));
          _tmpChatAttachment.setProgress(_cursor.getFloat(_cursorIndexOfProgress));
          _tmpChatAttachment.setExpiration(_cursor.getInt(_cursorIndexOfExpiration));
        } else {
          _tmpChatAttachment = null;
        }
        // A new message object is made for each row, so the returned list never shares instances
        // between rows.
        _item = new ChatMessage();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfGroupChatMarkerStatus)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfGroupChatMarkerStatus);
        }
        _item.setGroupChatMarkerStatus(__converters.toGroupChatMarkersList(_tmp_4));
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _item.setExternalId(null);
        } else {
          _item.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
        }
        if (_cursor.isNull(_cursorIndexOfChatConversationId)) {
          _item.setChatConversationId(null);
        } else {
          _item.setChatConversationId(_cursor.getString(_cursorIndexOfChatConversationId));
        }
        if (_cursor.isNull(_cursorIndexOfFromId)) {
          _item.setFromId(null);
        } else {
          _item.setFromId(_cursor.getString(_cursorIndexOfFromId));
        }
        if (_cursor.isNull(_cursorIndexOfFromDisplayName)) {
          _item.setFromDisplayName(null);
        } else {
          _item.setFromDisplayName(_cursor.getString(_cursorIndexOfFromDisplayName));
        }
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsOutGoing);
        _item.setOutGoing(_tmp_5 != 0);
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _item.setMessage(null);
        } else {
          _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
        }
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfDate);
        }
        _item.setDate(__converters.stringToDate(_tmp_6));
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfState);
        }
        _item.setState(__converters.intToConversationMessageState(_tmp_7));
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfUnreadMessage);
        _item.setUnreadMessage(_tmp_8 != 0);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfLocationAsString)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfLocationAsString);
        }
        _item.setLocation(__converters.stringToLocation(_tmp_9));
        _item.setReceiveCounter(_cursor.getInt(_cursorIndexOfReceiveCounter));
        _item.setDisplayCounter(_cursor.getInt(_cursorIndexOfDisplayCounter));
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsSplashMessage);
        _item.setSplash(_tmp_10 != 0);
        final Integer _tmp_11;
        if (_cursor.isNull(_cursorIndexOfSplashMessageState)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getInt(_cursorIndexOfSplashMessageState);
        }
        _item.setSplashMessageState(__converters.intToSplashMessageState(_tmp_11));
        if (_cursor.isNull(_cursorIndexOfThreadId)) {
          _item.setThreadId(null);
        } else {
          _item.setThreadId(_cursor.getString(_cursorIndexOfThreadId));
        }
        final boolean _tmp_12;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfIsForward);
        _tmp_12 = _tmp_13 != 0;
        _item.setIsForward(_tmp_12);
        final String _tmp_14;
        if (_cursor.isNull(_cursorIndexOfAffiliation)) {
          _tmp_14 = null;
        } else {
          _tmp_14 = _cursor.getString(_cursorIndexOfAffiliation);
        }
        _item.setAffiliation(__converters.stringToMucAffiliation(_tmp_14));
        _item.setChatAttachment(_tmpChatAttachment);
        // Messages are appended in cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query also happen when the loop throws
      // part-way.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatMessage getMessage(final String conversationId, final String id) {
    // The lower-case id refers to the Id column because SQLite matches identifiers without regard
    // to case; the conversation condition means an Id belonging to another conversation yields
    // null.
    final String _sql = "SELECT * FROM ChatMessage WHERE id = ? AND ChatConversationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The id parameter fills the first placeholder and the conversation id the second, the reverse
    // of the method's parameter order, because that is the order they appear in the SQL.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    __db.assertNotSuspendingTransaction();
    // The pooled query is sized for the two bound arguments; it goes back to the pool in the
    // finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfGroupChatMarkerStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "groupChatMarkerStatus");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfChatConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChatConversationId");
      final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
      final int _cursorIndexOfFromDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDisplayName");
      final int _cursorIndexOfIsOutGoing = CursorUtil.getColumnIndexOrThrow(_cursor, "OutGoing");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "Message");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "Date");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "State");
      final int _cursorIndexOfUnreadMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "UnreadMessage");
      final int _cursorIndexOfLocationAsString = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfReceiveCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveCounter");
      final int _cursorIndexOfDisplayCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "displayCounter");
      final int _cursorIndexOfIsSplashMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isSplash");
      final int _cursorIndexOfSplashMessageState = CursorUtil.getColumnIndexOrThrow(_cursor, "splashMessageState");
      final int _cursorIndexOfThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "threadId");
      final int _cursorIndexOfIsForward = CursorUtil.getColumnIndexOrThrow(_cursor, "isForward");
      final int _cursorIndexOfAffiliation = CursorUtil.getColumnIndexOrThrow(_cursor, "affiliation");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfChatAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatAttachmentType");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfPlaybackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUrl");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfIsHideAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "hideAttachment");
      final int _cursorIndexOfVideoThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailUrl");
      final int _cursorIndexOfVideoThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailPath");
      final int _cursorIndexOfChatAttachmentState = CursorUtil.getColumnIndexOrThrow(_cursor, "chatAttachmentState");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentSize");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfMediaWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaWidth");
      final int _cursorIndexOfMediaHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaHeight");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
      final ChatMessage _result;
      // The query has no LIMIT, but only the first row of the cursor is mapped.
      if (_cursor.moveToFirst()) {
        final ChatAttachment _tmpChatAttachment;
        // As in the other readers, the message carries an attachment only when one of its 15
        // attachment columns is non-NULL.
        if (!(_cursor.isNull(_cursorIndexOfPath)) || !(_cursor.isNull(_cursorIndexOfChatAttachmentType)) || !(_cursor.isNull(_cursorIndexOfDownloadUrl)) || !(_cursor.isNull(_cursorIndexOfPlaybackUrl)) || !(_cursor.isNull(_cursorIndexOfFileName)) || !(_cursor.isNull(_cursorIndexOfIsHideAttachment)) || !(_cursor.isNull(_cursorIndexOfVideoThumbnailUrl)) || !(_cursor.isNull(_cursorIndexOfVideoThumbnailPath)) || !(_cursor.isNull(_cursorIndexOfChatAttachmentState)) || !(_cursor.isNull(_cursorIndexOfAttachmentSize)) || !(_cursor.isNull(_cursorIndexOfDuration)) || !(_cursor.isNull(_cursorIndexOfMediaWidth)) || !(_cursor.isNull(_cursorIndexOfMediaHeight)) || !(_cursor.isNull(_cursorIndexOfProgress)) || !(_cursor.isNull(_cursorIndexOfExpiration))) {
          _tmpChatAttachment = new ChatAttachment();
          if (_cursor.isNull(_cursorIndexOfPath)) {
            _tmpChatAttachment.setPath(null);
          } else {
            _tmpChatAttachment.setPath(_cursor.getString(_cursorIndexOfPath));
          }
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfChatAttachmentType)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfChatAttachmentType);
          }
          _tmpChatAttachment.setChatAttachmentType(__converters.stringToAttachmentType(_tmp));
          if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
            _tmpChatAttachment.setDownloadUrl(null);
          } else {
            _tmpChatAttachment.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
          }
          if (_cursor.isNull(_cursorIndexOfPlaybackUrl)) {
            _tmpChatAttachment.setPlaybackUrl(null);
          } else {
            _tmpChatAttachment.setPlaybackUrl(_cursor.getString(_cursorIndexOfPlaybackUrl));
          }
          if (_cursor.isNull(_cursorIndexOfFileName)) {
            _tmpChatAttachment.setFileName(null);
          } else {
            _tmpChatAttachment.setFileName(_cursor.getString(_cursorIndexOfFileName));
          }
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsHideAttachment);
          _tmpChatAttachment.setHideAttachment(_tmp_1 != 0);
          if (_cursor.isNull(_cursorIndexOfVideoThumbnailUrl)) {
            _tmpChatAttachment.setVideoThumbnailUrl(null);
          } else {
            _tmpChatAttachment.setVideoThumbnailUrl(_cursor.getString(_cursorIndexOfVideoThumbnailUrl));
          }
          if (_cursor.isNull(_cursorIndexOfVideoThumbnailPath)) {
            _tmpChatAttachment.setVideoThumbnailPath(null);
          } else {
            _tmpChatAttachment.setVideoThumbnailPath(_cursor.getString(_cursorIndexOfVideoThumbnailPath));
          }
          final Integer _tmp_2;
          if (_cursor.isNull(_cursorIndexOfChatAttachmentState)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfChatAttachmentState);
          }
          _tmpChatAttachment.setChatAttachmentState(__converters.intToAttachmentState(_tmp_2));
          _tmpChatAttachment.setAttachmentSize(_cursor.getLong(_cursorIndexOfAttachmentSize));
          _tmpChatAttachment.setDuration(_cursor.getInt(_cursorIndexOfDuration));
          _tmpChatAttachment.setMediaWidth(_cursor.getInt(_cursorIndexOfMediaWidth));
          _tmpChatAttachment.setMediaHeight(_cursor.getInt(_cursorIndexOfMediaHeight));
          _tmpChatAttachment.setProgress(_cursor.getFloat(_cursorIndexOfProgress));
          _tmpChatAttachment.setExpiration(_cursor.getInt(_cursorIndexOfExpiration));
        } else {
          _tmpChatAttachment = null;
        }
        _result = new ChatMessage();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfGroupChatMarkerStatus)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfGroupChatMarkerStatus);
        }
        _result.setGroupChatMarkerStatus(__converters.toGroupChatMarkersList(_tmp_3));
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _result.setExternalId(null);
        } else {
          _result.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
        }
        if (_cursor.isNull(_cursorIndexOfChatConversationId)) {
          _result.setChatConversationId(null);
        } else {
          _result.setChatConversationId(_cursor.getString(_cursorIndexOfChatConversationId));
        }
        if (_cursor.isNull(_cursorIndexOfFromId)) {
          _result.setFromId(null);
        } else {
          _result.setFromId(_cursor.getString(_cursorIndexOfFromId));
        }
        if (_cursor.isNull(_cursorIndexOfFromDisplayName)) {
          _result.setFromDisplayName(null);
        } else {
          _result.setFromDisplayName(_cursor.getString(_cursorIndexOfFromDisplayName));
        }
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOutGoing);
        _result.setOutGoing(_tmp_4 != 0);
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _result.setMessage(null);
        } else {
          _result.setMessage(_cursor.getString(_cursorIndexOfMessage));
        }
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfDate);
        }
        _result.setDate(__converters.stringToDate(_tmp_5));
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfState);
        }
        _result.setState(__converters.intToConversationMessageState(_tmp_6));
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfUnreadMessage);
        _result.setUnreadMessage(_tmp_7 != 0);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfLocationAsString)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfLocationAsString);
        }
        _result.setLocation(__converters.stringToLocation(_tmp_8));
        _result.setReceiveCounter(_cursor.getInt(_cursorIndexOfReceiveCounter));
        _result.setDisplayCounter(_cursor.getInt(_cursorIndexOfDisplayCounter));
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsSplashMessage);
        _result.setSplash(_tmp_9 != 0);
        final Integer _tmp_10;
        if (_cursor.isNull(_cursorIndexOfSplashMessageState)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getInt(_cursorIndexOfSplashMessageState);
        }
        _result.setSplashMessageState(__converters.intToSplashMessageState(_tmp_10));
        if (_cursor.isNull(_cursorIndexOfThreadId)) {
          _result.setThreadId(null);
        } else {
          _result.setThreadId(_cursor.getString(_cursorIndexOfThreadId));
        }
        final boolean _tmp_11;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsForward);
        _tmp_11 = _tmp_12 != 0;
        _result.setIsForward(_tmp_11);
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfAffiliation)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfAffiliation);
        }
        _result.setAffiliation(__converters.stringToMucAffiliation(_tmp_13));
        _result.setChatAttachment(_tmpChatAttachment);
      } else {
        // No matching row leaves the result null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatMessage> getMessagesPage(final String chatConversationId, final int now,
      final int offset, final int limit, final boolean protectedMedia) {
    // The ? AND ? < expiration pair is the media filter: with protectedMedia bound as 0 the AND is
    // false, so only rows whose playbackUrl is NULL pass. Example: with now 1000 and
    // protectedMedia true, a row with expiration 1200 is kept, while one with expiration 900 or a
    // NULL expiration is dropped, since a comparison with NULL is not true.
    final String _sql = "SELECT * FROM ChatMessage WHERE ChatConversationId = ? AND (playbackUrl IS NULL OR (? AND ? < expiration)) ORDER BY date DESC LIMIT ? OFFSET ?";
    // Five placeholders are filled in SQL order: conversation, flag, now, limit, offset. The
    // ordering here is on the raw date text, not on datetime(date) as in the single-message
    // queries.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // A null conversation id binds NULL and matches no row, giving an empty page.
    if (chatConversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatConversationId);
    }
    _argIndex = 2;
    final int _tmp;
    // The flag is bound as 1 or 0 so that SQLite's AND treats it as true or false.
    _tmp = protectedMedia ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    // now is compared with the stored expiration as integers, so both must use the same unit and
    // starting point for the filter to hold.
    _statement.bindLong(_argIndex, now);
    _argIndex = 4;
    // limit fills the fourth placeholder and offset the fifth, matching LIMIT ? OFFSET ? rather
    // than the method's parameter order. Example: offset 40 and limit 20 return the third page of
    // 20, the 41st through 60th rows counting from the newest.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    // The cursor holds only the rows of this page.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfGroupChatMarkerStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "groupChatMarkerStatus");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfChatConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChatConversationId");
      final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
      final int _cursorIndexOfFromDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDisplayName");
      final int _cursorIndexOfIsOutGoing = CursorUtil.getColumnIndexOrThrow(_cursor, "OutGoing");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "Message");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "Date");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "State");
      final int _cursorIndexOfUnreadMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "UnreadMessage");
      final int _cursorIndexOfLocationAsString = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfReceiveCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveCounter");
      final int _cursorIndexOfDisplayCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "displayCounter");
      final int _cursorIndexOfIsSplashMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isSplash");
      final int _cursorIndexOfSplashMessageState = CursorUtil.getColumnIndexOrThrow(_cursor, "splashMessageState");
      final int _cursorIndexOfThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "threadId");
      final int _cursorIndexOfIsForward = CursorUtil.getColumnIndexOrThrow(_cursor, "isForward");
      final int _cursorIndexOfAffiliation = CursorUtil.getColumnIndexOrThrow(_cursor, "affiliation");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfChatAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatAttachmentType");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfPlaybackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUrl");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfIsHideAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "hideAttachment");
      final int _cursorIndexOfVideoThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailUrl");
      final int _cursorIndexOfVideoThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailPath");
      final int _cursorIndexOfChatAttachmentState = CursorUtil.getColumnIndexOrThrow(_cursor, "chatAttachmentState");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentSize");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfMediaWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaWidth");
      final int _cursorIndexOfMediaHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaHeight");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
      // A page past the end of the conversation yields an empty list.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChatMessage _item;
        final ChatAttachment _tmpChatAttachment;
        // The attachment check is the same per-row rule as in the other readers; a media row that
        // passed the filter always has a non-NULL playbackUrl and so always gets an attachment.
        if (!(_cursor.isNull(_cursorIndexOfPath)) || !(_cursor.isNull(_cursorIndexOfChatAttachmentType)) || !(_cursor.isNull(_cursorIndexOfDownloadUrl)) || !(_cursor.isNull(_cursorIndexOfPlaybackUrl)) || !(_cursor.isNull(_cursorIndexOfFileName)) || !(_cursor.isNull(_cursorIndexOfIsHideAttachment)) || !(_cursor.isNull(_cursorIndexOfVideoThumbnailUrl)) || !(_cursor.isNull(_cursorIndexOfVideoThumbnailPath)) || !(_cursor.isNull(_cursorIndexOfChatAttachmentState)) || !(_cursor.isNull(_cursorIndexOfAttachmentSize)) || !(_cursor.isNull(_cursorIndexOfDuration)) || !(_cursor.isNull(_cursorIndexOfMediaWidth)) || !(_cursor.isNull(_cursorIndexOfMediaHeight)) || !(_cursor.isNull(_cursorIndexOfProgress)) || !(_cursor.isNull(_cursorIndexOfExpiration))) {
          _tmpChatAttachment = new ChatAttachment();
          if (_cursor.isNull(_cursorIndexOfPath)) {
            _tmpChatAttachment.setPath(null);
          } else {
            _tmpChatAttachment.setPath(_cursor.getString(_cursorIndexOfPath));
          }
          final String _tmp_1;
          if (_cursor.isNull(_cursorIndexOfChatAttachmentType)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfChatAttachmentType);
          }
          _tmpChatAttachment.setChatAttachmentType(__converters.stringToAttachmentType(_tmp_1));
          if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
            _tmpChatAttachment.setDownloadUrl(null);
          } else {
            _tmpChatAttachment.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
          }
          if (_cursor.isNull(_cursorIndexOfPlaybackUrl)) {
            _tmpChatAttachment.setPlaybackUrl(null);
          } else {
            _tmpChatAttachment.setPlaybackUrl(_cursor.getString(_cursorIndexOfPlaybackUrl));
          }
          if (_cursor.isNull(_cursorIndexOfFileName)) {
            _tmpChatAttachment.setFileName(null);
          } else {
            _tmpChatAttachment.setFileName(_cursor.getString(_cursorIndexOfFileName));
          }
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsHideAttachment);
          _tmpChatAttachment.setHideAttachment(_tmp_2 != 0);
          if (_cursor.isNull(_cursorIndexOfVideoThumbnailUrl)) {
            _tmpChatAttachment.setVideoThumbnailUrl(null);
          } else {
            _tmpChatAttachment.setVideoThumbnailUrl(_cursor.getString(_cursorIndexOfVideoThumbnailUrl));
          }
          if (_cursor.isNull(_cursorIndexOfVideoThumbnailPath)) {
            _tmpChatAttachment.setVideoThumbnailPath(null);
          } else {
            _tmpChatAttachment.setVideoThumbnailPath(_cursor.getString(_cursorIndexOfVideoThumbnailPath));
          }
          final Integer _tmp_3;
          if (_cursor.isNull(_cursorIndexOfChatAttachmentState)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getInt(_cursorIndexOfChatAttachmentState);
          }
          _tmpChatAttachment.setChatAttachmentState(__converters.intToAttachmentState(_tmp_3));
          _tmpChatAttachment.setAttachmentSize(_cursor.getLong(_cursorIndexOfAttachmentSize));
          _tmpChatAttachment.setDuration(_cursor.getInt(_cursorIndexOfDuration));
          _tmpChatAttachment.setMediaWidth(_cursor.getInt(_cursorIndexOfMediaWidth));
          _tmpChatAttachment.setMediaHeight(_cursor.getInt(_cursorIndexOfMediaHeight));
          _tmpChatAttachment.setProgress(_cursor.getFloat(_cursorIndexOfProgress));
          _tmpChatAttachment.setExpiration(_cursor.getInt(_cursorIndexOfExpiration));
        } else {
          _tmpChatAttachment = null;
        }
        _item = new ChatMessage();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfGroupChatMarkerStatus)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfGroupChatMarkerStatus);
        }
        _item.setGroupChatMarkerStatus(__converters.toGroupChatMarkersList(_tmp_4));
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _item.setExternalId(null);
        } else {
          _item.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
        }
        if (_cursor.isNull(_cursorIndexOfChatConversationId)) {
          _item.setChatConversationId(null);
        } else {
          _item.setChatConversationId(_cursor.getString(_cursorIndexOfChatConversationId));
        }
        if (_cursor.isNull(_cursorIndexOfFromId)) {
          _item.setFromId(null);
        } else {
          _item.setFromId(_cursor.getString(_cursorIndexOfFromId));
        }
        if (_cursor.isNull(_cursorIndexOfFromDisplayName)) {
          _item.setFromDisplayName(null);
        } else {
          _item.setFromDisplayName(_cursor.getString(_cursorIndexOfFromDisplayName));
        }
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsOutGoing);
        _item.setOutGoing(_tmp_5 != 0);
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _item.setMessage(null);
        } else {
          _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
        }
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfDate);
        }
        _item.setDate(__converters.stringToDate(_tmp_6));
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfState);
        }
        _item.setState(__converters.intToConversationMessageState(_tmp_7));
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfUnreadMessage);
        _item.setUnreadMessage(_tmp_8 != 0);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfLocationAsString)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfLocationAsString);
        }
        _item.setLocation(__converters.stringToLocation(_tmp_9));
        _item.setReceiveCounter(_cursor.getInt(_cursorIndexOfReceiveCounter));
        _item.setDisplayCounter(_cursor.getInt(_cursorIndexOfDisplayCounter));
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsSplashMessage);
        _item.setSplash(_tmp_10 != 0);
        final Integer _tmp_11;
        if (_cursor.isNull(_cursorIndexOfSplashMessageState)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getInt(_cursorIndexOfSplashMessageState);
        }
        _item.setSplashMessageState(__converters.intToSplashMessageState(_tmp_11));
        if (_cursor.isNull(_cursorIndexOfThreadId)) {
          _item.setThreadId(null);
        } else {
          _item.setThreadId(_cursor.getString(_cursorIndexOfThreadId));
        }
        final boolean _tmp_12;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfIsForward);
        _tmp_12 = _tmp_13 != 0;
        _item.setIsForward(_tmp_12);
        final String _tmp_14;
        if (_cursor.isNull(_cursorIndexOfAffiliation)) {
          _tmp_14 = null;
        } else {
          _tmp_14 = _cursor.getString(_cursorIndexOfAffiliation);
        }
        _item.setAffiliation(__converters.stringToMucAffiliation(_tmp_14));
        _item.setChatAttachment(_tmpChatAttachment);
        // Rows are appended in the query's newest-first order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean hasMessageWithStanzaId(final String chatConversationId, final String externalId) {
    // SELECT 1 returns the constant 1 for each match, so only the first column is read; the ORDER
    // BY changes which row comes first but not whether one exists.
    final String _sql = "SELECT 1 FROM ChatMessage WHERE ChatConversationId = ? AND externalId = ? ORDER BY datetime(date) DESC LIMIT 1";
    // The pooled query is sized for the two bound arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (chatConversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatConversationId);
    }
    _argIndex = 2;
    // A null external id binds NULL, and externalId = NULL never matches, so the result is then
    // false.
    if (externalId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, externalId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        // A matching row always holds 1 in its only column, so the result is true.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // No matching row gives false.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final List<? extends ChatMessage> chatMessages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Messages are written in list order, so when two entries share a key the later one is the
      // row left in the table.
      __insertionAdapterOfChatMessage.insert(chatMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ChatMessage getMessageByStanzaId(final String chatConversationId, final String stanzaId) {
    // ORDER BY without DESC sorts ascending, and LIMIT 1 keeps only the first row.
    final String _sql = "SELECT * FROM ChatMessage WHERE ChatConversationId = ? AND externalId = ? ORDER BY datetime(date) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (chatConversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatConversationId);
    }
    _argIndex = 2;
    if (stanzaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stanzaId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is closed and the query released in the finally block once the row is mapped.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfGroupChatMarkerStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "groupChatMarkerStatus");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfChatConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChatConversationId");
      final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
      final int _cursorIndexOfFromDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDisplayName");
      final int _cursorIndexOfIsOutGoing = CursorUtil.getColumnIndexOrThrow(_cursor, "OutGoing");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "Message");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "Date");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "State");
      final int _cursorIndexOfUnreadMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "UnreadMessage");
      final int _cursorIndexOfLocationAsString = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfReceiveCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveCounter");
      final int _cursorIndexOfDisplayCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "displayCounter");
      final int _cursorIndexOfIsSplashMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isSplash");
      final int _cursorIndexOfSplashMessageState = CursorUtil.getColumnIndexOrThrow(_cursor, "splashMessageState");
      final int _cursorIndexOfThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "threadId");
      final int _cursorIndexOfIsForward = CursorUtil.getColumnIndexOrThrow(_cursor, "isForward");
      final int _cursorIndexOfAffiliation = CursorUtil.getColumnIndexOrThrow(_cursor, "affiliation");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfChatAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatAttachmentType");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfPlaybackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUrl");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfIsHideAttachment = CursorUtil.getColumnIndexOrThrow(_cursor, "hideAttachment");
      final int _cursorIndexOfVideoThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailUrl");
      final int _cursorIndexOfVideoThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailPath");
      final int _cursorIndexOfChatAttachmentState = CursorUtil.getColumnIndexOrThrow(_cursor, "chatAttachmentState");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentSize");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfMediaWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaWidth");
      final int _cursorIndexOfMediaHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaHeight");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
      final ChatMessage _result;
      // An empty cursor gives null; otherwise the single row is mapped with the same steps as the
      // other readers.
      if (_cursor.moveToFirst()) {
        final ChatAttachment _tmpChatAttachment;
        // As elsewhere, the attachment exists only when at least one of its 15 columns is
        // non-NULL.
        if (!(_cursor.isNull(_cursorIndexOfPath)) || !(_cursor.isNull(_cursorIndexOfChatAttachmentType)) || !(_cursor.isNull(_cursorIndexOfDownloadUrl)) || !(_cursor.isNull(_cursorIndexOfPlaybackUrl)) || !(_cursor.isNull(_cursorIndexOfFileName)) || !(_cursor.isNull(_cursorIndexOfIsHideAttachment)) || !(_cursor.isNull(_cursorIndexOfVideoThumbnailUrl)) || !(_cursor.isNull(_cursorIndexOfVideoThumbnailPath)) || !(_cursor.isNull(_cursorIndexOfChatAttachmentState)) || !(_cursor.isNull(_cursorIndexOfAttachmentSize)) || !(_cursor.isNull(_cursorIndexOfDuration)) || !(_cursor.isNull(_cursorIndexOfMediaWidth)) || !(_cursor.isNull(_cursorIndexOfMediaHeight)) || !(_cursor.isNull(_cursorIndexOfProgress)) || !(_cursor.isNull(_cursorIndexOfExpiration))) {
          _tmpChatAttachment = new ChatAttachment();
          if (_cursor.isNull(_cursorIndexOfPath)) {
            _tmpChatAttachment.setPath(null);
          } else {
            _tmpChatAttachment.setPath(_cursor.getString(_cursorIndexOfPath));
          }
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfChatAttachmentType)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfChatAttachmentType);
          }
          _tmpChatAttachment.setChatAttachmentType(__converters.stringToAttachmentType(_tmp));
          if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
            _tmpChatAttachment.setDownloadUrl(null);
          } else {
            _tmpChatAttachment.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
          }
          if (_cursor.isNull(_cursorIndexOfPlaybackUrl)) {
            _tmpChatAttachment.setPlaybackUrl(null);
          } else {
            _tmpChatAttachment.setPlaybackUrl(_cursor.getString(_cursorIndexOfPlaybackUrl));
          }
          if (_cursor.isNull(_cursorIndexOfFileName)) {
            _tmpChatAttachment.setFileName(null);
          } else {
            _tmpChatAttachment.setFileName(_cursor.getString(_cursorIndexOfFileName));
          }
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsHideAttachment);
          _tmpChatAttachment.setHideAttachment(_tmp_1 != 0);
          if (_cursor.isNull(_cursorIndexOfVideoThumbnailUrl)) {
            _tmpChatAttachment.setVideoThumbnailUrl(null);
          } else {
            _tmpChatAttachment.setVideoThumbnailUrl(_cursor.getString(_cursorIndexOfVideoThumbnailUrl));
          }
          if (_cursor.isNull(_cursorIndexOfVideoThumbnailPath)) {
            _tmpChatAttachment.setVideoThumbnailPath(null);
          } else {
            _tmpChatAttachment.setVideoThumbnailPath(_cursor.getString(_cursorIndexOfVideoThumbnailPath));
          }
          final Integer _tmp_2;
          if (_cursor.isNull(_cursorIndexOfChatAttachmentState)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfChatAttachmentState);
          }
          _tmpChatAttachment.setChatAttachmentState(__converters.intToAttachmentState(_tmp_2));
          _tmpChatAttachment.setAttachmentSize(_cursor.getLong(_cursorIndexOfAttachmentSize));
          _tmpChatAttachment.setDuration(_cursor.getInt(_cursorIndexOfDuration));
          _tmpChatAttachment.setMediaWidth(_cursor.getInt(_cursorIndexOfMediaWidth));
          _tmpChatAttachment.setMediaHeight(_cursor.getInt(_cursorIndexOfMediaHeight));
          _tmpChatAttachment.setProgress(_cursor.getFloat(_cursorIndexOfProgress));
          _tmpChatAttachment.setExpiration(_cursor.getInt(_cursorIndexOfExpiration));
        } else {
          _tmpChatAttachment = null;
        }
        _result = new ChatMessage();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfGroupChatMarkerStatus)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfGroupChatMarkerStatus);
        }
        _result.setGroupChatMarkerStatus(__converters.toGroupChatMarkersList(_tmp_3));
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _result.setExternalId(null);
        } else {
          _result.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
        }
        if (_cursor.isNull(_cursorIndexOfChatConversationId)) {
          _result.setChatConversationId(null);
        } else {
          _result.setChatConversationId(_cursor.getString(_cursorIndexOfChatConversationId));
        }
        if (_cursor.isNull(_cursorIndexOfFromId)) {
          _result.setFromId(null);
        } else {
          _result.setFromId(_cursor.getString(_cursorIndexOfFromId));
        }
        if (_cursor.isNull(_cursorIndexOfFromDisplayName)) {
          _result.setFromDisplayName(null);
        } else {
          _result.setFromDisplayName(_cursor.getString(_cursorIndexOfFromDisplayName));
        }
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOutGoing);
        _result.setOutGoing(_tmp_4 != 0);
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _result.setMessage(null);
        } else {
          _result.setMessage(_cursor.getString(_cursorIndexOfMessage));
        }
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfDate);
        }
        _result.setDate(__converters.stringToDate(_tmp_5));
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfState);
        }
        _result.setState(__converters.intToConversationMessageState(_tmp_6));
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfUnreadMessage);
        _result.setUnreadMessage(_tmp_7 != 0);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfLocationAsString)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfLocationAsString);
        }
        _result.setLocation(__converters.stringToLocation(_tmp_8));
        _result.setReceiveCounter(_cursor.getInt(_cursorIndexOfReceiveCounter));
        _result.setDisplayCounter(_cursor.getInt(_cursorIndexOfDisplayCounter));
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsSplashMessage);
        _result.setSplash(_tmp_9 != 0);
        final Integer _tmp_10;
        if (_cursor.isNull(_cursorIndexOfSplashMessageState)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getInt(_cursorIndexOfSplashMessageState);
        }
        _result.setSplashMessageState(__converters.intToSplashMessageState(_tmp_10));
        if (_cursor.isNull(_cursorIndexOfThreadId)) {
          _result.setThreadId(null);
        } else {
          _result.setThreadId(_cursor.getString(_cursorIndexOfThreadId));
        }
        final boolean _tmp_11;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsForward);
        _tmp_11 = _tmp_12 != 0;
        _result.setIsForward(_tmp_11);
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfAffiliation)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfAffiliation);
        }
        _result.setAffiliation(__converters.stringToMucAffiliation(_tmp_13));
        _result.setChatAttachment(_tmpChatAttachment);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int updateMessagesState(final String conversationId, final int state) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConversationState.acquire();
    int _argIndex = 1;
    // state fills the SET placeholder first, before the conversation id in the WHERE clause.
    _stmt.bindLong(_argIndex, state);
    _argIndex = 2;
    // A null conversation id binds NULL, which ChatConversationId = NULL never matches, so no row
    // changes.
    if (conversationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, conversationId);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows the UPDATE changed; it is captured inside
      // the try so the commit is marked before the value is returned.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The reusable statement is released last, after the transaction has ended, whether the
      // update succeeded or threw.
      __preparedStmtOfUpdateConversationState.release(_stmt);
    }
  }
}
