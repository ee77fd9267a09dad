/*
 * Shows an image, GIF or video attachment as a chat list row and drives its download and upload
 * states. bind resets the sub-views and picks one of two footers, the comment-and-flex row or the
 * plain status row, showing delivery status only for visitor messages. It then compares the
 * message status and the locally stored file size with the attachment size, and from that shows
 * the full image, a blurred thumbnail with a download action, or an upload progress or resend
 * action. The last bound message and chat are kept in fields that the action click, startDownload
 * and the image tap read, so bind has to run before any of them. refreshStatus and
 * updateUploadProgress patch the icons and progress ring in place between binds.
 */
package app.chat.cards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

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
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import app.call.UiUtils;
import images.ImageLoader;
import listeners.CardActionListener;
import utils.RoundedBackgroundHelper;

import kotlin.Unit;

/**
 * The flex views hold time and status under a comment, and the status parent views hold them when
 * there is no comment. bind shows one group and hides the other.
 */
public class ImageMessageViewHolder extends MessageViewHolder {

    private final ConstraintLayout statusParentView;
    private ConstraintLayout flexLayout;
    private final ImageView actionIcon, detailIcon, image;
    public final ImageView statusIcon;
    public ImageView flexStatusIcon;
    private final View blurView;
    private final RelativeLayout imageParent, middleView, detailParentView;
    public RelativeLayout actionView;
    private final CircularProgressView progressView;
    private TextView flexTimeView;
    private final TextView timeView, detailText;
    private final TextView commentView;
    /**
     * Set by bind and refreshStatus. updateUploadProgress dereferences it without a null check, so
     * that method must not run before the first bind.
     */
    public Message message;
    /**
     * Set only by bind. The action click and onDownloadConfirmed read it so a rebind uses the chat
     * that was bound last.
     */
    private SalesIQChat chat;
    private final CardActionListener listener;

