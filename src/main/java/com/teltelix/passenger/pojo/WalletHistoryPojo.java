/*
 * Read-only wallet history answer holding a list of WalletList entries and errMsg; unlike the
 * other answers, it has no errFlag.
 */
package com.teltelix.passenger.pojo;

import java.util.ArrayList;

public class WalletHistoryPojo
{
    private ArrayList<WalletList> walletHistory;
    private String errMsg;

    public ArrayList<WalletList> getWalletHistory() {
        return walletHistory;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
