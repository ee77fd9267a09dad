/*
 * Keeps the app's configuration in memory and mirrors each part to FileStorage or Prefs under
 * fixed keys. The parts are user details, org configs, a mobility code table, general settings,
 * server details, location policy and dynamic statuses. restoreAndGet keeps one store in the
 * companion and reloads missing parts from disk. Each setter checks its input, swaps the field
 * under a read-write lock, can write it back, and may then raise a registrar event and post to
 * LiveData. A latch and a deferred both release once user details, general config and org configs
 * are all valid, or when wipeOut tears the store down.
 */
package com.belrorix.android.apis.model.configuration

import androidx.annotation.Keep
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.features.policies.model.FullPolicy
import com.belrorix.android.apis.features.updates.model.UserUpdates
import com.belrorix.android.apis.model.configuration.datastructs.CodeTableData
import com.belrorix.android.apis.model.configuration.datastructs.GeneralData
import com.belrorix.android.apis.model.configuration.datastructs.LocationPolicyData
import com.belrorix.android.apis.model.configuration.datastructs.OrgConfigData
import com.belrorix.android.apis.model.configuration.datastructs.Permissions
import com.belrorix.android.apis.model.configuration.datastructs.ServerDetails
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.storage.FileStorage
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.callbacks.RunnableCallbacks
import com.belrorix.android.apis.utils.threading.JobManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.ReentrantReadWriteLock
import json.JsonParser
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import time.Clock

class ConfigurationStore private constructor() : KoinComponent {
  companion object {
    private const val LOG_TAG = "ConfigStore"

    // Storages...
    private const val SERVER_DETAILS_KEY = "ConfigServerDetails"
    /**
     * The first six keys through USER_DETAILS_STORAGE name FileStorage entries; SERVER_DETAILS_KEY
     * and USER_DETAILS_STORAGE_BAK are Prefs keys, the latter holding a copy of user details read
     * when the file copy is not valid.
     */
    private const val ORG_CONFIGS_STORAGE = "OrgConfigsStorage"
    private const val MOBILITY_STORAGE = "MobilityStorage"
    private const val GENERAL_STORAGE = "GeneralStorage"
    const val GPS_POLICY_STORAGE = "GpsPolicyStorage"
    private const val DYNAMIC_STATUSES_STORAGE_KEY = "DynamicStatusesStorage"
    private const val USER_DETAILS_STORAGE = "UserDetailsStorage"
    private const val USER_DETAILS_STORAGE_BAK = "UserDetailsStorageBak"

    /**
     * Field names of the envelope written around each stored payload, both by GsonObj and by
     * storeJsonArray; restore paths accept or reject an entry by its timestamp field.
     */
    private const val STORAGE_TIME_STAMP_FIELD = "TimeStamp"
    private const val STORAGE_DATA_FIELD = "Data"

    // Events
    const val ORG_CONFIGS_UPDATED_EVENT = "OrgConfigUpdatedEvent"
    /**
     * Each event is passed to registrar.call by the matching setter, after it accepts a value.
     */
    const val USER_DETAILS_CHANGED_EVENT = "UserDetailsChangedEvent"
    const val DYNAMIC_STATUSES_CHANGED_EVENT = "DynamicStatusesChanged"
    const val GPS_POLICY_CONFIGS_CHANGED_EVENT = "GpsPolicyConfigsChanged"

    /**
     * Assigned only by restoreAndGet and cleared only by wipeOut.
     */
    private var inst: ConfigurationStore? = null

    // Does not keep the created store; only restoreAndGet does.
    @Synchronized
    fun getInstance(): ConfigurationStore =
      inst ?: ConfigurationStore()

    /**
     * False when no store is kept; otherwise the kept store's cfgValid.
     */
    fun isValid() = inst?.cfgValid == true

    @Synchronized
    fun isInstanceValid() = inst != null

    /**
     * Creates and keeps the store on first call; with a context, every call reloads from disk only
     * the parts whose in-memory value is invalid, while a null context just returns the store.
     */
    @Synchronized
    fun restoreAndGet(context: Context?): ConfigurationStore =
      (inst ?: ConfigurationStore().also { inst = it }).also { cs ->
        context?.let {
          cs.initAndRestore(it)    // will only init data that are not present
        }
      }

    /**
     * Null or invalid details are ignored and the old value stays. When initAndRestore calls this,
     * restoreAndGet has already put the store in inst, so getInstance returns that same store.
     */
    fun setServerDetails(
      context: Context, serverDetails: ServerDetails?, andStore: Boolean
    ): ConfigurationStore = getInstance().also { cs ->
      cs.readWriteLock.writeLock().lock()
      serverDetails?.takeIf { it.isValid() }?.let {
        cs._serverDetails = it
        if (andStore) {
          Prefs.write(context, SERVER_DETAILS_KEY, it.toJson().toString())
        }
      }
      cs.readWriteLock.writeLock().unlock()
    }

    @Synchronized
    fun wipeOut(context: Context) {
      // Clearing inst before teardown means a later restoreAndGet builds a fresh store instead of
      // reusing this one.
      val cs = inst ?: return
      inst = null

      cs.readWriteLock.writeLock().lock()
      val storage = FileStorage(context)
      listOf(
        ORG_CONFIGS_STORAGE, MOBILITY_STORAGE, GENERAL_STORAGE, GPS_POLICY_STORAGE,
        USER_DETAILS_STORAGE, DYNAMIC_STATUSES_STORAGE_KEY
      ).forEach {
        try {
          storage.delete(it)
        } catch (e: Exception) {
          // a file that cannot be deleted is skipped
        }
      }

      Prefs.clean(context, USER_DETAILS_STORAGE_BAK)
      Prefs.clean(context, SERVER_DETAILS_KEY)

      cs._serverDetails = null
      // Invalid user details make cfgValid false and make orgId and userId return -1 on this
      // store.
      cs.userDetails.invalidate()
      // Wakes anyone blocked in awaitConfiguration or waiting on readyPromise; complete(false) has
      // no effect if checkConfigReady already completed the deferred with true.
      cs.configReadyLatch.countDown()
      cs.readyPromise.complete(false)
      cs.readWriteLock.writeLock().unlock()
    }
  }

