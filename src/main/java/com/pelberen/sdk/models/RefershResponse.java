package com.pelberen.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * The token endpoint's answer to a token refresh. LoginService hands it on to AppAuth as JSON,
 * so the field names are OAuth's.
 */
public class RefershResponse {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private Long expiresIn;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("id_token")
    private String idToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
