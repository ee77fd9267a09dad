/*
 * Displays a file attachment message and drives its download and upload controls. bind sets name,
 * extension, size and time, picks a layout (flex layout when a comment exists, status layout
 * otherwise) and an operator or visitor color set, then sets the action area from the message
 * status. Download-button taps go through the base handleCancelOrRetry, whose callback rebinds on
 * success. updateUploadProgress takes progress from elsewhere and reads the message stored by
 * bind, so it must run after bind.
 */
package app.chat.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;
import com.zoho.livechat.android.utils.ImageUtils;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.livechat.android.utils.AudioDownloadManager;

import java.io.File;
import java.net.URLEncoder;

import utils.RoundedBackgroundHelper;
import listeners.CardActionListener;
import app.call.UiUtils;
import kotlin.Unit;

public class FileMessageViewHolder extends MessageViewHolder {

    private ConstraintLayout attachmentLayout;
    private CircularProgressView progressView;

    /**
     * message and chat are saved by bind and read later by the click handlers and
     * updateUploadProgress. They are null until the first bind.
     */
    private Message message;
    private RelativeLayout fileParent;
    private TextView nameView, fileExtView, sizeView;
    private View dotSeparator;
    private ImageView iconView, actionIcon;
    private TextView timeView;
    private ConstraintLayout statusLayout;
    private RelativeLayout iconParent;
    private RelativeLayout downloadButton;
    private SalesIQChat chat;
    private TextView commentView;
    private TextView flexTimeView;
    public ImageView statusIcon;
    public ImageView flexStatusIcon;
    private CardActionListener listener;
    private ConstraintLayout flexLayout;

    /**
     * isOperator sets the attachment background and time color once here, since it is fixed per
     * holder. bind sets the remaining colors on every bind. flexStatusIcon is hidden here for
     * operators, and bind shows it only in the visitor branch.
     */
    public FileMessageViewHolder(View itemView, boolean isOperator, CardActionListener cardLister) {
        super(itemView, isOperator);
        this.listener = cardLister;
        attachmentLayout = (ConstraintLayout) itemView.findViewById(R.id.siq_msg_att_view);
        statusLayout = (ConstraintLayout) itemView.findViewById(R.id.siq_att_status_layout);
        timeView = (TextView) itemView.findViewById(R.id.siq_att_timeView);
        flexLayout = (ConstraintLayout) itemView.findViewById(R.id.siq_att_flex_layout);
        iconView = (ImageView) itemView.findViewById(R.id.siq_att_icon);
        nameView = (TextView) itemView.findViewById(R.id.siq_att_name);
        nameView.setTypeface(UiUtils.getHeadingTypeface());
        sizeView = (TextView) itemView.findViewById(R.id.siq_att_size);
        sizeView.setTypeface(UiUtils.getBodyTypeface());
        downloadButton = (RelativeLayout) itemView.findViewById(R.id.siq_att_download_button);
        iconParent = (RelativeLayout) itemView.findViewById(R.id.siq_att_icon_parent);
        actionIcon = (ImageView) itemView.findViewById(R.id.siq_att_action_icon);
        progressView = (CircularProgressView) itemView.findViewById(R.id.siq_att_progressbar);
        fileParent = (RelativeLayout) itemView.findViewById(R.id.siq_fileparent);
        fileExtView = (TextView) itemView.findViewById(R.id.siq_att_file_ext);
        fileExtView.setTypeface(UiUtils.getBodyTypeface());
        dotSeparator = (View) itemView.findViewById(R.id.siq_att_file_dot_separator);
        commentView = itemView.findViewById(R.id.siq_att_comment);
        commentView.setTypeface(UiUtils.getBodyTypeface());
        commentView.setTextColor(ThemeUtils.getAttributeColor(commentView.getContext(), android.R.attr.textColorPrimary));
        flexStatusIcon = itemView.findViewById(R.id.siq_flex_attachment_status_icon);
        statusIcon = itemView.findViewById(R.id.siq_att_status_icon);
        flexTimeView = (TextView) itemView.findViewById(R.id.siq_flex_attachment_timetextview);
        flexTimeView.setTypeface(UiUtils.getBodyTypeface());
        if (isOperator) {
            applyBackgroundColor(attachmentLayout, R.attr.siq_chat_message_backgroundcolor_operator);
            commentView.setBackgroundColor(ThemeUtils.getAttributeColor(commentView.getContext(), R.attr.siq_chat_message_backgroundcolor_operator));
            flexStatusIcon.setVisibility(View.GONE);
            timeView.setTextColor(ThemeUtils.getAttributeColor(timeView.getContext(), R.attr.siq_chat_message_time_textcolor_operator));
        } else {
            applyBackgroundColor(attachmentLayout, R.attr.siq_chat_message_backgroundcolor_visitor);
            timeView.setTextColor(ThemeUtils.getAttributeColor(timeView.getContext(), R.attr.siq_chat_message_time_textcolor_visitor));
        }
        // onDownloadButtonClick reads the message and chat fields at click time, so a tap acts on
        // whatever message was bound last.
        downloadButton.setOnClickListener(view -> {
            onDownloadButtonClick(cardLister, view);
        });
        styleMessageText(commentView);
    }

