/*
 * Implements the Room database for chat storage, backed by two tables, ChatConversation and
 * ChatMessage, at schema version 24. Room calls createOpenHelper to build the SQLite helper: its
 * delegate creates the tables on a new file, checks on open that the live columns match the
 * expected layout, and wires the open database into the invalidation tracker. The tracker watches
 * both tables so that observers of either one are told about changes. The DAO getters hand out one
 * lazily built instance each, shared by all callers of this database object. clearAllTables
 * empties both tables in a single transaction.
 */
package com.pelberen.sdk.services.chatService.chatDbHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ChatDbHelper_Impl extends ChatDbHelper {
  /**
   * Volatile so that the unlocked null check in the getter sees a fully built DAO published by
   * another thread.
   */
  private volatile ChatMessageDao chatMessageDao;

  private volatile ChatConversationDao conversationDao;

  @Override
  public ChatConversationDao getChatConversationDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock keeps two racing threads from each building one.
    if (conversationDao != null) {
      return conversationDao;
    } else {
      synchronized(this) {
        if(conversationDao == null) {
          conversationDao = new ChatConversationDaoImpl(this);
        }
        return conversationDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread, because deleting and vacuuming can block
    // for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction; if either throws, setTransactionSuccessful is skipped
      // and endTransaction rolls both back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ChatConversation`");
      _db.execSQL("DELETE FROM `ChatMessage`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the freed pages are in the main file before
      // VACUUM compacts it; the cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views are mapped, so only these two table names can trigger observer
    // notifications.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ChatConversation","ChatMessage");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 24 is the schema version; opening a file with a lower version runs the migrations
    // returned by getAutoMigrations.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(24) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run safely on a file that already has the table. Columns marked
        // NOT NULL here must match the notNull flags in onValidateSchema, or validation fails on
        // the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatConversation` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `ParticipantId` TEXT, `UnreadMessages` INTEGER NOT NULL, `DisplayName` TEXT, `ImageUri` TEXT, `LastUpdatedDate` TEXT, `FirstUpdatedDate` TEXT, `joinToMucSubDate` TEXT, `groupMembersCount` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatMessage` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `groupChatMarkerStatus` TEXT, `externalId` TEXT, `ChatConversationId` TEXT, `fromId` TEXT, `fromDisplayName` TEXT, `OutGoing` INTEGER NOT NULL, `Message` TEXT, `Date` TEXT, `State` INTEGER, `UnreadMessage` INTEGER NOT NULL, `location` TEXT, `receiveCounter` INTEGER NOT NULL, `displayCounter` INTEGER NOT NULL, `isSplash` INTEGER NOT NULL, `splashMessageState` INTEGER, `threadId` TEXT, `isForward` INTEGER NOT NULL, `affiliation` TEXT, `path` TEXT, `chatAttachmentType` TEXT, `downloadUrl` TEXT, `playbackUrl` TEXT, `fileName` TEXT, `hideAttachment` INTEGER, `videoThumbnailUrl` TEXT, `videoThumbnailPath` TEXT, `chatAttachmentState` INTEGER, `attachmentSize` INTEGER, `duration` INTEGER, `mediaWidth` INTEGER, `mediaHeight` INTEGER, `progress` REAL, `expiration` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in a single row with id 42; RoomOpenHelper compares it
        // with the identity hash passed to its constructor on each open, so the two strings must
        // stay equal.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '65f358debf06eb207c6aa62fd45e0a12')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ChatConversation`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatMessage`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker initialised before user callbacks run, so a
        // callback that queries or observes already finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step so that leftover full-text sync triggers cannot fire
        // while tables are being altered.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column takes name, SQL type, notNull, primary-key position and default value. For
        // example, Id is INTEGER with position 1 and notNull false, matching its nullable
        // AUTOINCREMENT key, while UnreadMessages is INTEGER NOT NULL so its flag is true. The
        // capacity of 9 equals the column count.
        final HashMap<String, TableInfo.Column> _columnsChatConversation = new HashMap<String, TableInfo.Column>(9);
        _columnsChatConversation.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1, null, 1));
        _columnsChatConversation.put("ParticipantId", new TableInfo.Column("ParticipantId", "TEXT", false, 0, null, 1));
        _columnsChatConversation.put("UnreadMessages", new TableInfo.Column("UnreadMessages", "INTEGER", true, 0, null, 1));
        _columnsChatConversation.put("DisplayName", new TableInfo.Column("DisplayName", "TEXT", false, 0, null, 1));
        _columnsChatConversation.put("ImageUri", new TableInfo.Column("ImageUri", "TEXT", false, 0, null, 1));
        _columnsChatConversation.put("LastUpdatedDate", new TableInfo.Column("LastUpdatedDate", "TEXT", false, 0, null, 1));
        _columnsChatConversation.put("FirstUpdatedDate", new TableInfo.Column("FirstUpdatedDate", "TEXT", false, 0, null, 1));
        _columnsChatConversation.put("joinToMucSubDate", new TableInfo.Column("joinToMucSubDate", "TEXT", false, 0, null, 1));
        _columnsChatConversation.put("groupMembersCount", new TableInfo.Column("groupMembersCount", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatConversation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatConversation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatConversation = new TableInfo("ChatConversation", _columnsChatConversation, _foreignKeysChatConversation, _indicesChatConversation);
        // Reads the table's real layout from the open file; equals compares columns, foreign keys
        // and indices, and this table expects none of the latter two.
        final TableInfo _existingChatConversation = TableInfo.read(_db, "ChatConversation");
        // The check returns at the first mismatch, so a broken ChatMessage table is only reported
        // once ChatConversation matches. The message holds both layouts to show which column
        // differs.
        if (! _infoChatConversation.equals(_existingChatConversation)) {
          return new RoomOpenHelper.ValidationResult(false, "ChatConversation(com.pelberen.sdk.models.chat.ChatConversation).\n"
                  + " Expected:\n" + _infoChatConversation + "\n"
                  + " Found:\n" + _existingChatConversation);
        }
        // The capacity of 34 equals the column count in the CREATE statement for this table.
        final HashMap<String, TableInfo.Column> _columnsChatMessage = new HashMap<String, TableInfo.Column>(34);
        _columnsChatMessage.put("Id", new TableInfo.Column("Id", "INTEGER", false, 1, null, 1));
        _columnsChatMessage.put("groupChatMarkerStatus", new TableInfo.Column("groupChatMarkerStatus", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("externalId", new TableInfo.Column("externalId", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("ChatConversationId", new TableInfo.Column("ChatConversationId", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("fromId", new TableInfo.Column("fromId", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("fromDisplayName", new TableInfo.Column("fromDisplayName", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("OutGoing", new TableInfo.Column("OutGoing", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("Message", new TableInfo.Column("Message", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("Date", new TableInfo.Column("Date", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("State", new TableInfo.Column("State", "INTEGER", false, 0, null, 1));
        _columnsChatMessage.put("UnreadMessage", new TableInfo.Column("UnreadMessage", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("receiveCounter", new TableInfo.Column("receiveCounter", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("displayCounter", new TableInfo.Column("displayCounter", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("isSplash", new TableInfo.Column("isSplash", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("splashMessageState", new TableInfo.Column("splashMessageState", "INTEGER", false, 0, null, 1));
        _columnsChatMessage.put("threadId", new TableInfo.Column("threadId", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("isForward", new TableInfo.Column("isForward", "INTEGER", true, 0, null, 1));
        _columnsChatMessage.put("affiliation", new TableInfo.Column("affiliation", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("chatAttachmentType", new TableInfo.Column("chatAttachmentType", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("playbackUrl", new TableInfo.Column("playbackUrl", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("hideAttachment", new TableInfo.Column("hideAttachment", "INTEGER", false, 0, null, 1));
        _columnsChatMessage.put("videoThumbnailUrl", new TableInfo.Column("videoThumbnailUrl", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("videoThumbnailPath", new TableInfo.Column("videoThumbnailPath", "TEXT", false, 0, null, 1));
        _columnsChatMessage.put("chatAttachmentState", new TableInfo.Column("chatAttachmentState", "INTEGER", false, 0, null, 1));
        _columnsChatMessage.put("attachmentSize", new TableInfo.Column("attachmentSize", "INTEGER", false, 0, null, 1));
        _columnsChatMessage.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, 1));
        _columnsChatMessage.put("mediaWidth", new TableInfo.Column("mediaWidth", "INTEGER", false, 0, null, 1));
        _columnsChatMessage.put("mediaHeight", new TableInfo.Column("mediaHeight", "INTEGER", false, 0, null, 1));
        _columnsChatMessage.put("progress", new TableInfo.Column("progress", "REAL", false, 0, null, 1));
        _columnsChatMessage.put("expiration", new TableInfo.Column("expiration", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatMessage = new TableInfo("ChatMessage", _columnsChatMessage, _foreignKeysChatMessage, _indicesChatMessage);
        final TableInfo _existingChatMessage = TableInfo.read(_db, "ChatMessage");
        if (! _infoChatMessage.equals(_existingChatMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "ChatMessage(com.pelberen.sdk.models.chat.ChatMessage).\n"
                  + " Expected:\n" + _infoChatMessage + "\n"
                  + " Found:\n" + _existingChatMessage);
        }
        // Both tables matched, so the open proceeds with no error message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "65f358debf06eb207c6aa62fd45e0a12", "c64e26f584ff86d73015fba00cb8a33b");
    // The RoomOpenHelper is the callback, so the helper's create, upgrade and open events flow
    // into the delegate above; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqlBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqlBuilder);
    return _helper;
  }

  @Override
  public ChatMessageDao getChatMessageDao() {
    if (chatMessageDao != null) {
      return chatMessageDao;
    } else {
      synchronized(this) {
        // Same double-checked locking as the conversation DAO getter, with a separate field so
        // each DAO is built once.
        if(chatMessageDao == null) {
          chatMessageDao = new ChatMessageDaoImpl(this);
        }
        return chatMessageDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns the two steps in order, 22 to 23 then 23 to 24, so a version-22 file reaches the
    // current version 24 by chaining them. The specs map is not read.
    return Arrays.asList(new Migration[]{new Migration22To23(), new Migration23To24()});
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty, so Room requires no AutoMigrationSpec instances in its configuration.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes it needs; Room checks at build time that
    // every listed converter has been supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ChatMessageDao.class, ChatMessageDaoImpl.emptyList());
    _typeConvertersMap.put(ChatConversationDao.class, ChatConversationDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
