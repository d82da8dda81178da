/*
 * Read-only sub-topic with the same three strings as HelpedTextArrayClass (tag, desc and link) but
 * with no children of its own.
 */
package com.teltelix.passenger.pojo;

public class Support_childs
{
    private String tag, desc, link;

    public String getTag() {
        return tag;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }
}
