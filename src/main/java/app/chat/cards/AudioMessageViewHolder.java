/*
 * Shows one audio chat message in a recycled list row and runs its download, playback and send
 * states. The constructor looks up the row's views once and sizes the card. Each call to bind then
 * sets colors, layout and click listeners again from the chat and message, and stores both in
 * fields that the retry, download and playback callbacks read later. A sent or read message whose
 * local file is complete gets play controls, tied to the shared AudioPlayer through its download
 * URL; an incomplete file shows a download button or a spinning circle; sending, uploading or
 * failed messages show a spinner or a resend icon. updateUploadProgress turns the spinner into a
 * determinate circle once numeric progress arrives.
 */
package app.chat.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;
import com.zoho.livechat.android.ui.customviews.MobilistenFlexboxLayout;
import com.zoho.livechat.android.utils.ImageUtils;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.AudioPlayer;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.livechat.android.utils.AudioDownloadManager;

import java.io.File;
import java.net.URLEncoder;

import utils.RoundedBackgroundHelper;

import kotlin.Unit;

import listeners.CardActionListener;

import app.call.UiUtils;

/**
 * Builds on MessageViewHolder, which supplies isOperator, getMessageWidth, updateStatusIcon and
 * handleCancelOrRetry, and whose own bind runs before any of the audio-specific work here.
 */
public class AudioMessageViewHolder extends MessageViewHolder {
    /**
     * Message from the latest bind, or null before the first bind. The retry callback and
     * updateUploadProgress read it, so updateUploadProgress needs at least one bind to have
     * happened first.
     */
    private Message message;
    /**
     * Chat from the latest bind. confirmDownload and the retry rebind in onRetryConfirmed both use
     * it.
     */
    private SalesIQChat chat;
    private ImageView actionIcon, cancelIcon;
    public ImageView statusIcon;
    private ConstraintLayout audioParent, statusLayout;
    private RelativeLayout downloadParent, downloadProgressParent, actionParent;
    private CircularProgressView progressBar;
    private TextView timeView, durationView, commentView;
    private LinearLayout audioRoot;
    private LinearLayout audioLayout;
    private SeekBar seekBar;
    /**
     * Counterpart of statusIcon for the layout with a comment, where the status tick sits in the
     * flex row beside the time.
     */
    public ImageView flexStatusIcon;
    private MobilistenFlexboxLayout flexLayout;
    private TextView flexTimeView;
    /**
     * Kept so that each bind can hand it to confirmDownload again when it reinstalls the retry
     * listener.
     */
    private CardActionListener cardActionListener;

    public AudioMessageViewHolder(View itemView, boolean isOperator, CardActionListener cardActionListener) {
        super(itemView, isOperator);
        this.cardActionListener = cardActionListener;
        audioRoot = itemView.findViewById(R.id.siq_msg_audio_view);
        // The cast needs audioRoot's parent to be a ConstraintLayout; any other parent type makes
        // the constructor throw ClassCastException.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) audioRoot.getLayoutParams();
        params.width = getMessageWidth();
        params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        audioRoot.setLayoutParams(params);

        audioLayout = itemView.findViewById(R.id.siq_audio_layout);
        audioParent = itemView.findViewById(R.id.siq_audioparent);
        actionIcon = itemView.findViewById(R.id.siq_audio_action_icon);
        downloadParent = itemView.findViewById(R.id.siq_audio_download_parent);
        downloadProgressParent = itemView.findViewById(R.id.siq_audio_download_progress_parent);
        actionParent = itemView.findViewById(R.id.siq_action_parent);
        progressBar = itemView.findViewById(R.id.siq_audio_progressbar);
        cancelIcon = itemView.findViewById(R.id.siq_audio_cancel_icon);
        seekBar = itemView.findViewById(R.id.siq_audio_seekbar);
        durationView = itemView.findViewById(R.id.siq_audio_duration);
        durationView.setTypeface(UiUtils.getDurationTypeface());
        statusLayout = itemView.findViewById(R.id.siq_audio_status_layout);
        flexLayout = itemView.findViewById(R.id.siq_audio_flex_layout);
        timeView = itemView.findViewById(R.id.siq_audio_timeView);
        timeView.setTypeface(UiUtils.getTimeTypeface());
        flexTimeView = itemView.findViewById(R.id.siq_audio_flex_timeView);
        flexTimeView.setTypeface(UiUtils.getTimeTypeface());
        statusIcon = itemView.findViewById(R.id.siq_audio_status_icon);
        flexStatusIcon = itemView.findViewById(R.id.siq_audio_flex_status_icon);


        commentView = itemView.findViewById(R.id.siq_audio_commentView);
        // Tapping the progress circle opens the cancel-or-retry flow. bind installs the same
        // listener again every time, because one branch of bind clears it.
        downloadProgressParent.setOnClickListener(view -> {
            confirmDownload(cardActionListener, view);
        });
    }

