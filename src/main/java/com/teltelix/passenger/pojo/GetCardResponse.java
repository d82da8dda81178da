/*
 * Carries a wallet balance, an error number and flag, and a list of CardDetails. The last three
 * fields are package-private and declared after their getters. None is set here, so all read null
 * until filled.
 */
package com.teltelix.passenger.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCardResponse implements Serializable
{
    private String walletBal;

    public String getWalletBal() {
        return walletBal;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrFlag() {
        return errFlag;
    }

    public ArrayList<CardDetails> getCards() {
        return cards;
    }

    String errNum,errFlag;

    ArrayList<CardDetails> cards;

}
