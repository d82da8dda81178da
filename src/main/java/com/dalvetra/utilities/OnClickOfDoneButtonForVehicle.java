package com.dalvetra.utilities;

import com.teltelix.passenger.pojo.Vehicledata;

/**
 * Hears which vehicle was picked in the vehicles list or dialog.
 */
public interface OnClickOfDoneButtonForVehicle {
    void gotSelectedVehicle(Vehicledata vehicle);
}
