/*
 * Shows alert sound types as a two-level expandable list and lets the user pick a catalogue sound
 * for any entry without children. onCreateView reads the configuration and catalogue from
 * AlertSoundPlayer, then builds the ButtonDesc map and, from it, the MenuNode tree, then fills
 * each entry and binds the adapter. Tapping such an entry opens a single-choice dialog: each
 * choice is played as a preview, and OK sends the choice through submitUpload. When the upload
 * callback runs, the tree is refreshed from the configuration and redrawn. busyCount is shared by
 * the catalogue fetch and the upload, and it drives the busy overlay.
 */
package com.belrorix.android.apis.ui.screens

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.alerts.AlertSoundPlayer
import app.http.headers.ifNull
import app.http.headers.isNotNullOrEmpty
import app.ui.widgets.AlertDialogPromise
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.alert_model.AlertCatalogue
import com.belrorix.android.apis.model.alert_model.AlertConfiguration
import com.belrorix.android.apis.model.alert_model.AlertSoundType
import com.belrorix.android.apis.utils.threading.JobManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ui.units.DensityConverter
import java.util.EnumMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Manages ring tone options
 */
class RingTonesFragment : CustomArgsFragment() {
    /** Describes an individual entry in the ring tone menu */
    private inner class ButtonDesc(
        var title: String,
        val type: AlertSoundType? = null,
        var entry: AlertConfiguration.Entry? = null,
    )
    /** Adapter for the tree view of ring tones */
    private inner class MenuAdapter(private val menu: Array<MenuNode>) : BaseExpandableListAdapter() {
        /**
         * Indent step in pixels for 20dp, read once when the adapter is built; it is 0 if the
         * fragment has no activity at that moment.
         */
        private val indent = activity?.run { DensityConverter.convertDpToPx(this, 20) } ?: 0

        /** Assigns the proper value for the current line */
        private fun bindLineView(
            convertView: View?,
            node: MenuNode,
            indentLevel: Int,
        ): View {
            // Reuses the recycled row when the list offers one and inflates a new row only
            // otherwise, so every bind must reset all three views.
            var view = convertView
            if (view == null)
                view = View.inflate(activity, R.layout.ring_tone_screen_line_layout, null)

            val title = view.findViewById<TextView>(R.id.ringToneLineTitle)
            val value = view.findViewById<TextView>(R.id.ringToneLineValue)
            val chevron = view.findViewById<ImageView>(R.id.ringtoneChoiceChevron)
            // Only nodes with children show the right chevron; every other row has the chevron
            // image replaced, so a recycled row never keeps a stale arrow.
            chevron.setImageResource(
                if (node.hasChildren) R.drawable.message_composer_right_chevron else R.drawable.null_drawable
            )

            // Groups pass level 0 and children pass level 1, so with a 20dp step a child title
            // starts 20dp in and a group title starts flush.
            title.setPaddingRelative(indentLevel * indent, 0, 0, 0)

            // Check for common title usage
            if (node.hasGroupedNodes) {
                // The grouped node is created with an empty title, so its label is set here on
                // each bind rather than in buildMenu.
                node.buttonDesc?.title = ViewHooks.getText(this@RingTonesFragment, R.string.ringtoneSetupAllItems)
            }
            // Lookup nodes that have a sound configuration associated with them
            val nodes = (if (node.hasGroupedNodes) node.groupedNodes.toList()
            else if (node.hasChildren) node.children.toList() else emptyList())
                .filter { !(it.hasGroupedNodes || it.hasChildren) }
            // Parents and grouped nodes have no entry, so their name is null and the value comes
            // from the fallback: the first compared node with a non-empty sound name, or an empty
            // string.
            val soundName = node.soundName
            val soundNameValue = ifNull(soundName, nodes.firstOrNull { it.soundName.isNotNullOrEmpty() }?.soundName ?: "")
            // Check for more than one value
            val moreThanOne =
                (node.hasChildren || node.hasGroupedNodes) &&
                    nodes.isNotEmpty() &&
                    nodes.run { any { it.soundName != soundNameValue } }
            // Set the text
            title.text = node.buttonDesc?.title
            value.text = if (moreThanOne) ViewHooks.getText(this@RingTonesFragment, R.string.ringtoneVaries) else soundNameValue
            // view is non-null here, because the branch above inflates one whenever no recycled
            // view was passed.
            return view!!
        }

        /** Child from the sub menu */
        override fun getChild(
            groupPosition: Int,
            childPosition: Int,
        ): MenuNode {
            // Indexes straight into the node's children list, so an out-of-range position throws
            // rather than returning null.
            return menu[groupPosition].getChild(childPosition)
        }
        /** Item from the menu */
        override fun getGroup(groupPosition: Int): MenuNode {
            return menu[groupPosition]
        }
        /** Unique ID for child item */
        override fun getChildId(
            groupPosition: Int,
            childPosition: Int,
        ): Long {
            // Packs the group position into the bits above the low 8. For example, group 2 and
            // child 3 give 512 or 3 = 515. IDs stay distinct only while childPosition is below
            // 256.
            return ((groupPosition shl 8) or childPosition).toLong()
        }
        /** Child menu item is getting updated and made visible */
        override fun getChildView(
            groupPosition: Int,
            childPosition: Int,
            isLastChild: Boolean,
            convertView: View?,
            parent: ViewGroup,
        ): View {
            val ret = bindLineView(convertView, menu[groupPosition].getChild(childPosition), 1)
            // Child rows get a faint black tint (alpha 16 of 255). Group rows are reset to fully
            // transparent, because recycled views may switch between the two kinds.
            ret.setBackgroundColor(Color.argb(16, 0, 0, 0))
            return ret
        }
        /** How many child items are available */
        override fun getChildrenCount(groupPosition: Int): Int {
            // Leaf groups have an empty children list and so report 0, which lets the list treat
            // them as entries that cannot expand.
            return menu[groupPosition].childCount
        }
        /** How many top level items are available */
        override fun getGroupCount(): Int {
            return menu.size
        }
        /** Retrieve the unique menu item Id */
        override fun getGroupId(groupPosition: Int): Long {
            return groupPosition.toLong()
        }
        /** A top level menu item is getting updated and made visible */
        override fun getGroupView(
            groupPosition: Int,
            isExpanded: Boolean,
            convertView: View?,
            parent: ViewGroup,
        ): View {
            val ret = bindLineView(convertView, menu[groupPosition], 0)
            ret.setBackgroundColor(Color.argb(0, 0, 0, 0))
            return ret
        }
        /** Indicates if we rely on stable Ids across recycling */
        override fun hasStableIds(): Boolean {
            // IDs come only from positions, and menu is built once and never reordered, so a
            // position always maps to the same node.
            return true
        }
        /** Indicates if the given item is selectable */
        override fun isChildSelectable(
            groupPosition: Int,
            childPosition: Int,
        ): Boolean {
            return true
        }
    }
    /** Internal menu node */
    private inner class MenuNode {
        /**
         * Shown by the adapter as this node's expandable child rows.
         */
        val children = ArrayList<MenuNode>()
        /**
         * Filled only for the synthetic "all items" node. It holds the same MenuNode objects as
         * its sibling children, so refreshing those siblings also updates what this node reports.
         */
        val groupedNodes: MutableList<MenuNode> = ArrayList<MenuNode>()
        /**
         * Shared with buttonDescs when built from a sound type, so a refresh that writes entry is
         * seen through both references.
         */
        var buttonDesc: ButtonDesc? = null

        constructor(soundType: AlertSoundType) {
            // This is null if buildButtonDescs returned early because there was no configuration,
            // and the row then shows no title or sound.
            buttonDesc = buttonDescs[soundType]
        }

        constructor(desc: ButtonDesc) {
            buttonDesc = desc
        }
        /** Nodes that are being grouped together */
        constructor(list: ArrayList<MenuNode>) {
            // The constructor copies the list rather than keeping it, so later changes to the
            // caller's list do not affect this node.
            groupedNodes.clear()
            groupedNodes.addAll(list)
            // Empty title and no type or entry: bindLineView supplies the label, and applySound
            // derives sound types from the grouped nodes instead.
            buttonDesc = ButtonDesc("")
        }
        /** Number of child nodes */
        val childCount: Int
            get() = children.size

        /** Indicates if there are grouped menu nodes */
        val hasGroupedNodes: Boolean
            get() = groupedNodes.size > 0

        /** Indicates if there any children */
        val hasChildren: Boolean
            get() = children.isNotEmpty()

        /** Indicates if this is a terminal menu node */
        val isLeaf: Boolean
            get() = children.isEmpty()

        /** Name of a sound associated with this node if any */
        val soundName: String?
            get() = buttonDesc?.entry?.soundName

        /** Retrieve the selected child */
        fun getChild(index: Int): MenuNode {
            // Indexes straight into the list, so an out-of-range index throws.
            return children[index]
        }
        /** Adds sound types as children to this node */
        fun addChildTypes(vararg types: AlertSoundType): MenuNode {
            // Any type without a ButtonDesc is added as a node built from NONE.
            val list = ArrayList<MenuNode>()
            for (type in types) {
                list.add(MenuNode(buttonDescs[type]?.type ?: AlertSoundType.NONE))
            }
            // With two or more types, a grouped "all items" node goes in first. For example, new
            // message with P1 and NEW_MESSAGE gives children [all, P1, NEW_MESSAGE] and a
            // childCount of 3. A single type gets no such node.
            if (list.size > 1) {
                children.add(MenuNode(list))
            }
            children.addAll(list)
            // Returns the receiver, so buildMenu can build and fill a parent in one expression.
            return this
        }
    }

