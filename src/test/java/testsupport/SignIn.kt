package testsupport

import android.content.Context
import android.net.Uri
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.ServerDetails
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails

/** The app as a login leaves it: the server at [serverUri] with the token "tok", user 7 of org 3 ([user] adds to the details). */
fun signIn(context: Context, serverUri: String, user: UserDetails.() -> Unit = {}) {
    val store = ConfigurationStore.restoreAndGet(context)
    ConfigurationStore.setServerDetails(context, ServerDetails().apply {
        uri = Uri.parse(serverUri); serverName = "srv"; accessToken = "tok"
    }, false)
    store.setUserDetails(context, UserDetails().apply { userId = 7; orgId = 3; user() }, false)
}
