/*
 * Mutable holder for one chat attachment: its kind, its transfer state, file and media details,
 * and the local and remote locations of the file and of a video thumbnail. Callers fill it through
 * setters, and nothing is validated. The only derived value is isDownloading, which combines the
 * explicit downloading flag with the transfer state. The type can be given at construction or set
 * later, and the state stays null until a setter assigns it.
 */
package com.pelberen.sdk.models.chat;

public class ChatAttachment
{
    private ChatAttachmentState chatAttachmentState;
    private ChatAttachmentType chatAttachmentType;
    private String fileName;
    private int duration;
    private int expiration;
    private int mediaHeight;
    private int mediaWidth;

    /**
     * Starts at -1, not 0, so an attachment whose size was never set reads as negative.
     */
    private long attachmentSize = -1;
    /**
     * A plain float with no range check; the setter stores whatever it is given.
     */
    private float progress = 0;

    private String path;
    private String downloadUrl;
    private String playbackUrl;
    private String videoThumbnailUrl;
    private String videoThumbnailPath;
    /**
     * An explicit flag. isDownloading can also report true from the state alone, so clearing this
     * flag does not by itself make isDownloading false.
     */
    private boolean downloading;
    private boolean hideAttachment;

    public ChatAttachment()
    {
    }

    /**
     * Leaves the state null, so isDownloading answers only from the flag until a state is set.
     */
    public ChatAttachment(ChatAttachmentType chatAttachmentType)
    {
        this.chatAttachmentType = chatAttachmentType;
    }

    public long getAttachmentSize()
    {
        return attachmentSize;
    }

    public ChatAttachmentState getChatAttachmentState()
    {
        return chatAttachmentState;
    }

    public ChatAttachmentType getChatAttachmentType()
    {
        return chatAttachmentType;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public int getDuration()
    {
        return duration;
    }

    public int getExpiration()
    {
        return expiration;
    }

    public String getFileName()
    {
        return fileName;
    }

    public int getMediaHeight()
    {
        return mediaHeight;
    }

    public int getMediaWidth()
    {
        return mediaWidth;
    }

    public String getPath()
    {
        return path;
    }

    public String getPlaybackUrl()
    {
        return playbackUrl;
    }

    public float getProgress() { return progress; }

    public String getVideoThumbnailPath()
    {
        return videoThumbnailPath;
    }

    public String getVideoThumbnailUrl()
    {
        return videoThumbnailUrl;
    }

    /**
     * True if the flag is set or the state is Created, DownloadInProgress or UploadInProgress. For
     * example, flag false with state UploadInProgress gives true, while flag false with state
     * Completed, Failed, Unknown or null gives false.
     */
    public boolean isDownloading()
    {
        return downloading || chatAttachmentState == ChatAttachmentState.Created || chatAttachmentState == ChatAttachmentState.DownloadInProgress || chatAttachmentState == ChatAttachmentState.UploadInProgress;
    }

    public boolean isHideAttachment() {
        return hideAttachment;
    }

    public void setAttachmentSize(long attachmentSize)
    {
        this.attachmentSize = attachmentSize;
    }

    public void setChatAttachmentState(ChatAttachmentState chatAttachmentState)
    {
        this.chatAttachmentState = chatAttachmentState;
    }

    public void setChatAttachmentType(ChatAttachmentType chatAttachmentType)
    {
        this.chatAttachmentType = chatAttachmentType;
    }

    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }

    public void setDownloading(boolean downloading)
    {
        this.downloading = downloading;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public void setExpiration(int expiration)
    {
        this.expiration = expiration;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setHideAttachment(boolean hideAttachment) {
        this.hideAttachment = hideAttachment;
    }

    public void setMediaHeight(int mediaHeight)
    {
        this.mediaHeight = mediaHeight;
    }

    public void setMediaWidth(int mediaWidth)
    {
        this.mediaWidth = mediaWidth;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setPlaybackUrl(String playbackUrl)
    {
        this.playbackUrl = playbackUrl;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setVideoThumbnailPath(String videoThumbnailPath)
    {
        this.videoThumbnailPath = videoThumbnailPath;
    }

    public void setVideoThumbnailUrl(String videoThumbnailUrl)
    {
        this.videoThumbnailUrl = videoThumbnailUrl;
    }
}
