/*
 * Supplies the pages of the booking history pager. Positions 0, 1 and 2 each get a new
 * BookingHistoryTabFragment that holds the same JSON string under "ALL_LIST" and the tab marker
 * "1", "2" or "3" under "TAB". getCount returns the tabCount passed in, and any other position
 * yields null.
 */
package com.teltelix.passenger.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.teltelix.passenger.main.BookingHistoryTabFragment;

public class HistoryPagerAdapter extends FragmentStatePagerAdapter {

	private String result;
	/**
	 * Page count reported to the pager; only positions 0 to 2 produce a fragment.
	 */
	private int tabCount;

	public HistoryPagerAdapter(FragmentManager fm, String json, int tabCount) {
		super(fm);
		this.result = json;
		this.tabCount = tabCount;
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = null;
		Bundle bundle = null;
		switch (i) {
			case 0:
				fragment = BookingHistoryTabFragment.newInstance();
				bundle = new Bundle();
				bundle.putString("ALL_LIST", result);
				bundle.putString("TAB", "1");

				fragment.setArguments(bundle);
				return fragment;

			case 1:
				fragment = BookingHistoryTabFragment.newInstance();
				bundle = new Bundle();
				bundle.putString("ALL_LIST", result);
				bundle.putString("TAB", "2");
				fragment.setArguments(bundle);
				return fragment;
             case 2:
				fragment = BookingHistoryTabFragment.newInstance();
				bundle = new Bundle();
				bundle.putString("ALL_LIST", result);
				bundle.putString("TAB", "3");
				fragment.setArguments(bundle);
				return fragment;
		}
		return null;
	}

	@Override
	public int getCount() {
		return tabCount;
	}


}
