/*
 * Drives a four-tab bar above a content container. Each tab's click goes to switchTo, which
 * restyles all tabs and swaps the container's fragment for the one that belongs to the chosen tab.
 * Each tab's fragment is created on its first selection. It receives the lookup item in its
 * arguments and is kept in an EnumMap for reuse. currentButton starts at NONE, and no tab is shown
 * until switchTo is first called. Leaving the forms tab lets the forms fragment hold the switch
 * back.
 */
package com.belrorix.android.apis.subsystems.searchableassets.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.belrorix.android.apis.R
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetSource
import com.belrorix.android.apis.subsystems.searchableassets.ui.tabs.AssetLookupDetailsFragment
import com.belrorix.android.apis.subsystems.searchableassets.ui.tabs.AssetLookupFormsFragment
import com.belrorix.android.apis.subsystems.searchableassets.ui.tabs.AssetLookupLogsFragment
import com.belrorix.android.apis.subsystems.searchableassets.ui.tabs.AssetLookupPolicyFragment
import com.belrorix.android.apis.subsystems.searchableassets.ui.tabs.AssetLookupRelationsFragment
import com.belrorix.android.apis.subsystems.searchableassets.ui.tabs.AssetLookupUserFragment
import java.util.EnumMap
import views.BooleanVisibility
import strings.ResourceStrings

/**
 * The view must contain the four tab ids, because they are looked up while the fields are
 * initialised. Tabs listed in disableTabs are hidden.
 */
