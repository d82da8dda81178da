/*
 * Holds a status record as strings: driver and vehicle details, pickup and destination coordinates
 * and addresses, fare figures, tip settings, currency and distance units. It also holds a nested
 * InvoicePojo and a list of ServicesClass. Coordinates such as pickLat and driverLong are stored
 * as text, so callers must parse them, for example with Double.parseDouble, and handle null or
 * malformed values first. No field is assigned here, so every getter returns null until the object
 * is filled elsewhere.
 */
package com.teltelix.passenger.pojo;

import java.util.ArrayList;

public class StatusData
{
    private String chn, model, plateNo, carMapImage, fName, lName, mobile, r, pPic, mid, pickLat, pickLong,addr1, desLat, desLong, dropAddr1,
            bid,apptDt,approxFare,totalApproxFare, outstandings, typeId , companyName,status,share, tip_type, distanceParameter, currencyType, currencySymbol,
            apptType,make,color,driverLat,driverLong,tipPercent, TowingStatus;

    private InvoicePojo Invoice;

    private ArrayList<ServicesClass> updatedServices;

    public String getTowingStatus() {
        return TowingStatus;
    }

    /**
     * The getter is named getAppt_type while the field is apptType, so the name callers use
     * differs from the stored one.
     */
    public String getAppt_type() {
        return apptType;
    }

    /**
     * Reads approxFare under the name getApproximateFair, which callers must use exactly as
     * spelled.
     */
    public String getApproximateFair() {
        return approxFare;
    }

    public String getoutstandings() {
        return outstandings;
    }

    /**
     * Returns totalApproxFare, a separate field from approxFare, so a caller wanting the total
     * must use this getter and not getApproximateFair.
     */
    public String gettotalApproxFare() {
        return totalApproxFare;
    }

    public String getTip_type() {
        return tip_type;
    }

    public String getDistanceParameter() {
        return distanceParameter;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public ArrayList<ServicesClass> getUpdatedServices() {
        return updatedServices;
    }

    public String getTipPercent() {
        return tipPercent;
    }

    public String getDriverLong() {
        return driverLong;
    }

    public String getDriverLat() {
        return driverLat;
    }

    public String getColor() {
        return color;
    }

    public String getMake() {
        return make;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getMid() {
        return mid;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Reads the field Invoice, whose name starts with a capital letter, and returns the nested
     * object itself rather than a copy.
     */
    public InvoicePojo getInvoice()
    {
        return Invoice;
    }

    public String getStatus()
    {
        return status;
    }

    public String getShare() {
        return share;
    }

    public String getPickLat() {
        return pickLat;
    }

    public String getPickLong() {
        return pickLong;
    }

    public String getAddr1() {
        return addr1;
    }

    public String getDesLat() {
        return desLat;
    }

    public String getDesLong() {
        return desLong;
    }

    public String getDropAddr1() {
        return dropAddr1;
    }

    public String getApptDt() {
        return apptDt;
    }

    public String getBid() {
        return bid;
    }

    public String getChn() {
        return chn;
    }

    public String getModel() {
        return model;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public String getCarMapImage() {
        return carMapImage;
    }

    public String getfName() {
        return fName;
    }

    public String getlName() {
        return lName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getR() {
        return r;
    }

    public String getpPic() {
        return pPic;
    }

}
