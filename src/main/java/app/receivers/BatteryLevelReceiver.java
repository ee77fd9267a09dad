/*
 * Posts the battery level from each broadcast as a BatteryLevelEvent, skipping broadcasts whose
 * level matches the last one seen by this instance.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import deviceevents.BatteryLevelEvent;

import app.util.EventBusManager;

public class BatteryLevelReceiver extends BroadcastReceiver {

	/**
	 * Starts at -1, the same default used when the intent has no "level" extra, so a first
	 * broadcast without a level posts nothing.
	 */
	int lastLevel = -1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int level =	intent.getIntExtra("level", -1);
		// Repeated broadcasts at, say, 57 then 57 post only once; 57 then 58 posts both.
		if (level == lastLevel)
			return;
		else
			lastLevel = level;
		EventBusManager.getDefault().post(new BatteryLevelEvent(level));

	}
}
