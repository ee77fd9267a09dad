/*
 * Holds one status tag's fields, fixed at construction, and writes them as a single XML tag
 * element through toXML. toXML is the only method that does more than return a field.
 */
package com.pelberen.sdk.models.presence;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * One status tag of a PelbeRen presence as it travels in the presence element:
 * {@code <tag id timestamp active timer ref_id>text</tag>}.
 */
public class TagItem {

    private final String id;
    private final long timestamp;
    private final int value;
    private final long timer;
    private final String refID;
    private final String text;

    /**
     * The short form sends a timer of 0, an empty refID and no text.
     */
    public TagItem(String id, int value, long timestamp) {
        this(id, timestamp, value, 0, "", null);
    }

    public TagItem(String id, long timestamp, int value, long timer, String refID, String text) {
        this.id = id;
        this.timestamp = timestamp;
        this.value = value;
        this.timer = timer;
        this.refID = refID;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getValue() {
        return value;
    }

    public long getTimer() {
        return timer;
    }

    public String getRefID() {
        return refID;
    }

    public String getText() {
        return text;
    }

    /**
     * The value field goes out under the attribute name active, so a value of 1 is sent as active
     * 1. ref_id is written only when refID is non-null. The text is escaped, so markup characters
     * inside it cannot close the element early. A null text leaves the element empty.
     */
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder()
                .halfOpenElement("tag")
                .attribute("id", id)
                .attribute("timestamp", String.valueOf(timestamp))
                .attribute("active", String.valueOf(value))
                .attribute("timer", String.valueOf(timer))
                .optAttribute("ref_id", refID)
                .rightAngleBracket();
        if (text != null) xml.escape(text);
        return xml.closeElement("tag");
    }
}
