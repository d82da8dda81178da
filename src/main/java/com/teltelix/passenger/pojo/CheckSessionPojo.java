/*
 * Carries five strings read back through getters: a payment URL, a wallet amount, a promo code,
 * and an error message and flag. None is set here, so each is null until filled elsewhere.
 */
package com.teltelix.passenger.pojo;

import java.io.Serializable;

public class CheckSessionPojo implements Serializable{

    private String PaymentUrl,walletAmt,promoCode, errMsg, errFlag;

    public String getPaymentUrl() {
        return PaymentUrl;
    }

    public String getWalletAmt() {
        return walletAmt;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getErrFlag() {
        return errFlag;
    }
}
