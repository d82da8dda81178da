package com.teltelix.passenger.pojo;

import java.util.ArrayList;

/**
 * One help or support topic with its sub-topics (desc for help, link for support).
 */
public class HelpedTextArrayClass
{
    private String tag, desc, link;
    private ArrayList<Support_childs> childs;

    public String getTag() {
        return tag;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }

    public ArrayList<Support_childs> getChilds() {
        return childs;
    }
}
