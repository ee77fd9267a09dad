/*
 * Upgrades the chat database from schema version 22 to 23. It adds progress and expiration columns
 * to ChatMessage and then rebuilds that table with the full new column list. The rebuild creates a
 * replacement table, copies the rows into it, drops the old table and renames the replacement. The
 * spec's post-migrate hook then runs on the same database.
 */
package com.pelberen.sdk.services.chatService.chatDbHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("unused")
class Migration22To23 extends Migration {
    /**
     * Its onPostMigrate runs as the last step of migrate.
     */
    private final AutoMigrationSpec migrationSpec = new ChatDbAutoMigrationSpec();
    public Migration22To23() {
        super(22,23);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // Both columns are added to the old table first, and every existing row gets NULL in them.
        database.execSQL("ALTER TABLE `ChatMessage` ADD COLUMN `progress` REAL DEFAULT NULL");
        database.execSQL("ALTER TABLE `ChatMessage` ADD COLUMN `expiration` INTEGER DEFAULT NULL");
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_ChatMessage` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT, `externalId` TEXT, `ChatConversationId` TEXT, `fromId` TEXT, `fromDisplayName` TEXT, `OutGoing` INTEGER NOT NULL, `Message` TEXT, `Date` TEXT, `State` INTEGER, `UnreadMessage` INTEGER NOT NULL, `location` TEXT, `receiveCounter` INTEGER NOT NULL, `displayCounter` INTEGER NOT NULL, `isSplash` INTEGER NOT NULL, `splashMessageState` INTEGER, `threadId` TEXT, `isForward` INTEGER NOT NULL, `affiliation` TEXT, `path` TEXT, `chatAttachmentType` TEXT, `downloadUrl` TEXT, `playbackUrl` TEXT, `fileName` TEXT, `hideAttachment` INTEGER, `videoThumbnailUrl` TEXT, `videoThumbnailPath` TEXT, `chatAttachmentState` INTEGER, `attachmentSize` INTEGER, `duration` INTEGER, `mediaWidth` INTEGER, `mediaHeight` INTEGER, `progress` REAL, `expiration` INTEGER)");
        // The copy lists the 31 older columns only, so progress and expiration are NULL in every
        // copied row, while Id values carry over and existing keys stay the same.
        database.execSQL("INSERT INTO `_new_ChatMessage` (`Id`,`externalId`,`ChatConversationId`,`fromId`,`fromDisplayName`,`OutGoing`,`Message`,`Date`,`State`,`UnreadMessage`,`location`,`receiveCounter`,`displayCounter`,`isSplash`,`splashMessageState`,`threadId`,`isForward`,`affiliation`,`path`,`chatAttachmentType`,`downloadUrl`,`playbackUrl`,`fileName`,`hideAttachment`,`videoThumbnailUrl`,`videoThumbnailPath`,`chatAttachmentState`,`attachmentSize`,`duration`,`mediaWidth`,`mediaHeight`) SELECT `Id`,`externalId`,`ChatConversationId`,`fromId`,`fromDisplayName`,`OutGoing`,`Message`,`Date`,`State`,`UnreadMessage`,`location`,`receiveCounter`,`displayCounter`,`isSplash`,`splashMessageState`,`threadId`,`isForward`,`affiliation`,`path`,`chatAttachmentType`,`downloadUrl`,`playbackUrl`,`fileName`,`hideAttachment`,`videoThumbnailUrl`,`videoThumbnailPath`,`chatAttachmentState`,`attachmentSize`,`duration`,`mediaWidth`,`mediaHeight` FROM `ChatMessage`");
        // The drop must come after the copy and before the rename, because the renamed table takes
        // the name ChatMessage.
        database.execSQL("DROP TABLE `ChatMessage`");
        database.execSQL("ALTER TABLE `_new_ChatMessage` RENAME TO `ChatMessage`");
        migrationSpec.onPostMigrate(database);
    }
}
