/*
 * Supplies one lazily created MapEntityService bound to the application context. setup fills the
 * inherited collaborators and context before calling initialize, which reads them. start is not
 * called here.
 */
package app.mapentity;

import android.content.Context;

import app.location2.LocationServiceImpl;

import app.lock.LockToken;

import app.network2.HttpSdkManager;

public final class MapEntityServiceImpl extends MapEntityService {
	private static MapEntityServiceImpl instance;
	private Context appContext;

	private MapEntityServiceImpl(Context context) {
		this.appContext = context;
	}

	private void setup() {
		this.locationService = LocationServiceImpl.getInstance(this.appContext);
		this.retrofitManager = HttpSdkManager.getInstance(this.appContext);
		this.context = this.appContext;
		this.initialize();
	}

	public static MapEntityServiceImpl getInstance(Context context) {
		if (instance == null) {
			// The previous token is saved here and restored after setup. instance is assigned
			// before setup, so a getInstance call made during setup gets the same object.
			LockToken lockToken = LockToken.swap(null);
			MapEntityServiceImpl newInstance = new MapEntityServiceImpl(context.getApplicationContext());
			instance = newInstance;
			instance.setup();
			LockToken.swap(lockToken);
		}
		return instance;
	}
}
