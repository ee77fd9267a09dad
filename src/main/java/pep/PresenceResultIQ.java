package pep;

import org.jivesoftware.smack.packet.IQ;

/**
 * The answer to a PresenceRequest: {@code <item xmlns='http://jabber.org/protocol/widebridgepresence'>}
 * holding the presence element as its extension.
 */
public class PresenceResultIQ extends IQ {

    public static final String ELEMENT = "item";
    public static final String NAMESPACE = "http://jabber.org/protocol/widebridgepresence";

    public PresenceResultIQ() {
        super(ELEMENT, NAMESPACE);
        setType(Type.result);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
