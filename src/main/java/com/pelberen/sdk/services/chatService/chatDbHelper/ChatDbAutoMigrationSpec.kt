/*
 * Tells Room auto-migration the AttachmentFiles table was renamed ChatMessages.
 */
package com.pelberen.sdk.services.chatService.chatDbHelper

import androidx.room.RenameTable
import androidx.room.migration.AutoMigrationSpec

@RenameTable(fromTableName = "AttachmentFiles", toTableName = "ChatMessages")
class ChatDbAutoMigrationSpec:AutoMigrationSpec
