/*
 * Parses a settings extension element from incoming XML for Smack's provider mechanism, keeping
 * the element's text content as the settings' user data.
 */
package app.usersettings;

import android.text.TextUtils;

import com.pelberen.sdk.services.xmpp.userSettings.UserSettingsExtensionElement;

import java.io.IOException;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

public class UserSettingsProvider extends ExtensionElementProvider<UserSettingsExtensionElement> {

    @Override
    public UserSettingsExtensionElement parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment) throws IOException, XmlPullParserException {
        // A new element is always returned; when the parser is on a tag with another name, it
        // comes back without user data being set.
        UserSettingsExtensionElement userSettingsExtensionElement = new UserSettingsExtensionElement();

        if (TextUtils.equals(parser.getName(), UserSettingsExtensionElement.elementName())) {
            // nextText returns the element's text and leaves the parser on the element's end tag.
            userSettingsExtensionElement.setUserData(parser.nextText());
        }

        return userSettingsExtensionElement;
    }

}
