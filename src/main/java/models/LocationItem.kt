package models

/**
 * A place the chat's location suggestions offer (app.ui.adapters.LocationSuggestionAdapter): the
 * titles shown first to last, its address and its coordinates as text.
 */
data class LocationItem(
    val title: String?,
    val secondaryTitle: String?,
    val tertiaryTitle: String?,
    val fallbackTitle: String?,
    val address: String?,
    val latitude: String?,
    val longitude: String?
)