    /**
     * Returns the text after the last dot, or the default extension string when there is no dot,
     * the only dot is the first character, or nothing follows the dot. Examples: "report.pdf"
     * gives "pdf"; ".env", "archive." and "README" give the default. A null fileName makes
     * lastIndexOf throw; the exception is logged and the default is returned.
     */
    private String getFileExtension(Context context, String fileName) {
        String extension = null;
        try {
            if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return TextUtils.isEmpty(extension) ? context.getString(R.string.livechat_messages_file_defaultextn) : extension;
    }

    /**
     * Builds the download endpoint from the server URL, screen name and visitor id, then appends
     * the url, file_size and file_name query parameters. file_name is URL-encoded as UTF-8. If a
     * step throws, the value built so far is returned. For example, a null file name fails in
     * encode, leaving the URL with url and file_size but no file_name, while a failure on the
     * first assignment returns "".
     */
    private String getDownloadUrl(SalesIQChat chat, Message.Attachment attachment) {
        String url = "";
        try {
            url = UrlUtil.getServerUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/download", LiveChatUtil.getScreenName(), chat.getVisitorid());
            url = url + ("?url=" + attachment.getUrl());
            url = url + "&file_size=" + attachment.getSize();
            url = url + "&file_name=" + URLEncoder.encode(attachment.getFileName(), "UTF-8");
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return url;
    }

    /**
     * Keeps the message the callback reports and rebinds only on success, so a failed result
     * leaves the views unchanged. The return value is always Unit.INSTANCE.
     */
    private Unit onDownloadResult(Boolean isDownloaded, Message message) {
        this.message = message;
        if (isDownloaded)
            bind(chat, message);
        return Unit.INSTANCE;
    }

    /**
     * Hands the current message, chat and action icon to handleCancelOrRetry in the base class.
     * The lambda adapts onDownloadResult to the two-argument callback.
     */
    private void onDownloadButtonClick(CardActionListener listener, View view) {
        handleCancelOrRetry(chat, message, actionIcon, listener, (b, m) -> onDownloadResult(b, m));
    }

    /**
     * Passes the local file to the card listener. With no listener, a tap on the file row does
     * nothing.
     */
    private void openFile(final File file, View view) {
        if (listener != null)
            listener.onFileClick(file);
    }

    /**
     * Registers the download with AudioDownloadManager under the chat id and message id. The local
     * file name comes from ImageUtils.getFileName using the attachment name and the message id as
     * a long. bind then redraws from the manager's state: while isDownloading is true for the id,
     * it shows the spinner and cancel icon and clears the row's click listener, so a second tap
     * cannot start a second download.
     */
    private void startDownload(Message fileMessage, String downloadUrl, Message.Attachment attachment, SalesIQChat chat, View view) {
        AudioDownloadManager.getInstance().download(fileMessage.getChatId(), fileMessage.getId(), downloadUrl, ImageUtils.INSTANCE.getFileName(attachment.getFileName(), LiveChatUtil.getLong(fileMessage.getId())), attachment.getSize());
        actionIcon.setImageResource(R.drawable.salesiq_vector_cancel_light);
        bind(chat, fileMessage);
    }

    /**
     * Used for Failure in bind and in updateStatusIcon. It hides statusIcon whichever icon was
     * just updated.
     */
    private void showResendState() {
        statusIcon.setVisibility(View.GONE);
        actionIcon.setImageResource(R.drawable.salesiq_vector_resend);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void bind(SalesIQChat chat, Message message) {

        super.bind(chat, message);
        // Applied on every bind because getMessageWidth() is read again each time.
        attachmentLayout.setMaxWidth(getMessageWidth());
        this.message = message;
        this.chat = chat;
        commentView.setVisibility(View.GONE);

        Message.Attachment attachment = message.getAttachment();
        if (attachment != null) {
            nameView.setText(attachment.getFileName());
            sizeView.setText(LiveChatUtil.getDisplayFileSize(attachmentLayout.getContext(), attachment.getSize() + ""));
            fileExtView.setText(getFileExtension(fileExtView.getContext(), attachment.getFileName()));
            String time = message.getFormattedClientTime();
            // Any non-null comment, even an empty one, selects the flex layout with the comment
            // view and its own time and status views.
            if (message.getComment() != null) {
                statusLayout.setVisibility(View.GONE);
                flexLayout.setVisibility(View.VISIBLE);
                // Padding is 10dp on all four sides here; the no-comment branch uses a bottom
                // padding of 0.
                fileParent.setPadding(UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10));
                commentView.setVisibility(View.VISIBLE);
                MessagesAdapter.setMessageText(commentView, message.getComment(), isOperator);
                flexTimeView.setText(time);
                if (isOperator) {
                    progressView.setColor(ThemeUtils.getAttributeColor(progressView.getContext(), R.attr.siq_chat_file_action_icon_color_operator_with_comment));
                    iconView.setImageDrawable(LiveChatUtil.changeDrawableColor(iconView.getContext(), R.drawable.salesiq_message_file, ThemeUtils.getAttributeColor(iconView.getContext(), R.attr.siq_chat_file_action_icon_color_operator_with_comment)));
                    iconParent.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(iconParent.getContext(), R.attr.siq_chat_file_action_icon_background_color_operator_with_comment)));
                    actionIcon.setColorFilter(ThemeUtils.getAttributeColor(actionIcon.getContext(), R.attr.siq_chat_file_action_icon_color_operator_with_comment));
                    dotSeparator.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_file_separator_color_operator_with_comment)));
                    fileExtView.setTextColor(ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_file_type_text_color_operator_with_comment));
                    flexTimeView.setTextColor(ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_message_time_textcolor_operator));
                    downloadButton.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(downloadButton.getContext(), R.attr.siq_chat_file_action_icon_background_color_operator_with_comment)));
                    commentView.setTextColor(ThemeUtils.getAttributeColor(commentView.getContext(), android.R.attr.textColorPrimary));
                    sizeView.setTextColor(ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_file_size_text_color_operator_with_comment));
                    nameView.setTextColor(ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_file_name_text_color_operator_with_comment));
                } else {
                    progressView.setColor(ThemeUtils.getAttributeColor(progressView.getContext(), R.attr.siq_chat_file_action_icon_color_visitor_with_comment));
                    iconView.setImageDrawable(LiveChatUtil.changeDrawableColor(iconView.getContext(), R.drawable.salesiq_message_file, ThemeUtils.getAttributeColor(iconView.getContext(), R.attr.siq_chat_file_action_icon_color_visitor_with_comment)));
                    iconParent.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(iconParent.getContext(), R.attr.siq_chat_file_action_icon_background_color_visitor_with_comment)));
                    actionIcon.setColorFilter(ThemeUtils.getAttributeColor(actionIcon.getContext(), R.attr.siq_chat_file_action_icon_color_visitor_with_comment));
                    dotSeparator.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_file_separator_color_visitor_with_comment)));
                    fileExtView.setTextColor(ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_file_type_text_color_visitor_with_comment));
                    flexTimeView.setTextColor(ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_message_time_textcolor_visitor));
                    downloadButton.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(downloadButton.getContext(), R.attr.siq_chat_file_action_icon_background_color_visitor_with_comment)));
                    commentView.setTextColor(ThemeUtils.getAttributeColor(commentView.getContext(), R.attr.siq_chat_message_textcolor_visitor));
                    sizeView.setTextColor(ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_file_size_text_color_visitor_with_comment));
                    nameView.setTextColor(ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_file_name_text_color_visitor_with_comment));
                    flexStatusIcon.setVisibility(View.VISIBLE);
                    updateStatusIcon(flexStatusIcon, message.getStatus(), Boolean.TRUE.equals(message.isRead()));
                }
                // Only the top corners are rounded; the comment sits below the file row
                float round = UiUtils.dpToPx(10);
                RoundedBackgroundHelper.applyRoundedBackground(fileParent, new float[]{round, round, round, round, 0, 0, 0, 0}, null, ThemeUtils.getAttributeColor(attachmentLayout.getContext(), R.attr.siq_backgroundcolor));
            } else {
                commentView.setVisibility(View.GONE);
                flexLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                if (isOperator) {
                    progressView.setColor(ThemeUtils.getAttributeColor(progressView.getContext(), R.attr.siq_chat_file_actioniconcolor_operator));
                    iconView.setImageDrawable(LiveChatUtil.changeDrawableColor(iconView.getContext(), R.drawable.salesiq_message_file, ThemeUtils.getAttributeColor(iconView.getContext(), R.attr.siq_chat_file_actioniconcolor_operator)));
                    iconParent.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(iconParent.getContext(), R.attr.siq_chat_file_actionicon_backgroundcolor_operator)));
                    actionIcon.setColorFilter(ThemeUtils.getAttributeColor(actionIcon.getContext(), R.attr.siq_chat_file_actioniconcolor_operator));
                    dotSeparator.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_file_separatorcolor_operator)));
                    fileExtView.setTextColor(ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_filetype_textcolor_operator));
                    downloadButton.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(downloadButton.getContext(), R.attr.siq_chat_file_actionicon_backgroundcolor_operator)));
                    sizeView.setTextColor(ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_filesize_textcolor_operator));
                    nameView.setTextColor(ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_filename_textcolor_operator));
                    statusLayout.setBackgroundColor(ThemeUtils.getAttributeColor(statusLayout.getContext(), R.attr.siq_chat_message_backgroundcolor_operator));
                    fileParent.setBackgroundColor(ThemeUtils.getAttributeColor(fileParent.getContext(), R.attr.siq_chat_message_backgroundcolor_operator));
                } else {
                    progressView.setColor(ThemeUtils.getAttributeColor(progressView.getContext(), R.attr.siq_chat_file_actioniconcolor_visitor));
                    iconView.setImageDrawable(LiveChatUtil.changeDrawableColor(iconView.getContext(), R.drawable.salesiq_message_file, ThemeUtils.getAttributeColor(iconView.getContext(), R.attr.siq_chat_file_actioniconcolor_visitor)));
                    iconParent.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(iconParent.getContext(), R.attr.siq_chat_file_actionicon_backgroundcolor_visitor)));
                    actionIcon.setColorFilter(ThemeUtils.getAttributeColor(actionIcon.getContext(), R.attr.siq_chat_file_actioniconcolor_visitor));
                    dotSeparator.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_file_separatorcolor_visitor)));
                    fileExtView.setTextColor(ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_filetype_textcolor_visitor));
                    downloadButton.setBackground(ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(downloadButton.getContext(), R.attr.siq_chat_file_actionicon_backgroundcolor_visitor)));
                    sizeView.setTextColor(ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_filesize_textcolor_visitor));
                    nameView.setTextColor(ThemeUtils.getAttributeColor(nameView.getContext(), R.attr.siq_chat_filename_textcolor_visitor));
                    statusLayout.setBackgroundColor(ThemeUtils.getAttributeColor(statusLayout.getContext(), R.attr.siq_chat_message_backgroundcolor_visitor));
                    fileParent.setBackgroundColor(ThemeUtils.getAttributeColor(fileParent.getContext(), R.attr.siq_chat_message_backgroundcolor_visitor));
                }
                // A bottom padding of 0 places the status row with the time directly under the
                // file row.
                fileParent.setPadding(UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10), 0);
                timeView.setText(time);
                // Only visitor messages show a status icon. For operators, statusIcon visibility
                // is not changed here.
                if (!isOperator) {
                    statusIcon.setVisibility(View.VISIBLE);
                    updateStatusIcon(statusIcon, message.getStatus(), Boolean.TRUE.equals(message.isRead()));
                }
            }
            // A Sent message either opens a complete local copy, shows a download in progress, or
            // offers to start a download.
            if (message.getStatus() == Message.Status.Sent) {

                File file = null;
                if (message.getExtras() != null && message.getExtras().getLocalFilePath() != null)
                    file = new File(message.getExtras().getLocalFilePath());

                // A local copy counts as downloaded only when it is complete
                if (file != null && file.exists() && message.getExtras().getLocalFileSize() >= attachment.getSize()) {
                    // A partial file fails the size test and falls to the download branch. For
                    // example, 4,000 bytes on disk for a 5,000-byte attachment shows the download
                    // controls again.
                    downloadButton.setVisibility(View.GONE);
                    iconParent.setVisibility(View.VISIBLE);
                    actionIcon.setImageDrawable(actionIcon.getContext().getResources().getDrawable(R.drawable.salesiq_fileicon));
                    // A final copy is needed because the lambda captures it, and file is
                    // reassigned above.
                    final File localFile = file;
                    fileParent.setOnClickListener(view -> openFile(localFile, view));
                } else {
                    // The URL is built even when a download is running; only the start-download
                    // click uses it.
                    String downloadUrl = getDownloadUrl(chat, attachment);
                    downloadButton.setVisibility(View.VISIBLE);
                    iconParent.setVisibility(View.GONE);
                    // The spinner starts indeterminate and switches to a determinate value when
                    // updateUploadProgress receives the first progress for this id.
                    if (AudioDownloadManager.getInstance().isDownloading(message.getId())) {
                        actionIcon.setImageResource(R.drawable.salesiq_vector_cancel_light);
                        progressView.setVisibility(View.VISIBLE);
                        if (!progressView.isIndeterminate())
                            progressView.setIndeterminate(true);
                        // While downloading, tapping the row does nothing; cancelling goes through
                        // the download button and handleCancelOrRetry.
                        fileParent.setOnClickListener(null);
                    } else {
                        actionIcon.setImageResource(R.drawable.salesiq_download_arrow);
                        progressView.setVisibility(View.GONE);
                        fileParent.setOnClickListener(view -> startDownload(message, downloadUrl, attachment, chat, view));
                    }
                }
            } else if (message.getStatus() == Message.Status.Sending || message.getStatus() == Message.Status.Uploading || message.getStatus() == Message.Status.Failure) {
                fileParent.setOnClickListener(null);
                downloadButton.setVisibility(View.VISIBLE);
                iconParent.setVisibility(View.GONE);
                // Failure shows the resend icon on the visible download button, so a tap there
                // goes to handleCancelOrRetry.
                if (message.getStatus() == Message.Status.Failure) {
                    showResendState();
                } else {
                    actionIcon.setImageResource(R.drawable.salesiq_vector_cancel_light);
                    progressView.setVisibility(View.VISIBLE);
                    iconParent.setVisibility(View.GONE);
                    if (!progressView.isIndeterminate())
                        progressView.setIndeterminate(true);
                }
            }
        }
    }

    /**
     * Must run after bind, since message is dereferenced. Updates apply only when the id matches
     * this holder's message and it is Uploading or AudioDownloadManager.getInstance().isDownloading(id) holds. Negative progress is
     * ignored, as are holders no longer in the adapter (NO_POSITION). When progressView.isIndeterminate() is
     * true, k() is called and indeterminate mode is turned off before the value is set.
     */
    public void updateUploadProgress(String id, int progress) {
        // For example, progress 40 for this holder's uploading message, while the holder is still
        // in the adapter, turns the spinner determinate and shows 40.
        if (((message.getStatus() == Message.Status.Uploading) || AudioDownloadManager.getInstance().isDownloading(id)) && message.getId().equals(id)) {
            if (getAdapterPosition() != RecyclerView.NO_POSITION && progress > -1) {
                // Only the first update after a bind runs reset; later updates find the view
                // already determinate until bind sets it to indeterminate again.
                if (progressView.isIndeterminate()) {
                    progressView.reset();
                    progressView.setIndeterminate(false);
                }
                progressView.setProgress(progress);
            }
        }
    }

    @Override
    public void updateStatusIcon(ImageView imageView, Message.Status status, Boolean isMessageRead) {
        super.updateStatusIcon(imageView, status, isMessageRead);
        if (status == Message.Status.Failure)
            showResendState();
    }
}
