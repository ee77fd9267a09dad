/*
 * Parses a version string of the form "agent major.minor[.patch][(build]" into its parts and
 * compares versions.
 */
package com.pelberen.sdk.models.sip;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClientVersion {
    String version;
    String agent;
    int major;
    int minor;
    int patch;
    int build;

    public ClientVersion() {
        // Empty defaults, so a no-argument instance compares as version 0.0.0.
        version = "";
        agent = "";
        major = 0;
        minor = 0;
        patch = 0;
        build = 0;
    }

    public ClientVersion(String versionStr) {
        agent = "";
        major = 0;
        minor = 0;
        patch = 0;
        build = 0;

        // The raw string is kept even when parsing fails, and then the numbers stay 0 and the
        // agent stays empty.
        version = versionStr;

        // "<agent> <major>.<minor>[.<patch>][.(<build>]"
        Pattern pattern = Pattern.compile("(=?.*)\\s(=?\\d+).(=?\\d+)[.]?(=?\\d+)?[.]?[()]?(=?\\d+)?");
        Matcher matcher = pattern.matcher(versionStr);
        // Matching ends at the last whitespace followed by digits, because the agent group is
        // greedy. "My App 2.3.4(5)" gives agent "My App", 2, 3, 4 and build 5. A digit run beyond
        // int range makes parseInt throw out of the constructor.
        if (!matcher.find() || matcher.groupCount() < 5) return;
        agent = matcher.group(1);
        major = Integer.parseInt(matcher.group(2));
        minor = Integer.parseInt(matcher.group(3));
        if (matcher.group(4) != null)
            patch = Integer.parseInt(matcher.group(4));
        if (matcher.group(5) != null)
            build = Integer.parseInt(matcher.group(5));
    }

    public String getAgent() {
        return agent;
    }

    public int getBuild() {
        return build;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Compares major, then minor, then patch. Build is ignored. For 2.3.4, the call (2,4,0)
     * returns true, while (2,3,4) returns false because equal is not older.
     */
    public boolean isVersionOlderThan(int major, int minor, int patch) {
        if (this.major < major) {
            return true;
        }

        if (this.major == major && this.minor < minor) {
            return true;
        }

        if (this.major == major && this.minor == minor && this.patch < patch) {
            return true;
        }

        return false;
    }
}
