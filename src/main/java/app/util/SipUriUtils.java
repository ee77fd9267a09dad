/*
 * Handles SIP address strings. The methods add or swap the sip: and sips: scheme, build user@host
 * addresses, and use regular expressions to pull the user or host out of either a quoted
 * display-name form or a plain address. Null or empty input gives an empty string in every method
 * except stripUri, which returns the input unchanged.
 */
package app.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipUriUtils {

    /**
     * Matches the display-name form, such as "Desk" <sip:desk@host>. Group 1 is the quoted name;
     * group 2 is everything between sip: and the closing >, here desk@host.
     */
    private static Pattern namedUriPattern = Pattern.compile("^\"([^\"]+).*?sip:(.*?)>$");
    /**
     * Matches any text holding sip:user@host, with or without a final >. Group 1 is the text up to
     * the first @, and group 2 is the rest without the >.
     */
    private static Pattern addressPattern = Pattern.compile("^.*?sip:(.*?)@(.*?)>?$");

    /**
     * Example: with secure true, sip:a@h and a bare a@h both become sips:a@h; with secure false,
     * sips:a@h becomes sip:a@h.
     */
    public static String applyScheme(String uri, boolean secure) {
        if(uri == null || uri.isEmpty())
            return "";
        String res;
        if(uri.contains("sip:")) {
            res = secure ? uri.replace("sip:", "sips:") : uri;
        } else if(uri.contains("sips:")) {
            res = secure ? uri : uri.replace("sips:", "sip:");
        } else {
            res = secure ? "sips:" + uri : "sip:" + uri;
        }
        return res;
    }


    /**
     * The host is added only when user has no @. Example: user a, host h, useScheme true and
     * forceSecure false give sip:a@h, while user b@x keeps its own host.
     */
    public static String buildUri(String user, String host, boolean useScheme, boolean forceSecure) {
        if(user == null || user.isEmpty()) {
            return "";
        }
        String uri;
        if(!user.contains("@")) {
            uri = String.format("%s@%s", user, host);
        } else {
            uri = user;
        }
        if(useScheme) {
            if (uri.contains("sip:")) {
                uri = forceSecure ? uri.replace("sip:", "sips:") : uri;
            } else if (uri.contains("sips:")) {
                uri = forceSecure ? uri : uri.replace("sips:", "sip:");
            } else {
                uri = forceSecure ? "sips:" + uri : "sip:" + uri;
            }
        }
        return uri;
    }


    public static String getUserPart(String uriToParse) {
        if(uriToParse == null || uriToParse.isEmpty())
            return "";
        Matcher namedUriMatcher = namedUriPattern.matcher(uriToParse);
        // In the display-name form, the quoted name is returned, not the SIP user.
        if(namedUriMatcher.matches())
            return namedUriMatcher.group(1);
        Matcher addressMatcher = addressPattern.matcher(uriToParse);
        if(addressMatcher.matches())
            return addressMatcher.group(1);
        return "";
    }


    public static String getHostPart(String uriToParse) {
        if(uriToParse == null || uriToParse.isEmpty())
            return "";
        Matcher namedUriMatcher = namedUriPattern.matcher(uriToParse);
        // Group 2 holds user@host here, so the host is the text after the first @. With no @,
        // indexOf returns -1 and the whole group is returned.
        if(namedUriMatcher.matches())
            return namedUriMatcher.group(2).substring(namedUriMatcher.group(2).indexOf('@') + 1);
        Matcher addressMatcher = addressPattern.matcher(uriToParse);
        if(addressMatcher.matches())
            return addressMatcher.group(2);
        return "";
    }


    /**
     * Strips the scheme and/or the domain from a SIP URI.
     * sip:user@host  > user (both flags set)
     */
    public static String stripUri(String remoteUri, boolean stripScheme, boolean stripDomain) {
        String Uri = remoteUri;

        if (TextUtils.isEmpty(Uri))
            return Uri;

        if (stripScheme) {
            // Drops anything in front of the first sip:, such as a display name. An index of 0
            // needs no cut, and -1 means sip: is absent.
            int pref = Uri.indexOf("sip:");
            if (pref > 0) {
                Uri = Uri.substring(pref);
            }

            Uri = Uri.replace("sip:","").replace("sips:","");
        }

        if (stripDomain)
        {
            // Keeps the text before the first @. Example: sip:user@host with both flags set
            // becomes user; an @ at index 0, or none, leaves the string as it is.
            int suffPos = Uri.indexOf("@");
            if (suffPos > 0) {
                Uri = Uri.substring(0, suffPos);
            }
        }
        return Uri;
    }
}
