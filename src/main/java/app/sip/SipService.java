/*
 * Wraps one SIP adapter with a lifecycle and keeps registration refreshed as network,
 * airplane-mode, account and registration-state events arrive. start creates a handler thread and
 * queues initialize there, which builds the adapter and then subscribes to the GENERAL and SIP
 * buses. resume sets started and queues a forced refresh, while stop clears queued work and shuts
 * the adapter down. The refreshing flag is raised by refreshRegistration and cleared from
 * registration-state events, so refreshes do not overlap. Every delayed refresh goes through the
 * one handler so that removeCallbacksAndMessages can cancel it.
 */
package app.sip;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;

import com.pelberen.sdk.models.ConnectionType;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.CallExtensionsMap;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.models.sip.RegisterReason;
import com.pelberen.sdk.models.sip.RegisterState;
import com.pelberen.sdk.models.sip.SipStack;

import app.core.CameraController;
import app.core.SettingsStore;
import app.login.NetKeeperController;
import app.login.NetworkMonitor;
import app.session.ConnectionDataHolder;
import app.util.EventBusManager;

import app.events.AccountChangedEvent;
import app.events.UserNameEvent;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.greenrobot.eventbus.Subscribe;

import pjsip.adapter.PjSipAdapter;

import sipevents.RegisterStateEvent;
import app.sipevents.RefreshRegistrationEvent;

import deviceevents.AirplaneModeEvent;

/**
 * Every call goes through the adapter, which stays null until initialize has run on the refresh
 * thread. Public methods therefore return a neutral value (false, null, NotRegistered) or do
 * nothing until then.
 */
public class SipService {

    private static final Logger logger = LoggerFactory.getLogger( "SipService" );
    /**
     * Set while a refresh is in progress. refreshRegistration raises it, and it drops when the
     * adapter declines to start one or when a RegisterStateEvent reports a state other than
     * Registering or Authenticating. While it is true, further refresh requests and the
     * connection-back refresh are skipped.
     */
    private boolean refreshing = false;
    /**
     * Created by start. The handler posts to this thread's looper, so initialize, resume's forced
     * refresh and each delayed retry run one at a time, off the caller's thread.
     */
    private HandlerThread refreshThread = null;
    private Handler handler;
    /**
     * Raised only by resume and lowered by stop. The connection, registration-state, account and
     * user-name handlers ignore events while it is false.
     */
    private boolean started;
    private ConnectionType connectionType;
    /**
     * Set only when airplane mode turns on while started, so that turning it off again calls
     * resume.
     */
    private boolean restartOnConnect;
    /**
     * Package-private so the subclass can fill them in. start and the queued initialize read them,
     * so they must be set first.
     */
    ConnectivityManager connectivityManager;
    NetKeeperController netKeeperController;
    NetworkMonitor networkMonitor;
    CameraController cameraController;
    SettingsStore settingsStore;
    Context context;
    private SipAdapter adapter;
    /**
     * Holds the most recently scheduled delayed refresh. Cancelling clears the whole handler queue
     * rather than just this runnable.
     */
    private Runnable pendingRefresh;

    /**
     * Only SipStack.PjSip yields an adapter; any other stack returns false and leaves the field
     * unchanged. If the adapter's initialize returns false, the field is nulled again, so the null
     * guards keep treating the service as not ready.
     */
    private boolean createAdapter( SipStack sipStack ) {
        com.pelberen.sdk.common.logging.Logger.info( logger, "===== Creating " + sipStack.name() + "Sip Adapter =====" );
        if( sipStack == SipStack.PjSip ) {
            adapter = PjSipAdapter.getInstance( context );
            boolean adapterInitialized = adapter.initialize( context );

            if( adapterInitialized )
                com.pelberen.sdk.common.logging.Logger.debug( logger, "===== " + sipStack.name() + "Sip Adapter Was created successfully =====" );
            else {
                com.pelberen.sdk.common.logging.Logger.error( logger, "===== Failed to create " + sipStack.name() + "Sip Adapter =====" );
                adapter = null;
            }

            return adapterInitialized;
        } else
            return false;
    }

