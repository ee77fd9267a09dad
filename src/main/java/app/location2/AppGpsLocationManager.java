/*
 * Application-wide singleton of the location manager: the first call builds it from the
 * application context, so no Activity is kept alive, and later calls return it unchanged.
 */
package app.location2;

import android.content.Context;

/**
 * The one GpsLocationManager of the application, which LocationServiceImpl wires in.
 */
public final class AppGpsLocationManager extends GpsLocationManager {
    private static AppGpsLocationManager instance;

    private AppGpsLocationManager(Context context) {
        super(context);
    }

    public static synchronized AppGpsLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppGpsLocationManager(context.getApplicationContext());
        }
        return instance;
    }
}
