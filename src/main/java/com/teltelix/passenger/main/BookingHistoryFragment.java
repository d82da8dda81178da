/*
 * Shows the passenger's bookings in three tabs, upcoming, history and cancelled, backed by a
 * ViewPager. The first page of appointments is requested when the view is built, and again
 * whenever a refresh broadcast arrives while the fragment is resumed. Each successful response is
 * handed as raw text to a new HistoryPagerAdapter that replaces the pager's adapter. Tabs and
 * pages are kept in step by listeners in both directions. VariableConstants.COUNTER is shared
 * state used as the page index, and it is set back to 0 before each full reload.
 */
package com.teltelix.passenger.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pinkdriver.passenger.R;
import com.teltelix.passenger.adapter.HistoryPagerAdapter;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingHistoryFragment extends Fragment implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout progress_bar;
    private BroadcastReceiver receiver;
    private IntentFilter filter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_booking_history, container, false);

        initializeVariables(view);
        filter = new IntentFilter();
        filter.addAction("com.ziride.bookingrefesh");
        // Any "com.ziride.bookingrefesh" broadcast refetches the first page and rebuilds the pager.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VariableConstants.COUNTER = 0;
                getBookingHistory();

            }
        };

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered in onResume and unregistered in onPause, so refresh
        // broadcasts are handled only while the fragment is in the foreground. Broadcasts sent
        // while it is paused are not replayed.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Assumes the host is MainActivity, because it casts getActivity() and sets that activity's
     * title and header views. Any other host makes the cast fail.
     */
    private void initializeVariables(View view) {

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        progress_bar = (RelativeLayout) view.findViewById(R.id.progress_bar);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.upcoming)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.history)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.cancelled)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.fragment_title.setText(getResources().getString(R.string.appoinment));
        mainActivity.action_bar.setVisibility(View.VISIBLE);
        mainActivity.edit_profile.setVisibility(View.GONE);
        VariableConstants.COUNTER = 0;

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the matching tab keeps the tab strip in step with swipes, and
                // onTabSelected does the reverse.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setOnTabSelectedListener(this);
        if (Utility.isNetworkAvailable(getActivity())) {
            getBookingHistory();
        } else {
            Utility.showToast(getActivity(), getString(R.string.check_internet));
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Sends the session token, the device id, the page index COUNTER as a string (for example "0"
     * for the first page) and the current GMT time to getSlaveAppointments.
     */
    public void getBookingHistory() {
        JSONObject params = new JSONObject();
        try {
            SessionManager session = new SessionManager(getActivity());
            String time = new Utility().getCurrentGmtTime();
            String sessionToken = session.getSessionToken();
            String deviceId = session.getDeviceId();

            params.put("ent_sess_token", sessionToken);
            params.put("ent_dev_id", deviceId);
            params.put("ent_page_index", VariableConstants.COUNTER + "");
            params.put("ent_date_time", time);
            Utility.printLog("params to slave appitnme " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpRequestObject.postRequest(getResources().getString(R.string.url) + "getSlaveAppointments", params, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String response) {
                progress_bar.setVisibility(View.GONE);
                Utility.printLog("response  from history " + response);
                // Each success builds a fresh adapter from the whole response and the tab count,
                // three here, and replaces any previous adapter. On error only the progress bar is
                // hidden, and the pager keeps whatever it had.
                HistoryPagerAdapter historyPagerAdapter = new HistoryPagerAdapter(getFragmentManager(), response, tabLayout.getTabCount());
                viewPager.setAdapter(historyPagerAdapter);
            }

            @Override
            public void onError(String error) {
                progress_bar.setVisibility(View.GONE);
            }
        });

    }


}
