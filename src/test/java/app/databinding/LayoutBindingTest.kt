/*
 * Inflates each listed layout with a Material-themed inflater and passes the root to the static
 * bind of its ViewBinding class, found by reflection. A generated bind looks up each bound view by
 * id and casts it, so a missing id or a view of another type makes invoke throw and fails the
 * test. The check that getRoot returns the inflated root then confirms that the binding wraps that
 * very view. A binding is covered only once its pair is in the list.
 */
package app.databinding

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentActivity
import com.belrorix.android.apis.R
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each ViewBinding finds every view it binds, of the type it casts to, in its layout. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutBindingTest {
    // Material widgets in these layouts ask for a Material theme; a fragment container, an activity of fragments.
    private val inflater = LayoutInflater.from(
        ContextThemeWrapper(Robolectric.buildActivity(FragmentActivity::class.java).create().get(), com.google.android.material.R.style.Theme_MaterialComponents_Light)
    )

    @Test
    fun everyLayoutHoldsTheViewsItsBindingBinds() {
        // Each pair is a binding class and the layout it is meant for. The names often differ, as
        // with IncidentsSetupBinding and curtain_on_call_settings_fragment, so the pairing is
        // written out by hand.
        for ((cls, layout) in listOf(
            AboutBinding::class.java to R.layout.activity_about,
            AddressResultDetailsBinding::class.java to R.layout.reporter_location_fragment_header_layout,
            AssetLookupSearchBinding::class.java to R.layout.asset_lookup_search,
            AssetLookupUserDetailsBinding::class.java to R.layout.asset_lookup_user_policy_fragment,
            BrowserActivityBinding::class.java to R.layout.browser_activity_layout,
            CardContentBinding::class.java to R.layout.policy_card_layout,
            ChannelIndicatorBinding::class.java to R.layout.channel_avatar_layout,
            ChannelInfoBinding::class.java to R.layout.chat_fragment_channel_header,
            ChannelsFragmentBinding::class.java to R.layout.channels_fragment_layout,
            ChannelsListFragmentBinding::class.java to R.layout.channels_list_fragment_layout,
            ChannelsTalkButtonBinding::class.java to R.layout.channels_talk_button_layout,
            ChatFragmentBinding::class.java to R.layout.chat_fragment_layout,
            ChatInputBinding::class.java to R.layout.chat_fragment_text_input_layout,
            ComponentsInputBinding::class.java to R.layout.reporter_location_fragment_details_layout,
            DebugErrorActivityBinding::class.java to R.layout.debug_activity_error,
            DebugListBinding::class.java to R.layout.debug_list_fragment_layout,
            DebugPermissionSetupBinding::class.java to R.layout.activity_debug_permission_setup,
            DynamicFormBinding::class.java to R.layout.dynamic_form_layout,
            DynamicFormUuBinding::class.java to R.layout.dynamic_form_layout_uu,
            DynamicNavigationBinding::class.java to R.layout.form_navigation_menu,
            DynamicStatusBinding::class.java to R.layout.dynamic_status_layout,
            FormNavigationBinding::class.java to R.layout.form_navigation_view,
            IncidentTypeFragmentBinding::class.java to R.layout.incident_type_fragment_layout,
            IncidentTypeSearchBinding::class.java to R.layout.reporter_header_layout,
            IncidentsSetupBinding::class.java to R.layout.curtain_on_call_settings_fragment,
            IntersectionTestLocationBinding::class.java to R.layout.intersections_last_location_item_layout,
            IntersectionsItemBinding::class.java to R.layout.intersections_item_layout,
            IntersectionsTestBinding::class.java to R.layout.intersections_test_layout,
            MapPickerBinding::class.java to R.layout.google_map_picker_layout,
            MiniCameraBinding::class.java to R.layout.camera_window,
            PolicyCardUserStatusContentBinding::class.java to R.layout.policy_card_user_status_content_layout,
            PolicyFragmentBackgroundBinding::class.java to R.layout.policy_fragment_background_layout,
            PolicySectionBinding::class.java to R.layout.policy_fragment_layout,
            ReporterBottomBarBinding::class.java to R.layout.reporter_fragment_bottom_layout,
            ReporterBreadcrumbBinding::class.java to R.layout.reporter_breadcrumb_fragment_layout,
            ReporterFragmentBinding::class.java to R.layout.reporter_fragment_layout,
            ReporterLocationBinding::class.java to R.layout.reporter_location_fragment_layout,
            SearchableAssetsBinding::class.java to R.layout.searchable_assets_framework,
            UnitInlayBreakdownBinding::class.java to R.layout.unit_inlay_layout,
            UnitListPickerBinding::class.java to R.layout.unit_list_layout
        )) {
            // A null parent inflates the layout on its own, with nothing attached and no parent
            // layout params applied.
            val root = inflater.inflate(layout, null)
            // bind is static on the generated class, so invoke takes null as its receiver; a
            // failure inside bind comes out as an InvocationTargetException.
            val binding = cls.getMethod("bind", View::class.java).invoke(null, root)
            // getRoot is an instance method, called on the binding that bind just returned.
            assertSame(root, cls.getMethod("getRoot").invoke(binding))
        }
    }
}