    /**
     * Returns a theme attribute id, not a color. Callers resolve it with
     * ThemeUtils.getAttributeColor. Sender side and whether a comment is attached give four cases,
     * which the play, pause and download icons share.
     */
    private static int actionIconColor(boolean isOperator, boolean hasComment) {
        if (isOperator) {
            if (hasComment) {
                return R.attr.siq_chat_audio_action_icon_color_operator_with_comment;
            } else {
                return R.attr.siq_chat_audio_actioniconcolor_operator;
            }
        } else {
            if (hasComment) {
                return R.attr.siq_chat_audio_action_icon_color_visitor_with_comment;
            } else {
                return R.attr.siq_chat_audio_actioniconcolor_visitor;
            }
        }
    }

    // Turns a duration in milliseconds into "m:ss".
    private static String formatDuration(String durationString) {
        // Integer division drops any partial second. For example, 75500 becomes 75 s, which is 1
        // minute and 15 seconds, printed as 1:15. 5000 becomes 0:05 because of the zero pad. Null
        // input returns null. Text that is not a whole number makes Long.valueOf throw
        // NumberFormatException, which is not caught here.
        String formattedDuration = null;
        if (durationString != null) {

            long duration = Long.valueOf(durationString);

            long minutes = (duration / 1000) / 60;

            long seconds = (duration / 1000) % 60;

            formattedDuration = minutes + ":" + (seconds < 10 ? "0" : "") + seconds;

        }
        return formattedDuration;
    }

    /**
     * Takes its context from actionParent, so it is only valid after the constructor has looked up
     * the views.
     */
    private Drawable pauseDrawable(boolean isOperator, boolean hasComment) {
        return LiveChatUtil.changeDrawableColor(actionParent.getContext(),
                R.drawable.salesiq_vector_pause,
                ThemeUtils.getAttributeColor(actionParent.getContext(), actionIconColor(isOperator, hasComment))

        );

    }

    /**
     * Same tinting as the play and pause drawables, but the caller supplies the context.
     */
    private Drawable getDownloadDrawable(Context context, boolean isOperator, boolean hasComment) {
        return LiveChatUtil.changeDrawableColor(context, R.drawable.salesiq_download_arrow,
                ThemeUtils.getAttributeColor(context, actionIconColor(isOperator, hasComment)));
    }

    private Drawable playDrawable(boolean isOperator, boolean hasComment) {
        return LiveChatUtil.changeDrawableColor(actionParent.getContext(),
                R.drawable.salesiq_vector_play,
                ThemeUtils.getAttributeColor(actionParent.getContext(), actionIconColor(isOperator, hasComment))

        );
    }

    /**
     * The endpoint comes from the server URL, the screen name and the chat's visitor id. The
     * attachment URL and size are added as query values, and only the file name is UTF-8
     * URL-encoded. The returned string is also the key for all AudioPlayer state of this message,
     * so it must come out the same on every bind.
     */
    private String buildDownloadUrl(SalesIQChat chat, Message.Attachment attachment) {
        String url = "";

        // Any exception is logged and the URL built so far is returned. A failure while reading
        // the chat leaves the empty string, and a failure while encoding the name leaves a URL
        // without file_name.
        try {
            url = UrlUtil.getServerUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/download", LiveChatUtil.getScreenName(), chat.getVisitorid());
            url = url + "?url=" + attachment.getUrl() + "&file_size=" + attachment.getSize();
            url = url + "&file_name=" + URLEncoder.encode(attachment.getFileName(), "UTF-8");


        } catch (Exception e) {
            LiveChatUtil.log(e);
        }

        return url;
    }