    /**
     * Runs on the refresh thread. Bus registration happens only after an adapter exists, so no
     * subscriber below receives events before that.
     */
    private void initialize() {
        boolean adapterCreated = createAdapter( settingsStore.getSettingsModel().getSipStack() );

        if( !adapterCreated ) {
            com.pelberen.sdk.common.logging.Logger.error( logger, "initialize() failed to create adapter for " + settingsStore.getSettingsModel().getSipStack() );
            return;
        }

        EventBusManager.registerTypes( this, EventBusType.GENERAL, EventBusType.SIP );
    }

    /**
     * Backup run scheduled ten seconds after connectivity returns. It forces a refresh only if the
     * adapter still isn't Registered by then.
     */
    private void refreshIfNotRegistered() {
        if( adapter.getRegisterState() != RegisterState.Registered )
            refreshRegistration( true );
    }

    /**
     * Handler targets: the unforced variant follows a BadGateway result, and the forced one
     * follows resume.
     */
    private void refreshRegistrationUnforced() {
        refreshRegistration( false );
    }

    private void refreshRegistrationForced() {
        refreshRegistration( true );
    }

    public void stopReceiver( String id, MediaType mediaType ) {
        if( adapter == null )
            return;

        adapter.stopReceiver( id, mediaType );
    }

    public boolean startTransmitter( String id, MediaType mediaType, boolean txUpdate ) {
        if( adapter == null )
            return false;

        com.pelberen.sdk.common.logging.Logger.debug( logger, "dtmf : startTransmitter for call " + id );

        return adapter.startTransmitter( id, mediaType, txUpdate );
    }

    public void startReceiver( String id, MediaType mediaType ) {
        if( adapter == null )
            return;

        adapter.startReceiver( id, mediaType );
    }

    public boolean stopTransmitter( String id, MediaType mediaType ) {
        if( adapter == null )
            return false;

        com.pelberen.sdk.common.logging.Logger.debug( logger, "dtmf : stopTransmitter for call " + id );

        return adapter.stopTransmitter( id, mediaType );
    }

    /**
     * Shares the monitor with resume, refreshRegistration and the synchronized handlers. started
     * drops even when no adapter exists. Queued refreshes are cancelled before shutdown so none
     * reach a shut-down adapter, and the refresh thread keeps running for a later resume.
     */
    public synchronized void stop() {
        started = false;
        if( adapter == null )
            return;

        handler.removeCallbacksAndMessages( null );
        adapter.shutdown();
    }


    /**
     * Called by the subclass after its fields are set. It does not set started, so nothing
     * refreshes until resume. Each call makes a new thread and handler, and initialize is queued
     * only while no adapter exists.
     */
    void start() {
        if( netKeeperController.getNetworkMonitor() != null )
            connectionType = netKeeperController.getNetworkMonitor().getConnectionType();

        refreshThread = new HandlerThread( "SipService-RefreshRegistrationThread" );
        refreshThread.start();
        handler = new Handler( refreshThread.getLooper() );

        if( adapter == null )
            handler.post( () -> initialize() );
    }

    public boolean answerCall( String id, boolean createSend, CallExtensionsMap extensions ) {
        if( adapter == null )
            return false;

        return adapter.answerCall( id, createSend, extensions );
    }

    /**
     * isAnalyticsCall is passed in the adapter's sendCallerId position.
     */
    public Call placeCall( String id, MediaType mediaType, boolean isAnalyticsCall, CallExtensionsMap fromExtensions, CallExtensionsMap toExtensions ) {
        if( adapter == null )
            return null;

        return adapter.placeCall( id, mediaType, isAnalyticsCall, fromExtensions, toExtensions );
    }

    public boolean hasCall( String callId ) {
        if( adapter == null )
            return false;

        return adapter.hasCall( callId );
    }

    public void setRemoteView( String callId, TextureView remoteView ) {
        if( adapter == null )
            return;

        adapter.setRemoteView( callId, remoteView );
    }

