/*
 * Builds a new Sequence for each SequenceType, passing the context and the same type to the
 * sequence's constructor, so the object knows which kind it was made for. Nothing is cached; each
 * call returns a fresh instance. The when has no else branch and returns a value, so it must cover
 * every SequenceType. A new type added to SequenceType stops this from compiling until it is
 * mapped here.
 */
package factories

import android.content.Context
import com.belrorix.android.apis.lifecycle.sequences.LogoutSequence
import com.belrorix.android.apis.lifecycle.sequences.NoOpSequence
import com.belrorix.android.apis.lifecycle.sequences.PushNotificationSequence
import com.belrorix.android.apis.lifecycle.sequences.RefreshConfigSequence
import com.belrorix.android.apis.lifecycle.sequences.Sequence
import com.belrorix.android.apis.lifecycle.sequences.SequenceType
import com.belrorix.android.apis.lifecycle.sequences.SequenceType.ACTION
import com.belrorix.android.apis.lifecycle.sequences.SequenceType.ALARM_CLOCK_KEEP_ALIVE
import com.belrorix.android.apis.lifecycle.sequences.SequenceType.BOOT
import com.belrorix.android.apis.lifecycle.sequences.SequenceType.DUMMY
import com.belrorix.android.apis.lifecycle.sequences.SequenceType.LOGOUT
import com.belrorix.android.apis.lifecycle.sequences.SequenceType.PUSH_NOTIFICATION
import com.belrorix.android.apis.lifecycle.sequences.SequenceType.REFRESH_CONFIG
import com.belrorix.android.apis.lifecycle.sequences.SequenceType.SETUP
import com.belrorix.android.apis.lifecycle.sequences.SequenceType.WAKEY_WAKEY
import com.belrorix.android.apis.lifecycle.sequences.ServiceRestartSequence
import com.belrorix.android.apis.lifecycle.sequences.SetupSequence
import com.belrorix.android.apis.lifecycle.sequences.WakeySequence

/**
 * The sequence class that runs each kind of lifecycle sequence. A keep-alive heartbeat needs no
 * work of its own: starting the shell service for it is the point.
 */
object SequenceFactory {
    fun create(context: Context, type: SequenceType): Sequence = when (type) {
        // BOOT is the only type that gets the service restart sequence.
        BOOT -> ServiceRestartSequence(context, type)
        SETUP -> SetupSequence(context, type)
        LOGOUT -> LogoutSequence(context, type)
        PUSH_NOTIFICATION -> PushNotificationSequence(context, type)
        REFRESH_CONFIG -> RefreshConfigSequence(context, type)
        WAKEY_WAKEY -> WakeySequence(context, type)
        // These three types share one no-op class, but each instance still receives its own type.
        DUMMY, ACTION, ALARM_CLOCK_KEEP_ALIVE -> NoOpSequence(context, type)
    }
}
