/*
 * Keeps the dashboard's tasks, POIs, mobile users and incidents in one process-wide instance,
 * saves them as a single JSON snapshot under "DashboardTasksStore", and tells weakly registered
 * listeners when they change. The setters replace list contents in place and neither save nor
 * notify, so callers follow them with commitTasks or commitMap, which save and then notify.
 * loadData restores the snapshot only if it is under 48 hours old, then commits both kinds of
 * data. Any lifecycle event shuts the instance down, deleting the snapshot and emptying the lists.
 */
package com.belrorix.android.apis.model.dashboard

import android.content.Context
import android.os.Bundle
import com.belrorix.android.apis.lifecycle.LifeCycleRegistrar
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.dashboard.data_structs.IncidentDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.PoiDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.TaskDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.UsersDescriptor
import com.belrorix.android.apis.model.storage.FileStorage
import com.belrorix.android.apis.utils.callbacks.WeakRegister
import time.Clock
import json.JsonArrayWrapper
import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONArray
import java.util.ConcurrentModificationException
import kotlin.math.max

/**
 * The constructor is private, so instances come only from getInstance.
 */
class DashboardTasksModel private constructor() {


    /**
     * getTasks hands out this same list rather than a copy, so callers see later clears and
     * refills.
     */
    private val tasks: ArrayList<TaskDescriptor> = ArrayList()

    val pois = ArrayList<PoiDescriptor>()

    var dashboardMobileUsers: ArrayList<UsersDescriptor> = ArrayList()

    var dashboardIncidents: ArrayList<IncidentDescriptor> = ArrayList()


    private var fileStorage: FileStorage? = null

    /**
     * This value is clamped when read rather than when set; see getIncidentsCount.
     */
    private var incidentsInYourArea : Int = 0


    private val registrar = Registrar()


    interface OnDataReadyListener {
        fun onTasksChange(tasks: ArrayList<TaskDescriptor>)
        fun onMapChange(
            dashboardIncidents: ArrayList<IncidentDescriptor>?,
            dashboardMobileUsers: ArrayList<UsersDescriptor>?,
            pois: ArrayList<PoiDescriptor>
        )
    }


    companion object {
        private var instance: DashboardTasksModel? = null

        fun getInstance(): DashboardTasksModel {
            // The instance is created lazily, and it is created again after shutdown has nulled
            // it, registering a new lifecycle listener in init.
            val it = instance ?: DashboardTasksModel().also {
                instance = it
            }

            return it
        }

        /**
         * This deletes the stored snapshot through clear, stops lifecycle events and drops the
         * instance, so the next getInstance starts empty.
         */
        @Synchronized
        fun shutdown() {
            instance?.let {
                it.clear()
                LifeCycleShell.registrar.unregisterListener(it.lifeCycleListener)
            }
            instance = null
        }
    }


    /**
     * Properties and init blocks run in textual order, so this must stay above init or a null
     * listener would be registered.
     */
    private val lifeCycleListener = LifeCycleListener()

    init {
        LifeCycleShell.registrar.registerListener(lifeCycleListener)
    }

    /**
     * Every event, whatever its type, causes a full shutdown; countDown then signals the registrar
     * that handling is done.
     */
    private class LifeCycleListener : LifeCycleRegistrar.EventListener {
        override fun onEvent(
            event: LifeCycleRegistrar.ShutdownEvents,
            bundle: Bundle,
            markDone: LifeCycleRegistrar.EventLatch
        ) {
            shutdown()
            markDone.countDown()
        }
    }

    /**
     * Both overloads send to every listener registered under the "DataReady" key, so each listener
     * receives both task and map updates.
     */
    private inner class Registrar : WeakRegister<OnDataReadyListener>() {

        fun call(tasks: ArrayList<TaskDescriptor>) {

            getCallees("DataReady").forEach {
                it.onTasksChange(tasks)
            }

        }

        fun call(
            incidents: ArrayList<IncidentDescriptor>?,
            users: ArrayList<UsersDescriptor>?,
            pois: ArrayList<PoiDescriptor>
        ) {

            getCallees("DataReady").forEach {
                it.onMapChange(incidents, users, pois)
            }

        }

    }

    /**
     * The destination is emptied before the parsed objects are added, so the old contents are
     * replaced, not merged. The returned collection is not used by loadData.
     */
    private fun <T: JsonSerializable>populateWithArray(
        from: JsonArrayWrapper,
        dest: MutableCollection<T>,
        cls: Class<T>
    ) : Collection<T> {
        val array = from.getObjects(cls)
        dest.clear()
        dest.addAll(array)
        return array
    }


    /**
     * The current time is stored as "Date", which loadData uses for its age check. If a list
     * changes while it is being serialized, the exception is caught before writeJson runs, so
     * nothing is written.
     */
    @Synchronized
    private fun saveData(context: Context) {

        try {

            (fileStorage ?: FileStorage(context).also {
                fileStorage = it
            }).writeJson(
                "DashboardTasksStore",
                JsonObjectBuilder(
                    "Date" to System.currentTimeMillis(),
                    "Tasks" to toJsonArray(tasks),
                    "Pois" to toJsonArray(pois),
                    "users" to toJsonArray(dashboardMobileUsers),
                    "incidents" to toJsonArray(dashboardIncidents)
                ).getJson()
            )
        } catch (e: ConcurrentModificationException) { }

    }

