package sipevents;

import com.pelberen.sdk.models.sip.RegisterReason;
import com.pelberen.sdk.models.sip.RegisterState;

/**
 * The SIP registration state of an account, with the reason for it.
 */
public class RegisterStateEvent {
    public final RegisterState state;
    public final String id;
    public final RegisterReason reason;

    public RegisterStateEvent(RegisterState state, String id, RegisterReason reason) {
        this.state = state;
        this.id = id;
        this.reason = reason;
    }
}
