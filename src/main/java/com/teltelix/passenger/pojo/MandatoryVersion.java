/*
 * Read-only holder of one string, andCust; it is Serializable like LanguagesClass.
 */
package com.teltelix.passenger.pojo;

import java.io.Serializable;

public class MandatoryVersion implements Serializable
{
    private String andCust;

    public String getAndCust() {
        return andCust;
    }
}
