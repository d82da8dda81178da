/*
 * Read-only answer with errFlag, errMsg and a list of HelpedTextArrayClass topics, each of which
 * can hold further Support_childs.
 */
package com.teltelix.passenger.pojo;

import java.util.ArrayList;

public class NeedHelpPojo
{
    private String errFlag, errMsg;
    private ArrayList<HelpedTextArrayClass> helpedTextArray;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public ArrayList<HelpedTextArrayClass> getHelpedTextArray() {
        return helpedTextArray;
    }
}
