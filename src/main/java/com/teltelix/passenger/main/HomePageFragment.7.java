package com.teltelix.passenger.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.teltelix.passenger.pojo.GetMyProfileResponse;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home fragment shows the Map,car types and request button and also work as a controller
 * for the ride detail and status of the ride
 */
public class HomePageFragment extends Fragment implements
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        View.OnClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, LocationUtil.GetLocationListener,
        OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {
    public TextView driverTip;
    public TextView textForTip;
    public GoogleMap googleMap;
    @SuppressLint("StaticFieldLeak")
    public static Activity mActivity;

    @SuppressLint("StaticFieldLeak")
    private static View view;
    private static boolean visibility;

    private Button now_button;
    private Button later_button;

    private int dayOfMonth;
    private String current_master_type_id = "-1";

    private Timer myTimer_publish;
    private SubscribeCallback subscribeCallback;

    private SessionManager session;
    private String laterBookingDate = null;
    private String later_booking_date;
    private String later_booking_date_zone;

    private MainActivity activity;

    private PopupWindow popup_share;
    private View popupLayout;

    private ViewGroup viewContainer;
    private LayoutInflater layoutInflater;
    private Bundle savedInstance;
    private Utility utility;
    private SupportMapFragment mapFragment;
    private RelativeLayout cash_card_option_layout_rl;
    private double[] currentLocation;
    private PopupWindow mPopupWindow;
    private String fareEstimate = "0.0";
    private ArrayList<String> previousTypeIdslist;

    public static ArrayList<Boolean> markerPlotingFirstTime = new ArrayList<Boolean>();
    private PubnubResponseNew filterResponse = new PubnubResponseNew();
    HashMap<String, String> markerId_Email_map;
    double lat = 0.0;
    double longi = 0.0;


    /**
     * Dismisses a popup that is still showing so it does not outlive the view. It also restores
     * the title bar that onCreateView hid.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mPopupWindow!=null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
        activity.fragment_title.setVisibility(View.VISIBLE);
        cash_card_option_layout_rl.setVisibility(View.GONE);

    }
    private TextView Driver_on_the_way_txt;
    private String from_latitude;


    /**
     * Offers tips of 5, 10, 15, 20, 25 and 30, six entries in all. Tip type "1" shows them as
     * percentages and "2" as plain amounts. Any other tip type leaves the list empty.
     */
    public void getTipOnClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 5);
        builder.setTitle(getString(R.string.choose_tip_amount));

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);

        for (int tip = 5; tip <= 30; tip += 5) {
            switch (session.getTipType()) {
                case "1":
                    arrayAdapter.add(tip + "%");
                    break;
                case "2":
                    arrayAdapter.add("" + tip);
                    break;
            }
        }

        builder.setNegativeButton(getString(eu.janmuller.android.simplecropimage.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                driverTip.setText(arrayAdapter.getItem(which));
                // The "%" is stripped so the server always gets a bare number, e.g. "15%" is sent
                // as "15".
                UpdateTipforDriver("" + (arrayAdapter.getItem(which)).replace("%", ""));
                textForTip.setVisibility(View.VISIBLE);
                driverTip.setTextSize(12);

            }
        });
        builder.show();
    }

    /**
     * Updating the tip by the user of the driver after ride end
     *
     * @param tip_value
     */
    private void UpdateTipforDriver(String tip_value) {

        // The dialog is dismissed in both the success and the error callback, so every request
        // path closes it.
        final ProgressDialog dialogL = Utility.GetProcessDialogNew(getActivity(), getResources().getString(R.string.setting_up_your_tip));
        dialogL.setCancelable(true);

        if (dialogL != null) {
            dialogL.show();
        }

        JSONObject params = new JSONObject();
        try {

            String dataandTime = new Utility().getCurrentGmtTime();
            Utility.printLog("dataandTime=" + dataandTime);

            params.put("ent_sess_token", session.getSessionToken());
            params.put("ent_dev_id", session.getDeviceId());
            params.put("ent_tip", tip_value);
            params.put("ent_booking_id", session.getBookingId());
            params.put("ent_date_time", dataandTime);
            Utility.printLog("params to update tipe " + params);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getString(R.string.user_base_url) + "updateTip", params, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // The server's errMsg is shown as a toast whatever errNum says, so success and
                // failure messages both reach the user.
                try {
                    dialogL.dismiss();
                    JSONObject jsonErrorParsing = new JSONObject(result);
                    Utility.printLog("jsonErrorParsing is ---> " + jsonErrorParsing.getString("errNum"));

                    Toast.makeText(getActivity(), jsonErrorParsing.getString("errMsg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                dialogL.dismiss();
                Utility.showToast(getActivity(), getResources().getString(R.string.error_occured));
            }
        });
    }


    /**
     * Green rectangle with a corner radius of 15 pixels.
     */
    public void setCornersRadii() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(getResources().getColor(R.color.green));
        shape.setCornerRadius(15);
        Driver_on_the_way_txt.setBackgroundDrawable(shape);
    }


    /**
     * Builds the share popup but does not show it. All four share buttons and the backdrop send
     * their clicks to this fragment's onClick. The popup is focusable and fills the screen.
     */
    private void showPopupForShare() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup vg = (ViewGroup) view.findViewById(R.id.ll);
        popupLayout = inflater.inflate(R.layout.popup_share, vg);
        Button ShareEmail = (Button) popupLayout.findViewById(R.id.EmailId);
        Button ShareSMS = (Button) popupLayout.findViewById(R.id.SMSId);
        Button shareFacebook = (Button) popupLayout.findViewById(R.id.FacebookId);
        Button shareTwitter = (Button) popupLayout.findViewById(R.id.TwitterId);
        RelativeLayout rl = (RelativeLayout) popupLayout.findViewById(R.id.popup_Root);

        ShareEmail.setOnClickListener(this);
        ShareSMS.setOnClickListener(this);
        shareFacebook.setOnClickListener(this);
        shareTwitter.setOnClickListener(this);
        rl.setOnClickListener(this);

        if (session.getLanguageCode().equals("en")) {
            Utility.setTypefaceMuliRegular(getActivity(), ShareEmail);
            Utility.setTypefaceMuliRegular(getActivity(), ShareSMS);
            Utility.setTypefaceMuliRegular(getActivity(), shareFacebook);
            Utility.setTypefaceMuliRegular(getActivity(), shareTwitter);
        }
        popup_share = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutInflater = inflater;
        viewContainer = container;
        savedInstance = savedInstanceState;

        // The view lives in a static field and can still be attached to the container of an
        // earlier fragment instance. A view can have only one parent, so it is detached first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            session = new SessionManager(getActivity());
            // If inflation throws InflateException, the static view from an earlier inflation is
            // kept and returned unchanged.
            view = layoutInflater.inflate(R.layout.activity_home_page, viewContainer, false);
            visibility = true;

        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }

        activity = (MainActivity) getActivity();


        activity.fragment_title.setVisibility(View.GONE);
        activity.action_bar.setVisibility(View.GONE);
        activity.edit_profile.setVisibility(View.GONE);


        previousTypeIdslist = new ArrayList<String>();
        initializeVariables(view);


        markerId_Email_map = new HashMap<String, String>();
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapLayoutHome);
        mapFragment.getMapAsync(this);
        // The first service type becomes the default selection and is stored in the session. Its
        // total amount is used as the fare estimate only when its service type is "2". One "plot
        // first time" flag is inserted per type index.
        if (filterResponse.getTypes() != null && filterResponse.getTypes().size() > 0) {
            current_master_type_id = filterResponse.getTypes().get(0).getServiceId();
            session.setCarTypeId(current_master_type_id);
            if (filterResponse.getTypes().get(0).getServiceType().equalsIgnoreCase("2")) {
                fareEstimate = filterResponse.getTypes().get(0).getTotalAmount().trim();
            }
            for (int i = 0; i < filterResponse.getTypes().size(); i++) {
                markerPlotingFirstTime.add(i, true);
            }
        }
        addScrollView();


        subscribeCallback = new SubscribeCallback() {

            @Override
            public void status(PubNub pubnub, PNStatus status) {

                Utility.printLog("status for th epubnub " + status.getStatusCode());
                // Unexpected disconnects and timeouts trigger a reconnect. On a successful
                // connect, any running publish timer is cancelled before a new one starts, so only
                // one timer ever publishes.
                if (status.getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {
                    // internet got lost, reconnect
                    Utility.printLog("successCallback internet got lost PNUnexpectedDisconnectCategory");
                    pubnub.reconnect();
                } else if (status.getCategory() == PNStatusCategory.PNTimeoutCategory) {
                    // timed out, reconnect
                    Utility.printLog("successCallback internet got lost PNTimeoutCategory");
                    pubnub.reconnect();
                } else if (status.getCategory() == PNStatusCategory.PNConnectedCategory) {
                    // this is expected for a subscribe, this means there is no error or issue whatsoever
                    if (myTimer_publish != null) {
                        myTimer_publish.cancel();
                        myTimer_publish = null;
                    }
                    startPublishingWithTimer(0);
                }
            }

            @Override
            public void message(PubNub pubnub, final PNMessageResult message) {

                // Messages arrive off the main thread. They are dropped while the fragment is
                // detached, and otherwise handled on the UI thread.
                if (getActivity() == null || getActivity() == null || !isAdded()) {
                } else {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                methodAfterGettingResponse(message.getMessage().toString());
                            }
                        });
                    } catch (Exception e) {
                        Utility.printLog("exception in success " + e);
                    }
                }
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {

            }
        };


        // The rating prompt can appear from two days after install, with no minimum launch count.
        // After "remind me later" it waits fifteen days before asking again.
        AppRate.with(getActivity())
                .setTitle(getResources().getString(R.string.rate_this_driver_app))
                .setMessage(getResources().getString(R.string.thanks_for_thought))
                .setTextLater(getResources().getString(R.string.remind_me_later))
                .setTextRateNow(getResources().getString(R.string.rate_now))
                .setTextNever(getResources().getString(R.string.never_rate))
                .setInstallDays(2)
                .setLaunchTimes(0)
                .setRemindInterval(15)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        AppRate.showRateDialogIfMeetsConditions(getActivity());


        return view;
    }

    @Override
    public void updateLocation(Location location) {
        // currentLocation must already be a two-element array when the first fix arrives. A null
        // location changes nothing.
        if (location != null) {
            //Remove the permission denied value afte getting the location
            session.setPermissionDenied("");
            currentLocation[0] = location.getLatitude();
            currentLocation[1] = location.getLongitude();
            lat = location.getLatitude();
            longi = location.getLongitude();
            Utility.printLog("location on updates " + location.getLatitude() + " " + location.getLongitude());
            // Only the first fix after the flag is cleared recenters the map at zoom 16. The flag
            // is set even when the map or from_latitude is not ready yet, and in that case that
            // fix moves nothing.
            if (!VariableConstants.isComingFromSearch) {
                VariableConstants.isComingFromSearch = true;
                LatLng latLong = new LatLng(lat, longi);
                if (googleMap != null && from_latitude != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLong, 16));
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLong, 16));
                }
            }
        }
    }

    /**
     * ---------------------------------------------------------1.Here we will select the date and time for the later booking-------------------------------------------------------------------
     */


    public void setUpLaterDate() {

        // Utility.getDate is split on "-" as year, month, day. The string month is 1-based and the
        // picker's is 0-based, so a month of 3 becomes index 2.
        String[] temp = Utility.getDate().split("-");
        int yy = Integer.parseInt(temp[0]);
        int mm = Integer.parseInt(temp[1]);
        int dd = Integer.parseInt(temp[2]);

        DatePickerDialog dpd = new DatePickerDialog(activity, this, yy, mm - 1, dd);
        // The minimum is one second in the past, so today stays selectable while earlier days are
        // blocked.
        dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dpd.show();

    }

    public void setUpLaterTime() {

        String[] temp = Utility.getTime().split(":");
        int hh = Integer.parseInt(temp[0]);
        int mm = Integer.parseInt(temp[1]);

        // The picker opens one hour ahead, matching the one-hour lead that onTimeSet requires for
        // a same-day booking.
        TimePickerDialog tpd = new TimePickerDialog(activity, this, hh + 1, mm, false);
        tpd.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Converts the picker's 0-based month back to 1-based before building the yyyy-MM-dd
        // string.
        monthOfYear = monthOfYear + 1;
        this.dayOfMonth = dayOfMonth;
        Log.d("selected_date", "year " + year + " monthOfYear " + monthOfYear + " dayOfMonth " + dayOfMonth);
        later_booking_date = year + "-"
                + utility.oneToTwoDigitConvertor(monthOfYear)
                + "-" + utility.oneToTwoDigitConvertor(dayOfMonth);


        // The zone date always starts from today's date, not the picked date. The picked time is
        // appended to it later in onTimeSet.
        Date calender = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(calender);

        later_booking_date_zone = formattedDate;

        // The time picker opens only when checkForPreviousDate accepts the picked date. Otherwise
        // the user gets a past-date toast and nothing further happens.
        if (utility.checkForPreviousDate(later_booking_date)) {
            setUpLaterTime();
        } else {
            Toast.makeText(activity, getString(R.string.book_later_past), Toast.LENGTH_SHORT).show();
        }

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        Utility.printLog("currency day of the week "+c.get(Calendar.DAY_OF_WEEK)+" mont "+c.get(Calendar.DATE)+" year "+c.get(Calendar.DAY_OF_YEAR));

        // A time is accepted when it is at least one hour after now. For example, at 14:20 any
        // time from 15:20 on passes and 15:19 fails. From 23:00 on, mHour + 1 is 24, so no time
        // passes this test.
        if ((hourOfDay == (mHour + 1) && minute >= mMinute) || hourOfDay > (mHour + 1)) {
            laterBookingDate = later_booking_date + " " + utility.oneToTwoDigitConvertor(hourOfDay) + ":"
                    + utility.oneToTwoDigitConvertor(minute) + ":00";

            later_booking_date_zone = later_booking_date_zone + " " + utility.oneToTwoDigitConvertor(hourOfDay) + ":"
                    + utility.oneToTwoDigitConvertor(minute) + ":00";

            checkZoneTimeforLaterBooking();
        } else {
            // Times failing the one-hour rule are rejected only when the picked day of month
            // equals today's. For any other day of month, any time is accepted.
            if (dayOfMonth == (c.get(Calendar.DATE))) {
                Toast.makeText(activity, getString(R.string.book_later_error_message), Toast.LENGTH_LONG).show();
            } else {

                    // Both strings get the picked time with seconds fixed at ":00", e.g. 9 and 5
                    // give " 09:05:00".
                    laterBookingDate = later_booking_date + " "
                            + utility.oneToTwoDigitConvertor(hourOfDay) + ":"
                            + utility.oneToTwoDigitConvertor(minute)
                            + ":00";

                    later_booking_date_zone = later_booking_date_zone + " "
                            + utility.oneToTwoDigitConvertor(hourOfDay) + ":"
                            + utility.oneToTwoDigitConvertor(minute)
                            + ":00";


                    checkZoneTimeforLaterBooking();

            }
        }
    }

    /**
     * Switches the now/later buttons to the later booking state
     */
    private void setUpLaterUI() {

        // Whatever the wallet balance, "now" is deselected and disabled, "later" is enabled and
        // selected, and then the booking view is rebuilt.
        if (session.getWalletBal().equals("")) {

            Utility.printLog("laterBookingDate=" + laterBookingDate);

            now_button.setSelected(false);
            now_button.setEnabled(false);
            later_button.setEnabled(true);
            later_button.setSelected(true);

            setUpBookingView();
        } else {

            Utility.printLog("laterBookingDate=" + laterBookingDate);

            now_button.setSelected(false);
            now_button.setEnabled(false);
            later_button.setEnabled(true);
            later_button.setSelected(true);
            setUpBookingView();

        }
    }


    /**
     * Asks the user for an email if the profile has none, otherwise opens the payment page
     */

    private void getUserProfile() {
        JSONObject params = new JSONObject();
        try {
            String dataandTime = new Utility().getCurrentGmtTime();
            params.put("ent_sess_token", session.getSessionToken());
            params.put("ent_dev_id", session.getDeviceId());
            params.put("ent_date_time", dataandTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getString(R.string.user_base_url) + "getProfile", params, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {

                // A profile with an empty email goes to MobileSigninActivity with FROM set to
                // PROFILE_EMAIL. Otherwise the payment page opens in a web view with request code
                // 0, and its result comes back to this fragment.
                GetMyProfileResponse response = new Gson().fromJson(result, GetMyProfileResponse.class);
                Utility.printLog("Success of getting user Info" + result);

                if (response.getEmail().equals("")) {
                    Intent mobileSignin = new Intent(getActivity(), MobileSigninActivity.class);
                    mobileSignin.putExtra("FROM", "PROFILE_EMAIL");
                    startActivity(mobileSignin);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                } else {
                    //call the webview with the params itself
                    Intent in = new Intent(getActivity(), WebViewActivity.class);
                    in.putExtra("URL", session.getPaymentUrl());
                    in.putExtra("PAYMENT", "1");
                    in.putExtra("TITLE", getResources().getString(R.string.payment_preference));
                    startActivityForResult(in, 0);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            }

            @Override
            public void onError(String error) {
                // The toast is skipped when the fragment is no longer attached, since getActivity
                // and getResources need a host.
                if (isAdded()) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.error_occured));
                }
            }
        });
    }


}