    /**
     * Read from AlertSoundPlayer in onCreateView and used for both the initial entries and every
     * refresh. When it is null, no descriptions are built.
     */
    private var configuration: AlertConfiguration? = null
    /**
     * One description per sound type. The menu nodes hold these same objects, so it must be filled
     * before buildMenu runs.
     */
    private val buttonDescs = EnumMap<AlertSoundType, ButtonDesc>(AlertSoundType::class.java)
    private var adapter: MenuAdapter? = null
    /**
     * Source of the picker choices. It starts empty and is replaced by the player's catalogue in
     * onCreateView.
     */
    private var catalogue = AlertCatalogue()
    /**
     * Built once and kept for the fragment's lifetime, so the adapter and click listeners can
     * index it by position.
     */
    private var menu = arrayOf<MenuNode>()
    /**
     * Counts pending operations. Each setBusy(true) must be paired with one setBusy(false), and
     * the overlay stays up while the count is above 0.
     */
    private val busyCount = AtomicInteger(0)

    /** Counts pending operations and updates the busy indicator on the main thread */
    private fun setBusy(
        rootView: View?,
        isBusy: Boolean,
    ) {
        if (isBusy) {
            busyCount.incrementAndGet()
        } else {
            busyCount.decrementAndGet()
        }
        // The view update is posted to the main thread and reads the count when it runs, not the
        // value set by this call.
        JobManager.runMain { updateBusy(rootView, this) }
    }

