/*
 * Builds a PresenceRetrieveIQ from the root element's notify and node attributes, then walks the
 * children. Each item element sets the current jid. A widebridgepresence element that follows it
 * is parsed by PelbeRenPresenceProvider and stored in the IQ's map under that bare JID. Parsing
 * stops at the closing tag found back at initialDepth.
 */
package pep;

import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.PelbeRenPresenceProvider;

import java.io.IOException;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import org.jxmpp.jid.impl.JidCreate;

/**
 * Parses the answer to a PresenceRetrieveIQ. An item without a valid jid is skipped.
 */
public class PepRetrievalProvider extends IQProvider<PresenceRetrieveIQ> {

    /**
     * One instance is reused for every presence in the answer.
     */
    private final PelbeRenPresenceProvider presenceProvider = new PelbeRenPresenceProvider();

    @Override
    public PresenceRetrieveIQ parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException, SmackParsingException {
        // Boolean.parseBoolean gives false when notify is missing or is not "true". The node value
        // can be null.
        PresenceRetrieveIQ iq = new PresenceRetrieveIQ(Boolean.parseBoolean(parser.getAttributeValue("", "notify")),
                parser.getAttributeValue("", "node"));
        String jid = null;
        while (true) {
            XmlPullParser.Event event = parser.next();
            if (event == XmlPullParser.Event.START_ELEMENT) {
                if ("item".equals(parser.getName())) {
                    // An item with no jid attribute sets jid to null, so the presence inside it is
                    // skipped. A second presence under the same jid replaces the first one in the
                    // map.
                    jid = parser.getAttributeValue("", "jid");
                } else if ("widebridgepresence".equals(parser.getName()) && jid != null) {
                    try {
                        iq.getPresences().put(JidCreate.bareFrom(jid), presenceProvider.parse(parser, parser.getDepth(), xmlEnvironment));
                    } catch (org.jxmpp.stringprep.XmppStringprepException e) {
                        // When the jid text is not a valid JID, no presence is stored, and the
                        // child events of that presence element pass through the loop.
                        jid = null;
                    }
                }
            } else if (event == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == initialDepth) {
                // End tags of nested elements arrive at a greater depth, so only the root's own
                // end tag returns.
                return iq;
            }
        }
    }
}
