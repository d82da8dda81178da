package com.teltelix.passenger.pojo;

import java.util.ArrayList;

public class WalletHistoryPojo
{
    private ArrayList<WalletList> walletHistory;

    public ArrayList<WalletList> getWalletHistory() {
        return walletHistory;
    }
}
