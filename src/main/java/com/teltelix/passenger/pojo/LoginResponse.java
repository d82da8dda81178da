/*
 * Gathers a login result as read-only data: lists of FavAddress and CardDetails, string fields for
 * identity, contact, channels and wallet, error number, flag and message, and a nested
 * ConfigurationData. Getters hand out the stored lists and nested object themselves, so edits by a
 * caller change this object. No field is set here, so each getter returns null until the object is
 * filled elsewhere.
 */
package com.teltelix.passenger.pojo;

import java.util.ArrayList;

public class LoginResponse
{
    private ArrayList<FavAddress> addresses;
    private ArrayList<CardDetails> cards;
    private String sid, stipeKey , sub, pub, presenseChn, chn, email,serverChn, token,phone, name,profilePic,  walletAmt, promoCode;
    /**
     * These four fields are package-private, unlike the private fields around them, so code in the
     * same package can read or write them without the getters.
     */
    String  errNum,errFlag,errMsg,PaymentUrl;
    private ConfigurationData configData;

    public String getPaymentUrl()
    {
        return PaymentUrl;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getName()
    {
        return name;
    }

    public String getProfilePic()
    {
        return profilePic;
    }

    public ArrayList<CardDetails> getCards()
    {
        return cards;
    }

    public String getWalletAmt()
    {
        return walletAmt;
    }

    public String getPromoCode()
    {
        return promoCode;
    }

    public ConfigurationData getConfigData()
    {
        return configData;
    }

    public ArrayList<FavAddress> getAddresses()
    {
        return addresses;
    }

    public String getSid()
    {
        return sid;
    }

    public String getStipeKey()
    {
        return stipeKey;
    }

    public String getSub()
    {
        return sub;
    }

    public String getPub()
    {
        return pub;
    }

    public String getPresenseChn()
    {
        return presenseChn;
    }

    public String getChn()
    {
        return chn;
    }

    public String getEmail()
    {
        return email;
    }

    public String getErrNum()
    {
        return errNum;
    }

    public String getErrFlag()
    {
        return errFlag;
    }

    public String getErrMsg()
    {
        return errMsg;
    }

    public String getToken() {
        return token;
    }

    public String getServerChn() {
        return serverChn;
    }
}