    /**
     * Looks up every view once, fixes the card width and applies rounded corners. It also applies
     * operator or visitor colours, which isOperator selects from separate theme attributes.
     */
    public ImageMessageViewHolder(View itemView, boolean isOperator, CardActionListener listener) {
        super(itemView, isOperator);
        this.listener = listener;

        LinearLayout imageHolderView = itemView.findViewById(R.id.siq_msg_img_view);
        // The cast requires the holder's parent to be a ConstraintLayout, or it throws
        // ClassCastException. The width is fixed by getCardWidth() and only the height wraps.
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageHolderView.getLayoutParams();
        layoutParams.width = getCardWidth();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        imageHolderView.setLayoutParams(layoutParams);

        CardView cardView = itemView.findViewById(R.id.siq_bg_card_view);
        imageParent = (RelativeLayout) itemView.findViewById(R.id.siq_imageparent);
        image = (ImageView) itemView.findViewById(R.id.siq_msg_att_img);

        blurView = itemView.findViewById(R.id.siq_msg_att_img_blur);
        // The blur overlay and the image both get 12dp corners, so the overlay lines up with the
        // image edges.
        RoundedBackgroundHelper.applyRoundedBackground(blurView, null, UiUtils.dpToPx(12), ResourcesCompat.getColor(blurView.getResources(), R.color.siq_image_message_blur_view_background_color, blurView.getContext().getTheme()));

        RoundedBackgroundHelper.applyRoundedCorners(image, null, UiUtils.dpToPx(12));
        middleView = (RelativeLayout) itemView.findViewById(R.id.siq_msg_att_img_middleview);
        actionView = (RelativeLayout) itemView.findViewById(R.id.siq_imgactionview);
        progressView = (CircularProgressView) itemView.findViewById(R.id.siq_img_progressbar);
        actionIcon = (ImageView) itemView.findViewById(R.id.siq_imgactionimage);
        commentView = (TextView) itemView.findViewById(R.id.siq_img_comment);

        // The comment colour set here is a starting value only. bind sets it again whenever a
        // comment is shown, and for visitors it uses a different attribute.
        if (isOperator) {
            cardView.setCardBackgroundColor(ThemeUtils.getAttributeColor(cardView.getContext(), R.attr.siq_chat_image_bordercolor_operator));
            actionIcon.setColorFilter(ThemeUtils.getAttributeColor(actionIcon.getContext(),R.attr.siq_chat_image_actioniconcolor_operator));
            progressView.setColor(ThemeUtils.getAttributeColor(progressView.getContext(),R.attr.siq_chat_image_actioniconcolor_operator));
            commentView.setTextColor(ThemeUtils.getAttributeColor(commentView.getContext(), android.R.attr.textColorPrimary));
        } else {
            cardView.setCardBackgroundColor(ThemeUtils.getAttributeColor(cardView.getContext(),R.attr.siq_chat_image_bordercolor_visitor));
            actionIcon.setColorFilter(ThemeUtils.getAttributeColor(actionIcon.getContext(),R.attr.siq_chat_image_actioniconcolor_visitor));
            progressView.setColor(ThemeUtils.getAttributeColor(progressView.getContext(),R.attr.siq_chat_image_actioniconcolor_visitor));
            commentView.setTextColor(ThemeUtils.getAttributeColor(commentView.getContext(), android.R.attr.textColorPrimaryInverse));
        }

        styleMessageText(commentView);
        commentView.setTypeface(UiUtils.getTypeface());

        detailParentView = itemView.findViewById(R.id.siq_attachment_detail_parent);
        detailIcon = (ImageView) itemView.findViewById(R.id.siq_attachment_icon);
        detailIcon.setColorFilter(ThemeUtils.getAttributeColor(detailIcon.getContext(),R.attr.siq_chat_attachment_detailView_textcolor));
        detailText = (TextView) itemView.findViewById(R.id.siq_attachment_detail_text);
        detailText.setTextColor(ThemeUtils.getAttributeColor(detailText.getContext(),R.attr.siq_chat_attachment_detailView_textcolor));
        detailText.setTypeface(UiUtils.getTypeface());

        statusParentView = (ConstraintLayout) itemView.findViewById(R.id.siq_image_status_parent);
        statusIcon = (ImageView) itemView.findViewById(R.id.siq_image_status_icon);
        timeView = (TextView) itemView.findViewById(R.id.siq_image_timeView);
        timeView.setTextColor(ThemeUtils.getAttributeColor(timeView.getContext(),R.attr.siq_chat_attachment_detailView_textcolor));
        timeView.setTypeface(UiUtils.getTypeface());

        flexLayout = (ConstraintLayout) itemView.findViewById(R.id.msg_flex_layout);
        flexStatusIcon = (ImageView) itemView.findViewById(R.id.siq_image_flex_status_icon);
        flexTimeView = (TextView) itemView.findViewById(R.id.siq_image_flex_timetextview);

        // The lambda reads the chat and message fields when the tap happens, so it always acts on
        // the message bound most recently, not on one fixed at construction.
        actionView.setOnClickListener(view -> onActionClick(listener, view));
    }

