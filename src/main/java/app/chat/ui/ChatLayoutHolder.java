/*
 * Looks up the chat screen's widgets once from an inflated view, styles them with typefaces and
 * theme colours while constructing, then hands out the same references through getters so other
 * chat code can show, hide and fill them. The only behaviour kept here after construction is
 * showConnectedTo, which writes bold-formatted banner text built from a string resource. Styling
 * calls run directly on lookup results, so the passed view must contain each styled id, or
 * construction stops with an exception.
 */
package app.chat.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.utils.ThemeUtils;

import app.call.UiUtils;

/**
 * Holds no state beyond widget references, which are assigned only in the constructor and never
 * reassigned, so each getter returns the same object for the holder's lifetime.
 */
public class ChatLayoutHolder {
    private LinearLayout bottomLayout;
    private FrameLayout chatLayout;

    private LinearLayout timerLayout;
    private TextView timerClockText;

    private LinearLayout newMessageLayout;
    private TextView newMessageText;

    private EditText msgInput;

    private RelativeLayout actionLayout;
    private ImageView actionButton;

    private RecyclerView chatMessagesRecyclerView;

    private RelativeLayout sendLayout;
    private ImageView sendButton;

    private ProgressBar messagesProgress;

    private RelativeLayout chatMessagesParentView;

    private TextView offlineMessage;

    private RelativeLayout textFileInput;

    private LinearLayout transferOperatorLayout;
    private TextView transferContent;
    private LinearLayout transferYes;
    private TextView transferYesText;

    private LinearLayout noInternetLayout;
    private ProgressBar noInternetProgressBar;

    private FrameLayout audioInput;
    private View recordingIcon;
    private TextView recordingTime;

    private TextView recordCancelText;
    private ImageView recordCancelSwipeIcon;

    private RelativeLayout recordButtonLayout;
    private ImageView recordButton;

    private LinearLayout slideCancelView;

    private RelativeLayout recordAudioAnimView;

    private TextView reopenButtonText;
    private Group reopenGroup;

    private LinearLayout advertiseBadgeParent, advertiseBadgeLayout;

    private LinearLayout queueParent;
    private TextView queueTitle;
    private TextView queueSubtitle;

    private LinearLayout queuePositionParent;
    private TextView queuePosition;
    private TextView queuePositionSubtitle;

    private View bottomLayoutSeparator;

    private ConstraintLayout connectedToBanner;
    private TextView connectedToBannerText;

