/*
 * Collects the nine required views of the channels screen layout under a ConstraintLayout root:
 * containers, a progress area with its text, two fragment container views, a progress indicator,
 * an image, a tab layout and a ViewPager2. inflate creates the tree and hands it to bind, which
 * looks the children up one after another in a fixed order and builds the binding only when all
 * nine are found. If any is missing, bind throws a NullPointerException whose message carries that
 * view's resource name, and no binding is returned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.belrorix.android.apis.R;

public final class ChannelsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout channelsContainer;

  @NonNull
  public final RelativeLayout channelsProgressContainer;

  @NonNull
  public final TextView channelsProgressTextView;

  @NonNull
  public final FragmentContainerView chatFragmentContainer;

  @NonNull
  public final LinearProgressIndicator incidentTypeProgress;

  @NonNull
  public final ImageView loadingIncidentTypeImageView;

  @NonNull
  public final FragmentContainerView pttBottomBarFragment;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  private ChannelsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout channelsContainer, @NonNull RelativeLayout channelsProgressContainer,
      @NonNull TextView channelsProgressTextView,
      @NonNull FragmentContainerView chatFragmentContainer,
      @NonNull LinearProgressIndicator incidentTypeProgress,
      @NonNull ImageView loadingIncidentTypeImageView,
      @NonNull FragmentContainerView pttBottomBarFragment, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.channelsContainer = channelsContainer;
    this.channelsProgressContainer = channelsProgressContainer;
    this.channelsProgressTextView = channelsProgressTextView;
    this.chatFragmentContainer = chatFragmentContainer;
    this.incidentTypeProgress = incidentTypeProgress;
    this.loadingIncidentTypeImageView = loadingIncidentTypeImageView;
    this.pttBottomBarFragment = pttBottomBarFragment;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup below writes its id into id first; a break skips to the throw with id still
    // naming that view. Lookups run in the listed order, so only the first absent view is
    // reported, e.g. a layout missing both tabLayout and viewPager reports tabLayout.
    missingId: {
      id = R.id.channelsContainer;
      LinearLayout channelsContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelsContainer == null) {
        break missingId;
      }

      id = R.id.channelsProgressContainer;
      RelativeLayout channelsProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelsProgressContainer == null) {
        break missingId;
      }

      id = R.id.channelsProgressTextView;
      TextView channelsProgressTextView = ViewBindings.findChildViewById(rootView, id);
      if (channelsProgressTextView == null) {
        break missingId;
      }

      id = R.id.chatFragmentContainer;
      FragmentContainerView chatFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatFragmentContainer == null) {
        break missingId;
      }

      id = R.id.incidentTypeProgress;
      // The view type comes from the assignment target of the generic lookup, so a view with this
      // id but another class fails here with ClassCastException instead of taking the break path.
      LinearProgressIndicator incidentTypeProgress = ViewBindings.findChildViewById(rootView, id);
      if (incidentTypeProgress == null) {
        break missingId;
      }

      id = R.id.loadingIncidentTypeImageView;
      ImageView loadingIncidentTypeImageView = ViewBindings.findChildViewById(rootView, id);
      if (loadingIncidentTypeImageView == null) {
        break missingId;
      }

      id = R.id.pttBottomBarFragment;
      FragmentContainerView pttBottomBarFragment = ViewBindings.findChildViewById(rootView, id);
      if (pttBottomBarFragment == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only once all nine lookups succeeded; the root cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new ChannelsFragmentBinding((ConstraintLayout) rootView, channelsContainer,
          channelsProgressContainer, channelsProgressTextView, chatFragmentContainer,
          incidentTypeProgress, loadingIncidentTypeImageView, pttBottomBarFragment, tabLayout,
          viewPager);
    }
    // Reached only through a break; getResourceName converts the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ChannelsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent, when given, only supplies layout params; attaching
    // happens next only when asked.
    View root = inflater.inflate(R.layout.channels_fragment_layout, parent, false);
    // parent is nullable, so calling with attachToParent true and parent null throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
