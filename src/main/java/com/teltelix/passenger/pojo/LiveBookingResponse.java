/*
 * Read-only status answer that carries only errFlag and errMsg.
 */
package com.teltelix.passenger.pojo;

public class LiveBookingResponse
{
    private String errFlag, errMsg;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
