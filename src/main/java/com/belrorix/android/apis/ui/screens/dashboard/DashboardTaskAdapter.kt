/*
 * Shows dashboard tasks in a RecyclerView, one cell per TaskDescriptor. The adapter keeps its own
 * copy of the list and replaces it whole through JobManager.runMain. Each bind fills a
 * TaskViewHolder differently for incidents and messages, and the holder keeps its task and
 * position so a click can be passed to the optional listener. A ConfigurationStore listener
 * registered in the constructor redraws all rows on org config updates and stays registered until
 * unregisterConfigListener is called.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import com.sydalio.android.ViewHooks
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.dashboard.data_structs.TaskDescriptor
import com.belrorix.android.apis.utils.locale.Localisation
import com.belrorix.android.apis.utils.threading.JobManager
import app.image.ImageLoader
import app.http.headers.ifNull
import time.RelativeTimeFormatter
import units.DistanceFormatter
import java.util.ArrayList

/**
 * An adapter to present a list of dashboard task items.
 */
class DashboardTaskAdapter(
    private val context: Context,
    private val imageCache: ImageLoader,
    tasks: ArrayList<TaskDescriptor>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The constructor's list and every updateTasks argument are copied in here, so later changes
     * to the caller's list show only after another updateTasks call.
     */
    private val tasks = ArrayList<TaskDescriptor>()
    var listener: OnTaskClickListener? = null
    /**
     * Read once at construction, so distances keep this unit system for the adapter's lifetime.
     */
    private val locale: String = Localisation.unitSystemName
    private val configListener = OrgConfigUpdateListener()

    init {
        // unregisterConfigListener removes this same listener instance.
        ConfigurationStore.getInstance().registrar.register("OrgConfigUpdatedEvent", configListener)
        updateTasks(tasks)
    }

    fun unregisterConfigListener() {
        ConfigurationStore.getInstance().registrar.unregister("OrgConfigUpdatedEvent", configListener)
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    /**
     * Binds the task at the given position to the holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An out-of-range position or an empty list skips binding and leaves the holder's old
        // content. The cast holds because onCreateViewHolder only creates TaskViewHolder.
        if (position < getItemCount()) {
            if (!tasks.isEmpty()) {
                val itemHolder = holder as TaskViewHolder
                val t = tasks[position]
                // setPosition runs after bind, so onClick reports the position from the latest
                // bind.
                itemHolder.bind(t).setPosition(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val localView = inflater.inflate(R.layout.one_synopsis_cell, parent, false)
        return TaskViewHolder(localView)
    }

    fun updateTasks(tasks: ArrayList<TaskDescriptor>) {
        // The copy and the redraw are handed to JobManager.runMain rather than run in the caller's
        // frame.
        JobManager.runMain(Runnable { this.replaceIncidentsWithoutRefresh(tasks) })
    }

    private fun replaceIncidentsWithoutRefresh(tasks: ArrayList<TaskDescriptor>) {
        this.tasks.clear()
        this.tasks.addAll(tasks)
        // Every row is rebound, since no finer change is reported.
        notifyDataSetChanged()
    }


    interface OnTaskClickListener {
        fun onTaskClick(position: Int, taskDescriptor: TaskDescriptor?)
    }

    /**
     * Holds the views of one task cell and reports clicks on it to the listener.
     */
    private inner class TaskViewHolder internal constructor(localView: View) :
        RecyclerView.ViewHolder(localView), View.OnClickListener {
        private var task: TaskDescriptor? = null

        private var position: Int = 0
        private val distanceText: TextView
        private val icon: ImageView
        private val kindText: TextView
        private val timeText: TextView
        private val pointIndicator: ImageView
        private val detailsText: TextView
        private val callerNameText: TextView

        init {
            icon = localView.findViewById<ImageView>(R.id.incidentKindImage)
            timeText = localView.findViewById<TextView>(R.id.synopsisListTime)
            distanceText = localView.findViewById<TextView>(R.id.synopsisListDist)
            kindText = localView.findViewById<TextView>(R.id.synopsisListItemKind)
            pointIndicator = localView.findViewById<ImageView>(R.id.synopsisCellPointToPointIndicator)
            detailsText = localView.findViewById<TextView>(R.id.synopsisListItemDetails)
            callerNameText = localView.findViewById<TextView>(R.id.synopsisListCallerName)
            localView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            if (listener != null) {
                // Before any bind, the listener receives a null task and position 0.
                listener!!.onTaskClick(position, this.task)
            }
        }

        fun setPosition(position: Int): TaskViewHolder {
            this.position = position
            return this
        }

        fun bind(t: TaskDescriptor): TaskViewHolder {
            task = t

            // Example: a timeStamp of 0 or below shows the unknownTime string, and a positive
            // stamp goes to RelativeTimeFormatter.
            timeText.setText(
                if (t.timeStamp > 0) RelativeTimeFormatter.format(
                    timeText.context, t.timeStamp
                ) else ViewHooks.getText(context, R.string.unknownTime)
            )

            // Only INCIDENT and MESSAGE set the icon, distance, kind, indicator and details views.
            // Any other type keeps what an earlier bind of this recycled holder left.
            when (task?.type) {
                TaskDescriptor.Type.INCIDENT -> {
                    imageCache.display(
                        t.iconUri?.toString(),
                        icon
                    )

                    distanceText.text = DistanceFormatter.formatDistance(
                        context.resources, Localisation.UnitSystem.parse(locale), t.distanceMeters
                    )
                    kindText.text = t.description
                    pointIndicator.setVisibility(if (t.hasIncidentWaypoints) View.VISIBLE else View.GONE)
                    detailsText.text= ifNull(t.locationDisplayName," ")

                }

                TaskDescriptor.Type.MESSAGE -> {
                    icon.setImageResource(R.drawable.dash_message_icon)
                    // Cleared so an earlier incident's distance does not remain on a message row.
                    distanceText.text= ""
                    kindText.text=t.messageHeader
                    pointIndicator.setVisibility(View.GONE)
                    detailsText.text=t.messageBody
                }

                else -> {}
            }

            // When this is false, the caller name view is left untouched and keeps its layout
            // default or an earlier bind's state.
            if (PermissionProfileResolver.shouldDisplayContactsOnDashboards()) {
                val callerView = callerNameText
                val callerName = t.callerName
                if (callerName == null || callerName.isBlank()) {
                    callerView.visibility = View.GONE
                } else {
                    callerView.text = t.callerName
                    callerView.visibility = View.VISIBLE
                }
            }

            return this
        }
    }

    private inner class OrgConfigUpdateListener : Runnable {
        override fun run() {
            // Rebinding every row makes each bind read its inputs again, including the contacts
            // check above.
            JobManager.runMain(Runnable {
                notifyDataSetChanged()
            })
        }
    }

    companion object {}
}
