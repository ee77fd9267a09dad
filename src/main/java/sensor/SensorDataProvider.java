/*
 * Builds a SensorDataPayload from the value and status attributes of the element the parser stands
 * on; an absent attribute gives null, which Data keeps as "not sent".
 */
package sensor;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;

/**
 * Reads a SensorDataPayload from its element's value and status attributes.
 */
public class SensorDataProvider extends ExtensionElementProvider<SensorDataPayload> {

    @Override
    public SensorDataPayload parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) {
        return new SensorDataPayload(new SensorDataPayload.Data(parser.getAttributeValue("", "value"), parser.getAttributeValue("", "status")));
    }
}
