/*
 * Each of id, serviceName, serviceType and price is a String with a plain getter and setter and no
 * checks, so price stays text and a value set to null is kept as null. Its fields match those of
 * ServicesClass but use the names serviceName and serviceType where ServicesClass has name and
 * service_type, so values have to be copied across by hand.
 */
package com.teltelix.passenger.pubnu.pojo;

/**
 * The service chosen for a booking, filled by the app from the vehicle types.
 */
public class ServicesDataClass
{
    private String id, serviceName, serviceType, price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
