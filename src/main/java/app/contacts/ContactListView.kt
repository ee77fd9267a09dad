/*
 * Defines a contact-list contract on top of BaseDao<Contact>. Implementers supply refresh, the
 * contact list and removal by id. The default getContactsCopy reads getContacts once and builds a
 * new list of new objects. For each contact it picks a class from its type, then assigns the
 * listed fields one by one.
 */
package app.contacts

import com.pelberen.sdk.models.contacts.Camera
import com.pelberen.sdk.models.contacts.Contact
import com.pelberen.sdk.models.contacts.ContactType
import com.pelberen.sdk.models.contacts.PreArrangedGroup
import com.pelberen.sdk.models.contacts.TaskGroup
import com.pelberen.sdk.models.contacts.User

import sdk.core.BaseDao

interface ContactListView : BaseDao<Contact> {
    fun refresh()
    fun getContacts(): MutableList<Contact>

    /** Copies each contact into a new instance of its concrete type. */
    fun getContactsCopy(): ArrayList<Contact> {
        val copied = ArrayList<Contact>()
        for (contact in getContacts()) {
            // Each recognised type gets its matching subclass. Any other type value falls to else
            // and yields a plain Contact.
            when (contact.type) {
                ContactType.user -> copied.add(User())
                ContactType.camera -> copied.add(Camera())
                ContactType.preArranged -> copied.add(PreArrangedGroup())
                ContactType.task -> copied.add(TaskGroup())
                else -> copied.add(Contact())
            }
            // last() is the instance added just above in this same iteration, so each field block
            // fills the copy of the current contact. Fields not assigned here keep the new
            // instance's defaults.
            copied.last().run {
                id = contact.id
                displayName = contact.displayName
                isMutePtt = contact.isMutePtt
                isMuteChat = contact.isMuteChat
                isAudioSupport = contact.isAudioSupport
                isVideoSupport = contact.isVideoSupport
                isMessageSupport = contact.isMessageSupport
                isMapSupport = contact.isMapSupport
                isFavorite = contact.isFavorite
                isPinned = contact.isPinned
                role = contact.role
                pushToAction = contact.pushToAction
                permission = contact.permission
                department = contact.department
                phone = contact.phone
                email = contact.email
                color = contact.color
                shortCode = contact.shortCode
                pttTime = contact.pttTime
                priority = contact.priority
                info = contact.info
                isEnabledPttLocking = contact.isEnabledPttLocking
                location = contact.location
                isGroupAdmin = contact.isGroupAdmin
                isGroupOnlyBroadcast = contact.isGroupOnlyBroadcast
            }
        }
        return copied
    }

    fun removeContactIds(ids: List<String>)
}
