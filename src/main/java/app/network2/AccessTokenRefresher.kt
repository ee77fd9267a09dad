/*
 * Supplies a fresh access token on demand when a request gets a 401.
 */
package app.network2

import com.pelberen.sdk.models.RefreshAccessTokenStatus

interface AccessTokenRefresher {

    fun refreshAccessToken() : RefreshAccessTokenStatus
}
