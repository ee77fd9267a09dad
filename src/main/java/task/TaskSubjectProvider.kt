/*
 * Builds a TaskSubjectExtension by scanning parser events. When the parser is on a `subject` start
 * tag, it reads that tag's text as JSON and turns it into a TaskEntity with Gson. The loop ends
 * when the parser reports `initialDepth`.
 */
package task

import com.google.gson.Gson
import com.pelberen.sdk.common.logging.Logger
import com.pelberen.sdk.models.entities.TaskEntity
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.slf4j.LoggerFactory

class TaskSubjectProvider : ExtensionElementProvider<TaskSubjectExtension>() {
    private val logger = LoggerFactory.getLogger("TaskSubjectProvider")
    override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment): TaskSubjectExtension {
        return TaskSubjectExtension().let { extension ->
            while (true) {
                if (parser.eventType == XmlPullParser.Event.START_ELEMENT
                    && parser.name == TaskSubjectExtension.ELEMENT) {
                    try {
                        // `nextText` moves the parser to the subject end tag, so the following
                        // `continue` pass finds no start tag and reaches the depth check.
                        extension.task = parser.nextText().let { json ->
                            Gson().fromJson(json, TaskEntity::class.java)
                        }
                    } catch (e: Exception) {
                        // A parse failure is logged instead of thrown, and the extension is
                        // returned with `task` still null.
                        Logger.error(logger, "Failed to parse task: ${e.message}")
                        // Skips ahead to the end tag at `initialDepth`, so the caller gets the
                        // parser at the close of this element.
                        while (!(parser.eventType == XmlPullParser.Event.END_ELEMENT
                                    && parser.depth == initialDepth)) {
                            parser.next()
                        }
                    }
                    continue
                }
                if (parser.depth == initialDepth) {
                    break
                }
            }
            extension
        }
    }

}
