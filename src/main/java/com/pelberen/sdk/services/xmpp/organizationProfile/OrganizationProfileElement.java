/*
 * Holds an organization's profile settings as an immutable Smack extension element: names, color,
 * light and dark logo URLs with their types and sizes, a sha-1 string, timing values, share and
 * knob settings, storage hours and a default location. Instances are made through the nested
 * builder, whose setters fill mutable fields that build passes to the package-private constructor.
 * OrganizationProfileElementProvider fills such a builder while parsing XML. The location is
 * flattened to a latitude/longitude pair so the object stays Serializable, and getDefaultLocation
 * rebuilds a fresh Location on each call. compareTo serves as an equality check, not an ordering.
 */
package com.pelberen.sdk.services.xmpp.organizationProfile;

import android.location.Location;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

import javax.xml.namespace.QName;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;

public class OrganizationProfileElement implements ExtensionElement, Serializable, Comparable<OrganizationProfileElement> {

    private final String orgId;
    private final String orgName;
    private final String color;
    private final String logoUrl;
    private final String logoType;
    /**
     * Logo sizes stay 0 when the builder never set them, which is what the provider leaves when a
     * width or height attribute is missing or non-numeric.
     */
    private final int logoWidth;
    private final int logoHeight;
    private final String darkLogoUrl;
    private final String darkLogoType;
    private final int darkLogoWidth;
    private final int darkLogoHeight;
    private final String sha1;
    private final boolean partialFocus;
    private final long noMovementDetection;
    private final long pttTime;
    // Latitude and longitude, or null: a Location is not Serializable.
    private final double[] defaultLocation;
    private final boolean allowShare;
    private final int knob;
    private final int storageTimeHours;


