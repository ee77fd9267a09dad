/*
 * PRE_ARRANGED conference handler that turns off the no-activity timer in both constructors. It
 * also marks itself and any supplied Call as a conference. Unlike ConferenceCallHandler,
 * createCall stores the contact name exactly as given, including null. It then builds the outgoing
 * call with name-based extensions, flags it as a conference and notifies SoundEvents only when
 * statistics reporting is enabled.
 */
package app.call;

import android.annotation.SuppressLint;
import android.content.Context;

import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.services.voipService.CallHandlerType;

import app.sip.SipService;

import app.core.SoundEvents;

public class PreArrangedConferenceHandler extends CallHandler {

    public PreArrangedConferenceHandler(Context context, PttRequestListener requestListener, SipService sipService, Call call) {
        super(context, requestListener, sipService, call, CallHandlerType.PRE_ARRANGED);
        // The timer is switched off before the conference flags are set, in both constructor
        // variants.
        this.setNoActivityTimerEnabled(false);
        this.conference = true;
        if (call != null) {
            call.setConference(true);
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public Call createCall(String destination, String contactName, MediaType mediaType, int recordingType, boolean emergency) {
        this.contactName = contactName;
        // Passes true where RegularCallHandler passes false, and adds extensions derived from the
        // contact name.
        this.call = createOutgoingCall(destination, mediaType, recordingType, true, emergency, createExtensions(contactName), null);
        // A failed creation returns null with no conference flag and no sound event.
        if (this.call == null) {
            return null;
        }
        this.call.setConference(true);
        if (!this.settings.isReportStatistics()) {
            return this.call;
        }
        SoundEvents.onCallChanged(this.call);
        return this.call;
    }

    public PreArrangedConferenceHandler(Context context, PttRequestListener requestListener, SipService sipService, Call call, boolean pttRequested, boolean pttVideo) {
        super(context, requestListener, sipService, call, pttRequested, pttVideo, CallHandlerType.PRE_ARRANGED);
        this.setNoActivityTimerEnabled(false);
        this.conference = true;
        if (call != null) {
            call.setConference(true);
        }
    }
}
