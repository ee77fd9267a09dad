/*
 * Reports whether a token refresh succeeded and, optionally, the new access token.
 */
package com.pelberen.sdk.models

class RefreshAccessTokenStatus {
    var isSuccess: Boolean = false
    var accessToken: String? = null

    constructor() {}
    constructor(isSuccess: Boolean) {
        this.isSuccess = isSuccess
    }
}
