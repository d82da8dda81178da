/*
 * Read-only holder of errFlag, errMsg, the values pub and sub, and the string list
 * GoogleKeysArray, each reached only through its getter.
 */
package com.teltelix.passenger.pojo;

import java.util.ArrayList;

public class GetKeysPojo
{
    private String errFlag, errMsg, pub, sub;
    private ArrayList<String> GoogleKeysArray;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getPub() {
        return pub;
    }

    public String getSub() {
        return sub;
    }

    public ArrayList<String> getGoogleKeysArray() {
        return GoogleKeysArray;
    }
}
