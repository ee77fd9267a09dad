package geo

import android.location.Address

/**
 * Helper class to convert addresses/positions into something that is human readable.
 */
class AddressSummary(val address: Address) {
    /**
     * Joins every address line with commas; with no lines, falls back to the country name and raw
     * coordinates.
     */
    fun format(): String =
            if (address.maxAddressLineIndex >= 0)
                (0..address.maxAddressLineIndex).joinToString(", ") { address.getAddressLine(it) }
            else
                "${address.countryName} (${address.latitude}, ${address.longitude})"
}