  /**
   * Holds null or details that passed isValid; written under the write lock.
   */
  private var _serverDetails: ServerDetails? = null

  /**
   * Injected through Koin; receives each user-details, org-config and dynamic-status update from
   * the setters.
   */
  private val configurationStoreState: ConfigurationStoreState by inject()

  var userUpdatesData: UserUpdates? = null
    private set

  /**
   * Callback list registered under a fixed name; the setters raise the event constants on it.
   */
  val registrar: RunnableCallbacks =
    CallbackRegistry.instance.register("ConfigChangeRegistrar", RunnableCallbacks::class.java) as RunnableCallbacks

  var orgConfigs: OrgConfigData = OrgConfigData()

  var mobilityCtd: CodeTableData = CodeTableData()
    private set

  var generalCfg: GeneralData = GeneralData()

  private var locationPolicyData: LocationPolicyData? = null

  var userDetails: UserDetails = UserDetails()

  // Just merges values of all configs
  val cfgValid: Boolean
    get() = userDetails.isValid() && generalCfg.isValid && orgConfigs.isValid()

  /**
   * Never null: a default LocationPolicyData is returned when none has been accepted.
   */
  val locationPolicy: LocationPolicyData
    get() {
      readWriteLock.readLock().lock()
      val res = locationPolicyData ?: LocationPolicyData()
      readWriteLock.readLock().unlock()
      return res
    }

  val orgId: Long
    get() {
      readWriteLock.readLock().lock()
      // -1 stands for missing or invalid user details; userId below follows the same rule.
      val res = if (userDetails.isValid()) userDetails.orgId else -1L
      readWriteLock.readLock().unlock()
      return res
    }

  val userId: Long
    get() {
      readWriteLock.readLock().lock()
      val res = if (userDetails.isValid()) userDetails.userId else -1L
      readWriteLock.readLock().unlock()
      return res
    }

