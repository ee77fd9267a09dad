/*
 * Binds each placed SOS widget's button to launch SplashActivity with a fixed deep-link URI
 * carrying a panic query parameter.
 */
package com.belrorix.android.apis.ui.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.belrorix.android.apis.R
import com.belrorix.android.apis.ui.screens.SplashActivity

class SosWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val uri = Uri.Builder()
            .scheme("safeapp1")
            .authority("safeapp1")
            .appendQueryParameter("panic", "sometime")
            .build()

        for (appWidgetId in appWidgetIds) {

            val newIntent = Intent(
                context,
                SplashActivity::class.java
            )

            newIntent.data = uri
            // NEW_TASK is required when starting an activity from a receiver context; CLEAR_TOP
            // drops activities above an existing SplashActivity.
            newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

            val pendingIntent = PendingIntent.getActivity(
                context,
                0xFFF0.or(appWidgetId),
                newIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            val view = RemoteViews(context.packageName, R.layout.sos_widget_layout)

            view.setOnClickPendingIntent(R.id.friendly_button, pendingIntent)

            appWidgetManager.updateAppWidget(appWidgetId, view)
        }
    }
}
