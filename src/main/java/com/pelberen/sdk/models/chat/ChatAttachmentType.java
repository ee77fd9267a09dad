/*
 * Attachment kinds, each with a numeric code, a file suffix and an optional display name.
 * fromValue and fromString look up a kind by its code or its suffix and return null when nothing
 * matches. isAudio, isDocument, isImage and isVideo sort kinds into groups. toString returns the
 * suffix rather than the constant name.
 */
package com.pelberen.sdk.models.chat;

public enum ChatAttachmentType
{
    pdf(1, "pdf"),
    jpg(2, "jpg", "image"),
    gif(3, "gif"),
    png(4, "png", "image"),
    doc(5, "doc"),
    docx(6, "docx"),
    xls(7, "xls"),
    xlsx(8, "xlsx"),
    ppt(9, "ppt"),
    pptx(10, "pptx"),
    mp4(11, "mp4", " movie"),
    /**
     * Code 20 is declared out of numeric order. fromValue matches on the stored code, so
     * declaration order does not affect lookup.
     */
    _3gp(20, "3gp", " movie"),
    jpeg(12, "jpeg", "image"),
    mp3(13, "mp3", "audio"),
    location(14, "location", "share.location"),
    aac(15, "aac", "audio"),
    webp(16, "webp"),
    m4a(17, "m4a", "audio"),
    mov(18, "mov", "video"),
    webm(19, "webm", "audio");

    private final int value;

    private final String suffix;

    private final String displayName;

    /**
     * Kinds built with this constructor get an empty display name rather than null.
     */
    ChatAttachmentType(int value, String suffix)
    {
        this.value = value;
        this.suffix = suffix;
        this.displayName = "";
    }

    ChatAttachmentType(int value, String suffix, String displayName)
    {
        this.value = value;
        this.suffix = suffix;
        this.displayName = displayName;
    }

    public int get()
    {
        return value;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getSuffix()
    {
        return suffix;
    }

    /**
     * gif, webp and location fall in none of the four groups, so all four predicates return false
     * for them.
     */
    public boolean isAudio()
    {
        boolean result;

        switch (this) {
            case mp3:
            case aac:
            case m4a:
            case webm:
                result = true;

                break;

            default:
                result = false;

                break;
        }

        return result;
    }

    public boolean isDocument()
    {
        boolean result;

        switch (this) {
            case doc:
            case docx:
            case pdf:
            case xls:
            case xlsx:
            case ppt:
            case pptx:
                result = true;

                break;

            default:
                result = false;

                break;
        }

        return result;
    }

    public boolean isImage()
    {
        boolean result;

        switch (this) {
            case jpg:
            case jpeg:
            case png:
                result = true;

                break;

            default:
                result = false;

                break;
        }

        return result;
    }

    public boolean isVideo()
    {
        boolean result;

        switch (this) {
            case mov:
            case mp4:
            case _3gp:
                result = true;

                break;

            default:
                result = false;

                break;
        }

        return result;
    }

    /**
     * Because this returns the suffix, _3gp prints as 3gp, which valueOf would reject; fromString
     * parses it back.
     */
    @Override
    public String toString()
    {
        return suffix;
    }


    /**
     * Lowercases the input before comparing it with each suffix, so PNG resolves to png. A null
     * text skips every comparison and returns null.
     */
    public static ChatAttachmentType fromString(String text)
    {
        for (ChatAttachmentType type : ChatAttachmentType.values()) {
            if (text != null && type.suffix.equals(text.toLowerCase())) {
                return type;
            }
        }
        return null;
    }

    public static ChatAttachmentType fromValue(int value)
    {
        for (ChatAttachmentType type : ChatAttachmentType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
