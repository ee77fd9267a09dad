/*
 * Schedules wake-up alarms, checks location providers, battery optimisation and exact-alarm
 * permission, and registers broadcast receivers as not exported. It also turns a suspend Retrofit
 * call into a Resource and builds an error dialog from a ReporterAlert. The functions share no
 * state. Each one looks up the system service it needs from the Context it is passed.
 */
package com.belrorix.android.apis.features.common

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.os.Build
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.AlarmManagerCompat
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.belrorix.android.apis.features.reporter.utils.fromHtml
import com.belrorix.android.apis.utils.resource.Resource
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException
import retrofit2.Response

private const val LOG_TAG = "Ext"

fun scheduleExactAlarms(context: Context, pendingIntent: PendingIntent, scheduleVoidTime: Long) {
	(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).run {
		// From SDK 33 the exact alarm is set only if the app may schedule exact alarms; otherwise
		// nothing is scheduled at all. Below 33 the inexact idle-allowed call is used.
		if (Build.VERSION.SDK_INT >= 33) {
			if (canScheduleExactAlarms()) {
				AlarmManagerCompat.setExactAndAllowWhileIdle(this, AlarmManager.RTC_WAKEUP, scheduleVoidTime, pendingIntent)
			}
		} else {
			AlarmManagerCompat.setAndAllowWhileIdle(this, AlarmManager.RTC_WAKEUP, scheduleVoidTime, pendingIntent)
		}
	}
}

fun scheduleAlarm(context: Context, pendingIntent: PendingIntent, scheduleVoidTime: Long) {
	(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).run {
		AlarmManagerCompat.setAndAllowWhileIdle(this, AlarmManager.RTC_WAKEUP, scheduleVoidTime, pendingIntent)
	}
}

/**
 * Checks if the location services are switched on
 *
 * @param context - the activity context
 * @return [true] if location services are ON
 *
 * */
fun isLocationServicesOn(context: Context): Boolean = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).run {
	isProviderEnabled(LocationManager.GPS_PROVIDER) || isProviderEnabled(LocationManager.NETWORK_PROVIDER)
}

/**
 * RECEIVER_NOT_EXPORTED is a compile-time constant, so its value is inlined and the flags overload
 * can be called from SDK 26.
 */
@SuppressLint("InlinedApi")
fun Context.newRegisterReceiver(broadcastReceiver: BroadcastReceiver?, intentFilter: IntentFilter): Intent? =
	if (Build.VERSION.SDK_INT >= 26)
		registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
	else
		registerReceiver(broadcastReceiver, intentFilter)

fun isIgnoringBatteryOptimizations(context: Context): Boolean =
		(context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)


/**
 * Below SDK 33 this reports true.
 */
