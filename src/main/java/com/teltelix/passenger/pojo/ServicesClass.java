/*
 * Read-only service entry whose id, name, price and service_type are all Strings, so price needs
 * parsing before any arithmetic; it is Serializable.
 */
package com.teltelix.passenger.pojo;

import java.io.Serializable;

public class ServicesClass implements Serializable
{
    private String id, name, price, service_type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getService_type() {
        return service_type;
    }
}
