/*
 * Simple XML model of an active-speaker-report element; because strict is false, unknown child
 * elements are ignored.
 */
package com.pelberen.sdk.models;

import com.pelberen.sdk.models.sip.MediaType;

import app.util.MediaTypeConverter;
import app.util.StringConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Active speaker notification model
 */
@Root(name = "active-speaker-report", strict = false)
public class ActiveSpeakerNotification {

    @Element
    @Convert(value = StringConverter.class)
    public String activeSpeaker;

    @Element
    @Convert(value = StringConverter.class)
    public String displayName;

    /**
     * Optional: when the element is absent, mediaType stays null, while both string elements are
     * required.
     */
    @Element(required = false)
    @Convert(value = MediaTypeConverter.class)
    public MediaType mediaType;

}
