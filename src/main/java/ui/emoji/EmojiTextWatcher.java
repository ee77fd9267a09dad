package ui.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * This class is an implementation of {@link TextWatcher} that can be attached to {@link EditText}
 * to convert emojis by adding spans to it. It will respect {@link EmojiCompat} configuration to
 * decide how emojis will be added into editText.
 */
final class EmojiTextWatcher implements TextWatcher {

    /**
     * Non-null by use: onTextChanged and getProcessor dereference it without a check.
     */
    private final EditText editText;
    private final boolean ignoreInitialization;
    private boolean enabled;
    private EmojiCompat.InitCallback processor;

    /**
     * Passed to EmojiCompat.process on each change; Integer.MAX_VALUE leaves the number of emojis
     * per change unlimited.
     */
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int emojiReplaceStrategy = 0;

    EmojiTextWatcher(final EditText editText,
            final boolean ignoreInitialization) {
        this.editText = editText;
        this.ignoreInitialization = ignoreInitialization;
        this.enabled = true;
    }

    /**
     * Created once and reused, so setEnabled can unregister the exact callback that onTextChanged
     * registered.
     */
    private EmojiCompat.InitCallback getProcessor() {
        if (processor == null) {
            processor = new WeakEditTextProcessor(editText);
        }
        return processor;
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start,
            final int count, final int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before,
            final int after) {

        // Layout previews in the editor get no emoji processing.
        if (editText.isInEditMode()) {
            return;
        }

        // skip the event if enabled flag is false, or EmojiCompat is not initialized when
        // ignoreInitialization is false
        if (shouldSkipProcessing()) {
            return;
        }

        // following condition will block backward deletion.
        if (before > after) {
            return;
        }

        if (charSequence instanceof Spannable) {
            final Spannable spannable = (Spannable) charSequence;
            switch (EmojiCompat.get().getLoadState()) {
                // not loaded yet: process the text once loading has finished
                case 3:
                case 0:
                    EmojiCompat.get().registerInitCallback(getProcessor());

                    break;
                // Only the newly typed range, start to start + after, is processed; text outside
                // it keeps its spans. Any other load state does nothing.
                case 1:
                    EmojiCompat.get().process(spannable, start,
                            start + after, maxEmojiCount, emojiReplaceStrategy);
                    break;
            }
        }
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // do nothing
    }

    /**
     * Ignore EmojiTextWatcher from processing emojis.
     */
    public void setEnabled(final boolean enabled) {
        // A pending callback is dropped on every toggle, so a load that finishes while disabled
        // does not touch the text. Re-enabling processes the whole text at once if loading has
        // already succeeded.
        if (this.enabled != enabled) {
            if (processor != null) {
                EmojiCompat.get().unregisterInitCallback(processor);
            }
            this.enabled = enabled;
            if (this.enabled) {
                updateEditTextEmojis(editText,
                        EmojiCompat.get().getLoadState());
            }
        }
    }

    /**
     * Process emojis in {@link EditText} directly. This is required when the state of
     * {@link EmojiCompat} changes once the watcher is attached.
     */
    static void updateEditTextEmojis(final EditText editText,
            final int loadState) {
        // skip unless loading has succeeded
        if (loadState != 1
                || editText == null
                || !editText.isAttachedToWindow()) {
            return;
        }
        // The selection is read before processing and restored afterwards, so adding emoji spans
        // across the whole text does not move the cursor.
        final Editable editable = editText.getEditableText();
        final int selectionStart = Selection.getSelectionStart(editable);
        final int selectionEnd = Selection.getSelectionEnd(editable);

        EmojiCompat.get().process(editable);

        AudioRouteState.restoreSelection(editable, selectionStart, selectionEnd);
    }

    private boolean shouldSkipProcessing() {
        // With ignoreInitialization true, processing goes ahead even when EmojiCompat reports it
        // is not configured.
        return !enabled || (!ignoreInitialization && !EmojiCompat.isConfigured());
    }

    /**
     * Holds the EditText weakly, so a registered callback does not keep the view alive. If the
     * view is collected, updateEditTextEmojis receives null and returns.
     */
    private static class WeakEditTextProcessor extends EmojiCompat.InitCallback {
        private final Reference<EditText> editTextRef;

        WeakEditTextProcessor(final EditText editText) {
            this.editTextRef = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            // onInitialized is only called after a successful load, so the state is passed as 1.
            updateEditTextEmojis(
                    editTextRef.get(),
                    1);
        }
    }
}