    public void setLocalView( String id, TextureView localVideoPreviewView ) {
        if( adapter == null )
            return;

        adapter.setLocalView( id, localVideoPreviewView );
    }

    public void releaseCall( String callId ) {
        if( adapter == null )
            return;

        adapter.releaseCall( callId );
    }

    /**
     * Runs on the main thread with priority 10. The new settings model is paired with the store's
     * current account settings, and changes that arrive while stopped are dropped, not kept for
     * later.
     */
    @Subscribe( priority = 10, threadMode = ThreadMode.MAIN )
    public void onEvent( AccountChangedEvent event ) {
        if( adapter != null && started )
            adapter.applySettings( event.getNewSettings(), settingsStore.getAccountSettings() );
    }

    public void hangUp( String callId ) {
        if( adapter == null )
            return;

        adapter.hangUp( callId );
    }

    /**
     * Ending is refused while networkMonitor reports no connection. Only a warning is logged, and
     * the adapter is not told.
     */
    public void endCall( String callId, CallExtensionsMap extensions ) {
        if( adapter == null )
            return;

        if( !networkMonitor.getConnected() ) {
            com.pelberen.sdk.common.logging.Logger.warn( logger, "endCall(), no internet connection,cannot end call " + callId );
            return;
        }

        adapter.endCall( callId, extensions );
    }

    public RegisterState getRegisterState() {
        if( adapter == null )
            return RegisterState.NotRegistered;

        return adapter.getRegisterState();
    }

    public boolean setMuted( String id, boolean isMuted ) {
        if( adapter == null )
            return false;

        return adapter.setMuted( id, isMuted );
    }

    public void setHold( String id, boolean onHold ) {
        if( adapter == null )
            return;

        adapter.setHold( id, onHold );
    }

    /**
     * Any thread may call this. The monitor serialises it with stop, resume and the synchronized
     * handlers, and the refreshing check turns a second concurrent request into a no-op.
     * RefreshRegistrationEvent is posted asynchronously before the adapter is asked to refresh.
     * onEvent(RegisterStateEvent) clears refreshing once a settled state arrives.
     */
    protected void refreshRegistration( boolean force ) {
        if( adapter == null )
            return;

        synchronized( this ) {
            if( refreshing ) {
                com.pelberen.sdk.common.logging.Logger.info( logger, "Already refreshing registration" );
                return;
            }

            refreshing = true; //indicate we are in registration process, on completion will set to false
            com.pelberen.sdk.common.logging.Logger.info( logger, "Calling refresh registration" );
            EventBusManager.get( EventBusType.SIP ).postAsync( new RefreshRegistrationEvent() );
            // The camera controller is paused only for the duration of the adapter call.
            cameraController.pause();

            boolean refreshStarted = adapter.refreshRegistration( force );

            cameraController.resume();

            // A declined refresh drops the flag at once, so the next request is not skipped as a
            // duplicate.
            if( !refreshStarted )
                refreshing = false;
        }
    }

    /**
     * If the queued initialize has not yet created the adapter, this does nothing and started
     * stays false. Otherwise it queues a forced refresh on the refresh thread.
     */
    public synchronized void resume() {
        if( adapter == null )
            return;

        started = true;
        handler.post( () -> refreshRegistrationForced() );
    }


    public void updateCall( String callId, CallExtensionsMap extensions, int txUpdate ) {
        if( adapter == null )
            return;

        adapter.updateCall( callId, extensions, txUpdate );
    }

    public boolean transferCall( String id, String refer_to_uri ) {
        if( adapter == null )
            return false;

        return adapter.transferCall( id, refer_to_uri );
    }

    public String getCallHeader( String callId, String headerName ) {
        if( adapter == null )
            return null;

        return adapter.getCallHeader( callId, headerName );
    }

    /**
     * Counterpart of the account handler: the stored settings model is applied together with the
     * event's account settings.
     */
    @Subscribe( priority = 10, threadMode = ThreadMode.MAIN )
    public void onEvent( UserNameEvent event ) {
        if( adapter != null && started )
            adapter.applySettings( settingsStore.getSettingsModel(), event.getAccountSettings() );
    }