    /**
     * Kotlin-facing callback, so it must return Unit. It rebinds this holder with the stored chat
     * only when the user confirms. A refusal leaves the row as it is.
     */
    private Unit onRetryConfirmed(Boolean isConfirmed, Message message) {
        if (isConfirmed) {
            bind(chat, message);
        }
        return Unit.INSTANCE;
    }

    /**
     * Uses the chat and message fields, so it acts on whatever was bound last. The message that
     * the callback hands back is the one that gets rebound.
     */
    private void confirmDownload(CardActionListener cardActionListener, View view) {
        handleCancelOrRetry(chat, message, cancelIcon, cardActionListener, (aBoolean, message) -> onRetryConfirmed(aBoolean, message));
    }

    /**
     * Progress callback that bind registers with AudioPlayer. It draws only while the activity is
     * live and the holder still has a list position; -1 is RecyclerView's NO_POSITION for a
     * detached holder. A progress of 0 shows the full duration text instead of 0:00. The pause
     * flag decides between the play icon and the pause icon.
     */
    private void onPlaybackProgress(Message message, int progress, boolean isPaused) {
        // The row's context must be a ChatActivity; any other context makes this cast throw
        // ClassCastException.
        ChatActivity activity = (ChatActivity) this.itemView.getContext();
        if (activity != null && LiveChatUtil.isActivityLive(activity) && this.getAdapterPosition() != -1) {
            seekBar.setProgress(progress);
            if (progress != 0) {
                durationView.setText(formatDuration("" + progress));
            } else {
                durationView.setText(message.getExtras().getMediaDurationText());
            }
            if (isPaused) {
                actionIcon.setImageDrawable(playDrawable(isOperator,message.getComment() != null));
            } else {
                actionIcon.setImageDrawable(pauseDrawable(isOperator,message.getComment() != null));

            }
        }
    }

    /**
     * The play/pause toggle for a fully downloaded file. Before it changes this row, another URL
     * that AudioPlayer currently holds has its listener told it is paused at its current position,
     * and that position is stored back. The other row therefore shows a play icon and can resume
     * from the same place.
     */
    private void onPlayClick(String downloadUrl, Message message, File localFile, View view) {

        String currentDownloadUrl = AudioPlayer.getCurrentUrl();

        // Stop whatever other audio is currently playing before starting this one.
        if (currentDownloadUrl != null && !currentDownloadUrl.equals(downloadUrl)) {

            AudioPlayer.ProgressListener currentPlayer = AudioPlayer.getListener(currentDownloadUrl);
            if (currentPlayer != null) {
                currentPlayer.onProgress(AudioPlayer.getProgress(currentDownloadUrl), true);
                AudioPlayer.setProgress(currentDownloadUrl + "", AudioPlayer.getProgress(currentDownloadUrl));

            }
        }

        // When this URL is already playing, the icon switches to play and play is called with -1.
        // Otherwise the icon switches to pause and playback starts from the seek bar's current
        // position, which a drag may have changed while paused.
        if (AudioPlayer.isPlaying(downloadUrl)) {
            actionIcon.setImageDrawable(playDrawable(isOperator,message.getComment() != null));
            AudioPlayer.play(downloadUrl, Uri.fromFile(localFile), -1);
        } else {
            actionIcon.setImageDrawable(pauseDrawable(isOperator,message.getComment() != null));
            AudioPlayer.play(downloadUrl, Uri.fromFile(localFile), seekBar.getProgress());
        }
    }