    private fun onCatalogueLoaded(
        rootView: View,
        alertSoundPlayer: AlertSoundPlayer,
    ) {
        // Balances the setBusy(true) made before fetchCatalogue in onCreateView.
        setBusy(rootView, false)
        // Checks the player's catalogue after the fetch, and shows the connection error toast on
        // the main thread if it is still not valid.
        if (!alertSoundPlayer.catalogue.isValid()) {
            lifecycleScope.launch(Dispatchers.Main) {
                Toast.makeText(activity, R.string.connectionError, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun downloadAndPlay(entry: AlertCatalogue.Entry) {
        val alertSoundPlayer = AlertSoundPlayer.instance
        // Stops any preview already playing, so quickly tapping through choices plays only the
        // latest one.
        alertSoundPlayer?.stopPlayback()
        // The URI is resolved on the IO dispatcher. A null player or a null URI means nothing
        // plays.
        lifecycleScope.launch(Dispatchers.IO) {
            val fileUri =
                alertSoundPlayer?.resolveSoundUri(activity, entry)
            fileUri?.run { alertSoundPlayer?.playUri(this) }
        }
    }

    /** Index of the catalogue entry currently set for the item, or -1 */
    private fun findSelectedIndex(
        menuItem: MenuNode,
        entries: List<AlertCatalogue.Entry>,
    ): Int {
        // Grouped nodes always return -1, so the dialog opens with no preselected item. Otherwise
        // the match is by soundId against the node's current entry.
        if (!menuItem.hasGroupedNodes)
            entries.forEachIndexed { index, entry ->
                run {
                    if (entry.soundId ==
                        (menuItem.buttonDesc?.entry)?.soundId
                    ) {
                        // forEachIndexed is inline, so this returns from findSelectedIndex itself
                        // with the first matching index.
                        return index
                    }
                }
            }
        return -1
    }

    private fun applySound(
        entry: AlertCatalogue.Entry,
        menuItem: MenuNode,
    ) {
        // Build the list of sounds to change
        val soundTypes: List<AlertSoundType>
        // For an "all items" node, only grouped nodes with a valid entry are included, and each
        // type is taken from that entry's notification type rather than from ButtonDesc.type.
        if (menuItem.hasGroupedNodes) {
            val window = menuItem.groupedNodes.asSequence().filter { hasSound(it) }
            soundTypes = window.map { soundTypeOf(it) }.toList()
        } else {
            // A single node contributes its own type, and the list becomes empty if the node has
            // no type.
            val list = listOf(menuItem.buttonDesc?.type)
            soundTypes = list.filterNotNull()
        }
        // Disable the UI while upload is taking place
        setBusy(view, true)
        // The activity is captured now, so the result dialog in the callback has a context.
        val c = activity ?: return
        // Set the sound for the operation in progress
        AlertSoundPlayer.instance?.run {
            submitUpload(soundTypes, entry) { res ->
                val root = view
                setBusy(root, false)
                if (res != null) {
                    res.message?.let { msg ->
                        run {
                            // An empty message leaves the let block through return@let, so a
                            // dialog is shown only for a non-empty message.
                            val message = if (msg.isNotEmpty()) msg else return@let
                            val dg = AlertDialogPromise(c, message)
                            dg.show()
                        }
                    }
                }
                // Reloads every entry from the configuration before redrawing, so the rows show
                // the result of the upload.
                refreshNodes()
                adapter?.run { notifyDataSetChanged() }
            }
        }
    }

    private fun refreshNodes() {
        // Starts from every top-level node; refreshNode recurses into children.
        menu.forEach { refreshNode(it) }
    }

    private fun buildButtonDescs() {
        // Without a configuration the map stays empty, and menu nodes built from sound types get a
        // null description.
        val config = configuration ?: return
        buttonDescs[AlertSoundType.NEW_INCIDENT] =
            ButtonDesc(
                ViewHooks.getText(this, R.string.ringtoneNewIncident),
                AlertSoundType.NEW_INCIDENT,
                config.getSoundInfoForType(AlertSoundType.NEW_INCIDENT)
            )
        buttonDescs[AlertSoundType.NEW_INCIDENT_SNOOZING] =
            ButtonDesc(
                ViewHooks.getText(this, R.string.ringtoneNewIncidentSnoozing),
                AlertSoundType.NEW_INCIDENT_SNOOZING,
                config.getSoundInfoForType(AlertSoundType.NEW_INCIDENT_SNOOZING),
            )
        buttonDescs[AlertSoundType.INCIDENT_UPDATED] =
            ButtonDesc(
                ViewHooks.getText(this, R.string.ringtoneIncidentUpdated),
                AlertSoundType.INCIDENT_UPDATED,
                config.getSoundInfoForType(AlertSoundType.INCIDENT_UPDATED),
            )
        buttonDescs[AlertSoundType.INCIDENT_CLOSED] =
            ButtonDesc(
                ViewHooks.getText(this, R.string.ringtoneIncidentClosed),
                AlertSoundType.INCIDENT_CLOSED,
                config.getSoundInfoForType(AlertSoundType.INCIDENT_CLOSED),
            )
        buttonDescs[AlertSoundType.NEW_MESSAGE] =
            ButtonDesc(
                ViewHooks.getText(this, R.string.ringtoneNewMessage),
                AlertSoundType.NEW_MESSAGE,
                config.getSoundInfoForType(AlertSoundType.NEW_MESSAGE),
            )
        buttonDescs[AlertSoundType.NEW_MESSAGE_P1] =
            ButtonDesc(
                ViewHooks.getText(this, R.string.ringtoneNewMessageHighPriority),
                AlertSoundType.NEW_MESSAGE_P1,
                config.getSoundInfoForType(AlertSoundType.NEW_MESSAGE_P1),
            )
        buttonDescs[AlertSoundType.NEW_MESSAGE_SNOOZING] =
            ButtonDesc(
                ViewHooks.getText(this, R.string.ringtoneNewMessageSnoozing),
                AlertSoundType.NEW_MESSAGE_SNOOZING,
                config.getSoundInfoForType(AlertSoundType.NEW_MESSAGE_SNOOZING),
            )
        // The five priority entries share one format string and differ only in the number passed
        // to it.
        buttonDescs[AlertSoundType.NEW_INCIDENT_P1] =
            ButtonDesc(
                ViewHooks.getFormattedText(this, R.string.ringtoneNewIncident_px, 1),
                AlertSoundType.NEW_INCIDENT_P1,
                config.getSoundInfoForType(AlertSoundType.NEW_INCIDENT_P1),
            )
        buttonDescs[AlertSoundType.NEW_INCIDENT_P2] =
            ButtonDesc(
                ViewHooks.getFormattedText(this, R.string.ringtoneNewIncident_px, 2),
                AlertSoundType.NEW_INCIDENT_P2,
                config.getSoundInfoForType(AlertSoundType.NEW_INCIDENT_P2),
            )
        buttonDescs[AlertSoundType.NEW_INCIDENT_P3] =
            ButtonDesc(
                ViewHooks.getFormattedText(this, R.string.ringtoneNewIncident_px, 3),
                AlertSoundType.NEW_INCIDENT_P3,
                config.getSoundInfoForType(AlertSoundType.NEW_INCIDENT_P3),
            )
        buttonDescs[AlertSoundType.NEW_INCIDENT_P4] =
            ButtonDesc(
                ViewHooks.getFormattedText(this, R.string.ringtoneNewIncident_px, 4),
                AlertSoundType.NEW_INCIDENT_P4,
                config.getSoundInfoForType(AlertSoundType.NEW_INCIDENT_P4),
            )
        buttonDescs[AlertSoundType.NEW_INCIDENT_P5] =
            ButtonDesc(
                ViewHooks.getFormattedText(this, R.string.ringtoneNewIncident_px, 5),
                AlertSoundType.NEW_INCIDENT_P5,
                config.getSoundInfoForType(AlertSoundType.NEW_INCIDENT_P5),
            )
    }

    private fun buildMenu() {
        // Only the first call builds the tree; later view creations reuse it together with the
        // adapter that references it.
        if (menu.isEmpty()) {
            menu =
                arrayOf(
                        MenuNode(ButtonDesc(ViewHooks.getText(this, R.string.ringtoneNewIncidentGroupName))).addChildTypes(
                            AlertSoundType.NEW_INCIDENT_P1,
                            AlertSoundType.NEW_INCIDENT_P2,
                            AlertSoundType.NEW_INCIDENT_P3,
                            AlertSoundType.NEW_INCIDENT_P4,
                            AlertSoundType.NEW_INCIDENT_P5,
                            AlertSoundType.NEW_INCIDENT,
                        ),
                        MenuNode(AlertSoundType.NEW_INCIDENT_SNOOZING),
                        MenuNode(AlertSoundType.INCIDENT_UPDATED),
                        MenuNode(AlertSoundType.INCIDENT_CLOSED),
                        MenuNode(ButtonDesc(ViewHooks.getText(this, R.string.ringtoneNewMessageGroupName))).addChildTypes(
                            AlertSoundType.NEW_MESSAGE_P1,
                            AlertSoundType.NEW_MESSAGE,
                        ),
                        MenuNode(AlertSoundType.NEW_MESSAGE_SNOOZING),
                    )
        }
    }

    private fun refreshNode(menuItem: MenuNode) {
        // Only nodes with a real sound type get an entry. Parents and "all items" nodes keep none
        // and show values derived from their children when bound.
        if (menuItem.isLeaf && !menuItem.hasGroupedNodes) {
            menuItem.buttonDesc?.run { entry = configuration?.getSoundInfoForType(menuItem.buttonDesc?.type) }
        }
        // Parent nodes recurse into all their children, which include the "all items" node. The
        // condition above skips that node, because it has grouped nodes.
        if (!menuItem.isLeaf)
            menuItem.children.forEach { refreshNode(it) }
    }

    private fun showPicker(menuItem: MenuNode) {
        // which is used as an index into entries, so the names from listNames must follow the same
        // order as list.
        val entries = catalogue.list()
        // selectedIndex is captured by the click lambdas below. Each choice overwrites it and
        // plays a preview, and OK applies it only if a choice exists.
        var selectedIndex = findSelectedIndex(menuItem, entries)
        val hostActivity = activity ?: return
        ViewHooks.setNegativeButtonDialog(
            ViewHooks.setPositiveButtonDialog(
                ViewHooks.setTitleOnDialog(AlertDialog.Builder(hostActivity), R.string.ringtonePickTitle)
                    .setSingleChoiceItems(
                        catalogue.listNames(),
                        selectedIndex,
                    ) { dialog, which ->
                        selectedIndex = which
                        downloadAndPlay(entries[which])
                    },
                android.R.string.ok,
                { _, _ ->
                    if (selectedIndex >= 0) applySound(entries[selectedIndex], menuItem)
                },
            ),
            android.R.string.cancel,
            { _, _ -> },
        )
            .setOnDismissListener {
                // Runs however the dialog closes (OK, cancel or back), so a preview never keeps
                // playing after the picker is gone.
                val player = AlertSoundPlayer.instance
                player?.stopPlayback()
            }
            .show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val v: View = inflater.inflate(R.layout.ring_tone_screen_layout, container, false)
        val listView = v.findViewById<ExpandableListView>(R.id.ringtoneList)
        val alertSoundPlayer = AlertSoundPlayer.instance
        // Both the configuration and the catalogue come from the shared player instance. Without
        // an instance, an empty catalogue is used.
        configuration = alertSoundPlayer?.configuration
        catalogue = alertSoundPlayer?.catalogue ?: AlertCatalogue()
        // Grab the catalogue if it is not valid
        if (!catalogue.isValid()) {
            // Raises the busy count before starting the fetch; onCatalogueLoaded lowers it again
            // when the fetch calls back.
            setBusy(v, true)
            alertSoundPlayer?.fetchCatalogue(
                Runnable { onCatalogueLoaded(v, alertSoundPlayer) }
            )
        }
        // Build the UI
        buildButtonDescs()
        // Must follow buildButtonDescs, because the sound-type nodes copy their descriptions from
        // buttonDescs during construction.
        buildMenu()
        // Initialize the menu
        refreshNodes()
        // The adapter is kept across view recreation, so the new list view shows the same menu
        // array.
        adapter = getOrCreateAdapter(menu)
        // Configure the list view
        listView.setOnChildClickListener(ClickListener())
        listView.setOnGroupClickListener(ClickListener())
        listView.setAdapter(adapter)
        return v
    }

    private fun getOrCreateAdapter(menu: Array<MenuNode>): MenuAdapter {
        return adapter ?: MenuAdapter(menu).also { adapter = it }
    }

    private inner class ClickListener : ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {
        /** Opens the sound picker for terminal menu nodes */
        private fun handleSelection(menuItem: MenuNode): MenuNode {
            // Only nodes without children open the picker. A leaf group, a leaf child and the "all
            // items" node all qualify.
            if (menuItem.isLeaf) this@RingTonesFragment.showPicker(menuItem)
            return menuItem
        }

        override fun onChildClick(
            parent: ExpandableListView,
            v: View,
            groupPosition: Int,
            childPosition: Int,
            id: Long,
        ): Boolean {
            // Returning true for leaves consumes the click, and returning false for parents lets
            // the list expand or collapse them.
            return handleSelection(this@RingTonesFragment.menu[groupPosition].getChild(childPosition))
                .isLeaf
        }
        /** User selected a top level item in the menu */
        override fun onGroupClick(
            parent: ExpandableListView,
            v: View,
            groupPosition: Int,
            id: Long,
        ): Boolean {
            return handleSelection(this@RingTonesFragment.menu[groupPosition]).isLeaf
        }
    }

    companion object {
        private fun updateBusy(
            rootView: View?,
            fragment: RingTonesFragment,
        ) {
            // Nothing is updated once the view is gone or the fragment is not visible, so late
            // callbacks are harmless to the UI.
            if (rootView == null || !fragment.isVisible) return
            val busy = fragment.busyCount.get() > 0
            val busyVisibility = if (busy) View.VISIBLE else View.GONE
            rootView.findViewById<View>(R.id.ringtoneScreenBusy).visibility = busyVisibility
            // Besides showing the overlay, the root view is disabled while any operation is
            // pending.
            rootView.isEnabled = !busy
        }

        private fun hasSound(menuItem: MenuNode): Boolean {
            // A missing description or entry counts as no sound, so that node is left out of a
            // group upload.
            return menuItem.buttonDesc?.entry?.isValid() ?: false
        }

        private fun soundTypeOf(menuItem: MenuNode): AlertSoundType {
            // Falls back to NONE when there is no entry or no notification type.
            return menuItem.buttonDesc?.entry?.soundNotificationType ?: AlertSoundType.NONE
        }

    }
}
