package com.teltelix.passenger.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.teltelix.passenger.pojo.Vehicledata;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.squareup.picasso.Picasso;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequest;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;
import java.util.ArrayList;
import java.util.Timer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen fragment. It turns booking pushes into UI and session state, shows services and
 * fares for the selected car type, and fetches driver ETAs from the Google Distance Matrix and
 * HERE routing services.
 */
public class HomePageFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        View.OnClickListener, OnMapReadyCallback,
        LocationUtil.GetLocationListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
        OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {

    String distanceMatrixLat = "";
    String distanceMatrixLong = "";
    String originLatlongs = "";
    ArrayList<String> carTypeImagesForSelectedType = new ArrayList<>();
    ArrayList<String> unselectedImages = new ArrayList<>();
    private PubnubResponseNew filterResponse = new PubnubResponseNew();
    private Timer myTimer_publish;
    @SuppressLint("StaticFieldLeak")
    public static Activity mActivity;
    private SessionManager session;
    private Dialog mDialog;
    String imageUrlToSendToSurge;
    private double currentLatitude;
    private double currentLongitude;
    private String fareEstimate = "0.0";
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    int publishingTag = 1;
    private double carTypeWidth;
    private double carTypeHeight;
    private RelativeLayout rl_homepage_services_layout, rl_confirm_services_layout, rl_confirm_vehicles_layout, relative_confirmation_navigation;
    private RelativeLayout notification_layout;
    private LinearLayout allTypeLinearLayout, fare_quote_layout;
    private ArrayList<ServicesDataClass> allServicesForSelectedType;
    private TextView tv_homepage_service_name, tv_confirm_service_name, tv_confirm_fare, tv_confirm_vehicles_name, confirmation_title, Driver_on_the_way_txt;
    private TextView Appointment_location;
    private double driverCompareLat = 0.0, driverCompareLong = 0.0;
    private TextView notification_content;
    private View vw_homepage_pick_view, vw_homepage_drop_view;
    private RelativeLayout rl_homepage_drop_timeline, drop_layout;
    private Vehicledata defaultVehicleDetails;
    private ServicesDataClass defaultServiceDetails;
    private HomePageFragment homePageFragment;
    public static int distMatrixCount = 0;
    private EtaThread etaThread;
    private int durationOnTheWay;
    private String from_latitude, from_longitude;
    private Utility utility;
    private ArrayMap<Integer, TextView> sEtaTvOfAllTheTypes = new ArrayMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homePageFragment = this;
        // Static counter, reset every time a home fragment is created.
        distMatrixCount = 0;
        Utility.printLog("CONTROL INSIDE onCreate");
        // 1 is the idle publishing mode. The push receiver switches it to 3 while a booking is
        // active.
        publishingTag = 1;
        Utility.printLog("CONTROL INSIDE onCreate publishingTag " + publishingTag);
        // mActivity must already be assigned before this fragment is created. The session here and
        // the telephony lookup below both use it.
        session = new SessionManager(mActivity);
        // Sets the new-features flag to "1" only when no value is stored yet. An existing value is
        // left as is.
        if(TextUtils.isEmpty(session.getNewFeatures()))
        {
            session.setNewFeatures("1");

        }
        // Clears static navigation flags so a new home page does not inherit search, scroll or
        // confirmation state.
        VariableConstants.isComingFromSearch = false;
        VariableConstants.isComingFromScroll =  false;
        VariableConstants.CONFIRMATION_CALLED = false;
        mDialog = Utility.GetProcessDialog(getActivity());
        // call listener
        PhoneCallListener phoneListener = new PhoneCallListener();
        TelephonyManager telephonyManager = (TelephonyManager) mActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Listens for call state changes. The listener's callback does nothing.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        //end of call listener
        filter = new IntentFilter();
        filter.addAction("com.pinkdriver.passenger.push");
        // The filter and receiver are only built here; they are not registered in this method.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // The first matching extra decides the branch. The towing check at the end runs
                // independently for every intent.
                if (intent.getStringExtra("VEH_KEY") != null) {
                    Utility.printLog("key from vehicle data " + intent.getStringExtra("VEH_KEY"));
                    // defaultVehicleDetails must be non-null before a vehicle push arrives.
                    defaultVehicleDetails.setKey(intent.getStringExtra("VEH_KEY"));
                    defaultVehicleDetails.setMake(intent.getStringExtra("VEH_MAKE"));
                    defaultVehicleDetails.setModel(intent.getStringExtra("VEH_MODEL"));
                    defaultVehicleDetails.setColor(intent.getStringExtra("VEH_COLOR"));
                    defaultVehicleDetails.setYear(intent.getStringExtra("VEH_YEAR"));

                    // Builds "year make model color" from the non-null parts, space separated. If
                    // the year is null, the name starts with a space: make "A" and model "B" give
                    // " A B".
                    String carName = "";

                    if (defaultVehicleDetails.getYear() != null) {
                        carName = defaultVehicleDetails.getYear();
                    }

                    if (defaultVehicleDetails.getMake() != null) {
                        carName = carName + " " + defaultVehicleDetails.getMake();
                    }

                    if (defaultVehicleDetails.getModel() != null) {
                        carName = carName + " " + defaultVehicleDetails.getModel();
                    }

                    if (defaultVehicleDetails.getColor() != null) {
                        carName = carName + " " + defaultVehicleDetails.getColor();
                    }
                    tv_confirm_vehicles_name.setText(carName);

                } else if (intent.getStringExtra("ACTION_FOR_CANCELLED") != null) {
                    // Only cancellation code "10" is logged to analytics. Analytics errors are
                    // swallowed so the receiver keeps running.
                    if (intent.getStringExtra("ACTION_FOR_CANCELLED").equals("10")) {
                        try{
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                            Bundle bundle = new Bundle();
                            bundle.putString("item_category", "BookingCancelled");
                            bundle.putString("Cancellationreason", intent.getStringExtra("REASON_FOR_CANCELLED"));
                            mFirebaseAnalytics.logEvent("select_content", bundle);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                } else if (intent.getStringExtra("ACTION_FOR_CARD_FAILED") != null) {

                    // Only card-failure code "4" shows the alert.
                    if (intent.getStringExtra("ACTION_FOR_CARD_FAILED").equals("4")) {
                        ShowAlertForCardFailed(intent.getStringExtra("REASON_FOR_CARD_FAILED"));
                    }

                } else {


                    // Booking states are checked in order: on the way, arrived, trip begun,
                    // invoice, admin notice. The first true one wins. The first three branches
                    // rewrite the other flags so only the matching state stays set.
                    if (session.isDriverOnWay()) {
                        session.setDriverOnWay(true);
                        Utility.printLog("set as true Homepage push 6");
                        session.setDriverArrived(false);
                        session.setTripBegin(false);
                        session.setInvoiceRaised(false);
                        publishingTag = 3;
                        // Starts publishing only when no timer exists, so repeated pushes don't
                        // stack timers.
                        if (myTimer_publish == null)
                            startPublishingWithTimer(0);
                    } else if (session.isDriverOnArrived()) {
                        session.setDriverOnWay(false);
                        Utility.printLog("set as false Homepage push  7");
                        session.setDriverArrived(true);
                        session.setTripBegin(false);
                        session.setInvoiceRaised(false);
                        // getResources needs the fragment attached, so the text is set only then.
                        // The visibility change below is not guarded.
                        if (getActivity() != null && isAdded()) {
                            Driver_on_the_way_txt.setText(getResources().getString(2131689668));
                            confirmation_title.setText(getResources().getString(2131689668));
                        }
                        relative_confirmation_navigation.setVisibility(View.VISIBLE);
                        publishingTag = 3;
                        if (myTimer_publish == null)
                            startPublishingWithTimer(0);
                    } else if (session.isTripBegin()) {
                        session.setDriverOnWay(false);
                        Utility.printLog("set as false push Homepage 7");
                        session.setDriverArrived(false);
                        session.setTripBegin(true);
                        session.setInvoiceRaised(false);
                        relative_confirmation_navigation.setVisibility(View.VISIBLE);
                        publishingTag = 3;
                        if (myTimer_publish == null)
                            startPublishingWithTimer(0);
                    } else if (session.isInvoiceRaised()) {
                        Utility.printLog("onResume INSIDE push DriverInvoiceRaised");
                        publishingTag = 3;
                        if (myTimer_publish == null)
                            startPublishingWithTimer(0);
                    } else if (session.getNotificationFromAdmin()) {
                        Utility.printLog("push notification ");
                        showPopupForOneButton(VariableConstants.PUSH_MESSAGE);
                        // Cleared after display so the same admin message is not shown again.
                        // cancelAll removes every notification this app posted.
                        VariableConstants.PUSH_MESSAGE = "";
                        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null)
                            notificationManager.cancelAll();
                    }
                }

                if (intent.getStringExtra("ACTION_FOR_TOWING") != null) {
                    // Reveals the drop fields in addition to whatever the branch above did.
                    drop_layout.setVisibility(View.VISIBLE);
                    vw_homepage_drop_view.setVisibility(View.VISIBLE);
                    rl_homepage_drop_timeline.setVisibility(View.VISIBLE);
                    vw_homepage_pick_view.setVisibility(View.VISIBLE);

                }
            }
        };


    }
    /**
     * pos must be a valid index into filterResponse types, and that type's service id must be
     * non-null.
     */
    private void setServicesBar(int pos) {
        // A blank service id means the type has no services. Service and vehicle bars are hidden,
        // the fare quote is shown, and the default service and fare are reset to empty and "0.0".
        if (filterResponse.getTypes().get(pos).getServiceId().trim().isEmpty()) {

            rl_homepage_services_layout.setVisibility(View.GONE);
            rl_confirm_services_layout.setVisibility(View.GONE);
            rl_confirm_vehicles_layout.setVisibility(View.GONE);
            fare_quote_layout.setVisibility(View.VISIBLE);

            defaultServiceDetails.setId("");
            defaultServiceDetails.setServiceName("");
            defaultServiceDetails.setPrice("");
            defaultServiceDetails.setServiceType("");
            fareEstimate = "0.0";
            Appointment_location.setText(getResources().getString(2131689825));
        } else {
            rl_confirm_services_layout.setVisibility(View.VISIBLE);
            fare_quote_layout.setVisibility(View.GONE);

            tv_homepage_service_name.setText(filterResponse.getTypes().get(pos).getServiceName());
            Utility.printLog("setting of fare onresume ");
            // Service type "2" shows its fixed total amount; other types show a placeholder
            // string. Once a fare estimate has been fetched, type "2" text is left alone.
            if (!VariableConstants.FARE_ESTIMATE_CALLED) {
                if (filterResponse.getTypes().get(pos).getServiceType().equalsIgnoreCase("2")) {
                    // parseDouble throws if the total amount is not numeric.
                    Utility.setCurrencyDirection(tv_confirm_fare, getActivity(), utility.round(Double.parseDouble(filterResponse.getTypes().get(pos).getTotalAmount())));
                } else {
                    tv_confirm_fare.setText(getString(2131689713));
                }
            } else {
                if (!filterResponse.getTypes().get(pos).getServiceType().equalsIgnoreCase("2")) {
                    tv_confirm_fare.setText(getString(2131689713));
                }
            }

            tv_confirm_service_name.setText(filterResponse.getTypes().get(pos).getServiceName());
            // Rebuilt from every type in filterResponse, not just the one at pos.
            allServicesForSelectedType.clear();

            for (int i = 0; i < filterResponse.getTypes().size(); i++) {
                ServicesDataClass dataClass = new ServicesDataClass();

                dataClass.setId(filterResponse.getTypes().get(i).getServiceId());
                dataClass.setServiceName(filterResponse.getTypes().get(i).getServiceName());
                dataClass.setServiceType(filterResponse.getTypes().get(i).getServiceType());
                dataClass.setPrice(filterResponse.getTypes().get(i).getTotalAmount());

                allServicesForSelectedType.add(dataClass);
            }
            Utility.printLog("default service type " + filterResponse.getTypes().get(pos).getServiceType());
            defaultServiceDetails.setId(filterResponse.getTypes().get(pos).getServiceId());
            defaultServiceDetails.setServiceName(filterResponse.getTypes().get(pos).getServiceName());
            defaultServiceDetails.setServiceType(filterResponse.getTypes().get(pos).getServiceType());
            // Keeps the raw total string for the selected type.
            fareEstimate = filterResponse.getTypes().get(pos).getTotalAmount();
            Appointment_location.setText(getResources().getString(2131689824));
        }

    }
    private void showPopupForOneButton(String s) {
        // Clears the admin-notification flag first so the receiver's admin branch does not fire
        // again for this message.
        session.isPushNotificationFromAdmin(false);
        notification_layout.setVisibility(View.VISIBLE);
        // Turns literal backslash-n sequences into line breaks: "Hi\\nThere" shows as two lines.
        notification_content.setText(s.replace("\\n", "\n"));
    }

    void getEtaHomePage() {

        // Writes the shared getEtaUrl field before etaThread runs. Destinations are the user's
        // current position.
        getEtaUrl = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" + originLatlongs
                + "&destinations=" + currentLatitude + "," + currentLongitude + "&mode=driving&key="
                + session.getServerKey();

        if (Utility.isNetworkAvailable(getActivity())) {
            Utility.printLog("eta called 2 size " + sEtaTvOfAllTheTypes.size());
            etaThread.run();
        } else {
            Utility.showToast(getActivity(), getString(2131689776));
        }
        // Reported whether or not the network was available, so offline attempts are counted too.
        UpdateGoogleCallsOnServer("distance_matrix_googleapi_homepage_android_call1",session.getSid());
        Utility.printLog("Distance matrix call executed on home page distance_matrix_googleapi_homepage_android_call1");
    }

    void getEtaHomePageBookingView() {
        // Same as getEtaHomePage, but the destination is the booking pickup point.
        getEtaUrl = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" + originLatlongs
                + "&destinations=" + from_latitude + "," + from_longitude + "&mode=driving&key="
                + session.getServerKey();

        if (Utility.isNetworkAvailable(getActivity())) {
            Utility.printLog("eta called 2 size " + sEtaTvOfAllTheTypes.size());
            etaThread.run();
        } else {
            Utility.showToast(getActivity(), getString(2131689776));
        }
        UpdateGoogleCallsOnServer("distance_matrix_googleapi_homepage_android_call2",session.getSid());
        Utility.printLog("Distance matrix call executed on home page distance_matrix_googleapi_homepage_android_call2");
    }

    void getEtaHomePageBookingViewHereAPI() {
        // Fastest car route with traffic, departing now, from the driver origins to the pickup
        // point.
        String url = "https://route.api.here.com/routing/7.2/calculateroute.json?waypoint0=" + originLatlongs
                + "&waypoint1=" + from_latitude + "," + from_longitude
                + "&mode=fastest%3Bcar%3Btraffic%3Aenabled&app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE&departure=now";
        Utility.printLog( url);
        OkHttpRequest.doJsonRequest(url, new OkHttpRequest.JsonRequestCallback() {

            @Override
            public void onSuccess(String ETADistMatrix) {
                // A null body is ignored, with no fallback and no title change.
                if (null != ETADistMatrix) {
                    try {
                        Utility.printLog("Distance matrix call executed for here API");
                        JSONObject ETADistMatrix_jobjt = new JSONObject(ETADistMatrix);
                        JSONObject response_obj = ETADistMatrix_jobjt.getJSONObject("response");
                        JSONArray route_array = response_obj.getJSONArray("route");

                        // Only the first route is used. An empty route array throws here and takes
                        // the Google fallback in the catch below.
                        JSONObject route_object = route_array.getJSONObject(0);
                        JSONObject summary_obj = route_object.getJSONObject("summary");
                        String travelTime = summary_obj.getString("travelTime");// unit is in seconds, convert into minutes
                        // The HERE travelTime is in seconds, and integer division floors it to
                        // whole minutes. For example, 125 s gives 2 and 59 s gives 0.
                        durationOnTheWay =  Integer.parseInt(travelTime) / 60;


                        // Clamp to at least 1 so the title never shows a 0-minute ETA.
                        if(durationOnTheWay == 0)
                            durationOnTheWay =1;
                        Utility.printLog("home page distance_matrix_android_here_api travelTime = " + travelTime + " and durationOnTheWay =  " + durationOnTheWay
                                + " and driver lat-long = " + driverCompareLat  + "," + driverCompareLong + " and drop point = "
                                + distanceMatrixLat + "," + distanceMatrixLong);

                        if (session.isTripBegin()) {
                            // Durations over 10 minutes get one suffix string; 10 or less get the
                            // other.
                            if (durationOnTheWay > 10)
                                confirmation_title.setText(getString(2131689654) + " " + durationOnTheWay + " " + getString(2131689760));
                            else
                                confirmation_title.setText(getString(2131689654) + " " + durationOnTheWay + " " + getString(2131689758));

                        } else {
                            if (durationOnTheWay > 10)
                                confirmation_title.setText(getString(2131689667) + " " + durationOnTheWay + " " + getString(2131689760));
                            else
                                confirmation_title.setText(getString(2131689667) + " " + durationOnTheWay + " " + getString(2131689758));

                        }


                    } catch (Exception e) {
                        // Any parse failure falls back to the Google Distance Matrix for the same
                        // pickup. The failure is reported against the booking id.
                        e.printStackTrace();
                        Utility.printLog("Distance matrix call executed for Google API distance_matrix_android_googleapi_crash1");
                        getEtaHomePageBookingView();
                        UpdateGoogleCallsOnServer("distance_matrix_android_googleapi_crash1",session.getBookingId());
                    }
                }

            }

            @Override
            public void onError(String error) {
                // A request error takes the same Google fallback as a parse failure.
                Utility.printLog("Here API error "+error);
                Utility.printLog("Distance matrix call executed for Google API distance_matrix_android_googleapi_crash2");
                getEtaHomePageBookingView();
                UpdateGoogleCallsOnServer("distance_matrix_android_googleapi_crash2",session.getBookingId());
            }
        });
    }

    // Shows the selected image for the car type at the given position
    public void plotImageForType(String position) {
        // position is a numeric string that indexes both the layout children and
        // carTypeImagesForSelectedType. A non-numeric value throws.
        ImageView imageView = (ImageView) allTypeLinearLayout.getChildAt(Integer.parseInt(position))
                .findViewById(com.karumi.dexter.R.id.image);
        // Also stores the URL in imageUrlToSendToSurge.
        String imageUrl = imageUrlToSendToSurge = carTypeImagesForSelectedType.get(Integer.parseInt(position));
        // Loads at twice the measured type size, truncated to ints: 40.5 x 30 becomes 81 x 60.
        Picasso.with(getActivity()).load(imageUrl).resize((int) (carTypeWidth * 2.0), (int) (carTypeHeight * 2.0)).into(imageView);
        imageView.setBackgroundColor(ContextCompat.getColor(mActivity, 2131099678));
    }

    // Shows the unselected image and text colours for the car type at the given position
    public void plotImageForUnselectType(int position) {
        View typeView = allTypeLinearLayout.getChildAt(position);
        ImageView imageView = (ImageView) typeView.findViewById(com.karumi.dexter.R.id.image);
        TextView nameText = (TextView) typeView.findViewById(com.karumi.dexter.R.id.text);
        TextView etaText = (TextView) typeView.findViewById(2131297019);
        nameText.setTextColor(getResources().getColor(2131099907));
        etaText.setTextColor(getResources().getColor(2131099907));
        // unselectedImages must line up index-for-index with the layout children.
        String imageUrl = unselectedImages.get(position);
        Picasso.with(getActivity()).load(imageUrl).resize((int) (carTypeWidth * 2.0), (int) (carTypeHeight * 2.0)).into(imageView);
        imageView.setBackgroundColor(ContextCompat.getColor(mActivity, 2131099902));
    }

    /**
     * Written by both Google ETA methods just before etaThread runs.
     */
    private String getEtaUrl = "";

    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
        }
    }

}
