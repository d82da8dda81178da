/*
 * Read-only language entry with id, code and name strings; it is Serializable, so it can be passed
 * in an Intent or a Bundle.
 */
package com.teltelix.passenger.pojo;

import java.io.Serializable;

public class LanguagesClass implements Serializable
{
    private String id, code, name;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