    /**
     * Joins the server URL, screen name and visitor id into the download path, then adds the
     * attachment URL, its size and the file name. Only the file name goes through URLEncoder, so
     * "my pic.png" becomes "my+pic.png". If any step throws, for example a null chat or file name,
     * the exception is logged and the string built so far, possibly empty, is returned.
     */
    private String buildDownloadUrl(SalesIQChat chat, Message.Attachment attachment) {
        String url = "";
        try {
            url = UrlUtil.getServerUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/download", LiveChatUtil.getScreenName(), chat.getVisitorid());
            url += "?url=" + attachment.getUrl() + "&file_size=" + attachment.getSize();
            url += "&file_name=" + URLEncoder.encode(attachment.getFileName(), "UTF-8");
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return url;
    }

    /**
     * Callback given to handleCancelOrRetry. When retried is true it rebinds the message it
     * receives, and when false it leaves the views as they are. It returns Unit.INSTANCE because
     * the callback has a Kotlin function type.
     */
    private Unit onDownloadConfirmed(Boolean retried, Message msg) {
        if (retried) {
            bind(chat, msg);
        }
        return Unit.INSTANCE;
    }


    /**
     * Passes the current chat, message and action icon to the base class's cancel-or-retry
     * handling, with onDownloadConfirmed as the completion callback.
     */
    private void onActionClick(CardActionListener listener, View view) {
        handleCancelOrRetry(chat, message, actionIcon, listener, this::onDownloadConfirmed);
    }

    /**
     * The isDownloading check keeps repeated taps from queueing a second download for the same
     * message id. The target path comes from the attachment file name and the message id parsed as
     * a long. After queueing, the method rebinds. bind then sees the running download, shows an
     * indeterminate ring and removes the image tap listener.
     */
    private void startDownload(Message message, String url, SalesIQChat chat, View view) {
        if (!AudioDownloadManager.getInstance().isDownloading(message.getId())) {
            String path = ImageUtils.INSTANCE.getFileName(message.getAttachment().getFileName(), LiveChatUtil.getLong(message.getId()));
            AudioDownloadManager.getInstance().download(message.getChatId(), message.getId(), url, path, message.getAttachment().getSize());
            actionIcon.setImageResource(R.drawable.salesiq_vector_cancel_light);
            int padding = UiUtils.dpToPx(4);
            actionIcon.setPadding(padding, padding, padding, padding);
            bind(chat, message);
        }
    }

    /**
     * Idle "not downloaded" state: the ring is hidden and the arrow shows with no padding. The
     * cancel and resend icons use 4dp padding instead.
     */
    private void showDownloadState() {
        progressView.setVisibility(View.GONE);
        actionIcon.setImageResource(R.drawable.salesiq_download_arrow);
        actionIcon.setPadding(0, 0, 0, 0);
    }

    /**
     * Failed state: both status icons get the sending drawable, and the action icon turns into
     * resend.
     */
    private void showFailedState() {
        statusIcon.setImageResource(R.drawable.salesiq_sending);
        flexStatusIcon.setImageResource(R.drawable.salesiq_sending);
        actionIcon.setImageResource(R.drawable.salesiq_vector_resend);

        int paddingInDp = UiUtils.dpToPx(4);
        actionIcon.setPadding(paddingInDp, paddingInDp, paddingInDp, paddingInDp);
        progressView.setVisibility(View.GONE);
    }

    /**
     * This method can only turn the indeterminate mode on. Switching to a determinate ring happens
     * in updateUploadProgress through reset().
     */
    private void showUploadingState(boolean isIndeterminate) {
        actionIcon.setImageResource(R.drawable.salesiq_vector_cancel_light);
        int paddingInDp = UiUtils.dpToPx(4);
        actionIcon.setPadding(paddingInDp, paddingInDp, paddingInDp, paddingInDp);
        progressView.setVisibility(View.VISIBLE);
        if (isIndeterminate && !progressView.isIndeterminate()) {
            progressView.setIndeterminate(true);
        }
    }

    /**
     * Rows are reused, so visibility, click listeners and icons are set again on every call.
     * Otherwise a previous message's state would leak into this one.
     */
    @Override
    public void bind(SalesIQChat chat, Message message) {
        super.bind(chat, message);
        this.message = message;
        this.chat = chat;

        commentView.setVisibility(View.GONE);
        blurView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        middleView.setVisibility(View.GONE);
        detailParentView.setVisibility(View.VISIBLE);
        detailParentView.setVisibility(View.VISIBLE);
        // With no attachment, nothing beyond the base bind is updated.
        if (message.getAttachment() != null) {
            // The Video type takes priority over the attachment type string. Any type containing
            // "gif", such as "image/gif", gets the GIF icon, and everything else gets the image
            // icon.
            if (message.getMessageType() == Message.Type.Video) {
                detailIcon.setImageDrawable(ResourcesCompat.getDrawable(detailIcon.getContext().getResources(), R.drawable.salesiq_vector_video, detailIcon.getContext().getTheme()));
            } else if (message.getAttachment() != null && message.getAttachment().getType() != null && message.getAttachment().getType().contains("gif")) {
                detailIcon.setImageDrawable(ResourcesCompat.getDrawable(detailIcon.getContext().getResources(), R.drawable.ic_gif_box_black, detailIcon.getContext().getTheme()));
            } else {
                detailIcon.setImageDrawable(ResourcesCompat.getDrawable(detailIcon.getContext().getResources(), R.drawable.salesiq_vector_image, detailIcon.getContext().getTheme()));
            }
            if (isOperator) {
                statusIcon.setVisibility(View.GONE);
                flexStatusIcon.setVisibility(View.GONE);
                flexTimeView.setTextColor(ThemeUtils.getAttributeColor(flexTimeView.getContext(),R.attr.siq_chat_message_time_textcolor_operator));
            } else {
                statusIcon.setVisibility(View.VISIBLE);
                flexTimeView.setTextColor(ThemeUtils.getAttributeColor(flexTimeView.getContext(),R.attr.siq_chat_message_time_textcolor_visitor));
                flexStatusIcon.setVisibility(View.VISIBLE);
                updateStatusIcon(statusIcon, message.getStatus(), Boolean.TRUE.equals(message.isRead()));
                // A failed visitor message hides the status icon, because showFailedState marks
                // the failure on the action icon instead.
                if (message.getStatus() == Message.Status.Failure) {
                    statusIcon.setVisibility(View.GONE);
                }
            }
            String time = message.getFormattedClientTime();
            // With a comment, time and status move into the flex row under the comment text, and
            // the plain status row is hidden. Without one, the reverse happens.
            if (message.getAttachment() != null && message.getComment() != null) {
                statusParentView.setVisibility(View.GONE);
                flexLayout.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.VISIBLE);
                MessagesAdapter.setMessageText(commentView, message.getComment(), isOperator);
                if (isOperator) {
                    commentView.setTextColor(ThemeUtils.getAttributeColor(commentView.getContext(), android.R.attr.textColorPrimary));
                    flexStatusIcon.setVisibility(View.GONE);
                } else {
                    flexStatusIcon.setVisibility(View.VISIBLE);
                    commentView.setTextColor(ThemeUtils.getAttributeColor(commentView.getContext(),R.attr.siq_chat_message_textcolor_visitor));
                    updateStatusIcon(flexStatusIcon, message.getStatus(), Boolean.TRUE.equals(message.isRead()));
                    if (message.getStatus() == Message.Status.Failure) {
                        flexStatusIcon.setVisibility(View.GONE);
                    }
                }
                flexTimeView.setText(time);
            } else {
                statusParentView.setVisibility(View.VISIBLE);
                flexLayout.setVisibility(View.GONE);
                commentView.setVisibility(View.GONE);
                timeView.setText(time);
                if (isOperator) {
                    statusIcon.setVisibility(View.GONE);
                } else {
                    statusIcon.setVisibility(View.VISIBLE);
                    updateStatusIcon(statusIcon, message.getStatus(), Boolean.TRUE.equals(message.isRead()));
                    if (message.getStatus() == Message.Status.Failure) {
                        statusIcon.setVisibility(View.GONE);
                    }
                }
            }

            // The detail text starts as the attachment size. For a fully downloaded video it is
            // replaced below by the duration, and for a downloaded image the whole detail row is
            // hidden.
            detailText.setText(LiveChatUtil.getDisplayFileSize(detailParentView.getContext(), "" + message.getAttachment().getSize()));
            File file = null;
            Message.Extras extras = message.getExtras();
            long localFileSize = 0;
            if (extras != null) {
                localFileSize = extras.getLocalFileSize();
                file = extras.getLocalFilePath() != null ? new File(extras.getLocalFilePath()) : null;
            }
            // A local copy counts only if its path exists on disk and extras report a positive
            // size. In any other case the size is forced to 0, so a stale record cannot look
            // downloaded.
            if (file != null && file.exists() && localFileSize > 0) {
                ImageLoader.load(image, file, null, false,false,null, null, null, 10);
            } else {
                // Only a local file that is actually present counts as downloaded
                localFileSize = 0;
            }
            detailParentView.setVisibility(View.VISIBLE);
            // For a sent message, download progress decides the view. With an attachment of
            // 2,000,000 bytes, a local size of 2,000,000 shows the full media, while 500,000 or a
            // missing file (0) shows the blurred thumbnail and download action. Unsent messages go
            // to the upload or failure branch.
            if (message.getStatus() == Message.Status.Sent && message.getAttachment() != null) {
                final File finalFile = file;
                if (localFileSize >= message.getAttachment().getSize()) {
                    if (message.getMessageType() == Message.Type.Video) {
                        middleView.setVisibility(View.VISIBLE);
                        actionIcon.setImageResource(R.drawable.salesiq_vector_play);
                        actionIcon.setPadding(0, 0, 0, 0);
                        try {
                            // Any exception while reading the duration is logged, and the size
                            // text stays in place.
                            detailText.setText(extras.getMediaDurationText());
                        }catch (Exception e){
                            LiveChatUtil.log(e);
                        }
                    } else {
                        actionIcon.setVisibility(View.GONE);
                        detailParentView.setVisibility(View.GONE);
                    }
                    // Tapping a downloaded item opens a video by its local file, or an image
                    // through the image view and message. Nothing happens when no listener was
                    // given.
                    imageParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                Rect startBounds = new Rect();
                                imageParent.getGlobalVisibleRect(startBounds);

                                if (message.getMessageType() == Message.Type.Video) {
                                    listener.onVideoClick(finalFile);
                                } else {
                                    listener.onImageClick(image, message);
                                }
                            }
                        }
                    });
                } else {
                    blurView.setVisibility(View.VISIBLE);
                    middleView.setVisibility(View.VISIBLE);
                    actionIcon.setVisibility(View.VISIBLE);
                    String url = buildDownloadUrl(chat, message.getAttachment());
                    // The attachment's blur image is Base64 bitmap data, decoded and shown as a
                    // placeholder under the blur overlay until the real file is present.
                    if (message.getAttachment().getBlurImage() != null) {
                        byte[] bytes = Base64.decode(message.getAttachment().getBlurImage(), Base64.DEFAULT);
                        WeakReference<Bitmap> thumbnailImageRef = new WeakReference<>(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                        image.setImageBitmap(thumbnailImageRef.get());
                    }
                    // While a download runs, the ring spins and image taps are ignored. Otherwise
                    // a tap starts the download with the URL built during this bind.
                    if (AudioDownloadManager.getInstance().isDownloading(message.getId())) {
                        showUploadingState(true);
                        imageParent.setOnClickListener(null);
                    } else {
                        showDownloadState();
                        imageParent.setOnClickListener((View view) -> startDownload(message, url, chat, view));
                    }
                }
            } else {
                // Not yet sent, so it is either uploading or failed. Image taps are disabled, and
                // only the action icon, handled through onActionClick, reacts.
                blurView.setVisibility(View.GONE);
                middleView.setVisibility(View.VISIBLE);
                imageParent.setOnClickListener(null);
                actionIcon.setVisibility(View.VISIBLE);
                if (message.getStatus() == Message.Status.Failure) {
                    showFailedState();
                } else {
                    showUploadingState(true);
                }
            }
        }
    }

    /**
     * Updates the status in place without a full bind. A non-null comment selects the flex status
     * icon, which matches the footer that bind chose. Failure switches to the resend state, and
     * Uploading shows the cancel icon with the ring without forcing indeterminate mode.
     */
    public void refreshStatus(Message message) {
        if (message != null) {
            this.message = message;
            if (message.getComment() != null) {
                super.updateStatusIcon(flexStatusIcon, message.getStatus(), Boolean.TRUE.equals(message.isRead()));
            } else {
                super.updateStatusIcon(statusIcon, message.getStatus(), Boolean.TRUE.equals(message.isRead()));
            }
            if (message.getStatus() == Message.Status.Failure) {
                statusIcon.setVisibility(View.GONE);
                showFailedState();
            } else if (message.getStatus() == Message.Status.Uploading) {
                showUploadingState(false);
            }
        }
    }

    /**
     * Progress applies only when all of these hold: the bound message has the given id, the holder
     * has an adapter position (not -1), progress is zero or more, and the message is uploading or
     * its download is running. The first determinate update resets the indeterminate ring. For
     * example, progress 40 for the bound, uploading id fills the ring to 40. A call that fails
     * these checks on a sent message, such as one with progress -1, falls back to the download
     * arrow.
     */
    public void updateUploadProgress(String id, int progress) {
        if ((message.getStatus() == Message.Status.Uploading || AudioDownloadManager.getInstance().isDownloading(id)) && message.getId().equals(id) && getAdapterPosition() != -1 && progress > -1) {
            showUploadingState(false);
            if (progressView.isIndeterminate()) {
                progressView.reset();
                progressView.setIndeterminate(false);
            }
            progressView.setProgress(progress);
        } else {
            if (message.getStatus() == Message.Status.Sent) {
                showDownloadState();
            }
        }
    }
}
