/*
 * Binds the views of a user details screen that sits inside a ScrollView: two caption grids, a
 * busy indicator, an avatar, caption and value text pairs for email, location, phone, status and
 * user policy, plus status and policy icons. There is only a bind method, so the layout must be
 * inflated elsewhere and its root passed in. bind looks up fifteen child ids in order and
 * constructs the immutable binding only if all are present. Otherwise it throws an exception that
 * names the first id it could not find.
 */
package app.databinding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

/**
 * Created only by bind, since the constructor is private. It exposes each view as a public final
 * field.
 */
public final class AssetLookupUserDetailsBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot. It is the root passed to bind, cast to ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Filled from the id GridLayoutCaption1. The field name and the id name differ, so search by
     * the id when tracing it in the layout.
     */
    @NonNull
    public final GridLayout captionGrid1;

    /**
     * Filled from the id GridLayoutCaption2, following the same naming split as captionGrid1.
     */
    @NonNull
    public final GridLayout captionGrid2;

    @NonNull
    public final ProgressBar busy;

    @NonNull
    public final ImageView avatar;

    /**
     * Each caption field pairs with a text field (email, location, phone, user policy) that bind
     * looks up right after it. Only statusCaption pairs with an ImageView, statusIcon, instead of
     * a text view.
     */
    @NonNull
    public final TextView emailCaption;

    @NonNull
    public final TextView emailText;

    @NonNull
    public final TextView locationCaption;

    @NonNull
    public final TextView locationText;

    @NonNull
    public final TextView phoneCaption;

    @NonNull
    public final TextView phoneText;

    @NonNull
    public final ImageView policyIndicator;

    @NonNull
    public final TextView statusCaption;

    @NonNull
    public final ImageView statusIcon;

    @NonNull
    public final TextView userPolicyCaption;

    @NonNull
    public final TextView userPolicyNameText;

    /**
     * Only assigns its arguments, because bind has already checked every child for null. Eleven
     * parameters are TextView or ImageView, so the argument order in bind must match the parameter
     * order; a swap compiles silently and binds the wrong view.
     */
    private AssetLookupUserDetailsBinding(@NonNull ScrollView rootView,
            @NonNull GridLayout captionGrid1, @NonNull GridLayout captionGrid2,
            @NonNull ProgressBar busy, @NonNull ImageView avatar, @NonNull TextView emailCaption,
            @NonNull TextView emailText, @NonNull TextView locationCaption,
            @NonNull TextView locationText, @NonNull TextView phoneCaption,
            @NonNull TextView phoneText, @NonNull ImageView policyIndicator,
            @NonNull TextView statusCaption, @NonNull ImageView statusIcon,
            @NonNull TextView userPolicyCaption, @NonNull TextView userPolicyNameText) {
        this.rootView = rootView;
        this.captionGrid1 = captionGrid1;
        this.captionGrid2 = captionGrid2;
        this.busy = busy;
        this.avatar = avatar;
        this.emailCaption = emailCaption;
        this.emailText = emailText;
        this.locationCaption = locationCaption;
        this.locationText = locationText;
        this.phoneCaption = phoneCaption;
        this.phoneText = phoneText;
        this.policyIndicator = policyIndicator;
        this.statusCaption = statusCaption;
        this.statusIcon = statusIcon;
        this.userPolicyCaption = userPolicyCaption;
        this.userPolicyNameText = userPolicyNameText;
    }

    /**
     * Returns the ScrollView root, so callers can attach or scroll it directly without a cast.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Looks up fifteen ids with ViewBindings.findChildViewById, which searches below rootView, and
     * breaks at the first null. For example, if assetLookupUserDetailsPhoneText is absent, nine
     * lookups succeed, the tenth fails, and the last five are skipped. Only one missing id is ever
     * reported per call, even when several views are absent.
     */
    @NonNull
    public static AssetLookupUserDetailsBinding bind(@NonNull View rootView) {
        // On the first missing child view, breaks out with that view's id still held in id.
        int id;
        missingId: {
            id = R.id.GridLayoutCaption1;
            GridLayout captionGrid1 = ViewBindings.findChildViewById(rootView, id);
            if (captionGrid1 == null) {
                break missingId;
            }

            id = R.id.GridLayoutCaption2;
            GridLayout captionGrid2 = ViewBindings.findChildViewById(rootView, id);
            if (captionGrid2 == null) {
                break missingId;
            }

            id = R.id.assetLookupUserBusy;
            ProgressBar busy = ViewBindings.findChildViewById(rootView, id);
            if (busy == null) {
                break missingId;
            }

            id = R.id.assetLookupUserDetailsAvatar;
            ImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.assetLookupUserDetailsEmailCaption;
            TextView emailCaption = ViewBindings.findChildViewById(rootView, id);
            if (emailCaption == null) {
                break missingId;
            }

            id = R.id.assetLookupUserDetailsEmailText;
            TextView emailText = ViewBindings.findChildViewById(rootView, id);
            if (emailText == null) {
                break missingId;
            }

            id = R.id.assetLookupUserDetailsLocationCaption;
            TextView locationCaption = ViewBindings.findChildViewById(rootView, id);
            if (locationCaption == null) {
                break missingId;
            }

            id = R.id.assetLookupUserDetailsLocationText;
            TextView locationText = ViewBindings.findChildViewById(rootView, id);
            if (locationText == null) {
                break missingId;
            }

            id = R.id.assetLookupUserDetailsPhoneCaption;
            TextView phoneCaption = ViewBindings.findChildViewById(rootView, id);
            if (phoneCaption == null) {
                break missingId;
            }

            id = R.id.assetLookupUserDetailsPhoneText;
            TextView phoneText = ViewBindings.findChildViewById(rootView, id);
            if (phoneText == null) {
                break missingId;
            }

            id = R.id.assetLookupUserDetailsPolicyIndicator;
            ImageView policyIndicator = ViewBindings.findChildViewById(rootView, id);
            if (policyIndicator == null) {
                break missingId;
            }

            id = R.id.assetLookupUserDetailsStatusCaption;
            TextView statusCaption = ViewBindings.findChildViewById(rootView, id);
            if (statusCaption == null) {
                break missingId;
            }

            id = R.id.assetLookupUserDetailsStatusIcon;
            ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
            if (statusIcon == null) {
                break missingId;
            }

            id = R.id.assetLookupUserDetailsUserPolicyCaption;
            TextView userPolicyCaption = ViewBindings.findChildViewById(rootView, id);
            if (userPolicyCaption == null) {
                break missingId;
            }

            id = R.id.assetLookupUserDetailsUserPolicyNameText;
            TextView userPolicyNameText = ViewBindings.findChildViewById(rootView, id);
            if (userPolicyNameText == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups succeed. The ScrollView cast happens only
            // here, so a root of another type throws ClassCastException only once every child has
            // been found.
            return new AssetLookupUserDetailsBinding((ScrollView) rootView, captionGrid1, captionGrid2,
                    busy, avatar, emailCaption, emailText, locationCaption, locationText, phoneCaption,
                    phoneText, policyIndicator, statusCaption, statusIcon, userPolicyCaption,
                    userPolicyNameText);
        }
        // Reached only through a break, with id holding the failed lookup. getResourceName
        // converts it to the full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws rather than returning null, so a binding can never hold an absent view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
