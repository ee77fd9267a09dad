/*
 * Wraps one Account in a final field, set once and returned unchanged.
 */
package app.session;

import com.pelberen.sdk.models.userProfile.Account;

public class AccountHolder {
  private final Account account;

  public AccountHolder(Account account) {
    this.account = account;
  }

  public Account getAccount() {
    return account;
  }
}
