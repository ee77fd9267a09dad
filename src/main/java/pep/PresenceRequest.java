package pep;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

/**
 * Asks one contact's client for its last published PelbeRen presence:
 * {@code <request xmlns='http://jabber.org/protocol/widebridgepresence'/>}, answered by a
 * PresenceResultIQ.
 */
public class PresenceRequest extends IQ {

    public static final String ELEMENT = "request";
    public static final String NAMESPACE = "http://jabber.org/protocol/widebridgepresence";

    public PresenceRequest(Jid to) {
        super(ELEMENT, NAMESPACE);
        setType(Type.get);
        setTo(to);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
