/*
 * Pairs a login state with its reason in two public final fields, both fixed when constructed.
 */
package app.session;

import com.pelberen.sdk.models.LoginReason;
import com.pelberen.sdk.models.LoginState;

public class LoginStatus {
  public final LoginState state;
  public final LoginReason reason;

  public LoginStatus(LoginState state, LoginReason reason) {
    this.state = state;
    this.reason = reason;
  }
}
