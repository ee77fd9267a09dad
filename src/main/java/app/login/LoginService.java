/*
 * Runs the login lifecycle: password login, OAuth token refresh with timed retries, and the
 * session setup that follows. startLogin wires the retrofit token-invalid callback to
 * onTokenInvalid, which goes through refreshTokenOAuthListener to refreshOAuthToken. Password
 * login and silent refresh both finish in handleUserAuthentication, which sets the bearer header,
 * starts the session, registers the push token, loads the account and logs into SIP and XMPP. The
 * AuthState holds the tokens; every update serializes it into encrypted preferences under
 * DB_OAUTH_DETAILS, and startLogin reads it back. The state and reason fields are shared across
 * callers and timer threads, and they are reported to the listener or posted on the event bus.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelberen.sdk.common.logging.Logger;
import com.pelberen.sdk.http.RetrofitManager;
import com.pelberen.sdk.models.AccessTokenResponse;
import com.pelberen.sdk.models.ClientRole;
import com.pelberen.sdk.models.JDTData;
import com.pelberen.sdk.models.LoginReason;
import com.pelberen.sdk.models.LoginResult;
import com.pelberen.sdk.models.LoginState;
import com.pelberen.sdk.models.LoginType;
import com.pelberen.sdk.models.RefershResponse;
import com.pelberen.sdk.models.RefreshAccessTokenStatus;
import com.pelberen.sdk.models.userProfile.Account;
import com.pelberen.sdk.services.chatService.SqlCipherHelper;
import com.pelberen.sdk.services.xmpp.XmppService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;
import app.config.ClientConfig;
import app.core.SettingsStore;
import org.greenrobot.eventbus.Subscribe;
import app.events.AccountChangedEvent;
import app.location2.LocationService;
import app.network2.AccessTokenRefresher;
import app.network2.ApiResponse;
import app.session.AccountHolder;
import app.session.LoginStatus;
import app.sip.SipService;
import app.util.EventBusManager;
import sdk.core.PelbeRenSdk;

import net.openid.appauth.AuthorizationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class LoginService {

    private static final org.slf4j.Logger LOG = LoggerFactory.getLogger("LoginService");

    /**
     * Holds the value sent as the push-token argument of every refresh call; startLogin fills it
     * with the client ID.
     */
    private AtomicReference<String> pushTokenRef;
    public final int requestCode = 6344;

    /**
     * Replaced in each scheduleTokenRefresh call, because a cancelled java.util.Timer accepts no
     * new tasks.
     */
    private Timer refreshTimer;
    /**
     * Runs the silent retry after a network or server error; refreshTimerScheduled keeps at most
     * one retry pending.
     */
    private Timer loginTimer;

    DeviceMetaProvider deviceInfo;
    SettingsStore appConfig;
    ClientConfig clientConfig;
    Context context;
    SipService sipService;
    XmppService xmppService;
    LocationService locationService;
    RetrofitManager retrofitManager;
    VersionChecker versionChecker;
    PelbeRenSdk serviceLocator;

    private LoginState state = LoginState.None;
    private LoginReason reason = LoginReason.None;
    /**
     * Static, so once any instance has started, startLogin returns early on every instance in the
     * process and onEvent proceeds on all of them.
     */
    private static Boolean initialized = false;

    private LoginType loginType;
    /**
     * True while a login-timer retry is pending; the task clears it when it fires.
     */
    private boolean refreshTimerScheduled;
    private ClientRole clientRole = ClientRole.Mobile;
    private OAuthLoginListener listener;
    private AccessTokenRefresher refreshTokenListener;
    private AuthState authState = new AuthState();
    private AuthorizationService authService;

    private AtomicReference<AuthorizationRequest> authRequest;
    private AtomicReference<androidx.browser.customtabs.CustomTabsSession> customTabSession;

    private CountDownLatch initLatch = new CountDownLatch(1);
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * A CountDownLatch cannot be reset, so after the first count-down every later await in
     * refreshOAuthToken returns at once.
     */
    final CountDownLatch authLatch = new CountDownLatch(1);

    public LoginService() {
        refreshTimer = new Timer();
        loginTimer = new Timer();
        pushTokenRef = new AtomicReference<>();
        authRequest = new AtomicReference<>();
        customTabSession = new AtomicReference<>();
    }

    public void setAuthHeader(String authHeader) {
        retrofitManager.setAccessToken(authHeader);
    }

    /**
     * An exception marks the refresh as FailedRefreshing; otherwise the full authentication runs
     * and its state and reason are copied. The latch is counted down on every path so that
     * refreshOAuthToken can pass its await.
     */
    private void handleSilentLoginResponse(String accessToken, String idToken,
                                           AuthorizationException authException) {

        Logger.trace(LOG, "Response for silentLogin");

        if (authException != null) {
            Logger.error(LOG, "Refresh token failed. Error: $ex");
            reason = LoginReason.FailedRefreshing;
            state = LoginState.Failed;
            authLatch.countDown();
            return;
        }
        LoginResult loginResult = handleUserAuthentication(accessToken, idToken);
        if (loginResult.getLoginState() == LoginState.LoginSuccess) {
            reason = LoginReason.None;
            state = LoginState.LoginSuccess;
        } else {
            state = LoginState.Failed;
            reason = loginResult.getLoginReason();
        }
        authLatch.countDown();
    }

    /**
     * Posts the current state and reason together as a LoginStatus, so subscribers see one
     * consistent pair.
     */
    private void notifyLoginState() {
        final LoginStatus loginStatus = new LoginStatus(state, reason);
        EventBusManager.getDefault().post(loginStatus);
    }

    /**
     * Uses the stored DB_PUSH_TOKEN value, which is empty when the preferences are unavailable;
     * the submit result is not read.
     */
    private void registerPushToken() {
        JsonObject json = deviceInfo.buildRegistrationJson(getPushTokenFromSP());
        retrofitManager.submitJson(json, null);

    }

    /**
     * Runs once per process because of the static flag. retrofitManager, appConfig, clientConfig,
     * deviceInfo, context and serviceLocator are package-private and not set here, so they must be
     * filled before this call.
     */
    public void startLogin(final String appVersion, final OAuthLoginListener listener) {

        synchronized (this) {
            if (initialized) return;
            initialized = true;
        }

        this.listener = listener;

        // Both callbacks must be wired before setAuthStateFromSP so that a token-invalid callback
        // from retrofitManager can reach refreshOAuthToken.
        refreshTokenListener = this::refreshTokenOAuthListener;
        retrofitManager.setRefreshTokenListener(this::onTokenInvalid);

        // loginType is read only here; onEvent compares settings but does not update it, so the
        // retry gate in scheduleLoginTimer keeps this value.
        loginType = appConfig.getSettingsModel().getLoginType();
        clientConfig.init(context, appVersion, false);

        authService = deviceInfo.createAuthService(context);

        // The value kept in pushTokenRef is what refreshOAuthToken sends with every refresh call,
        // so it must be set before the first refresh.
        pushTokenRef.set(clientConfig.getClientId());
        // If nothing is stored, the empty AuthState from the field initializer stays in place.
        setAuthStateFromSP();
    }

    /**
     * Password grant. When the response has a body, this stores the access token, sets the header,
     * converts the body to a TokenResponse through its Gson JSON, updates and saves the AuthState,
     * and then runs handleUserAuthentication. It returns null when there is no response or no
     * body.
     */
    public LoginResult authenticateUser(String clientId, String clientSecret, String username, String password) {
        LoginResult loginResult = null;

        ApiResponse<AccessTokenResponse> response = retrofitManager.login(username, password, clientId, clientSecret);
        if (response != null && response.getBody() != null) {
            AccessTokenResponse accessTokenResponse = response.getBody();

            storeAccessToken(accessTokenResponse.getAccessToken());
            setAuthHeader("Bearer " + accessTokenResponse.getAccessToken());

            TokenResponse tokenResponse = null;
            try {
                // The refresh request built here only seeds the builder; it is null when the
                // response carries no refresh token.
                TokenResponse.Builder request = new TokenResponse.Builder(deviceInfo.buildTokenRefreshRequest(accessTokenResponse.getRefreshToken(), clientConfig));
                tokenResponse = request.fromResponseJson(new JSONObject(new Gson().toJson(accessTokenResponse))).build();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            authState.update(tokenResponse, null);

            // Round-trips the state through JSON, so the field is replaced by the deserialized
            // copy and the same string is saved.
            updateOAuthDetails(this.authState.jsonSerializeString());

            loginResult = handleUserAuthentication(accessTokenResponse.getAccessToken(), accessTokenResponse.getIdToken());
        }

        return loginResult;
    }

    /**
     * Sets the bearer header first, because startSession, the push registration and getAccount
     * below all go out with it.
     */
    public LoginResult handleUserAuthentication(String accessToken, String idToken) {

        retrofitManager.setAccessToken("Bearer " + accessToken);

        JDTData idToken2 = null;

        try {
            // The JWT payload is parsed straight into JDTData; any failure, including a malformed
            // token, is rethrown unchecked instead of being returned as a failed result.
            idToken2 = new Gson().fromJson(deviceInfo.decodeJwtPayload(idToken), JDTData.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if (idToken2 == null) {
            return new LoginResult(LoginState.Failed, LoginReason.WaitingForNetwork);
        }
        retrofitManager.startSession(idToken2.getUserId(), idToken2.getOrgId());

        // Push registration runs on its own thread, so the account request below does not wait for
        // it and its outcome never changes the result.
        new Thread(() -> {
            registerPushToken();
        }).start();

        ApiResponse<Account> response = retrofitManager.getAccount(false);

        // A missing response, a missing body or an empty user ID all count as a profile failure,
        // and in that case the account is not stored and SIP and XMPP are not started.
        if (response == null || response.getBody() == null || TextUtils.isEmpty(response.getBody().getUserId())) {
            Logger.error(LOG, "handleUserAuthentication() - Failed to load user profile");
            return new LoginResult(LoginState.Failed, LoginReason.GetUserProfile);
        }

        Account account = response.getBody();

        // The account is stored before SIP resumes and before XMPP logs in with the same token
        // data.
        appConfig.updateAccount(idToken2.getOrgId(), idToken2.getUserId(), idToken2.getSipPassword(),
                account.getDisplayName(), accessToken, idToken2.getMapboxToken());

        sipService.resume();

        // Sticky, so subscribers that register later still receive the account.
        EventBusManager.getDefault().postSticky(new AccountHolder(response.getBody()));

        xmppService.login(idToken2.getUserId(), idToken2.getXmppPassword(), account.getDisplayName(), idToken2.getOrgId());

        // Only state is set here; reason keeps its earlier value unless the caller sets it.
        state = LoginState.LoginSuccess;
        return new LoginResult(state, LoginReason.None);
    }

    public interface OAuthLoginListener {
        void onOAuthLoginResults(LoginResult loginResult);
    }

    /**
     * Synchronized, so timer threads and the token-invalid callback refresh one at a time. Checks
     * run in this order: connectivity, a missing AuthState, a missing token, then the server
     * result. Every exit reports to the listener, so startLogin must have set it. On success the
     * AuthState is updated and saved, the header is renewed and the next refresh is scheduled.
     */
    public synchronized LoginResult refreshOAuthToken(boolean silent, String refreshToken) {

        Logger.info(LOG, "refreshOAuthToken() start");

        // Being offline is reported as InProgress rather than failure, and no retry timer is
        // started on this path.
        if (!serviceLocator.getAndroidConnectivityManager().getConnected()) {
            reason = LoginReason.WaitingForNetwork;
            state = LoginState.InProgress;
            listener.onOAuthLoginResults(new LoginResult(state, reason));
            return new LoginResult(state, reason);
        }
        if (authState == null) {
            Logger.error(LOG, "refreshTokenOAuth() - mAuthState == null");
            reason = LoginReason.TokenRequired;
            state = LoginState.Failed;
            listener.onOAuthLoginResults(new LoginResult(state, reason));
            return new LoginResult(state, reason);
        }

        // A non-null value from authState.getRefreshToken() wins over the refreshToken argument; the argument is
        // used only when that value is null.
        if (authState.getRefreshToken() != null) {
            refreshToken = authState.getRefreshToken();
        }

        if (TextUtils.isEmpty(refreshToken)) {
            Logger.error(LOG, "refreshTokenOAuth() - Failed to read UserToken from storage");
            reason = LoginReason.TokenRequired;
            state = LoginState.Failed;
            listener.onOAuthLoginResults(new LoginResult(state, reason));
            return new LoginResult(state, reason);
        }

        reason = LoginReason.None;
        state = LoginState.Refreshing;

        // The call goes through the service locator's RetrofitManager, while the header resets
        // below use the field's RetrofitManager.
        ApiResponse<RefershResponse> response = serviceLocator.getRetrofitManager().refreshToken(refreshToken, pushTokenRef.get(), clientConfig.getClientSecret());

        if (response != null) {
            Logger.trace(LOG, "Response for refreshAccessToken token: code  " + response.getCode());
        }

        // A code of -1 with no body is treated as a host lookup failure: the stored tokens are
        // kept and a silent retry is scheduled.
        if (response != null && response.getBody() == null && response.getCode() != null && response.getCode() == -1) {
            Logger.error(LOG, "ERROR UnknownHostException message: " + response.getMessageError());
            reason = LoginReason.UnknownHostException;
            state = LoginState.Failed;
            scheduleLoginTimer();
            listener.onOAuthLoginResults(new LoginResult(state, reason));
            return new LoginResult(state, reason);
        }

        // With no response, or with neither a body nor error text, the result is LoggedOut, but
        // the stored tokens are not cleared.
        if (response == null || (response.getBody() == null && response.getMessageError() == null)) {
            Logger.error(LOG, "Refresh token failed. response == null");
            reason = LoginReason.EmptyResult;
            state = LoginState.LoggedOut;
            listener.onOAuthLoginResults(new LoginResult(state, reason));
            return new LoginResult(state, reason);
        }

        if (response.getCode() != null && response.getCode() == 400) {
            // an unauthorized_client error keeps the stored tokens


            boolean ignoreAuthClient = false;
            String errorMessage = response.getMessageError();

            // Only when both phrases appear are the tokens kept. Any other 400 clears the header,
            // the in-memory refresh token and the saved details. Either way the result is
            // LoggedOut.
            if (errorMessage != null
                    && errorMessage.contains("unauthorized_client")
                    && errorMessage.contains("Unexpected error when authenticating client")) {
                Logger.error(LOG, "Refresh token failed. Error: 400 - Unexpected error when authenticating client, ignoring");
                ignoreAuthClient = true;
            }

            if (!ignoreAuthClient) {
                retrofitManager.setAccessToken(null);
                clearRefreshToken();
                deleteOAuthDetailsFromSP();
            }

            Logger.error(LOG, "Refresh token failed. Error: 400");
            reason = LoginReason.FailedRefreshing;
            state = LoginState.LoggedOut;
            listener.onOAuthLoginResults(new LoginResult(state, reason));
            return new LoginResult(state, reason);
        }

        // 4xx error
        if (response.getCode() > 400 && response.getCode() <= 499) {
            retrofitManager.setAccessToken(null);
            clearRefreshToken();
            deleteOAuthDetailsFromSP();

            Logger.error(LOG, "Refresh token failed. Error: " + response.getCode());
            reason = LoginReason.FailedRefreshing;
            state = LoginState.LoggedOut;
            listener.onOAuthLoginResults(new LoginResult(state, reason));
            return new LoginResult(state, reason);
        }

        // 502 and 503 keep the tokens and schedule a silent retry, as the host-lookup case does.
        if (response.getCode() != null &&
                (response.getCode() == 503 || response.getCode() == 502)) {

            Logger.error(LOG, "ERROR " + response.getCode());
            reason = LoginReason.ServiceUnavailable;
            state = LoginState.Failed;
            scheduleLoginTimer();
            listener.onOAuthLoginResults(new LoginResult(state, reason));
            return new LoginResult(state, reason);
        }


        // Any response not handled above is treated as a successful refresh.
        RefershResponse refershResponse;
        refershResponse = response.getBody();
        TokenResponse tokenResponse = null;
        try {
            TokenResponse.Builder request = new TokenResponse.Builder(deviceInfo.buildTokenRefreshRequest(refershResponse.getRefreshToken(), clientConfig));

            // The response body is serialized through Gson into JSON so it can be fed to the TokenResponse
            // builder.
            tokenResponse = request.fromResponseJson(new JSONObject(new Gson().toJson(response.getBody()))).build();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        authState.update(tokenResponse, null);
        updateOAuthDetails(this.authState.jsonSerializeString());

        serviceLocator.getLoginService().storeAccessToken(refershResponse.getAccessToken());
        // The header uses authState.getAccessToken() read after updateOAuthDetails, so it reflects the state
        // parsed from the new details.
        serviceLocator.getLoginService().setAuthHeader("Bearer " + this.authState.getAccessToken());

        // A non-silent refresh only marks success; a silent one also reruns the full user
        // authentication with the new tokens, which can leave the state as Failed.
        if (!silent) {
            reason = LoginReason.None;
            state = LoginState.LoginSuccess;
            authLatch.countDown();
        } else {
            handleSilentLoginResponse(refershResponse.getAccessToken(), refershResponse.getIdToken(), null);
        }

        try {
            // Both branches above count the latch down before this point, so this wait does not
            // block.
            authLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Rescheduled after each successful refresh, so refreshes chain from one expiry to the
        // next.
        scheduleTokenRefresh();

        Logger.info(LOG, "refreshOAuthToken() end");
        listener.onOAuthLoginResults(new LoginResult(state, reason));
        return new LoginResult(state, reason);
    }

    /**
     * Replaces any pending refresh. authState.getAccessTokenExpirationTime() is compared with System.currentTimeMillis(), so
     * both are in milliseconds.
     */
    public void scheduleTokenRefresh() {

        if (authState.getAccessTokenExpirationTime() != null) {
            Logger.debug(LOG, "mAuthState.accessTokenExpirationTime: " +
                    TimeUnit.MILLISECONDS.toSeconds(
                            authState.getAccessTokenExpirationTime() - System.currentTimeMillis()
                    )
            );
        }

        // The old timer is cancelled before the null check, so a missing expiry leaves no refresh
        // pending.
        refreshTimer.cancel();
        refreshTimer = new Timer();

        Long expirationTime = authState.getAccessTokenExpirationTime();
        if (expirationTime == null) {
            Logger.warn(LOG, "scheduleTokenRefresh() - no access token expiration time");
            return;
        }
        // With 60 minutes left the delay is 55 minutes, and with 3 minutes left it is 2.5 minutes.
        // With 20 seconds left the delay is negative and is clamped to 0, so the refresh runs at
        // once.
        long diff = expirationTime - System.currentTimeMillis();
        long diffMin = TimeUnit.MINUTES.toMillis(5);
        long diffSec = TimeUnit.SECONDS.toMillis(30);

        long delay = 0;

        // refresh 5 minutes before expiry, or 30 seconds before when less time is left
        if (diff >= diffMin) {
            delay = diff - diffMin;
        } else {
            delay = diff - diffSec;
        }

        if (delay <= 0) {
            delay = 0;
        }

        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.debug(LOG, "updateRefreshAccessTokenTimer");
                // Timer refreshes are non-silent and take the token from the stored AuthState.
                refreshOAuthToken(false, null);
            }
        }, delay);
    }

    /**
     * On a parse failure the previous authState stays in place, but the unparsed string is still
     * saved.
     */
    public void updateOAuthDetails(String details) {
        try {
            authState = AuthState.jsonDeserialize(details);
        } catch (JSONException e) {
            Logger.errorWithThrowable(LOG, "updateOAuthDetails(), failed to parse auth details", e);
        }
        saveOAuthDetailsToSP(details);
    }

    /**
     * Registered with the retrofit manager in startLogin. It marks the state Expired, refreshes
     * synchronously through refreshTokenOAuthListener, and returns that status.
     */
    public RefreshAccessTokenStatus onTokenInvalid() {

        state = LoginState.Expired;
        reason = LoginReason.TokenExpired;
        Logger.warn(LOG, "onTokenInvalid() - notifying app");
        return refreshTokenListener.refreshAccessToken();
    }

    /**
     * Runs a non-silent refresh; only LoginSuccess yields a successful status, which carries the
     * new access token from the AuthState.
     */
    public RefreshAccessTokenStatus refreshTokenOAuthListener() {

        LoginResult loginState = refreshOAuthToken(false, null);

        if (loginState == null) {
            Logger.error(LOG, "refreshTokenOAuthListener() - refresh failed");
            return new RefreshAccessTokenStatus(false);
        }

        if (loginState.getLoginState() != LoginState.LoginSuccess) {
            Logger.error(LOG, "onTokenInvalid() - refresh failed");
            return new RefreshAccessTokenStatus(false);
        } else {
            Logger.info(LOG, "onTokenInvalid() - token refreshed successfully");
            RefreshAccessTokenStatus status = new RefreshAccessTokenStatus(true);
            status.setAccessToken(this.authState.getAccessToken());
            return status;
        }
    }

    /**
     * Missing or empty details leave authState untouched, and a parse failure also keeps the
     * current state.
     */
    public void setAuthStateFromSP() {

        String authDetails = getOAuthDetailsFromSP();

        if (authDetails.isEmpty()) {
            Logger.warn(LOG, "setAuthStateFromSP - empty auth details");
            return;
        }

        try {
            authState = AuthState.jsonDeserialize(authDetails);
        } catch (JSONException e) {
            Logger.error(LOG, "setAuthStateFromSP() - Failed to deserialize UserToken from storage");
        }
    }

    public void requestAuthUrl() {
        retrofitManager.deleteSession(appConfig.getSettingsModel().getOtpSettings().getRequestWbAuthUrl(), null);
    }

    public void storeAccessToken(final String token) {
        appConfig.getAccountSettings().setAccessToken(token);
    }

    /**
     * Keeps only the authorization service configuration and a non-null last registration response
     * in a new state; everything else in the old state is dropped.
     */
    public void clearRefreshToken() {
        AuthState newState = new AuthState(authState.getAuthorizationServiceConfiguration());
        if (authState.getLastRegistrationResponse() != null) {
            newState.update(authState.getLastRegistrationResponse());
        }
        authState = newState;
    }

    /**
     * Acts only after startLogin and only when the login type really changes: it clears the
     * header, marks the state Expired and posts the status.
     */
    @Subscribe
    public void onEvent(AccountChangedEvent loginTypeChangedEvent) {

        if (!initialized) return;

        if (loginTypeChangedEvent.getOldSettings().getLoginType() == loginTypeChangedEvent.getNewSettings().getLoginType()) {
            return;
        }
        retrofitManager.setAccessToken(null);
        state = LoginState.Expired;
        reason = LoginReason.TokenExpired;
        notifyLoginState();
    }

    /**
     * Must be called for onEvent to receive AccountChangedEvent.
     */
    protected void registerEventBus() {
        EventBusManager.registerAll(this);
    }

    /**
     * Schedules at most one silent retry, after getLoginByDeviceSyncInterval seconds (for example,
     * 30 gives 30000 ms). When it fires, it clears the flag and skips the refresh if the state is
     * LoginSuccess, LoggedOut or Ignoring, or if loginType is not OAuth.
     */
    private void scheduleLoginTimer() {

        if (refreshTimerScheduled) return;

        loginTimer.cancel();
        loginTimer = new Timer();

        int delay = appConfig.getSettingsModel().getLoginByDeviceSyncInterval();
        long timeInterval = TimeUnit.SECONDS.toMillis(delay);

        loginTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.debug(LOG, "updateRefreshAccessTokenTimer");
                refreshTimerScheduled = false;
                // Inside the task this is TimerTask.cancel, which stops only this task, not the
                // timer.
                cancel();
                if (LoginService.this.state == LoginState.LoginSuccess
                        || LoginService.this.state == LoginState.LoggedOut
                        || LoginService.this.state == LoginState.Ignoring
                        || LoginService.this.loginType != LoginType.OAuth) {
                    return;
                }
                refreshOAuthToken(true, null);
            }
        }, timeInterval);

        Logger.debug(LOG, String.format("start() - startOAUthLoginTimer was scheduled to %s seconds", delay));
        // Set after scheduling, so a failure in the steps above leaves no retry marked as pending.
        refreshTimerScheduled = true;
    }

    public LoginState getLoginState() {
        return state;
    }

    /**
     * Returns an empty string when the encrypted preferences are unavailable, which
     * setAuthStateFromSP treats as nothing stored.
     */
    public String getOAuthDetailsFromSP() {
        SharedPreferences preferences = SqlCipherHelper.getEncryptedPreferences(context);
        if (preferences != null) {
            return preferences.getString("DB_OAUTH_DETAILS", "");
        } else {
            return "";
        }
    }

    public String getPushTokenFromSP() {
        SharedPreferences preferences = SqlCipherHelper.getEncryptedPreferences(context);
        if (preferences != null) {
            return preferences.getString("DB_PUSH_TOKEN", "");
        } else {
            return "";
        }
    }

    /**
     * apply() writes asynchronously; if the preferences cannot be opened, the failure is only
     * logged.
     */
    public void saveOAuthDetailsToSP(String authDetails) {

        Logger.info(org.slf4j.LoggerFactory.getLogger("okhttp"), "saveOAuthDetailsToSP");
        SharedPreferences preferences = SqlCipherHelper.getEncryptedPreferences(context);
        if (preferences != null) {
            preferences.edit().putString("DB_OAUTH_DETAILS", authDetails).apply();
        } else {
            Logger.error(org.slf4j.LoggerFactory.getLogger("okhttp"), "saveOAuthDetailsToSP failed");
        }
    }

    /**
     * Removes only the OAuth details; the push token entry stays.
     */
    public void deleteOAuthDetailsFromSP() {
        Logger.warn(org.slf4j.LoggerFactory.getLogger("okhttp"), "deleteOAuthDetailsFromSP");
        SharedPreferences preferences = SqlCipherHelper.getEncryptedPreferences(context);
        if (preferences != null) {
            preferences.edit().remove("DB_OAUTH_DETAILS").apply();
        }
    }

    /**
     * Resets only state; reason and the static started flag keep their values.
     */
    public void resetLoginState() {
        this.state = LoginState.None;
    }
}
