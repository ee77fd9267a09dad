/*
 * Headset plug receiver that acts only on intents whose action equals plugAction and passes those
 * to handlePlugState.
 */
package app.receivers;

import android.content.Context;
import android.content.Intent;

public final class WiredHeadsetReceiver extends HeadsetPlugReceiver {

    private void prepare(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        prepare(context);

        // The parent call stores the context before the plug state is handled.
        super.onReceive(context, intent);

        String action = intent.getAction();
        // Comparing from the constant side means an intent with a null action is simply ignored.
        if (plugAction.equals(action)) {
             handlePlugState(intent);
        }
    }

}
