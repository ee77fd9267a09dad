/*
 * Carries an opaque user-data string as a Smack extension element and serialises it as a user_data
 * element in the storage:user_data namespace, with version attribute 1 and the string as its body.
 * The default toXML, getLanguage and getQName overrides defer to ExtensionElement, which builds on
 * getElementName and getNamespace.
 */
package com.pelberen.sdk.services.xmpp.userSettings;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class UserSettingsExtensionElement implements ExtensionElement, Serializable {

    private String userData;

    /**
     * Returns the same name as getElementName, so the two literals must stay equal.
     */
    public static String elementName() {
        return "user_data";
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    @Override
    public CharSequence toXML() {
        return ExtensionElement.super.toXML();
    }

    @Override
    public CharSequence toXML(final String format) {
        return ExtensionElement.super.toXML(format);
    }

    @Override
    public String getLanguage() {
        return ExtensionElement.super.getLanguage();
    }

    @Override
    public String getNamespace() {
        return "storage:user_data";
    }

    @Override
    public QName getQName() {
        return ExtensionElement.super.getQName();
    }

    @Override
    public String getElementName() {
        return "user_data";
    }

    @Override
    public CharSequence toXML(XmlEnvironment enclosingNamespace) {
        // Opens the element from this object's name and namespace; userData is then inserted
        // verbatim through append rather than escape, and closeElement writes the matching end
        // tag.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute("version", 1);
        xml.rightAngleBracket();
        xml.append(userData);
        xml.closeElement(this);
        return xml;
    }
}
