/*
 * Read-only vehicle type with fourteen String fields and one getter for each, so every fare, price
 * and surge value arrives as text and must be parsed before arithmetic. It keeps two names for one
 * type, serviceName and serviceNameArabic, and the image values vehicle_img, vehicle_img_off and
 * mapIcon are stored only as strings.
 */
package com.teltelix.passenger.pubnu.pojo;

public class PubnubCarTypes
{
    /**
     * The names mix camel case and underscores (min_fare, surg_price, vehicle_img_off). When Gson
     * fills the object without annotations, each name has to match its JSON key exactly, so
     * renaming a field leaves it null.
     */
    private String serviceId, serviceName, serviceNameArabic, serviceType, title, totalAmount, min_fare, price_per_km, price_per_min, surg_price, sub_price, vehicle_img, vehicle_img_off, mapIcon;

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceNameArabic() {
        return serviceNameArabic;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getMin_fare() {
        return min_fare;
    }

    public String getPrice_per_km() {
        return price_per_km;
    }

    public String getPrice_per_min() {
        return price_per_min;
    }

    public String getSurg_price() {
        return surg_price;
    }

    public String getSub_price() {
        return sub_price;
    }

    public String getVehicle_img() {
        return vehicle_img;
    }

    public String getVehicle_img_off() {
        return vehicle_img_off;
    }

    public String getMapIcon() {
        return mapIcon;
    }
}
