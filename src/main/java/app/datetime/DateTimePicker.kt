/*
 * Shows a date dialog and, after a date is chosen, a time dialog, then returns both as one
 * Calendar.
 */
package app.datetime

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import java.text.DateFormat
import java.util.Calendar

/**
 * Lets the user pick a date, then a time of day, in the local time zone. Dismissing either dialog
 * without choosing reports to cancelCallback.
 */
class DateTimePicker(private val context: Context, private val cancelCallback: CancelCallback? = null) {

    interface CancelCallback {
        fun onCancel()
    }

    fun pickDateTime(onPicked: (Calendar) -> Unit) {
        val now = Calendar.getInstance()
        // Both dialogs open on the current date and time.
        DatePickerDialog(context, { _, year, month, day ->
            TimePickerDialog(context, { _, hour, minute ->
                val picked = Calendar.getInstance()
                // month is zero-based in both the dialog and Calendar; seconds are zeroed here.
                picked.set(year, month, day, hour, minute, 0)
                // Calendar.set leaves milliseconds from getInstance, so they are cleared apart.
                picked.set(Calendar.MILLISECOND, 0)
                onPicked(picked)
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(context)).apply {
                setOnCancelListener { cancelCallback?.onCancel() }
            }.show()
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).apply {
            setOnCancelListener { cancelCallback?.onCancel() }
        }.show()
    }

    /**
     * Medium date and short time in the default locale.
     */
    fun formatDateTime(calendar: Calendar): String =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(calendar.time)
}
