package app.config;

import android.content.Context;
import android.net.Uri;

import com.belrorix.android.apis.R;

/**
 * The OAuth client's details that LoginService and DeviceMetaProvider read: client id and secret,
 * and the server's endpoints, all from resources (the server's address is a setting).
 */
public final class ClientConfig {
    private static ClientConfig instance;

    private String clientId;
    private String clientSecret;
    private Uri server;

    public static synchronized ClientConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ClientConfig();
            instance.init(context.getApplicationContext(), null, false);
        }
        return instance;
    }

    /**
     * Reads the details; once read they stay unless reload is true. The app version is not used.
     */
    public synchronized void init(Context context, String appVersion, boolean reload) {
        if (server != null && !reload) {
            return;
        }
        clientId = context.getString(R.string.dz_oauth_client_id);
        clientSecret = context.getString(R.string.dz_oauth_client_secret);
        server = Uri.parse(context.getString(R.string.dz_oauth_server));
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getAuthorizationEndpoint() {
        return endpoint("connect/authorize");
    }

    public String getTokenEndpoint() {
        return endpoint("connect/token");
    }

    public String getRegistrationEndpoint() {
        return endpoint("connect/register");
    }

    public String getEndSessionEndpoint() {
        return endpoint("connect/endsession");
    }

    private String endpoint(String path) {
        return server.buildUpon().appendEncodedPath(path).build().toString();
    }
}
