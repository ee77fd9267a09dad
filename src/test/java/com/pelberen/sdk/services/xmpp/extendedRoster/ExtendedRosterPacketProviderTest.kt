/*
 * Parses extended roster and organization profile XML with the providers the XMPP layer uses, from
 * a string instead of a live connection. The first test checks the roster's version and each
 * item's fields, including that text of null or only spaces is read as null; the second writes a
 * parsed profile out with Java serialization, reads it back and checks its default location
 * survived.
 */
package com.pelberen.sdk.services.xmpp.extendedRoster

import com.pelberen.sdk.services.xmpp.organizationProfile.OrganizationProfileElement
import com.pelberen.sdk.services.xmpp.organizationProfile.OrganizationProfileElementProvider
import org.jivesoftware.smack.util.PacketParserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import android.app.Application
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** The extended roster the server sends: one item per contact, POI, geofence or sensor. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExtendedRosterPacketProviderTest {

    @Test
    fun itemsKeepTheirFieldsAndSkipBlankOrNullText() {
        // PacketParserUtils hands back a parser already positioned on the root element, where the
        // provider's parse starts.
        val parser = PacketParserUtils.getParserFor(
            """<pelberen-x-roster xmlns="jabber:iq:pelberen-x-roster" ver="v7">
                 <xtended-roster jid="alice@chat.example" type="user">
                   <display_name>Alice</display_name><role>null</role><phone>  </phone><priority>3</priority>
                 </xtended-roster>
                 <xtended-roster jid="hydrant@chat.example" type="poi">
                   <location>[32.1,34.8]</location><symbol>fire</symbol><edit_permission>dispatchers</edit_permission>
                 </xtended-roster>
               </pelberen-x-roster>""")

        val roster = ExtendedRosterPacketProvider().parse(parser)

        assertEquals("v7", roster.version)
        // Destructuring assumes the two items keep the order they have in the XML.
        val (alice, hydrant) = roster.items
        assertEquals(listOf("alice@chat.example", "user", "Alice", "3"),
            listOf(alice.jid.toString(), alice.name, alice.displayName, alice.priority))
        // A role whose text is the word null is treated as no role.
        assertNull(alice.role)
        // A phone of only spaces is blank and so read as null.
        assertNull(alice.phone)
        assertEquals(listOf(32.1, 34.8), hydrant.location)
        // On a POI item the symbol element's value comes back as division.
        assertEquals("fire", hydrant.division)
        assertEquals("dispatchers", hydrant.editPermission)
    }

    @Test
    fun anOrganizationProfileWithADefaultLocationSerializesAndKeepsIt() {
        val parser = PacketParserUtils.getParserFor(
            """<OrganizationPorfile xmlns="pelberen:org:details"><OrgId>3</OrgId><default_location>32.1,34.8</default_location></OrganizationPorfile>""")
        val profile = OrganizationProfileElementProvider().parse(parser)

        // writeObject fails unless the profile and its default location can both be serialized.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(profile) } }.toByteArray()
        val copy = ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() } as OrganizationProfileElement

        // The text 32.1,34.8 is read with latitude first, then longitude.
        assertEquals(listOf(32.1, 34.8), copy.defaultLocation.let { listOf(it.latitude, it.longitude) })
    }
}
