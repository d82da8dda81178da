/*
 * Read-only card record with id, last4 and type; it is Serializable, so it can be put into an
 * Intent extra or a Bundle.
 */
package com.teltelix.passenger.pojo;

import java.io.Serializable;

public class CardDetails implements Serializable
{
    private String id, last4, type;

    public String getId() {
        return id;
    }

    public String getLast4() {
        return last4;
    }

    public String getType() {
        return type;
    }
}
