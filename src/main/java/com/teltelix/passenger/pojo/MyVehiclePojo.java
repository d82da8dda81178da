/*
 * Wraps one list of Vehicledata, which the getter returns as the stored list itself. The list is
 * null until set.
 */
package com.teltelix.passenger.pojo;

import java.util.ArrayList;

public class MyVehiclePojo {

    private ArrayList<Vehicledata> vehicledata;

    public ArrayList<Vehicledata> getVehicledata() {
        return vehicledata;
    }
}
