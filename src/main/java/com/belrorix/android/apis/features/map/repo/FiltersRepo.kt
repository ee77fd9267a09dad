/*
 * Keeps the map layer filter switches as LiveData booleans. Each one is seeded from shared
 * preferences and written back to them whenever its value changes. Callers read a single flag by
 * its string resource id or take a Filters snapshot. init and shutdown both reset the stored flags
 * to their defaults, with every layer shown except polygons; they write to preferences only and
 * leave the LiveData values as they are.
 */
package com.belrorix.android.apis.features.map.repo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.map.model.Filters
import com.belrorix.android.apis.model.storage.SPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FiltersRepo(val context: Context): Repo {

    companion object{
        private const val LOG_TAG = "FiltersRepo"
    }

    private val pref = SPrefs(context, LOG_TAG)

    /**
     * Map keys are string resource ids, and the stored preference key is the resolved string. A
     * missing preference defaults to true, except polygonFilter, which defaults to false.
     */
    val filtersMap: Map<Int, MutableLiveData<Boolean>> = mapOf(
        R.string.incidentsFilter
                to MutableLiveData(pref.getBoolean(context.getString(R.string.incidentsFilter), true)),
        R.string.respondersFilter
                to MutableLiveData(pref.getBoolean(context.getString(R.string.respondersFilter), true)),
        R.string.otherUsersFilter
                to MutableLiveData(pref.getBoolean(context.getString(R.string.otherUsersFilter), true)),
        R.string.unitsFilter
                to MutableLiveData(pref.getBoolean(context.getString(R.string.unitsFilter), true)),
        R.string.assetsFilter
                to MutableLiveData(pref.getBoolean(context.getString(R.string.assetsFilter), true)),
        R.string.poisFilter
                to MutableLiveData(pref.getBoolean(context.getString(R.string.poisFilter), true)),
        R.string.polygonFilter
                to MutableLiveData(pref.getBoolean(context.getString(R.string.polygonFilter), false))
    )

    init {
        filtersMap.forEach { (filter, liveData) ->
            GlobalScope.launch(Dispatchers.Main){
                // observeForever must be called on the main thread, hence Dispatchers.Main. The
                // observer is never removed, and it fires once on attach with the current value,
                // which rewrites that value to preferences. A null value is stored as false.
                liveData.observeForever {
                    val filterName: String = context.getString(filter)
                    pref.set(filterName, it ?: false)
                }
            }
        }
    }

    fun getFilter(key: Int): Boolean{
        // Unknown keys and null values both give false.
        return filtersMap[key]?.value ?: false
    }

    /**
     * polygonFilter is not copied into Filters, and absent or null flags become false.
     */
    fun getFilters(): Filters{
        return Filters().also {filters ->
            filters.showIncidents = filtersMap[R.string.incidentsFilter]?.value ?: false
            filters.showResponder = filtersMap[R.string.respondersFilter]?.value ?: false
            filters.showUsers = filtersMap[R.string.otherUsersFilter]?.value ?: false
            filters.showUnits = filtersMap[R.string.unitsFilter]?.value ?: false
            filters.showAssets = filtersMap[R.string.assetsFilter]?.value ?: false
            filters.showPois = filtersMap[R.string.poisFilter]?.value ?: false
        }
    }

    /**
     * Writes the defaults to preferences only; the LiveData in filtersMap keep their current
     * values.
     */
    override suspend fun init() {
        pref.set(context.getString(R.string.incidentsFilter), true)
        pref.set(context.getString(R.string.respondersFilter), true)
        pref.set(context.getString(R.string.otherUsersFilter), true)
        pref.set(context.getString(R.string.unitsFilter), true)
        pref.set(context.getString(R.string.assetsFilter), true)
        pref.set(context.getString(R.string.poisFilter), true)
        pref.set(context.getString(R.string.polygonFilter), false)
    }

    /**
     * Same reset as init, so the next construction seeds every filter from its default.
     */
    override suspend fun shutdown() {
        pref.set(context.getString(R.string.incidentsFilter), true)
        pref.set(context.getString(R.string.respondersFilter), true)
        pref.set(context.getString(R.string.otherUsersFilter), true)
        pref.set(context.getString(R.string.unitsFilter), true)
        pref.set(context.getString(R.string.assetsFilter), true)
        pref.set(context.getString(R.string.poisFilter), true)
        pref.set(context.getString(R.string.polygonFilter), false)
    }
}
