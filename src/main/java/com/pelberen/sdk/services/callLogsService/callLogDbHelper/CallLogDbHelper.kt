package com.pelberen.sdk.services.callLogsService.callLogDbHelper

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.calllog2.CallLogDao
import app.calllog2.PinnedCallLogDao
import com.pelberen.sdk.PinnedCallLogs
import com.pelberen.sdk.models.CallLog
import com.pelberen.sdk.services.chatService.SqlCipherHelper
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

/**
 * Version 13. Room runs MIGRATION_12_13 for a version 12 file; any other version change has no
 * path and falls back to destructive migration, wiping the call log data.
 */
@Database(
    entities = [CallLog::class, PinnedCallLogs::class],
    version = 13
)
abstract class CallLogDbHelper : RoomDatabase() {

	companion object {
		private var INSTANCE: CallLogDbHelper? = null

		/**
		 * Builds the database on the first call and then returns that same instance; the context
		 * is read only on that first call.
		 */
		fun getDatabase(context: Context): CallLogDbHelper? {
			if (INSTANCE == null) {
				val builder = Room.databaseBuilder(
						context,
						CallLogDbHelper::class.java, "CallLogs.db")
						.fallbackToDestructiveMigration()
						.fallbackToDestructiveMigrationOnDowngrade()
						.allowMainThreadQueries()

				// The file is encrypted through SQLCipher with this passphrase, so the same value
				// must come back on every run or the existing file cannot be opened.
				val passphrase =
					SQLiteDatabase.getBytes(SqlCipherHelper.getDatabasePassphrase(context).toCharArray())

				val factory = SupportFactory(passphrase)
				INSTANCE = builder.openHelperFactory(factory)
					.addMigrations(MIGRATION_12_13)
					.build()
			}
			return INSTANCE
		}

		/**
		 * Moves rows from the old `CallLogs` table (capitalised columns) into the `CallLog` entity
		 * table, then rebuilds `PinnedCallLogs`.
		 */
		private val MIGRATION_12_13: Migration = object : Migration(12, 13) {
			override fun migrate(database: SupportSQLiteDatabase) {
				// Create the new CallLog table with the desired structure (matching CallLog entity)
				database.execSQL("CREATE TABLE IF NOT EXISTS `CallLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callLogId` TEXT, `duration` INTEGER  NOT NULL, `address` TEXT, `date` TEXT, `contactDisplayName` TEXT, `typeOfChatMessage` INTEGER, `chatMessage` TEXT, `affiliation` TEXT, `callLogState` INTEGER, `lastActiveSpeakerId` TEXT, `lastActiveSpeakerDisplayName` TEXT, `callLogAction` INTEGER, `hasAttachment` INTEGER NOT NULL)")


				// LIMIT 0 returns no rows but still exposes the column set, which is all the
				// checks below need.
				val cursor = database.query("SELECT * FROM `CallLogs` LIMIT 0")
				val hasCallLogId = cursor.getColumnIndex("callLogID") != -1
				val hasTypeOfChatMessage = cursor.getColumnIndex("typeOfChatMessage") != -1
				val hasAffiliation = cursor.getColumnIndex("affiliation") != -1
				cursor.close()

				// Add missing columns if needed
				if (!hasCallLogId) {
					// Older files may lack these columns; adding them as NULL lets the INSERT ...
					// SELECT below name them on every file.
					database.execSQL("ALTER TABLE `CallLogs` ADD COLUMN `callLogId` TEXT")
				}
				if (!hasTypeOfChatMessage) {
					database.execSQL("ALTER TABLE `CallLogs` ADD COLUMN `typeOfChatMessage` INTEGER")
				}
				if (!hasAffiliation) {
					database.execSQL("ALTER TABLE `CallLogs` ADD COLUMN `affiliation` TEXT")
				}

				//If ChatAttachedFile is NULL, set it to 0, Otherwise, migration will failed.
				//If Duration is NULL, set it to 0, Otherwise, migration will failed.
				database.execSQL("UPDATE CallLogs SET ChatAttachedFile = 0 WHERE ChatAttachedFile IS NULL")
				// `duration` and `hasAttachment` are NOT NULL in the new table, so a NULL in
				// either source column would abort the copy.
				database.execSQL("UPDATE CallLogs SET Duration = 0 WHERE Duration IS NULL")


				// Copy data from CallLogs to CallLog table
				database.execSQL("INSERT INTO `CallLog` (`callLogId`, `duration`, `address`, `date`, `contactDisplayName`, `typeOfChatMessage`, `chatMessage`, `affiliation`, `callLogState`, `lastActiveSpeakerId`, `lastActiveSpeakerDisplayName`, `callLogAction`, `hasAttachment`) " +
						"SELECT `callLogID`, `Duration`, `Address`, `Date`, `ContactDisplayName`, `typeOfChatMessage`, `ChatMessage`, `affiliation`, `State`, " +
						"`LastActiveContact`, `LastActiveContactDisplayName`, `ActionType`, `ChatAttachedFile`" +
						"FROM `CallLogs`")
				// Dropped only after the copy, so the rows already exist in `CallLog`.
				database.execSQL("DROP TABLE `CallLogs`")



				// Create temporary table to hold the pinned call logs data
				database.execSQL("CREATE TABLE IF NOT EXISTS `TempPinnedCallLogs` (`pinnedCallLogContactId` TEXT PRIMARY KEY NOT NULL)")

				// Copy data from old PinnedCallLogs table to temporary table
				database.execSQL("UPDATE PinnedCallLogs SET pinnedCallLogContactId = '' WHERE pinnedCallLogContactId IS NULL")
				// The temp key is NOT NULL and PRIMARY KEY: NULL ids become '', and two rows with
				// the same id (or two former NULLs) make this insert fail.
				database.execSQL("INSERT INTO TempPinnedCallLogs (pinnedCallLogContactId) SELECT pinnedCallLogContactId FROM PinnedCallLogs")

				// Drop the old PinnedCallLogs table
				database.execSQL("DROP TABLE `PinnedCallLogs`")

				// Recreate PinnedCallLogs with the new structure
				database.execSQL("CREATE TABLE IF NOT EXISTS `PinnedCallLogs` (`pinnedCallLogContactId` TEXT PRIMARY KEY NOT NULL)")

				// Copy data from temporary table to new PinnedCallLogs table
				database.execSQL("INSERT INTO PinnedCallLogs (pinnedCallLogContactId) SELECT pinnedCallLogContactId FROM TempPinnedCallLogs")

				// Drop the temporary table
				database.execSQL("DROP TABLE `TempPinnedCallLogs`")
			}
		}
	}

	abstract fun callLogDao(): CallLogDao
	abstract fun pinnedCallLogDao(): PinnedCallLogDao

}
