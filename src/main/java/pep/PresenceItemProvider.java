/*
 * Builds an empty PresenceResultIQ and attaches each child element to it as an extension, through
 * Smack's extension parsing. Parsing stops when the closing tag is found back at initialDepth.
 */
package pep;

import java.io.IOException;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

/**
 * Parses a PresenceResultIQ; its child elements (the presence) become its extensions.
 */
public class PresenceItemProvider extends IQProvider<PresenceResultIQ> {

    @Override
    public PresenceResultIQ parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException, SmackParsingException {
        PresenceResultIQ iq = new PresenceResultIQ();
        while (true) {
            XmlPullParser.Event event = parser.next();
            if (event == XmlPullParser.Event.START_ELEMENT) {
                // This call reads the whole child element, so only start tags at the top level of
                // the child reach this branch.
                PacketParserUtils.addExtensionElement(iq, parser, xmlEnvironment);
            } else if (event == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == initialDepth) {
                // Only the root's own end tag sits at initialDepth; end tags of nested elements
                // are at a greater depth.
                return iq;
            }
        }
    }
}
