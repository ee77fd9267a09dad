package geo

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import com.belrorix.android.apis.utils.threading.JobManager
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Performs reverse geocoding to turn a location into something humans have a chance to understand.
 */
class ReverseGeocoder(private val context: Context) {
    private val cache by lazy { AddressCache() }

    /** Reverse geocodes the given location in the background; onDone receives the address, or null if none was found. */
    fun reverseGeocode(location: Location, onDone: (Address?) -> Unit) {
        inProgress.compareAndSet(false, true)
        // Geocoder lookups block on network I/O, so the work runs as a submitted job rather than
        // on the caller's thread.
        JobManager.submit { geocodeAndReport(location, onDone) }
    }

    private fun geocodeAndReport(location: Location, onDone: (Address?) -> Unit) {
        // A cached address within 10 metres is reported without calling Geocoder.
        val cached = cache.findAddress(location)
        if (cached != null) {
            onDone(cached)
            return
        }
        try {
            // Requests at most one result; a null or empty list reports null to onDone.
            val found: List<Address>? = Geocoder(context, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)
            val first = found?.getOrNull(0)
            if (first != null) {
                cache.store(location, first)
            }
            onDone(first)
        }
        catch (e: IOException) {
            e.printStackTrace()
            onDone(null)
        }
        finally {
            inProgress.set(false)
        }
    }

    companion object {
        /** Set while a reverse geocode operation runs. */
        private val inProgress = AtomicBoolean(false)

        /** Convert the address into a string. */
        fun formatAddress(address: Address?, separator: String = "\n", fallback: String = ""): String {
            // Returns fallback for a null address or one with no address lines.
            return if (address != null && address.maxAddressLineIndex >= 0) (0..address.maxAddressLineIndex).joinToString(separator) { address.getAddressLine(it) } else fallback
        }
    }

    private class AddressCache {
        /** Returns the cached address closest to the location if it lies within 10 metres. */
        fun findAddress(location: Location): Address? {
            // The nearest entry is used only if it is strictly closer than 10 metres; distanceTo
            // measures in metres.
            lock.readLock().lock()
            val found = entries
                .minByOrNull { it.location.distanceTo(location) }
                ?.takeIf { it.location.distanceTo(location) < 10 }
                ?.address
            lock.readLock().unlock()
            return found
        }

        fun store(location: Location, address: Address) {
            lock.writeLock().lock()
            entries.add(GeoPair(location, address))
            lock.writeLock().unlock()
        }

        companion object {
            /**
             * Held in the companion object, so every cache and every ReverseGeocoder instance
             * shares these entries.
             */
            private val entries = ConcurrentLinkedQueue<GeoPair>()
            private val lock = ReentrantReadWriteLock()
        }

        private data class GeoPair(val location: Location, val address: Address)
    }
}