    /**
     * Package-private, so code outside the package goes through the builder. partialFocus is a
     * boxed Boolean that is unboxed on assignment. The builder always passes a primitive, but a
     * direct caller passing null would get a NullPointerException.
     */
    OrganizationProfileElement(String orgId,
                               String orgName,
                               String color,
                               String logoUrl,
                               String logoType,
                               int logoWidth,
                               int logoHeight,
                               String darkLogoUrl,
                               String darkLogoType,
                               int darkLogoWidth,
                               int darkLogoHeight,
                               String sha1,
                               Boolean partialFocus,
                               long noMovementDetection,
                               long pttTime,
                               Location defaultLocation,
                               boolean allowShare,
                               int knob,
                               int storageTimeHours) {

        this.orgId = orgId;
        this.orgName = orgName;
        this.color = color;
        this.logoUrl = logoUrl;
        this.logoType = logoType;
        this.logoWidth = logoWidth;
        this.logoHeight = logoHeight;
        this.darkLogoType = darkLogoType;
        this.darkLogoUrl = darkLogoUrl;
        this.darkLogoWidth = darkLogoWidth;
        this.darkLogoHeight = darkLogoHeight;
        this.sha1 = sha1;
        this.partialFocus = partialFocus;
        this.noMovementDetection = noMovementDetection;
        this.pttTime = pttTime;
        // Copies only latitude and longitude at construction. Later changes to the caller's
        // Location therefore do not reach this element, and altitude, time, provider and any other
        // Location data are dropped.
        this.defaultLocation = defaultLocation == null ? null : new double[]{defaultLocation.getLatitude(), defaultLocation.getLongitude()};
        this.allowShare = allowShare;
        this.knob = knob;
        this.storageTimeHours = storageTimeHours;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public long getNoMovementDetection() {
        return noMovementDetection;
    }

    public String getOrgName() {
        return orgName;
    }

    /**
     * Builds a new Location with an empty provider from the stored pair on every call, or returns
     * null when no location was set. Callers may change the returned object without altering this
     * element. Example: a stored {32.08, 34.78} yields a Location with latitude 32.08 and
     * longitude 34.78 and nothing else set.
     */
    public Location getDefaultLocation() {
        if (defaultLocation == null) return null;
        Location location = new Location("");
        location.setLatitude(defaultLocation[0]);
        location.setLongitude(defaultLocation[1]);
        return location;
    }

    public boolean getPartialFocus() {
        return partialFocus;
    }

    public long getPttTime() {
        return pttTime;
    }

    public String getSha1() {
        return sha1;
    }

    public int getStorageTimeHours() {
        return storageTimeHours;
    }

    public boolean getAllowShare() {
        return allowShare;
    }


    /**
     * Acts as an equality test, returning 0 only when other is non-null and every listed field
     * matches, and -1 otherwise. It never returns a positive value, so for two differing elements
     * a.compareTo(b) and b.compareTo(a) are both -1. Strings go through TextUtils.equals and the
     * location arrays through Arrays.equals, so two nulls match in either case. pttTime is not
     * among the compared fields, so elements differing only there return 0.
     */
    @Override
    public int compareTo(OrganizationProfileElement other) {

        return other != null && TextUtils.equals(other.color, this.color) && TextUtils.equals(other.logoUrl, this.logoUrl) && TextUtils.equals(other.darkLogoUrl, this.darkLogoUrl)
                && TextUtils.equals(other.orgId, this.orgId) && TextUtils.equals(other.orgName, this.orgName)
                && TextUtils.equals(other.logoType, this.logoType) && TextUtils.equals(other.darkLogoType, this.darkLogoType)&& TextUtils.equals(other.sha1, this.sha1) &&
                other.logoHeight == this.logoHeight && other.darkLogoHeight == this.darkLogoHeight &&
                other.logoWidth == this.logoWidth && other.darkLogoWidth == this.darkLogoWidth && other.partialFocus == this.partialFocus && Arrays.equals(other.defaultLocation, this.defaultLocation) &&
                other.allowShare == this.allowShare && other.noMovementDetection == this.noMovementDetection && other.storageTimeHours == this.storageTimeHours && other.knob == this.knob? 0 : -1;

    }

    public String getColor() {
        return color;
    }

    @Override
    public String getElementName() {
        return "OrganizationPorfile";
    }

    @Override
    public String getLanguage() {
        return ExtensionElement.super.getLanguage();
    }

    @Override
    public String getNamespace() {
        return "pelberen:org:details";
    }

    @Override
    public QName getQName() {
        return ExtensionElement.super.getQName();
    }

    public String getDarkLogoType() {
        return darkLogoType;
    }

    public String getDarkLogoUrl() {
        return darkLogoUrl;
    }

    public int getKnob() {
        return knob;
    }

    public int getLogoHeight() {
        return logoHeight;
    }

    public String getLogoType() {
        return logoType;
    }

    @Override
    public CharSequence toXML() {
        return ExtensionElement.super.toXML();
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public CharSequence toXML(String s) {
        return ExtensionElement.super.toXML(s);
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        return null;
    }

    /**
     * Mutable collector whose fields keep Java defaults (null, 0, false) until a setter runs.
     * Every setter returns this for chaining, and build may be called more than once, each call
     * making a new element from the current values.
     */
    public static class OrganizationProfileElementBuilder {

        private String orgId;
        private String orgName;
        private String color;
        private String logoUrl;
        private String logoType;
        private int logoWidth;
        private int logoHeight;
        private String darkLogoType;
        private String darkLogoUrl;
        private int darkLogoWidth;
        private int darkLogoHeight;
        private String sha1;
        private boolean partialFocus;
        private long noMovementDetection;
        private long pttTime;
        private Location defaultLocation;
        private boolean allowShare;
        private int knob;
        private int storageTimeHours;

        /**
         * Arguments follow the constructor's parameter order, where each logo pair is passed URL
         * first and type second, the reverse of how the builder declares the dark logo fields.
         */
        public OrganizationProfileElement build() {
            return new OrganizationProfileElement(orgId, orgName, color, logoUrl, logoType, logoWidth, logoHeight, darkLogoUrl, darkLogoType, darkLogoWidth, darkLogoHeight, sha1, partialFocus, noMovementDetection, pttTime, defaultLocation, allowShare, knob, storageTimeHours);
        }

        public OrganizationProfileElementBuilder setColor(String color) {
            this.color = color;
            return this;
        }

        public OrganizationProfileElementBuilder setDarkLogoHeight(int darkLogoHeight) {
            this.darkLogoHeight = darkLogoHeight;
            return this;
        }

        public OrganizationProfileElementBuilder setDarkLogoType(String darkLogoType) {
            this.darkLogoType = darkLogoType;
            return this;
        }

        public OrganizationProfileElementBuilder setDarkLogoUrl(String darkLogoUrl) {
            this.darkLogoUrl = darkLogoUrl;
            return this;
        }

        public OrganizationProfileElementBuilder setDarkLogoWidth(int darkLogoWidth) {
            this.darkLogoWidth = darkLogoWidth;
            return this;
        }

        public OrganizationProfileElementBuilder setAllowShare(boolean allowShare) {
            this.allowShare = allowShare;
            return this;
        }

        public OrganizationProfileElementBuilder setKnob(int knob) {
            this.knob = knob;
            return this;
        }

        public OrganizationProfileElementBuilder setLogoHeight(int logoHeight) {
            this.logoHeight = logoHeight;
            return this;
        }

        public OrganizationProfileElementBuilder setLogoType(String logoType) {
            this.logoType = logoType;
            return this;
        }

        public OrganizationProfileElementBuilder setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
            return this;
        }

        public OrganizationProfileElementBuilder setLogoWidth(int logoWidth) {
            this.logoWidth = logoWidth;
            return this;
        }

        public OrganizationProfileElementBuilder setNoMovementDetection(long noMovementDetection) {
            this.noMovementDetection = noMovementDetection;
            return this;
        }

        public OrganizationProfileElementBuilder setOrgId(String orgId) {
            this.orgId = orgId;
            return this;
        }

        public OrganizationProfileElementBuilder setOrgName(String orgName) {
            this.orgName = orgName;
            return this;
        }

        /**
         * Stores the reference only. The coordinates are copied when build runs, so changes made
         * to this Location before build are captured and later ones are not.
         */
        public OrganizationProfileElementBuilder setDefaultLocation(Location defaultLocation) {
            this.defaultLocation = defaultLocation;
            return this;
        }

        public OrganizationProfileElementBuilder setPartialFocus(boolean partialFocus) {
            this.partialFocus = partialFocus;
            return this;
        }

        public OrganizationProfileElementBuilder setPttTime(long pttTime) {
            this.pttTime = pttTime;
            return this;
        }

        public OrganizationProfileElementBuilder setSha1(String sha1) {
            this.sha1 = sha1;
            return this;
        }

        public OrganizationProfileElementBuilder setStorageTimeHours(int storageTimeHours) {
            this.storageTimeHours = storageTimeHours;
            return this;
        }
    }
}
