/*
 * Wraps one list of AppointmentList entries; with no setter, only reflection can fill it.
 */
package com.teltelix.passenger.pojo;

import java.util.ArrayList;

public class AppointmentResponse
{
    private ArrayList<AppointmentList> appointments;

    public ArrayList<AppointmentList> getAppointments() {
        return appointments;
    }
}
