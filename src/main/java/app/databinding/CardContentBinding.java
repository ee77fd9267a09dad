/*
 * Binds a CardView root and the single LinearLayout inside it with id contentViewGroup. bind
 * throws if that child is absent.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrorix.android.apis.R;

/**
 * ViewBinding for card content layouts.
 */
public final class CardContentBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;
    @NonNull
    public final LinearLayout contentViewGroup;

    private CardContentBinding(@NonNull CardView rootView,
                               @NonNull LinearLayout contentViewGroup) {
        this.rootView = rootView;
        this.contentViewGroup = contentViewGroup;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return this.rootView;
    }

    /**
     * Makes one lookup below the root, so it throws right away instead of breaking out of a
     * labeled block. The CardView cast runs only after the child is found, so a root of another
     * type fails with ClassCastException there.
     */
    @NonNull
    public static CardContentBinding bind(@NonNull View rootView) {

        int id;

        id = R.id.contentViewGroup;
        LinearLayout contentViewGroup = ViewBindings.findChildViewById(rootView, id);
        if (contentViewGroup == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return new CardContentBinding((CardView) rootView, contentViewGroup);
    }
}