fun canScheduleExactAlarms(context: Context): Boolean = if (Build.VERSION.SDK_INT >= 33)
	(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()
else
	true


suspend fun <T> executeApiCall(data: T, apiCall: suspend () -> Response<T>): Resource<T> {
	// Declared outside the try so the catch block can still read the error body of a response that
	// was already received.
	var response: Response<T>? = null
	return try {
		response = apiCall()
		val message = "code[${response.code()}]: ${response.message()}"
		// A successful code with a null body still counts as an error and carries the fallback
		// data, for example "Response is empty: code[204]: No Content".
		if (response.isSuccessful) {
			response.body()?.run {
				return Resource.success(this)
			}
			return Resource.error("Response is empty: $message", data)

		} else
			return Resource.error("Error $message", data)
	} catch (t: Throwable) {
		// Rethrown so that coroutine cancellation propagates instead of being turned into an error
		// Resource.
		if (t is CancellationException) throw t
		val message = "${response?.errorBody()}" + t.message?.run { ": $this" }
		when (t) {
			is IOException -> Resource.error("IO: $message", data)
			is HttpException -> Resource.error("Http: $message", data)
			else -> Resource.error("Unknown: $message", data)
		}
	}
}

fun showErrorDialog(reporterAlert: ReporterAlert, context: Context, finishAction: () -> Unit) {
	val errorLayout = LayoutInflater.from(context).inflate(R.layout.reporter_generic_error, null)
	val alertDialog = AlertDialog.Builder(context).setView(errorLayout).create().apply {
		// Runs the alert's dismiss action whenever the dialog closes, whichever button closed it.
		reporterAlert.dismissAction?.run {
			setOnDismissListener {
				this.invoke()
			}
		}
		// Without a close button, back and outside taps cannot dismiss the dialog. The close view
		// is then made INVISIBLE at 231, so it keeps its layout space.
		if (reporterAlert.hasCloseButton == false) {
			setCancelable(false)
		}
		window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
	}

	errorLayout.run {
		findViewById<TextView>(R.id.errorTitleTextView).text = fromHtml(context, reporterAlert.title)
		findViewById<TextView>(R.id.errorTitleTextView).setTextColor(resources.getColor(
			if (reporterAlert.hasRedTitle == true) R.color.reporterErrorTitleRedTextColor else R.color.reporterErrorTitleRegularTextColor, null))
		// A body of -1 means no body resource, and the body view is removed.
		if (reporterAlert.body != -1) {
			var bodyText = "${fromHtml(context, reporterAlert.body)}"
			// The body resource text is used as a format string for value.
			reporterAlert.value?.let { bodyText = String.format(bodyText, it) }
			// With extraBody "timeout", "Failed" becomes "Failed: timeout".
			bodyText += reporterAlert.extraBody?.run { ": $this" } ?: ""
			findViewById<TextView>(R.id.errorBodyTextView).text = bodyText
		} else {
			findViewById<TextView>(R.id.errorBodyTextView).visibility = View.GONE
		}
		if (reporterAlert.icon != -1)
			findViewById<ImageView>(R.id.errorImageView).setImageResource(reporterAlert.icon)
		else {
			findViewById<ImageView>(R.id.errorImageView).visibility = View.GONE
		}
		findViewById<View>(R.id.closeViewGroup).setOnClickListener {
			alertDialog.dismiss()
		}
		findViewById<View>(R.id.closeViewGroup).visibility = if (reporterAlert.hasCloseButton == false) View.INVISIBLE else View.VISIBLE

		// With hasNoButton false and no other, only the single yes button shows. With hasNoButton
		// null or true and no other, only the container with no and yes shows. With other set,
		// both show, and the container's yes and separator are hidden at 254.
		findViewById<TextView>(R.id.yesSingleTextView).visibility = if (reporterAlert.hasNoButton != false && reporterAlert.other == null) View.GONE else View.VISIBLE
		findViewById<ViewGroup>(R.id.buttonsContainerViewGroup).visibility = if (reporterAlert.hasNoButton == false && reporterAlert.other == null) View.GONE else View.VISIBLE

		findViewById<TextView>(R.id.yesSingleTextView).also {
			it.text = fromHtml(context, reporterAlert.yes)
			it.setOnClickListener {
				alertDialog.dismiss()
				// finishAction runs when yesAction is absent or its result is null.
				if (reporterAlert.yesAction?.invoke() == null)
					finishAction()
			}
		}

		findViewById<TextView>(R.id.noTextView).also {
			it.text = fromHtml(context, reporterAlert.no)
			it.visibility = View.VISIBLE
			it.setOnClickListener {
				alertDialog.dismiss()
				reporterAlert.noAction?.invoke()
			}
		}
		findViewById<TextView>(R.id.yesTextView).also {
			it.visibility =
				if (reporterAlert.other == null) View.VISIBLE else View.GONE
			findViewById<View>(R.id.buttonsContainerViewGroupSeparator).visibility =
				it.visibility
			it.text = fromHtml(context, reporterAlert.yes)
			it.setOnClickListener {
				alertDialog.dismiss()
				if (reporterAlert.yesAction?.invoke() == null)
					finishAction()
			}
		}
		// The other button appears only when other text is given, and its action follows the same
		// null rule as yes.
		reporterAlert.other?.also {
			findViewById<TextView>(R.id.otherSingleTextView).also { button ->
				button.visibility = View.VISIBLE
				button.text = fromHtml(context, it)
				button.setOnClickListener {
					alertDialog.dismiss()
					if (reporterAlert.otherAction?.invoke() == null)
						finishAction()
				}
			}
		}
		alertDialog.show()
	}
}
