/*
 * Holds fare figures and an error flag and message as package-private strings with getters.
 * Nothing here sets them, so each reads null until assigned.
 */
package com.teltelix.passenger.pojo;

public class FareCalculation
{
    String errFlag, errMsg, fare, outstandings, actual_fare;

    public String getErrFlag()
    {
        return errFlag;
    }

    public String getErrMsg()
    {
        return errMsg;
    }

    public String getoutstandings() {
        return outstandings;
    }

    /**
     * Reads the field actual_fare, whose name differs from this getter's.
     */
    public String getactualFare() {
        return actual_fare;
    }

    public String getFare()
    {
        return fare;
    }
}
