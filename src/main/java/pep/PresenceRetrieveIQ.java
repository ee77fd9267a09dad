package pep;

import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.XmppPelbeRenPresence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.BareJid;

/**
 * Asks the server for the last item every contact published on a PEP node:
 * {@code <widebridgepepretr xmlns='pelberen:jabber:pep:retrieval' node='...' notify='false'/>}.
 * The answer holds one {@code <item jid='...'>} with the presence element per contact. notify asks
 * the server to push later items as well.
 */
public class PresenceRetrieveIQ extends IQ {

    public static final String ELEMENT = "widebridgepepretr";
    public static final String NAMESPACE = "pelberen:jabber:pep:retrieval";

    private final boolean notify;
    private final String node;
    private final Map<BareJid, XmppPelbeRenPresence> presences = new LinkedHashMap<>();

    public PresenceRetrieveIQ(boolean notify, String node) {
        super(ELEMENT, NAMESPACE);
        this.notify = notify;
        this.node = node;
        setType(Type.get);
    }

    /**
     * Each contact's presence, by its bare JID.
     */
    public Map<BareJid, XmppPelbeRenPresence> getPresences() {
        return presences;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("node", node);
        xml.attribute("notify", notify);
        if (presences.isEmpty()) {
            xml.setEmptyElement();
            return xml;
        }
        xml.rightAngleBracket();
        for (Map.Entry<BareJid, XmppPelbeRenPresence> entry : presences.entrySet()) {
            xml.halfOpenElement("item").attribute("jid", entry.getKey()).rightAngleBracket();
            xml.append(entry.getValue().toXML());
            xml.closeElement("item");
        }
        return xml;
    }
}
