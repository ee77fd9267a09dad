/*
 * Wraps a TextView's existing TransformationMethod so displayed text passes first through that
 * delegate and then through EmojiCompat processing. Focus changes go only to the delegate. A null
 * delegate is allowed and simply skipped.
 */
package ui.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

class EmojiTransformationMethod implements TransformationMethod {
    private final TransformationMethod delegate;

    /**
     * @param transformationMethod existing transformation method of a TextView
     */
    EmojiTransformationMethod(final TransformationMethod transformationMethod) {
        this.delegate = transformationMethod;
    }

    /**
     * Returns the wrapped transformation method, which may be null.
     */
    public TransformationMethod getDelegate() {
        return delegate;
    }

    @Override
    public CharSequence getTransformation(
            CharSequence charSequence,
            final View view) {

        // In the layout editor the raw text is returned without even the delegate's
        // transformation.
        if (view.isInEditMode()) {
            return charSequence;
        }

        if (delegate != null) {
            charSequence = delegate.getTransformation(charSequence, view);
        }

        // Load state 1 means EmojiCompat has finished loading; in any other state, or for null
        // text, the delegate's output is returned unchanged.
        if (charSequence != null
                && EmojiCompat.get().getLoadState()
                == 1) {

            return EmojiCompat.get().process(charSequence);
        }

        return charSequence;
    }

    @Override
    public void onFocusChanged(
            final View view,
            final CharSequence charSequence,
            final boolean focused,
            final int direction,
            final Rect rect) {

        if (delegate != null) {
            delegate.onFocusChanged(view, charSequence, focused, direction, rect);
        }
    }
}