  val permissions: Permissions
    get() = userDetails.permissions

  /**
   * Empty string when no valid server details are held, for example before a restore or after
   * wipeOut.
   */
  val serverAuthority: String
    get() {
      readWriteLock.readLock().lock()
      val res = _serverDetails?.takeIf { it.isValid() }?.uri?.authority ?: ""
      readWriteLock.readLock().unlock()
      return res
    }

  val serverUrl: String
    get() {
      readWriteLock.readLock().lock()
      val res = _serverDetails?.takeIf { it.isValid() }?.uri?.toString() ?: ""
      readWriteLock.readLock().unlock()
      return res
    }

  /**
   * _serverDetails is only ever assigned valid details or null, so this returns valid details or a
   * default object.
   */
  val serverDetails: ServerDetails get() {
    readWriteLock.readLock().lock()
    val res = _serverDetails ?: ServerDetails()
    readWriteLock.readLock().unlock()
    return res
  }

  /**
   * Guards the config fields and the disk files. It is reentrant, so a thread holding the write
   * lock can also take the read lock, as updateGpsPolicyData does through restoreJsonArray, and
   * the store helpers can lock the write lock again inside a setter.
   */
  private val readWriteLock = ReentrantReadWriteLock()
  /**
   * Count of one, so the first countDown releases every waiter for good.
   */
  private var configReadyLatch = CountDownLatch(1)

  /**
   * Blocks with no timeout until checkConfigReady or wipeOut counts the latch down, while an
   * interrupt returns at once. The result reflects only orgConfigs, not the full cfgValid.
   */
  fun awaitConfiguration(): Boolean {
    try {
      configReadyLatch.await()
    } catch (e: InterruptedException) {
      // falls through to the current state
    }
    return orgConfigs.isValid()
  }

  /**
   * Gson envelope; ts defaults to Clock.now when the object is built, so each storeGsonObj call
   * stamps the write with that moment.
   */
  data class GsonObj<T : Any>(
    @SerializedName(STORAGE_DATA_FIELD) val data: T,
    @SerializedName(STORAGE_TIME_STAMP_FIELD) val ts: Long = Clock.now()
  )

  private fun <T : Any> storeGsonObj(ctx: Context, storageKey: String, what: T) {
    readWriteLock.writeLock().lock()
    val storage = FileStorage(ctx)
    val s = Gson().toJson(GsonObj(what))
    storage.writeString(storageKey, s)
    readWriteLock.writeLock().unlock()
  }

  /**
   * Yields null for a missing or empty entry, or when the timestamp is not greater than minTs; a
   * missing stamp counts as -1, so with minTs 0 an unstamped entry is rejected. reified T lets
   * Gson take the class at the call site.
   */
  private inline fun <reified T> restoreObj(ctx: Context, storageKey: String, minTs: Long): T? {
    readWriteLock.readLock().lock()
    val res = FileStorage(ctx).readString(storageKey)
      ?.takeIf { it.isNotEmpty() }
      ?.let {
        com.google.gson.JsonParser.parseString(it).asJsonObject?.takeIf {
          (it.get(STORAGE_TIME_STAMP_FIELD)?.asLong ?: -1L) > minTs
        }
      }
      ?.get(STORAGE_DATA_FIELD)
      ?.let {
        Gson().fromJson(it, T::class.java)
      }
    readWriteLock.readLock().unlock()
    return res
  }

  /**
   * org.json drops a key put with a null value, so a null ja leaves only the timestamp in the
   * stored object.
   */
  private fun storeJsonArray(ctx: Context, storageKey: String, ja: JSONArray?) {
    readWriteLock.writeLock().lock()
    val jo = JSONObject().apply {
      try {
        put(STORAGE_TIME_STAMP_FIELD, Clock.currentTimeMillis())
        put(STORAGE_DATA_FIELD, ja)
      } catch (e: JSONException) {
        // stored without the failed fields
      }
    }

    FileStorage(ctx).writeJson(storageKey, jo)
    readWriteLock.writeLock().unlock()
  }

