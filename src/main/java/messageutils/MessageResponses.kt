package messageutils

import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.Message

/**
 * The signed-in user's own response to a message (the one findResponse picks for the user id),
 * or null while the server holds none for this user.
 */
fun Message.userResponse(): Message.Response? =
    findResponse(ConfigurationStore.getInstance().userId).takeIf { it.isPersisted }

fun ownResponse(message: Message): Message.Response? = message.userResponse()
