/*
 * Read-only answer with errFlag and a support list of HelpedTextArrayClass, the same topic type
 * that NeedHelpPojo uses.
 */
package com.teltelix.passenger.pojo;

import java.util.ArrayList;

public class Support_new_pojo
{
    private String errFlag;
    private ArrayList<HelpedTextArrayClass> support;

    public String getErrFlag() {
        return errFlag;
    }

    public ArrayList<HelpedTextArrayClass> getSupport() {
        return support;
    }
}
