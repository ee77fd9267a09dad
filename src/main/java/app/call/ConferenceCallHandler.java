/*
 * Call handler of type PRE_ARRANGED that marks itself, and any Call it is given, as a conference.
 * createCall stores the contact name without its "_vid" marker. It builds an outgoing call with
 * extensions made from the unmodified name and marks the result as a conference. It notifies
 * SoundEvents only when statistics reporting is on.
 */
package app.call;

import android.annotation.SuppressLint;
import android.content.Context;

import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.services.voipService.CallHandlerType;

import app.sip.SipService;

import app.core.SoundEvents;

public class ConferenceCallHandler extends CallHandler {

    public ConferenceCallHandler(Context context, PttRequestListener requestListener, SipService sipService, Call call) {
        super(context, requestListener, sipService, call, CallHandlerType.PRE_ARRANGED);
        this.conference = true;
        if (call != null) {
            call.setConference(true);
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public Call createCall(String destination, String contactName, MediaType mediaType, int recordingType, boolean emergency) {
        // With a null name, the previously stored contactName stays unchanged.
        if (contactName != null) {
            // For example, "team_vid" is stored as "team", but createExtensions on the next line
            // still gets the original "team_vid".
            this.contactName = contactName.replace("_vid", "");
        }
        this.call = createOutgoingCall(destination, mediaType, recordingType, true, emergency, createExtensions(contactName), null);
        // When creation fails, null is returned before the conference flag is set or SoundEvents
        // is told.
        if (this.call == null) {
            return null;
        }
        this.call.setConference(true);
        // With reporting off, the call is returned without notifying SoundEvents.
        if (!this.settings.isReportStatistics()) {
            return this.call;
        }
        SoundEvents.onCallChanged(this.call);
        return this.call;
    }

    public ConferenceCallHandler(Context context, PttRequestListener requestListener, SipService sipService, Call call, boolean pttRequested, boolean pttVideo) {
        super(context, requestListener, sipService, call, pttRequested, pttVideo, CallHandlerType.PRE_ARRANGED);
        this.conference = true;
        if (call != null) {
            call.setConference(true);
        }
    }
}