    /**
     * Delivered on the posting thread, and handled only when networkMonitor marks the data as
     * changed. Losing the connection resets the adapter and posts a sticky Terminated state, so
     * later subscribers still see it. Regaining it schedules a backup refresh unless one is
     * already in progress or the adapter is already Registered.
     */
    @Subscribe
    synchronized public void onEvent( ConnectionDataHolder e ) {
        if( !started )
            return;

        com.pelberen.sdk.common.logging.Logger.debug( logger, String.format( "ConnectionChangeEvent:  is connected %s, is changed %s, is refreshing %s, register state %s",
                                     e.getConnectionData().isConnected(),
                                     networkMonitor.hasDataChanged(),
                                     refreshing,
                                     adapter.getRegisterState() ) );

        if( !networkMonitor.hasDataChanged() ) {
            com.pelberen.sdk.common.logging.Logger.debug( logger, "ConnectionChangeEvent: connection not changed" );
            return;
        }

        if( !e.getConnectionData().isConnected() ) {
            com.pelberen.sdk.common.logging.Logger.debug( logger, "ConnectionChangeEvent: lost connection" );
            adapter.reset();
            EventBusManager.get( EventBusType.SIP ).postStickyAsync( new RegisterStateEvent( RegisterState.Terminated, adapter.getSessionId(), RegisterReason.None ) );
        } else if( !refreshing && adapter.getRegisterState() != RegisterState.Registered ) {
            com.pelberen.sdk.common.logging.Logger.debug( logger, "ConnectionChangeEvent: connection is back, scheduling backup registration refresh in 10 sec" );
            pendingRefresh = () -> refreshIfNotRegistered();
            // Clearing the queue first means repeated reconnects within ten seconds keep only the
            // latest backup. Any pending BadGateway retry is dropped as well.
            handler.removeCallbacksAndMessages( null );
            handler.postDelayed( pendingRefresh, 10000 );
        } else
            com.pelberen.sdk.common.logging.Logger.debug( logger, "ConnectionChangeEvent: connection back, but not calling refresh register, already refreshing registration" );
    }

    /**
     * Enabling airplane mode while started stops the service and sets restartOnConnect. Disabling
     * it resumes only if that flag is set, and enabling it while already stopped changes nothing.
     */
    @Subscribe
    public void onEvent( AirplaneModeEvent e ) {
        //stop sip while airplane mode is on, resume it afterwards if it was stopped for that
        if( !e.enabled ) {
            if( restartOnConnect )
                resume();
        } else {
            if( !started )
                return;
            restartOnConnect = true;
            stop();
        }
    }

    /**
     * Mirrors the adapter's registration progress into refreshing. For example, Registering sets
     * it true. Terminated with reason BadGateway sets it false; then, if a network is available,
     * queued work is cancelled and an unforced refresh is scheduled 500 ms later, which passes the
     * refreshing check.
     */
    @Subscribe
    synchronized public void onEvent( RegisterStateEvent e ) {
        if( !started )
            return;

        if( e == null || adapter == null )
            return;

        if( e.state == RegisterState.Registering || e.state == RegisterState.Authenticating )
            refreshing = true;
        else {
            refreshing = false;
            // A successful registration makes the ten-second backup pointless, so queued work is
            // cancelled.
            if( e.state == RegisterState.Registered )
                handler.removeCallbacksAndMessages( null );
        }

        if( e.reason != RegisterReason.BadGateway )
            return;

        if( !networkMonitor.isNetworkAvailable() )
            return;

        com.pelberen.sdk.common.logging.Logger.info( logger, "RegistrationStateChangedEvent: BadGateway, calling refresh registration" );
        handler.removeCallbacksAndMessages( null );
        pendingRefresh = () -> refreshRegistrationUnforced();
        handler.postDelayed( pendingRefresh, 500 );
    }
}
