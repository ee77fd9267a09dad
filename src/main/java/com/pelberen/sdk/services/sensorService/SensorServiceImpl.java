/*
 * Provides one shared SensorService bound to the application context. The first getInstance call
 * builds it, wires in the XMPP service and the context, and runs initialize.
 */
package com.pelberen.sdk.services.sensorService;

import android.content.Context;

import com.pelberen.sdk.services.xmpp.XmppServiceImpl;

import app.lock.LockToken;

public final class SensorServiceImpl extends SensorService {

    private static SensorServiceImpl instance;

    private Context appContext;

    private SensorServiceImpl(Context context) {
        this.appContext = context;

    }

    private void setup() {
        this.xmppService = XmppServiceImpl.getInstance(this.appContext);
        // context must be set before initialize, which uses it to encrypt and open the sensor
        // database.
        this.context = appContext;
        super.initialize();
    }

    public static SensorServiceImpl getInstance(Context context) {
        if (instance == null) {
            // Cleared while the instance is built, then restored
            LockToken previous = LockToken.swap(null);
            // The application context is kept, so the shared instance never holds on to the
            // caller's shorter-lived context.
            instance = new SensorServiceImpl(context.getApplicationContext());
            instance.setup();
            LockToken.swap(previous);
        }
        return instance;
    }
}
