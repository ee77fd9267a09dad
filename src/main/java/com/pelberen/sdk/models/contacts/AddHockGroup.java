/*
 * A pre-arranged group that also carries an expiration date, which stays null until it is set.
 */
package com.pelberen.sdk.models.contacts;

import java.util.Date;

public class AddHockGroup extends PreArrangedGroup {
    private Date ExpirationDate;

    public Date getExpirationDate() {
        return ExpirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        ExpirationDate = expirationDate;
    }
}
