/*
 * Holds the status strings errFlag, errNum and errMsg and one string list, each read only through
 * its getter; with no setters, only reflection can fill them.
 */
package com.teltelix.passenger.pojo;

import java.util.ArrayList;

/**
 * Cancellation reasons: getdata holds the reason texts.
 */
public class Cancel_Pojo
{
    private String errFlag, errNum, errMsg;
    private ArrayList<String> getdata;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public ArrayList<String> getGetdata() {
        return getdata;
    }
}
