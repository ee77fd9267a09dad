/*
 * Contract for a SIP stack implementation as SipService drives it: lifecycle and registration
 * control, signalling and media operations addressed by call id, video view binding and settings
 * updates. SipService discards the adapter when initialize returns false, and otherwise routes its
 * public operations through it.
 */
package app.sip;

import android.content.Context;
import android.view.TextureView;

import com.pelberen.sdk.models.userProfile.AccountSettings;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.CallExtensionsMap;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.models.sip.RegisterState;

public interface SipAdapter {

    boolean initialize( Context context );

    void shutdown();

    /**
     * SipService treats false as no refresh having started and clears its refreshing flag. It
     * passes force true on resume and on the reconnect backup, and false on the BadGateway retry.
     */
    boolean refreshRegistration( boolean force );

    void reset();

    RegisterState getRegisterState();

    Call placeCall( String callId, MediaType mediaType, boolean sendCallerId, CallExtensionsMap fromExtensions, CallExtensionsMap toExtensions );

    boolean answerCall( String callId, boolean sendCallerId, CallExtensionsMap extensions );

    boolean hasCall( String callId );

    String getCallHeader( String callId, String headerName );

    void endCall( String callId, CallExtensionsMap extensions );

    void hangUp( String callId );

    void releaseCall( String callId );

    boolean setMuted( String callId, boolean isMuted );

    boolean startTransmitter( String id, MediaType mediaType, boolean txUpdate );

    void startReceiver( String id, MediaType mediaType );

    boolean transferCall( String id, String refer_to_uri );

    void updateCall( String callId, CallExtensionsMap extensions, int reliable );

    void stopReceiver( String id, MediaType mediaType );

    void setHold( String id, boolean onHold );

    boolean stopTransmitter( String id, MediaType mediaType );

    void setRemoteView( String callId, TextureView remoteView );

    void setLocalView( String callId, TextureView localView );

    void applySettings( SettingsModel settingsModel, AccountSettings accountSettings );

    String getSessionId();
}