    /**
     * A null list gives an empty JSONArray instead of a missing key.
     */
    private fun <T: JsonSerializable>toJsonArray(list: ArrayList<T>?): JSONArray {
        return list?.let {

            val array = JSONArray()

            list.forEach { it.toJson().let {
                array.put(it)
            } }

            array
        } ?: JSONArray()
    }




    /**
     * fileStorage is reset to null, so the next save or load creates a new FileStorage.
     */
    @Synchronized
    fun clear() : DashboardTasksModel {

        fileStorage?.delete("DashboardTasksStore")
        fileStorage = null

        tasks.clear()
        pois.clear()
        dashboardMobileUsers.clear()
        dashboardIncidents.clear()

        return this
    }


    /**
     * Every list is saved, not only the map data, and only onMapChange is sent.
     */
    fun commitMap(context: Context) : DashboardTasksModel {

        saveData(context)

        registrar.call(dashboardIncidents, dashboardMobileUsers, pois)

        return this
    }

    fun commitTasks(context: Context) : DashboardTasksModel {

        saveData(context)

        registrar.call(tasks)

        return this
    }


    /**
     * For example, 7 with 3 incidents gives 3, and -2 gives 0.
     */
    fun getIncidentsCount() =
        incidentsInYourArea.coerceIn(0..dashboardIncidents.size)

    @Synchronized
    fun getTasks() = tasks

    @Synchronized
    fun getUsersCount() : Int {

        val myUserId = ConfigurationStore.getInstance().userId

        // The count excludes the current user's own entry.
        return max(0, dashboardMobileUsers.count {
            it.getUserId() != myUserId
        })
    }








    /**
     * Returns null when nothing is stored or the stored object is empty. Returns this when data
     * exists, even if it is too old and the lists were left unchanged.
     */
    @Synchronized
    fun loadData(context: Context) : DashboardTasksModel? {

        val data = (fileStorage ?: FileStorage(context).also {
            fileStorage = it
        }).readJson(
            "DashboardTasksStore"
        )

        data?.let {
            if (it.length() > 0) it else null
        }?.also {

            val parser = JsonParser(it)

            // if age of data less then 2 days
            if (Clock.elapsedSince(
                    parser.getLong("Date", -1L)
                ) < 1000 * 60 * 60 * 48) {

                populateWithArray(parser.getArrayParser("Tasks"), tasks, TaskDescriptor::class.java)
                populateWithArray(parser.getArrayParser("Pois"), pois, PoiDescriptor::class.java)
                populateWithArray(parser.getArrayParser("users"), dashboardMobileUsers, UsersDescriptor::class.java)
                populateWithArray(parser.getArrayParser("incidents"), dashboardIncidents, IncidentDescriptor::class.java)


                // Each commit saves again with a new "Date", which resets the snapshot's age, and
                // then notifies listeners.
                commitMap(context)
                commitTasks(context)
            }

            return this
        }

        return null
    }


    fun setIncidentsInYourArea(incidentsInYourArea: Int) : DashboardTasksModel {
        this.incidentsInYourArea = incidentsInYourArea
        return this
    }

    fun setOnTasksListener(onTasksListener: OnDataReadyListener?) {
        // A null listener is ignored rather than clearing registrations.
        onTasksListener?.let { registrar.register("DataReady", it) }
    }

    @Synchronized
    fun setPois(pois: List<PoiDescriptor>) : DashboardTasksModel {
        this.pois.clear()
        this.pois.addAll(pois)
        return this
    }







    @Synchronized
    fun setTasks(newItems: List<TaskDescriptor>) : DashboardTasksModel {

        this.tasks.clear()
        newItems.toList().forEach { this.tasks.add(it) }

        return this
    }

    /**
     * This saves but does not notify listeners, unlike commitTasks.
     */
    @Synchronized
    fun setTasksAndSave(newItems: List<TaskDescriptor>, context: Context) : DashboardTasksModel {

        this.tasks.clear()
        newItems.toList().forEach { this.tasks.add(it) }

        saveData(context)

        return this
    }


    fun unsetOnTasksListener(onTasksListener: OnDataReadyListener) {
        registrar.unregister("DataReady", onTasksListener)
    }


    @Synchronized
    fun setDashboardIncidents(dashboardIncidents: List<IncidentDescriptor> ) : DashboardTasksModel {
        this.dashboardIncidents.clear()
        this.dashboardIncidents.addAll(dashboardIncidents)
        return this
    }


    @Synchronized
    fun setDashboardMobileUsers(dashboardMobileUsers: List<UsersDescriptor> ) : DashboardTasksModel {
        this.dashboardMobileUsers.clear()
        this.dashboardMobileUsers.addAll(dashboardMobileUsers)
        return this
    }
}