  /**
   * Unlike restoreObj, a missing timestamp defaults to now and the test is >=, so with minTs 0
   * every non-empty entry passes. The array is taken from the parsed copy after the lock is
   * released.
   */
  private fun restoreJsonArray(ctx: Context, storageKey: String, minTs: Long): JSONArray? {
    readWriteLock.readLock().lock()
    val parser = FileStorage(ctx).readJson(storageKey)?.takeIf { it.length() != 0 }
      ?.let {
        JsonParser(it).takeIf { it.getLong(STORAGE_TIME_STAMP_FIELD, Clock.currentTimeMillis()) >= minTs }
      }
    readWriteLock.readLock().unlock()
    return parser?.getJsonArray(STORAGE_DATA_FIELD)
  }

  /**
   * Restore all providers - orgs, mct, app settings, geozone, user details
   * Service first tries to restore configuration from a disk files and send messages to observers.
   */
  private fun initAndRestore(ctx: Context, onlyMissing: Boolean = true): ConfigurationStore {
    System.gc()

    // Restore
    // User details
    if (!userDetails.isValid() || !onlyMissing) {
      // The file copy is tried first, then the Prefs backup written by setUserDetails; the backup
      // is parsed into the same ud object.
      val ud = UserDetails().fromJson(FileStorage(ctx).readJson(USER_DETAILS_STORAGE))

      if (!ud.isValid()) {
        ud.fromJson(JsonParser(Prefs.read(ctx, USER_DETAILS_STORAGE_BAK, "")).getJsonObject())
      }

      // Nothing else is restored without valid user details
      if (!ud.isValid()) {
        // Returning here skips every readiness check, so awaitConfiguration keeps waiting until
        // valid user details reach a setter.
        return this
      }

      setUserDetails(
        ctx, ud, andStore = false
      )
    }

    // Org config data
    if (!orgConfigs.isValid() || !onlyMissing) {
      // Org configs are set only when an array was read; the sections below pass a possibly null
      // array to fromJson and rely on the setter ignoring an invalid result.
      restoreJsonArray(ctx, ORG_CONFIGS_STORAGE, 0L)?.let {
        setOrgConfigs(ctx, OrgConfigData(it), false)
      }
    }

    // Mobility CTD
    if (!mobilityCtd.isValid || !onlyMissing) {
      restoreJsonArray(ctx, MOBILITY_STORAGE, 0L).let {
        setMobilityCtd(ctx, CodeTableData().fromJson(it), false)
      }
    }

    // General data
    if (!generalCfg.isValid || !onlyMissing) {
      restoreJsonArray(ctx, GENERAL_STORAGE, 0L).let {
        setGeneralCfg(
          ctx, GeneralData().fromJson(it), false
        )
      }
    }

    // Server details
    if (_serverDetails?.isValid() != true || !onlyMissing) {
      // With no stored value, "{}" is parsed; setServerDetails drops the result unless it passes
      // isValid.
      val str = Prefs.read(ctx, SERVER_DETAILS_KEY, "{}")
      setServerDetails(
        ctx, ServerDetails().fromJson(JsonParser(str)), andStore = false
      )
    }

    // GPS Policies
    if (locationPolicyData?.isValid() != true || !onlyMissing) {
      restoreJsonArray(ctx, GPS_POLICY_STORAGE, 0L).let {
        setGpsPolicyData(
          ctx, LocationPolicyData().fromJson(it, false), andStore = false
        )
      }
    }

    // DynamicStatuses
    if (userUpdatesData?.isValid != true || !onlyMissing) {
      // Same envelope check as restoreObj with minTs 0, written inline with a catch so a malformed
      // file yields null instead of throwing; finally releases the read lock on both paths.
      readWriteLock.readLock().lock()
      val restored = try {
        FileStorage(ctx).readString(DYNAMIC_STATUSES_STORAGE_KEY)
        ?.takeIf { it.isNotEmpty() }
        ?.let {
          com.google.gson.JsonParser.parseString(it).asJsonObject
            ?.takeIf {
              (it.get(STORAGE_TIME_STAMP_FIELD)?.asLong ?: -1L) > 0L
            }
        }?.get(STORAGE_DATA_FIELD)
        ?.let {
          Gson().fromJson(it, UserUpdates::class.java)
        }
      } catch (e: Exception) {
        // a corrupt file restores nothing
        null
      } finally {
        readWriteLock.readLock().unlock()
      }
      // Called even with null so configurationStoreState still receives UserUpdates.empty.
      setDynamicStatusesData(
        ctx, restored, andStore = false
      )
    }

    return this
  }

