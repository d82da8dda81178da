/*
 * Holds the figures of one invoice as strings with getter-only access: pickup and drop times,
 * fees, tip, discount, subtotal, amount, wallet and cash values, and a code. The eighteen fields
 * in the first declaration are package-private, so other classes in this package can read or write
 * them directly. The six in the next declaration are private and reachable only through getters.
 * Nothing here assigns any field, so each starts as null.
 */
package com.teltelix.passenger.pojo;

public class InvoicePojo
{
    String  pickupDt,dropDt,tip ,baseFee,timeFee,airportFee,discountVal,payType, subTotal, amount, chargeType, walletDeducted ,misc_charge,walletDebitCredit,
            CashCollected,dis, dur,code;

    private String sumOfLastDue,duePayment,waitingTime,waitingFee,cardDeduct,extraChargeTitle;

    public String getchargeType()
    {
        return chargeType;
    }

    public String getExtraChargeTitle() {
        return extraChargeTitle;
    }

    public String getCardDeduct() {
        return cardDeduct;
    }

    public String getWaitingTime() {
        return waitingTime;
    }

    public String getWaitingFee() {
        return waitingFee;
    }

    public String getWalletDebitCredit() {
        return walletDebitCredit;
    }

    /**
     * Reads the field CashCollected, which, unlike the other fields, starts with a capital letter.
     */
    public String getCashCollected() {
        return CashCollected;
    }

    public String getWalletDeducted() {
        return walletDeducted;
    }

    public String getMisc_charge() {
        return misc_charge;
    }

    public String getAmount() {
        return amount;
    }

    public String getBaseFee() {
        return baseFee;
    }

    public String getDuePayment() {
        return duePayment;
    }

    public String getSumOfLastDue() {
        return sumOfLastDue;
    }

    public String getDiscountVal() {
        return discountVal;
    }

    public String getCode()
    {
        return code;
    }

    public String getTimeFee() {
        return timeFee;
    }

    public String getAirportFee() {
        return airportFee;
    }

    public String getTip() {
        return tip;
    }

    public String getPickupDt() {
        return pickupDt;
    }

    public String getDropDt() {
        return dropDt;
    }

    public String getDis() {
        return dis;
    }

    public String getDur() {
        return dur;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public String getPayType() {
        return payType;
    }
}
