/*
 * Builds the NavDirections for the main graph's global actions. Each method returns a new
 * ActionOnlyNavDirections that holds only one action id from R and carries no arguments. A caller
 * passes it to a NavController, which follows that global action from whatever screen is current.
 * Each id must exist as a global action in the graph, or navigation fails at run time.
 */
package navgraph;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.belrorix.android.apis.R;

/**
 * The main navigation graph's global actions, one method each; the screens' *FragmentDirections
 * classes hand them on.
 */
public class GlobalDirections {
    /**
     * The private constructor means the class is never created; it only holds static methods.
     */
    private GlobalDirections() {
    }

    /**
     * Every call creates a new object, and its argument bundle is always empty.
     */
    public static NavDirections settings() {
        return new ActionOnlyNavDirections(R.id.action_global_to_settings);
    }

    public static NavDirections changePassword() {
        return new ActionOnlyNavDirections(R.id.action_global_to_change_password);
    }

    public static NavDirections lockPatternsSettings() {
        return new ActionOnlyNavDirections(R.id.action_global_to_lock_patterns_settings);
    }

    public static NavDirections util() {
        return new ActionOnlyNavDirections(R.id.action_global_to_util);
    }

    public static NavDirections dashboard() {
        return new ActionOnlyNavDirections(R.id.action_global_to_dashboard);
    }

    public static NavDirections messages() {
        return new ActionOnlyNavDirections(R.id.action_global_to_messages);
    }

    public static NavDirections debugList() {
        return new ActionOnlyNavDirections(R.id.action_global_to_debug_list);
    }

    public static NavDirections responder() {
        return new ActionOnlyNavDirections(R.id.action_global_to_responder);
    }

    public static NavDirections notifications() {
        return new ActionOnlyNavDirections(R.id.action_global_to_notifications);
    }

    /**
     * This id is action_global_profile, which has no to_ in its name, unlike the others; keep the
     * name as it is if the graph is edited.
     */
    public static NavDirections profile() {
        return new ActionOnlyNavDirections(R.id.action_global_profile);
    }

    public static NavDirections contact() {
        return new ActionOnlyNavDirections(R.id.action_global_to_contact);
    }

    public static NavDirections ringTones() {
        return new ActionOnlyNavDirections(R.id.action_global_to_ring_tones);
    }

    public static NavDirections report() {
        return new ActionOnlyNavDirections(R.id.action_global_to_report);
    }

    public static NavDirections update() {
        return new ActionOnlyNavDirections(R.id.action_global_to_update);
    }

    public static NavDirections journal() {
        return new ActionOnlyNavDirections(R.id.action_global_to_journal);
    }

    public static NavDirections journalMap() {
        return new ActionOnlyNavDirections(R.id.action_global_to_journal_map);
    }

    public static NavDirections sosInstructions() {
        return new ActionOnlyNavDirections(R.id.action_global_to_sos_instructions);
    }

    public static NavDirections assetLookupSearch() {
        return new ActionOnlyNavDirections(R.id.action_global_to_asset_lookup_search);
    }

    public static NavDirections policy() {
        return new ActionOnlyNavDirections(R.id.action_global_to_policy);
    }

    public static NavDirections escort() {
        return new ActionOnlyNavDirections(R.id.action_global_to_escort);
    }

    public static NavDirections policyQrScanner() {
        return new ActionOnlyNavDirections(R.id.action_global_to_policy_qr_scanner);
    }

    public static NavDirections ptt() {
        return new ActionOnlyNavDirections(R.id.action_global_to_ptt);
    }
}
