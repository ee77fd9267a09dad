/*
 * Detects login data left by earlier installs and turns it into a new authenticated session. On
 * construction it reads the single GeneralTable row from the old SQLite database into CompatData
 * tagged PRE_2016_LEGACY. If that yields nothing, it builds CompatData from the stored region
 * preference and the ConfigurationStore user details. migrateUser then picks a security token
 * according to the generation, authenticates with it, and logs in on success. The companion
 * helpers copy a few old preference values and remove the old preferences and database file.
 */
package com.belrorix.android.apis.model.authentication.legacy

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import app.appinfo.AppInfo
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.authentication.transport.AuthenticationTransport
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.pushnotifications.PushNotificationsHelper
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.transport.HttpRetcode
import json.JsonParser
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

class LegacyImport(
        context: Context
    ) {
    /**
     * Filled by read or restoreSecondGeneration. generation stays null when neither source has a
     * user, and migrateUser then finds no token.
     */
    class CompatData {
        internal var generation: Generation? = null
        internal var serverName: String? = null
        internal var serverUri: String? = null
        internal var userId: Int = 0
        internal var userName: String? = null
        internal var orgId: Int = 0
        internal var orgName: String? = null
        internal var fullName: String? = null
        internal var securityToken: String? = null
    }

    /**
     * In migrateUser, PRE_2016_LEGACY takes the token from the log files, PRE_AUG_2016 uses the
     * stored token, and any other value, or null, gives an empty token.
     */
    enum class Generation {
        PRE_2016_LEGACY,
        PRE_AUG_2016,
        UP_TO_DATE,
    }

    private val context: Context
    /**
     * Set in init and read by canMigrate and migrateUser. migrateUser also overwrites its
     * securityToken with the token it chose.
     */
    private var compatData: CompatData? = null

    init {
        this.context = context
        // Any failure while opening or reading the database is swallowed and leaves compatData
        // null, so the fallback below runs.
        try {
            val db = openDatabase(DATABASE_NAME)
            if (null != db) {
                compatData = read(db)
                db.close()
            }
        } catch (e: Exception) {
        }

        // No first-generation database: fall back to the second-generation settings
        compatData ?: run {
            // restoreSecondGeneration returns an object even when its body fails, so compatData is
            // non-null once init finishes.
            compatData = restoreSecondGeneration(context)
        }
    }

    // Scans the legacy log files for the most recently logged security token
    private fun obtainSecurityTokenFromLogs(): String? {
        try {
            // Group 1 is the leading run of digits, colons, slashes and whitespace taken as a
            // timestamp, and group 2 is the quoted SecurityToken value. For a line starting
            // 01/02/16 10:20:30 that contains "SecurityToken":"abc", the groups are that timestamp
            // and abc.
            val PATTERN = Pattern.compile("^([0-9:\\s/]+).*\"SecurityToken\":\"([^\"]+)\".*")
            val formatter = SimpleDateFormat("dd/MM/yy hh:mm:ss", Locale.getDefault())
            val logDir = File(Environment.getExternalStorageDirectory(), "com.belrorix.android")
            // Only a strictly later timestamp replaces the token, so on equal times the first one
            // read is kept.
            var savedDate = 0L
            var token = ""
            if (logDir.exists() && logDir.isDirectory) {
                for (logFile in logDir.listFiles() ?: emptyArray()) {
                    val sFileName = logFile.name
                    // matches needs the whole name to fit, and the unescaped dot matches any
                    // character, so any name of four or more characters ending in log qualifies.
                    if (sFileName.matches(".*.log".toRegex())) {
                        val fileStream = FileInputStream(logFile)
                        val dataInputStream = BufferedReader(InputStreamReader(fileStream))
                        var line = dataInputStream.readLine()
                        while (null != line) {
                            val matcher = PATTERN.matcher(line)
                            if (matcher.find()) {
                                // A timestamp that fails to parse throws here and only skips this
                                // line.
                                try {
                                    val dateToBeParsed = matcher.group(1) ?: ""
                                    // A null parse result, or a null group 2 below, breaks out of
                                    // the while loop and stops reading the rest of this file.
                                    val date = formatter.parse(dateToBeParsed) ?: break
                                    if (date.time > savedDate) {
                                        savedDate = date.time
                                        token = matcher.group(2) ?: break
                                    }
                                } catch (e: Exception) {
                                }
                            }
                            line = dataInputStream.readLine()
                        }
                    }
                }
            }
            // Gives an empty string when the directory is missing or nothing matched. Null comes
            // only from an exception outside the per-line handler, such as failing to open a file.
            return token
        } catch (e: Exception) {
        }

        return null
    }

    private fun openDatabase(name: String): SQLiteDatabase? {
        var db: SQLiteDatabase? = null
        try {
            val file = context.getDatabasePath(name)
            if (file.exists()) {
                // Opens read-write. Returns null when the file is absent or opening throws.
                db = SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
            }
        } catch (e: Exception) {
        }

        return db
    }

    // Builds the migration data from the stored region settings and the current user details
    private fun restoreSecondGeneration(context: Context): CompatData {
        val compatData = CompatData()
        try {
            // The region preference holds JSON with NameKey and UrlKey entries. An empty default
            // leaves both fields empty.
            val jsonResponse = JsonParser(Prefs.read(context, SELECTED_REGION_KEY, ""))
            val fixedServerUrl: String = context.getString(R.string.fixed_server_url)
            val fixedServerRegionName = context.getString(R.string.fixed_region_name)
            // A non-empty fixed_server_url resource overrides the stored region entirely.
            if (fixedServerUrl.isEmpty()) {
                compatData.serverName = jsonResponse.optString(NAME_KEY, "")
                compatData.serverUri = jsonResponse.optString(URL_KEY, "")
            } else {
                compatData.serverName = fixedServerRegionName
                compatData.serverUri = fixedServerUrl
            }

            if ((compatData.serverUri != null) && !(compatData.serverUri?.startsWith("https://"))!!) {
                compatData.serverUri = Uri.Builder().scheme("https")
                        .encodedAuthority(compatData.serverUri)
                        .build()
                        .toString()
            }

            val userDetails = ConfigurationStore.getInstance().userDetails
            // Only valid user details set a generation. Otherwise only the server fields are
            // filled.
            if (userDetails.isValid()) {
                compatData.generation = Generation.PRE_AUG_2016
                compatData.fullName = userDetails.firstName + " " + userDetails.lastName
                compatData.orgId = userDetails.orgId.toInt()
                compatData.orgName = userDetails.organizationName
                compatData.userId = userDetails.userId.toInt()
                compatData.userName = userDetails.userName
                compatData.securityToken = userDetails.token
            }
        } catch (e: Exception) {
        }

        return compatData
    }

    fun canMigrate(): Boolean {
        return null != compatData
    }

    /**
     * Returns the login retcode when authentication succeeds and the authentication retcode when
     * it does not. When there is no data or no token, it returns a retcode wrapping a
     * RuntimeException.
     */
    fun migrateUser(): HttpRetcode {
        var httpRetcode: HttpRetcode? = null

        var securityToken: String? = ""
        if (null != compatData) {
            when (compatData?.generation) {
                Generation.PRE_2016_LEGACY -> {
                    securityToken = obtainSecurityTokenFromLogs()
                }

                Generation.PRE_AUG_2016 -> {
                    securityToken = compatData?.securityToken
                }

                else -> {
                    securityToken = ""
                }
            }

            compatData?.securityToken = securityToken

            if (!securityToken.isNullOrEmpty()) {
                // Falls back to 0 and an empty URL if the fields were never filled.
                val orgId = compatData?.orgId ?: 0
                val url = compatData?.serverUri ?: ""

                val authenticationResponse = AuthenticationTransport.authenticateWithSecurityToken(context, url, securityToken, orgId.toLong())

                httpRetcode = authenticationResponse.httpRetcode
                if (authenticationResponse.isSuccess()) {
                    httpRetcode = AuthenticationTransport.doLogin(context, authenticationResponse).httpRetcode
                }
            }
        } else {
            return HttpRetcode(RuntimeException("Cannot migrate"))
        }

        return httpRetcode ?: HttpRetcode(RuntimeException("Cannot Migrate"))
    }

    /**
     * Uses only the first row. Columns are read by position, so their order in the projection
     * below must match the indexes 0 to 5.
     */
    fun read(db: SQLiteDatabase?): CompatData? {
        db ?: run {
            return null
        }

        val cursor = db.query(
                "GeneralTable",
                arrayOf("userid", "username", "server", "organizationid", "organizationname", "lastloginname"),
                null,
                null,
                null,
                null,
                null
        )

        // An empty table returns null, which makes init fall back to the second-generation
        // settings.
        if (!cursor.moveToFirst()) {
            try {
                cursor.close()
            } catch (e: Exception) {
            }

            return null
        }

        val compatData = CompatData()
        try {
            compatData.generation = Generation.PRE_2016_LEGACY
            compatData.userId = cursor.getInt(0)
            compatData.userName = cursor.getString(1)
            // The stored server is a host name, and its first dot-separated label becomes
            // serverName, so eu.host.test gives eu.
            val serverFromDb = cursor.getString(2).split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            compatData.serverName = serverFromDb[0]
            compatData.serverUri = Uri.Builder().scheme("https")
                    .encodedAuthority(cursor.getString(2))
                    .build()
                    .toString()
            compatData.orgId = cursor.getInt(3)
            compatData.orgName = cursor.getString(4)
            // The lastloginname column is what fills fullName.
            compatData.fullName = cursor.getString(5)
        } finally {
            try {
                cursor.close()
            } catch (e: Exception) {
            }

        }

        return compatData
    }

    companion object {
        const val LOG_TAG = "LoginImport"
        /**
         * The old preferences file is named after the app name plus Prefs.
         */
        private val SAFEAPP_PREFS_NAME = AppInfo.appName() + "Prefs"
        private const val DATABASE_NAME = "SnapDatabase.db"
        private const val SELECTED_REGION_KEY = "region_key"
        private const val NAME_KEY = "NameKey"
        private const val URL_KEY = "UrlKey"

        /**
         * Clears the old preferences asynchronously through apply and shuts down push
         * notifications. It returns whether deleting the old database file succeeded, or false if
         * any step throws.
         */
        fun cleanupOldVersionTraces(context: Context): Boolean {
            return try {
                context.getSharedPreferences(SAFEAPP_PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .apply()
                PushNotificationsHelper.shutdown()
                context.getDatabasePath(DATABASE_NAME).delete()
            } catch (ioe: Exception) {
                false
            }
        }

        /**
         * Copies three old values into Prefs under new key names, but only when the old file holds
         * any entries. Missing values default to false or an empty string.
         */
        fun migratePrefs(context: Context) {
            val sharedPreferences = context.getSharedPreferences(SAFEAPP_PREFS_NAME, Context.MODE_PRIVATE)
            val rawKeyValNamesList = sharedPreferences.all
            if (!rawKeyValNamesList.isEmpty()) {
                Prefs.write(context, "should_show_instructions_screen", sharedPreferences.getBoolean("showTutorialView", false))
                Prefs.write(context, "device_id", sharedPreferences.getString("device_id", "") ?: "")
                Prefs.write(context, "LegacyAppsToken", sharedPreferences.getString("token", "") ?: "")
            }
        }
    }
}