  /**
   * Repeated calls have no further effect: countDown at zero and complete on a finished deferred
   * both do nothing.
   */
  private fun checkConfigReady() {
    if (this.cfgValid) {
      configReadyLatch.countDown()
      // Cover those locations that are waiting for cfg data gotten via coroutine.
      readyPromise.complete(true)
    }
  }

  data class UserAndOrg(val userId: Long, val orgId: Long)

  fun userIdAndOrgId() = UserAndOrg(userId, orgId)

  /**
   * Null or invalid input is ignored. The field is swapped at once under synchronized(this), not
   * the read-write lock. Persisting to the file and the Prefs backup, the readiness check, the
   * event and the LiveData post all run later on JobManager, in that order, so listeners fire
   * after the write.
   */
  fun setUserDetails(context: Context, userDetails: UserDetails?, andStore: Boolean): ConfigurationStore =
    this.also {
      userDetails?.takeIf { it.isValid() }?.let { ud ->
        synchronized(this) {
          this.userDetails = ud
        }
        JobManager.submit {
          readWriteLock.writeLock().lock()
          // With andStore false, as in initAndRestore, both writes are skipped but the readiness
          // check and notifications still run.
          this.userDetails.takeIf { it.isValid() && andStore }?.let {
            FileStorage(context).writeJson(USER_DETAILS_STORAGE, this.userDetails.toJson()) {}
            val str = ud.toJson().toString()
            Prefs.write(context, USER_DETAILS_STORAGE_BAK, str)
          }
          readWriteLock.writeLock().unlock()

          // Completing cfg promise
          checkConfigReady()

          if (this.userDetails.isValid()) {
            registrar.call(USER_DETAILS_CHANGED_EVENT)
            (liveData.userDetails as MutableLiveData<UserDetails>).postValue(ud)
          }
          configurationStoreState.setOrgConfigData(ud)
        }
      }
    }

  /**
   * Invalid input changes nothing and raises no event. The event is raised after the lock is
   * released, so listeners on other threads can take the read lock in locationPolicy.
   */
  fun setGpsPolicyData(context: Context, locationPolicyData: LocationPolicyData?, andStore: Boolean): ConfigurationStore {
    return this.also {
      readWriteLock.writeLock().lock()
      val changed = locationPolicyData?.takeIf { it.isValid() }?.let {
        this.locationPolicyData = it
        if (andStore) {
          storeJsonArray(context, GPS_POLICY_STORAGE, it.toJson())
        }
        true
      } ?: false
      readWriteLock.writeLock().unlock()
      if (changed) {
        registrar.call(GPS_POLICY_CONFIGS_CHANGED_EVENT)
      }
    }
  }

  /**
   * The readiness check and the configurationStoreState update run whether or not the input is
   * valid. Only a valid value replaces the field, raises ORG_CONFIGS_UPDATED_EVENT and is posted
   * to LiveData.
   */
  fun setOrgConfigs(context: Context, orgConfigs: OrgConfigData, andStore: Boolean): ConfigurationStore {
    return this.also {
      readWriteLock.writeLock().lock()
      val changed = orgConfigs.takeIf { it.isValid() }?.let {
        this.orgConfigs = it
        if (andStore) {
          storeJsonArray(context, ORG_CONFIGS_STORAGE, it.toJson())
        }
        true
      } ?: false
      readWriteLock.writeLock().unlock()
      checkConfigReady()
      if (changed) {
        registrar.call(ORG_CONFIGS_UPDATED_EVENT)
        (liveData.orgConfigs as MutableLiveData<OrgConfigData>).postValue(orgConfigs)
      }
      configurationStoreState.setOrgConfigData(orgConfigs)
    }
  }

