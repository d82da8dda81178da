/*
 * Read-only history entry with type, amount and date, all Strings; it is Serializable, so it can
 * be passed in an Intent.
 */
package com.teltelix.passenger.pojo;

import java.io.Serializable;

public class WalletList implements Serializable
{
    private String type, amount, date;

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }
}
