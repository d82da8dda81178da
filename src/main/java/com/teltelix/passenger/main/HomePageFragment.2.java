package com.teltelix.passenger.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.DriverMarkerData;
import com.teltelix.passenger.pojo.GetAppointmentDetails;
import com.teltelix.passenger.pojo.ServicesClass;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.squareup.picasso.Picasso;
import com.dalvetra.utilities.BitmapCustomMarker;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.PicassoMarker;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen fragment that shows the map, vehicle types, nearby drivers and the live booking
 * state. It is also its own listener for map camera, map ready, location, date/time picker, click
 * and the two "done" callbacks, so detaching a map listener detaches this fragment.
 */
public class HomePageFragment extends Fragment implements
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback,LocationUtil.GetLocationListener,
        OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {

    /**
     * Static, so every instance of this fragment shares the same root view. Snackbars raised from
     * message handling are attached to it.
     */
    @SuppressLint("StaticFieldLeak")
    private static View view;
    /**
     * Static, so it holds whichever Activity was stored last. It is used to relaunch MainActivity
     * when a no-booking status arrives while the distance/time panel is showing.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity mActivity;
    /**
     * Static and shared by all instances. Each time the vehicle type set changes, one true entry
     * is inserted per type index.
     */
    public static ArrayList<Boolean> markerPlotingFirstTime = new ArrayList<Boolean>();
    public GoogleMap googleMap;
    public TextView textForTip;
    ImageView shadow_icon;
    ImageView currenct_location_button;
    HorizontalScrollView scrollView;
    public TextView driverTip;
    TextView drivvehicalrating;
    private TextView Driver_on_the_way_txt,Driver_Car_Num,Driver_Name,confirmation_title,etatv,current_address_for_confirmation;
    private TextView service_appr_amount_val,drivsnd,Dropoff_Location_Address,tv_homepage_company_name;
    private boolean isNotAvailableArea;
    private LinearLayout non_booking_ll,fare_quote_layout,allTypeLinearLayout,pickup,promo_code_layout,tip_layout;
    private RelativeLayout rl_address,drop_layout,Rl_distance_time,relative_confirmation_navigation,rl_homepage_drop_timeline;
    private Button now_button,later_button;
    private ImageButton btn_back,btn_hamburger_ib;
    private ImageView currenct_satellite_button,fav_icon,traffic_button;
    /**
     * Stays null until a later date is picked. A null value counts as "no later booking" when
     * deciding whether to leave the confirmation screen.
     */
    private String laterBookingDate = null;
    private SessionManager session;
    private Timer etaTimer;
    private Timer myTimer;
    private Timer myTimer_publish;
    private int colourForPathPlot;
    private BitmapCustomMarker driverOnTheWAyCustomMarker;
    private double driverCarWidth, driverCarHeight;
    private PicassoMarker driverMarker;
    private Marker pickMarker;
    private Polyline polylineFinal;
    private Dialog mandatoryFieldPopup;
    private ServicesDataClass defaultServiceDetails;
    private double currentLatitude, currentLongitude;
    private String from_latitude, from_longitude, to_latitude, to_longitude;
    private ArrayList<String> previousTypeIdslist;
    /**
     * At most one of these is non-empty. Surge price wins, and sub price is cleared whenever surge
     * is set.
     */
    private String surgePrice = "", subPrice = "";
    private String towingStatus = "";
    private View vw_homepage_drop_view,vw_homepage_pick_view;
    /**
     * Location string of the first chosen driver from the last type scan. An empty value means no
     * driver was chosen, and availability is then not recomputed.
     */
    String originLatlongs = "";
    private ArrayMap<String, DriverMarkerData> driverMarkerDataHashMap = new ArrayMap<String, DriverMarkerData>();
    private ArrayList<String> nearestDrivers = new ArrayList<String>();
    ArrayList<String> carTypeImagesForSelectedType = new ArrayList<String>();
    int typeSize = 0;
    private boolean isNow_button_clicked = false;
    ArrayList<String> unselectedImages = new ArrayList<String>();
    ArrayList<String> carName = new ArrayList<String>();
    /**
     * "-1" means no vehicle type has been chosen yet. No received service id is expected to match
     * it, so the first type list always resets the selection.
     */
    private String current_master_type_id = "-1";
    private PubnubResponseNew filterResponse = new PubnubResponseNew();
    /**
     * The message handling in this method sets this to either 1 or 3. A booking event for the
     * current booking id sets 3, and a no-booking status or an invoice sets it back to 1.
     */
    int publishingTag = 1;
    private ArrayList<LatLng> pointsCordinatesPolyline = new ArrayList<LatLng>();
    private String eta_latitude = "";
    private String eta_longitude = "";
    /**
     * ETA text views keyed by position in the type list. The map is rebuilt on every type scan.
     */
    private ArrayMap<Integer, TextView> sEtaTvOfAllTheTypes = new ArrayMap<Integer, TextView>();

    /**
     * Handles one pubnub message. A null message is ignored. The "a" field chooses the handler: 4
     * = full appointment details, 6/7/8 = driver on the way / arrived / journey started, 9 =
     * invoice, 10 = cancelled, 11 = hide tip, 55 = wallet balance, 2 = vehicle types and nearby
     * drivers. Any other value does nothing.
     */
    private void methodAfterGettingResponse(String data) {
        Utility.printLog("successcallback from pubnub  " + data);
        Utility.printLog("successcallback from pubnub booking id  " + session.getBookingId());

        if (data != null) {
            try {
                JSONObject jobj = new JSONObject(data);
                // Error 405 is checked before the status switch. A card failure stops all further
                // handling of this message, whatever its "a" value.
                if(jobj.has("errNum") && jobj.getString("errNum").equals("405")){
                    ShowAlertForCardFailed(getResources().getString(R.string.card_error));
                    return;
                }
                /**
                 *  BASED ON STATUS RESPONSES FROM PUBNUB SUBSCRIBERS
                 */
                switch (new JSONObject(data).getString("a")) {
                    /**
                     * Appointment details of the current booking
                     */
                    case "4": {
                        // The raw details are stored first. The on-the-way, arrived and
                        // journey-started UI updates below only run while this stored value is
                        // non-empty, and a status 2 with no booking clears it again.
                        session.setBookingReponseFromPubnub(data);
                        GetAppointmentDetails details = new Gson().fromJson(data, GetAppointmentDetails.class);
                        // A type id of "0" keeps the previously stored car type id instead of
                        // overwriting it.
                        if (!details.getData().getTypeId().equals("0")) {
                            session.setCarTypeId(details.getData().getTypeId());
                        }
                        session.setMid(details.getData().getMid());
                        current_address_for_confirmation.setVisibility(View.VISIBLE);
                        relative_confirmation_navigation.setBackgroundColor(getResources().getColor(R.color.app_white));
                        current_address_for_confirmation.setText(removeNullFromAddress(details.getData().getAddr1()));
                        session.storeBookingId(details.getData().getBid());
                        // An empty drop address leaves the previous drop text on screen.
                        if (!details.getData().getDropAddr1().equals("")) {
                            Dropoff_Location_Address.setText(removeNullFromAddress(details.getData().getDropAddr1()));
                        }
                        session.storeShareLink(details.getData().getShare());
                        session.storeDocPH(details.getData().getMobile());
                        session.setSelectedImage(details.getData().getCarMapImage());
                        session.storeDocPic(details.getData().getpPic());
                        session.storePickuplat(details.getData().getPickLat());
                        session.storePickuplng(details.getData().getPickLong());
                        session.storeDropofflat(details.getData().getDesLat());
                        session.storeDropofflng(details.getData().getDesLong());
                        session.setPickUpAddress(details.getData().getAddr1());
                        session.storeDriverRating(details.getData().getR());
                        session.storeCurrentAptChannel(details.getData().getChn());
                        session.setCurrencySymbol(details.getData().getCurrencySymbol());
                        session.setCurrencyType(details.getData().getCurrencyType());
                        session.setDistanceParam(details.getData().getDistanceParameter());
                        session.storeOutstandings(details.getData().getoutstandings());
                        if (!TextUtils.isEmpty(details.getData().getAppt_type())) {
                            session.setAppointmentType(details.getData().getAppt_type());
                        }
                        // colour | plate number
                        Driver_Car_Num.setText((details.getData().getColor() != null
                                && !details.getData().getColor().equalsIgnoreCase("No Color")
                                && !details.getData().getColor().isEmpty()
                                ? details.getData().getColor().toUpperCase() : "")
                                + (details.getData().getPlateNo() != null && !details.getData().getPlateNo().isEmpty()
                                ? " | " + details.getData().getPlateNo() : ""));
                        // Empty when there is neither a usable colour nor a plate number. For
                        // colour "red" and plate "AB12" the text is "RED | AB12". With only the
                        // plate it becomes " | AB12". The view is hidden here and never made
                        // visible again in this method.
                        if (Driver_Car_Num.getText().toString().isEmpty()) {
                            Driver_Car_Num.setVisibility(View.GONE);
                        }
                        // make | model
                        Driver_Name.setText((details.getData().getMake() != null
                                && !details.getData().getMake().equalsIgnoreCase("No Make")
                                && !details.getData().getMake().isEmpty()
                                ? details.getData().getMake().toUpperCase() : "")
                                + (details.getData().getModel() != null
                                && !details.getData().getModel().equalsIgnoreCase("No Model")
                                && !details.getData().getModel().isEmpty()
                                ? " | " + details.getData().getModel() : ""));
                        // Same rule for make and model. For make "toyota" and model "Camry" the
                        // text is "TOYOTA | Camry". The literal "No Make" and "No Model" values
                        // count as missing.
                        if (Driver_Name.getText().toString().isEmpty()) {
                            Driver_Name.setVisibility(View.GONE);
                        }
                        // The dialog is built for every details message, but it is only shown in
                        // the no-promo branch when no fare has been shown or stored yet.
                        Dialog dialog = Utility.showPopupWithOneButton(getActivity());
                        ((TextView) dialog.findViewById(2131296987)).setText(getString(2131689751));
                        TextView dialogMessage = (TextView) dialog.findViewById(2131296970);
                        session.storeAptDate(details.getData().getApptDt());
                        session.storeDocName(details.getData().getfName() + " " + details.getData().getlName());
                        drivsnd.setText(session.getDocName());
                        // The fare display depends on two things: whether a promo code is active,
                        // and whether a fare is already stored. With a promo code and no stored
                        // fare, a new estimate is requested and the drawn route points are reset.
                        // Every shown amount is rounded, so "12.6" is displayed as "QAR 13".
                        if (!TextUtils.isEmpty(details.getData().getApproximateFair())) {
                            if (!session.getPromocode().equals("")) {
                                if (TextUtils.isEmpty(session.getApproximateFare())) {
                                    pointsCordinatesPolyline = new ArrayList<LatLng>();
                                    getFareEstimate();
                                } else if (!TextUtils.isEmpty(session.getApproximateFare())) {
                                    // In this branch the outstanding amount must be a whole-number
                                    // string, because Integer.parseInt takes "3" but not "3.5".
                                    // Only JSONException is caught around this method.
                                    if (Integer.parseInt(session.getOutstandings()) > 0) {
                                        service_appr_amount_val.setText("QAR "
                                                + Math.round(Float.parseFloat(session.getApproximateFare()))
                                                + "(" + getResources().getString(2131689800) + " : "
                                                + session.getOutstandings() + ")");
                                    } else {
                                        service_appr_amount_val.setText("QAR "
                                                + Math.round(Float.parseFloat(session.getApproximateFare())));
                                    }
                                }
                            } else if (TextUtils.isEmpty(session.getApproximateFare())) {
                                // Appointment type "1" uses one message. Type "2" uses another
                                // message followed by the appointment date. Any other type leaves
                                // the dialog message unchanged.
                                if (session.getAppointmentType().equals("1")) {
                                    dialogMessage.setText(getString(2131689660));
                                } else if (session.getAppointmentType().equals("2")) {
                                    dialogMessage.setText(getString(2131689661) + " " + details.getData().getApptDt());
                                }
                                // The popup only appears the first time, while no fare is shown
                                // and none is stored. Later details messages fall into the
                                // branches that already have a stored fare.
                                if (service_appr_amount_val.getText().toString().equals("")
                                        && TextUtils.isEmpty(session.getApproximateFare())) {
                                    dialog.show();
                                }
                                pointsCordinatesPolyline = new ArrayList<LatLng>();
                                // The fare from the details replaces the empty stored fare and is
                                // shown only if it is non-empty.
                                session.storeApproximateFare(details.getData().gettotalApproxFare());
                                if (!TextUtils.isEmpty(session.getApproximateFare())) {
                                    service_appr_amount_val.setText("QAR "
                                            + Math.round(Float.parseFloat(session.getApproximateFare())));
                                }
                            } else if (!TextUtils.isEmpty(session.getApproximateFare())) {
                                // This branch parses outstandings as a float and rounds it. Fare
                                // "120.4" with outstandings "15.6" shows "QAR 120" and, on a new
                                // line, the label with 16.
                                if (Float.parseFloat(session.getOutstandings()) > 0.0F) {
                                    service_appr_amount_val.setText("QAR "
                                            + Math.round(Float.parseFloat(session.getApproximateFare()))
                                            + "\n(" + getResources().getString(2131689800) + " : "
                                            + Math.round(Float.parseFloat(session.getOutstandings())) + ")");
                                } else {
                                    service_appr_amount_val.setText("QAR "
                                            + Math.round(Float.parseFloat(session.getApproximateFare())));
                                }
                            }
                        }
                        session.setTipType(details.getData().getTip_type());
                        if (session.getDriverRating() != null) {
                            drivvehicalrating.setText(session.getDriverRating());
                        }
                        currenct_location_button.setVisibility(View.GONE);
                        currenct_satellite_button.setVisibility(View.GONE);
                        traffic_button.setVisibility(View.GONE);
                        promo_code_layout.setVisibility(View.GONE);
                        fav_icon.setVisibility(View.GONE);
                        rl_address.setVisibility(View.VISIBLE);
                        btn_hamburger_ib.setVisibility(View.VISIBLE);
                        btn_back.setVisibility(View.GONE);
                        shadow_icon.setVisibility(View.GONE);
                        // Once a booking exists the map is cleared and this fragment stops
                        // receiving camera move and idle callbacks. The camera moves below and
                        // later driver plotting therefore do not run the pickup-selection
                        // handlers.
                        try {
                            if (googleMap != null) {
                                googleMap.clear();
                                googleMap.setOnCameraMoveStartedListener(null);
                                googleMap.setOnCameraIdleListener(null);
                            }
                        } catch (IllegalArgumentException e) {
                            Utility.showToast(getActivity(), e.getMessage());
                        }
                        // Pickup coordinates are only used when both are non-empty. They must then
                        // parse as doubles.
                        if (!session.getPickuplat().equals("") && !session.getPickuplng().equals("")) {
                            LatLng pickupLatLng = new LatLng(Double.parseDouble(session.getPickuplat()),
                                    Double.parseDouble(session.getPickuplng()));
                            if (googleMap != null) {
                                // moveCamera jumps straight to the pickup at zoom 16. The animate
                                // call aims at the same target, so no visible travel is expected.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickupLatLng, 16.0F));
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pickupLatLng, 16.0F));
                            }
                        }
                        // Towing status "0" hides the whole drop section. Every other value shows
                        // it.
                        if (details.getData().getTowingStatus().equals("0")) {
                            drop_layout.setVisibility(View.GONE);
                            vw_homepage_drop_view.setVisibility(View.GONE);
                            rl_homepage_drop_timeline.setVisibility(View.GONE);
                            vw_homepage_pick_view.setVisibility(View.GONE);
                        } else {
                            drop_layout.setVisibility(View.VISIBLE);
                            vw_homepage_drop_view.setVisibility(View.VISIBLE);
                            rl_homepage_drop_timeline.setVisibility(View.VISIBLE);
                            vw_homepage_pick_view.setVisibility(View.VISIBLE);
                        }
                        // Kept so later code in the fragment can read the towing status of this
                        // booking.
                        towingStatus = details.getData().getTowingStatus();
                        // Status "2" changes the ETA label and hides the company name. All other
                        // statuses show the company name.
                        if (details.getData().getTowingStatus().equals("2")) {
                            etatv.setText(getString(2131689900));
                            tv_homepage_company_name.setVisibility(View.GONE);
                        } else {
                            etatv.setText(getString(2131689901));
                            // The string "null" and "0" are treated as no company name. The view
                            // is still made visible, keeping any earlier text.
                            if (details.getData().getCompanyName() != null
                                    && !details.getData().getCompanyName().equalsIgnoreCase("null")
                                    && !details.getData().getCompanyName().equals("0")) {
                                tv_homepage_company_name.setText(details.getData().getCompanyName());
                            }
                            tv_homepage_company_name.setVisibility(View.VISIBLE);
                        }
                        // Rebuilds the booking screen from the full details, using the same status
                        // codes as the top-level 6, 7, 8 and 9 messages. In each branch exactly
                        // one of on-the-way, arrived and trip-begun is set true, and
                        // invoice-raised stays false.
                        switch (details.getData().getStatus()) {
                            case "6":
                                session.setDriverOnWay(true);
                                Utility.printLog("set as true Homepage 6");
                                session.setDriverArrived(false);
                                session.setTripBegin(false);
                                session.setInvoiceRaised(false);
                                // Sets the path colour before plotting, so the route drawn for
                                // this status uses the on-the-way colour.
                                colourForPathPlot = getResources().getColor(R.color.driver_on_the_way_path);
                                if (!session.getBookingReponseFromPubnub().equals("")) {
                                    onTheWayUIUpdate();
                                }
                                plotCarImageWithTrack(details.getData().getDriverLat(), details.getData().getDriverLong(), "6");
                                break;
                            case "7":
                                Utility.printLog("INSIDE DRIVER REACHED: 7 message=" + data);
                                session.setDriverOnWay(false);
                                Utility.printLog("set as false Homepage 7");
                                session.setDriverArrived(true);
                                session.setTripBegin(false);
                                // The route to the pickup is finished, so collected polyline
                                // points are dropped before the car is plotted at the pickup.
                                pointsCordinatesPolyline = new ArrayList<LatLng>();
                                session.setInvoiceRaised(false);
                                Driver_on_the_way_txt.setText(getResources().getString(R.string.homepage_driver_arrived));
                                confirmation_title.setText(getResources().getString(R.string.homepage_driver_arrived));
                                relative_confirmation_navigation.setVisibility(View.VISIBLE);
                                pickup.clearAnimation();
                                if (!session.getBookingReponseFromPubnub().equals("")) {
                                    onArrivedUIUpdate();
                                }
                                plotCarImageWithTrack(details.getData().getDriverLat(), details.getData().getDriverLong(), "7");
                                break;
                            case "8":
                                // Tip type "0" means tips are off, and the tip panel stays hidden.
                                if (!session.getTipType().equals("0")) {
                                    tip_layout.setVisibility(View.VISIBLE);
                                }
                                session.setDriverOnWay(false);
                                Utility.printLog("set as false Homepage 8");
                                session.setDriverArrived(false);
                                session.setTripBegin(true);
                                session.setInvoiceRaised(false);
                                // A default service is only taken from the booking when none is
                                // set or its type is null, "null" or empty. The updated services
                                // list must then hold at least one entry.
                                if (defaultServiceDetails == null
                                        || defaultServiceDetails.getServiceType() == null
                                        || defaultServiceDetails.getServiceType().equalsIgnoreCase("null")
                                        || defaultServiceDetails.getServiceType().isEmpty()) {
                                    setDefaulteService((ServicesClass) details.getData().getUpdatedServices().get(0));
                                }
                                if (details.getData().getTowingStatus().equals("2")) {
                                    Driver_on_the_way_txt.setText(getResources().getString(2131689935));
                                    confirmation_title.setText(getResources().getString(2131689935));
                                }
                                relative_confirmation_navigation.setVisibility(View.VISIBLE);
                                colourForPathPlot = getResources().getColor(R.color.journey_started_path);
                                fare_quote_layout.setVisibility(View.GONE);
                                // Tip type "1" shows the value as a percentage, for example "10"
                                // is shown as "10 %". Type "2" shows the raw value. In both cases
                                // the value must parse as a double and be above zero.
                                if (session.getTipType().equals("1")
                                        && Double.parseDouble(details.getData().getTipPercent()) > 0.0) {
                                    driverTip.setText(details.getData().getTipPercent() + " %");
                                    textForTip.setVisibility(View.VISIBLE);
                                    driverTip.setTextSize(12.0F);
                                } else if (session.getTipType().equals("2")
                                        && Double.parseDouble(details.getData().getTipPercent()) > 0.0) {
                                    textForTip.setVisibility(View.VISIBLE);
                                    driverTip.setTextSize(12.0F);
                                    driverTip.setText(details.getData().getTipPercent());
                                }
                                if (!session.getBookingReponseFromPubnub().equals("")) {
                                    onJourneyStartedUIUpdate();
                                }
                                plotCarImageWithTrack(details.getData().getDriverLat(), details.getData().getDriverLong(), "8");
                                break;
                            /**
                             * Invoice raised: navigate to the invoice page
                             */
                            case "9": {
                                // An invoice ends the booking. Publishing goes back to tag 1, the
                                // ETA timer is stopped, the invoice screen opens with the raw
                                // message, and the host activity is finished.
                                publishingTag = 1;
                                if (etaTimer != null)
                                {
                                    etaTimer.cancel();
                                    etaTimer = null;
                                }
                                Utility.printLog("invoice data 0" + data);

                                Intent intent = new Intent(getActivity(), InvoiceActivity.class);
                                intent.putExtra("INVOICE_DATA", data);
                                startActivity(intent);
                                getActivity().finish();
                                // Publishing restarts immediately only when no publish timer is
                                // already running.
                                if (myTimer_publish == null) {
                                    startPublishingWithTimer(0);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    /**
                     * Travel Mode , Status : 6 ( Request accepted )
                     */
                    case "6":
                        // Both timers are stopped before the on-the-way state is applied, so no
                        // earlier scheduled work runs alongside the tracking that follows.
                        if (myTimer_publish != null) {
                            myTimer_publish.cancel();
                            myTimer_publish = null;
                        }
                        if (myTimer != null) {
                            myTimer.cancel();
                            myTimer = null;
                        }
                        String driver_lat = "", driver_long = "";
                        session.setDriverOnWay(true);
                        Utility.printLog("set as true Homepage 6");
                        session.setDriverArrived(false);
                        session.setTripBegin(false);
                        session.setInvoiceRaised(false);
                        colourForPathPlot = getResources().getColor(R.color.driver_on_the_way_path);
                        try {
                            JSONObject jsonobject = new JSONObject(data);
                            driver_lat = jsonobject.getString("lt");
                            driver_long = jsonobject.getString("lg");
                            // The stored pickup coordinates must be numeric strings here. Only
                            // JSONException is caught in this block, and that happens only when
                            // "lt" or "lg" is missing.
                            double distance = Utility.distance(Double.parseDouble(driver_lat), Double.parseDouble(driver_long), Double.parseDouble(session.getPickuplat()), Double.parseDouble(session.getPickuplng()), "meters");

                            if (distance > 1000) {
                                Utility.distance(Double.parseDouble(driver_lat), Double.parseDouble(driver_long), Double.parseDouble(session.getPickuplat()), Double.parseDouble(session.getPickuplng()), "Kilometers");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The UI update needs stored appointment details. Until a status 4 message
                        // has stored them, only the session flags and plotting change.
                        if (!session.getBookingReponseFromPubnub().equals("")) {
                            onTheWayUIUpdate();
                        }
                        // The latest driver position is kept for ETA requests. If "lt" or "lg" was
                        // missing, these become empty strings.
                        eta_latitude = driver_lat;
                        eta_longitude = driver_long;
                        plotCarImageWithTrack(driver_lat, driver_long, "6");

                        // The location update is skipped unless both coordinates were read.
                        // Plotting above is still called with whatever was read.
                        if (!driver_lat.equals("") && !driver_long.equals("")) {
                            UpdateDriverLocation_DriverOnTheWay(driver_lat, driver_long);
                        }
                        break;
                    /**
                     * Travel Mode , Status : 7 ( Just Arrived )
                     */
                    case "7":
                        String d_latitude = "", d_longitude = "";
                        try {
                            JSONObject jsonobject = new JSONObject(data.toString());
                            d_latitude = jsonobject.getString("lt");
                            d_longitude = jsonobject.getString("lg");
                            confirmation_title.setText("Driver has arrived now");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // On arrival the route to the pickup is discarded, both the collected
                        // points and the drawn polyline, so the next path starts fresh.
                        pointsCordinatesPolyline = new ArrayList<LatLng>();
                        if (polylineFinal != null) {
                            polylineFinal.remove();
                        }
                        Utility.printLog("INSIDE DRIVER REACHED: 7 message=" + data);
                        session.setDriverOnWay(false);
                        Utility.printLog("set as false Homepage 7");
                        session.setDriverArrived(true);
                        session.setTripBegin(false);
                        session.setInvoiceRaised(false);
                        // Stores the driver position at arrival time in the session.
                        session.storeLat_DOW(d_latitude);
                        session.storeLon_DOW(d_longitude);
                        // Stops any running animation on the pickup view before the arrived texts
                        // are shown.
                        pickup.clearAnimation();
                        Driver_on_the_way_txt.setText(getResources().getString(R.string.homepage_driver_arrived));
                        confirmation_title.setText(getResources().getString(R.string.homepage_driver_arrived));
                        relative_confirmation_navigation.setVisibility(View.VISIBLE);
                        if (!session.getBookingReponseFromPubnub().equals("")) {
                            onArrivedUIUpdate();
                        }
                        eta_latitude = d_latitude;
                        eta_longitude = d_longitude;
                        plotCarImageWithTrack(d_latitude, d_longitude, "7");
                        // Same rule as status 6: the arrival update runs only when both
                        // coordinates are present.
                        if (!eta_latitude.equals("") && !eta_longitude.equals("")) {
                            UpdatDriverLocation_DriverArrived(eta_latitude, eta_longitude);
                        }
                        break;
                    /**
                     * Travel Mode , Status : 8 ( Journey Started)
                     */
                    case "8":
                        String p_latitude = "", pp_longitude = "";
                        try {
                            JSONObject jsonobject = new JSONObject(data.toString());
                            p_latitude = jsonobject.getString("lt");
                            pp_longitude = jsonobject.getString("lg");

                            // Service type "2" shows the goods-on-the-way title and resets the
                            // custom marker. Any other service type computes the distance to the
                            // drop point instead, which requires numeric stored drop coordinates.
                            if (defaultServiceDetails != null && defaultServiceDetails.getServiceType() != null && defaultServiceDetails.getServiceType().equalsIgnoreCase("2")) {
                                confirmation_title.setText(getResources().getString(R.string.homepage_goods_on_the_way));
                                driverOnTheWAyCustomMarker = null;
                            } else {
                                double distance = Utility.distance(Double.parseDouble(p_latitude), Double.parseDouble(pp_longitude), Double.parseDouble(session.getDropofflat()), Double.parseDouble(session.getDropofflng()), "meters");

                                if (distance > 1000) {
                                    Utility.distance(Double.parseDouble(p_latitude), Double.parseDouble(pp_longitude), Double.parseDouble(session.getDropofflat()), Double.parseDouble(session.getDropofflng()), "Kilometers");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        fare_quote_layout.setVisibility(View.GONE);
                        Utility.printLog("INSIDE DRIVER REACHED: 8 message=" + data);
                        session.setDriverOnWay(false);
                        Utility.printLog("set as false Homepage 8");
                        session.setDriverArrived(false);
                        session.setTripBegin(true);
                        session.setInvoiceRaised(false);
                        relative_confirmation_navigation.setVisibility(View.VISIBLE);
                        eta_latitude = p_latitude;
                        eta_longitude = pp_longitude;
                        // The path colour switches to the journey colour before this status plots
                        // the car.
                        colourForPathPlot = getResources().getColor(R.color.journey_started_path);
                        // Tips that are not off make the tip panel visible for the running
                        // journey.
                        if (!session.getTipType().equals("0")) {
                            tip_layout.setVisibility(View.VISIBLE);
                        }
                        if (!session.getBookingReponseFromPubnub().equals("")) {
                            onJourneyStartedUIUpdate();
                        }
                        plotCarImageWithTrack(p_latitude, pp_longitude, "8");
                        // Unlike statuses 6 and 7, this update is called even when a coordinate
                        // could not be read.
                        UpdateDriverLocation_JourneyStarted(p_latitude, pp_longitude);
                        break;
                    case "55":{

                        // The wallet balance is only replaced when "walletAmt" is present and
                        // non-empty. A missing field keeps the stored balance.
                        String walletBal = "";

                        try
                        {
                            JSONObject jsonobj = new JSONObject(data);
                            if(jsonobj.has("walletAmt")){
                                walletBal = jsonobj.getString("walletAmt");
                            }
                            if(!walletBal.isEmpty()){

                                /*Wallet balence*/
                                session.setWalletBal(walletBal);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "11":
                        // The tip panel is only hidden when tips are not off, matching the
                        // condition that showed it.
                        if (!session.getTipType().equals("0")) {
                            tip_layout.setVisibility(View.GONE);
                        }
                        break;
                    // A cancellation shows the alert first, then runs the same booking id check as
                    // an invoice.
                    case "10":// Message case for Cancel
                        Utility.ShowAlert(getString(R.string.bookingtrip_cancelled_driver), getActivity());
                        // falls through to the booking id check
                    case "9":
                    {
                        // Both 9 and 10 need a "bid" field. Without it the JSONException ends
                        // handling of this message.
                        String bid = new JSONObject(data).getString("bid");
                        Utility.printLog("onResume INSIDE DriverInvoiceRaised local " + bid + " session " + session.getBookingId());
                        // Messages for any other booking id are ignored. For the current booking,
                        // publishing switches to tag 3 and starts at once unless a publish timer
                        // is already running.
                        if (session.getBookingId().equals(bid)) {
                            publishingTag = 3;
                            if (myTimer_publish == null) {
                                startPublishingWithTimer(0);
                            }
                        }
                        break;
                    }
                    /**
                     * Vehicle types, nearby drivers and configuration from publish response 2
                     */
                    case "2":

                        Gson gson = new Gson();
                        // The whole message is parsed into the typed response. An empty types list
                        // means the current area is not served and goes to the final else branch.
                        filterResponse = gson.fromJson(data, PubnubResponseNew.class);
                        Utility.printLog("pubnub response in status 2 " + data + " " + VariableConstants.TYPE + " type id " + current_master_type_id);
                        if (filterResponse.getTypes().size() > 0){
                            Utility.printLog("bug is 2");
                            session.setPubnubResponse(data);
                            // Booking status "0" means no booking is in progress. Status "1"
                            // switches publishing, and status "2" reopens the pending request.
                            switch (filterResponse.getBookingStatus()) {
                                case "0":
                                    if(isAdded() && getActivity() != null)
                                    {
                                        // If the installed version compares lower, ignoring case,
                                        // than the required customer version, the mandatory update
                                        // popup is shown and none of the config values below are
                                        // stored.
                                        if( Utility.currentVersion(getActivity()).compareToIgnoreCase(filterResponse.getConfigData().getVersions().getAndCust()) < 0 ){
                                            if(mandatoryFieldPopup != null && !mandatoryFieldPopup.isShowing()){
                                                mandatoryFieldPopup.show();
                                            }
                                        }else{
                                            if(mandatoryFieldPopup != null && mandatoryFieldPopup.isShowing()){
                                                mandatoryFieldPopup.dismiss();
                                            }
                                            // Interval and radius values arrive as strings and
                                            // must be whole numbers. Long.parseLong rejects
                                            // "30.5".
                                            session.setPubnubIntervalForHome(Long.parseLong(filterResponse.getConfigData().getPubnubIntervalHome()));
                                            session.setPubnubIntervalDispatching(Long.parseLong(filterResponse.getConfigData().getPubnubIntervalDispatch()));
                                            session.setOperatingRadius(Long.parseLong(filterResponse.getConfigData().getRadiusOperating()));
                                            session.setEtaIntervalForTracking(Long.parseLong(filterResponse.getConfigData().getDistanceMatrixInterval()));
                                            session.setNonOperatingRadius(Long.parseLong(filterResponse.getConfigData().getRadiusNotOperating()));
                                            session.setEtaThreshold(filterResponse.getConfigData().getETAThreshold());
                                            session.setMaxDistanceThresholdForEstimate(filterResponse.getConfigData().getDistanceThresholdForFareEstimate());
                                            session.setCurrencySymbol(filterResponse.getConfigData().getCurrencySymbol());
                                            session.setDistanceParam(filterResponse.getConfigData().getDistanceParameter());
                                            session.setDistanceParamVal(filterResponse.getConfigData().getDistanceParameterVal());
                                            session.setCurrencyType(filterResponse.getConfigData().getCurrencyType());
                                            session.setPaymentMode(filterResponse.getConfigData().getPaymentMode());
                                            session.setAmountAllowUpto(filterResponse.getConfigData().getBookingAmountAllowUpto());
                                            session.setShowLaterBookingOption(filterResponse.getConfigData().getshowLaterBookingOption());
                                            session.setUseGoogleDistanceMatrixOption(filterResponse.getConfigData().getusegoogledistancematrixandroid());
                                            // The default wallet amounts are stored as a JSON
                                            // array string. For example 50, 100 and 200 are stored
                                            // as "[50,100,200]".
                                            List<Integer> wallet_default_amount_array = new ArrayList<Integer>();
                                            wallet_default_amount_array.addAll(filterResponse.getConfigData().getWalletDefaultAmountsArray());
                                            String wallet_default_amount_array_string = gson.toJson(wallet_default_amount_array);
                                            session.setDefaultWallet(wallet_default_amount_array_string);
                                        }
                                    }
                                    Utility.printLog("bug is 3");
                                    // With no booking, the stored booking details are cleared.
                                    // Status 6/7/8 UI updates are then skipped until a new status
                                    // 4 arrives.
                                    session.setBookingReponseFromPubnub("");
                                    currenct_satellite_button.setVisibility(View.VISIBLE);
                                    traffic_button.setVisibility(View.VISIBLE);
                                    session.setPubnubResponseForNonBooking(data);
                                    publishingTag = 1;
                                    // If the trip distance/time panel is still showing,
                                    // MainActivity is started again with a left-to-right
                                    // transition. NEW_TASK is set because the start goes through
                                    // the stored Activity reference.
                                    if (Rl_distance_time.getVisibility() == View.VISIBLE) {
                                        Intent i = new Intent(mActivity, MainActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mActivity.startActivity(i);
                                        mActivity.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
                                    }
                                    // With no booking in progress, all four trip-state flags are
                                    // false.
                                    session.setDriverOnWay(false);
                                    session.setDriverArrived(false);
                                    session.setTripBegin(false);
                                    session.setInvoiceRaised(false);
                                    // While the confirmation screen is open, the type bar is not
                                    // made visible again.
                                    if (!VariableConstants.CONFIRMATION_CALLED) {
                                        scrollView.setVisibility(View.VISIBLE);
                                        allTypeLinearLayout.setVisibility(View.VISIBLE);
                                    }
                                    // Flag "1" removes all type views before any rebuild.
                                    if ("1".equals(filterResponse.getFlag())) {
                                        allTypeLinearLayout.removeAllViews();
                                    }
                                    // Type rebuilding and price selection need at least one driver
                                    // group and at least one type.
                                    if (filterResponse != null && filterResponse.getMasArr() != null && filterResponse.getMasArr().size() > 0 && filterResponse.getTypes().size() > 0) {
                                        ArrayList<String> currentTypeIdslist = new ArrayList<String>();
                                        for (int j = 0; j < filterResponse.getTypes().size(); j++) {
                                            Utility.printLog("currentTypeIdslist " + filterResponse.getTypes().get(j).getServiceId());
                                            currentTypeIdslist.add(filterResponse.getTypes().get(j).getServiceId());
                                        }
                                        // The old and new id lists are compared as sets, in both
                                        // directions. [a,b] against [b,a] does not rebuild, while
                                        // [a,b] against [a,b,c] does. Order changes and repeated
                                        // ids never force a rebuild.
                                        if (!previousTypeIdslist.containsAll(currentTypeIdslist) || !currentTypeIdslist.containsAll(previousTypeIdslist)) {

                                            Utility.printLog("currentTypeIdslist a " + current_master_type_id);
                                            // If the chosen type no longer exists, the selection
                                            // is cleared so the first type becomes current.
                                            if (!currentTypeIdslist.contains(current_master_type_id)) {
                                                VariableConstants.TYPE = "";
                                            }
                                            Utility.printLog("currentTypeIdslist b " + current_master_type_id);
                                            // The new id list is saved before the views are
                                            // rebuilt, so the next message compares against it.
                                            previousTypeIdslist.clear();
                                            previousTypeIdslist.addAll(currentTypeIdslist);
                                            addScrollView();
                                            // The image lists are rebuilt in type order, so index
                                            // j of each list matches type j.
                                            carTypeImagesForSelectedType.clear();
                                            typeSize = filterResponse.getTypes().size();

                                            unselectedImages.clear();
                                            for (int j = 0; j < filterResponse.getTypes().size(); j++) {
                                                carTypeImagesForSelectedType.add(filterResponse.getTypes().get(j).getVehicle_img());
                                                unselectedImages.add(filterResponse.getTypes().get(j).getVehicle_img_off());
                                                carName.add(filterResponse.getTypes().get(j).getServiceName());
                                            }
                                            // VariableConstants.TYPE holds a type position as a
                                            // string, and "" means the first type. A non-empty
                                            // value must be a whole number smaller than the number
                                            // of types.
                                            if (VariableConstants.TYPE.equals("")) {
                                                current_master_type_id = filterResponse.getTypes().get(0).getServiceId();
                                                carName.add(filterResponse.getTypes().get(0).getServiceName());
                                                session.setCarTypeId(current_master_type_id);

                                            } else {
                                                current_master_type_id = filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getServiceId();
                                                carName.add(filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getServiceName());
                                                session.setCarTypeId(current_master_type_id);
                                            }
                                            // A changed type set clears the confirmation screen,
                                            // since it may refer to a type that is gone.
                                            clearConfirmationScreen();
                                            for (int j = 0; j < filterResponse.getTypes().size(); j++) {

                                                // Every type position is marked to have its markers
                                                // plotted as if for the first time.
                                                markerPlotingFirstTime.add(j, true);
                                            }
                                        }
                                        // Prices come from the selected type. A non-empty surge
                                        // price is used and clears the sub price. Otherwise the
                                        // sub price is used, or both end up empty.
                                        if (VariableConstants.TYPE.isEmpty()) {

                                            if (!filterResponse.getTypes().get(0).getSurg_price().isEmpty()) {
                                                surgePrice = filterResponse.getTypes().get(0).getSurg_price();
                                                subPrice = "";
                                            } else {
                                                surgePrice = "";
                                                if (!filterResponse.getTypes().get(0).getSub_price().isEmpty()) {
                                                    subPrice = filterResponse.getTypes().get(0).getSub_price();

                                                } else {
                                                    subPrice = "";
                                                }
                                            }



                                        } else {

                                            if (!filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getSurg_price().isEmpty()) {
                                                surgePrice = filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getSurg_price();
                                                subPrice = "";
                                            } else {
                                                surgePrice = "";
                                                if (!filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getSub_price().isEmpty()) {
                                                    subPrice = filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getSub_price();
                                                } else {
                                                    subPrice = "";
                                                }
                                            }
                                        }
                                    }
                                    // Drivers and ETAs are only refreshed while no trip state is
                                    // set, so a live booking keeps its own map.
                                    if (filterResponse != null && filterResponse.getA().equals("2") && !session.isDriverOnWay() && !session.isDriverOnArrived()
                                            && !session.isTripBegin() && !session.isInvoiceRaised()) {
                                        if (filterResponse.getTypes() != null && filterResponse.getTypes().size() > 0) {
                                            if (filterResponse.getMasArr().size() > 0) {
                                                originLatlongs = "";
                                                sEtaTvOfAllTheTypes.clear();
                                                // Position i is used at the same time for the driver
                                                // groups, the type list and the child views of the
                                                // type bar. These three must be in the same order,
                                                // and there must be at least as many types and views
                                                // as groups.
                                                for (int i = 0; i < filterResponse.getMasArr().size(); i++) {
                                                     /*find the eta for 1st driver for all types */
                                                    if (currentLatitude != 0 && currentLongitude != 0){
                                                        TextView tv = (TextView) allTypeLinearLayout.getChildAt(i).findViewById(R.id.duration_type);
                                                        if (filterResponse.getMasArr().get(i).getMas().size() > 0) {
                                                            boolean driverAvailable = false;
                                                            // For any type other than the selected one, the
                                                            // first driver is taken. For the selected type, the
                                                            // choice depends on whether a default service id is
                                                            // set and whether it equals this group's type id.
                                                            for (int k = 0; k < filterResponse.getMasArr().get(i).getMas().size(); k++) {
                                                                Utility.printLog("current_master_type_id " + current_master_type_id + "filterResponse.getMasArr().get(i).getTid() " + filterResponse.getMasArr().get(i).getTid());
                                                                if (filterResponse.getMasArr().get(i).getTid().equals(current_master_type_id)) {
                                                                    Utility.printLog("inside equals");
                                                                    if (defaultServiceDetails.getId().equals("")) {
                                                                        if (!filterResponse.getMasArr().get(i).getMas().isEmpty()) {
                                                                            continue;
                                                                        } else {
                                                                            driverAvailable = true;
                                                                            originLatlongs = filterResponse.getMasArr().get(i).getMas().get(0).getLoc();
                                                                            sEtaTvOfAllTheTypes.put(i, tv);
                                                                            break;
                                                                        }

                                                                    } else {
                                                                        if (filterResponse.getMasArr().get(i).getTid().equals(defaultServiceDetails.getId())) {
                                                                            driverAvailable = true;
                                                                            originLatlongs = filterResponse.getMasArr().get(i).getMas().get(0).getLoc();
                                                                            sEtaTvOfAllTheTypes.put(i, tv);
                                                                            break;
                                                                        } else {
                                                                            continue;
                                                                        }
                                                                    }
                                                                } else {
                                                                    Utility.printLog("inside not equals");
                                                                    driverAvailable = true;
                                                                    originLatlongs = filterResponse.getMasArr().get(i).getMas().get(0).getLoc();
                                                                    sEtaTvOfAllTheTypes.put(i, tv);
                                                                    break;
                                                                }
                                                            }

                                                            // When no driver was chosen, an empty service id
                                                            // shows "no services available". Any other id shows
                                                            // "no drivers".
                                                            if (!driverAvailable) {
                                                                if (filterResponse.getTypes().get(i).getServiceId().isEmpty()) {
                                                                    tv.setText(getString(R.string.no_services_available));

                                                                } else {
                                                                    tv.setText(getString(R.string.no_drivers));
                                                                }
                                                            }
                                                        } else if (filterResponse.getTypes().get(i).getServiceId().isEmpty()) {
                                                            tv.setText(getString(R.string.no_services_available));
                                                        } else {
                                                            tv.setText(getString(R.string.no_drivers));
                                                        }

                                                        Utility.printLog("current_master_type_id " + current_master_type_id);
                                                        /********************** Remove drivers **********************/
                                                        if (filterResponse.getMasArr().get(i).getTid().equals(current_master_type_id)) {

                                                            // The map is only cleared and redrawn for the
                                                            // selected type's group, so the markers shown always
                                                            // belong to the current type.
                                                            try {
                                                                if (googleMap != null) {
                                                                    googleMap.clear();
                                                                    if (from_latitude != null
                                                                            && from_longitude != null
                                                                            && to_latitude != null
                                                                            && to_longitude != null
                                                                            && VariableConstants.CONFIRMATION_CALLED) {
                                                                        Utility.printLog("bound calling method 21");
                                                                        // In confirmation with both ends known, the camera
                                                                        // is fitted to pickup and drop with padding 20.
                                                                        // Otherwise, after "now" is pressed, only the pickup
                                                                        // marker is drawn again.
                                                                        setThePickDropPostionBound(20);
                                                                    } else if (from_latitude != null
                                                                            && from_longitude != null
                                                                            && isNow_button_clicked) {
                                                                        LatLng curlatLng = new LatLng(Double
                                                                                .parseDouble(from_latitude), Double
                                                                                .parseDouble(from_longitude));
                                                                        pickMarker = googleMap.addMarker(new MarkerOptions().position(curlatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.home_markers_pickup)));
                                                                    }
                                                                }
                                                            } catch (IllegalArgumentException e) {
                                                                Utility.printLog("exception  " + e);
                                                            }

                                                            if (filterResponse.getMasArr().get(i).getMas().size() > 0) {

                                                                Utility.printLog("inside size is 0 ");
                                                                // The nearest-driver list is rebuilt from this
                                                                // message's drivers and the booking buttons are
                                                                // enabled.
                                                                nearestDrivers.clear();

                                                                now_button.setTextColor(getResources().getColor(R.color.app_white));
                                                                now_button.setEnabled(true);
                                                                now_button.setSelected(true);
                                                                later_button.setTextColor(getResources().getColor(R.color.app_white));
                                                                later_button.setEnabled(true);
                                                                later_button.setSelected(true);

                                                                // at most 5 drivers are plotted
                                                                int size = filterResponse.getMasArr().get(i).getMas().size() > 5 ? 5 : filterResponse.getMasArr().get(i).getMas().size();
                                                                for (int k = 0; k < size; k++) {

                                                                    if (defaultServiceDetails.getId().equals("")) {
                                                                        if (filterResponse.getMasArr().get(i).getMas().isEmpty()) {
                                                                            if (googleMap != null) {
                                                                                LatLng latLng = new LatLng(Double
                                                                                        .parseDouble(filterResponse
                                                                                                .getMasArr().get(i).getMas()
                                                                                                .get(k).getLt()), Double
                                                                                        .parseDouble(filterResponse.getMasArr().get(i).getMas().get(k).getLg()));
                                                                                try {
                                                                                    driverMarker = new PicassoMarker(
                                                                                            googleMap.addMarker(new MarkerOptions()
                                                                                                    .position(latLng)), getActivity());

                                                                                    // The car icon is scaled to 70% of the stored width
                                                                                    // and the full stored height. A 100 by 50 car
                                                                                    // becomes 70 by 50.
                                                                                    Picasso.with(getActivity())
                                                                                            .load(R.drawable.isometriccar)
                                                                                            .resize((int) (driverCarWidth * 0.7), (int) (driverCarHeight))
                                                                                            .into(driverMarker);
                                                                                } catch (IllegalArgumentException e) {
                                                                                    Utility.printLog("exception in loading map image " + e);
                                                                                }
                                                                            }
                                                                            nearestDrivers.add(filterResponse.getMasArr().get(i).getMas().get(k).getMid());
                                                                        }

                                                                    } else {
                                                                        if (filterResponse.getMasArr().get(i).getTid().equals(defaultServiceDetails.getId())) {
                                                                            if (googleMap != null) {
                                                                                LatLng latLng = new LatLng(Double
                                                                                        .parseDouble(filterResponse
                                                                                                .getMasArr().get(i).getMas()
                                                                                                .get(k).getLt()), Double
                                                                                        .parseDouble(filterResponse.getMasArr().get(i).getMas().get(k).getLg()));
                                                                                try {
                                                                                    driverMarker = new PicassoMarker(
                                                                                            googleMap.addMarker(new MarkerOptions()
                                                                                                    .position(latLng)), getActivity());

                                                                                    Picasso.with(getActivity())
                                                                                            .load(R.drawable.isometriccar)
                                                                                            .resize((int) (driverCarWidth * 0.7), (int) (driverCarHeight))
                                                                                            .into(driverMarker);
                                                                                } catch (IllegalArgumentException e) {
                                                                                    Utility.printLog("exception in loading map image " + e);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                    // The driver id is added for every plotted position,
                                                                    // whichever branch above ran.
                                                                    nearestDrivers.add(filterResponse.getMasArr().get(i).getMas().get(k).getMid());
                                                                }
                                                            } else {
                                                                Utility.printLog("clearing the list 4");
                                                                // With no drivers for the selected type, the map,
                                                                // the driver list and the marker data are all
                                                                // cleared, and both booking buttons are disabled and
                                                                // greyed.
                                                                nearestDrivers.clear();
                                                                if (googleMap != null) {
                                                                    googleMap.clear();
                                                                }

                                                                driverMarkerDataHashMap.clear();

                                                                now_button.setTextColor(getResources().getColor(R.color.unselected_car_color));
                                                                now_button.setEnabled(false);
                                                                now_button.setSelected(false);
                                                                later_button.setTextColor(getResources().getColor(R.color.unselected_car_color));
                                                                later_button.setEnabled(false);
                                                                later_button.setSelected(false);
                                                                TextView durationTv = (TextView) allTypeLinearLayout.getChildAt(i).findViewById(R.id.duration_type);

                                                                if (filterResponse.getTypes().get(i).getServiceId().isEmpty()) {
                                                                    durationTv.setText(getString(R.string.no_services_available));

                                                                } else {
                                                                    durationTv.setText(getString(R.string.no_drivers));
                                                                }
                                                                // The confirmation screen closes with a notice
                                                                // unless a later booking is selected with a date and
                                                                // "now" is not selected.
                                                                if (VariableConstants.CONFIRMATION_CALLED
                                                                        && (!later_button.isSelected() || now_button.isSelected() || laterBookingDate == null)) {

                                                                    clearConfirmationScreen();
                                                                    Utility.showToast(getActivity(), getString(2131689782));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // Availability is only recalculated when at least
                                                // one driver location was chosen during this scan.
                                                if (!originLatlongs.equals("")) {
                                                    setDriverAvailability();

                                                }
                                            }
                                        } else {
                                            // An empty type list here is treated as an unserved
                                            // area. Booking is disabled and the type bar is
                                            // emptied.
                                            non_booking_ll.setVisibility(View.INVISIBLE);
                                            nearestDrivers.clear();
                                            now_button.setTextColor(getResources().getColor(R.color.unselected_car_color));
                                            now_button.setEnabled(false);
                                            Utility.showSnackBar(view, getActivity(), getActivity().getString(R.string.not_available_area));
                                            isNotAvailableArea = true;
                                            allTypeLinearLayout.removeAllViews();
                                        }
                                    }
                                    break;
                                /**
                                 * Publish status while booking status is 1
                                 */
                                case "1":
                                    // Booking status "1" switches publishing to tag 3. Publishing
                                    // restarts at once only if a publish timer was already
                                    // running.
                                    publishingTag = 3;
                                    if (myTimer_publish != null) {
                                        myTimer_publish.cancel();
                                        myTimer_publish = null;
                                        startPublishingWithTimer(0);
                                    }
                                    break;
                                /**
                                 * Publish status while booking status is 2
                                 */
                                case "2": {
                                    Utility.printLog("I am inside case 2 for booking status ");
                                    // Booking status "2" reopens the pickup request screen with
                                    // its expiry time, but only for the booking this device
                                    // stored.
                                    if (session.getBookingId().equals(filterResponse.getBid())) {
                                        Intent intent = new Intent(getActivity(), RequestPickup.class);
                                        intent.putExtra("ALREADY_SENT_BOOKING", true);
                                        intent.putExtra("EXPIRED_TIME", filterResponse.getExpiredTime());
                                        // Request code 19 marks this screen's result for
                                        // onActivityResult.
                                        startActivityForResult(intent, 19);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        else{
                            // No vehicle types at all: the area is shown as unserved and the
                            // stored type ids are cleared. The next non-empty type list will
                            // therefore always rebuild.
                            non_booking_ll.setVisibility(View.INVISIBLE);
                            Utility.showSnackBar(view, getActivity(), getActivity().getString(R.string.not_available_area));
                            isNotAvailableArea = true;
                            allTypeLinearLayout.removeAllViews();
                            previousTypeIdslist.clear();
                            nearestDrivers.clear();
                            now_button.setTextColor(getResources().getColor(R.color.unselected_car_color));
                            now_button.setEnabled(false);
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
                Utility.printLog("successcallback exception in pubnub response " + exception.getMessage());
            }
        }

    }

}
