/*
 * Holds typed references to the views of the activity_about layout, so callers read them as fields
 * instead of looking each one up. Either inflate the layout with inflate, which passes the new
 * root to bind, or pass an existing root straight to bind. bind looks up every required child by
 * id in a fixed order and builds an instance only when all of them are found. Every field is set
 * once in the private constructor, and getRoot returns the same root that bind received.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. The constructor is
 * private, so instances come only from bind.
 */
public final class AboutBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot. It is the view passed to bind, cast to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView buildName;

    @NonNull
    public final ProgressBar busy;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final TextView lastLocationSentTime;

    @NonNull
    public final TextView lastLocationSentTimeCaption;

    @NonNull
    public final Guideline logoGuideline;

    @NonNull
    public final ImageView logoView;

    /**
     * Refers to the same object as rootView, because bind fills it by casting the root rather than
     * by searching for a child.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView releaseName;

    @NonNull
    public final Button sendLogReportButton;

    @NonNull
    public final TextView serverText;

    @NonNull
    public final Button syncButton;

    @NonNull
    public final TextView userName;

    /**
     * Only stores its arguments, because bind has already rejected every null child. Several
     * parameters share the TextView type, so swapping two arguments still compiles but binds the
     * wrong views.
     */
    private AboutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buildName,
            @NonNull ProgressBar busy, @NonNull ConstraintLayout contentLayout,
            @NonNull TextView lastLocationSentTime, @NonNull TextView lastLocationSentTimeCaption,
            @NonNull Guideline logoGuideline, @NonNull ImageView logoView,
            @NonNull ConstraintLayout rootLayout, @NonNull TextView releaseName,
            @NonNull Button sendLogReportButton, @NonNull TextView serverText,
            @NonNull Button syncButton, @NonNull TextView userName) {
        this.rootView = rootView;
        this.buildName = buildName;
        this.busy = busy;
        this.contentLayout = contentLayout;
        this.lastLocationSentTime = lastLocationSentTime;
        this.lastLocationSentTimeCaption = lastLocationSentTimeCaption;
        this.logoGuideline = logoGuideline;
        this.logoView = logoView;
        this.rootLayout = rootLayout;
        this.releaseName = releaseName;
        this.sendLogReportButton = sendLogReportButton;
        this.serverText = serverText;
        this.syncButton = syncButton;
        this.userName = userName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is attached
     * nowhere. The caller has to place it.
     */
    @NonNull
    public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passes false to the inflater so it only uses parent to build layout params for the root, and
     * returns the layout root instead of the parent. The root is then added here when asked. If
     * attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
     */
    @NonNull
    public static AboutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks twelve child ids with ViewBindings.findChildViewById, which searches below rootView,
     * and stops at the first id it cannot find. For example, if aboutBusy is absent,
     * aboutBuildName is found, the second lookup returns null, and the other ten ids are never
     * checked. Only the first missing view is therefore reported.
     */
    @NonNull
    public static AboutBinding bind(@NonNull View rootView) {
        // On the first missing child view, breaks out with that view's id still held in id.
        int id;
        missingId: {
            id = R.id.aboutBuildName;
            TextView buildName = ViewBindings.findChildViewById(rootView, id);
            if (buildName == null) {
                break missingId;
            }

            id = R.id.aboutBusy;
            ProgressBar busy = ViewBindings.findChildViewById(rootView, id);
            if (busy == null) {
                break missingId;
            }

            id = R.id.aboutContentLayout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.aboutLastLocationSentTime;
            TextView lastLocationSentTime = ViewBindings.findChildViewById(rootView, id);
            if (lastLocationSentTime == null) {
                break missingId;
            }

            id = R.id.aboutLastLocationSentTimeCaption;
            TextView lastLocationSentTimeCaption = ViewBindings.findChildViewById(rootView, id);
            if (lastLocationSentTimeCaption == null) {
                break missingId;
            }

            id = R.id.aboutLogoGuideline;
            Guideline logoGuideline = ViewBindings.findChildViewById(rootView, id);
            if (logoGuideline == null) {
                break missingId;
            }

            id = R.id.aboutLogoView;
            ImageView logoView = ViewBindings.findChildViewById(rootView, id);
            if (logoView == null) {
                break missingId;
            }

            // Takes the root itself instead of searching, so no null check is needed. A root that
            // is not a ConstraintLayout fails here with ClassCastException, before the last five
            // lookups run.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.aboutReleaseName;
            TextView releaseName = ViewBindings.findChildViewById(rootView, id);
            if (releaseName == null) {
                break missingId;
            }

            id = R.id.aboutSendLogReportButton;
            Button sendLogReportButton = ViewBindings.findChildViewById(rootView, id);
            if (sendLogReportButton == null) {
                break missingId;
            }

            id = R.id.aboutServerText;
            TextView serverText = ViewBindings.findChildViewById(rootView, id);
            if (serverText == null) {
                break missingId;
            }

            id = R.id.aboutSyncButton;
            Button syncButton = ViewBindings.findChildViewById(rootView, id);
            if (syncButton == null) {
                break missingId;
            }

            id = R.id.aboutUserName;
            TextView userName = ViewBindings.findChildViewById(rootView, id);
            if (userName == null) {
                break missingId;
            }

            // Reached only when all twelve lookups succeed. The root ends up both in rootView and
            // in rootLayout.
            return new AboutBinding((ConstraintLayout) rootView, buildName, busy, contentLayout,
                    lastLocationSentTime, lastLocationSentTimeCaption, logoGuideline, logoView,
                    rootLayout, releaseName, sendLogReportButton, serverText, syncButton,
                    userName);
        }
        // Reached only through a break, with id still naming the lookup that failed.
        // getResourceName turns the numeric id into its full resource name, so the message
        // identifies the view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        // Rejects a layout that does not match this binding by throwing, rather than returning
        // null. As a result, no caller ever holds a binding with an absent view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
