/*
 * Opens the SQLCipher-encrypted Room database Chat.db, which holds conversations and messages, and
 * hands out its two DAOs. getDatabase builds the instance on the first call and returns the cached
 * one afterwards. The passphrase from SqlCipherHelper is converted to bytes for SupportFactory,
 * which Room uses to open the file.
 */
package com.pelberen.sdk.services.chatService.chatDbHelper

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.pelberen.sdk.models.chat.ChatConversation
import com.pelberen.sdk.models.chat.ChatMessage
import com.pelberen.sdk.services.chatService.SqlCipherHelper
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

@Database(
		entities = [ChatConversation::class, ChatMessage::class],
		version = 8
)

abstract class ChatDbHelper(
		) : RoomDatabase() {

	companion object {
		private var instance: ChatDbHelper? =null
		fun getDatabase(context: Context) : ChatDbHelper? {
			if (instance == null) {
				// When no migration path exists between schema versions, in either direction, Room
				// drops and recreates the tables, so stored chats are lost. Main-thread queries
				// are allowed, so DAO calls on the UI thread do not throw.
				val builder = Room.databaseBuilder(
						context,
						ChatDbHelper::class.java, "Chat.db")
					.fallbackToDestructiveMigration()
					.fallbackToDestructiveMigrationOnDowngrade()
					.allowMainThreadQueries()

				val passphrase =
					SQLiteDatabase.getBytes(SqlCipherHelper.getDatabasePassphrase(context).toCharArray())

				val factory = SupportFactory(passphrase)
				instance = builder.openHelperFactory(factory).build()
			}
			return instance
		}
	}

	abstract fun getChatConversationDao(): ChatConversationDao
	abstract fun getChatMessageDao(): ChatMessageDao
}