  /**
   * Persisted like the others, but it raises no event and has no readiness check, since
   * mobilityCtd is not part of cfgValid.
   */
  fun setMobilityCtd(context: Context, mobilityCtd: CodeTableData?, andStore: Boolean): ConfigurationStore {
    return this.apply {
      readWriteLock.writeLock().lock()
      mobilityCtd?.takeIf { it.isValid }?.let {
        this.mobilityCtd = it
        if (andStore) {
          storeJsonArray(context, MOBILITY_STORAGE, it.toJson())
        }
      }
      readWriteLock.writeLock().unlock()
    }
  }

  /**
   * Part of cfgValid, so the readiness check follows the release, but no event is raised.
   */
  fun setGeneralCfg(context: Context, generalCfg: GeneralData?, andStore: Boolean): ConfigurationStore {
    return this.apply {
      readWriteLock.writeLock().lock()
      generalCfg?.takeIf { it.isValid }?.let {
        this.generalCfg = it
        if (andStore) {
          storeJsonArray(context, GENERAL_STORAGE, it.toJson())
        }
      }
      readWriteLock.writeLock().unlock()
      checkConfigReady()
    }
  }

  /**
   * Persisted through the Gson envelope rather than a JSONArray, matching the Gson restore in
   * initAndRestore; returns Unit, unlike the chaining setters.
   */
  @Keep
  fun setDynamicStatusesData(context: Context, userUpdatesData: UserUpdates?, andStore: Boolean) {
    readWriteLock.writeLock().lock()
    val changed = userUpdatesData?.takeIf { it.isValid }
      ?.let {
        this.userUpdatesData = it
        if (andStore) {
          storeGsonObj(context, DYNAMIC_STATUSES_STORAGE_KEY, it)
        }
        true
      } ?: false
    readWriteLock.writeLock().unlock()

    if (changed) {
      registrar.call(DYNAMIC_STATUSES_CHANGED_EVENT)
      (liveData.dynamicState as MutableLiveData<UserUpdates>).postValue(userUpdatesData)
    }

    // Null input sends UserUpdates.empty, while an invalid non-null input is still passed on as
    // given.
    this.configurationStoreState.setOrgConfigData(userUpdatesData ?: UserUpdates.empty)
  }

  val readyPromise = CompletableDeferred<Boolean>() // completed once user details, general and org configs are valid

  /**
   * Rebuilds the policy from the stored array, not the in-memory one, while holding the write
   * lock. The stored copy is then written with toJson(policy). When nothing valid is stored,
   * nothing changes and no event is raised.
   */
  fun updateGpsPolicyData(context: Context, policy: FullPolicy, andStore: Boolean): ConfigurationStore {
    return this.also {
      readWriteLock.writeLock().lock()
      val json = restoreJsonArray(context, GPS_POLICY_STORAGE, 0L)
      val changed = LocationPolicyData().fromJson(json, false).takeIf { it.isValid() }?.let {
        locationPolicyData = it
        if (andStore) {
          storeJsonArray(context, GPS_POLICY_STORAGE, it.toJson(policy))
        }
        true
      } ?: false
      readWriteLock.writeLock().unlock()
      if (changed) {
        registrar.call(GPS_POLICY_CONFIGS_CHANGED_EVENT)
      }
    }
  }

  /**
   * Read-only views; the setters cast each one back to MutableLiveData to post.
   */
  data class LiveDataItems(
    val orgConfigs: LiveData<OrgConfigData>,
    val userDetails: LiveData<UserDetails>,
    val dynamicState: LiveData<UserUpdates>,
  )

  /**
   * Created on first access. postValue hands values to the main thread, so observers may see only
   * the last of several quick updates.
   */
  val liveData: LiveDataItems by lazy {
    LiveDataItems(MutableLiveData(), MutableLiveData(), MutableLiveData())
  }
}
