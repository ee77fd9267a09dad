/*
 * Read-only pair of a LoginState and a LoginReason, both set once in the constructor; either may
 * be null, since nothing checks them.
 */
package com.pelberen.sdk.models;

public class LoginResult {
    private LoginReason loginReason;
    private LoginState loginState;
    public LoginResult(LoginState loginState, LoginReason loginReason) {
        this.loginState = loginState;
        this.loginReason = loginReason;
    }
    public LoginReason getLoginReason() {
        return this.loginReason;
    }
    public LoginState getLoginState() {
        return this.loginState;
    }
}
