/*
 * Builds and reads the extended roster IQ: the packet carries a list of RosterItem entries and an
 * optional version string, and serializing it writes the version as an attribute followed by each
 * item's XML inside the child element. The items list is shared between threads that add items and
 * the thread that writes the packet out. Every access to that list goes through its own monitor.
 * getItems gives callers a snapshot instead of the live list. RosterItem is a plain holder keyed
 * by a bare JID. Only part of its fields ever reach the wire or take part in equality.
 */
package com.pelberen.sdk.services.xmpp.extendedRoster;

import android.text.TextUtils;

import com.pelberen.sdk.models.entities.AlertStyle;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.NamedElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.Objects;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jxmpp.jid.BareJid;

/**
 * Extended roster IQ in element pelberen-x-roster and namespace pelberen:roster:x. It serves
 * as the request sent by reload and as the parsed result and push.
 */
public class ExtendedRosterPacket
        extends IQ
{
  /**
   * Guarded by its own monitor, so items can be added while the packet is being serialized.
   */
  private final List<RosterItem> items = new ArrayList();

  /**
   * Passes the child element name and namespace to IQ, which uses them when it opens the child
   * element around the content written by getIQChildElementBuilder.
   */
  public ExtendedRosterPacket()
  {
    super("pelberen-x-roster", "pelberen:roster:x");
  }

  /**
   * Nothing is checked here. The same JID can be added twice and then appears as two item
   * elements, and a null entry is stored as is even though serialization later calls toXML on
   * every entry.
   */
  public void addItem(RosterItem rosterItem) {
    synchronized (this.items) {
      this.items.add(rosterItem);
    }
  }

  /**
   * Returns a copy, so callers can iterate while other threads add items.
   */
  public List<RosterItem> getItems() {
    // The copy is taken under the lock, so it never reflects half of a concurrent add. Later
    // additions do not show up in the returned list.
    synchronized (this.items) {
      return new ArrayList(this.items);
    }
  }

  /**
   * The builder passed in already has the start of the child element written, with its name and
   * namespace. IQ adds the closing tag after this returns, so this method only writes attributes
   * and inner content.
   */
  @Override
  protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml)
  {
    // The ver attribute is written only when rosterVersion is not null.
    xml.optAttribute("ver", this.rosterVersion);
    // Attributes can only be added before the start tag is closed, so the optional ver attribute
    // must come before this call. Any new attribute has to go above this line as well.
    xml.rightAngleBracket();
    // The lock is held for the whole loop, so addItem on another thread waits until every item is
    // written. This keeps the iteration from failing with a concurrent modification.
    synchronized (this.items) {
      for (RosterItem rosterItem : this.items) {
        // Each item element is written without an xmlns, so under XML namespace rules it belongs
        // to the enclosing pelberen:roster:x namespace.
        xml.append(rosterItem.toXML());
      }
    }
    return xml;
  }

  /**
   * Returns null for a packet whose version was never set. In that case serialization omits the
   * ver attribute.
   */
  public String getVersion()
  {
    return this.rosterVersion;
  }

  /**
   * Passing null clears the version, and serialization then leaves out the ver attribute again.
   */
  public void setVersion(String version) {
    this.rosterVersion = version;
  }

  /**
   * Stays null until setVersion is called.
   */
  private String rosterVersion;


  /**
   * One roster entry, keyed by its bare JID. Most fields only pass through getters and setters.
   * toXML writes a subset, equals and hashCode compare a smaller subset, and the manager's change
   * test uses a different set again.
   */
  public static class RosterItem
          implements NamedElement
  {

    /**
     * Booleans start as false, ints as 0 and references as null until a setter runs. No setter
     * validates or copies its argument.
     */
    private boolean favorite;
    private boolean archived;
    private List<String> aliases;
    private AlertStyle messageStyle;
    private AlertStyle callStyle;
    private boolean online;
    private boolean hidden;
    private boolean starred;
    private List<String> keywords;
    private String displayName;
    private String footer;
    private int revision;
    private String kind;
    private boolean visible;
    private int sequence;
    private String division;
    private int level;
    private String name;
    private String memo;
    private String headline;
    private String subtitle;
    private boolean pending;
    /**
     * Kept only in memory. Location is neither serialized nor compared, and the list is stored by
     * reference.
     */
    private List<Double> location;
    private String address;
    private String city;
    private List<String> tags;
    private boolean blocked;
    private String secondaryLabel;
    private List<String> groups;
    private String timezone;
    private String pager;
    private String website;
    private int weight;
    private String office;
    private boolean muted;
    private String nickname;
    private String language;
    private String title;
    /**
     * A three-level nested list with no shape check. It is not written by toXML and not considered
     * by equals or hashCode.
     */
    private List<List<List<Double>>> coordinates;
    private int rank;
    private int count;
    private String phone;
    private String shortCode;
    private String role;
    private String firstName;
    private String lastName;
    private String email;
    private String color;
    private String department;
    /**
     * Read through getPermissionLevel and written as the permission element.
     */
    private String permission;
    private String priority;
    private String info;
    private String description;
    private String createdBy;
    private String creatorId;
    private String editPermission;

    /**
     * Final and non-null, because it is the key for this entry in the manager's map.
     */
    private final BareJid jid;

    /**
     * Throws on a null jid, so every item has a key.
     */
    public RosterItem(BareJid jid) {
      this.jid = Objects.requireNonNull(jid);
    }
    /**
     * Phone is one of the eleven strings that toXML writes and that equals and hashCode use. A
     * change to it therefore changes both the item's identity and its hash.
     */
    public String getPhone() {
      return this.phone;
    }

    public String getDescription() {
      return this.description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public String getCreatedBy() {
      return this.createdBy;
    }

    public void setCreatedBy(String createdBy) {
      this.createdBy = createdBy;
    }

    public String getCreatorId() {
      return this.creatorId;
    }

    public void setCreatorId(String creatorId) {
      this.creatorId = creatorId;
    }

    public String getEditPermission() {
      return this.editPermission;
    }

    public void setEditPermission(String editPermission) {
      this.editPermission = editPermission;
    }

    /**
     * Info feeds equals and hashCode. Changing it, or any of the other ten compared strings, on an
     * item already held in a hash-based collection makes that item unreachable under its new hash.
     */
    public void setInfo(String info) {
      this.info = info;
    }

    public String getPriority() {
      return this.priority;
    }

    public void setLastName(String lastName) {
      this.lastName = lastName;
    }

    public int getRank() {
      return this.rank;
    }

    public void setLocation(List<Double> location) {
      this.location = location;
    }

    public int getLevel() {
      return this.level;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public String getTitle() {
      return this.title;
    }

    public void setSequence(int sequence) {
      this.sequence = sequence;
    }

    /**
     * Returns the stored list itself, or null if it was never set. Groups are neither serialized
     * nor compared.
     */
    public List<String> getGroups()
    {
      return this.groups;
    }

    public void setPermission(String permission) {
      this.permission = permission;
    }

    public String getRole() {
      return this.role;
    }

    public void setPhone(String phone) {
      this.phone = phone;
    }

    public String getOffice() {
      return this.office;
    }

    public void setPriority(String priority) {
      this.priority = priority;
    }

    public int getCount() {
      return this.count;
    }

    public void setRank(int rank) {
      this.rank = rank;
    }

    public String getShortCode() {
      return this.shortCode;
    }

    public void setMuted(boolean muted) {
      this.muted = muted;
    }

    public String getDivision() {
      return this.division;
    }

    public void setLevel(int level) {
      this.level = level;
    }

    public String getName() {
      return this.name;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getKind() {
      return this.kind;
    }

    /**
     * Keeps the caller's list by reference. Later changes to that list show up here.
     */
    public void setGroups(List<String> groups) {
      this.groups = groups;
    }

    public int getRevision() {
      return this.revision;
    }

    public void setRole(String role) {
      this.role = role;
    }

    public String getFooter() {
      return this.footer;
    }

    public void setSecondaryLabel(String secondaryLabel) {
      this.secondaryLabel = secondaryLabel;
    }

    public String getWebsite() {
      return this.website;
    }

    public void setOffice(String office)
    {
      this.office = office;
    }

    public boolean isPending() {
      return this.pending;
    }

    public void setCount(int count) {
      this.count = count;
    }

    public boolean isOnline() {
      return this.online;
    }

    public void setShortCode(String shortCode) {
      this.shortCode = shortCode;
    }

    public boolean isFavorite() {
      return this.favorite;
    }

    public void setDivision(String division) {
      this.division = division;
    }

    public boolean isArchived() {
      return this.archived;
    }

    public void setName(String name) {
      this.name = name;
    }

    public boolean isBlocked() {
      return this.blocked;
    }

    public void setKind(String kind) {
      this.kind = kind;
    }

    public boolean isVisible() {
      return this.visible;
    }

    public void setRevision(int revision) {
      this.revision = revision;
    }

    public boolean isStarred() {
      return this.starred;
    }

    public void setFooter(String footer) {
      this.footer = footer;
    }

    public boolean isHidden() {
      return this.hidden;
    }

    public void setWebsite(String website) {
      this.website = website;
    }

    public boolean isMuted() {
      return this.muted;
    }

    public void setMemo(String memo) {
      this.memo = memo;
    }

    public void setPending(boolean pending) {
      this.pending = pending;
    }

    public List<String> getAliases() {
      return this.aliases;
    }

    /**
     * Stores the caller's list itself, so later edits to that list change this item.
     */
    public void setAliases(List<String> aliases) {
      this.aliases = aliases;
    }

    public AlertStyle getMessageStyle() {
      return this.messageStyle;
    }

    public void setOnline(boolean online) {
      this.online = online;
    }

    public AlertStyle getCallStyle() {
      return this.callStyle;
    }

    public void setFavorite(boolean favorite) {
      this.favorite = favorite;
    }

    public List<String> getTags() {
      return this.tags;
    }

    public void setMessageStyle(AlertStyle messageStyle) {
      this.messageStyle = messageStyle;
    }

    public List<List<List<Double>>> getCoordinates() {
      return this.coordinates;
    }

    public void setArchived(boolean archived) {
      this.archived = archived;
    }

    public String getPager() {
      return this.pager;
    }

    public void setCallStyle(AlertStyle callStyle) {
      this.callStyle = callStyle;
    }

    public String getColor() {
      return this.color;
    }

    public void setTags(List<String> tags) {
      this.tags = tags;
    }

    public String getDisplayName() {
      return this.displayName;
    }

    public void setCoordinates(List<List<List<Double>>> coordinates) {
      this.coordinates = coordinates;
    }

    public int getWeight() {
      return this.weight;
    }

    public void setPager(String pager) {
      this.pager = pager;
    }

    public String getTimezone() {
      return this.timezone;
    }

    public void setColor(String color) {
      this.color = color;
    }

    public String getDepartment() {
      return this.department;
    }

    public void setDisplayName(String displayName) {
      this.displayName = displayName;
    }

    public String getCity() {
      return this.city;
    }

    public void setWeight(int weight) {
      this.weight = weight;
    }

    public String getNickname() {
      return this.nickname;
    }

    public void setTimezone(String timezone) {
      this.timezone = timezone;
    }

    public String getLanguage() {
      return this.language;
    }

    public void setDepartment(String department) {
      this.department = department;
    }

    public String getEmail() {
      return this.email;
    }

    public void setCity(String city) {
      this.city = city;
    }

    public List<String> getKeywords() {
      return this.keywords;
    }

    public void setNickname(String nickname) {
      this.nickname = nickname;
    }

    public String getSubtitle() {
      return this.subtitle;
    }

    public void setBlocked(boolean blocked) {
      this.blocked = blocked;
    }

    public String getFirstName() {
      return this.firstName;
    }

    public void setLanguage(String language) {
      this.language = language;
    }

    public String getHeadline() {
      return this.headline;
    }

    public void setVisible(boolean visible) {
      this.visible = visible;
    }

    public String getInfo() {
      return this.info;
    }

    public void setEmail(String email) {
      this.email = email;
    }

    /**
     * The only field fixed at construction and never null. It is written as the jid attribute.
     */
    public BareJid getJid() {
      return this.jid;
    }

    public void setKeywords(List<String> keywords) {
      this.keywords = keywords;
    }

    public String getLastName() {
      return this.lastName;
    }

    public void setSubtitle(String subtitle) {
      this.subtitle = subtitle;
    }

    public List<Double> getLocation() {
      return this.location;
    }

    public void setFirstName(String firstName) {
      this.firstName = firstName;
    }

    public String getAddress() {
      return this.address;
    }

    public void setHeadline(String headline) {
      this.headline = headline;
    }

    public int getSequence() {
      return this.sequence;
    }

    public void setStarred(boolean starred) {
      this.starred = starred;
    }

    public String getPermissionLevel() {
      return this.permission;
    }

    public void setHidden(boolean hidden) {
      this.hidden = hidden;
    }

    /**
     * Equality covers the jid and eleven string fields only. Flags, numbers, lists and the other
     * strings are ignored, so two items that differ only there are equal.
     */
    @Override
    public boolean equals(Object obj) {
      // Same instance: equal with no field comparison.
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      // Compares exact runtime classes, so an instance of a subclass never equals a plain
      // RosterItem, even with identical fields. This keeps equals symmetric.
      if (getClass() != obj.getClass())
        return false;
      RosterItem other = (RosterItem) obj;
      // TextUtils.equals counts two nulls as equal but null and an empty string as different. For
      // example, phone null on one item and "" on the other makes the items unequal.
      if (!TextUtils.equals(this.phone, other.phone))
        return false;
      if (!TextUtils.equals(this.firstName, other.firstName))
        return false;
      if (!TextUtils.equals(this.lastName, other.lastName))
        return false;
      if (!TextUtils.equals(this.role, other.role))
        return false;
      if (!TextUtils.equals(this.email, other.email))
        return false;
      if (!TextUtils.equals(this.color, other.color))
        return false;
      if (!TextUtils.equals(this.department, other.department))
        return false;
      if (!TextUtils.equals(this.permission, other.permission))
        return false;
      if (!TextUtils.equals(this.priority, other.priority))
        return false;
      if (!TextUtils.equals(this.shortCode, other.shortCode))
        return false;
      if (!TextUtils.equals(this.info, other.info))
        return false;
      // jid is non-null after construction, so only the second branch ever decides.
      if (this.jid == null && other.jid != null) {
        return false;
      } else if (!this.jid.equals(other.jid))
        return false;
      return true;
    }

    /**
     * Hashes the same eleven strings as equals but leaves out the jid. Equal items still get equal
     * hashes, but items for different JIDs with identical fields collide.
     */
    @Override
    public int hashCode()
    {
      // Each step computes result = 31 * result + hash, with null counting as 0. With all fields
      // null the result is 31 to the eleventh power, wrapped to int.
      int result = 1;
      // Fields are hashed in a different order than equals compares them. Equal items still get
      // the same hash because the set of fields is the same. Example: with only phone = "a" (hash
      // 97), this step gives 31 + 97 = 128, and the ten null steps after it give 128 × 31^10,
      // wrapped to int.
      result = 31 * result + (this.phone == null ? 0 : this.phone.hashCode());
      result = 31 * result + (this.firstName == null ? 0 : this.firstName.hashCode());
      result = 31 * result + (this.email == null ? 0 : this.email.hashCode());
      result = 31 * result + (this.lastName == null ? 0 : this.lastName.hashCode());
      result = 31 * result + (this.role == null ? 0 : this.role.hashCode());
      result = 31 * result + (this.color == null ? 0 : this.color.hashCode());
      result = 31 * result + (this.department == null ? 0 : this.department.hashCode());
      result = 31 * result + (this.permission == null ? 0 : this.permission.hashCode());
      result = 31 * result + (this.priority == null ? 0 : this.priority.hashCode());
      result = 31 * result + (this.shortCode == null ? 0 : this.shortCode.hashCode());
      result = 31 * result + (this.info == null ? 0 : this.info.hashCode());
      return result;
    }

    @Override
    public String getElementName()
    {
      // Element name of each entry inside the roster query.
      return "item";
    }

    @Override
    public CharSequence toXML()
    {
      // Both overloads hand off to NamedElement's interface defaults. In Smack these build an
      // XmlEnvironment and end in toXML(XmlEnvironment) below.
      return NamedElement.super.toXML();
    }

    @Override
    public CharSequence toXML(String enclosingNamespace)
    {
      return NamedElement.super.toXML(enclosingNamespace);
    }

    /**
     * Writes the jid attribute and eleven child elements in a fixed order; no other field is sent.
     * Every child element is opened and closed whatever its value.
     */
    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment)
    {
      // The builder opens the tag from getElementName() and writes no namespace, so the element
      // relies on the enclosing roster element's namespace.
      XmlStringBuilder xml = new XmlStringBuilder(this);
      xml.attribute("jid", this.jid);

      // Ends the start tag. Any further attribute, such as one for a field that is not sent yet,
      // must be added above this line.
      xml.rightAngleBracket();
      // The element names do not always match the field names (first-name, last-name, short_code),
      // and a reader must match these exact spellings and this order.
      xml.openElement("phone").escape(this.phone).closeElement("phone");
      xml.openElement("email").escape(this.email).closeElement("email");
      xml.openElement("first-name").escape(this.firstName).closeElement("first-name");
      xml.openElement("last-name").escape(this.lastName).closeElement("last-name");
      xml.openElement("role").escape(this.role).closeElement("role");
      xml.openElement("color").escape(this.color).closeElement("color");
      xml.openElement("department").escape(this.department).closeElement("department");
      // The permission field is written here, although its getter is named getPermissionLevel.
      xml.openElement("permission").escape(this.permission).closeElement("permission");
      xml.openElement("priority").escape(this.priority).closeElement("priority");
      xml.openElement("short_code").escape(this.shortCode).closeElement("short_code");
      xml.openElement("info").escape(this.info).closeElement("info");
      // Closes the item element that the builder opened from this element's name.
      xml.closeElement(this);
      // Returns the builder itself as the CharSequence. The packet appends it inside its own child
      // element.
      return xml;
    }
  }
}
