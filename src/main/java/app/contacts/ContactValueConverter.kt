/*
 * Converts contact values between stored forms and model types: location strings to and from
 * ExtendLocation through LocationUtils, and ContactType to and from its integer value.
 */
package app.contacts

import com.pelberen.sdk.models.contacts.ContactType
import com.pelberen.sdk.models.location.ExtendLocation

import app.util.LocationUtils

class ContactValueConverter {
    fun parseLocation(stringLocation: String?): ExtendLocation? = LocationUtils.parseLocation(stringLocation)
    fun formatLocation(location: ExtendLocation?): String? = LocationUtils.formatLocation(location)
    fun contactTypeFromValue(intType: Int): ContactType = run {
        ContactType.fromValue(
            intType
        )
    }
    fun contactTypeToValue(type: ContactType): Int = type.get()
}