    /**
     * Starts the download keyed by message id and saves it under a name that ImageUtils derives
     * from the attachment name and the numeric message id. The progress circle and a white cancel
     * icon appear at once. The closing bind then redraws the row; if AudioDownloadManager reports
     * the id as downloading, bind takes its spinner branch and recolors the cancel icon from the
     * theme.
     */
    private void beginDownload(Message message, String downloadUrl, SalesIQChat chat, View view) {
        AudioDownloadManager.getInstance().download(message.getChatId(), message.getId(), downloadUrl, ImageUtils.INSTANCE.getFileName(message.getAttachment().getFileName(), LiveChatUtil.getLong(message.getId())), message.getAttachment().getSize());
        this.downloadProgressParent.setVisibility(View.VISIBLE);
        this.actionParent.setVisibility(View.GONE);

        cancelIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(cancelIcon.getContext(), R.drawable.salesiq_vector_cancel_light, Color.WHITE));


        this.progressBar.setVisibility(View.VISIBLE);
        bind(chat, message);
    }

    /**
     * State for a failed send. The status ticks are hidden and the resend icon replaces the
     * spinner inside the progress area. A tap there goes to the cancel-or-retry listener installed
     * by bind.
     */
    private void showResendState() {
        this.statusIcon.setVisibility(View.GONE);
        this.flexStatusIcon.setVisibility(View.GONE);
        this.downloadProgressParent.setVisibility(View.VISIBLE);
        this.actionParent.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.cancelIcon.setImageResource(R.drawable.salesiq_vector_resend);

    }

    // A touch listener returning true swallows touches, so the seek bar can't be dragged.
    private void setSeekBarTouchEnabled(boolean isEnabled) {
        // Each call installs a new listener that replaces the old one, so the last call in bind
        // decides. Returning false lets SeekBar's own touch handling run.
        if (isEnabled) {
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }

            });
        } else {
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }

            });
        }
    }

    /**
     * Runs each time the row is reused. Any view property that one path sets and another leaves
     * alone keeps the value from the previous message. The order is: store chat and message, style
     * for comment versus no comment and operator versus visitor, then pick the playback, download
     * or send state from the status. A message without an attachment only has its comment view
     * hidden.
     */
    @Override
    public void bind(SalesIQChat chat, Message message) {
        super.bind(chat, message);
        this.message = message;
        this.chat = chat;
        // Installed again here because an earlier bind of a playable message may have set this
        // listener to null.
        this.downloadProgressParent.setOnClickListener(view -> confirmDownload(cardActionListener, view));
        commentView.setVisibility(View.GONE);
        if (message.getAttachment() != null) {
            // The flex time color and tick are set whether or not the flex row ends up visible, so
            // switching between the comment and no-comment layouts never leaves stale colors.
            if (this.isOperator) {
                flexStatusIcon.setVisibility(View.GONE);
                flexTimeView.setTextColor(ThemeUtils.getAttributeColor(progressBar.getContext(), R.attr.siq_chat_message_time_textcolor_operator));
            } else {
                flexTimeView.setTextColor(ThemeUtils.getAttributeColor(progressBar.getContext(), R.attr.siq_chat_message_time_textcolor_visitor));

                flexStatusIcon.setVisibility(View.VISIBLE);
                updateStatusIcon(flexStatusIcon, message.getStatus(), Boolean.TRUE.equals(message.isRead()));

            }
            // Resets the bar so a recycled row never shows another message's position. The
            // playable branch later restores this message's saved position from AudioPlayer.
            seekBar.setProgress(0);

            // Built once per bind and shared by the icon state, the progress listener, the seek
            // handler and the click handlers, so all of them use the same AudioPlayer key.
            String downloadUrl = buildDownloadUrl(chat, message.getAttachment());

            // Layout with a comment: the status strip is hidden, the time and tick move to the
            // flex row under the comment text, and padding is even on all four sides.
            if (message.getComment() != null) {
                statusLayout.setVisibility(View.GONE);
                flexLayout.setVisibility(View.VISIBLE);
                audioLayout.setPadding(UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10));
                commentView.setVisibility(View.VISIBLE);
                MessagesAdapter.setMessageText(commentView, message.getComment(), this.isOperator);
                flexTimeView.setText(message.getFormattedClientTime());

                if (this.isOperator) {
                    this.progressBar.setColor(ThemeUtils.getAttributeColor(progressBar.getContext(), R.attr.siq_chat_audio_action_icon_color_operator_with_comment));
                    this.cancelIcon.setColorFilter(ThemeUtils.getAttributeColor(progressBar.getContext(), R.attr.siq_chat_audio_action_icon_color_operator_with_comment));
                    audioParent.setBackgroundResource(R.drawable.salesiq_messagecontainer_background_visitor);
                    audioParent.setBackgroundColor(ThemeUtils.getAttributeColor(audioParent.getContext(), R.attr.siq_chat_message_backgroundcolor_operator));
                    seekBar.getProgressDrawable().setColorFilter(ThemeUtils.getAttributeColor(seekBar.getContext(), R.attr.siq_chat_audio_seekbar_color_operator_with_comment), PorterDuff.Mode.SRC_IN);
                    downloadParent.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(downloadParent.getContext(), R.attr.siq_chat_audio_action_icon_background_color_operator_with_comment)));
                    commentView.setTextColor(ThemeUtils.getAttributeColor(commentView.getContext(), android.R.attr.textColorPrimary));

                    durationView.setTextColor(ThemeUtils.getAttributeColor(durationView.getContext(), R.attr.siq_chat_audio_timer_text_color_operator_with_comment));
                    seekBar.getThumb().setTint(ThemeUtils.getAttributeColor(seekBar.getContext(), R.attr.siq_chat_audio_seekbar_thumb_color_operator_with_comment));

                } else {
                    this.progressBar.setColor(ThemeUtils.getAttributeColor(progressBar.getContext(), R.attr.siq_chat_audio_action_icon_color_visitor_with_comment));
                    this.cancelIcon.setColorFilter(ThemeUtils.getAttributeColor(progressBar.getContext(), R.attr.siq_chat_audio_action_icon_color_visitor_with_comment));
                    audioParent.setBackgroundResource(R.drawable.salesiq_messagecontainer_background_visitor);
                    audioParent.setBackgroundColor(ThemeUtils.getAttributeColor(audioParent.getContext(), R.attr.siq_chat_message_backgroundcolor_visitor));
                    seekBar.getProgressDrawable().setColorFilter(ThemeUtils.getAttributeColor(seekBar.getContext(), R.attr.siq_chat_audio_seekbar_color_visitor_with_comment), PorterDuff.Mode.SRC_IN);
                    downloadParent.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(downloadParent.getContext(), R.attr.siq_chat_audio_action_icon_background_color_visitor_with_comment)));
                    commentView.setTextColor(ThemeUtils.getAttributeColor(commentView.getContext(), R.attr.siq_chat_message_textcolor_visitor));
                    durationView.setTextColor(ThemeUtils.getAttributeColor(durationView.getContext(), R.attr.siq_chat_audio_timer_text_color_visitor_with_comment));
                    seekBar.getThumb().setTint(ThemeUtils.getAttributeColor(seekBar.getContext(), R.attr.siq_chat_audio_seekbar_thumb_color_visitor_with_comment));

                }
                if (!this.isOperator) {
                    flexStatusIcon.setVisibility(View.VISIBLE);
                    updateStatusIcon(flexStatusIcon, message.getStatus(), Boolean.TRUE.equals(message.isRead()));
                }
                // The radius is 10 dp converted to pixels. The first four array entries get it and
                // the last four are zero.
                float radius = UiUtils.dpToPx(10);
                RoundedBackgroundHelper.applyRoundedBackground(audioLayout, new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f}, null, ThemeUtils.getAttributeColor(audioLayout.getContext(), R.attr.siq_backgroundcolor));

            } else {

                // Layout without a comment: time and tick sit in the status strip below, which is
                // why the bottom padding here is zero.
                commentView.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                flexLayout.setVisibility(View.GONE);
                audioLayout.setPadding(UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10), 0);
                this.timeView.setText(message.getFormattedClientTime());
                if (this.isOperator) {
                    this.progressBar.setColor(ThemeUtils.getAttributeColor(progressBar.getContext(), R.attr.siq_chat_audio_actioniconcolor_operator));
                    this.cancelIcon.setColorFilter(ThemeUtils.getAttributeColor(progressBar.getContext(), R.attr.siq_chat_audio_actioniconcolor_operator));
                    audioParent.setBackgroundResource(R.drawable.salesiq_messagecontainer_background_visitor);
                    audioParent.setBackgroundColor(ThemeUtils.getAttributeColor(audioParent.getContext(), R.attr.siq_chat_message_backgroundcolor_operator));
                    seekBar.getProgressDrawable().setColorFilter(ThemeUtils.getAttributeColor(seekBar.getContext(), R.attr.siq_chat_audio_seekbarcolor_operator), PorterDuff.Mode.SRC_IN);
                    downloadParent.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(downloadParent.getContext(), R.attr.siq_chat_audio_actionicon_backgroundcolor_operator)));

                    statusLayout.setBackgroundColor(ThemeUtils.getAttributeColor(audioParent.getContext(), R.attr.siq_chat_message_backgroundcolor_operator));
                    this.timeView.setTextColor(ThemeUtils.getAttributeColor(this.timeView.getContext(), R.attr.siq_chat_message_time_textcolor_operator));
                    audioLayout.setBackgroundColor(ThemeUtils.getAttributeColor(audioLayout.getContext(), R.attr.siq_chat_message_backgroundcolor_operator));
                    durationView.setTextColor(ThemeUtils.getAttributeColor(durationView.getContext(), R.attr.siq_chat_audio_timertextcolor_operator));
                    seekBar.getThumb().setTint(ThemeUtils.getAttributeColor(seekBar.getContext(), R.attr.siq_chat_audio_seekbar_thumbcolor_operator));

                } else {
                    this.progressBar.setColor(ThemeUtils.getAttributeColor(progressBar.getContext(), R.attr.siq_chat_audio_actioniconcolor_visitor));
                    this.cancelIcon.setColorFilter(ThemeUtils.getAttributeColor(progressBar.getContext(), R.attr.siq_chat_audio_actioniconcolor_visitor));
                    audioParent.setBackgroundResource(R.drawable.salesiq_messagecontainer_background_visitor);
                    audioParent.setBackgroundColor(ThemeUtils.getAttributeColor(audioParent.getContext(), R.attr.siq_chat_message_backgroundcolor_visitor));
                    seekBar.getProgressDrawable().setColorFilter(ThemeUtils.getAttributeColor(seekBar.getContext(), R.attr.siq_chat_audio_seekbarcolor_visitor), PorterDuff.Mode.SRC_IN);
                    downloadParent.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(downloadParent.getContext(), R.attr.siq_chat_audio_actionicon_backgroundcolor_visitor)));
                    // A visitor's audio bubble without a comment uses the app accent color instead
                    // of a message background attribute.
                    audioLayout.setBackgroundColor(ThemeUtils.getAccentColor(audioLayout.getContext()));
                    statusLayout.setBackgroundColor(ThemeUtils.getAttributeColor(audioParent.getContext(), R.attr.siq_chat_message_backgroundcolor_visitor));
                    this.timeView.setTextColor(ThemeUtils.getAttributeColor(this.timeView.getContext(), R.attr.siq_chat_message_time_textcolor_visitor));
                    durationView.setTextColor(ThemeUtils.getAttributeColor(durationView.getContext(), R.attr.siq_chat_audio_timertextcolor_visitor));
                    seekBar.getThumb().setTint(ThemeUtils.getAttributeColor(seekBar.getContext(), R.attr.siq_chat_audio_seekbar_thumbcolor_visitor));

                }
                if (!this.isOperator) {
                    statusIcon.setVisibility(View.VISIBLE);
                    updateStatusIcon(statusIcon, message.getStatus(), Boolean.TRUE.equals(message.isRead()));
                }
            }

            // Only sent or read messages can be played or downloaded. Boolean.TRUE.equals treats a
            // null read flag as unread.
            if (message.getStatus() == Message.Status.Sent || Boolean.TRUE.equals(message.isRead())) {
                File localFile = null;
                // Missing extras or a missing path leave localFile null, which sends the message
                // to the download branch.
                if (message.getExtras() != null && message.getExtras().getLocalFilePath() != null) {
                    localFile = new File(message.getExtras().getLocalFilePath());
                }

                // The audio is playable only once the whole file is on disk.
                if (localFile != null && localFile.exists() && message.getAttachment() != null && message.getExtras().getLocalFileSize() >= message.getAttachment().getSize()) {
                    this.downloadProgressParent.setVisibility(View.GONE);
                    this.actionParent.setVisibility(View.VISIBLE);
                    setSeekBarTouchEnabled(true);

                    // The icon follows AudioPlayer's live state for this URL, so a row that
                    // scrolls back into view while playing shows pause.
                    if (AudioPlayer.isPlaying(downloadUrl)) {
                        actionIcon.setImageDrawable(pauseDrawable(isOperator,message.getComment() != null));
                    } else {
                        actionIcon.setImageDrawable(playDrawable(isOperator,message.getComment() != null));

                    }

                    // The media duration becomes the seek bar's maximum, so playback progress and
                    // drag positions use the same units that formatDuration reads as milliseconds.
                    // For example, 95000 gives a 95000 maximum, and a position of 61000 prints
                    // 1:01. A non-integer string makes parseInt throw NumberFormatException.
                    String duration = LiveChatUtil.getString(message.getExtras().getMediaDuration());
                    this.seekBar.setMax(Integer.parseInt(duration));

                    int playbackProgress = AudioPlayer.getProgress(downloadUrl);
                    seekBar.setProgress(0);

                    // A saved position of 0 means playback has not started, so the total duration
                    // text is shown instead.
                    if (playbackProgress != 0) {
                        seekBar.setProgress(playbackProgress);
                        durationView.setText(formatDuration("" + playbackProgress));
                    } else {
                        durationView.setText(message.getExtras().getMediaDurationText());
                    }

                    // Effectively final copy, because the lambdas and the anonymous listener below
                    // capture it.
                    File finalLocalFile = localFile;

                    // Registered on every bind, so playback updates for this URL are routed to
                    // onPlaybackProgress with the message bound now.
                    AudioPlayer.setListener(downloadUrl, (progress, isPaused) -> onPlaybackProgress(message, progress, isPaused));

                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // setProgress calls from onPlaybackProgress also reach this method,
                            // with fromUser false. Skipping them keeps playback updates from being
                            // taken as seeks.
                            if (fromUser) {
                                AudioPlayer.setProgress(downloadUrl, progress);
                                if (progress != 0) {
                                    durationView.setText(formatDuration("" + progress));
                                } else {
                                    durationView.setText(message.getExtras().getMediaDurationText());
                                }

                                // While playing, a drag restarts playback at the new position.
                                // While paused, only the stored position changes, and onPlayClick
                                // then starts from it.
                                if (AudioPlayer.isPlaying(downloadUrl)) {
                                    AudioPlayer.play(downloadUrl, Uri.fromFile(finalLocalFile), progress);
                                }
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    // Drops the retry listener set at the start of bind once the full file is
                    // present. Taps then go through downloadParent instead.
                    this.downloadProgressParent.setOnClickListener(null);
                    this.downloadParent.setOnClickListener(view -> {
                        onPlayClick(downloadUrl, message, finalLocalFile, view);
                    });

                } else {
                    // Until the file is complete, the duration slot shows the attachment's size
                    // and the bar can't be dragged.
                    this.durationView.setText(LiveChatUtil.getDisplayFileSize(audioRoot.getContext(), message.getAttachment().getSize() + ""));
                    setSeekBarTouchEnabled(false);
                    // A download in progress shows the spinning circle with a cancel icon. The
                    // play click is removed so that taps reach only the cancel-or-retry listener.
                    if (AudioDownloadManager.getInstance().isDownloading(message.getId())) {
                        this.downloadProgressParent.setVisibility(View.VISIBLE);
                        this.actionParent.setVisibility(View.GONE);
                        if (this.isOperator) {
                            this.cancelIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(cancelIcon.getContext(), R.drawable.salesiq_vector_cancel_light, ThemeUtils.getAttributeColor(cancelIcon.getContext(), R.attr.siq_chat_audio_actioniconcolor_operator)));
                        } else {
                            // A visitor message with a comment tints the cancel icon with
                            // colorAccent; a visitor message without one uses the visitor action
                            // icon color.
                            if (message.getComment() != null){
                                this.cancelIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(cancelIcon.getContext(), R.drawable.salesiq_vector_cancel_light, ThemeUtils.getAttributeColor(cancelIcon.getContext(), R.attr.colorAccent)));

                            }else {
                                this.cancelIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(cancelIcon.getContext(), R.drawable.salesiq_vector_cancel_light, ThemeUtils.getAttributeColor(cancelIcon.getContext(), R.attr.siq_chat_audio_actioniconcolor_visitor)));
                            }

                        }
                        this.progressBar.setVisibility(View.VISIBLE);
                        // Stays indeterminate until updateUploadProgress receives its first
                        // non-negative value.
                        if (!this.progressBar.isIndeterminate()) {
                            this.progressBar.setIndeterminate(true);
                        }
                        this.downloadParent.setOnClickListener(null);
                    } else {
                        // No download running: show the download arrow, and a tap calls
                        // beginDownload.
                        this.downloadProgressParent.setVisibility(View.GONE);
                        this.actionParent.setVisibility(View.VISIBLE);
                        this.actionIcon.setImageDrawable(getDownloadDrawable(cancelIcon.getContext(), isOperator,message.getComment() != null));

                        this.downloadParent.setOnClickListener(view -> {
                            beginDownload(message, downloadUrl, chat, view);
                        });
                    }
                }
            } else {
                // Any other status that is not read leaves the action area as the previous bind
                // set it.
                if (message.getStatus() == Message.Status.Sending || message.getStatus() == Message.Status.Uploading || message.getStatus() == Message.Status.Failure) {
                    durationView.setText(message.getExtras().getMediaDurationText());
                    setSeekBarTouchEnabled(false);
                    // Failure shows the resend state. Sending and Uploading show the spinning
                    // circle with a cancel icon tinted by sender side.
                    if (message.getStatus() == Message.Status.Failure) {
                        showResendState();
                    } else {
                        downloadProgressParent.setVisibility(View.VISIBLE);
                        actionParent.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        if (this.isOperator) {
                            cancelIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(cancelIcon.getContext(), R.drawable.salesiq_vector_cancel_light, ThemeUtils.getAttributeColor(cancelIcon.getContext(), R.attr.siq_chat_audio_actioniconcolor_operator)));
                        } else {
                            cancelIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(cancelIcon.getContext(), R.drawable.salesiq_vector_cancel_light, ThemeUtils.getAttributeColor(cancelIcon.getContext(), R.attr.siq_chat_audio_actioniconcolor_visitor)));

                        }
                        if (!this.progressBar.isIndeterminate()) {
                            this.progressBar.setIndeterminate(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes progress for one message id and draws it only if the row is still bound to that
     * message and still in the list.
     */
    public void updateUploadProgress(String id, int progress) {
        // Continues only while this holder's message is Uploading or AudioDownloadManager.getInstance().isDownloading(id) holds.
        if (this.message.getStatus() != Message.Status.Uploading && !AudioDownloadManager.getInstance().isDownloading(id)) {
            return;
        }

        // Rows are recycled, so without this check progress for one message could draw on a row
        // now showing another.
        if (!this.message.getId().equals(id)) {
            return;
        }

        if (this.getAdapterPosition() != -1) {
            // Negative values leave the display unchanged. The first non-negative value resets the
            // indeterminate circle and makes it determinate once; later values only set the
            // progress.
            if (progress > -1) {
                if (this.progressBar.isIndeterminate()) {
                    this.progressBar.reset();
                    this.progressBar.setIndeterminate(false);
                }
                this.progressBar.setProgress(progress);
            }
        }
    }
}
