package models

import com.google.gson.JsonArray

/**
 * A day of a chat card's time-slot picker (app.ui.adapters.TimeSlotAdapter) and its times.
 */
data class TimeSlotDay(val date: String?, val times: JsonArray?)