class AssetLookupTabHandler(private val fragmentManager: FragmentManager,
                            view: View,
                            disableTabs: List<ButtonName>,
                            private val assetLookupItem: AssetLookupItem
) {
    /**
     * NONE has no tab view, icon or fragment.
     */
    enum class ButtonName {
        NONE,
        DETAILS,
        FORMS,
        LOG,
        RELATIONS
    }

    companion object

    /**
     * Starting at NONE means the first switchTo to any real tab is not skipped by the equality
     * check.
     */
    private var currentButton = ButtonName.NONE
    private val detailsTab: TextView = view.findViewById(R.id.assetLookupTabDetails)
    private val formsTab: TextView = view.findViewById(R.id.assetLookupTabForms)
    private val logTab: TextView = view.findViewById(R.id.assetLookupTabLog)
    private val relationsTab: TextView = view.findViewById(R.id.assetLookupTabRelations)
    /**
     * Values are typed as the arguments interface and cast to Fragment in showFragment. An entry
     * is never replaced once it is non-null.
     */
    private val fragments =
        EnumMap<ButtonName, AssetLookupArguments?>(ButtonName::class.java)

    /**
     * NONE falls through to null_drawable, here and in getInactiveIconRes.
     */
    private fun getActiveIconRes(buttonName: ButtonName): Int {
        return when (buttonName) {
            ButtonName.DETAILS -> R.drawable.ic_searchable_assets_details_white
            ButtonName.FORMS -> R.drawable.ic_searchable_assets_forms_white
            ButtonName.LOG -> R.drawable.ic_searchable_assets_log_white
            ButtonName.RELATIONS -> R.drawable.ic_searchable_assets_relations_white
            else -> R.drawable.null_drawable
        }
    }

    private fun getInactiveIconRes(buttonName: ButtonName): Int {
        return when (buttonName) {
            ButtonName.DETAILS -> R.drawable.ic_searchable_assets_details_grey
            ButtonName.FORMS -> R.drawable.ic_searchable_assets_forms_grey
            ButtonName.LOG -> R.drawable.ic_searchable_assets_log_grey
            ButtonName.RELATIONS -> R.drawable.ic_searchable_assets_relations_grey
            else -> R.drawable.null_drawable
        }
    }

    /**
     * Returns null for NONE, and the loops in updateTabStyles and init skip that value.
     */
    fun getTabView(buttonName: ButtonName): TextView? {
        return when (buttonName) {
            ButtonName.DETAILS -> detailsTab
            ButtonName.FORMS -> formsTab
            ButtonName.LOG -> logTab
            ButtonName.RELATIONS -> relationsTab
            else -> null
        }
    }

    /**
     * Restyles every tab on each switch. The active tab gets a tealish background, white text and
     * a white icon, and all others get a transparent background, brownish-grey text and a grey
     * icon. The icon goes in the top drawable slot.
     */
    private fun updateTabStyles(activeButton: ButtonName) {
        enumValues<ButtonName>().forEach { buttonName ->
            getTabView(buttonName)?.let { tab ->
                if (buttonName == activeButton) {
                    tab.setBackgroundColor(
                        ContextCompat.getColor(
                            tab.context,
                            R.color.tealish
                        )
                    )
                    tab.setTextColor(
                        ContextCompat.getColor(
                            tab.context,
                            R.color.white
                        )
                    )
                    tab.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(
                            tab.context,
                            getActiveIconRes(buttonName)
                        ),
                        null,
                        null
                    )
                } else {
                    tab.setBackgroundColor(Color.TRANSPARENT)
                    tab.setTextColor(
                        ContextCompat.getColor(
                            tab.context,
                            R.color.brownish_grey
                        )
                    )
                    tab.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(
                            tab.context,
                            getInactiveIconRes(buttonName)
                        ),
                        null,
                        null
                    )
                }
            }
        }
    }

    private fun getOrCreateFragment(buttonName: ButtonName): AssetLookupArguments? {
        // Returns the cached instance, so a tab that is shown again reuses the same fragment and
        // arguments.
        if (fragments[buttonName] != null) {
            return fragments[buttonName]
        }
        // Every tab fragment gets the same lookup item under LOOKUP_KEY, which they read back
        // through the AssetLookupArguments getters.
        val args = Bundle().apply {
            putSerializable(AssetLookupArguments.LOOKUP_KEY, assetLookupItem)
        }

        return run {
            fragments[buttonName] = when (buttonName) {
                ButtonName.DETAILS -> {
                    // The details tab depends on the asset source. For example, a User source
                    // gives AssetLookupUserFragment, and an unlisted source falls back to the item
                    // details fragment.
                    when(assetLookupItem.getAssetSource()) {
                        AssetSource.Item -> AssetLookupDetailsFragment()
                        AssetSource.User -> AssetLookupUserFragment()
                        AssetSource.Policy -> AssetLookupPolicyFragment()
                        else -> AssetLookupDetailsFragment()
                    }
                }
                ButtonName.FORMS -> AssetLookupFormsFragment()
                ButtonName.LOG -> AssetLookupLogsFragment()
                ButtonName.RELATIONS -> AssetLookupRelationsFragment()
                else -> null
            }?.apply { arguments = args }

            // Returns what was just stored, which is null for NONE, so showFragment then does
            // nothing.
            fragments[buttonName]
        }
    }

    private fun showFragment(buttonName: ButtonName) {
        val fragment = getOrCreateFragment(buttonName) ?: return
        // Replace uses one fixed tag, so the container holds one tab fragment at a time. commit
        // schedules the transaction rather than running it at once.
        fragmentManager.beginTransaction()
            .replace(
                R.id.assetLookupContentContainer,
                fragment as Fragment,
                "AssetLookupContentFragmentTag"
            )
            .commit()
    }

    /**
     * Order of steps: record the state, restyle the tabs, then show the fragment.
     */
    private fun selectTab(buttonName: ButtonName) {
        currentButton = buttonName
        updateTabStyles(buttonName)
        showFragment(buttonName)
    }

    /**
     * When leaving the forms tab, the forms fragment may take over the switch while an
     * image load is in progress; otherwise the new tab is selected right away.
     */
    fun switchTo(newState: ButtonName) {
        // Tapping the active tab again does nothing, so its fragment is not replaced.
        if (newState == currentButton)
            return

        when (currentButton) {
            ButtonName.FORMS -> {
                // This cast holds because currentButton only becomes FORMS through
                // selectTab(FORMS), which always creates and stores a forms fragment.
                val formsTokenFrag = fragments[ButtonName.FORMS] as AssetLookupFormsFragment
                // When the fragment returns true, no tab is selected here and the switch is left
                // to the callback it received. When it returns false, the new tab is selected at
                // once.
                if (!formsTokenFrag.handleImageLoadInProgress { selectTab(newState) }) {
                    selectTab(newState)
                }
            }
            else -> {
                selectTab(newState)
            }
        }
    }

    /**
     * Runs after the property initialisers above, so the tab views are already bound. For example,
     * disableTabs = [LOG] hides only the log tab. Every tab still gets a click listener, and no
     * tab is selected here.
     */
    init {
        enumValues<ButtonName>().forEach { tabs ->
            getTabView(tabs)?.run {
                visibility = BooleanVisibility(!disableTabs.contains(tabs))
                setOnClickListener { switchTo(tabs) }
            }
        }

        // Labels come through ResourceStrings instead of being set directly from the resource ids.
        detailsTab.text = ResourceStrings.getString(view.context, R.string.assetLookupTabDetails)
        formsTab.text = ResourceStrings.getString(view.context, R.string.assetLookupTabForms)
        logTab.text = ResourceStrings.getString(view.context, R.string.assetLookupTabLog)
        relationsTab.text = ResourceStrings.getString(view.context, R.string.assetLookupTabRelations)
    }
}
