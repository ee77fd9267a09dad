/*
 * Shows a debug list that switches between detected intersections and recorded locations, both
 * supplied by IntersectionsViewModel. onCreate passes the optional UserData from the launch intent
 * to the view model and starts a config load that refreshes the data. It then forwards each
 * view-model list into a local LiveData, but only while the matching radio button is checked. That
 * local LiveData feeds TestListAdapter, which swaps its whole array inside a UI coroutine. Buttons
 * start a refresh, a database share and the adding of fake almanac entries, and analyser progress
 * drives the busy indicator.
 */
package com.belrorix.android.apis.features.proximity.intersections.test

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.sydalio.android.ViewHooks
import androidx.recyclerview.widget.RecyclerView
import app.databinding.IntersectionTestLocationBinding
import app.databinding.IntersectionsItemBinding
import app.databinding.IntersectionsTestBinding
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.proximity.intersections.model.IntersectionsConfigRepo
import com.belrorix.android.apis.features.proximity.intersections.model.PathsAnalyserProgress
import com.belrorix.android.apis.utils.coroutines.launchUI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IntersectionsTestActivity : AppCompatActivity() {
    companion object {
        private const val USER_DATA_EXTRA = "UserData"

        /**
         * Returns the same intent with the parcelable stored under the private key, so callers
         * attach data exactly where onCreate reads it.
         */
        fun userDataExtra(intent : Intent, userData: UserData) : Intent = intent.putExtra(USER_DATA_EXTRA, userData)
    }
    /**
     * The parcel constructor must read fields in the order writeToParcel writes them: string,
     * string, long, string; a null string is read back as empty.
     */
    data class UserData (val serverPrefix : String, val userName : String, val orgId : Long, val token : String) : Parcelable {
        constructor(parcel: Parcel) : this(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readLong(),
                parcel.readString() ?: "") {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(serverPrefix)
            parcel.writeString(userName)
            parcel.writeLong(orgId)
            parcel.writeString(token)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The Parcelable machinery needs this companion to be named CREATOR to rebuild UserData
         * from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<UserData> {
            override fun createFromParcel(parcel: Parcel): UserData = UserData(parcel)
            override fun newArray(size: Int): Array<UserData?> = arrayOfNulls(size)
        }
    }

        /**
         * Has two row kinds; the view type is the layout resource id itself, so onCreateViewHolder
         * can pass viewType straight to inflate.
         */
        private class TestListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            class IntersectionVH(view: View) : RecyclerView.ViewHolder(view) {
                val dates: TextView = IntersectionsItemBinding.bind(view).intersectionsItemDates
                val address: TextView = IntersectionsItemBinding.bind(view).intersectionsItemAddress
            }

            class LocationsVH(view: View) : RecyclerView.ViewHolder(view) {
                val date: TextView =
                        IntersectionTestLocationBinding.bind(view).intersectionTestLocationDate
                val source: ImageView =
                        IntersectionTestLocationBinding.bind(view).intersectionTestSourceType
                val coordinates: TextView =
                        IntersectionTestLocationBinding.bind(view).intersectionTestLocationAddress
            }

            /**
             * Always replaced whole by submitList and never changed in place.
             */
            private var content: Array<IntersectionsViewModel.ListData> = emptyArray()

            /**
             * Formats epoch milliseconds as day.month hour:minute in the default time zone, e.g.
             * 14.03 09:05, building a new formatter on every call.
             */
            private fun formatTs(ts: Long): String = SimpleDateFormat("dd.MM HH:mm", Locale.ENGLISH).format(
                    Date(ts))

            fun getItem(position: Int): IntersectionsViewModel.ListData = content[position]
            override fun getItemCount(): Int = content.size
            /**
             * This when returns a value with no else branch, so ListData must be a sealed type
             * whose only subtypes are these two.
             */
            override fun getItemViewType(position: Int): Int {
                return when (getItem(position)) {
                    is IntersectionsViewModel.ListData.IntersectionItem -> R.layout.intersections_item_layout
                    is IntersectionsViewModel.ListData.LocationItem -> R.layout.intersections_last_location_item_layout
                }
            }

            @SuppressLint("SetTextI18n")
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = getItem(position)
                // The holder class comes from getItemViewType for the same position, so each cast
                // below matches the row's item type.
                when (holder) {
                    is IntersectionVH -> {
                        val item = item as IntersectionsViewModel.ListData.IntersectionItem
                        holder.address.text = item.address
                        // The start and the inclusive end of the time range go on two lines of the
                        // same text view.
                        holder.dates.text =
                                formatTs(item.tsRange.start) + "\n" + formatTs(item.tsRange.endInclusive)
                    }

                    is LocationsVH -> {
                        val item = item as IntersectionsViewModel.ListData.LocationItem
                        // Coordinates are shown raw, with no rounding, as lat,lon.
                        holder.coordinates.text = "${item.lat},${item.lon}"
                        holder.date.text = formatTs(item.ts)
                        // The icon is picked from the provider name, and any provider other than
                        // GPS, network or fused gets the generic texture icon.
                        holder.source.setImageResource(
                                when (item.providerName) {
                            LocationManager.GPS_PROVIDER -> R.drawable.ic_baseline_gps_fixed_24
                            LocationManager.NETWORK_PROVIDER -> R.drawable.ic_wifi_black_24dp
                            LocationManager.FUSED_PROVIDER -> R.drawable.ic_baseline_link_24
                            else -> R.drawable.ic_texture_black_24dp
                        }
                        )
                    }
                }
            }

            override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
            ): RecyclerView.ViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // Any other view type throws, which can only happen if getItemViewType starts
                // returning a new layout.
                return if (viewType == R.layout.intersections_item_layout) {
                    val root: View = layoutInflater.inflate(viewType, parent, false)
                    IntersectionVH(root)
                } else if (viewType == R.layout.intersections_last_location_item_layout) {
                    val root: View = layoutInflater.inflate(viewType, parent, false)
                    LocationsVH(root)
                } else {
                    throw RuntimeException("WTF")
                }
            }

            // The content is swapped inside a UI coroutine
            fun submitList(list: List<IntersectionsViewModel.ListData>) {
                // Assignment and notify run together on the UI coroutine, so RecyclerView never
                // sees a count that differs from content; notifyDataSetChanged redraws every row.
                launchUI {
                    content = list.toTypedArray()
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Holds the list currently on screen; both display modes publish through it.
         */
        private val liveData: MutableLiveData<List<IntersectionsViewModel.ListData>> = MutableLiveData()
        private lateinit var binding: IntersectionsTestBinding
        /**
         * Created on first access by calling the factory's create directly with this activity, not
         * through a ViewModelProvider.
         */
        internal val viewModel: IntersectionsViewModel by lazy {
            IntersectionsViewModel.ViewModelFactory(
                    this
            ).create(
                    IntersectionsViewModel::class.java
            )
        }

        /**
         * Clears fake almanac entries before refreshing, and falls back to a fixed URL when the
         * config repo has no repository URL.
         */
        private suspend fun loadConfig() {
            viewModel.deleteFakeAlmanacEntries()
            val url = IntersectionsConfigRepo.get().locationRepositoryUrl
                    ?: "https://locations.example/19/Locations.json"
            viewModel.refreshAndCross(url)
        }

        override fun attachBaseContext(newBase: Context) {
            // The base context is wrapped by ViewHooks before the superclass stores it.
            super.attachBaseContext(ViewHooks.wrapContext(newBase))
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            binding = IntersectionsTestBinding.inflate(layoutInflater)
            setContentView(binding.root)

            // This is null when the activity starts without the extra; the share action then does
            // nothing.
            val userData: UserData? = this.intent?.getParcelableExtra(USER_DATA_EXTRA)
            viewModel.environmentData = userData

            // The config load runs alongside the setup below, and the observers registered later
            // still receive its results because LiveData hands new observers the latest value.
            launchUI {
                loadConfig()
            }
            val adapter = TestListAdapter()
            binding.listContainer.adapter = adapter
            liveData.observe(this) {
                if (it != null) {
                    adapter.submitList(it)
                }
            }
            // Switching mode re-posts the current snapshot of the chosen list, and a null snapshot
            // becomes an empty list so the previous rows are cleared.
            binding.testModeGroup.setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.intersectionsTestRBIntersections -> {
                        liveData.postValue(
                                (viewModel.encountersLiveData.value
                                        ?: emptyList<IntersectionsViewModel.ListData.IntersectionItem>()))
                    }
                    R.id.intersectionsTestRBDisplayLocations -> {
                        liveData.postValue(
                                (viewModel.locationHistoryLiveData.value
                                        ?: emptyList<IntersectionsViewModel.ListData.LocationItem>()))
                    }
                }
            }
            // Updates pass through only while intersections mode is checked, so updates to the
            // hidden list don't replace the one on screen.
            viewModel.encountersLiveData.observe(this) {

                if (it != null && binding.testModeGroup.checkedRadioButtonId == R.id.intersectionsTestRBIntersections) {
                    liveData.postValue(it)
                }
            }
            viewModel.locationHistoryLiveData.observe(this) {
                if (it != null && binding.testModeGroup.checkedRadioButtonId == R.id.intersectionsTestRBDisplayLocations) {
                    liveData.postValue(it)
                }
            }
            // The spinner shows and refresh is disabled only while the state is IN_PROGRESS; any
            // other state hides the spinner and enables the button.
            viewModel.facade.analyserProgress.observe(this) {
                val isInProgress = it == PathsAnalyserProgress.IN_PROGRESS
                binding.refreshBusy.visibility = if (isInProgress) View.VISIBLE else View.GONE
                binding.refreshButton.isEnabled = !isInProgress
            }

            binding.refreshButton.setOnClickListener {
                launchUI {
                    viewModel.refresh()
                }
            }
            binding.shareDatabaseButton.setOnClickListener {
                // The disabled button is tilted as a busy sign and is restored after shareDBase
                // returns.
                it.isEnabled = false
                it.rotationX = 30f
                launchUI {
                    if (userData == null) return@launchUI
                    viewModel.shareDBase(this@IntersectionsTestActivity, userData)
                    it.rotationX = 0f
                    it.isEnabled = true
                }
            }
            binding.fakeAlmanacButton.setOnClickListener {
                // The button stays disabled until addFakeAlmanacEntries finishes, so repeated taps
                // can't start overlapping inserts.
                it.isEnabled = false
                launchUI {
                    viewModel.addFakeAlmanacEntries()
                    it.isEnabled = true
                }
            }
        }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        // ViewHooks sees each view name and its attributes before the default inflation runs.
        ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }
}
