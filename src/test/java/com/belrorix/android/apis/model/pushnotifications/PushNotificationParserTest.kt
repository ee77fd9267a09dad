/*
 * Exercises PushNotificationParser and the PNData types for the two formats named by PushSupport:
 * PUSH_NEW reads Firebase data maps, and PUSH_LEGACY reads text that is either JSON or XML. The
 * tests cover which payload type a message becomes, how fields survive a round trip through a
 * Bundle, and how operation ids are parsed for each format.
 */
package com.belrorix.android.apis.model.pushnotifications

import android.app.Application
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushNotificationParserTest {

    /**
     * Builds a data-only RemoteMessage from key/value pairs; the sender address plays no part in
     * parsing.
     */
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage.Builder("device@push").setData(mapOf(*data)).build()

    @Test
    fun genericPushIsKeptAsABundleAndReadBackAsItsPayload() {
        val payload = PushNotificationParser(PushSupport.PUSH_NEW)
            .parse(message("operationId" to "200", "pushTypeId" to "8", "unitId" to "41", "unitName" to "Engine 4"))

        assertTrue(payload is PNDataRawBundle)
        val bundle = (payload as PNDataRawBundle).bundle
        assertEquals(PushSupport.PUSH_NEW, PushSupport.fromBundle(bundle))
        // payloadFactory reads the stored bundle back into a typed payload, which is
        // AssignedToUnit for this message; unitUserId was not sent and so stays null.
        val unit = PushNotificationParser.payloadFactory(bundle, PushSupport.PUSH_NEW) as PNGenPayload.AssignedToUnit
        assertEquals(41L, unit.unitId)
        assertNull(unit.unitUserId)
        assertEquals("Engine 4", unit.unitName)
    }

    @Test
    fun legacyTextPushesAreReadAsJsonOrElseAsXml() {
        val parser = PushNotificationParser(PushSupport.PUSH_LEGACY)

        // The legacy operation id carries the "mmis_" prefix, which is removed, so "mmis_12"
        // becomes 12.
        val fromJson = parser.parse("""{"o":"mmis_12","oid":"3","pid":"99","escort_sos_incident_id":"55"}""")
        assertEquals(12, fromJson.operationId)
        assertEquals(3L, fromJson.orgId)
        assertEquals(99L, fromJson.pid)
        // No incident id: the escort's SOS incident stands for it.
        assertEquals(55L, fromJson.incidentId)

        // The same parser reads this text as XML; "mid" fills incidentId, and the absent pid reads
        // as -1.
        val fromXml = parser.parse("<push><o>mmis_7</o><oid>4</oid><mid>21</mid></push>")
        assertEquals(7, fromXml.operationId)
        assertEquals(4L, fromXml.orgId)
        assertEquals(21L, fromXml.incidentId)
        assertEquals(-1L, fromXml.pid)
    }

    @Test
    fun pttPushKeepsItsOperationAndOrganizationThroughItsBundle() {
        val ptt = PushNotificationParser(PushSupport.PUSH_NEW)
            .parse(message("operationId" to "150", "organizationId" to "3")) as PTTPNData

        // The bundle made by toBundle must bring back the organizationId that was taken from the
        // message, and the rebuilt object must still count as valid.
        val rebuilt = PTTPNData(ptt.toBundle(), PushSupport.PUSH_NEW)
        assertTrue(rebuilt.isValid())
        assertEquals("3", rebuilt.organizationId)
    }

    @Test
    fun aBundleIsReadUnderTheFormatItWasWrittenIn() {
        // The bundle is written under PUSH_NEW and then read by a PNData made for PUSH_LEGACY;
        // fromBundle follows the format stored in the bundle, as read.pushSupport shows.
        val stored = PNData(PushSupport.PUSH_NEW).apply { operationId = 110; incidentId = 401; pid = 9004 }.toBundle()

        val read = PNData(PushSupport.PUSH_LEGACY).fromBundle(stored)
        assertEquals(PushSupport.PUSH_NEW, read.pushSupport)
        assertEquals(110, read.operationId)
        assertEquals(401L, read.incidentId)
        assertEquals(9004L, read.pid)
    }

    @Test
    fun operationIdsFollowTheirVariant() {
        assertEquals(200, PushNotificationParser(PushSupport.PUSH_NEW).getOperationId("200"))
        assertEquals(200, PushNotificationParser(PushSupport.PUSH_LEGACY).getOperationId("mmis_200"))
        // A PUSH_NEW parser returns null for the legacy prefix instead of throwing.
        assertNull(PushNotificationParser(PushSupport.PUSH_NEW).getOperationId("mmis_200"))
        // A message that carries no data gives a null payload.
        assertNull(PushNotificationParser(PushSupport.PUSH_NEW).parse(RemoteMessage.Builder("device@push").build()))
    }
}
