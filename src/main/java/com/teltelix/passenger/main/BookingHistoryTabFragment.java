/*
 * Shows one tab of a passenger's booking history. initializeVariables parses the
 * AppointmentResponse JSON passed in the "ALL_LIST" argument and sorts each appointment by invoice
 * state code: "1" goes to upcoming, "4" or "5" to cancelled, and anything else to past. It then
 * attaches the adapter for the list named by the "TAB" argument. A scroll listener notices when
 * the last row is reached while scrolling down, increments the shared page counter in
 * VariableConstants and calls getBookingHistory. getBookingHistory posts the session, device, page
 * index and GMT time, then appends the returned appointments to the same three lists using the
 * same split. The loading flag blocks further page requests from the listener until a page has
 * been merged.
 */
package com.teltelix.passenger.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.adapter.History_Adapter;
import com.teltelix.passenger.pojo.AppointmentList;
import com.teltelix.passenger.pojo.AppointmentResponse;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingHistoryTabFragment extends Fragment {

    /**
     * This flag is cleared when a page request is sent. That keeps repeated scroll events at the
     * bottom from firing duplicate requests. It is set true again when the page arrives.
     */
    private boolean loading = true;
    /**
     * Scratch values refreshed on each downward scroll: the number of children currently laid out,
     * the adapter item count and the adapter position of the first visible row.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;

    /** Booking history list */
    private ArrayList<AppointmentList> upcomingBookingsList;
    /**
     * Holds appointments whose state code is neither "1" nor "4"/"5"; it is filled at creation and
     * extended by every fetched page.
     */
    private ArrayList<AppointmentList> pastBookingsList;
    private ArrayList<AppointmentList> cancelledBookingsList;

    /**
     * One adapter per list, each built with its list and this fragment; getBookingHistory notifies
     * all three after appending, whichever tab is shown.
     */
    private History_Adapter upcomingBookingsAdapter;
    private History_Adapter pastBookingsAdapter;
    private History_Adapter cancelledBookingsAdapter;
    /**
     * Root view from onCreateView; initializeVariables receives it as a parameter rather than
     * reading this field.
     */
    View view;

    /**
     * Sets no arguments itself; initializeVariables reads "ALL_LIST" and "TAB" from getArguments,
     * so callers supply them through setArguments.
     */
    public static BookingHistoryTabFragment newInstance() {
        return new BookingHistoryTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.booking_history_tab, container, false);
        initializeVariables(view);
        return view;
    }

    /**
     * Configures the RecyclerView, splits the passed appointments and picks the adapter for the
     * tab, then installs the pagination listener.
     */
    private void initializeVariables(View view) {
        final RecyclerView bookingListView = view.findViewById(R.id.recyclerview);
        final TextView tv_emptyListText = view.findViewById(R.id.tv_emptyListText);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        bookingListView.setLayoutManager(mLayoutManager);
        bookingListView.setItemAnimator(new DefaultItemAnimator());
        // Without arguments the lists, adapters and adapter assignment are all skipped; only the
        // scroll listener is installed.
        final Bundle args = getArguments();
        if (args!=null) {
            final String bookingList = args.getString("ALL_LIST");
            final String tabSelected = args.getString("TAB");
            // Gson maps the "ALL_LIST" JSON string onto the AppointmentResponse POJO.
            final AppointmentResponse response = new Gson().fromJson(bookingList, AppointmentResponse.class);

            //create new array list
            upcomingBookingsList = new ArrayList<>();
            pastBookingsList = new ArrayList<>();
            cancelledBookingsList = new ArrayList<>();

            //initialize adapters
            upcomingBookingsAdapter = new History_Adapter(getActivity(), upcomingBookingsList, this);
            pastBookingsAdapter = new History_Adapter(getActivity(), pastBookingsList, this);
            cancelledBookingsAdapter = new History_Adapter(getActivity(), cancelledBookingsList, this);
            // Split by invoice state code; for example, codes "1", "9", "4" yield one upcoming,
            // one past and one cancelled entry.
            for (int i = 0; i < response.getAppointments().size(); i++) {
                if (response.getAppointments().get(i).getInvoice().getStateCode().equals("1")) {
                    //upcoming list
                    upcomingBookingsList.add(response.getAppointments().get(i));
                } else if (response.getAppointments().get(i).getInvoice().getStateCode().equals("4") || response.getAppointments().get(i).getInvoice().getStateCode().equals("5")) {
                    //for cancelled list
                    cancelledBookingsList.add(response.getAppointments().get(i));
                } else {
                    //for past(completed) list
                    pastBookingsList.add(response.getAppointments().get(i));
                }
            }

            // Tab "1" shows upcoming, "2" past and "3" cancelled; any other value attaches no
            // adapter. When the chosen list is empty, the list view is hidden and the empty text
            // shown, but the adapter is still attached.
            switch (tabSelected) {
                case "1":
                    if (upcomingBookingsList.size() == 0) {
                        tv_emptyListText.setVisibility(View.VISIBLE);
                        bookingListView.setVisibility(View.GONE);
                    }
                    bookingListView.setAdapter(upcomingBookingsAdapter);
                    break;
                case "2":
                    if (pastBookingsList.size() == 0) {
                        tv_emptyListText.setVisibility(View.VISIBLE);
                        bookingListView.setVisibility(View.GONE);
                    }
                    bookingListView.setAdapter(pastBookingsAdapter);
                    break;
                case "3":
                    if (cancelledBookingsList.size() == 0) {
                        tv_emptyListText.setVisibility(View.VISIBLE);
                        bookingListView.setVisibility(View.GONE);
                    }
                    bookingListView.setAdapter(cancelledBookingsAdapter);
                    break;
            }
        }
        //ad pagination listener
        bookingListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls are checked; onScrolled is also called with dy 0 after a
                // layout pass.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // The bottom is reached when the first visible position plus the visible
                        // count covers the item count: first visible 7 with 3 children and 10
                        // items gives 7+3=10 ≥ 10, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;

                            Log.v("...", "Last Item Wow !");
                            //Do pagination.. i.e. fetch new data
                            VariableConstants.COUNTER++;
                            getBookingHistory();
                        }
                    }
                }
            }
        });
    }

    /**
     * Method to send request to server to get user booking details in pagination
     */
    public void getBookingHistory() {
        // If building the body throws JSONException, the error is only printed and the request is
        // still posted with whatever keys were added.
        final JSONObject jsondata = new JSONObject();
        try {
            SessionManager session = new SessionManager(getActivity());
            String dateAndTime = new Utility().getCurrentGmtTime();

            jsondata.put("ent_sess_token", session.getSessionToken());
            jsondata.put("ent_dev_id", session.getDeviceId());
            // Sent as a string built from the shared page counter.
            jsondata.put("ent_page_index", ""+ VariableConstants.COUNTER);
            jsondata.put("ent_date_time", dateAndTime);

            Utility.printLog("params to slave appitnme " + jsondata);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint is the child_url string resource plus the method name; the success callback
        // appends to the existing lists, so pages accumulate.
        OkHttpRequestObject.postRequest(getString(R.string.child_url)+"getSlaveAppointments", jsondata, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(final String result) {
                final AppointmentResponse res = new Gson().fromJson(result, AppointmentResponse.class);
                //move list data into local array list
                for (int i = 0; i < res.getAppointments().size(); i++) {
                    if (res.getAppointments().get(i) .getInvoice().getStateCode().equals("1")) {
                        //for upcoming list
                        upcomingBookingsList.add(res.getAppointments().get(i));
                    } else if (res.getAppointments().get(i).getInvoice().getStateCode().equals("4") || res.getAppointments().get(i).getInvoice().getStateCode().equals("5")) {
                        //for cancelled list
                        cancelledBookingsList.add(res.getAppointments().get(i));
                    } else {
                        //for past(completed) list
                        pastBookingsList.add(res.getAppointments().get(i));
                    }
                }
                upcomingBookingsAdapter.notifyDataSetChanged();
                pastBookingsAdapter.notifyDataSetChanged();
                cancelledBookingsAdapter.notifyDataSetChanged();
                // Re-enables pagination in the scroll listener once the page has been merged and
                // all three adapters notified.
                loading = true;
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }
}
