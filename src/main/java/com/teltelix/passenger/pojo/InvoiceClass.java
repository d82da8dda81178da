/*
 * Holds the charges and payment details of one invoice as string fields with getters only. These
 * cover the base fare, distance and time fees, tip, discount, subtotal and amount, with wallet,
 * card and cash figures beside them. No arithmetic ties the values together here: subtotal and
 * amount are stored as given, not computed from the parts. Callers get exactly what was filled in,
 * or null if nothing was. Number-like fields are text and need parsing before any sum.
 */
package com.teltelix.passenger.pojo;

import java.io.Serializable;

public class InvoiceClass implements Serializable
{
    /**
     * Field names mix styles (misc_charge, cancel_dt, TripDistance, Favouritepickup), and the
     * getters below keep each spelling, such as getMisc_charge and getCancel_dt. Search by the
     * exact name when tracing a value.
     */
    private String airportFee,misc_charge, discountVal, subtotal,cardDeduct,waitingFee,waitingTime,stateCode,duePayment, sumOfLastDue, code ,tip,
            payType,cardlastDigit,cashCollected,walletDeducted ,amount,extraChargeTitle,
            walletDebitCredit,baseFare, TripDistance, TripTime,TripDistanceFee ,TripTimeFee,cancelTimeApplied,cancelTime,cancel_dt,Favouritepickup,Favouritedrop;

    public String getMisc_charge() {
        return misc_charge;
    }

    public String getCardDeduct() {
        return cardDeduct;
    }

    public String getFavouritedrop() {
        return Favouritedrop;
    }

    public String getFavouritepickup() {
        return Favouritepickup;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public String getCancel_dt() {
        return cancel_dt;
    }

    public String getCancelTimeApplied() {
        return cancelTimeApplied;
    }

    public String getDuePayment()
    {
        return duePayment;
    }

    public String getSumOfLastDue() {
        return sumOfLastDue;
    }

    public String getWaitingTime() {
        return waitingTime;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getWaitingFee() {
        return waitingFee;
    }

    public String getCashCollected() {
        return cashCollected;
    }

    public String getExtraChargeTitle() {
        return extraChargeTitle;
    }

    public String getCardlastDigit() {
        return cardlastDigit;
    }

    public String getWalletDebitCredit() {
        return walletDebitCredit;
    }

    public String getTripTime() {
        return TripTime;
    }

    public String getTripDistance() {
        return TripDistance;
    }

    public String getCode() {
        return code;
    }

    public String getWalletDeducted() {
        return walletDeducted;
    }

    public String getTripDistanceFee() {
        return TripDistanceFee;
    }

    public String getTripTimeFee() {
        return TripTimeFee;
    }

    public String getAirportFee() {
        return airportFee;
    }

    public String getDiscountVal() {
        return discountVal;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getTip() {
        return tip;
    }

    public String getPayType() {
        return payType;
    }

    public String getBaseFare() {
        return baseFare;
    }

    public String getAmount() {
        return amount;
    }
}
