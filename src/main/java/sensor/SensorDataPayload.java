/*
 * Holds one sensor reading as an immutable Smack extension element and writes it back as XML. The
 * two constants give the element name and namespace, and toXML writes the value and status
 * attributes from the nested Data pair.
 */
package sensor;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A sensor's reading as its pubsub item carries it:
 * {@code <sensor_data xmlns='http://jabber.org/protocol/sensordata' value='...' status='...'/>}.
 */
public class SensorDataPayload implements ExtensionElement {

    public static final String ELEMENT = "sensor_data";
    public static final String NAMESPACE = "http://jabber.org/protocol/sensordata";

    /**
     * Not checked for null here, but toXML dereferences it, so a payload built with null cannot be
     * serialised.
     */
    private final Data data;

    public SensorDataPayload(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML(XmlEnvironment enclosingNamespace) {
        // optAttribute leaves out an attribute whose value is null, so Data(null, null) becomes
        // the bare element with its namespace, and Data("21", null) gets only value='21';
        // closeEmptyElement ends it with '/>' because no child content is written.
        return new XmlStringBuilder(this)
                .optAttribute("value", data.getValue())
                .optAttribute("status", data.getStatus())
                .closeEmptyElement();
    }

    /**
     * The reading: its value and the sensor's status, each null when not sent.
     */
    public static class Data {
        private final String value;
        private final String status;

        public Data(String value, String status) {
            this.value = value;
            this.status = status;
        }

        public String getValue() {
            return value;
        }

        public String getStatus() {
            return status;
        }
    }
}
