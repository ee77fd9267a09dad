/*
 * Connectivity levels from unknown through no network up to the server confirmed reachable.
 */
package com.belrorix.android.apis.model.communication

enum class ConnectivityStatus {
    UNKNOWN,
    NO_WEB,
    INTERNET_REACHABLE,
    SERVER_REACHABLE
}
