/*
 * Supplies a Smack extension element that serializes as an empty no-permanent-store element in the
 * urn:xmpp:hints namespace.
 */
package com.pelberen.sdk.services.xmpp;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;

public class NoPermanentStoreHint implements ExtensionElement
{
	static final String ELEMENT = "no-permanent-store";
	static final String NAMESPACE = "urn:xmpp:hints";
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
		// Built by plain concatenation; the enclosing namespace argument is ignored because the
		// element has no children.
		return "<"+ ELEMENT +" xmlns='"+ NAMESPACE +"'/>";
	}
}