    /**
     * Each lookup searches the given view's hierarchy, so the view must already be inflated from a
     * layout holding these ids; each styling step follows its lookup because it calls methods on
     * the returned widget.
     */
    public ChatLayoutHolder(View view){
        bottomLayout = view.findViewById(R.id.siq_bottom_layout);
        chatLayout = view.findViewById(R.id.siq_chat_layout);

        timerLayout = view.findViewById(R.id.siq_timer_layout);
        timerClockText = view.findViewById(R.id.siq_timerclocktext);
        // Text widgets get the default typeface here, while the transfer-yes text and the reopen
        // button text take the button typeface instead.
        timerClockText.setTypeface(UiUtils.getDefaultTypeface());

        newMessageLayout = view.findViewById(R.id.siq_newmessage);

        newMessageText = view.findViewById(R.id.siq_newmessagetext);
        newMessageText.setTypeface(UiUtils.getDefaultTypeface());

        msgInput = view.findViewById(R.id.siq_msg_input);
        msgInput.setTypeface(UiUtils.getDefaultTypeface());

        actionLayout = view.findViewById(R.id.siq_action_layout);
        actionButton = view.findViewById(R.id.siq_action_button);

        chatMessagesRecyclerView = view.findViewById(R.id.siq_chatmessagesrecylerview);
        // Passing null removes the list's item animator, so inserted, removed or changed message
        // rows update without the default change animations.
        chatMessagesRecyclerView.setItemAnimator(null);

        sendLayout = view.findViewById(R.id.siq_send_layout);

        sendButton = view.findViewById(R.id.siq_send_button);

        messagesProgress = view.findViewById(R.id.siq_messages_progress);
        // Tints the spinner's indeterminate drawable with the theme accent colour; SRC_ATOP keeps
        // the drawable's shape and replaces its colour.
        messagesProgress.getIndeterminateDrawable().setColorFilter(ThemeUtils.getAccentColor(messagesProgress.getContext()), PorterDuff.Mode.SRC_ATOP);

        chatMessagesParentView = view.findViewById(R.id.siq_chatmessages_parentview);

        offlineMessage = view.findViewById(R.id.siq_offline_message);
        offlineMessage.setTypeface(UiUtils.getDefaultTypeface());

        textFileInput = view.findViewById(R.id.siq_text_file_input);

        transferOperatorLayout = view.findViewById(R.id.siq_transfer_operator_layout);

        transferContent = view.findViewById(R.id.siq_transfer_content);
        transferContent.setTypeface(UiUtils.getDefaultTypeface());

        transferYes = view.findViewById(R.id.siq_transfer_yes);

        transferYesText = view.findViewById(R.id.siq_transfer_yes_text);
        transferYesText.setTypeface(UiUtils.getButtonTypeface());

        noInternetLayout = view.findViewById(R.id.siq_noInternet_layout);

        noInternetProgressBar = view.findViewById(R.id.siq_noInternet_progressBar);
        // The no-internet spinner is tinted plain white, not a theme colour.
        noInternetProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        audioInput = view.findViewById(R.id.siq_audio_input);
        // The audio recording input starts hidden; code that records audio reaches it through
        // getAudioInput to show it.
        audioInput.setVisibility(View.GONE);

        recordingIcon = view.findViewById(R.id.siq_recording_icon);
        // Tints the indicator's background drawable with the themed indicator colour, so this view
        // needs a background set in the layout or getBackground yields nothing to tint.
        recordingIcon.getBackground().setColorFilter(ThemeUtils.getAttributeColor(recordingIcon.getContext(), R.attr.siq_chat_record_timer_indicatorcolor), PorterDuff.Mode.SRC_ATOP);

        recordingTime = view.findViewById(R.id.siq_recording_time);
        recordingTime.setTypeface(UiUtils.getDefaultTypeface());
        recordingTime.setTextColor(ThemeUtils.getAttributeColor(recordingTime.getContext(), R.attr.siq_chat_record_timer_textcolor));

        recordCancelText = view.findViewById(R.id.siq_record_cancel_text);
        // The slide-to-cancel text and its swipe icon take separate theme colours, each resolved
        // from its own widget's context.
        recordCancelText.setTextColor(ThemeUtils.getAttributeColor(recordCancelText.getContext(), R.attr.siq_chat_recordslide_textcolor));
        recordCancelText.setTypeface(UiUtils.getDefaultTypeface());

        recordCancelSwipeIcon = view.findViewById(R.id.siq_record_cancel_swipe_icon);
        recordCancelSwipeIcon.setColorFilter(ThemeUtils.getAttributeColor(recordCancelSwipeIcon.getContext(), R.attr.siq_chat_recordslide_iconcolor), PorterDuff.Mode.SRC_ATOP);

        recordButtonLayout = view.findViewById(R.id.siq_record_button_layout);
        // The record button layout's background is tinted from its own theme attribute in the same
        // way as the recording icon.
        recordButtonLayout.getBackground().setColorFilter(ThemeUtils.getAttributeColor(recordButtonLayout.getContext(), R.attr.siq_chat_recordbutton_backgroundcolor), PorterDuff.Mode.SRC_ATOP);

        recordButton = view.findViewById(R.id.siq_record_button);

        slideCancelView = view.findViewById(R.id.siq_slidecancel_view);

        recordAudioAnimView = view.findViewById(R.id.siq_record_audio_anim_view);
        // The accent colour passed through applyAlpha with 64 is multiplied onto the animation
        // background; MULTIPLY blends with the drawable's own colours instead of replacing them as
        // the SRC_ATOP tints above do.
        recordAudioAnimView.getBackground().setColorFilter(ThemeUtils.applyAlpha(ThemeUtils.getAttributeColor(recordAudioAnimView.getContext(),R.attr.colorAccent), 64), PorterDuff.Mode.MULTIPLY);

        reopenButtonText = view.findViewById(R.id.siq_reopen_button_text);
        reopenGroup = view.findViewById(R.id.siq_reopen_group);
        // The reopen button's background is replaced outright with a drawable from
        // createRoundedBackground, built from the themed reopen-button colour and 4 dp converted
        // to pixels so the size follows screen density.
        reopenButtonText.setBackground(ThemeUtils.createRoundedBackground(0, ThemeUtils.getAttributeColor(reopenButtonText.getContext(), R.attr.siq_chat_reopenbutton_backgroundcolor), UiUtils.dpToPx(4.0F), 0,  0));
        reopenButtonText.setTypeface(UiUtils.getButtonTypeface());

        advertiseBadgeParent = view.findViewById(R.id.siq_advertise_badge_parent);
        advertiseBadgeLayout = view.findViewById(R.id.siq_advertise_badge_layout);

        queueParent = view.findViewById(R.id.siq_queue_parent);
        queueTitle = view.findViewById(R.id.siq_queue_title);
        queueTitle.setTextColor(ThemeUtils.getAttributeColor(queueTitle.getContext(), R.attr.siq_chat_queuebanner_title_textcolor));
        // The queue title and the position number use the default typeface in bold, while both
        // subtitles keep it regular.
        queueTitle.setTypeface(UiUtils.getDefaultTypeface(), Typeface.BOLD);
        queueSubtitle = view.findViewById(R.id.siq_queue_subtitle);
        queueSubtitle.setTextColor(ThemeUtils.getAttributeColor(queueSubtitle.getContext(), R.attr.siq_chat_queuebanner_subtitle_textcolor));
        queueSubtitle.setTypeface(UiUtils.getDefaultTypeface());

        queuePositionParent = view.findViewById(R.id.siq_queue_position_parent);
        // The position badge's background is tinted, not replaced, so the drawable shape from the
        // layout is kept.
        queuePositionParent.getBackground().setColorFilter(ThemeUtils.getAttributeColor(queuePositionParent.getContext(), R.attr.siq_chat_queuebanner_position_backgroundcolor), PorterDuff.Mode.SRC_ATOP);

        queuePosition = view.findViewById(R.id.siq_queue_position);
        queuePosition.setTextColor(ThemeUtils.getAttributeColor(queuePosition.getContext(), R.attr.siq_chat_queuebanner_position_textcolor));
        queuePosition.setTypeface(UiUtils.getDefaultTypeface(), Typeface.BOLD);

        queuePositionSubtitle = view.findViewById(R.id.siq_queue_position_subtitle);
        queuePositionSubtitle.setTextColor(ThemeUtils.getAttributeColor(queuePositionSubtitle.getContext(), R.attr.siq_chat_queuebanner_position_subtitle_textcolor));
        queuePositionSubtitle.setTypeface(UiUtils.getDefaultTypeface());

        bottomLayoutSeparator = view.findViewById(R.id.siq_bottom_layout_separator);

        connectedToBanner = view.findViewById(R.id.siq_connected_to_banner);
        // The banner text is filled later by showConnectedTo; only the banner container has a
        // getter, so callers toggle the banner but never set its text directly.
        connectedToBannerText = view.findViewById(R.id.siq_connected_to_banner_text);

    }

