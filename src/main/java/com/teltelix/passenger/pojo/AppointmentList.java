/*
 * Holds one appointment record as read-only data: sixteen string fields, a nested InvoiceClass and
 * a list of ServicesClass entries, each exposed by a getter. There are no setters or constructor,
 * so every getter returns null until the fields are filled from outside this class. Number-like
 * values such as the distance parameter stay strings, and callers must parse them.
 */
package com.teltelix.passenger.pojo;

import java.util.ArrayList;

public class AppointmentList
{
    private String bid, status, addrLine1, fname, apntDt, dropLine1, email, apntDate, drop_dt, r, pPic, routeImg, distanceParameter, currencySymbol, currencyType, TowingStatus;
    private InvoiceClass invoice;
    private ArrayList<ServicesClass> updatedServices;

    public String getTowingStatus() {
        return TowingStatus;
    }

    /**
     * Returns the list held in the field itself, not a copy, so a caller's changes to it are seen
     * by every later reader of this object.
     */
    public ArrayList<ServicesClass> getUpdatedServices() {
        return updatedServices;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getDistanceParameter() {
        return distanceParameter;
    }

    public InvoiceClass getInvoice()
    {
        return invoice;
    }

    public String getR() {
        return r;
    }

    public String getRouteImg() {
        return routeImg;
    }

    public String getApntDt()
    {
        return apntDt;
    }


    public String getDrop_dt() {
        return drop_dt;
    }

    public String getApntDate()
    {
        return apntDate;
    }


    public String getpPic() {
        return pPic;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getFname() {
        return fname;
    }

    public String getAddrLine1() {
        return addrLine1;
    }

    public String getDropLine1() {
        return dropLine1;
    }

    public String getBid() {
        return bid;
    }
}
