/*
 * Represents a `subject` element in the jabber:client namespace that carries a TaskEntity read by
 * TaskSubjectProvider. `toXML` returns an empty string.
 */
package task

import com.pelberen.sdk.models.entities.TaskEntity
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment

class TaskSubjectExtension : ExtensionElement {

    /**
     * This stays null when the JSON cannot be parsed.
     */
    var task: TaskEntity? = null
    companion object {
        const val NAMESPACE = "jabber:client"
        const val ELEMENT = "subject"
    }
    override fun getNamespace() = NAMESPACE
    override fun getElementName() = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        return ""
    }
}
