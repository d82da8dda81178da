/*
 * Mutable vehicle record with key, make, model, year and color, each a String with a plain getter
 * and setter. No setter checks its value, so year is kept as text and a null passed to a setter is
 * stored as null.
 */
package com.teltelix.passenger.pojo;

public class Vehicledata
{
    private String key, make, model, year, color;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
