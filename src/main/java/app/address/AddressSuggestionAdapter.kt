package app.address

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.util.LruCache
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.belrorix.android.apis.model.transport.HttpTransceiver
import time.Clock
import geo.AddressSummary
import org.json.JSONObject
import java.util.Locale

class AddressSuggestionAdapter(val context: Context) : BaseAdapter(), Filterable {


    companion object

    /**
     * Summaries are built once, on the first getResults call; addresses added after that call do
     * not appear in them.
     */
    class GeocodeResult(addresses: List<Address>) {
        private val addresses = ArrayList<Address>(addresses)

        private val lazyResults = lazy {
            computeResults()
        }

        private fun computeResults() : List<AddressSummary> = addresses.map { AddressSummary(it) }

        fun addAddresses(items: List<Address>) {
            addresses.addAll(items)
        }

        fun getResults(): List<AddressSummary> {
            return lazyResults.value
        }

        fun getAddresses() : ArrayList<Address> {
            return addresses
        }

        fun hasNoAddresses() = addresses.isEmpty()
    }

    private val addressFilter = AddressFilter()
    /**
     * Holds up to 100 queries, keyed by exact text. Empty results are cached too, so a query that
     * found nothing is not looked up again while its entry remains.
     */
    val cache = LruCache<String, GeocodeResult>(100)

    var items: List<AddressSummary> = listOf()

    override fun getFilter(): AddressFilter {
        return addressFilter
    }

    override fun getItem(position: Int): AddressSummary {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount() = items.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = (convertView ?: View.inflate(context, android.R.layout.simple_list_item_1, null)) as TextView
        view.text = getItem(position).format()
        return view
    }

    inner class AddressFilter : Filter() {
        private var backoffUntil = 0L

        private fun geocode(address: String): GeocodeResult {
            val result = GeocodeResult(listOf())
            // This runs on the Filter worker thread, so the 400 ms pause holds up only this
            // lookup, not the UI.
            Thread.sleep(400L)
            val nativeAddresses = Geocoder(context, Locale.getDefault()).getFromLocationName(address, 40)
            result.addAddresses(nativeAddresses.orEmpty())
            // fall back to the web geocoder when the platform geocoder finds nothing
            if (result.hasNoAddresses()) {
                val webResult = geocodeWeb(address)
                // A null web result adds no addresses.
                result.addAddresses(webResult?.getAddresses().orEmpty())
            }
            return result
        }

        private fun geocodeWeb(address: String): GeocodeResult? {
            val url = Uri.parse("https://maps.googleapis.com/maps/api/geocode/json").buildUpon()
                    .appendQueryParameter("address", address)
                    .appendQueryParameter("language", Locale.getDefault().toString())
                    .toString()
            var result: GeocodeResult? = null
            val json = HttpTransceiver().get(url, HttpTransceiver.genericJsonAttributes(), null).dataAsJson
            when (json.optString("status")) {
                // remember when the quota was exceeded
                "OVER_QUERY_LIMIT" -> backoffUntil = Clock.now()
                "OK" -> {
                    val addressArray = json.optJSONArray("address_components")
                    if (addressArray != null) {
                        val rawAddresses = (0 until addressArray.length()).map { addressArray.optJSONObject(it) }
                        result = GeocodeResult(rawAddresses.mapNotNull { parseAddress(it) })
                    }
                }
                else -> {
                }
            }
            return result
        }

        private fun parseAddress(element: JSONObject): Address {
            val address = Address(Locale.getDefault())

            val addressArray = element.optJSONArray("address_components")
            val components = addressArray?.let { array ->
                (0 until array.length()).mapNotNull { array.getJSONObject(it) }
            } ?: listOf()
            val lines = components.mapNotNull { it.optString("short_name") }

            // Each component's short name becomes one address line, kept in array order.
            lines.forEachIndexed { index, text ->
                address.setAddressLine(index, text)
            }


            // -1000.0 stands in when geometry is absent; it is outside every valid latitude and
            // longitude.
            address.latitude = element.optJSONObject("geometry")?.optDouble("lat") ?: -1000.0
            address.longitude = element.optJSONObject("geometry")?.optDouble("lon") ?: -1000.0

            return address
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {

            val results = Filter.FilterResults()

                val name = constraint.toString()
                var result = cache.get(name)
                if (result == null) {
                    result = geocode(name)
                    cache.put(name, result)
                }
                results.values = result
                // getResults builds the summaries here on the worker thread, so publishResults
                // reads an already computed list.
                results.count = result.getResults().size


            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Null values, or values of any other type, give an empty list.
            items = results?.values.let { if (it is GeocodeResult) it.getResults() else listOf() }
            // An empty list invalidates the adapter; otherwise the views are refreshed.
            if (items.isEmpty()) notifyDataSetInvalidated() else notifyDataSetChanged()
        }
    }



}
