/*
 * Upgrades the schema from version 23 to 24 by adding one nullable text column to ChatMessage.
 */
package com.pelberen.sdk.services.chatService.chatDbHelper;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("unused")
class Migration23To24 extends Migration {

    public Migration23To24() {
        super(23,24);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // Existing rows get NULL; no table rebuild or data copy is needed.
        database.execSQL("ALTER TABLE `ChatMessage` ADD COLUMN `groupChatMarkerStatus` TEXT DEFAULT NULL");
    }
}