    /**
     * These getters only return references found in the constructor; visibility changes and click
     * wiring are left to the caller.
     */
    public ImageView getSendButton() {
        return sendButton;
    }

    public RelativeLayout getSendLayout() {
        return sendLayout;
    }

    public View getBottomLayoutSeparator() {
        return bottomLayoutSeparator;
    }

    public LinearLayout getTimerLayout() {
        return timerLayout;
    }

    public TextView getTimerClockText(){
        return timerClockText;
    }

    public LinearLayout getNoInternetLayout() {
        return noInternetLayout;
    }

    // Shows the "connected to" banner text with the operator's name in bold
    public void showConnectedTo(String operatorName){
        // Substitutes the name into the resource; for example, if the resource were "Connected to
        // %s" and the name "Support Bot", connectedTo becomes "Connected to Support Bot".
        String connectedTo = String.format(connectedToBannerText.getContext().getString(R.string.mobilisten_chat_connected_to_operator_or_bot), operatorName);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(connectedTo);
        // indexOf finds the first occurrence, so in the example above index is 13 and the bold
        // span covers characters 13 to 24; if the template text held the same words earlier, that
        // earlier match would be bolded instead.
        int index = connectedTo.indexOf(operatorName);
        // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the name from becoming
        // bold.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), index, index + operatorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        connectedToBannerText.setText(spannableString);
    }

    public ImageView getActionButton() {
        return actionButton;
    }

    public RelativeLayout getActionLayout() {
        return actionLayout;
    }

    public LinearLayout getAdvertiseBadgeLayout() {
        return advertiseBadgeLayout;
    }

    public LinearLayout getAdvertiseBadgeParent() {
        return advertiseBadgeParent;
    }

    public LinearLayout getTransferYes() {
        return transferYes;
    }

    public TextView getTransferYesText() {
        return transferYesText;
    }

    public LinearLayout getTransferOperatorLayout() {
        return transferOperatorLayout;
    }

    public TextView getTransferContent() {
        return transferContent;
    }

    public LinearLayout getBottomLayout() {
        return bottomLayout;
    }

    public RelativeLayout getChatMessagesParentView() {
        return chatMessagesParentView;
    }

    /**
     * This is the list whose item animator was cleared in the constructor.
     */
    public RecyclerView getChatMessagesRecyclerView() {
        return chatMessagesRecyclerView;
    }

    public ConstraintLayout getConnectedToBanner() {
        return connectedToBanner;
    }

    public RelativeLayout getTextFileInput() {
        return textFileInput;
    }

    /**
     * The returned spinner already carries the accent tint, so callers need not tint it again.
     */
    public ProgressBar getMessagesProgress() {
        return messagesProgress;
    }

    public EditText getMsgInput() {
        return msgInput;
    }

    public TextView getOfflineMessage() {
        return offlineMessage;
    }

    public LinearLayout getQueueParent() {
        return queueParent;
    }

    public TextView getQueuePosition() {
        return queuePosition;
    }

    public TextView getQueueSubtitle() {
        return queueSubtitle;
    }

    public RelativeLayout getRecordAudioAnimView() {
        return recordAudioAnimView;
    }

    public FrameLayout getAudioInput() {
        return audioInput;
    }

    public ImageView getRecordButton() {
        return recordButton;
    }

    public LinearLayout getSlideCancelView() {
        return slideCancelView;
    }

    public TextView getRecordingTime() {
        return recordingTime;
    }

    public TextView getReopenButtonText() {
        return reopenButtonText;
    }

    /**
     * A ConstraintLayout Group applies its visibility to all of its referenced views, so toggling
     * the returned group shows or hides the reopen controls together.
     */
    public Group getReopenGroup() {
        return reopenGroup;
    }
}
