/*
 * Upgrades the Room database from schema version 2 to 3 by adding a nullable text column to two
 * existing tables and creating the TaskEntity table.
 */
package com.pelberen.sdk.services.mapEntityService.mapDbHelper;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class MapDbMigration2To3 extends Migration {
    public MapDbMigration2To3() {
        super(2,3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // ADD COLUMN fills existing rows with NULL, so no data has to be copied.
        db.execSQL("ALTER TABLE `PoiExtendedData` ADD COLUMN `locationText` TEXT DEFAULT NULL");
        db.execSQL("ALTER TABLE `GeofenceExtendedData` ADD COLUMN `creatorId` TEXT DEFAULT NULL");
        // Column names, types, NOT NULL flags and the primary key must match what Room expects for
        // TaskEntity at version 3, because Room checks the schema after migrating; IF NOT EXISTS
        // keeps this from failing if the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TaskEntity` (`geoloc` TEXT, `resolvedTimestamp` INTEGER NOT NULL, `startTimestamp` INTEGER, `assignees` TEXT, `media` TEXT, `organizationId` TEXT, `displayName` TEXT, `updateUser` TEXT, `creationTimestamp` INTEGER NOT NULL, `updateTimestamp` INTEGER NOT NULL, `createdByUser` TEXT, `status` TEXT, `serialId` INTEGER, `splashText` TEXT, `splashType` TEXT, `departmentId` TEXT, `reporterInfo` TEXT, `additionalInfo` TEXT, `metadata` TEXT, `location` TEXT, `communicationType` TEXT, `dispatchers` TEXT, `severity` INTEGER NOT NULL, `color` TEXT, `id` TEXT NOT NULL, `type` TEXT, `description` TEXT, `createdBy` TEXT, `creatorId` TEXT, `updateBy` TEXT, PRIMARY KEY(`id`))");
    }
}
