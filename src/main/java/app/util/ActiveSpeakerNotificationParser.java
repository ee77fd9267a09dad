/*
 * Turns a raw XML active-speaker notification into an ActiveSpeakerNotification with the Simple
 * XML library, returning null when the text cannot be parsed.
 */
package app.util;

import com.pelberen.sdk.models.ActiveSpeakerNotification;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveSpeakerNotificationParser {

    private static final Logger log = LoggerFactory.getLogger("ActiveSpeakerNotificationParser");

    public static ActiveSpeakerNotification parseNotification(String data) {
        // Every ampersand becomes "&amp;" so a bare one does not break XML parsing; for example
        // "a&b" becomes "a&amp;b". A null data throws here, before the try block.
        data = data.replace("&", "&amp;");
        // Only CRLF pairs are removed; a lone newline stays in the text.
        data = data.replace("\r\n", "");

        // AnnotationStrategy makes the serializer honour converter annotations on the model
        // classes.
        Serializer serializer = new Persister(new AnnotationStrategy());
        try {
            return serializer.read(ActiveSpeakerNotification.class, data);
        } catch (Exception e) {
            com.pelberen.sdk.common.logging.Logger.errorWithThrowable(log, "TryParse(): Failed to parse xml:", e);
            return null;
        }
    }
}
