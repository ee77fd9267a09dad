/*
 * Handler of type REGULAR that adds nothing to CallHandler except createCall. createCall stores
 * the contact name and builds a plain outgoing call.
 */
package app.call;

import android.annotation.SuppressLint;
import android.content.Context;

import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.services.voipService.CallHandlerType;

import app.sip.SipService;

public class RegularCallHandler extends CallHandler {

    public RegularCallHandler(Context context, PttRequestListener requestListener, SipService sipService, Call call) {
        super(context, requestListener, sipService, call, CallHandlerType.REGULAR);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public Call createCall(String destination, String contactName, MediaType mediaType, int recordingType, boolean emergency) {
        this.contactName = contactName;
        // Passes false, no extensions and no final argument. The result, including null, is
        // returned as is, without conference marking or a SoundEvents notice.
        this.call = createOutgoingCall(destination, mediaType, recordingType, false, emergency, null, null);
        return this.call;
    }

    public RegularCallHandler(Context context, PttRequestListener requestListener, SipService sipService, Call call, boolean pttRequested, boolean pttVideo) {
        super(context, requestListener, sipService, call, pttRequested, pttVideo, CallHandlerType.REGULAR);
    }
}
