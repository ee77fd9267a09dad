package messageutils

import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.Message2

/**
 * The signed-in user's own response to a message (the one findResponse picks for the user id),
 * or null while the server holds none for this user.
 */
fun Message2.userResponse(): Message2.Response2? =
    findResponse(ConfigurationStore.getInstance().userId).takeIf { it.isPersisted }

fun ownResponse(message: Message2): Message2.Response2? = message.userResponse()
