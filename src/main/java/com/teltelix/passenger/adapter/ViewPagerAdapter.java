/*
 * Builds the wallet history tabs, where each page is a new WalletHistoryTabFragment given one of
 * three transaction lists. Position 0 gets all_list, 1 gets in_list and 2 gets out_list, all under
 * the same ALL_LIST argument key, so the fragment reads each the same way. The page count comes
 * from tabCount, and any position other than 0 to 2 yields null.
 */
package com.teltelix.passenger.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.teltelix.passenger.main.WalletHistoryTabFragment;
import com.teltelix.passenger.pojo.WalletList;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<WalletList> all_list;
    private ArrayList<WalletList> in_list;
    private ArrayList<WalletList> out_list;
    /**
     * The number of pages reported to the pager; getItem only builds pages for 0, 1 and 2.
     */
    private int tabCount;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<WalletList> all_list, ArrayList<WalletList> in_list, ArrayList<WalletList> out_list, int tabCount) {
        super(fm);
        this.all_list = all_list;
        this.in_list = in_list;
        this.out_list = out_list;
        this.tabCount = tabCount;

        Utility.printLog("list sixxe in adpater " + all_list.size());
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this when it needs a page, so each call builds a fresh fragment and
        // stores its list in the arguments Bundle as a Serializable.
        switch (position) {
            case 0: {
                WalletHistoryTabFragment walletHistoryTabFragment = new WalletHistoryTabFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ALL_LIST", all_list);
                walletHistoryTabFragment.setArguments(bundle);
                return walletHistoryTabFragment;
            }
            case 1: {
                WalletHistoryTabFragment walletHistoryTabFragment = new WalletHistoryTabFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ALL_LIST", in_list);
                walletHistoryTabFragment.setArguments(bundle);
                return walletHistoryTabFragment;
            }
            case 2: {
                WalletHistoryTabFragment walletHistoryTabFragment = new WalletHistoryTabFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ALL_LIST", out_list);
                walletHistoryTabFragment.setArguments(bundle);
                return walletHistoryTabFragment;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
