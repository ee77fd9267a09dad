/*
 * Fetches dashboard data over HTTP and stores it in the shared DashboardTasksModel singleton.
 * Tasks can be loaded two ways. fetchTasks is guarded against overlapping calls and reports
 * success or failure through an optional LiveData. ioFetchTasks has no guard, reports nothing, and
 * commits the tasks on the main thread. fetchMapData sends a bounding-box query on the caller's
 * thread and fills the model's POIs, incidents and users, hiding what the permission profile does
 * not allow. The two busy flags live in the companion object, so every instance shares them.
 */
package com.belrorix.android.apis.model.dashboard

import android.content.Context

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData

import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.dashboard.data_structs.IncidentDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.PoiDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.TaskDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.UsersDescriptor
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.model.transport.appendUserIdQuery
import com.belrorix.android.apis.utils.threading.VerboseStopwatch

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

import json.JsonParser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MapDataFetcher(context: Context) {
    /**
     * Set in init from the application context, so coroutines launched here hold no reference to
     * the caller's Activity or Fragment.
     */
    private val context: Context
    private val chronometer: VerboseStopwatch =
        VerboseStopwatch(LOG_TAG, "MapDataFetcher")

    init{
        this.context = context.applicationContext
    }

    fun fetchTasks(
        result: MutableLiveData<Boolean?>? = null,

        lifeCycleScope: LifecycleCoroutineScope
    ) {
        // Only one task fetch runs at a time across all instances. A call made while one is
        // running returns at once, and its result LiveData never receives a value.
        if (!fetchingTasks.compareAndSet(false, true))
            return

        lifeCycleScope.launch(Dispatchers.IO) {
            try {
                val inst = HttpTransceiver()
                val builder = UriComposer()
                    .appendPath("MobileApp/QueryDashboard/json/#org/#org")
                    .appendUserIdQuery("MobileUserId")
                val res = inst.get(builder.toString())
                if (res.isSuccess) {
                    val parser = JsonParser(res.dataAsJson)
                    parser.getArrayParser("DashboardQueryResponseItems")
                        .getObjects(TaskDescriptor::class.java)
                        .let {
                            // Here commitTasks runs on the IO thread, whereas ioFetchTasks commits
                            // on the main thread.
                            DashboardTasksModel.getInstance().setTasks(it).commitTasks(context)
                        }
                    fetchTasksPostResultValue(result, lifeCycleScope, true)
                } else fetchTasksPostResultValue(result, lifeCycleScope, false)
            } catch (e: Exception) {
                // Any exception, including a JSON parse failure, is reported as false.
                fetchTasksPostResultValue(result, lifeCycleScope, false)
            } finally {
                // Clearing the flag in finally lets the next fetchTasks proceed even after an
                // exception or cancellation.
                fetchingTasks.set(false)
            }
        }
    }

    private fun fetchTasksPostResultValue(
        result: MutableLiveData<Boolean?>? = null,
        scope: LifecycleCoroutineScope,
        value:Boolean) {
        // LiveData.setValue must be called on the main thread, so the value is posted through a
        // Main launch. With a null result nothing is notified.
        scope.launch(Dispatchers.Main) {
            result?.setValue( value)
        }
    }

    /**
     * Unlike the task fetches, this launches no coroutine, so the request runs on whichever thread
     * calls it.
     */
    fun fetchMapData(neLon: Double, neLat: Double, swLon: Double, swLat: Double) {
        // This flag is separate from the task flag, so a map fetch and a task fetch can overlap,
        // but two map fetches cannot.
        if (!fetchingMap.compareAndSet(false, true))
            return
        try {
            val inst = HttpTransceiver()
            val builder = UriComposer()
                .appendPath("MobileApp/QueryDashboardMap/json/#org/#org")

            builder.appendQueryParameter("MobileUserId", ConfigurationStore.getInstance().userId.toString())
            builder.appendQueryParameter("NorthEastCornerLat", neLon.toString())
            builder.appendQueryParameter("NorthEastCornerLong", neLat.toString())
            builder.appendQueryParameter("SouthWestCornerLat", swLon.toString())
            builder.appendQueryParameter("SouthWestCornerLong", swLat.toString())
            val res = inst.get(builder.build().toString())
            if (res.isSuccess) {
                // Permissions are checked only after a successful response. When they are denied,
                // empty lists replace the server data so the model drops any earlier entries.
                val canSeeIncident = PermissionProfileResolver().canSeeIncidentsInMap()
                val canSeeUsers = PermissionProfileResolver().canSeeUsersInMap()
                val p = JsonParser(res.dataAsJson)
                val pois = p.getArrayParser("Pois").getObjects(PoiDescriptor::class.java)
                val incidents = if (canSeeIncident)
                                    p.getArrayParser("DashboardIncidents").getObjects(IncidentDescriptor::class.java)
                                else
                                    ArrayList<IncidentDescriptor>()
                // Without incident permission the count is forced to 0, matching the empty
                // incident list.
                val numOfIncidentsInArea = if (canSeeIncident) p.getInt("NumOfIncidentsInArea", -1)
                                            else 0
                val userDescriptors =   if (canSeeUsers)
                                            p.getArrayParser("DashboardMobileUsers").getObjects(UsersDescriptor::class.java)
                                        else
                                            ArrayList<UsersDescriptor>()
                // All four setters run only on success, so the model is updated as a whole or not
                // at all.
                DashboardTasksModel.getInstance()
                    .setPois(pois)
                    .setDashboardIncidents(incidents)
                    .setDashboardMobileUsers(userDescriptors)
                    .setIncidentsInYourArea(numOfIncidentsInArea)
            }
        } catch (e: Exception) {
            // Failures are ignored; the model keeps its previous map data
        } finally {
            // Reset in finally so a thrown request or parse error does not block later map
            // fetches.
            fetchingMap.set(false)
        }
    }

    // Fetches the tasks on the IO dispatcher and commits them to the model on the main thread
    fun ioFetchTasks(validViewLifecycleScope: LifecycleCoroutineScope) {
        validViewLifecycleScope.launch(Dispatchers.IO) {
            // Declared outside the try so both are assigned inside it and read after it. Any throw
            // returns before they are used.
            val res: HttpRetcode
            val tasks: List<TaskDescriptor>
            try {
                val inst = HttpTransceiver()
                val builder = UriComposer()
                    .appendPath("MobileApp/QueryDashboard/json/#org/#org")
                    .appendUserIdQuery("MobileUserId")
                res = inst.get(builder.toString())
                val parser = JsonParser(res.dataAsJson)
                tasks = parser
                    .getArrayParser("DashboardQueryResponseItems")
                    .getObjects(TaskDescriptor::class.java)
            } catch (t: Throwable) {
                // Errors are swallowed, so the model stays unchanged and no caller is notified.
                return@launch
            }
            // The body is parsed before isSuccess is checked. A failed response whose body does
            // not parse therefore leaves through the catch.
            if (res.isSuccess) {
                // The Main launch uses the same lifecycle scope, so it is cancelled with the view
                // lifecycle.
                validViewLifecycleScope.launch(Dispatchers.Main) {
                    DashboardTasksModel.getInstance()
                        .setTasks(tasks)
                        .commitTasks(context)
                }
            }
        }
    }


    /**
     * Shared by all MapDataFetcher instances, so the guards hold application-wide.
     */
    companion object {
        private const val LOG_TAG = "MapDataFetcher"
        private val fetchingTasks = AtomicBoolean(false)
        private val fetchingMap = AtomicBoolean(false)
    }
}
