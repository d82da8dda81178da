/*
 * Groups configuration values behind getters only: strings, lists of strings and a nested
 * MandatoryVersion. There are no setters or constructor, so each field stays null until it is
 * populated from outside. Interval, radius and threshold values are kept as text, so callers must
 * parse them and handle null or non-numeric input themselves.
 */
package com.teltelix.passenger.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigurationData implements Serializable
{
    private String ETAThreshold,DistanceMatrixInterval,RadiusNotOperating,RadiusOperating,PubnubIntervalHome,
          PubnubIntervalDispatch,usegoogledistancematrixandroid;

    private ArrayList<String> GoogleKeysArray;
    private String currencySymbol,currencyType,paymentMode;
    private MandatoryVersion versions;
    private String distanceParameter,distanceParameterVal,distanceThresholdForFareEstimate,BookingAmountAllowUpto,showLaterBookingOption;
    private ArrayList<String> walletDefaultAmounts;

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getDistanceThresholdForFareEstimate() {
        return distanceThresholdForFareEstimate;
    }

    public String getBookingAmountAllowUpto() {
        return BookingAmountAllowUpto;
    }

    /**
     * This getter and the next keep the field's lower-case spelling after "get", so callers must
     * use the names exactly as written.
     */
    public String getshowLaterBookingOption() {
        return showLaterBookingOption;
    }

    public String getusegoogledistancematrixandroid() {
        return usegoogledistancematrixandroid;
    }

    public String getETAThreshold()
    {
        return ETAThreshold;
    }

    public String getRadiusNotOperating()
    {
        return RadiusNotOperating;
    }

    public String getDistanceMatrixInterval()
    {
        return DistanceMatrixInterval;
    }

    public MandatoryVersion getVersions()
    {
        return versions;
    }

    public String getPubnubIntervalHome()
    {
        return PubnubIntervalHome;
    }

    /**
     * Returns the list held in the field itself, not a copy, so a caller that edits it changes
     * this configuration for every other reader.
     */
    public ArrayList<String> getGoogleKeysArray()
    {
        return GoogleKeysArray;
    }

    public String getRadiusOperating()
    {
        return RadiusOperating;
    }

    public String getPubnubIntervalDispatch()
    {
        return PubnubIntervalDispatch;
    }

    public String getDistanceParameter()
    {
        return distanceParameter;
    }

    public String getDistanceParameterVal()
    {
        return distanceParameterVal;
    }

    public String getPaymentMode()
    {
        return paymentMode;
    }

    /**
     * The getter name adds "Array" to the field name walletDefaultAmounts. Like the other list
     * getter, it hands out the stored list itself.
     */
    public ArrayList<String> getWalletDefaultAmountsArray()
    {
        return walletDefaultAmounts;
    }
}
