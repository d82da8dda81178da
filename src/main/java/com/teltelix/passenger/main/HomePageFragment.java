package com.teltelix.passenger.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.dalvetra.utilities.BitmapCustomMarker;
import com.dalvetra.utilities.DB_Fav_Locations;
import com.dalvetra.utilities.DatabasePickupHandler;
import com.dalvetra.utilities.HttpConnection;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequest;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.PathJSONParser;
import com.dalvetra.utilities.PicassoMarker;
import com.dalvetra.utilities.Scaler;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.pinkdriver.passenger.R;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.teltelix.passenger.pojo.DriverMarkerData;
import com.teltelix.passenger.pojo.EtaPojo;
import com.teltelix.passenger.pojo.FareCalculation;
import com.teltelix.passenger.pojo.GeocodingResponse;
import com.teltelix.passenger.pojo.InvoiceResponse;
import com.teltelix.passenger.pojo.GetCarDetails;
import com.teltelix.passenger.pojo.GetCardResponse;
import com.teltelix.passenger.pojo.GetKeysPojo;
import com.teltelix.passenger.pojo.GetMyProfileResponse;
import com.teltelix.passenger.pojo.LiveBookingResponse;
import com.teltelix.passenger.pojo.MyVehiclePojo;
import com.teltelix.passenger.pojo.ServicesClass;
import com.teltelix.passenger.pojo.Vehicledata;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One fragment receives date, time, click, camera, map-ready, location and done-button callbacks.
 * Every handler reads and writes the same fields below, so changing a field's meaning affects all
 * of them.
 */
@SuppressWarnings("ALL")
public class HomePageFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, LocationUtil.GetLocationListener, OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {

    /**
     * The static field keeps this Activity reachable from every instance and from other classes.
     * The annotation only silences the lint check; the reference lasts until it is overwritten.
     *
     * Static, so it holds whichever Activity was stored last. It is used to relaunch MainActivity
     * when a no-booking status arrives while the distance/time panel is showing.
     *
     * Colors are resolved through this static activity. It must be set before the bar is built.
     *
     * Static and shared by all instances, like the root view above.
     *
     * Static reference used by the permission and call callbacks below, which may run after the
     * fragment is detached. The lint warning is suppressed on purpose.
     *
     * Used as the context for the device id and LocationUtil inside the permission callback.
     *
     * Static, so it outlives any one fragment instance. The booking callbacks show their toasts
     * through it.
     *
     * Held statically and used as the activity for the permission request.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity mActivity;

    /**
     * This counter is public and static, so it is shared by all instances and any class can change
     * it. It starts at 0 only once per process, not once per fragment.
     */
    public static int staticDistanceMatrixCalls = 0;
    /**
     * One inflated View is shared by all instances of the fragment, so a new instance may see a
     * view built by an earlier one.
     *
     * Static, so every instance of this fragment shares the same root view. Snackbars raised from
     * message handling are attached to it.
     *
     * Static, so every instance of this fragment shares one root view. Lookups through
     * HomePageFragment.view read whichever view was stored last.
     *
     * The view is kept in a static field, so it is shared by every instance of this fragment; the
     * annotation only silences the lint warning about it.
     *
     * Static, so this one view is shared by every instance of the fragment and outlives any single
     * one.
     */
    @SuppressLint("StaticFieldLeak")
    private static View view;
    /**
     * Static, so the flag is shared across instances. It is cleared in both onPause and onDestroy.
     */
    private static boolean visibility = false;
    /**
     * This static list is shared across instances, and entries added by one fragment stay for the
     * next.
     *
     * Static and shared by all instances. Each time the vehicle type set changes, one true entry
     * is inserted per type index.
     *
     * This list is static, so it is shared by all instances of this fragment and is rebuilt on
     * every call to addScrollView.
     */
    public static ArrayList<Boolean> markerPlotingFirstTime = new ArrayList<>();
    static int isTypeTapped = 1;
    private GetCardResponse card_response;
    private ViewGroup viewContainer;
    private SessionManager session;
    private ImageButton btn_hamburger_ib;
    private ImageButton btn_back;
    //Confirmation Screen
    //views
    private RelativeLayout rl_action_bar;
    private PubNub pubnub;
    private boolean checkForFirstTime;
    // Set once the centre poll has taken the map centre. Until then currentLatitude/Longitude hold
    // the device's position, whose address has not been looked up.
    private boolean centreTaken;
    private Bundle savedInstance;

    private SubscribeCallback subscribeCallback;

    private RelativeLayout rl_homepage_add_card;
    private RelativeLayout notification_layout;
    private MainActivity activity;
    private String getCancelResponse;
    /**
     * Starts empty in initializeVariables and holds the services for the currently selected type.
     */
    private ArrayList<ServicesDataClass> allServicesForSelectedType;
    private RelativeLayout rl_homepage_services_layout;
    private RelativeLayout rl_homepage_map;
    private RelativeLayout rl_homepage_drop_timeline;
    private RelativeLayout rl_homepage_payment_layout;
    //================================================================================
    // Member variables
    //================================================================================
    private ServicesDataClass defaultServiceDetails;
    private RelativeLayout rl_address;
    private RelativeLayout address_layout;
    private LinearLayout now_later_layout;
    private LinearLayout non_booking_ll;
    private LinearLayout map_settings_icon_ll;
    private LinearLayout mid_pointer_cross_iv;
    private LinearLayout first_page_info_ll;
    HorizontalScrollView scrollView;
    private LinearLayout allTypeLinearLayout;
    private LinearLayout fare_quote_layout;
    private LinearLayout pickup;
    private LinearLayout tip_layout;
    private LinearLayout relative_Dropoff_Location;
    private LinearLayout promo_code_layout;
    private RelativeLayout cash_card_option_layout_rl;
    private RelativeLayout cash_select_layout_ll;
    private RelativeLayout card_select_layout_ll;
    private RelativeLayout drop_layout;
    //Later booking variable
    private String payment_type;
    private RelativeLayout rl_confirmation_Screen;
    private RelativeLayout relative_confirmation_navigation;
    private Vehicledata defaultVehicleDetails;
    private RelativeLayout rl_confirm_vehicles_layout;
    private RelativeLayout rl_confirm_services_layout;
    private TextView Appointment_location;
    private TextView current_address_for_confirmation;
    private TextView Fare_Quote;
    private TextView confirmation_title;
    private TextView select_payment_type_tv;
    private TextView tv_confirm_service_name;
    private TextView tv_confirm_vehicles_name;
    private TextView tv_confirm_fare;
    private TextView tv_homepage_fare;
    private TextView cancel_text;
    private TextView notification_content;
    private TextView drivsnd;
    TextView drivvehicalrating;
    private TextView service_appr_amount_val;
    private TextView current_address;
    private TextView current_location;
    private TextView Driver_Car_Num;
    private ImageView select_payment_type_checkmark_iv;
    private TextView tv_homepage_wallet_money;
    private TextView tv_homepage_default_card;
    private TextView tv_homepage_service_name;
    private TextView Dropoff_Location_Address;
    private TextView appointment_location_drop;
    private TextView Driver_on_the_way_txt;
    private TextView tv_homepage_company_name;
    private TextView etatv;
    private TextView Driver_Name;
    private ImageView traffic_button;
    private ImageView currenct_satellite_button;
    ImageView shadow_icon;
    private ImageView iv_homepage_cash_or_card;
    ImageView iv_homepage_card_icon;
    private ImageView fav_icon;
    private ImageView Driver_Profile_Pic;
    private ImageView search_or_ring_iv;
    private ImageView cancelicn;
    private View view_for_image;
    private View vw_homepage_drop_view;
    private View vw_homepage_pick_view;
    private View popupLayout;
    private Dialog mDialog;
    private Dialog mandatoryFieldPopup;
    private PopupWindow mPopupWindow;
    private Button now_button;
    private Button later_button;
    //Broadcast BroadcastIntent variables
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    private LayoutInflater layoutInflater;
    // later time, from and
    // drop latitude &
    // longitude
    /**
     * Pickup coordinates are kept as strings and parsed with Double.parseDouble before the camera
     * moves, so they must hold numeric text when that happens.
     */
    private String from_latitude;
    private String from_longitude;
    /**
     * A null to_latitude means no drop-off has been chosen yet; the pickup result uses it to
     * decide whether to ask for a fare estimate.
     */
    private String to_latitude;
    private String to_longitude;
    private PNConfiguration pnConfiguration;
    private RelativeLayout Rl_distance_time;
    /**
     * This stays null until it is assigned, so map calls made before then need a null check.
     */
    public GoogleMap googleMap;
    ImageView currenct_location_button, mid_pointer;
    // location
    private String mPICKUP_ADDRESS;
    private String mDROPOFF_ADDRESS;
    private SupportMapFragment mapFragment;
    private Geocoder geocoder;
    private PopupWindow popup_share;
    private String databaseId;
    private DatabasePickupHandler dbPickup;
    private Utility utility;
    //variables
    private JSONObject jsonObject;
    //references
    private HomePageFragment homePageFragment;
    private OnClickOfDoneButtonForVehicle onClickOfDoneButtonForVehicle;
    HashMap<String, String> markerId_Email_map;
    String imageUrlToSendToSurge;
    int height;
    int width;
    private int dayOfMonth;
    private int colourForPathPlot;
    private double[] currentLocation;
    private double[] scalingFactor;
    String distanceMatrixLat = "";
    String distanceMatrixLong = "";
    /**
     * Location string of the first chosen driver from the last type scan. An empty value means no
     * driver was chosen, and availability is then not recomputed.
     */
    String originLatlongs = "";
    /**
     * Number of key switches since the last successful lookup.
     */
    private int triedAdreesFetching = 0;
    private boolean isFareQuotePressed = false;
    private Button request_pick_up_here;
    private TextView service_appr_amount;
    private String Car_Type_Id = null;
    private ProgressDialog dialogL;
    private boolean isDriverDialogShown = false;



    /**
     * The map is created eagerly, so it is never null when the fragment is constructed.
     *
     * This map is cleared on every type tap and again when the type changes, so it only holds
     * drivers for the current type.
     *
     * Cleared whenever the confirmation route is shown and again after a later booking.
     *
     * One entry per driver mid, holding that driver's map marker and the last position it was
     * moved to, so the next update can animate from there.
     */
    private ArrayMap<String, DriverMarkerData> driverMarkerDataHashMap = new ArrayMap<>();
    private boolean isNotAvailableArea;
    // hold nearest driver id details
    /**
     * Whether this list is empty decides if an immediate booking can be sent.
     */
    private ArrayList<String> nearestDrivers = new ArrayList<>();
    private boolean IsreturnFromSearch = false;
    private RelativeLayout outer_map_layout;

    private RelativeLayout add_app_money_ll;
    /**
     * At most one of these is non-empty. Surge price wins, and sub price is cleared whenever surge
     * is set.
     */
    private String surgePrice = "";
    private String subPrice = "";
    /**
     * Holds the text "true" once a surge applies, not a boolean.
     */
    private String apply_surcharge = "";
    /**
     * Stays null until a later date is picked. A null value counts as "no later booking" when
     * deciding whether to leave the confirmation screen.
     *
     * Null means no later booking date has been chosen. This gates the type "2" booking and hides
     * cash in payment mode "3".
     *
     * Stays null until a later booking date is chosen; the confirmation check in getEta reads null
     * as no date set.
     */
    private String laterBookingDate = null;
    ArrayList<String> carTypeImagesForSelectedType = new ArrayList<>();
    int typeSize = 0;
    private boolean isNow_button_clicked = false;
    ArrayList<String> unselectedImages = new ArrayList<>();
    ArrayList<String> carName = new ArrayList<>();
    /**
     * It starts as "-1" rather than null, so string comparisons on it cannot throw before a real
     * type id is stored.
     *
     * "-1" means no vehicle type has been chosen yet. No received service id is expected to match
     * it, so the first type list always resets the selection.
     *
     * Sent as ent_wrk_type. It stays "-1" until a vehicle type is chosen.
     *
     * "-1" stays until a master type is chosen and is sent as is otherwise.
     *
     * Compared as a string with each type's tid; "-1" keeps driver markers from being drawn until
     * a real type id is stored.
     */
    private String current_master_type_id = "-1";
    private PubnubResponseNew filterResponse = new PubnubResponseNew();
    private ArrayList<String> previousTypeIdslist;
    private LinearLayout cancel_trip;
    /**
     * A default of 0.0, 0.0 is also a real coordinate, so these values alone cannot tell "not yet
     * set" from a point at the equator and prime meridian.
     */
    double lat = 0.0;
    double longi = 0.0;
    private int clickedPos = 0;
    /**
     * Holds either a bare fare or a fully formatted display string, depending on which branch last
     * set it.
     */
    private String fareEstimate = "0.0";
    private String later_booking_date;
    private String later_booking_date_zone;
    /**
     * The message handling in this method sets this to either 1 or 3. A booking event for the
     * current booking id sets 3, and a no-booking status or an invoice sets it back to 1.
     *
     * Set back to 1 when a cancelled booking is reset.
     */
    int publishingTag = 1;
    LocationUtil locationUtil;
    private Marker pickMarker;
    private Marker dropMarker;
    /**
     * mCurrentLoc and mPreviousLoc are shared by all three driver-update methods, so the marker
     * keeps one continuous track across trip stages.
     */
    Location mCurrentLoc;
    /**
     * java.util.Timer tasks run on the timer's own thread, not the UI thread. A cancelled Timer
     * cannot be scheduled again, so a new one is needed.
     */
    private Timer myTimer;
    List<DB_Fav_Locations> dbFavLocations = new ArrayList<>();
    private ArrayList<LatLng> pointsCordinatesPolyline = new ArrayList<>();
    /**
     * This stays null until a route is parsed.
     */
    List<List<HashMap<String, String>>> routesPolyline = null;
    // current latitude
    // current latitude and longitude
    private double currentLatitude;
    private double currentLongitude;
    private boolean isContactDriver = false;
    private int durationOnTheWay;
    private String eta_latitude = "";
    private String eta_longitude = "";
    private Marker driverOnTheWayMarker;
    /**
     * The same Timer threading rules apply to this timer.
     */
    private Timer etaTimer;
    /**
     * A Thread can be started only once, so each new ETA fetch needs a new EtaThread instance.
     *
     * Holds one single-use ETA thread. It is replaced by a new instance whenever another run is
     * needed.
     */
    private EtaThread etaThread;
    private PicassoMarker driverMarker;
    private View doted_line;
    private BitmapCustomMarker driverOnTheWAyCustomMarker;
    private RelativeLayout ll_homepage_wallet_option;
    /**
     * These four compare values start at 0.0 and carry the same ambiguity as lat and longi.
     */
    private double driverLatCompareValue = 0.0;
    private double driverLongCompareValue = 0.0;
    private double driverCompareLat = 0.0;
    private double driverCompareLong = 0.0;
    // for timer
    /**
     * The same Timer threading rules apply to this timer.
     */
    private Timer myTimer_publish;
    private double previousLat, previousLong;
    private String etaUrl = "";
    /**
     * EtaThread reads this field when the thread runs, not when it is created, so a change made
     * before start() affects the request.
     *
     * Written by both Google ETA methods just before etaThread runs.
     */
    private String getEtaUrl = "";
    private boolean toCheckAnimation = false;
    /**
     * "1" selects the wallet. The payment handlers set it to "0" for cash and card.
     *
     * Starts at "1" and becomes "0" once a card is chosen as the payment method.
     */
    private String sWalletTag = "1";
    /**
     * Each car type's index maps to its ETA TextView, so its label can be updated without
     * searching the layout.
     *
     * ETA text views keyed by position in the type list. The map is rebuilt on every type scan.
     *
     * The ETA text view of each vehicle type, keyed by type index. Entry i is read against row i
     * of the distance matrix response, and its key also indexes getMasArr() and getTypes().
     */
    private ArrayMap<Integer, TextView> sEtaTvOfAllTheTypes = new ArrayMap<>();
    private String towingStatus = "";
    public TextView driverTip;
    public TextView textForTip;
    private Polyline polylineFinal;
    /**
     * This is static like the counter above, so its value carries over when the fragment is
     * recreated.
     */
    public static int distMatrixCount;
    Location mPreviousLoc;
    /**
     * Size of a driver car icon; markers load the type's map icon resized to 1.5 times these
     * values.
     */
    private double driverCarHeight;
    private double driverCarWidth;
    private double carTypeHeight;
    private double carTypeWidth;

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
                        InvoiceResponse details = new Gson().fromJson(data, InvoiceResponse.class);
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
                        ((TextView) dialog.findViewById(R.id.message_header)).setText(getString(R.string.alert));
                        TextView dialogMessage = (TextView) dialog.findViewById(R.id.message_description);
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
                                    // The outstanding amount may be a decimal, such as "3.5".
                                    if (Float.parseFloat(session.getOutstandings()) > 0.0F) {
                                        service_appr_amount_val.setText("QAR "
                                                + Math.round(Float.parseFloat(session.getApproximateFare()))
                                                + "(" + getResources().getString(R.string.outstandingDispay) + " : "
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
                                    dialogMessage.setText(getString(R.string.approximatefareinfo));
                                } else if (session.getAppointmentType().equals("2")) {
                                    dialogMessage.setText(getString(R.string.approximatefareinfoLater) + " " + details.getData().getApptDt());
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
                                            + "\n(" + getResources().getString(R.string.outstandingDispay) + " : "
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
                            etatv.setText(getString(R.string.eta_label_towing));
                            tv_homepage_company_name.setVisibility(View.GONE);
                        } else {
                            etatv.setText(getString(R.string.eta_label));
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
                                    setDefaulteService(details.getData().getUpdatedServices().get(0));
                                }
                                if (details.getData().getTowingStatus().equals("2")) {
                                    Driver_on_the_way_txt.setText(getResources().getString(R.string.trip_started));
                                    confirmation_title.setText(getResources().getString(R.string.trip_started));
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
                                        // If the installed version compares lower, part by part as
                                        // numbers, than the required customer version, the mandatory
                                        // update popup is shown and none of the config values below
                                        // are stored.
                                        if( SplashActivity.compareVersions(Utility.currentVersion(getActivity()), filterResponse.getConfigData().getVersions().getAndCust()) < 0 ){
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
                                            // as ["50","100","200"].
                                            List<String> wallet_default_amount_array = new ArrayList<String>();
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
                                            // is cleared so the first type becomes current. A
                                            // chosen type that remains keeps its selection at its
                                            // position in the new list.
                                            if (!currentTypeIdslist.contains(current_master_type_id)) {
                                                VariableConstants.TYPE = "";
                                            } else if (!VariableConstants.TYPE.equals("")) {
                                                VariableConstants.TYPE = String.valueOf(currentTypeIdslist.indexOf(current_master_type_id));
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
                                                                        if (filterResponse.getMasArr().get(i).getMas().isEmpty()) {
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
                                                                        if (!filterResponse.getMasArr().get(i).getMas().isEmpty()) {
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
                                                                    Utility.showToast(getActivity(), getString(R.string.home_page_driver_not_available));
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

	/**
	 * When no driver is on the way, every ETA label shows the no-driver text. Publishing starts
	 * only when no fare estimate has run and no publish timer exists, so it starts at most once.
	 */
	void setDriverAvailability() {
		if (!session.isDriverOnWay()) {
			for (int i = 0; i < sEtaTvOfAllTheTypes.size(); i++) {
				sEtaTvOfAllTheTypes.get(sEtaTvOfAllTheTypes.keyAt(i)).setText(getResources().getString(R.string.no_driver_available));
			}
		}

		if (!VariableConstants.FARE_ESTIMATE_CALLED) {
			if (myTimer_publish == null) {
				Utility.printLog("time published from setDriverAvailability");
				startPublishingWithTimer(0);
			}
		}
	}

	/**
	 * Copies four fields; defaultServiceDetails must already exist.
	 */
	private void setDefaulteService(ServicesClass items) {
		defaultServiceDetails.setServiceType(items.getService_type());
        defaultServiceDetails.setId(items.getId());
		defaultServiceDetails.setPrice(items.getPrice());
		defaultServiceDetails.setServiceName(items.getName());
	}

    /**
     * Driver status "6" targets the pickup point and "8" the drop-off point. Any other status
     * keeps the previous target. Status "7" only adds the drop marker and removes the route line.
     */
    private void plotCarImageWithTrack(String eta_latitude, String eta_longitude,String driverStatus) {

				Utility.printLog("inside the plotCarImageWithTrack");
						if (driverStatus.equals("6")) {
						distanceMatrixLat = session.getPickuplat();
						distanceMatrixLong = session.getPickuplng();
				} else if (driverStatus.equals("8")) {
				distanceMatrixLat = session.getDropofflat();
				distanceMatrixLong = session.getDropofflng();
				}

			try {
				String driverImage = session.getSelectedImage();
				// A car marker is added only when a selected image is stored. A bad coordinate
				// string is caught and printed here, but the parses further down are not guarded.
				if (!driverImage.equals("")) {
					LatLng gps = new LatLng(Double.parseDouble(eta_latitude), Double.parseDouble(eta_longitude));
					driverMarker = new PicassoMarker(googleMap
							.addMarker(new MarkerOptions().position(gps)), getActivity());
					// Use resize, to set size
					Picasso.with(getActivity()).load(R.drawable.isometriccar)
							.resize((int) (driverCarWidth * 0.7), (int) (driverCarHeight)).into(driverMarker);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

				// Only the first driver position is stored; later positions never replace it.
				if (session.getLat_DOW() == null || session.getLon_DOW() == null) {
				session.storeLat_DOW(eta_latitude);
				session.storeLon_DOW(eta_longitude);
				}

				if(driverStatus.equals("6") || driverStatus.equals("8")) {
				LatLng gps_drop;
				Utility.printLog("lat long from driver "+currentLatitude + " "
				+ currentLongitude+" pub "+eta_latitude + " " + eta_longitude);

				String url = getString(R.string.google_maps_host) + "maps/api/distancematrix/json?origins="
				+eta_latitude + "," + eta_longitude + "&destinations="
                +distanceMatrixLat + "," + distanceMatrixLong + "&mode=driving&key="+session.getServerKey();

						// A zero latitude means no reference point yet. After that, the reference
						// moves only when the driver has gone more than 1000 m. A 600 m move keeps
						// the old point. The HERE request starts from this reference, so its
						// origin can lag the driver by up to 1 km.
						if (driverCompareLat == 0) {
								driverCompareLat = Double.parseDouble(eta_latitude);
								driverCompareLong = Double.parseDouble(eta_longitude);
						} else {
								double dis = Utility.distance(driverCompareLat, driverCompareLong, Double.parseDouble(eta_latitude), Double.parseDouble(eta_longitude), "meters");
								if (dis > 1000) // if driver move distance is
								// more than 1 km
								{
										driverCompareLat = Double.parseDouble(eta_latitude);
										driverCompareLong = Double.parseDouble(eta_longitude);
								}
						}

						// The timer task reads etaUrl on every run, so updating it here changes
						// the next request without rescheduling.
						this.eta_latitude = eta_latitude;
						this.eta_longitude = eta_longitude;
						etaUrl = url;

						if (getActivity() != null && isAdded()) {
							if(Utility.isNetworkAvailable(getActivity())) {
							// the API key is left out of the log
							Utility.printLog("On the way eta url  " + etaUrl.substring(0, etaUrl.indexOf("&key=")));

							// Only one ETA timer is created. Later calls take the else branch and
							// redraw the ETA marker. The first run is immediate, then it repeats
							// every getEtaIntervalForTracking() seconds, e.g. 10 gives 10000 ms.
							// Runs happen on the Timer thread.
							if (etaTimer == null) {
							Utility.printLog("DISPATCH timer null for on the way ");
							etaTimer = new Timer();
							TimerTask updateETA = new TimerTask() {
							@Override
							public void run() {
							System.out.println("ETA Timer executed");
							// "1" selects the Google distance matrix; any other value selects the
							// HERE API. Each call is reported to the server under its own label.
							if (session.getUseGoogleDistanceMatrixOption().equals("1")) {
							Utility.printLog("Distance matrix call executed for Google API distance_matrix_android_googleapi_crash3");
							getEta(etaUrl);
							UpdateGoogleCallsOnServer("distance_matrix_android_googleapi_crash3", session.getBookingId());
							} else {
							getETAHereAPI();
							UpdateGoogleCallsOnServer("distance_matrix_android_here_api", session.getBookingId());
							}
							}
							};
							etaTimer.schedule(updateETA, 0, session.getEtaIntervalForTracking() * 1000L);
							} else {
							// The ETA marker waits until a duration is known. It sits on the
							// target point, not on the driver. A duration of 5 is labelled
							// "5\nMin".
							if (durationOnTheWay > 0) {
							LatLng etaMarkerPosition = new LatLng(Double.parseDouble(distanceMatrixLat), Double.parseDouble(distanceMatrixLong));
							driverOnTheWAyCustomMarker = new BitmapCustomMarker(getActivity(), durationOnTheWay + "\nMin");
							if (driverOnTheWAyCustomMarker.createBitmap() != null) {
							String tag;
							if (session.isTripBegin()) {
							tag = "DROP";
							} else {
							tag = "PICK";
							}
							if (driverOnTheWayMarker != null) driverOnTheWayMarker.remove();
							driverOnTheWayMarker = googleMap
							.addMarker(new MarkerOptions()
							.position(etaMarkerPosition).title(tag).flat(false)
							.icon(BitmapDescriptorFactory
							.fromBitmap(driverOnTheWAyCustomMarker.createBitmap())));
							}

							if (driverStatus.equals("8")) {
							if (dropMarker != null) {
							dropMarker.remove();
							}
							}
							if (driverStatus.equals("6") && session.getDropofflat() != null) {
							gps_drop = new LatLng(Double.parseDouble(session.getDropofflat()), Double.parseDouble(session.getDropofflng()));
							if (dropMarker != null) dropMarker.remove();
							dropMarker = googleMap.addMarker(new MarkerOptions()
							.position(gps_drop)
							.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.home_markers_dropoff)));
							}
							}
							}
							} else
							{
									Utility.showToast(getActivity(), getString(R.string.no_network_available));
							}
						}
				} else if (driverStatus.equals("7") && googleMap != null && session.getDropofflat() != null) {
						LatLng gps_drop = new LatLng(Double.parseDouble(session.getDropofflat()), Double.parseDouble(session.getDropofflng()));
						dropMarker = googleMap.addMarker(new MarkerOptions()
								.position(gps_drop)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.home_markers_dropoff)));
				}

				if (!driverStatus.equals("7"))
				{
				Utility.printLog("inside the status !=7 ");
				// With a route already drawn, status "8" keeps it unchanged.
				if (pointsCordinatesPolyline.size() != 0) {
				if(driverStatus.equals("8")) {
						return;
				} else {
				String plotUrl = getMapsApiDirectionsFromTourl(eta_latitude,eta_longitude,"6");

				System.out.println(plotUrl);
						LatLng validateCurrentLatLng = new LatLng(
						Double.parseDouble(eta_latitude),
						Double.parseDouble(eta_longitude));
						boolean match = false;
						LatLng matchingPosition = null;
						ArrayList<LatLng> points = null;
						PolylineOptions lineOptions = null;
						// find the route point just before the first one within 200 m of the driver
						for (int i = 0; i < routesPolyline.size(); i++) {
						List<HashMap<String, String>> path = routesPolyline
						.get(i);
						for (int id = 0; id < path.size(); id++) {
						HashMap<String, String> point = path.get(id);

						double lat = Double.parseDouble(point.get("lat"));
						double lng = Double.parseDouble(point.get("lng"));
						LatLng position = new LatLng(lat, lng);
						double distanceBetSource = Utility.distance(
						validateCurrentLatLng.latitude,
						validateCurrentLatLng.longitude,
						position.latitude, position.longitude,
						"meters");
						// Takes the point one before the first point within 200 m of the driver,
						// or point 0 when that is index 0 or 1. For example, a hit at index 5
						// gives index 4. The break only leaves the inner loop, so a match in a
						// later route overwrites this one.
						if (distanceBetSource < 200) {
						id = id - 1;
						match = true;
						if (id > 0) {
						HashMap<String, String> LatLongofMatchPosition = path.get(id);
						matchingPosition = new LatLng(Double
						.parseDouble(LatLongofMatchPosition
						.get("lat")), Double
						.parseDouble(LatLongofMatchPosition
						.get("lng")));
						} else {
						HashMap<String, String> LatLongofMatchPosition = path.get(0);
						matchingPosition = new LatLng(Double
						.parseDouble(LatLongofMatchPosition
						.get("lat")), Double
						.parseDouble(LatLongofMatchPosition
						.get("lng")));
						}
						break;

						}

						}

				}

				// The old route is reused from the point after matchingPosition onward. With the
				// match at index 4, points 5 and later are drawn. first_coord is not reset per
				// route, and only the last route's lineOptions is kept.
				if (routesPolyline != null && match) {
				  boolean first_coord = false;
					points = new ArrayList<LatLng>();

					// traversing through routes
					for (int i = 0; i < routesPolyline.size(); i++) {
							points = new ArrayList<LatLng>();
							lineOptions = new PolylineOptions();

							// Fetching i-th route
							List<HashMap<String, String>> path = routesPolyline
									.get(i);

							// Fetching all the points in i-th route
							for (int j = 0; j < path.size(); j++) {
									HashMap<String, String> point = path.get(j);

									double lat = Double.parseDouble(point.get("lat"));
									double lng = Double.parseDouble(point.get("lng"));
									LatLng position = new LatLng(lat, lng);



							if (!first_coord) {
									if (position.equals(matchingPosition)) {
											first_coord = true;
									}
							} else {
									points.add(position);
							}
							}

							// Adding all the points in the route to LineOptions
							lineOptions.addAll(points);
							lineOptions.width(8);
							lineOptions.geodesic(true);
							lineOptions.color(colourForPathPlot);

					}

					// Drawing polyline in the Google Map
					if (lineOptions != null) {

							if (polylineFinal != null)
									polylineFinal.remove();

							// These calls override the width 8 and colourForPathPlot set in the
							// loop, so the line is drawn 5 wide in black.
							polylineFinal = googleMap.addPolyline(lineOptions
									.width(5).color(Color.BLACK));
					}
					Utility.printLog("distance_matrix_Using existing line for tracking");
				} else {
						// No route point lies within 200 m of the driver, so a fresh directions
						// request is made.
						String url = "";
						if (driverStatus.equals("8")) {
								Utility.printLog("inside the status ==8 ");
								if (session.isTripBegin()) {
									url = getMapsApiDirectionsFromTourl(eta_latitude,eta_longitude,"8");
								}
						} else {
								url = getMapsApiDirectionsFromTourl(eta_latitude,eta_longitude,"6");
						}
						Utility.printLog("getMapsApiDirectionsFromTourl =" + url);
						if (!url.equals("")) {
								ReadTask downloadTask = new ReadTask();
								downloadTask.execute(url);
						}
						Utility.printLog("distance_matrix_Using new line for tracking 1");
						UpdateGoogleCallsOnServer("distance_matrix_direction_call_android1", session.getBookingId());
				}
				}
				} else {
						// With no route drawn yet, status "8" requests nothing; other statuses
						// request a route toward the pickup.
						if (driverStatus.equals("8")) {
								return;
						}
						String url = getMapsApiDirectionsFromTourl(eta_latitude,eta_longitude,"6");
						Utility.printLog("getMapsApiDirectionsFromTourl =" + url);
						if (!url.equals("")) {
								ReadTask downloadTask = new ReadTask();
								downloadTask.execute(url);
						}
								Utility.printLog("distance_matrix_Using new line for tracking 2");
								UpdateGoogleCallsOnServer("distance_matrix_direction_call_android2", session.getBookingId());

						}

				} else {
				if (polylineFinal != null)
				polylineFinal.remove();
				}

				}

			/**
			 * Reports each maps API call to the server under the given label. The error callback
			 * dismisses dialogL, so it must be initialised before any report is sent.
			 */
			private void UpdateGoogleCallsOnServer(String url,String bookingId) {

			JSONObject jobj = new JSONObject();

			try {
					Utility utility = new Utility();
					String gmtTime = utility.getCurrentGmtTime();

					jobj.put("url", url);
					jobj.put("dev_type", "1");
					jobj.put("sid", session.getLoginId());
					jobj.put("mid", bookingId);
			} catch (JSONException e) {
					e.printStackTrace();
			}
			OkHttpRequestObject.postRequest(getString(R.string.BASE_URL_V3)+"updateGooogleCalls", jobj,
				new OkHttpRequestObject.JsonRequestCallback() {

						@Override
						public void onSuccess(String result) {
						

						}

						@Override
						public void onError(String error) {
								if (dialogL.isShowing()) {
										dialogL.dismiss();
								}
								Utility.printLog("on error for the login " + error);
								Utility.showToast(getActivity(),
												getString(R.string.no_network_available));
						}
				});
				
			}

		/**
		 * The origin is the 1 km reference point and the destination is the current
		 * distance-matrix target.
		 */
		private void getETAHereAPI() {
			currentLatitude = session.getCurrentLat();
			currentLongitude = session.getCurrentLong();

			final String hereAPiUrl = getString(R.string.here_route_host) + "routing/7.2/calculateroute.json?"
					+ "waypoint0="
					+ driverCompareLat
					+ ","
					+ driverCompareLong
					+ "&waypoint1="
					+ distanceMatrixLat
					+ ","
					+ distanceMatrixLong
					+ "&mode=fastest%3Bcar%3Btraffic%3Aenabled&app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE&departure=now";


			// the app credentials are left out of the log
			Utility.printLog(hereAPiUrl.substring(0, hereAPiUrl.indexOf("&app_id=")));

			OkHttpRequest.doJsonRequest(hereAPiUrl, new OkHttpRequest.JsonRequestCallback() {
				@Override
				public void onSuccess(String result) {
					// A null result is ignored with no fallback request.
					if (result != null) {
						try {
							Utility.printLog("Distance matrix call executed for here API");
							JSONObject eta_time = new JSONObject(result);
							JSONArray Results = eta_time.getJSONObject("response").getJSONArray("route");
							JSONObject routes_Obj = Results.getJSONObject(0).getJSONObject("summary");
							String travelTime = routes_Obj.getString("travelTime");

							// travelTime is in seconds and is divided down to whole minutes: 150 s
							// gives 2. Anything under 60 s gives 0, which is raised to 1 so the
							// ETA marker, which needs a value above 0, still appears.
							durationOnTheWay = Integer.parseInt(travelTime) / 60;
							if(durationOnTheWay==0)
							{
								durationOnTheWay=1;
							}

							Utility.printLog("distance_matrix_android_here_api travelTime = "+travelTime+" and durationOnTheWay =  "+ durationOnTheWay+
									" and driver lat-long = "+ driverCompareLat +","+driverCompareLong+" and drop point = "+ distanceMatrixLat +","+distanceMatrixLong);

							if (session.isTripBegin()) {
								// Above 10 the longer "minutes" string is used, otherwise the
								// short "min" one.
								if (durationOnTheWay > 10) {
									confirmation_title.setText(getString(R.string.you_are_away_to_destination) + " "
											+ durationOnTheWay + " " + getString(R.string.minutes));
								} else {
									confirmation_title.setText(getString(R.string.you_are_away_to_destination) + " "
											+ durationOnTheWay + " " + getString(R.string.min));
								}
							} else {
								if (durationOnTheWay > 10) {
									confirmation_title
											.setText(getString(R.string.your_driver_will_arrive)
													+ " " + durationOnTheWay + " "
													+ getString(R.string.minutes));
								} else {
									confirmation_title
											.setText(getString(R.string.your_driver_will_arrive)
													+ " " + durationOnTheWay + " "
													+ getString(R.string.min));
								}
							}


						} catch (Exception e) {
							// A malformed HERE response falls back to the Google distance matrix
							// with the last etaUrl.
							e.printStackTrace();
							Utility.printLog("Distance matrix call executed for Google API distance_matrix_android_googleapi_crash1");
							getEta(etaUrl);
							UpdateGoogleCallsOnServer("distance_matrix_android_googleapi_crash1", session.getBookingId());


						}
					}
				}

				@Override
				public void onError(String error) {
					// A failed HERE request falls back the same way, under a different report
					// label.
					Utility.printLog("Here API error "+error);
					Utility.printLog("Distance matrix call executed for Google API distance_matrix_android_googleapi_crash2");
					getEta(etaUrl);
					UpdateGoogleCallsOnServer("distance_matrix_android_googleapi_crash2", session.getBookingId());

				}
			});

		}

    /**
     * Builds the horizontal bar of service types from the filter response.
     */

    private void addScrollView() {
        // Each call adds one child per type, so old children must go first. Otherwise the child
        // count no longer matches the type count and the check in the saved-type branch never
        // holds.
        allTypeLinearLayout.removeAllViews();

        /**
         * Clear the arraylist which is responsible for first time drawing the marker or updating the marker,
         * Since arraylist will be reinitialize on the basis of type size.
         */
        markerPlotingFirstTime.clear();
        // With null or no types, the bar stays empty, markerPlotingFirstTime stays empty and
        // Car_Type_Id keeps its previous value.
        if (filterResponse.getTypes() != null && filterResponse.getTypes().size() > 0) {
            Car_Type_Id = (filterResponse.getTypes().get(0)).getServiceId();

            allTypeLinearLayout.setWeightSum(filterResponse.getTypes().size());
            for (int i = 0; i < filterResponse.getTypes().size(); i++) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.sub_structure_of_services, null, false);
                ImageView typeImage = v.findViewById(R.id.image);
                TextView type_name = v.findViewById(R.id.text);
                TextView tv_homepage_eta = v.findViewById(R.id.tv_homepage_eta);
                TextView tv_mastertype_id = v.findViewById(R.id.tv_mastertype_id);
                final TextView tv_type_clicked_position = v.findViewById(R.id.tv_type_clicked_position);


                /***
                 * Setting the typeface for the fonts;
                 */

                Utility.setTypefaceHindSemiBold(getActivity(), type_name);
                Utility.setTypefaceHindSemiBold(getActivity(), tv_homepage_eta);
                type_name.setSelected(true);

                /***
                 * Fetching the off and on image of the vehicle.
                 * */


                Picasso.with(getActivity()).load(filterResponse.getTypes().get(i).getVehicle_img_off()).resize((int) carTypeWidth, (int) carTypeHeight).fetch();
                Picasso.with(getActivity()).load(filterResponse.getTypes().get(i).getVehicle_img()).resize((int) carTypeWidth, (int) carTypeHeight).fetch();
                Picasso.with(getActivity()).load(filterResponse.getTypes().get(i).getMapIcon()).resize((int) driverCarWidth, (int) driverCarHeight).fetch();


                /**
                 * Set width and height to the type scroll view.
                 */
                utility.setWidthToTypesScrollView(v, getActivity(), filterResponse.getTypes().size());

                /***
                 * Setting the off and on image to the vehicle types.
                 * */

                if (VariableConstants.TYPE.equals("")) {
                    if (filterResponse.getTypes() != null && filterResponse.getTypes().size() > 0) {
                        String off_image = filterResponse.getTypes().get(i).getVehicle_img_off();
                        Picasso.with(getActivity()).load(off_image).resize((int) (carTypeWidth * 2), (int) (carTypeHeight * 2)).into(typeImage);
                        typeImage.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.grey));
                    }

                    allTypeLinearLayout.addView(v);
                    final View hor_scroll_inner_view = allTypeLinearLayout.getChildAt(0);

                    final ImageView typeImage1 = hor_scroll_inner_view.findViewById(R.id.image);
                    final TextView type_name1 = hor_scroll_inner_view.findViewById(R.id.text);
                    final TextView tv_homepage_eta1 = hor_scroll_inner_view.findViewById(R.id.tv_homepage_eta);

                    String on_image = filterResponse.getTypes().get(0).getVehicle_img();
                    type_name1.setTextColor(getResources().getColor(R.color.black));
                    tv_homepage_eta1.setTextColor(getResources().getColor(R.color.black));
                    imageUrlToSendToSurge = on_image;
                    Picasso.with(getActivity()).load(on_image).resize((int) (carTypeWidth * 2), (int) (carTypeHeight * 2)).into(typeImage1);
                    typeImage1.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent));
                    // A surge price takes precedence over a sub price. At most one of surgePrice
                    // and subPrice is non-empty, and both are empty when the type has neither.
                    if (!filterResponse.getTypes().get(0).getSurg_price().isEmpty()) {
                        surgePrice = (filterResponse.getTypes().get(0).getSurg_price());
                        subPrice = "";
                    } else if (!filterResponse.getTypes().get(0).getSub_price().isEmpty()) {
                        subPrice = (filterResponse.getTypes().get(0).getSub_price());
                        surgePrice = "";
                    } else {
                        surgePrice = "";
                        subPrice = "";
                    }

                    setServicesBar(0);
                } else {
                    if (filterResponse.getTypes() != null && filterResponse.getTypes().size() > 0) {
                        String off_image = filterResponse.getTypes().get(i).getVehicle_img_off();
                        Picasso.with(getActivity()).load(off_image).resize((int) (carTypeWidth * 2), (int) (carTypeHeight * 2)).into(typeImage);
                        typeImage.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.grey));
                    }

                    allTypeLinearLayout.addView(v);

                    try {

                        // The child at the saved index exists only after the last type view has
                        // been added, so earlier passes of the loop skip this lookup. A
                        // non-numeric or out-of-range TYPE throws inside the try and is swallowed,
                        // which leaves the off image in place.
                        if (allTypeLinearLayout.getChildCount() == filterResponse.getTypes().size()) {
                            final View hor_scroll_inner_view = allTypeLinearLayout.getChildAt(Integer.parseInt(VariableConstants.TYPE));

                            final ImageView typeImage1 = hor_scroll_inner_view.findViewById(R.id.image);

                            String on_image = filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getVehicle_img();
                            imageUrlToSendToSurge = on_image;

                            Picasso.with(getActivity()).load(on_image).resize((int) (carTypeWidth * 2), (int) (carTypeHeight * 2)).into(typeImage1);
                        }
                    } catch (Exception e) {

                    }
                    if (!(filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getSurg_price()).isEmpty()) {
                        surgePrice = (filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getSurg_price());
                        subPrice = "";
                    } else if (!filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getSub_price().isEmpty()) {
                        subPrice = (filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getSub_price());
                        surgePrice = "";
                    } else {
                        subPrice = "";
                        surgePrice = "";
                    }


                    setServicesBar(Integer.parseInt(VariableConstants.TYPE));

                }

                // Appending at index i keeps one entry per type, in bar order. True means the
                // markers for that type have not yet been plotted.
                markerPlotingFirstTime.add(i, true);


                tv_mastertype_id.setText((filterResponse.getTypes().get(i).getServiceId()));

                // English names longer than 13 characters are split onto two lines at character
                // 13. For example, "Premium Sedan XL" (16 characters) becomes "Premium Sedan" and
                // " XL". Arabic names are used unsplit, whatever their length.
                if(!StringUtils.isEmpty(filterResponse.getTypes().get(i).getServiceName())&&filterResponse.getTypes().get(i).getServiceName().length()>13) {
                    String serviceNameText;
                    if(session.getLanguageCode().equals("ar"))
                         serviceNameText=filterResponse.getTypes().get(i).getServiceNameArabic();
                    else {
                        String serviceName = filterResponse.getTypes().get(i).getServiceName();
                        serviceNameText = serviceName.substring(0, 13) + "\n" + serviceName.substring(13, serviceName.length());
                    }

                    type_name.setText(serviceNameText);
                }else
                {
                    if(session.getLanguageCode().equals("ar"))
                        type_name.setText(filterResponse.getTypes().get(i).getServiceNameArabic());

                    else
                        type_name.setText(filterResponse.getTypes().get(i).getServiceName());
                }
                // The type's index is kept as text in this view. The click listener reads it back
                // to learn which position was tapped.
                tv_type_clicked_position.setText("" + i);

                /***
                 * Setting the listener on the type tapping.
                 * */
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //if the timer is not null then cancel the timer and recreate the timer.
                        if (myTimer_publish != null) {
                            myTimer_publish.cancel();
                            myTimer_publish = null;
                            startPublishingWithTimer(0);
                        }


                        //Clearing the list of previously available data from previous selected service.
                        driverMarkerDataHashMap.clear();


                        // Cached responses are replayed so the driver data is rebuilt for the new
                        // type after the map was cleared. The general response is applied only
                        // when no driver is on the way or arrived. The booking response is then
                        // preferred over the non-booking one.
                        if(!session.getPubnubResponse().equals("") && !session.isDriverOnWay() && !session.isDriverOnArrived())
                        methodAfterGettingResponse(session.getPubnubResponse());

                        if (!session.getBookingReponseFromPubnub().equals("")) {
                            methodAfterGettingResponse(session.getBookingReponseFromPubnub());
                        }
                        else {

                            if(!session.getPubnubResponseForNonbooking().equals(""))
                            {
                                methodAfterGettingResponse(session.getPubnubResponseForNonbooking());

                            }
                        }

                        int position = Integer.parseInt(tv_type_clicked_position.getText().toString());
                        clickedPos = position;

                        /**
                         * Count repeated taps on the same type; a tap on another type resets the count.
                         */

                        if (current_master_type_id.equals(tv_mastertype_id.getText().toString())) {
                            isTypeTapped++;
                        } else {
                            isTypeTapped = 1;
                        }

                        if (isTypeTapped == 1) {

                            if (filterResponse.getTypes() != null) {
                                if (!filterResponse.getTypes().get(position).getSurg_price().equals("")) {
                                    surgePrice = (filterResponse.getTypes().get(position).getSurg_price());
                                    subPrice = "";
                                } else if (!filterResponse.getTypes().get(position).getSub_price().equals("")) {
                                    subPrice = (filterResponse.getTypes().get(position).getSub_price());
                                    surgePrice = "";
                                } else {
                                    subPrice = surgePrice = "";
                                }


                                setServicesBar(position);
                            }


                        }

                        Utility.printLog("tapped the tab " + isTypeTapped);
                        if (isTypeTapped == 2) {
                            isTypeTapped = 1;
                        }

                        // Whatever this count is, the first pass of the loop sets
                        // current_master_type_id to the tapped id. Any second pass therefore takes
                        // the else branch and only logs.
                        int forLoopSize=2;

                        /***
                         * If the marker of this type has not been plotted yet then forLoopSize=2, otherwise
                         * forLoopSize=1.
                         */

                        if(markerPlotingFirstTime.get(Integer.parseInt(tv_type_clicked_position.getText().toString()))){
                            markerPlotingFirstTime.add(Integer.parseInt(tv_type_clicked_position.getText().toString()), false);
                        }
                        else{
                            forLoopSize=1;
                        }

                        /******* UnPlot previous selected type car  *************/
                        if (typeSize > 0) {
                            for (int i = 0; i < typeSize; i++) {
                                if (!tv_type_clicked_position.getText().toString().equals(i + "")) {
                                    plotImageForUnselectType(i);
                                }
                            }

                        }

                        for(int i= 0; i<forLoopSize; i++){
                            /****** do not take action if user tap the already selected car type *****/
                            if (!current_master_type_id.equals(tv_mastertype_id.getText().toString())) {
                                Utility.printLog("addScrollView clicked new item");

                                driverMarkerDataHashMap.clear();

                                try {
                                    if (googleMap != null) {
                                        // clear() removes every marker and shape from the map. The
                                        // pick and drop bounds are redrawn only on the
                                        // confirmation screen and only when all four coordinates
                                        // are set.
                                        googleMap.clear();
                                        if (from_latitude != null && from_longitude != null && to_latitude != null && to_longitude != null)
                                            if (VariableConstants.CONFIRMATION_CALLED) {
                                                Utility.printLog("bound calling method 1");
                                                setThePickDropPostionBound(200);
                                            }
                                    }
                                } catch (IllegalArgumentException e) {
                                    Utility.printLog("exception in catch for clearing google" + e);
                                }
                                Utility.printLog("googleMap.clear 4");
                                final String mastertype_id = tv_mastertype_id.getText().toString();
                                current_master_type_id = mastertype_id;
                                session.setCarTypeId(current_master_type_id);


                                type_name.setTextColor(getResources().getColor(R.color.black));
                                tv_homepage_eta.setTextColor(getResources().getColor(R.color.black));
                                // Saving the position lets a later rebuild of the bar reselect
                                // this type.
                                VariableConstants.TYPE = tv_type_clicked_position.getText().toString();

                                plotImageForType(tv_type_clicked_position.getText().toString());

                                // This relies on getMasArr() being in the same order as
                                // getTypes(), since the same position indexes both lists.
                                if (filterResponse.getTypes() != null && filterResponse.getTypes().size() > 0)
                                    Car_Type_Id = (filterResponse.getMasArr().get(Integer.parseInt(tv_type_clicked_position.getText().toString()))).getTid();
                                try {
                                    // On a matching tid this assigns the same value as the line
                                    // above. An exception here is only logged.
                                    for (int carTypeIndex = 0; carTypeIndex < filterResponse.getMasArr().size(); carTypeIndex++) {
                                        if ((filterResponse.getMasArr().get(carTypeIndex)).getTid().equals(mastertype_id)) {

                                            Utility.printLog("clearing the list 1");
                                            Car_Type_Id = (filterResponse.getMasArr().get(Integer.parseInt(tv_type_clicked_position.getText().toString()))).getTid();
                                        }
                                    }
                                } catch (Exception e) {
                                    Utility.printLog("exception=" + e);
                                    e.printStackTrace();
                                }

                            }
                            else{
                                Utility.printLog("sView clicked selected item");
                            }
                        }

                    }
                });
            }
        }
        /*** For Arabic, scroll the type bar to its right end. */

        if (session.getLanguageCode().equals("ar")) {
            // Posting defers the scroll until after layout, when the bar's full width is known.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            });

        }


    }

    /**
     * Calculates the ETA using the HERE routing API.
     */

    private void getETAHomePageHereAPI() {
        // The route request is made only after the Now button; otherwise only the booking view is
        // set up.
        if (!isNow_button_clicked) {
            setUpBookingView();

        } else {

            // waypoint0 is the origin and waypoint1 the current location. %3B and %3A are
            // URL-encoded ';' and ':', which gives "fastest;car;traffic:enabled".
            String url = getString(R.string.here_route_host) + "routing/7.2/calculateroute.json?" +
                         "waypoint0=" + originLatlongs + "&waypoint1=" + currentLatitude + "," + currentLongitude + "&mode=fastest" +
                         "%3Bcar%3Btraffic%3Aenabled&app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE&departure=now";

            // Credentials are masked in the log.
            Utility.printLog(url.replaceAll("app_code=[^&]*", "app_code=****"));
            OkHttpRequest.doJsonRequest(url, new OkHttpRequest.JsonRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {

                        try {
                            Utility.printLog("Distance matrix call executed for here API");
                            JSONObject jsonObject = new JSONObject(result);

                            // Only the first route's summary is used, and travelTime is in
                            // seconds. Integer division rounds down: 150 s gives 2 min. Anything
                            // under 60 s gives 0, which is raised to 1 so the title never shows 0.
                            JSONObject getJsonResponseObject = jsonObject.getJSONObject("response").getJSONArray("route").getJSONObject(0);
                            JSONObject getJsonSummayObject = getJsonResponseObject.getJSONObject("summary");

                            String travelTime = getJsonSummayObject.getString("travelTime");
                            durationOnTheWay = Integer.parseInt(travelTime);
                            durationOnTheWay = durationOnTheWay / 60;
                            if (durationOnTheWay == 0) {
                                durationOnTheWay = 1;
                            }

                            Utility.printLog("home page distance_matrix_android_here_api travelTime = "+travelTime+" and durationOnTheWay =  "+durationOnTheWay+" and driver lat-long = "+
                            driverCompareLat+","+driverCompareLong+" and drop point = "+distanceMatrixLat+","+distanceMatrixLong);

                                    // After the trip has begun the title shows the drop-off time;
                                    // before that it shows the pickup time.
                                    if (session.isTripBegin()) {
                                        // The "mins" string is used only above 10; values from 1
                                        // to 10 use "min".
                                        if (durationOnTheWay > 10) {
                                            confirmation_title.setText(getString(R.string.drop_off) + " " + durationOnTheWay + " " + getString(R.string.mins));
                                        } else {
                                            confirmation_title.setText(getString(R.string.drop_off) + " " + durationOnTheWay + " " + getString(R.string.min));
                                        }

                                    } else {
                                        if (durationOnTheWay > 10) {
                                            confirmation_title.setText(getString(R.string.pick) + " " + durationOnTheWay + " " + getString(R.string.mins));
                                        } else {
                                            confirmation_title.setText(getString(R.string.pick) + " " + durationOnTheWay + " " + getString(R.string.min));
                                        }
                                    }
                        } catch (Exception e) {
                            // Any parse failure falls back to getEtaHomePage and reports the event
                            // to the server. A null result does neither.
                            e.printStackTrace();
                            Utility.printLog("Distance matrix call executed for Google API distance_matrix_android_googleapi_crash1");
                            getEtaHomePage();
                            HomePageFragment.this.UpdateGoogleCallsOnServer("distance_matrix_android_googleapi_crash1", session.getBookingId());
                        }
                    }
                }
                @Override
                public void onError(String error) {
                    Utility.printLog("Here API error " + error);
                    Utility.printLog("Distance matrix call executed for Google API distance_matrix_android_googleapi_crash2");

                    // A request error takes the same fallback as a parse failure, under its own
                    // reported tag.
                    getEtaHomePage();
                    UpdateGoogleCallsOnServer("distance_matrix_android_googleapi_crash2",session.getBookingId());
                }
            });
        }
    }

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
                            Driver_on_the_way_txt.setText(getResources().getString(R.string.homepage_driver_arrived));
                            confirmation_title.setText(getResources().getString(R.string.homepage_driver_arrived));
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
            Appointment_location.setText(getResources().getString(R.string.appointment_loc));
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
                    tv_confirm_fare.setText(getString(R.string.fare_as_per_meter));
                }
            } else {
                if (!filterResponse.getTypes().get(pos).getServiceType().equalsIgnoreCase("2")) {
                    tv_confirm_fare.setText(getString(R.string.fare_as_per_meter));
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
            Appointment_location.setText(getResources().getString(R.string.appointment_loc_home));
        }

    }

    private void showPopupForOneButton(String s) {
        // Clears the admin-notification flag first so the receiver's admin branch does not fire
        // again for this message.
        session.setPushNotificationFromAdmin(false);
        notification_layout.setVisibility(View.VISIBLE);
        // Turns literal backslash-n sequences into line breaks: "Hi\\nThere" shows as two lines.
        notification_content.setText(s.replace("\\n", "\n"));
    }

    void getEtaHomePage() {

        // Writes the shared getEtaUrl field before etaThread runs. Destinations are the user's
        // current position.
        getEtaUrl = getString(R.string.google_maps_host) + "maps/api/distancematrix/json?origins=" + originLatlongs
                + "&destinations=" + currentLatitude + "," + currentLongitude + "&mode=driving&key="
                + session.getServerKey();

        if (Utility.isNetworkAvailable(getActivity())) {
            Utility.printLog("eta called 2 size " + sEtaTvOfAllTheTypes.size());
            etaThread.run();
        } else {
            Utility.showToast(getActivity(), getString(R.string.check_net_connection_txt));
        }
        // Reported whether or not the network was available, so offline attempts are counted too.
        UpdateGoogleCallsOnServer("distance_matrix_googleapi_homepage_android_call1",session.getSid());
        Utility.printLog("Distance matrix call executed on home page distance_matrix_googleapi_homepage_android_call1");
    }

    void getEtaHomePageBookingView() {
        // Same as getEtaHomePage, but the destination is the booking pickup point.
        getEtaUrl = getString(R.string.google_maps_host) + "maps/api/distancematrix/json?origins=" + originLatlongs
                + "&destinations=" + from_latitude + "," + from_longitude + "&mode=driving&key="
                + session.getServerKey();

        if (Utility.isNetworkAvailable(getActivity())) {
            Utility.printLog("eta called 2 size " + sEtaTvOfAllTheTypes.size());
            etaThread.run();
        } else {
            Utility.showToast(getActivity(), getString(R.string.check_net_connection_txt));
        }
        UpdateGoogleCallsOnServer("distance_matrix_googleapi_homepage_android_call2",session.getSid());
        Utility.printLog("Distance matrix call executed on home page distance_matrix_googleapi_homepage_android_call2");
    }

    void getEtaHomePageBookingViewHereAPI() {
        // Fastest car route with traffic, departing now, from the driver origins to the pickup
        // point.
        String url = getString(R.string.here_route_host) + "routing/7.2/calculateroute.json?waypoint0=" + originLatlongs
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
                                confirmation_title.setText(getString(R.string.arriving_in_trip_begin) + " " + durationOnTheWay + " " + getString(R.string.min_desc));
                            else
                                confirmation_title.setText(getString(R.string.arriving_in_trip_begin) + " " + durationOnTheWay + " " + getString(R.string.min));

                        } else {
                            if (durationOnTheWay > 10)
                                confirmation_title.setText(getString(R.string.arriving_in) + " " + durationOnTheWay + " " + getString(R.string.min_desc));
                            else
                                confirmation_title.setText(getString(R.string.arriving_in) + " " + durationOnTheWay + " " + getString(R.string.min));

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
                .findViewById(R.id.image);
        // Also stores the URL in imageUrlToSendToSurge.
        String imageUrl = imageUrlToSendToSurge = carTypeImagesForSelectedType.get(Integer.parseInt(position));
        // Loads at twice the measured type size, truncated to ints: 40.5 x 30 becomes 81 x 60.
        Picasso.with(getActivity()).load(imageUrl).resize((int) (carTypeWidth * 2.0), (int) (carTypeHeight * 2.0)).into(imageView);
        imageView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent));
    }

    // Shows the unselected image and text colours for the car type at the given position
    public void plotImageForUnselectType(int position) {
        View typeView = allTypeLinearLayout.getChildAt(position);
        ImageView imageView = (ImageView) typeView.findViewById(R.id.image);
        TextView nameText = (TextView) typeView.findViewById(R.id.text);
        TextView etaText = (TextView) typeView.findViewById(R.id.tv_homepage_eta);
        nameText.setTextColor(getResources().getColor(R.color.unselected_car_color));
        etaText.setTextColor(getResources().getColor(R.color.unselected_car_color));
        // unselectedImages must line up index-for-index with the layout children.
        String imageUrl = unselectedImages.get(position);
        Picasso.with(getActivity()).load(imageUrl).resize((int) (carTypeWidth * 2.0), (int) (carTypeHeight * 2.0)).into(imageView);
        imageView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.grey));
    }

    /**
     * Binds the home screen's views, wires their click listeners and loads defaults from the
     * session. Before this runs, session, receiver, filter, mActivity and the static root view
     * must already be set, because each is dereferenced here without a null check.
     */
    private void initializeVariables(View view) {
        // An unset option is stored as "0", so the equals("1") check below treats it as off.
        if (TextUtils.isEmpty(session.getShowLaterBookingOption())) {
            session.setShowLaterBookingOption("0");
        }

        // Same defaulting as above: an empty stored value becomes "0".
        if (TextUtils.isEmpty(session.getUseGoogleDistanceMatrixOption())) {
            session.setUseGoogleDistanceMatrixOption("0");
        }

        // Registers on every call, so each call needs a matching unregister, or the same receiver
        // ends up registered more than once.
        getActivity().registerReceiver(receiver, filter);

        // Clears the shared flag so a fare estimate can be requested again on this screen.
        VariableConstants.FARE_ESTIMATE_CALLED = false;
        jsonObject = new JSONObject();
        utility = new Utility();

        pickup = (LinearLayout) view.findViewById(R.id.pickup);
        mid_pointer_cross_iv = (LinearLayout) view.findViewById(R.id.mid_pointer_cross_iv);
        doted_line = view.findViewById(R.id.doted_line);
        mid_pointer = (ImageView) view.findViewById(R.id.mid_pointer);
        non_booking_ll = (LinearLayout) view.findViewById(R.id.non_booking_ll);
        first_page_info_ll = (LinearLayout) view.findViewById(R.id.first_page_info_ll);
        LinearLayout current_location_confirm = (LinearLayout) view.findViewById(R.id.current_location_confirm);
        map_settings_icon_ll = (LinearLayout) view.findViewById(R.id.map_settings_icon_ll);
        current_address = (TextView) view.findViewById(R.id.current_address);
        current_address_for_confirmation = (TextView) view.findViewById(R.id.current_address_for_confirmation);
        Dropoff_Location_Address = (TextView) view.findViewById(R.id.Dropoff_Location_Address);
        relative_Dropoff_Location = (LinearLayout) view.findViewById(R.id.relative_Dropoff_Location);
        Fare_Quote = (TextView) view.findViewById(R.id.Fare_Quote);
        fare_quote_layout = (LinearLayout) view.findViewById(R.id.fare_quote_layout);
        drivvehicalrating = (TextView) view.findViewById(R.id.drivvehicalrating);
        Driver_Profile_Pic = (ImageView) view.findViewById(R.id.Driver_Profile_Pic);
        Driver_Name = (TextView) view.findViewById(R.id.Driver_Name);
        Driver_on_the_way_txt = (TextView) view.findViewById(R.id.Driver_on_the_way_txt);
        Rl_distance_time = (RelativeLayout) view.findViewById(R.id.Rl_distance_time);
        address_layout = (RelativeLayout) view.findViewById(R.id.address_layout);
        Driver_Car_Num = (TextView) view.findViewById(R.id.Driver_Car_Num);
        LinearLayout currenct_location_button_layout = (LinearLayout) view.findViewById(R.id.currenct_location_button_layout);
        LinearLayout currenct_satellite_button_layout = (LinearLayout) view.findViewById(R.id.currenct_satellite_button_layout);
        cancel_trip = (LinearLayout) view.findViewById(R.id.cancel_trip);
        // these lookups go through the fragment's stored root view, not the parameter
        allTypeLinearLayout = (LinearLayout) HomePageFragment.view.findViewById(R.id.allTypeLinearLayout);
        Appointment_location = (TextView) HomePageFragment.view.findViewById(R.id.appointment_location);
        // The progress dialog is not cancellable, so back and outside taps cannot dismiss it while
        // work is pending.
        dialogL = Utility.GetProcessDialog(getActivity());
        dialogL.setCancelable(false);
        drivsnd = (TextView) view.findViewById(R.id.drivsnd);
        service_appr_amount_val = (TextView) view.findViewById(R.id.service_appr_amount_val);
        service_appr_amount = (TextView) view.findViewById(R.id.service_appr_amount);
        currenct_satellite_button = (ImageView) view.findViewById(R.id.currenct_satellite_button);
        currenct_location_button = (ImageView) view.findViewById(R.id.currenct_location_button);
        shadow_icon = (ImageView) view.findViewById(R.id.shadow_icon);
        mid_pointer = (ImageView) view.findViewById(R.id.mid_pointer);
        scrollView = (HorizontalScrollView) HomePageFragment.view.findViewById(R.id.scrollView);
        now_later_layout = (LinearLayout) HomePageFragment.view.findViewById(R.id.now_later_layout);
        LinearLayout confirm_screen_layout_ll = (LinearLayout) HomePageFragment.view.findViewById(R.id.confirm_screen_layout_ll);
        fav_icon = (ImageView) view.findViewById(R.id.fav_icon);
        relative_confirmation_navigation = (RelativeLayout) view.findViewById(R.id.relative_confirmation_navigation);
        rl_confirmation_Screen = (RelativeLayout) view.findViewById(R.id.rl_confirmation_Screen);
        cash_card_option_layout_rl = (RelativeLayout) view.findViewById(R.id.cash_card_option_layout_rl);
        outer_map_layout = (RelativeLayout) view.findViewById(R.id.outer_map_layout);
        btn_back = (ImageButton) view.findViewById(R.id.btn_back);
        drop_layout = (RelativeLayout) view.findViewById(R.id.drop_layout);
        search_or_ring_iv = (ImageView) view.findViewById(R.id.search_or_ring_iv);
        now_button = (Button) view.findViewById(R.id.now_button);
        later_button = (Button) view.findViewById(R.id.later_button);
        // Only the exact value "1" shows the later button. Every other value, including the "0"
        // default, hides it.
        if (session.getShowLaterBookingOption().equals("1")) {
            later_button.setVisibility(View.VISIBLE);
        } else {
            later_button.setVisibility(View.GONE);
        }
        request_pick_up_here = (Button) view.findViewById(R.id.request_pick_up_here);
        confirmation_title = (TextView) view.findViewById(R.id.confirmation_title);
        rl_homepage_map = (RelativeLayout) view.findViewById(R.id.rl_homepage_map);
        textForTip = (TextView) view.findViewById(R.id.textForTip);
        driverTip = (TextView) view.findViewById(R.id.driverTip);
        tip_layout = (LinearLayout) view.findViewById(R.id.tip_layout);
        notification_layout = (RelativeLayout) view.findViewById(R.id.notification_layout);
        notification_content = (TextView) view.findViewById(R.id.notification_content);
        cancelicn = (ImageView) view.findViewById(R.id.cancelicn);
        vw_homepage_drop_view = view.findViewById(R.id.vw_homepage_drop_view);
        vw_homepage_pick_view = view.findViewById(R.id.vw_homepage_pick_view);
        rl_homepage_drop_timeline = (RelativeLayout) view.findViewById(R.id.rl_homepage_drop_timeline);
        TextView textForActionBar = (TextView) view.findViewById(R.id.textForActionBar);

        // Selecting a TextView lets marquee scrolling run when the view's ellipsize is set to
        // marquee. The other setSelected(true) calls serve the same purpose.
        confirmation_title.setSelected(true);
        // This uses the static mActivity rather than getActivity(), so that field must already be
        // assigned.
        LayoutInflater inflater = (LayoutInflater)
                mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout params from XML are not applied. The
        // popup's size is given explicitly as MATCH_PARENT below.
        View vw = inflater.inflate(R.layout.select_payment_popup_item, null);

        mPopupWindow = new PopupWindow(vw, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // On older platform versions a PopupWindow dismisses on outside touch or back only when it
        // has a background drawable. The transparent one below provides that without changing how
        // the popup looks.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setElevation exists only from API 21 (Lollipop), so it is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPopupWindow.setElevation(50.0f);
        }

        // From here on, views come from the popup layout vw, not the fragment view. They exist
        // even while the popup is hidden.
        cash_select_layout_ll = (RelativeLayout) vw.findViewById(R.id.cash_select_layout_ll);
        card_select_layout_ll = (RelativeLayout) vw.findViewById(R.id.card_select_layout_ll);
        ll_homepage_wallet_option = (RelativeLayout) vw.findViewById(R.id.ll_homepage_wallet_option);
        TextView tv_homepage_wallet = (TextView) vw.findViewById(R.id.tv_homepage_wallet);
        TextView tv_cash_or_wallet2 = (TextView) vw.findViewById(R.id.tv_cash_or_wallet2);
        tv_homepage_wallet_money = (TextView) vw.findViewById(R.id.tv_homepage_wallet_money);
        iv_homepage_card_icon = (ImageView) vw.findViewById(R.id.iv_homepage_card_icon);
        tv_homepage_default_card = (TextView) vw.findViewById(R.id.tv_homepage_default_card);
        add_app_money_ll = (RelativeLayout) vw.findViewById(R.id.add_app_money_ll);
        rl_homepage_add_card = (RelativeLayout) vw.findViewById(R.id.rl_homepage_add_card);
        TextView tv_homepage_card = (TextView) vw.findViewById(R.id.tv_homepage_card);
        TextView tv_cash_or_card2 = (TextView) vw.findViewById(R.id.tv_cash_or_card2);
        TextView tv_add_card_drop = (TextView) vw.findViewById(R.id.tv_add_card_drop);
        rl_homepage_payment_layout = (RelativeLayout) vw.findViewById(R.id.rl_homepage_payment_layout);
        colourForPathPlot = getResources().getColor(R.color.stroke_colour);
        tv_homepage_default_card.setSelected(true);

        // The update dialog is built here but not shown.
        mandatoryFieldPopup = utility.mandatoryUpdate(getActivity());
        // This fragment is the receiver of the vehicle done-button callback.
        onClickOfDoneButtonForVehicle = this;

        Utility.setTypefaceHindMedium(getActivity(), tv_cash_or_wallet2);
        Utility.setTypefaceHindMedium(getActivity(), tv_homepage_wallet_money);
        Utility.setTypefaceHindMedium(getActivity(), tv_homepage_default_card);
        Utility.setTypefaceHindMedium(getActivity(), tv_homepage_card);
        Utility.setTypefaceHindMedium(getActivity(), tv_cash_or_card2);
        Utility.setTypefaceHindMedium(getActivity(), tv_add_card_drop);
        Utility.setTypefaceMuliBold(getActivity(), notification_content);
        Utility.setTypefaceMuliBold(getActivity(), textForActionBar);
        // Logs only whether a card token exists, never the token itself.
        Utility.printLog("card token set " + !TextUtils.isEmpty(session.getCardToken()));

        select_payment_type_tv = (TextView) view.findViewById(R.id.select_payment_type_tv);
        select_payment_type_checkmark_iv = (ImageView) view.findViewById(R.id.select_payment_type_checkmark_iv);
        iv_homepage_cash_or_card = (ImageView) view.findViewById(R.id.iv_homepage_cash_or_card);
        btn_back.setOnClickListener(this);
        appointment_location_drop = (TextView) view.findViewById(R.id.appointment_location_drop);
        dbPickup = new DatabasePickupHandler(getActivity());
        RelativeLayout now_ll = (RelativeLayout) view.findViewById(R.id.now_ll);
        btn_hamburger_ib = (ImageButton) view.findViewById(R.id.btn_hamburger_ib);
        promo_code_layout = (LinearLayout) view.findViewById(R.id.promo_code_layout);
        rl_address = (RelativeLayout) view.findViewById(R.id.rl_address);
        rl_action_bar = (RelativeLayout) view.findViewById(R.id.rl_action_bar);
        rl_action_bar.setVisibility(View.VISIBLE);
        cancel_text = (TextView) view.findViewById(R.id.cancel_text);
        TextView reset_text = (TextView) view.findViewById(R.id.reset_text);
        etatv = (TextView) view.findViewById(R.id.etatv);
        traffic_button = (ImageView) view.findViewById(R.id.traffic_button);
        shadow_icon = (ImageView) view.findViewById(R.id.shadow_icon);
        current_location = (TextView) view.findViewById(R.id.current_location);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tv_select_your_option_m = (TextView) view.findViewById(R.id.tv_select_your_option_m);
        view_for_image = view.findViewById(R.id.view_for_image);
        select_payment_type_tv.setSelected(true);
        rl_homepage_services_layout = (RelativeLayout) view.findViewById(R.id.rl_homepage_services_layout);
        tv_homepage_service_name = (TextView) view.findViewById(R.id.tv_homepage_service_name);
        tv_homepage_fare = (TextView) view.findViewById(R.id.tv_homepage_fare);
        tv_confirm_service_name = (TextView) view.findViewById(R.id.tv_confirm_service_name);
        tv_confirm_fare = (TextView) view.findViewById(R.id.tv_confirm_fare);
        tv_confirm_vehicles_name = (TextView) view.findViewById(R.id.tv_confirm_vehicles_name);
        tv_homepage_company_name = (TextView) view.findViewById(R.id.tv_homepage_company_name);
        rl_confirm_vehicles_layout = (RelativeLayout) view.findViewById(R.id.rl_confirm_vehicles_layout);
        rl_confirm_services_layout = (RelativeLayout) view.findViewById(R.id.rl_confirm_services_layout);
        allServicesForSelectedType = new ArrayList<ServicesDataClass>();
        defaultServiceDetails = new ServicesDataClass();
        defaultVehicleDetails = new Vehicledata();
        // An empty wallet balance is shown as "0" instead of blank text.
        if (!session.getWalletBal().equals("")) {
            Utility.setCurrencyDirection(tv_homepage_wallet_money, getActivity(), session.getWalletBal());
        } else {
            Utility.setCurrencyDirection(tv_homepage_wallet_money, getActivity(), "0");
        }
        // The thread is only created here, not started. A Thread can be started just once, so
        // every new ETA request needs a fresh EtaThread.
        etaThread = new EtaThread();

        setCornersRadii();

        // Starts from the last location stored in the session. currentLocation below begins as two
        // zeros until it is filled.
        currentLatitude = session.getCurrentLat();
        currentLongitude = session.getCurrentLong();

        currentLocation = new double[2];

        current_address.setSelected(true);
        Dropoff_Location_Address.setSelected(true);

        // The scaling factor's index 0 scales widths and index 1 scales heights. From a 45 base, a
        // factor of 1.5 gives 67.5 and a factor of 2.0 gives 90.
        scalingFactor = Scaler.getScalingFactor(getActivity());
        driverCarWidth = 45 * scalingFactor[0];
        driverCarHeight = 45 * scalingFactor[1];

        carTypeWidth = 45 * scalingFactor[0];
        carTypeHeight = 45 * scalingFactor[1];

        // Clears any driver comments left over from a previous booking.
        session.setDriverCooments("");
        // Minimum size of the default profile image, kept in width and height.
        width = getResources().getDrawable(R.drawable.new_profile_default_image).getMinimumWidth();
        height = getResources().getDrawable(R.drawable.new_profile_default_image).getMinimumHeight();
        now_button.setOnClickListener(this);
        later_button.setOnClickListener(this);
        request_pick_up_here.setOnClickListener(this);

        currenct_location_button_layout.setOnClickListener(this);
        currenct_satellite_button_layout.setOnClickListener(this);
        cancel_trip.setOnClickListener(this);
        fare_quote_layout.setOnClickListener(this);

        // Setting a null listener still marks the view clickable, so taps here are consumed and do
        // nothing instead of passing through to the views underneath.
        Rl_distance_time.setOnClickListener(null);
        Driver_on_the_way_txt.setOnClickListener(null);

        currenct_satellite_button.setOnClickListener(this);
        relative_Dropoff_Location.setOnClickListener(this);

        address_layout.setOnClickListener(this);
        currenct_location_button.setOnClickListener(this);
        Driver_Profile_Pic.setOnClickListener(this);
        now_ll.setOnClickListener(this);
        btn_hamburger_ib.setOnClickListener(this);
        promo_code_layout.setOnClickListener(this);
        cash_card_option_layout_rl.setOnClickListener(this);
        rl_homepage_services_layout.setOnClickListener(this);
        rl_confirm_vehicles_layout.setOnClickListener(this);
        current_location.setOnClickListener(this);
        traffic_button.setOnClickListener(this);
        fav_icon.setOnClickListener(this);
        current_location_confirm.setOnClickListener(this);
        confirm_screen_layout_ll.setOnClickListener(this);
        add_app_money_ll.setOnClickListener(this);
        rl_homepage_add_card.setOnClickListener(this);

        tip_layout.setOnClickListener(this);
        view.findViewById(R.id.call_Clicked).setOnClickListener(this);
        view.findViewById(R.id.shareNow_Clicked).setOnClickListener(this);
        // Now is the selected booking mode by default.
        now_button.setSelected(true);
        now_button.setEnabled(true);
        textForActionBar.setOnClickListener(this);
        // These fonts are applied only for the "en" language code. Other languages keep the fonts
        // defined in the layouts.
        if (session.getLanguageCode().equals("en")) {
            Utility.setTypefaceMuliRegular(getActivity(), appointment_location_drop);
            Utility.setTypefaceMuliRegular(getActivity(), Dropoff_Location_Address);
            Utility.setTypefaceHindSemiBold(getActivity(), Fare_Quote);
            Utility.setTypefaceHindSemiBold(getActivity(), drivsnd);
            Utility.setTypefaceHindSemiBold(getActivity(), service_appr_amount_val);
            Utility.setTypefaceHindSemiBold(getActivity(), service_appr_amount);
            Utility.setTypefaceMuliRegular(getActivity(), drivvehicalrating);
            Utility.setTypefaceMuliRegular(getActivity(), Driver_on_the_way_txt);
            Utility.setTypefaceMuliRegular(getActivity(), Appointment_location);
            Utility.setTypefaceMuliRegular(getActivity(), current_address);
            Utility.setTypefaceMuliRegular(getActivity(), current_address_for_confirmation);
            Utility.setTypefaceHindMedium(getActivity(), cancel_text);
            Utility.setTypefaceHindMedium(getActivity(), reset_text);
            Utility.setTypefaceHindSemiBold(getActivity(), Driver_Name);
            Utility.setTypefaceMuliRegular(getActivity(), Driver_Car_Num);
            Utility.setTypefaceMuliRegular(getActivity(), tv_homepage_company_name);
            Utility.setTypefaceHindMedium(getActivity(), etatv);
            Utility.setTypefaceHindSemiBold(getActivity(), tv_homepage_wallet);
            Utility.setTypefaceHindSemiBold(getActivity(), now_button);
            Utility.setTypefaceHindSemiBold(getActivity(), later_button);
            Utility.setTypefaceHindSemiBold(getActivity(), confirmation_title);
            Utility.setTypefaceHindSemiBold(getActivity(), request_pick_up_here);
            Utility.setTypefaceHindSemiBold(getActivity(), tv_select_your_option_m);
            Utility.setTypefaceHindSemiBold(getActivity(), select_payment_type_tv);
            Utility.setTypefaceHindSemiBold(getActivity(), tv_confirm);
            Utility.setTypefaceHindSemiBold(getActivity(), tv_homepage_service_name);
            Utility.setTypefaceHindSemiBold(getActivity(), tv_homepage_fare);
            Utility.setTypefaceHindSemiBold(getActivity(), tv_confirm_service_name);
            Utility.setTypefaceHindSemiBold(getActivity(), tv_confirm_fare);
            Utility.setTypefaceHindSemiBold(getActivity(), tv_confirm_vehicles_name);
        }

        // If the launching intent carries either of these two action codes, the admin's push
        // message is shown once. Any exception here is printed and ignored, so it cannot stop the
        // rest of initialization.
        try {
            if (getActivity().getIntent().getStringExtra("action") != null) {
                if (getActivity().getIntent().getStringExtra("action").equals("420")
                        || getActivity().getIntent().getStringExtra("action").equals("425")) {
                    showPopupForOneButton(session.getPushMessageFromAdmin());
                    VariableConstants.PUSH_MESSAGE = "";
                    // The action extra is cleared afterwards because the intent stays with the
                    // activity. Without this, the popup would appear again each time this method
                    // runs.
                    getActivity().getIntent().putExtra("action", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pnConfiguration = new PNConfiguration();
        pnConfiguration.setOrigin(getString(R.string.pubnub_origin)).setSecure(getResources().getBoolean(R.bool.pubnub_secure));
        pubnub = new PubNub(pnConfiguration);
        // The UUID is the session id with an "s_" prefix.
        pnConfiguration.setUuid("s_" + session.getSid());
        // Keys are applied only when both stored values are non-empty. Otherwise the configuration
        // is left without publish and subscribe keys.
        if (!session.getPublishKey().equals("") && !session.getSubscribeKey().equals("")) {
            Utility.printLog("pub publish key 1 set");
            Utility.printLog("sub publish key 1 set");
            pnConfiguration.setSubscribeKey(session.getSubscribeKey());

            pnConfiguration.setPublishKey(session.getPublishKey());
        }
    }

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

    /**
     * Offers tips of 5, 10, 15, 20, 25 and 30, six entries in all. Tip type "1" shows them as
     * percentages and "2" as plain amounts. Any other tip type leaves the list empty.
     */
    public void getTipOnClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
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

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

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
    private void buildPopupForShare() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup vg = (ViewGroup) view.findViewById(R.id.ll);
        popupLayout = inflater.inflate(R.layout.popup_share, vg, false);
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

        later_booking_date_zone = df.format(calender);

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
            // Times failing the one-hour rule are rejected only when the picked date is today.
            // On any other date, any time is accepted.
            if (later_booking_date.equals(Utility.getDate())) {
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
                // An answer that comes after the fragment has left its activity opens nothing.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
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

  @TargetApi(15)
  @Override
  public void onClick(View view) {
    
    switch (view.getId()) {
      case R.id.homePageScreen_location_image:
      case R.id.address_layout:
        // No new appointment search while a driver is on the way, has arrived, or the trip has
        // begun. The text tap below has no such guard.
        if (!session.isDriverOnWay() && !session.isDriverOnArrived() && !session.isTripBegin()) {
          VariableConstants.SEARCH_CALLED = true;
          Intent intent = new Intent(getActivity(), SearchAddressGooglePlacesActivity.class);
          intent.putExtra("chooser", getResources().getString(R.string.type_your_appointment_location));
          intent.putExtra("CURR_LAT", currentLocation[0]);
          intent.putExtra("CURR_LONG", currentLocation[1]);
          // Request code 18 is shared with the text tap, so both results are handled the same way
          // in onActivityResult.
          startActivityForResult(intent, 18);
          getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        break;
      case R.id.homePageScreen_location_text:
      case R.id.current_location:

          VariableConstants.SEARCH_CALLED = true;
          Intent searchIntent = new Intent(getActivity(), SearchAddressGooglePlacesActivity.class);
          searchIntent.putExtra("chooser", getResources().getString(R.string.type_your_appointment_location));
          searchIntent.putExtra("CURR_LAT", currentLocation[0]);
          searchIntent.putExtra("CURR_LONG", currentLocation[1]);
          startActivityForResult(searchIntent, 18);
          getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        break;
      case R.id.image_traffic:
      case R.id.traffic_button:
        if (googleMap.isTrafficEnabled()) {
          googleMap.setTrafficEnabled(false);
          traffic_button.setSelected(false);
        } else {
          traffic_button.setSelected(true);
          googleMap.setTrafficEnabled(true);
        }
        break;
      case R.id.image_fav_location_pick:
      case R.id.fav_icon:
        if (!fav_icon.isSelected()) {
          // Zero coordinates mean no position is known yet, since they are the double defaults.
          // The favourites screen opens only once both are non-zero.
          if (currentLatitude != 0 && currentLongitude != 0) {
            Intent favouritesIntent = new Intent(getActivity(), FavAddressActivity.class);
            favouritesIntent.putExtra("CURRENT_ADDRESS", current_address.getText().toString());
            favouritesIntent.putExtra("CURRENT_LAT", currentLatitude);
            favouritesIntent.putExtra("CURRENT_LONG", currentLongitude);
            favouritesIntent.putExtra("TYPE", "1");
            startActivityForResult(favouritesIntent, 786);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
          }
        } else {
          // show delete entry alert
          showAlertForDelete();
        }
        break;
      case R.id.notification_cancel:
        notification_layout.setVisibility(View.GONE);
        break;
      case R.id.homePageScreen_profile:
      case R.id.rl_homepage_add_card:
        getUserProfile();
        break;
      case R.id.homePageScreen_side_menu:
      case R.id.btn_hamburger_ib:
        // The side menu and notification buttons both toggle the same drawer.
        if (activity.drawer.isDrawerOpen(Gravity.START)) {
          activity.drawer.closeDrawer(Gravity.START);
        } else {
          activity.drawer.openDrawer(Gravity.START);

        }
        break;
      case R.id.homePageScreen_notification:
        if (activity.drawer.isDrawerOpen(Gravity.START)) {
          activity.drawer.closeDrawer(Gravity.START);
        } else {
          activity.drawer.openDrawer(Gravity.START);

        }
        break;
      case R.id.homePageScreen_openWalletScreen:
      case R.id.add_app_money_ll:
        openWalletFragment(false);
        break;

      case R.id.TimeICon_Clicked:
      case R.id.later_button:
        // Later booking is allowed only for the first vehicle type in masArr. Any other selection
        // shows an alert naming the first type's service, in Arabic when the language code is
        // "ar". Until the vehicle types are known, or where none are served, the tap is ignored.
        if (Car_Type_Id == null || filterResponse.getMasArr() == null || filterResponse.getMasArr().isEmpty()) {
          return;
        }
        if (!Car_Type_Id.equals(filterResponse.getMasArr().get(0).getTid())) {
          if (session.getLanguageCode().equals("ar")) {
            Utility.ShowAlert(
                    getResources().getString(R.string.later_book_vehicle) + "\n" + filterResponse.getTypes().get(0).getServiceNameArabic(),
                    getActivity());
          } else {
            Utility.ShowAlert(getResources().getString(R.string.later_book_vehicle) + "\n" + filterResponse.getTypes().get(0).getServiceName(),
                    getActivity());
          }
          return;
        }
        setUpLaterDate();
        break;
      case R.id.requestCab_Clicked:
      case R.id.now_button:
        // Clear any earlier later-booking choice so this request goes out as an immediate booking.
        laterBookingDate = null;
        later_booking_date_zone = null;
        // With no nearby drivers or no pickup coordinates the tap is ignored without any message.
        if (nearestDrivers == null || nearestDrivers.size() <= 0 || from_latitude == null || from_longitude == null) {
          return;
        }
        if (session.getWalletBal().equals("")) {
          // The surge popup appears when surgePrice is neither empty nor "1", or when subPrice is
          // neither empty nor a zero written as "0", "0.0" or "0.00". For example, surge "1.5"
          // shows the popup, while surge "1" with sub "0.0" goes straight to the ETA call.
          if (!(surgePrice.isEmpty() || surgePrice.equalsIgnoreCase("1")) || !(subPrice.isEmpty() || subPrice.equalsIgnoreCase("0.00")
                  || subPrice.equalsIgnoreCase("0.0") || subPrice.equalsIgnoreCase("0"))) {
            showSurgePopup("1");

          } else {
            getETAHomePageHereAPI();
          }
        } else {
          // Same surge test as the empty-wallet branch above.
          if (!(surgePrice.isEmpty() || surgePrice.equalsIgnoreCase("1")) || !(subPrice.isEmpty() || subPrice.equalsIgnoreCase("0.00")
                  || subPrice.equalsIgnoreCase("0.0") || subPrice.equalsIgnoreCase("0"))) {
            showSurgePopup("1");
          } else {
            getETAHomePageHereAPI();
          }
        }

        break;
      case R.id.vechileType_Clicked:
      case R.id.rl_confirm_vehicles_layout:
        if (Utility.isNetworkAvailable(getActivity())) {
          getVehicles();
        } else {
          Utility.showToast(getActivity(), getString(R.string.no_internet_connection));
        }

        break;
      case R.id.currenct_position_btn:
      case R.id.currenct_location_button_layout:
        LatLng ltlng = new LatLng(currentLocation[0], currentLocation[1]);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ltlng, 16f));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ltlng, 16f));
        break;
      case R.id.SatelliteVIew:
      case R.id.currenct_satellite_button:
      case R.id.currenct_satellite_button_layout:
        // Any type other than hybrid, such as terrain, switches to hybrid first, so the else-if is
        // reached only from hybrid.
        if (googleMap.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
          googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
          currenct_satellite_button.setSelected(true);
        } else if (googleMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
          googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
          currenct_satellite_button.setSelected(false);
        }
        break;
      case R.id.clearDetails_Clicked:
      case R.id.btn_back:
        clearConfirmationScreen();
        break;

      case R.id.payment_Clicked:
      case R.id.cash_card_option_layout_rl:
        setWalletOptions();
        break;
      // For Share Popup::
      case R.id.shareNow_Clicked:
        buildPopupForShare();
        // buildPopupForShare builds popup_share, so it has to run before showAtLocation.
        popup_share.showAtLocation(view, Gravity.CENTER, 0, 0);
        break;
      case R.id.tipOnClick:
      case R.id.tip_layout:
        getTipOnClick();
        break;
      case R.id.bCancelOk:
      case R.id.popup_Root:
        popup_share.dismiss();
        break;
      case R.id.popup_share_msg:
      case R.id.SMSId:
        popup_share.dismiss();
        String message = "";
        // towingStatus "2" selects the sharesms text. Any other value, including the initial "",
        // uses normal_sharesms.
        if (towingStatus.equals("2")) {
          message = getString(R.string.sharesms) + " " + getResources().getString(R.string.app_name) + "@\n" + session.getShareLink();
        } else {
          message = getString(R.string.normal_sharesms) + " " + getResources().getString(R.string.app_name) + "@\n" + session.getShareLink();
        }

        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        sms.putExtra("sms_body", message);
        startActivity(sms);
        break;
      case R.id.popup_share_whatsapp:
      case R.id.FacebookId:
        popup_share.dismiss();
        PackageManager packageManager = getActivity().getPackageManager();
        Intent i = new Intent(Intent.ACTION_SEND);
        try {
          if (towingStatus.equals("2")) {
            message = getString(R.string.sharesms) + " " + getResources().getString(R.string.app_name) + "@\n" + session.getShareLink();
          } else {
            message = getString(R.string.normal_sharesms) + " " + getResources().getString(R.string.app_name) + "@\n" + session.getShareLink();
          }

          i.setType("text/plain");
          // Throws NameNotFoundException when WhatsApp is not installed, which jumps to the toast
          // before any intent starts. It must stay ahead of startActivity.
          packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
          i.setPackage("com.whatsapp");
          i.putExtra(Intent.EXTRA_TEXT, message);
          startActivity(Intent.createChooser(i, "Share with"));
        } catch (PackageManager.NameNotFoundException e) {
          Utility.showToast(getActivity(), getResources().getString(R.string.send_whats_failed));
        }
        break;

      case R.id.popup_share_email:
      case R.id.EmailId:
        popup_share.dismiss();

        String subject = getResources().getString(R.string.share);
        message = "";
        if (towingStatus.equals("2")) {
          message = getString(R.string.sharesms) + " " + getResources().getString(R.string.app_name) + "@\n" + session.getShareLink();
        } else {
          message = getString(R.string.normal_sharesms) + " " + getResources().getString(R.string.app_name) + "@\n" + session.getShareLink();
        }
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_EMAIL, "");
        email.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(email, "Choose an Email client :"));
        break;
      // if current button clicked been pressed
      case R.id.currentAddress_Clicked:
      case R.id.fare_quote_layout:
        isFareQuotePressed = true;
        Intent fareQuoteSearchIntent = new Intent(getActivity(), SearchAddressGooglePlacesActivity.class);
        fareQuoteSearchIntent.putExtra("chooser", getResources().getString(R.string.entercurrent));
        fareQuoteSearchIntent.putExtra("CURR_LAT", currentLocation[0]);
        fareQuoteSearchIntent.putExtra("CURR_LONG", currentLocation[1]);
        // Request code 16 tells this pickup search apart from the other search launches in
        // onActivityResult.
        startActivityForResult(fareQuoteSearchIntent, 16);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        break;

      case R.id.enterDrop_Clicked:
      case R.id.relative_Dropoff_Location:
        // Clearing the route and picking a new drop is allowed only while no trip is in progress.
        if (!session.isDriverOnWay() && !session.isDriverOnArrived() && !session.isTripBegin()) {
          // Markers are removed and the map padding reset only when both pickup and drop markers
          // exist.
          if (pickMarker != null && dropMarker != null) {
              pickMarker.remove();
              dropMarker.remove();
              googleMap.setPadding(0, 0, 0, 0);
          }


          if (polylineFinal != null) {
          polylineFinal.remove();
        }

        Intent dropSearchIntent = new Intent(getActivity(), SearchAddressGooglePlacesActivity.class);
        dropSearchIntent.putExtra("chooser", getResources().getString(R.string.entercurrent));
        dropSearchIntent.putExtra("CURR_LAT", currentLocation[0]);
        dropSearchIntent.putExtra("CURR_LONG", currentLocation[1]);
        startActivityForResult(dropSearchIntent, 30);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        break;

      case R.id.apply_offer_Clicked:
      case R.id.promo_code_layout:
        showPromoCodeAlert();
        break;

      case R.id.call_Clicked:
        // ACTION_CALL dials directly and needs CALL_PHONE, so the call popup is built only after
        // the permission is granted.
        Dexter.withActivity(getActivity()).withPermission(Manifest.permission.CALL_PHONE).withListener(new PermissionListener() {
          @Override
          public void onPermissionGranted(PermissionGrantedResponse response) {
            final Dialog popup = Utility.showPopupWithTwoButtons(getActivity());
            popup.setCancelable(false);
            final TextView message = (TextView) popup.findViewById(R.id.tPopupText1);
            final TextView message2 = (TextView) popup.findViewById(R.id.tPopupText2);
            final TextView okBtn = (TextView) popup.findViewById(R.id.bPopupOk);
            final TextView cancelBtn = (TextView) popup.findViewById(R.id.bPopupCnel);
            message2.setVisibility(View.GONE);
            message.setText(session.getDocPH());
            cancelBtn.setText(getString(R.string.cancel));
            okBtn.setText(getString(R.string.Call));
            cancelBtn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                popup.dismiss();
              }
            });
            okBtn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                popup.dismiss();
                // Dial only when a driver number is stored. Otherwise show a toast.
                if (session.getDocPH() != null) {
                  Intent intentCall = new Intent(Intent.ACTION_CALL);
                  intentCall.setData(Uri.parse("tel:" + session.getDocPH()));
                  mActivity.startActivity(intentCall);
                } else {
                  Utility.showToast(getActivity(), getResources().getString(R.string.driver_num_not_available));
                }
              }
            });

            popup.show();
          }

          @Override
          public void onPermissionDenied(PermissionDeniedResponse response) {
            if (response.isPermanentlyDenied()) {
              Utility.show_Aleret_Denied_Permission_Permanantly(getString(R.string.allow_call_intent_permission), getString(R.string.ok), mActivity,
                      false);
            }
          }

          @Override
          public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            // Continue the system prompt without showing an extra rationale first.
            token.continuePermissionRequest();
          }
        }).check();

        break;

      case R.id.cancel_Clicked:
      case R.id.cancel_trip:
        if (Utility.isNetworkAvailable(getActivity())) {
          cancelCheck();
        } else {
          Utility.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
        }

        break;

      case R.id.doctor_Photo:
      case R.id.Driver_Profile_Pic:
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.doc_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        final ImageView image = (ImageView) dialog.findViewById(R.id.doc);
        // Nothing is loaded for an empty picture URL, and the dialog opens with the layout's
        // default image.
        if (!session.getDocPic().equals("")) {
          // Picasso keeps only a weak reference to a Target. Storing it as the view's tag keeps it
          // alive until the image loads.
          image.setTag(setTargetForLargeImage(image));
          Picasso.with(getActivity()).load(session.getDocPic()).into((Target) image.getTag());
        }
        dialog.show();
        break;

      case R.id.rating_Clicked:
      case R.id.currenct_location_button:
        // The permission flow runs only until a permanent denial has been recorded, at which point
        // "true" is stored below. After that, every tap shows the permission alert instead.
        if (TextUtils.isEmpty(session.getPermissionDenied())) {
          Dexter.withActivity(homePageFragment.getActivity())
                  .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
                  .withListener(new MultiplePermissionsListener() {
                      @Override
                      public void onPermissionsChecked(MultiplePermissionsReport report) {

                          if (report.areAllPermissionsGranted()) {
                              session.storeDeviceId(Utility.getDeviceId(mActivity));
                              // Create the location helper the first time. Later taps only
                              // re-check the location settings.
                              if (locationUtil == null) {
                                  locationUtil = new LocationUtil(mActivity, homePageFragment);
                              } else {
                                  locationUtil.checkLocationSettings();
                              }
                              // If the map is not ready yet, the request goes to getMapAsync and
                              // this fragment's onMapReady takes over. Otherwise the camera
                              // recentres on currentLocation at zoom 16.
                              if (googleMap == null) {
                                  mapFragment.getMapAsync(homePageFragment);
                              } else if (googleMap != null) {

                                  LatLng ltlng = new LatLng(currentLocation[0], currentLocation[1]);
                                  googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ltlng, 16f));
                                  googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ltlng, 16f));
                                  // A default service counts as present only when its id is
                                  // non-null, non-empty and not the text "null". That choice
                                  // decides which hint text is shown.
                                  if (defaultServiceDetails != null && defaultServiceDetails.getId() != null && !defaultServiceDetails.getId()
                                          .equalsIgnoreCase("null") && !defaultServiceDetails.getId().equals("")) {
                                      Appointment_location.setText(getResources().getString(R.string.type_your_appointment_location));
                                  } else {
                                      Appointment_location.setText(getResources().getString(R.string.normal_location_driver_destination_help_text));
                                  }
                                  fav_icon.setSelected(false);
                                  currentLatitude = currentLocation[0];
                                  currentLongitude = currentLocation[1];
                                  // Refit the camera around pickup and drop only when all four
                                  // coordinates are set and the confirmation screen has been
                                  // shown.
                                  if (from_latitude != null && from_longitude != null && to_latitude != null && to_longitude != null && VariableConstants.CONFIRMATION_CALLED) {
                                      com.dalvetra.utilities.Utility.printLog("bound calling method 3");
                                      setThePickDropPostionBound(20);
                                  }
                              }
                          }
                          // Runs only when areAllPermissionsGranted was false, so it never
                          // overlaps the branch above. It falls back to a fixed default position
                          // and stores it as floats in the session.
                          if (report.isAnyPermissionPermanentlyDenied()) {
                              session.setPermissionDenied("true");
                              // fall back to a fixed default location
                              currentLatitude = 25.2854;
                              currentLongitude = 51.5310;
                              com.dalvetra.utilities.Utility.printLog("current lat long " + currentLatitude + " " + currentLongitude);
                              session.setCurrentLat((float) currentLatitude);
                              session.setCurrentLong((float) currentLongitude);
                          }
                      }

                      @Override
                      public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                          token.continuePermissionRequest();
                      }
                  }).onSameThread().check();
        } else {
          Utility.show_Aleret_Denied_Permission_Permanantly(getString(R.string.allow_call_intent_permission), getString(R.string.ok), getActivity(),
                  false);
        }

          break;

          case R.id.btn_getDirections:
          case R.id.request_pick_up_here:
              // Service type "1" needs a drop address. An empty field or the placeholder text
              // counts as missing.
              if (defaultServiceDetails.getServiceType().equals("1")) {
                  String dropAddress = Dropoff_Location_Address.getText().toString().trim();
                  if (dropAddress.isEmpty() || dropAddress.equalsIgnoreCase(getString(R.string.enter_your_drop))) {
                      showAlertForDropLocation();
                    return;
                  }
              }
              checkForPaymentType();
              break;

          case R.id.tv_meterFareDetails:
            popup_share.dismiss();
          break;

      case R.id.rl_estimated_fare:
      case R.id.rl_homepage_services_layout:
          // Lists the services of the selected type with the current default marked. The fragment
          // itself is passed as the listener argument.
          Dialog servicesDialog = new ServicesDialog(getActivity(),allServicesForSelectedType,defaultServiceDetails,this);
          servicesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
          servicesDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
          servicesDialog.show();
          break;
    }
  }

  /**
   * Builds the low-wallet popup. Currency type "0" puts the symbol after the amount and "1" before
   * it. For example, balance "12.50" with symbol "$" gives "12.50 $" or "$ 12.50". Any other type
   * leaves "0.00" without a symbol.
   */
  private void showAlertForTheLowWallet(){
    final Dialog dialog = Utility.showPopupWithOneButton(getActivity());

    TextView headerBox = (TextView) dialog.findViewById(R.id.hederTextView);
    TextView bodyBox = (TextView) dialog.findViewById(R.id.bodyTextView);
    TextView okBox = (TextView) dialog.findViewById(R.id.ok_button);

    headerBox.setText(getResources().getString(R.string.low_wallet_balance));
    bodyBox.setText(getResources().getString(R.string.wallet_alert_message_1));

    String walletBal = "0.00";

    switch (session.getCurrencyType()) {
      case "0":
        walletBal = session.getWalletBal() + " " + session.getCurrencySymbol();
        break;

      case "1":
        walletBal = session.getCurrencySymbol() + " " + session.getWalletBal();
        break;
    }

    bodyBox.setText(getActivity().getString(R.string.wallet_alert_message_2) +
            walletBal + "." + getActivity().getString(R.string.wallet_alert_message_3));

    okBox.setText(getResources().getString(R.string.watchlist_ok));

    okBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
    dialog.show();
    // Only the OK button closes this popup; touching outside does not.
    dialog.setCanceledOnTouchOutside(false);
  }

  /**
   * Handles the request tap. A booking is only attempted when cash, card or wallet is selected; otherwise
   * an error popup opens. Type "2" is sent for a later booking with a chosen date, and type "1"
   * for an immediate one, which also needs at least one nearby driver.
   */
  private void checkForPaymentType() {
    if (cash_select_layout_ll.isSelected() || card_select_layout_ll.isSelected() || ll_homepage_wallet_option.isSelected()) {

      // Analytics runs inside a try block so a logging failure never prevents the booking check
      // below.
      try {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("item_category", "CashCard");
        if (cash_select_layout_ll.isSelected()) {
          params.putString("item_name", "Cash_Android");
        } else {
          params.putString("item_name", "Card_Android");
        }
        firebaseAnalytics.logEvent("select_content", params);
      } catch (Exception e) {
        e.printStackTrace();
      }

      Utility.printLog("surge priceing area " + surgePrice);
      Utility.printLog("surge priceing area " + subPrice);
      if (!defaultServiceDetails.getId().equals("")) {

        if (later_button.isSelected() && laterBookingDate != null) {

          // A balance below the allowed amount blocks the booking only in payment modes "2" and
          // "3", where the low-wallet popup opens instead. Any other mode still books. For
          // example, balance "5.00" with allowance "10.00" in mode "2" shows the alert.
          if ((session.getWalletBal() != null) && (!session.getWalletBal().isEmpty())
              && (!session.getWalletBal().equalsIgnoreCase(null))
              && (Double.parseDouble(session.getWalletBal()) < Double
              .parseDouble(session.getAmountAllowUpto()))) {

            if (session.getPaymentMode().equals("2") || session.getPaymentMode().equals("3")) {
              showAlertForTheLowWallet();
            } else {
              sendBookingCheck("2");
            }

          } else {
            sendBookingCheck("2");
          }
        } else {
          Utility.printLog("nearest drivers in request click " + nearestDrivers.size());
          // An empty driver list never sends an immediate booking; the user only gets a toast.
          if ((nearestDrivers != null) && (nearestDrivers.size() > 0)) {
            Utility.printLog("surge price in click " + surgePrice);
            Utility.printLog("surge price in click " + subPrice);

            if ((session.getWalletBal() != null) && (!session.getWalletBal().isEmpty())
                && (!session.getWalletBal().equalsIgnoreCase(null))
                && (Double.parseDouble(session.getWalletBal()) < Double
                .parseDouble(session.getAmountAllowUpto()))) {

              if (session.getPaymentMode().equals("2") || session.getPaymentMode().equals("3")) {

                showAlertForTheLowWallet();
              } else {
                sendBookingCheck("1");
              }

            } else {
              sendBookingCheck("1");
            }
          } else {
            // The fragment may be detached by the time this runs, so the toast is skipped when
            // there is no activity.
            if (getActivity() != null) {
              Utility.showToast(getActivity(), getResources().getString(R.string.driver_alert));
            }
          }
        }

      } else {

        // This branch is taken when the default service id is empty. A later booking here also
        // requires the now button to be unselected. Both balance strings are parsed directly, so
        // the session must hold numeric values or parseDouble throws.
        if (later_button.isSelected() && !now_button.isSelected() && laterBookingDate != null) {

          if (Double.parseDouble(session.getWalletBal()) < Double
              .parseDouble(session.getAmountAllowUpto())) {

            if (session.getPaymentMode().equals("2") || session.getPaymentMode().equals("3")) {
              showAlertForTheLowWallet();
            } else {
              sendBookingCheck("2");
            }

          } else {
            sendBookingCheck("2");
          }
        } else {
          Utility.printLog("nearest drivers in request click " + nearestDrivers.size());
          if ((nearestDrivers != null) && (nearestDrivers.size() > 0)) {
            Utility.printLog("surge price in click " + surgePrice);
            Utility.printLog("surge price in click " + subPrice);

            // Same wallet rule as above: modes "2" and "3" stop at the popup, and every other mode
            // books immediately.
            if (Double.parseDouble(session.getWalletBal()) < Double
                .parseDouble(session.getAmountAllowUpto())) {
              if (session.getPaymentMode().equals("2") || session.getPaymentMode().equals("3")) {
                showAlertForTheLowWallet();
              } else {
                sendBookingCheck("1");
              }
            } else {
              sendBookingCheck("1");
            }
          } else {
            Utility.showToast(getActivity(), getResources().getString(R.string.driver_alert));
          }
        }
      }
    } else {

      try {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("item_category", "Hotspot");
        // The drop address is logged only for service type "1"; other types log the pickup alone.
        if (defaultServiceDetails.getServiceType().equals("1")) {
          params.putString("DropLocation", Dropoff_Location_Address.getText().toString());
          params.putString("PickLocation", current_address_for_confirmation.getText().toString());
        } else {
          params.putString("PickLocation", current_address_for_confirmation.getText().toString());
        }

        firebaseAnalytics.logEvent("select_content", params);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The request button stays disabled while the popup is open, so repeated taps cannot stack
      // popups. Both the OK button and the dismiss listener re-enable it, which also covers
      // back-press dismissal.
      request_pick_up_here.setEnabled(false);
      select_payment_type_checkmark_iv.setImageDrawable(getResources().getDrawable(R.drawable
              .inidacation_icon));
      final Dialog dialog = Utility.showPopupWithOneButton(getActivity());
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          request_pick_up_here.setEnabled(true);
        }
      });
      TextView headerBox = (TextView) dialog.findViewById(R.id.hederTextView);
      TextView bodyBox = (TextView) dialog.findViewById(R.id.bodyTextView);
      TextView okBox = (TextView) dialog.findViewById(R.id.ok_button);

      headerBox.setText(getString(R.string.payment_error));
      bodyBox.setText(getString(R.string.payment_options_not_selected));
      okBox.setText(getString(R.string.ok));
      okBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
          request_pick_up_here.setEnabled(true);
        }
      });
      dialog.show();
    }
  }

  /**
   * Uses the same disable and re-enable pattern as the payment error popup, so the request button
   * cannot be pressed while the popup is open.
   */
  private void showAlertForDropLocation(){
    request_pick_up_here.setEnabled(false);
    final Dialog dialog = Utility.showPopupWithOneButton(getActivity());
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        request_pick_up_here.setEnabled(true);
      }
    });
    TextView headerBox = (TextView) dialog.findViewById(R.id.hederTextView);
    TextView bodyBox = (TextView) dialog.findViewById(R.id.bodyTextView);
    TextView okBox = (TextView) dialog.findViewById(R.id.ok_button);

    headerBox.setText(getString(R.string.payment_error));
    bodyBox.setText(getString(R.string.message_drop_location));
    okBox.setText(getString(R.string.ok));
    okBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
        request_pick_up_here.setEnabled(true);
      }
    });
    dialog.show();
  }

  /**
   * Fetches the user's vehicles with the session token and device id. On success, the result opens
   * VehiclesDialog, which reports the choice through onClickOfDoneButtonForVehicle. The progress
   * dialog is closed on both success and error.
   */
  public void getVehicles(){
    dialogL = Utility.GetProcessDialog(getActivity());

    if (dialogL != null) {

      dialogL.show();
      // The progress dialog cannot be cancelled, so the user waits for the request to finish.
      dialogL.setCancelable(false);
    }

    jsonObject = new JSONObject();
    try {
      jsonObject.put("ent_sess_token", session.getSessionToken());
      jsonObject.put("ent_dev_id", session.getDeviceId());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    OkHttpRequestObject.postRequest(getActivity().getString(R.string.baseUrl) + "getUserVehicles"
        , jsonObject, new OkHttpRequestObject.JsonRequestCallback() {
          @Override
          public void onSuccess(String result) {
            Utility.printLog("My Vehicle getUserVehicles "+result);
            if (dialogL != null) {
              dialogL.dismiss();
            }
            Gson gson = new Gson();

            MyVehiclePojo vehiclesResponse = gson.fromJson(result, MyVehiclePojo.class);
            VehiclesDialog dialog = new VehiclesDialog(getActivity(),vehiclesResponse.getVehicledata(),onClickOfDoneButtonForVehicle);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations=R.style.PauseDialogAnimation;
            dialog.show();
          }
          @Override
          public void onError(String error) {
            if (dialogL != null) {
              dialogL.dismiss();
            }
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_went_wrong),
                    Toast.LENGTH_SHORT).show();
          }
        });
  }

  /**
   * Shows payment rows by mode. Mode "1" shows cash only. Mode "5" shows wallet and cash without
   * card. Modes "2" to "4" let checkCard decide the card row from the saved token. An unknown mode
   * leaves visibility unchanged, and the cash/card popup is refreshed in every case.
   */
  private void setWalletOptions() {
    switch (session.getPaymentMode()) {
      case "1":
        ll_homepage_wallet_option.setVisibility(View.GONE);
        card_select_layout_ll.setVisibility(View.GONE);
        cash_select_layout_ll.setVisibility(View.VISIBLE);
        add_app_money_ll.setVisibility(View.GONE);
        rl_homepage_add_card.setVisibility(View.GONE);
        break;

      case "2":
        ll_homepage_wallet_option.setVisibility(View.GONE);
        checkCard();
        cash_select_layout_ll.setVisibility(View.GONE);
        add_app_money_ll.setVisibility(View.GONE);
        rl_homepage_add_card.setVisibility(View.VISIBLE);
        break;

      case "3":
        ll_homepage_wallet_option.setVisibility(View.GONE);
        checkCard();
        // Mode "3" hides cash once a later booking date is set.
        if (TextUtils.isEmpty(laterBookingDate)) { // no later time selected: cash is offered
          cash_select_layout_ll.setVisibility(View.VISIBLE);
        } else { // later booking time selected: card only
          cash_select_layout_ll.setVisibility(View.GONE);
        }
        add_app_money_ll.setVisibility(View.GONE);
        rl_homepage_add_card.setVisibility(View.VISIBLE);
        break;

      case "4":
        ll_homepage_wallet_option.setVisibility(View.VISIBLE);
        checkCard();
        cash_select_layout_ll.setVisibility(View.VISIBLE);
        add_app_money_ll.setVisibility(View.VISIBLE);
        rl_homepage_add_card.setVisibility(View.VISIBLE);
        break;
      case "5":
        ll_homepage_wallet_option.setVisibility(View.VISIBLE);
        card_select_layout_ll.setVisibility(View.GONE);
        cash_select_layout_ll.setVisibility(View.VISIBLE);
        add_app_money_ll.setVisibility(View.VISIBLE);
        rl_homepage_add_card.setVisibility(View.GONE);
    }

    setCashCardOptionPopUp();
  }

  /**
   * Dexter is asked for location and phone-state permissions only until a permanent denial is
   * recorded. After that, later starts check only phone-state permission directly.
   */
  @Override
  public void onStart() {
    super.onStart();

    if (TextUtils.isEmpty(session.getPermissionDenied())) {
      Dexter.withActivity(homePageFragment.getActivity())
          .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
          .withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

              if (report.areAllPermissionsGranted()) {

                // The device id is stored only after every requested permission is granted.
                session.storeDeviceId(Utility.getDeviceId(mActivity));
                // LocationUtil is created once. Later starts only re-run its settings check.
                if (locationUtil == null) {
                  locationUtil = new LocationUtil(mActivity, homePageFragment);
                } else {
                  locationUtil.checkLocationSettings();
                }

                // The first start requests the map asynchronously, and this fragment receives
                // onMapReady. Later starts recentre the camera at zoom 16 and reattach the camera
                // listeners.
                if (googleMap == null) {
                  mapFragment.getMapAsync(homePageFragment);
                } else {

                  if (from_latitude == null) {
                    LatLng latlng = new LatLng(Double.parseDouble(String.valueOf(session.getCurrentLat())),
                        Double.parseDouble(String.valueOf(session.getCurrentLong())));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
                  } else if (from_latitude == null) {
                    LatLng latlng =
                        new LatLng(Double.parseDouble(from_latitude), Double.parseDouble(from_longitude));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));

                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
                  }
                  googleMap.setOnCameraMoveStartedListener(homePageFragment);
                  googleMap.setOnCameraIdleListener(homePageFragment);
                }
              }

              // Recording the denial sends every later start to the else branch instead of asking
              // again.
              if (report.isAnyPermissionPermanentlyDenied()) {
                session.setPermissionDenied("true");
                // fall back to a fixed default location
                currentLatitude = 25.285400;
                currentLongitude = 51.531000;
                Utility.printLog("current lat long " + currentLatitude + " " + currentLongitude);
                // The session stores coordinates as floats, so precision is lower than the double
                // values.
                session.setCurrentLat((float) currentLatitude);
                session.setCurrentLong((float) currentLongitude);
              }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                           PermissionToken token) {
              // Continues straight to the system prompt without showing a custom rationale.
              token.continuePermissionRequest();
            }
          }).onSameThread().check();
    } else {

      // A missing phone-state permission shows the permission alert. Otherwise, the fixed default
      // coordinates below seed the current location fields and the session.
      if (ContextCompat.checkSelfPermission(getActivity(),
          Manifest.permission.READ_PHONE_STATE)
          != PackageManager.PERMISSION_GRANTED) {
        Utility.show_Aleret_Denied_Permission_Permanantly(getString(R.string.permission_required),
            getString(R.string.message_permission), getActivity(), false);
      } else {
        session.storeDeviceId(Utility.getDeviceId(mActivity));
        currentLocation[0] = 25.285400;
        currentLocation[1] = 51.531000;
        lat = 25.285400;
        longi = 51.531000;
        // An existing pickup is kept; the defaults fill in only when none is set.
        if (TextUtils.isEmpty(from_latitude)){
          from_latitude = "25.2854";
          from_longitude = "51.5310";
        }
        session.setCurrentLat((float) lat);
        session.setCurrentLong((float) longi);
      }

      if (googleMap == null) {
        mapFragment.getMapAsync(homePageFragment);
      } else {

        if (from_latitude == null) {
          LatLng latlng =
              new LatLng(Double.parseDouble(String.valueOf(session.getCurrentLat())), Double.parseDouble(
                  String.valueOf(session.getCurrentLong())));

          googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
          googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
        } else if (from_latitude == null) {
          LatLng latlng = new LatLng(Double.parseDouble(from_latitude), Double.parseDouble(from_longitude));
          googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));

          googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
        }
        googleMap.setOnCameraMoveStartedListener(homePageFragment);
        googleMap.setOnCameraIdleListener(homePageFragment);
      }
    }
  }

  /**
   * An empty card token hides the card row. Otherwise the row shows the card-type logo and the
   * last four digits. The token must be non-null.
   */
  private void checkCard() {
    String CardId = session.getCardToken();
    if (CardId.equals("")) {
      card_select_layout_ll.setVisibility(View.GONE);
    } else {

      Utility.printLog("saved card type " + session.getCardType());
      card_select_layout_ll.setVisibility(View.VISIBLE);
      iv_homepage_card_icon.setImageResource(Utility.setCreditCardLogo(session.getCardType()));
      tv_homepage_default_card.setText(getString(R.string.card_ending_with) + " " + session.getLast4());
    }
  }

    /**
     * Leaves the confirmation screen and restores the home page map and views.
     */
    private void clearConfirmationScreen() {

        // The previous publish timer is cancelled and dropped before publishing restarts with 0,
        // so two timers never run side by side.
        if (myTimer_publish != null) {
            myTimer_publish.cancel();
            myTimer_publish = null;
        }
        startPublishingWithTimer(0);

        doted_line.setVisibility(View.VISIBLE);
        shadow_icon.setVisibility(View.VISIBLE);

        // Resetting FARE_ESTIMATE_CALLED lets the next setUpBookingView request a fresh fare
        // estimate for service type "2" instead of keeping the old one.
        isNow_button_clicked = false;
        VariableConstants.FARE_ESTIMATE_CALLED = false;

        if (defaultServiceDetails.getServiceType().equalsIgnoreCase("1")) {
            tv_confirm_fare.setText(getString(R.string.fare_as_per_meter));
        }

        VariableConstants.CONFIRMATION_CALLED = false;

        rl_action_bar.setVisibility(View.VISIBLE);
        relative_confirmation_navigation.setVisibility(View.GONE);
        rl_confirmation_Screen.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        first_page_info_ll.setVisibility(View.VISIBLE);
        now_later_layout.setVisibility(View.VISIBLE);

        Fare_Quote.setText(getResources().getString(R.string.fare_quote));
        tv_confirm_fare.setText(getResources().getString(R.string.fare_quote));

        // Driver marker data is emptied so that entries from the confirmation cycle are not reused
        // afterwards.
        driverMarkerDataHashMap.clear();

        // Padding is reset only when a marker existed, since only the confirmation screen added
        // markers.
        if (pickMarker != null) {
            pickMarker.remove();
            googleMap.setPadding(0, 0, 0, 0);
        }

        if (dropMarker != null) {
            dropMarker.remove();
            googleMap.setPadding(0, 0, 0, 0);
        }

        if (polylineFinal != null) {
            polylineFinal.remove();
        }

        // The map container returns to full width and height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl_homepage_map.setLayoutParams(lp);

        // Pickup falls back to the device position. Both are double fields, so if no fix has
        // arrived yet they are 0.0 and the camera centres on 0,0. For example, 12.97 becomes
        // "12.97" and is parsed straight back.
        from_latitude = String.valueOf(currentLatitude);
        from_longitude = String.valueOf(currentLongitude);

        LatLng latLng = new LatLng(Double.parseDouble(from_latitude), Double.parseDouble(from_longitude));

        // If the map is not ready, onMapReady takes over. Otherwise the camera moves to zoom 16
        // and the camera listeners that setUpBookingView removed are attached again.
        if (googleMap == null) {
            mapFragment.getMapAsync(this);
        } else {

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            googleMap.setOnCameraMoveStartedListener(this);
            googleMap.setOnCameraIdleListener(this);

        }

        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

        // With the drop coordinates null, the next setUpBookingView shows the placeholder drop
        // text and skips fitting bounds.
        to_latitude = null;
        to_longitude = null;

        Fare_Quote.setTextColor(getResources().getColor(R.color.TMT_WHITE));

        getAddressFromCenterOfMap();

        // Pricing state is cleared so that showSurgePopup does not show a surge or sub price from
        // the previous booking.
        later_booking_date_zone = "";
        subPrice = "";
        surgePrice = "";
        apply_surcharge = "";
    }

    /**
     * Mode "1" sends a now booking and "2" a later booking. Any other mode sends nothing. An
     * analytics failure is caught so that the booking still goes out.
     */
    private void sendBookingCheck(String mode) {

        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ServiceName");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, session.getCarTypeId());
            //  Logs an app event.
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (session.getWalletBal().equals("")) {
            switch (mode) {

                case "1":
                    sendNowBooking(sWalletTag);
                    break;

                case "2":
                    sendLaterBooking(sWalletTag);
                    break;
            }

        } else {

            switch (mode) {

                case "1":
                    sendNowBooking(sWalletTag);
                    break;

                case "2":
                    sendLaterBooking(sWalletTag);
                    break;
            }
        }
    }

    /**
     * Shows the fare or surge dialog for the selected vehicle type. It cannot be dismissed by back
     * or outside touch, so the user must pick cancel or get fare.
     */
    private void showSurgePopup(final String bookingType) {

        final Dialog surgePopup = new Dialog(getActivity());
        surgePopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        surgePopup.setContentView(R.layout.surge_price_popup);
        surgePopup.setCancelable(false);
        surgePopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        surgePopup.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        String typeIndex;
        // An empty TYPE means the first type, index 0. A non-numeric TYPE or one outside
        // getTypes() throws here.
        if (VariableConstants.TYPE.isEmpty()) {
            typeIndex = "0";
        } else {
            typeIndex = VariableConstants.TYPE;
        }

        TextView typeName = (TextView) surgePopup.findViewById(R.id.typeName);
        typeName.setText(filterResponse.getTypes().get(Integer.parseInt(typeIndex)).getTitle());

        // Service type "2", or no surge, hides the surge block. The type name is then pinned to
        // the bottom centre with a 100 px bottom margin.
        if (filterResponse.getTypes().get(Integer.parseInt(typeIndex)).getServiceType().equalsIgnoreCase("2") || surgePrice.isEmpty()) {
            surgePopup.findViewById(R.id.ll_surge).setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 100);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            typeName.setLayoutParams(lp);
        }

        TextView surgeRate = (TextView) surgePopup.findViewById(R.id.surgeRate);
        TextView descriptionText = (TextView) surgePopup.findViewById(R.id.description);
        TextView descriptionText2 = (TextView) surgePopup.findViewById(R.id.get_fare);
        TextView txt_cancel = (TextView) surgePopup.findViewById(R.id.txt_cancel);
        TextView txt_getFare = (TextView) surgePopup.findViewById(R.id.txt_getFare);
        TextView txt_min_fare = (TextView) surgePopup.findViewById(R.id.txt_min_fare);
        TextView txt_fare_per_min = (TextView) surgePopup.findViewById(R.id.txt_fare_per_min);
        TextView txt_fare_per_km = (TextView) surgePopup.findViewById(R.id.txt_fare_per_km);

        Utility.setTypefaceHindSemiBold(getActivity(), surgeRate);
        Utility.setTypefaceHindSemiBold(getActivity(), descriptionText);
        Utility.setTypefaceHindMedium(getActivity(), typeName);
        Utility.setTypefaceHindMedium(getActivity(), txt_cancel);
        Utility.setTypefaceHindMedium(getActivity(), txt_getFare);
        Utility.setTypefaceMuliRegular(getActivity(), descriptionText2);
        Utility.setTypefaceMuliRegular(getActivity(), txt_min_fare);
        Utility.setTypefaceMuliRegular(getActivity(), txt_fare_per_min);
        Utility.setTypefaceMuliRegular(getActivity(), txt_fare_per_km);

        // For service type "1" with a surge, the multiplier is shown, e.g. "1.5" gives "1.5x".
        // Without a surge, a later booking ("2") shows subPrice and a now booking shows the type's
        // total amount.
        if (filterResponse.getTypes().get(Integer.parseInt(typeIndex)).getServiceType().equalsIgnoreCase("1")) {
            if (!surgePrice.isEmpty()) {
                surgeRate.setText(surgePrice + "x");
            } else {
                if(bookingType.equals("2"))
                    Utility.setCurrencyDirection(surgeRate,getActivity(), subPrice);
                else{
                    Utility.setCurrencyDirection(surgeRate, getActivity(), filterResponse.getTypes().get(Integer.parseInt(typeIndex)).getTotalAmount());
                }
            }
        } else {
            Utility.setCurrencyDirection(surgeRate, getActivity(), filterResponse.getTypes().get(Integer.parseInt(typeIndex)).getTotalAmount());
        }

        if (!subPrice.isEmpty()) {
            descriptionText.setText(getString(R.string.surge_sub_price_desc));
        }

        // Minimum fare, per-minute and per-km rates come from the selected type, or from the first
        // type when TYPE is empty.
        if (filterResponse.getTypes() != null && filterResponse.getTypes().size() >= 1) {
            if (VariableConstants.TYPE.equals("")) {
                Utility.setCurrencyDirection(txt_min_fare,getActivity(), filterResponse.getTypes().get(0).getMin_fare() + " " + getString(R.string.min_fare_label));
                Utility.setCurrencyDirection(txt_fare_per_min,getActivity(), filterResponse.getTypes().get(0).getPrice_per_min() + " / " + getString(R.string.per_min_unit));
                Utility.setCurrencyDirection(txt_fare_per_km,getActivity(), filterResponse.getTypes().get(0).getPrice_per_km() + " / " + session.getDistanceParam());
            } else {
                Utility.setCurrencyDirection(txt_min_fare,getActivity(), filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getMin_fare() + " " + getString(R.string.min_fare_label));
                Utility.setCurrencyDirection(txt_fare_per_min,getActivity(), filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getPrice_per_min() + " / " + getString(R.string.per_min_unit));
                Utility.setCurrencyDirection(txt_fare_per_km,getActivity(), filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getPrice_per_km() + " / " + session.getDistanceParam());
            }

        }

        // Cancelling clears every pricing value, so a later popup starts without the surge.
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                surgePrice = subPrice = later_booking_date_zone = "";
                apply_surcharge = "";
                surgePopup.dismiss();
            }
        });

        // The dialog is dismissed before continuing. "1" fetches the ETA and "2" builds the
        // later-booking UI.
        txt_getFare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                surgePopup.dismiss();
                switch (bookingType) {

                    case "1":
                        getEtaHomePage();
                        break;

                    case "2":
                        setUpLaterUI();
                        break;
                }
            }
        });


        surgePopup.show();

    }

    /**
     * This method is used to set up the UI when user click now in home page.
     */

    private void setUpBookingView() {

        // Switches the home page into the confirmation screen for the type at clickedPos.
        isNow_button_clicked = true;

        cash_select_layout_ll.setSelected(false);
        card_select_layout_ll.setSelected(false);
        ll_homepage_wallet_option.setSelected(false);
        select_payment_type_tv.setText(getString(R.string.select_payment_method));

        // A fare estimate is requested only for service type "2" and only while
        // FARE_ESTIMATE_CALLED is false. Other types always show a fixed string.
        if (VariableConstants.FARE_ESTIMATE_CALLED == false) {

            if(filterResponse.getTypes().get(clickedPos).getServiceType().equalsIgnoreCase("2")){
                getFareEstimate();
            }else{
                tv_confirm_fare.setText(getString(R.string.fare_as_per_meter));
            }

        } else {
            if(!filterResponse.getTypes().get(clickedPos).getServiceType().equalsIgnoreCase("2")){
                tv_confirm_fare.setText(getString(R.string.fare_as_per_meter));
            }
        }


        try {

            // Any failure while tracking, including an application that is not an
            // ApplicationController, is caught so that the screen still opens.
            Tracker mTracker = ((ApplicationController) getActivity().getApplication()).getDefaultTracker();
            // Send a service-used event.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("service_used")
                    .setAction(filterResponse.getTypes().get(clickedPos).getServiceName())
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        rl_action_bar.setVisibility(View.GONE);


        first_page_info_ll.setVisibility(View.GONE);
        relative_confirmation_navigation.setVisibility(View.VISIBLE);
        rl_confirmation_Screen.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        search_or_ring_iv.setImageResource(R.drawable.circle_background);


        pickup.clearAnimation();
        doted_line.clearAnimation();
        non_booking_ll.clearAnimation();
        pickup.clearAnimation();
        mid_pointer.clearAnimation();


        // set marker on pickup address.

        if (from_latitude != null && from_longitude != null) {

            LatLng latLng = new LatLng(Double.parseDouble(from_latitude), Double.parseDouble(from_longitude));
            pickMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.home_markers_pickup)));
        }

        VariableConstants.CONFIRMATION_CALLED = true;

        googleMap.setOnCameraMoveStartedListener(null);
        googleMap.setOnCameraIdleListener(null);

        request_pick_up_here.setText(getString(R.string.request_pickup_here));

        try {
            // An empty TYPE reads the first type's row. A now booking asks the ETA API, while a
            // later booking titles the screen "type, date at time".
            if (VariableConstants.TYPE.equals("")) {
                View relative = allTypeLinearLayout.getChildAt(0);
                TextView text = (TextView) relative.findViewById(R.id.text);
                TextView txt_fare = (TextView) relative.findViewById(R.id.txt_fare);

                if (now_button.isSelected()) {
                    getETAHomePageHereAPI();
                } else {
                    String laterDate = utility.receiptDateFormatOnRequest(laterBookingDate);
                    String laterTime = utility.receiptTimeFormatOnRequest(laterBookingDate);


                    confirmation_title.setText(text.getText().toString() + ", " + laterDate + " at " + laterTime);
                }
            } else {
                View relative = allTypeLinearLayout.getChildAt(Integer.parseInt(VariableConstants.TYPE));
                TextView text = (TextView) relative.findViewById(R.id.text);
                TextView txt_fare = (TextView) relative.findViewById(R.id.txt_fare);

                if (now_button.isSelected()) {
                    // The ETA is taken from the digits of the row's fare text, e.g. "12 min" gives
                    // 12, which is above 10 and takes the first suffix string. A value of 5 takes
                    // the other one. Text with no digits parses "" and throws, which lands in the
                    // catch below.
                    if (Integer.parseInt(txt_fare.getText().toString().replaceAll("[^0-9]", "")) > 10) {
                        confirmation_title.setText(getString(R.string.arriving_in) + " " + txt_fare.getText().toString().replaceAll("[^0-9]", "") + " " + getString(R.string.min_desc));
                    } else {
                        confirmation_title.setText(getString(R.string.arriving_in) + " " + txt_fare.getText().toString().replaceAll("[^0-9]", "") + " " + getString(R.string.min));
                    }
                } else {
                    String laterDate = utility.receiptDateFormatOnRequest(laterBookingDate);
                    String laterTime = utility.receiptTimeFormatOnRequest(laterBookingDate);
                    confirmation_title.setText(text.getText().toString() + ", " + laterDate + " at " + laterTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the title cannot be built, a fixed ETA of 2 is shown.
            confirmation_title.setText(getString(R.string.arriving_in) + " " + 2 + "  " + getString(R.string.min_desc));

        }

        Utility.printLog("from and to latlongs " + from_latitude + " " + from_longitude + " " + to_latitude + " " + to_longitude);

        // Bounds are fitted only when both ends are known, with padding 20. Any missing coordinate
        // shows the placeholder drop text instead.
        if (from_latitude == null || from_longitude == null || to_latitude == null || to_longitude == null) {

            Dropoff_Location_Address.setText(getResources().getString(R.string.enter_your_drop));
        }else {
            Utility.printLog("bound calling method 4");
            setThePickDropPostionBound(20);
        }

        // Service type "2" hides the drop location from the user.

        Utility.printLog("defaultServiceDetails.getServiceType() "+defaultServiceDetails.getServiceType()+" service name "+defaultServiceDetails.getServiceName());

        if(defaultServiceDetails.getServiceType().equals("2")){
            drop_layout.setVisibility(View.GONE);
            vw_homepage_drop_view.setVisibility(View.GONE);
            rl_homepage_drop_timeline.setVisibility(View.GONE);
            vw_homepage_pick_view.setVisibility(View.GONE);
        }else {
            // The drop views are shown again here because they keep their state between
            // confirmation cycles.
            drop_layout.setVisibility(View.VISIBLE);
            vw_homepage_drop_view.setVisibility(View.VISIBLE);
            rl_homepage_drop_timeline.setVisibility(View.VISIBLE);
            vw_homepage_pick_view.setVisibility(View.VISIBLE);
        }

        // Default payment mode stored in the session.
        System.out.print("payment type = " + session.getPaymentMode());

        // The card and cash contents must be filled before the cash layout is clicked. The click
        // runs the layout's own listener as if the user had tapped it, after all payment options
        // were deselected above.
        setCardCashOptionContents();

        if (session.getPaymentMode().equals("1")) {

            cash_select_layout_ll.performClick();
        }

        // Adjust the map

        from_latitude = String.valueOf(currentLatitude);
        from_longitude = String.valueOf(currentLongitude);

        LatLng latLng = new LatLng(Double.parseDouble(from_latitude), Double.parseDouble(from_longitude));

        if (googleMap == null) {
            mapFragment.getMapAsync(this);
        } else {

            // The camera listeners stay off while the confirmation screen shows; leaving it
            // attaches them again.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

        }
    }

    /**
     * Always reads the first type's row, whatever TYPE holds. It uses the same rule as
     * setUpBookingView: a digit count above 10 takes one suffix and otherwise the other. An
     * unparsable count falls back to 2.
     */
    void updateETANavigationBar(){
        View relative = allTypeLinearLayout.getChildAt(0);
        TextView text = (TextView) relative.findViewById(R.id.text);
        TextView txt_fare = (TextView) relative.findViewById(R.id.txt_fare);
        if (now_button.isSelected()) {
            try{
                if (Integer.parseInt(txt_fare.getText().toString().replaceAll("[^0-9]", "")) > 10) {
                    confirmation_title.setText(getString(R.string.arriving_in) + " " + txt_fare.getText().toString().replaceAll("[^0-9]", "") + " " + getString(R.string.min_desc));
                } else {
                    confirmation_title.setText(getString(R.string.arriving_in) + " " + txt_fare.getText().toString().replaceAll("[^0-9]", "") + " " + getString(R.string.min));
                }
            }catch (Exception e){
                confirmation_title.setText(getString(R.string.arriving_in) + " " + 2 + "  " + getString(R.string.min));
            }

        } else {
            String laterDate = utility.receiptDateFormatOnRequest(laterBookingDate);
            String laterTime = utility.receiptTimeFormatOnRequest(laterBookingDate);
            confirmation_title.setText(text.getText().toString() + ", " + laterDate + " at " + laterTime);
        }
    }

    /**
     * Places the pickup and drop markers and draws the route between them,
     * reusing an already parsed route or requesting the directions otherwise.
     */
    private void setThePickDropPostionBound(int i) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pins the map between two sibling views by resource id; parseSendLaterBooking resets
        // these params to fill the parent.
        params.addRule(RelativeLayout.ABOVE, R.id.rl_homepage_bottom_panel);
        params.addRule(RelativeLayout.BELOW, R.id.rl_homepage_top_panel);
        rl_homepage_map.setLayoutParams(params);
        driverMarkerDataHashMap.clear();
        // from_latitude and from_longitude must hold numeric strings. Double.parseDouble throws
        // NullPointerException on null and NumberFormatException on any other non-numeric text.
        LatLng pickUpPosition = new LatLng(Double.parseDouble(from_latitude), Double.parseDouble(from_longitude));
        pickMarker = googleMap.addMarker(new MarkerOptions().position(pickUpPosition)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.home_markers_pickup)));
        // to_latitude and to_longitude are set to null after a later booking, so this method needs
        // a new drop location before it is called again.
        LatLng dropPosition = new LatLng(Double.parseDouble(to_latitude), Double.parseDouble(to_longitude));
        // Once the trip has begun, only the pickup marker is placed.
        if (!session.isTripBegin()) {
            dropMarker = googleMap.addMarker(new MarkerOptions().position(dropPosition)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.home_markers_dropoff)));
        }

        int size = pointsCordinatesPolyline.size();
        PolylineOptions lineOptions = null;
        // A non-empty pointsCordinatesPolyline means a route was already parsed, so the directions
        // request is skipped.
        if (size != 0) {
            if (routesPolyline != null) {
                ArrayList<LatLng> points = new ArrayList<>();
                for (int j = 0; j < routesPolyline.size(); j++) {
                    points = new ArrayList<>();
                    // lineOptions is replaced on every pass, so only the last route in
                    // routesPolyline gets drawn.
                    lineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = routesPolyline.get(j);
                    for (int k = 0; k < path.size(); k++) {
                        HashMap<String, String> point = path.get(k);
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        points.add(new LatLng(lat, lng));
                    }
                    lineOptions.addAll(points);
                    lineOptions.width(8);
                    lineOptions.geodesic(true);
                    lineOptions.color(colourForPathPlot);
                }
                if (lineOptions != null) {
                    if (polylineFinal != null) {
                        polylineFinal.remove();
                    }
                    // The width 5 and black colour given here override the width 8 and
                    // colourForPathPlot set in the loop.
                    polylineFinal = googleMap.addPolyline(lineOptions.width(5).color(Color.BLACK));
                }
                Utility.printLog("distance_matrix_Using existing line for tracking confirm booking screen");
            }
        } else {
            String url = utility.getMapsApiDirectionsFromUrl(getActivity(), from_latitude,
                    from_longitude, to_latitude, to_longitude);
            // distMatrixCount is static and post-incremented, so it counts direction requests
            // across all instances of this fragment.
            Utility.printLog("distance_matrix__direction_android confirm booking screen" + distMatrixCount++);
            UpdateGoogleCallsOnServer("distance_matrix_direction_call_android3", session.getSid());
            // An empty URL sends no request, and nothing is drawn.
            if (!url.equals("")) {
                new ReadTask().execute(url);
            }
        }
    }

    private void cancelCheck() {

        final Dialog mDialog = Utility.GetProcessDialog(getActivity());
        mDialog.show();

        try {
            // jsonObject is a shared field. These keys are added to whatever it already holds,
            // including fields left by an earlier request or response.
            jsonObject.put("ent_booking_id", session.getBookingId());
            jsonObject.put("ent_sess_token", session.getSessionToken());
            jsonObject.put("ent_dev_id", session.getDeviceId());
            Utility.printLog("params to cancel check  " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpRequestObject.postRequest(getString(R.string.service_url) + "cancelAppointmentCheck", jsonObject,
                new OkHttpRequestObject.JsonRequestCallback() {

                    @Override
                    public void onSuccess(String result) {

                        mDialog.dismiss();
                        Utility.printLog("result for cancel check details  " + result);

                        /**
                         * Checking the result of the cancellation check
                         */
                        if (result != null) {
                            try {
                                // The response replaces the shared jsonObject, so the next request
                                // built on it starts from these response fields.
                                jsonObject = new JSONObject(result);
                                // A missing key throws JSONException, which is only logged. No
                                // toast is shown in that case.
                                String errFlag = jsonObject.getString("errFlag");
                                String errMsg = jsonObject.getString("errMsg");
                                String errNo = jsonObject.getString("errNo");
                                if (errFlag.equals("0")) {
                                    String flag = jsonObject.getString("flag");
                                    cancellationPopup(flag, errMsg);
                                } else {
                                    Utility.showToast(getActivity(), getResources().getString(R.string.error_please_try_later));
                                }
                                // This check runs whatever errFlag is. These error numbers restart
                                // at SplashActivity in a new task and clear the back stack.
                                if (errNo.equals("6") || errNo.equals("7") ||
                                        errNo.equals("94") || errNo.equals("96")) {
                                    Utility.showToast(getActivity(), errMsg);
                                    Intent intent = new Intent(getActivity(), SplashActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    getActivity().startActivity(intent);

                                    getActivity().overridePendingTransition(
                                            R.anim.push_up_out, R.anim.push_up_in);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Utility.showToast(getActivity(), getResources().getString(R.string.error_please_try_later));
                        }


                    }

                    @Override
                    public void onError(String error) {
                        // The progress dialog is dismissed on both paths, so it never stays on
                        // screen after a reply.
                        mDialog.dismiss();
                        Utility.showToast(getActivity(), getResources().getString(R.string.error_please_try_later));
                    }


                });
    }

    private void sendLaterBooking(String wallet) {


        final ProgressDialog dialogL = Utility.GetProcessDialogNew(getActivity(), getResources().getString(R.string.waite_a_minute));
        if (dialogL != null) {
            dialogL.show();
        }
        SessionManager manager = new SessionManager(getActivity());
        String dateForServer = new Utility().getCurrentGmtTime();
        // A fresh request: the shared jsonObject field holds the fields of other requests and
        // answers, and the publish timer replaces it from its own thread.
        JSONObject jsonObject = new JSONObject();

        Utility.printLog("sendLaterBooking Car_Type_Id = " + Car_Type_Id);
        try {
            jsonObject.put("ent_sess_token", manager.getSessionToken());
            jsonObject.put("ent_dev_id", manager.getDeviceId());
            jsonObject.put("ent_wrk_type", current_master_type_id);
            jsonObject.put("ent_addr_line1", current_address.getText().toString());
            jsonObject.put("ent_lat", from_latitude);
            jsonObject.put("ent_long", from_longitude);
            // Drop fields are sent only when a drop address exists.
            if (mDROPOFF_ADDRESS != null) {
                jsonObject.put("ent_drop_addr_line1", mDROPOFF_ADDRESS);
                jsonObject.put("ent_drop_addr_line2", "");
                jsonObject.put("ent_drop_lat", to_latitude);
                jsonObject.put("ent_drop_long", to_longitude);
            }
            jsonObject.put("ent_payment_type", payment_type);
            jsonObject.put("ent_zipcode", "560024");
            // org.json's put with a null value removes the key, so a null laterBookingDate sends
            // no ent_later_dt. The same holds for a null payment_type.
            jsonObject.put("ent_later_dt", laterBookingDate);
            jsonObject.put("ent_date_time", dateForServer);

            // surcharge applies when there is a surge, a non-zero sub price or it was requested
            if (!surgePrice.isEmpty() && !surgePrice.equalsIgnoreCase("1")
                    || !subPrice.isEmpty() && !subPrice.equalsIgnoreCase("0.00")
                    && !subPrice.equalsIgnoreCase("0.0")
                    && !subPrice.equalsIgnoreCase("0")
                    || apply_surcharge.equals("true")) {
                // && binds tighter than ||, so any one of three conditions is enough. For example,
                // surgePrice "1.5" gives true. surgePrice "1" with subPrice "0.00" and
                // apply_surcharge "" gives false.
                jsonObject.put("apply_surcharge", "true");
            } else {
                jsonObject.put("apply_surcharge", "false");
            }

            // The promo code is sent in lower case.
            if (!manager.getPromocode().equals("")) {
                jsonObject.put("ent_coupon", manager.getPromocode().toLowerCase());
            }
            // SURGE carries surgePrice when it is set, and subPrice otherwise.
            if (!surgePrice.isEmpty()) {
                jsonObject.put("SURGE", surgePrice);
            } else {
                jsonObject.put("SURGE", subPrice);
            }

            jsonObject.put("ent_wallet_bal", manager.getWalletBal());
            jsonObject.put("ent_wallet", wallet);

            jsonObject.put("ent_token", manager.getCardToken());
            jsonObject.put("ent_currencySymbol", manager.getCurrencySymbol());
            jsonObject.put("ent_currencyType", manager.getCurrencyType());
            jsonObject.put("ent_distanceParameter", manager.getDistanceParam());
            jsonObject.put("ent_distanceParameterVal", manager.getDistanceParamVal());

            // defaultServiceDetails must be non-null here.
            if (defaultServiceDetails.getId() != null) {
                jsonObject.put("ent_service", defaultServiceDetails.getId());
            }

            String type = VariableConstants.TYPE;
            // An empty TYPE falls back to the first car type. A non-numeric TYPE throws
            // NumberFormatException, and the JSONException catch below does not handle it.
            if (type.isEmpty()) {
                type = "0";
            }
            String shipment_state = filterResponse.getTypes().get(Integer.parseInt(type)).getServiceType();


            // For service type "2" the fare shown on the confirm screen is sent. Otherwise
            // fareEstimate keeps its last value, which starts at "0.0".
            if (shipment_state.equalsIgnoreCase("2")) {
                fareEstimate = tv_confirm_fare.getText().toString().trim();
            }

            // The currency symbol is removed as literal text, so "$" is stripped as well.
            jsonObject.put("ent_approx_fare", fareEstimate.replace(manager.getCurrencySymbol(), "").trim());


            Utility.printLog("The value of kvPair later booking " + jsonObject);


        } catch (JSONException e) {
            // The request below is still posted with whatever fields were set before the
            // exception.
            if (dialogL != null) {
                dialogL.dismiss();
            }
            e.printStackTrace();


        }

        OkHttpRequestObject.postRequest(getString(R.string.service_url) + "liveBooking", jsonObject,
                new OkHttpRequestObject.JsonRequestCallback() {


                    @Override
                    public void onSuccess(String result) {
                        Utility.printLog("keys from pubnub   " + result);
                        try {
                            if (result != null) {
                                if (dialogL != null) {
                                    dialogL.dismiss();
                                }
                                Utility.printLog("Success of getting later booking response=" + result);
                                // Surge, sub price, date zone and surcharge are reset so the next
                                // booking does not inherit them.
                                surgePrice = subPrice = "";
                                later_booking_date_zone ="";
                                apply_surcharge = "";
                                parseSendLaterBooking(result);
                            } else {
                                Utility.showToast(mActivity, getResources().getString(R.string.error_please_try_later));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (dialogL != null) {
                            dialogL.dismiss();
                        }
                        Utility.printLog("Success of getting later booking error=" + error);
                        Utility.showToast(mActivity, getResources().getString(R.string.error_please_try_later));
                    }
                });
    }

    private void parseSendLaterBooking(String result) {
        JSONObject jsonObject = null;
        String errFlag = "";
        String errMsg = "";
        try {
            // Reset before parsing, so it is cleared even when the response is not valid JSON.
            isNow_button_clicked = false;
            jsonObject = new JSONObject(result);
            errFlag = jsonObject.getString("errFlag");
            errMsg = jsonObject.getString("errMsg");
            // Only this exact message text shows the already-exists alert. Success (errFlag "0")
            // shows the confirmation alert, and any other failure the server's message.
            if (errMsg.contains("Later booking already exists")) {
                Utility.ShowAlert(getResources().getString(R.string.Later_booking_already_exist), getActivity());
            } else if (errFlag.equals("0")) {
                showAlertForLaterBookingConfirmation();
            } else {
                Utility.ShowAlert(errMsg, getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        GetCarDetails getCarDetails = new Gson().fromJson(result, GetCarDetails.class);


        // Camera move and idle events are routed to this fragment after the booking.
        googleMap.setOnCameraMoveStartedListener(this);

        googleMap.setOnCameraIdleListener(this);


        // Restores the pin-location home screen and hides the confirmation views.
        rl_action_bar.setVisibility(View.VISIBLE);
        first_page_info_ll.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        search_or_ring_iv.setImageResource(R.drawable.circle_background);
        pickup.clearAnimation();
        doted_line.clearAnimation();
        non_booking_ll.clearAnimation();
        confirmation_title.setText(getString(R.string.pin_location));
        pickup.clearAnimation();
        // Marks the confirmation screen as closed.
        VariableConstants.CONFIRMATION_CALLED = false;
        relative_confirmation_navigation.setVisibility(View.GONE);
        rl_confirmation_Screen.setVisibility(View.GONE);
        driverMarkerDataHashMap.clear();
        if (googleMap != null) {
            // clear() removes every marker and polyline, including the driver markers whose data
            // was just dropped.
            googleMap.clear();
        }

        // Padding is reset only when both the pickup and drop markers exist.
        if (pickMarker != null && dropMarker != null) {
            pickMarker.remove();
            dropMarker.remove();
            googleMap.setPadding(0, 0, 0, 0);
        }
        if (polylineFinal != null) {
            polylineFinal.remove();
        }
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Drops the above/below rules set in setThePickDropPostionBound so the map fills its
        // parent again.
        rl_homepage_map.setLayoutParams(params1);
        final LatLng pickupPosition = new LatLng(Double.parseDouble(from_latitude), Double.parseDouble(from_longitude));
        // The camera jumps to the pickup at zoom 16, then the same target is animated.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickupPosition, 16));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pickupPosition, 16));
        // Clearing the drop location means setThePickDropPostionBound cannot run until a new drop
        // is set.
        to_latitude = null;
        to_longitude = null;

        //default fare values
        Fare_Quote.setText(getString(R.string.fare_quote));
        Fare_Quote.setTextColor(getResources().getColor(R.color.TMT_WHITE));

    }

    private void setCardCashOptionContents() {
        // Each option first dismisses mPopupWindow, so the popup must exist before these handlers
        // fire.
        cash_select_layout_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                cash_select_layout_ll.setSelected(true);
                card_select_layout_ll.setSelected(false);
                ll_homepage_wallet_option.setSelected(false);
                select_payment_type_tv.setText(getString(R.string.cash_payment_method));
                select_payment_type_checkmark_iv.setImageDrawable(getResources().getDrawable(R.drawable.confirmation_method_correct_icon));
                iv_homepage_cash_or_card.setImageDrawable(getResources().getDrawable(R.drawable.confirmation_method_cash_icon));
                // Cash and wallet both send payment_type "2". Only sWalletTag tells them apart:
                // "0" for cash, "1" for wallet.
                payment_type = "2";
                sWalletTag = "0";
            }
        });


        ll_homepage_wallet_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                cash_select_layout_ll.setSelected(false);
                card_select_layout_ll.setSelected(false);
                ll_homepage_wallet_option.setSelected(true);
                select_payment_type_tv.setText(getString(R.string.wallet) + " (" + tv_homepage_wallet_money.getText().toString() + ")");
                select_payment_type_checkmark_iv.setImageDrawable(getResources().getDrawable(R.drawable.confirmation_method_correct_icon));
                iv_homepage_cash_or_card.setImageDrawable(getResources().getDrawable(R.drawable.confirmation_method_wallet_icon));
                payment_type = "2";
                sWalletTag = "1";
            }
        });

        card_select_layout_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                sWalletTag = "0";
                // Card is the only option that sends payment_type "1".
                payment_type = "1";
                cash_select_layout_ll.setSelected(false);
                card_select_layout_ll.setSelected(true);
                ll_homepage_wallet_option.setSelected(false);
                select_payment_type_tv.setText(tv_homepage_default_card.getText().toString());
                select_payment_type_checkmark_iv.setImageDrawable(getResources().getDrawable(R.drawable.confirmation_method_correct_icon));
                // The logo follows the card type stored in the session, not the text shown in
                // tv_homepage_default_card.
                iv_homepage_cash_or_card.setImageResource(Utility.setCreditCardLogo(session.getCardType()));
            }
        });


        // Tapping outside the options closes the popup and leaves the selection unchanged.
        rl_homepage_payment_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
    }

    private void setCashCardOptionPopUp() {
        // Anchored at the bottom of outer_map_layout. mPopupWindow must already be built.
        mPopupWindow.showAtLocation(outer_map_layout, Gravity.BOTTOM, 0, 0);


    }

    /**
     *
     * @param wallet  flag enabling wallet
     */
    private void sendNowBooking(String wallet) {

        // Without a payment type the method returns without booking or giving feedback.
        if (payment_type != null ) {
            if ((from_latitude != to_latitude) && (from_longitude != to_longitude))
            {
                // The confirmation views are hidden and the cancelled flag is reset before the
                // request screen opens.
                relative_confirmation_navigation.setVisibility(View.GONE);
                rl_confirmation_Screen.setVisibility(View.GONE);
                session.setBookingCancelled(false);
                String geopin;

                Intent ridePickUp = new Intent(getActivity(), RequestPickup.class);

                // from_latitude and from_longitude must hold numeric strings here; a null or
                // non-numeric value throws from parseDouble.
                double fromlat = Double.parseDouble(from_latitude);
                double fromlon = Double.parseDouble(from_longitude);
                geopin = getPostalCode(getActivity(), fromlat, fromlon);

                if (geopin == null) {
                    geopin = "560024";
                }
                ridePickUp.putExtra("PICKUP_ADDRESS", current_address.getText().toString());
                ridePickUp.putExtra("FromLatitude", from_latitude);
                ridePickUp.putExtra("FromLongitude", from_longitude);

                // The three drop-off extras are sent together, and only when a drop-off address is
                // present; otherwise the request screen gets none of them.
                if (mDROPOFF_ADDRESS != null && mDROPOFF_ADDRESS.length() > 0) {
                    ridePickUp.putExtra("DROPOFF_ADDRESS", mDROPOFF_ADDRESS);
                    ridePickUp.putExtra("ToLatitude", to_latitude);
                    ridePickUp.putExtra("ToLongitude", to_longitude);
                }

                ridePickUp.putExtra("my_drivers", nearestDrivers);
                ridePickUp.putExtra("Zipcode", geopin);
                ridePickUp.putExtra("PAYMENT_TYPE", payment_type);
                ridePickUp.putExtra("Later_Booking_Date", laterBookingDate);
                ridePickUp.putExtra("WALLET", wallet);
                ridePickUp.putExtra("CLICKED_POS", clickedPos);
                ridePickUp.putExtra("CURRENT_MASTER_TYPE_ID", current_master_type_id);
                ridePickUp.putExtra("WALLET_BAL", session.getWalletBal());
                ridePickUp.putExtra("CARD_ID", session.getCardToken());

                // defaultServiceDetails and defaultVehicleDetails must be set before booking. The
                // service and vehicle ids are sent as a pair, only when the service id is
                // non-empty.
                if (!(defaultServiceDetails.getId().equals(""))) {
                    ridePickUp.putExtra("SERVICE_ID", defaultServiceDetails.getId());
                    ridePickUp.putExtra("VEHICLE_ID", defaultVehicleDetails.getKey());
                }

                if (!Appointment_location.getText().toString().equals(getResources().getString(R.string.select_pickup)) || !Appointment_location.getText().toString().equals(getResources().getString(R.string.select_drop))) {
                    ridePickUp.putExtra("FAV_PICK", Appointment_location.getText().toString());
                }

                if (!appointment_location_drop.getText().toString().equals(getResources().getString(R.string.select_drop1))) {
                    ridePickUp.putExtra("FAV_DROP", appointment_location_drop.getText().toString());
                }


                // && binds tighter than ||, so the surcharge applies when surgePrice is set and
                // isn't "1", or when subPrice is set and isn't any spelling of zero. For example,
                // surge "1.5" gives true; surge "1" with sub "0.00" gives false; surge "" with sub
                // "2" gives true.
                if (!surgePrice.isEmpty() && !surgePrice.equalsIgnoreCase("1") || !subPrice.isEmpty() && !subPrice.equalsIgnoreCase("0.00") && !subPrice.equalsIgnoreCase("0.0") && !subPrice.equalsIgnoreCase("0"))
                    ridePickUp.putExtra("APPLY_SURCHARGE", "true");
                else
                    ridePickUp.putExtra("APPLY_SURCHARGE", "false");

                // SURGE carries surgePrice whenever it is non-empty and falls back to subPrice
                // otherwise, which may itself be empty.
                if (surgePrice.isEmpty())
                    ridePickUp.putExtra("SURGE", subPrice);
                else
                    ridePickUp.putExtra("SURGE", surgePrice);

                // for service type "2" the fare shown on the confirmation screen is sent
                String selectedServiceTypeIndex = VariableConstants.TYPE;
                // An empty VariableConstants.TYPE means the first type. Any other value must parse
                // as an int within the range of filterResponse.getTypes(), or parseInt or get
                // throws.
                if (selectedServiceTypeIndex.isEmpty())
                    selectedServiceTypeIndex = "0";
                String serviceType = filterResponse.getTypes().get(Integer.parseInt(selectedServiceTypeIndex)).getServiceType();
                // For every other service type, FAREQUOTE keeps whatever fareEstimate already
                // held, "0.0" if nothing has set it.
                if (serviceType.equalsIgnoreCase("2"))
                    fareEstimate = tv_confirm_fare.getText().toString();

                // Trimmed because the value may come from displayed text.
                ridePickUp.putExtra("FAREQUOTE", fareEstimate.trim());

                Utility.printLog("surge in request positions  notes in home 1" + session.getDriverCooments());


                // The session keeps the pickup and drop-off coordinates so they outlive this
                // fragment.
                session.storePickuplat(from_latitude);
                session.storePickuplng(from_longitude);
                session.storeDropofflat(to_latitude);
                session.storeDropofflng(to_longitude);


                // The result comes back to onActivityResult with request code 19.
                startActivityForResult(ridePickUp, 19);
            }
        }

    }

    /**
     *
     * @param removeRestriction flag deciding wallet restriction
     */

    private void openWalletFragment(boolean removeRestriction) {
        Bundle bundle = new Bundle();
        // WalletFragment reads this flag from its arguments.
        bundle.putBoolean("REMOVE_RESTRICTION", removeRestriction);
        Fragment fragment = new WalletFragment();
        fragment.setArguments(bundle);
        // Replaces whatever is in fragment_container. commit() is applied asynchronously and throws if
        // called after the activity has saved its state.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * Displays promocode poppup
     */
    private void showPromoCodeAlert() {

        final Dialog promoDailog = Utility.showPopupWithTwoButtons(getActivity());
        // Back and outside taps don't close the dialog; only Save, Cancel or an accepted code do.
        promoDailog.setCancelable(false);

        final TextView titleView = (TextView) promoDailog.findViewById(R.id.alert_warning_txtview);
        final TextView messageView = (TextView) promoDailog.findViewById(R.id.textview_description);
        final RelativeLayout promocode_layout = (RelativeLayout) promoDailog.findViewById(R.id.promocode_layout);
        promoDailog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        Utility.setLanguageForDialog(promoDailog);
        final TextView saveButton = (TextView) promoDailog.findViewById(R.id.alert_positive_btn);
        final TextView cancelButton = (TextView) promoDailog.findViewById(R.id.alert_negative_btn);
        final EditText et_promoCode = (EditText) promoDailog.findViewById(R.id.et_promoCode);
        final TextInputLayout promocode_edittext_layout = (TextInputLayout) promoDailog.findViewById(R.id.promocode_edittext_layout);
        final TextView clear_promo = (TextView) promoDailog.findViewById(R.id.clear_promo);
        final RelativeLayout progress_bar_layout = (RelativeLayout) promoDailog.findViewById(R.id.progress_bar_layout);

        et_promoCode.setText(session.getPromocode());

        clear_promo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_promoCode.setText("");
            }
        });

        et_promoCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    clear_promo.setVisibility(View.VISIBLE);
                    // Keeps the cursor at the end, including after the saved code is pre-filled,
                    // and clears any earlier server error as soon as the text changes.
                    et_promoCode.setSelection(et_promoCode.getText().length());

                } else {
                    clear_promo.setVisibility(View.GONE);
                }
                promocode_edittext_layout.setError(null);
                promocode_edittext_layout.setErrorEnabled(false);

            }
        });

        saveButton.setText(getResources().getString(R.string.save));
        cancelButton.setText(getResources().getString(R.string.cancel));
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        promocode_layout.setVisibility(View.VISIBLE);

        // The custom typeface is applied only for English.
        if (session.getLanguageCode().equals("en")) {
            Utility.setTypefaceMuliRegular(getActivity(), et_promoCode);
        }
        et_promoCode.setMaxLines(1);
        et_promoCode.setSingleLine(true);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty entry clears the stored promo code and closes the dialog before the
                // server call is made.
                if (et_promoCode.getText().toString().trim().equals("")) {
                    session.setPromocode("");
                    promoDailog.dismiss();
                    ValidatePromoCode(et_promoCode.getText().toString().trim(), clear_promo, progress_bar_layout, promoDailog, promocode_edittext_layout);

                } else {

                    ValidatePromoCode(et_promoCode.getText().toString().trim(), clear_promo, progress_bar_layout, promoDailog, promocode_edittext_layout);
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                promocode_layout.setVisibility(View.GONE);
                promocode_edittext_layout.setError(null);
                et_promoCode.setText(null);
                promoDailog.dismiss();


            }
        });
        promoDailog.show();
    }

    /**
     *
     * @param promoCode       promocode entered
     * @param clear_promo     clear button
     * @param progress_bar_layout loader while communication with server
     * @param promoDailog      PopUp
     * @param promocode_edittext_layout TextInput
     */
    private void ValidatePromoCode(final String promoCode, final TextView clear_promo,
                                   final RelativeLayout progress_bar_layout, final Dialog promoDailog, final TextInputLayout promocode_edittext_layout) {

        // The input and clear button stay hidden behind the progress bar until a reply or an error
        // restores them.
        promocode_edittext_layout.setVisibility(View.GONE);
        clear_promo.setVisibility(View.GONE);
        progress_bar_layout.setVisibility(View.VISIBLE);

        JSONObject uploadInfo = new JSONObject();

        // A JSONException while filling the body is only logged; the request is still posted with
        // whatever fields were put.
        try {
            Utility utility = new Utility();
            String getTimeInGmt = utility.getCurrentGmtTime();
            uploadInfo.put("ent_sess_token", session.getSessionToken());
            uploadInfo.put("ent_dev_id", session.getDeviceId());
            // The code is always sent lowercased, while the code stored on success keeps the case
            // the user typed.
            uploadInfo.put("ent_coupon", promoCode.toLowerCase());
            uploadInfo.put("ent_lat", currentLatitude);
            uploadInfo.put("ent_long", currentLongitude);
            uploadInfo.put("ent_date_time", getTimeInGmt);


            Utility.printLog("params to validate promo " + uploadInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getString(R.string.server_url) + "checkCoupon", uploadInfo, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // An answer that comes after the fragment has left its activity changes nothing.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                Utility.printLog("success for updated the language   " + result);
                getCancelResponse = result;
                try {
                    JSONObject jobject = new JSONObject(getCancelResponse);
                    String errFlag = jobject.getString("errFlag");
                    Utility.printLog("error for the promo " + errFlag + " flag " + jobject.getString("errFlag"));
                    // errFlag "0" accepts the code: it is stored, the dialog closes and the fare
                    // estimate is fetched again so it reflects the discount.
                    if (errFlag.equals("0")) {
                        promocode_edittext_layout.setVisibility(View.VISIBLE);
                        clear_promo.setVisibility(View.VISIBLE);
                        progress_bar_layout.setVisibility(View.GONE);
                        promoDailog.dismiss();
                        session.setPromocode(promoCode);
                        Utility.showToast(getActivity(), jobject.getString("errMsg"));
                        getFareEstimate();
                    } else {
                        promocode_edittext_layout.setVisibility(View.VISIBLE);
                        clear_promo.setVisibility(View.VISIBLE);
                        progress_bar_layout.setVisibility(View.GONE);
                        promocode_edittext_layout.setError(jobject.getString("errMsg"));
                        session.setPromocode("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                promocode_edittext_layout.setVisibility(View.VISIBLE);
                clear_promo.setVisibility(View.VISIBLE);
                progress_bar_layout.setVisibility(View.GONE);

                Utility.showToast(getActivity(), getResources().getString(R.string.alert_label_check_net_connectivity));
            }
        });
    }

    /**
     * Looks up the postal code of the given position; the built address text is
     * only assembled.
     *
     * @param context       Activity
     * @param lat           latitude
     * @param lng           longitude
     * @return              the postal code, or null when the geocoder gives none
     */
    public String getPostalCode(Context context, double lat, double lng) {

        StringBuilder text = new StringBuilder();
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // At most one result is requested. An IOException, for example with no network, is
            // swallowed.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                String cityName = address.getLocality();
                String countryName = address.getCountryName();
                String countryCode = address.getCountryCode();
                String zip = address.getPostalCode();
                Utility.printLog("zip=" + zip);
                text.append(cityName + " ").append(countryName + " " + countryCode + " ").append(zip);
                return zip;
            }
        }
        catch (IOException e) {

        }
        return null;

    }

    /**
     * Each request code is checked in its own if rather than an else-if chain. The codes are
     * distinct, so at most one block runs for a given result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        String stringLatitude=null,stringLongitude=null,strPopUpShopName=null,strFormattedAddress=null;
        Utility.printLog("on activitye result 1111 ");
        if(requestCode == 1)
        {
            // The FARE extra must be a numeric string, because it is parsed for the confirmation
            // fare below.
            if(resultCode == Activity.RESULT_OK)
            {
                Utility.printLog("on sucess inside if");
                from_latitude = data.getStringExtra("FROM_LATITUDE");
                from_longitude = data.getStringExtra("FROM_LONGITUDE");
                to_latitude = data.getStringExtra("TO_LATITUDE");
                to_longitude = data.getStringExtra("TO_LONGITUDE");
                String fare = data.getStringExtra("FARE");
                String from = data.getStringExtra("from_SearchAddress");
                String to = data.getStringExtra("to_SearchAddress");
                current_address.setText(removeNullFromAddress(from));
                current_address_for_confirmation.setText(removeNullFromAddress(from));
                Dropoff_Location_Address.setText(removeNullFromAddress(to));
                Fare_Quote.setTextColor(getResources().getColor(R.color.grey40));
                Fare_Quote.setText(fare);

                Utility.setCurrencyDirection(tv_confirm_fare,getActivity(),utility.round(Double.parseDouble(fare)));

            }
            else
            {
                Utility.printLog("on sucess inside else");

            }
        }
        if(requestCode == 16 && resultCode == Activity.RESULT_OK){
            // While a fare quote is open, the drop-off label gets the place name as a prefix, e.g.
            // "Cafe" and "12 Main St" give "Cafe 12 Main St". The reads below then run anyway and,
            // whenever SearchAddress is present, overwrite it with the plain address.
            if(isFareQuotePressed){
                stringLatitude = data.getStringExtra("LATITUDE_SEARCH");
                stringLongitude = data.getStringExtra("LONGITUDE_SEARCH");
                strFormattedAddress = data.getStringExtra("SearchAddress");
                strPopUpShopName = data.getStringExtra("ADDRESS_NAME");
                to_latitude = stringLatitude;
                to_longitude = stringLongitude;
                Utility.printLog("onActivityResult latitudeString...." + stringLatitude + "...logitudeString..." + stringLongitude);
                if (strFormattedAddress != null) {
                    if (strPopUpShopName != null && strPopUpShopName.length() > 0) {
                        mDROPOFF_ADDRESS = strPopUpShopName + " " + strFormattedAddress;
                        Dropoff_Location_Address.setText(removeNullFromAddress(strPopUpShopName + " " + strFormattedAddress));
                    } else {
                        mDROPOFF_ADDRESS = strFormattedAddress;
                        Dropoff_Location_Address.setText(removeNullFromAddress(strFormattedAddress));
                    }
                }
            }
            stringLatitude = data.getStringExtra("LATITUDE_SEARCH");
            stringLongitude = data.getStringExtra("LONGITUDE_SEARCH");
            strFormattedAddress = data.getStringExtra("SearchAddress");
            to_latitude = stringLatitude;
            to_longitude = stringLongitude;
            Utility.printLog("onActivityResult latitudeString...." + stringLatitude + "...logitudeString..." + stringLongitude);
            if (strFormattedAddress != null) {
                mDROPOFF_ADDRESS = strFormattedAddress;
                Dropoff_Location_Address.setText(removeNullFromAddress(strFormattedAddress));
            }
            // The drop-off coordinates are already updated at this point, even when there is no
            // network and only the toast is shown.
            if (Utility.isNetworkAvailable(getActivity())) {
                getFareEstimate();
            } else {
                Utility.showToast(getActivity(), getResources().getString(R.string.NO_INTERNET_CONNECTION));
            }
        }

        /**
         * Manual drop off location or manual request fav location selected by passenger
         */
        if (requestCode == 30 && resultCode == Activity.RESULT_OK)
        {
            // strPopUpShopName is only read inside this branch. When no fare quote is open it
            // stays null, so the later label falls back to the plain formatted address.
            if(isFareQuotePressed){
                stringLatitude = data.getStringExtra("LATITUDE_SEARCH");
                stringLongitude = data.getStringExtra("LONGITUDE_SEARCH");
                strFormattedAddress = data.getStringExtra("SearchAddress");
                strPopUpShopName = data.getStringExtra("ADDRESS_NAME");
                to_latitude = stringLatitude;
                to_longitude = stringLongitude;
                Utility.printLog("onActivityResult latitudeString...." + stringLatitude + "...logitudeString..." + stringLongitude);
                if (strFormattedAddress != null) {
                    if (strPopUpShopName != null && strPopUpShopName.length() > 0) {
                        mDROPOFF_ADDRESS = strPopUpShopName + " " + strFormattedAddress;
                        Dropoff_Location_Address.setText(removeNullFromAddress(strPopUpShopName + " " + strFormattedAddress));
                    } else {
                        mDROPOFF_ADDRESS = strFormattedAddress;
                        Dropoff_Location_Address.setText(removeNullFromAddress(strFormattedAddress));
                    }
                }
            }

            stringLatitude = data.getStringExtra("LATITUDE_SEARCH");
            stringLongitude = data.getStringExtra("LONGITUDE_SEARCH");
            strFormattedAddress = data.getStringExtra("SearchAddress");
            to_latitude=stringLatitude;
            to_longitude=stringLongitude;
            // The drop-off coordinates are also written to the session so they survive outside
            // this fragment.
            session.storeDropofflat(to_latitude);
            session.storeDropofflng(to_longitude);
            Utility.printLog("latlongs from manual drop "+stringLatitude + " " +stringLongitude + " address "+ strFormattedAddress);
            /**
             * Compare fav and dropoff address to show the fav location name
             */
            dbFavLocations = dbPickup.getFavAddress();
            // Addresses are copied in the same order as dbFavLocations, so index i refers to the
            // same favorite in both lists.
            ArrayList<String> fav_formattedAddress = new ArrayList<>();
            for (int i = 0; i < dbFavLocations.size(); i++)
            {
                Utility.printLog("stored pick location " + dbFavLocations.get(i).get_formattedAddress() + " ize " + dbFavLocations.size() +" id " + dbFavLocations.get(i).getID());
                fav_formattedAddress.add(dbFavLocations.get(i).get_formattedAddress());
            }

            if (strFormattedAddress != null)
            {
                if (strPopUpShopName != null && strPopUpShopName.length() > 0) {
                    mDROPOFF_ADDRESS = strPopUpShopName + " " + strFormattedAddress;
                    Dropoff_Location_Address.setText(removeNullFromAddress(strPopUpShopName + " " + strFormattedAddress));
                } else {
                    mDROPOFF_ADDRESS = strFormattedAddress;
                    Dropoff_Location_Address.setText(removeNullFromAddress(strFormattedAddress));
                }
            }

            // When a driver is already assigned or the trip has started, the changed drop-off is
            // also sent in the background. This only happens when the network is available, and no
            // message is shown otherwise.
            if (strFormattedAddress != null && (session.isDriverOnWay() || session.isDriverOnArrived() || session.isTripBegin())){
                mDROPOFF_ADDRESS = strFormattedAddress;
                if (Utility.isNetworkAvailable(getActivity()))
                    BackgroundUpdateAddress();
            }
                // Each favorite that does not match resets the label to the default, and an exact
                // match sets its description and stops. With no favorites stored, the label keeps
                // its previous text.
                for (int i =0;i<fav_formattedAddress.size();i++)
                {
                    if (strFormattedAddress != null && strFormattedAddress.equals(fav_formattedAddress.get(i)))
                    {
                        Utility.printLog("i am inside if for fav drop");
                        appointment_location_drop.setText(dbFavLocations.get(i).get_description());
                        break;
                    }
                    else
                    {
                        Utility.printLog("i am inside else for fav drop");
                        appointment_location_drop.setText(getResources().getString(R.string.str_drop_off_location));
                    }

                }

            if (Utility.isNetworkAvailable(getActivity())) {
                getFareEstimate();
            } else {
                Utility.showToast(getActivity(), getResources().getString(R.string.NO_INTERNET_CONNECTION));
            }
        }

        // A successful payment screen selects payment type "1" and reloads the cards and wallet.
        if(requestCode == 17 && resultCode == Activity.RESULT_OK) {
            payment_type = "1";
            if (Utility.isNetworkAvailable(getActivity()))
            {
                getCardsAndWalletMoney();
            }else {
                Utility.showToast(getActivity(), getResources().getString(R.string.NO_INTERNET_CONNECTION));
            }
        }
        // This pickup search result is handled whenever data is present, whatever the result code.
        if (requestCode==18 && data!=null)
        {

            // checkForFirstTime is true only while no drop-off is chosen.
            if(to_latitude == null)
                checkForFirstTime = true;
            else
                checkForFirstTime = false;
            IsreturnFromSearch = true;
            String latitude = data.getStringExtra("LATITUDE_SEARCH");
            String longitude = data.getStringExtra("LONGITUDE_SEARCH");
            mPICKUP_ADDRESS = data.getStringExtra("SearchAddress");
            strFormattedAddress = data.getStringExtra("DESCRIPTION");


            // ID is read as an int here, with a default of 0, and as a String below. Intent gives
            // the default or null for whichever type was not used when the extra was put.
            Utility.printLog("id from google "+data.getIntExtra("ID",0));
            Utility.printLog("description from ggogle "+strFormattedAddress);

            databaseId = data.getStringExtra("ID");

            if (mPICKUP_ADDRESS != null) {
                current_address.setText(removeNullFromAddress(mPICKUP_ADDRESS));
                current_address_for_confirmation.setText(removeNullFromAddress(mPICKUP_ADDRESS));
            }
             /*
                code for fav location to update fav icon and name status
            */

            dbFavLocations = dbPickup.getFavAddress();
            ArrayList<String> formattedAddress = new ArrayList<>();
            for (int i = 0; i < dbFavLocations.size(); i++) {
                Utility.printLog("stored pick location " + dbFavLocations.get(i).get_formattedAddress() + " ize " + dbFavLocations.size());
                formattedAddress.add(dbFavLocations.get(i).get_formattedAddress());
            }

            // This uses the same matching as the drop-off label. A match also selects the favorite
            // icon, and with no favorites stored, the label and icon stay as they were.
            for (int i =0;i<formattedAddress.size();i++){
                if (mPICKUP_ADDRESS != null && mPICKUP_ADDRESS.equals(formattedAddress.get(i))){
                    Utility.printLog("i am inside if for fav ");
                    Appointment_location.setText(dbFavLocations.get(i).get_description());
                    fav_icon.setSelected(true);
                    break;
                }
                else {
                    Utility.printLog("i am inside else for fav ");
                    // defaultServiceDetails must be non-null whenever a favorite does not match.
                    // An empty service id chooses the generic title.
                    if(defaultServiceDetails.getId().equals(""))
                        Appointment_location.setText(getResources().getString(R.string.book_your_ride));
                    else
                        Appointment_location.setText(getResources().getString(R.string.art_title_book_now));
                    fav_icon.setSelected(false);
                }

            }

            // The new pickup has to be stored before the fare estimate so the estimate uses it. The
            // current position follows it, as for a favourite, since the booking view takes the
            // pickup from there.
            from_latitude = latitude;
            from_longitude = longitude;
            currentLatitude = Double.parseDouble(latitude);
            currentLongitude = Double.parseDouble(longitude);
            if (to_latitude != null && to_longitude != null)
            {
                if (Utility.isNetworkAvailable(getActivity())){
                    getFareEstimate();
                }
                else {
                    Utility.showToast(getActivity(), getString(R.string.NO_INTERNET_CONNECTION));
                }
            }
            // LATITUDE_SEARCH and LONGITUDE_SEARCH must be numeric here, or parseDouble throws.
            LatLng latLng = new LatLng(Double.parseDouble(from_latitude), Double.parseDouble(from_longitude));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
            shadow_icon.setVisibility(View.VISIBLE);
            getEtaHomePageBookingViewHereAPI();
            // Any running publish timer is cancelled first so that only one timer publishes.
            if(myTimer_publish!=null)
            {
                myTimer_publish.cancel();
                myTimer_publish = null;
            }
                startPublishingWithTimer(0L);
        }

        // Returning from the booking screen always restores the camera listeners and the full-size
        // map and clears the route, whatever the result.
        if(requestCode == 19)
        {
            googleMap.setOnCameraMoveStartedListener(this);
            googleMap.setOnCameraIdleListener(this);

            // Markers are removed and padding reset only when both the pickup and drop-off markers
            // exist.
            if (pickMarker!=null && dropMarker!=null){
                pickMarker.remove();
                dropMarker.remove();
                googleMap.setPadding(0, 0, 0, 0);
            }
            if (polylineFinal!=null)
                polylineFinal.remove();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rl_homepage_map.setLayoutParams(params);
            LatLng latLng = new LatLng(Double.parseDouble(from_latitude), Double.parseDouble(from_longitude));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));

            getAddressFromCenterOfMap();
            isNow_button_clicked = false;

            // scrollView and now_later_layout are first hidden and then shown again further down,
            // so they end up visible.
            if(resultCode == Activity.RESULT_OK)
            {
                isFareQuotePressed = false;
                to_latitude = null;
                to_longitude = null;
                Fare_Quote.setText(getString(R.string.str_select_location_text));
                tv_confirm_fare.setText(getString(R.string.str_select_location_text));
                Fare_Quote.setTextColor(getResources().getColor(R.color.black));
                mDROPOFF_ADDRESS = null;
                Dropoff_Location_Address.setHint(getResources().getString(R.string.str_drop_off_location_text));
                allTypeLinearLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                now_later_layout.setVisibility(View.GONE);
                currenct_satellite_button.setVisibility(View.VISIBLE);
                currenct_location_button.setVisibility(View.VISIBLE);
                VariableConstants.CONFIRMATION_CALLED = false;
                rl_action_bar.setVisibility(View.VISIBLE);
                relative_confirmation_navigation.setVisibility(View.GONE);
                drop_layout.setVisibility(View.GONE);
                rl_confirmation_Screen.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                now_later_layout.setVisibility(View.VISIBLE);
                // The stored booking response must be non-null because equals is called on it. A
                // non-empty value is replayed so the booking reply is handled.
                if(!session.getBookingReponseFromPubnub().equals(""))
                {
                    methodAfterGettingResponse(session.getBookingReponseFromPubnub());
                }
                Utility.printLog("inside RESULT_OK true "+session.getBookingReponseFromPubnub());

            }
            else
            {
                // Besides clearing the drop-off, this path also resets the fare-estimate flag and
                // every driver and trip state in the session.
                Utility.printLog("inside RESULT_OK false");
                isFareQuotePressed = false;
                VariableConstants.FARE_ESTIMATE_CALLED = false;
                to_latitude = null;
                to_longitude = null;
                Fare_Quote.setText(getString(R.string.str_select_location_text));
                tv_confirm_fare.setText(getString(R.string.str_select_location_text));
                Fare_Quote.setTextColor(getResources().getColor(R.color.black));
                mDROPOFF_ADDRESS = null;
                Dropoff_Location_Address.setHint(getResources().getString(R.string.str_drop_off_location_text));
                currenct_satellite_button.setVisibility(View.VISIBLE);
                currenct_location_button.setVisibility(View.VISIBLE);
                allTypeLinearLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                now_later_layout.setVisibility(View.VISIBLE);
                VariableConstants.CONFIRMATION_CALLED = false;
                rl_action_bar.setVisibility(View.VISIBLE);
                relative_confirmation_navigation.setVisibility(View.GONE);
                rl_confirmation_Screen.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                now_later_layout.setVisibility(View.VISIBLE);

                rl_action_bar.setVisibility(View.VISIBLE);
                relative_confirmation_navigation.setVisibility(View.GONE);
                rl_confirmation_Screen.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                first_page_info_ll.setVisibility(View.VISIBLE);
                now_later_layout.setVisibility(View.VISIBLE);
                session.setDriverOnWay(false);
                session.setDriverArrived(false);
                session.setTripBegin(false);
                session.setInvoiceRaised(false);
                // The popup is built on every failed result but shown only when MESSAGE mentions
                // an existing later booking. data and its MESSAGE extra must therefore be non-null
                // here.
                final Dialog popup = Utility.showPopupWithOneButton(getActivity());

                TextView titletext = (TextView) popup.findViewById(R.id.title);
                TextView message = (TextView) popup.findViewById(R.id.message);
                TextView okayAlert = (TextView) popup.findViewById(R.id.txt_yes);
                popup.setCancelable(false);
                okayAlert.setText(getResources().getString(R.string.OK));
                titletext.setVisibility(View.GONE);
                if(data.getStringExtra("MESSAGE").contains("Later booking already exists")){
                    message.setText(getResources().getString(R.string.LATER_FORWARD_SUPPORT_FROM_POPUP));
                    popup.show();
                }
                Utility.printLog("inside RESULT_OK false "+session.getBookingReponseFromPubnub());
            }
        }
        // Both outcomes of the later-booking screen clear the drop-off, hide the fare and reset
        // laterBookingDate. Only success shows the LaterMsg alert.
        if(requestCode==20)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                Utility.printLog("inside RESULT_OK true");
                isFareQuotePressed = false;
                to_latitude = null;
                to_longitude = null;
                Fare_Quote.setText(getString(R.string.str_select_location_text));
                Fare_Quote.setTextColor(getResources().getColor(R.color.black));
                mDROPOFF_ADDRESS = null;


                Dropoff_Location_Address.setHint(getResources().getString(R.string.str_drop_off_location_text));
                Fare_Quote.setVisibility(View.INVISIBLE);
                allTypeLinearLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                laterBookingDate = null;

                Utility.ShowAlert(data.getStringExtra("LaterMsg"),getActivity());

            }
            else
            {
                Utility.printLog("inside RESULT_OK true");
                isFareQuotePressed = false;
                to_latitude = null;
                to_longitude = null;
                Fare_Quote.setText(getString(R.string.str_select_location_text));
                Fare_Quote.setTextColor(getResources().getColor(R.color.black));
                mDROPOFF_ADDRESS = null;

                Dropoff_Location_Address.setHint(getResources().getString(R.string.str_drop_off_location_text));

                Fare_Quote.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.GONE);
                allTypeLinearLayout.setVisibility(View.GONE);
                laterBookingDate = null;
            }
        }

        // A favorite picked as the pickup location fills both the string and double coordinates.
        // If an extra is absent its value is 0.0, which becomes "0.0" after the string
        // concatenation.
        if(requestCode == 786 && resultCode == Activity.RESULT_OK)
        {
            Utility.printLog("i am inside 786 ");
            String currentStringAddress = data.getStringExtra("CURRENT_ADDRESS");
            Double currLat = data.getDoubleExtra("CURR_LAT",0.0);
            Double currLong = data.getDoubleExtra("CURR_LONG",0.0);
            String address_desc = data.getStringExtra("ADDRESS_DESC");
            int id = data.getIntExtra("ID",0);
            Utility.printLog("address from fav address " + currentStringAddress + " lat " +currLat + " long " +currLong + " descr " + address_desc + " id " +id);
            // databaseId comes from the String view of ID, while the log above reads it as an int.
            databaseId = data.getStringExtra("ID");
            from_latitude = ""+currLat;
            from_longitude = ""+currLong;
            currentLatitude = currLat;
            currentLongitude = currLong;
            fav_icon.setSelected(true);
            Appointment_location.setText(address_desc);
            current_address.setText(removeNullFromAddress(currentStringAddress));
            current_address_for_confirmation.setText(removeNullFromAddress(currentStringAddress));

        }


        // The vehicle list is reloaded whatever result code comes back.
        if(requestCode == 1111 )
        {
            Utility.printLog("on activitye result 1111 ");
            getVehicles();
        }

        if(requestCode == 0 )
        {

            // Request code 0 is the wallet transaction. Success reopens the wallet with the flag
            // false, and any other result shows a fixed failure toast through the activity field.
            if(resultCode == Activity.RESULT_OK){
                openWalletFragment(false);
            }else {
                Toast.makeText(activity, "Transaction Failed", Toast.LENGTH_SHORT).show();
            }

        }


    }

    @Override
    public void onMapReady(final GoogleMap map) {

        // An empty flag means location permission has not been permanently denied yet, so it is
        // requested. Once set to "true" below, every later call takes the else branch and uses the
        // fixed fallback position.
        if (TextUtils.isEmpty(session.getPermissionDenied())){
            // onSameThread delivers the listener callbacks on the calling thread, so the map and
            // view calls inside them run there.
            Dexter.withActivity(mActivity)
                    .withPermissions(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE
                    ).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // check if all permissions are granted
                    if (report.areAllPermissionsGranted()) {
                        if(map!=null){
                            homePageFragment.googleMap= map;
                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                            googleMap.getUiSettings().setTiltGesturesEnabled(true);
                            // The permission is checked again because setMyLocationEnabled throws
                            // SecurityException without ACCESS_FINE_LOCATION.
                            if (ContextCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                googleMap.setMyLocationEnabled(true);
                            }
                            googleMap.setOnCameraMoveStartedListener(HomePageFragment.this);
                            googleMap.setOnCameraIdleListener(HomePageFragment.this);
                            getAddressFromCenterOfMap();
                            utility.printLog("seelcte image "+  session.getSelectedImage());
                            utility.printLog("current latlong "+  session.getCurrentLat() + " " + session.getCurrentLong() );
                            LatLng latLng = new LatLng(session.getCurrentLat(), session.getCurrentLong());
                            // The camera jumps to the stored position at zoom 16. animateCamera
                            // targets the same spot, and its move reports
                            // REASON_DEVELOPER_ANIMATION to onCameraMoveStarted.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float) 16.0));
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float) 16.0));

                            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                @Override
                                public void onCameraChange(CameraPosition position) {

                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            // Cleared two seconds after each camera change, so a
                                            // camera move caused by returning from a search skips
                                            // the address lookup in onCameraIdle for a short
                                            // window, after which normal dragging looks up
                                            // addresses again.
                                            IsreturnFromSearch = false;
                                        }
                                    }, 2000);
                                }
                            });

                        }


                    }

                    // check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied()) {

                        // The flag is persisted, so the permission request is not repeated on
                        // later map loads.
                        session.setPermissionDenied("true");

                        // fall back to a fixed default location
                        currentLatitude = 25.2854;
                        currentLongitude = 51.5310;

                        utility.printLog("current lat long "+  currentLatitude + " " + currentLongitude );

                        session.setCurrentLat((float) currentLatitude);
                        session.setCurrentLong((float) currentLongitude);


                    }
                }
                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Continues straight to the system dialog without showing a custom rationale.
                    token.continuePermissionRequest();
                }
            }).
                    onSameThread().
                    check();
        }else if(map!=null){
            // fall back to a fixed default location
            session.setCurrentLat((float) 25.2854);
            session.setCurrentLong((float) 51.5310);

            homePageFragment.googleMap= map;
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setTiltGesturesEnabled(true);
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }
            googleMap.setOnCameraMoveStartedListener(this);
            googleMap.setOnCameraIdleListener(this);
            getAddressFromCenterOfMap();
            utility.printLog("seelcte image "+  session.getSelectedImage());
            utility.printLog("current latlong "+  session.getCurrentLat() + " " + session.getCurrentLong() );
            LatLng latLng = new LatLng(session.getCurrentLat(), session.getCurrentLong());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float) 16.0));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float) 16.0));

            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            IsreturnFromSearch = false;
                        }
                    }, 2000);
                }
            });

        }

    }

    /**
     * Remembers the latlong of the center of the map and animates the pickup views
     * when the camera starts moving.
     */
    @Override
    public void onCameraMoveStarted(int reason) {

        // Camera callbacks can arrive after the fragment detaches. Without an activity, the
        // animation loading below would fail.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // checkForFirstTime is updated only for user gestures. API and developer moves keep
        // whatever value the last gesture left. It is true only while no drop-off latitude is set,
        // so the pickup animations and the distance checks in onCameraIdle run only before a
        // destination is chosen.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            if (to_latitude == null) {
                checkForFirstTime = true;
            } else {
                checkForFirstTime = false;
            }
        }
        // The pickup UI animates only while no driver is assigned, arriving or on a trip.
        if (!session.isDriverOnWay()  && !session.isDriverOnArrived() && !session.isTripBegin()) {
            if(checkForFirstTime) {
                // The centre at the start of the move is stored so that onCameraIdle can measure
                // how far the pickup point travelled during this one move.
                LatLng mapCenter = utility.getCenterPointLatlong(googleMap);
                previousLat = mapCenter.latitude;
                previousLong = mapCenter.longitude;
                toCheckAnimation = true;
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    shadow_icon.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_bar_hide);
                    rl_action_bar.startAnimation(animation);
                    Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.pin_lift);
                    pickup.startAnimation(animation2);
                    mid_pointer.startAnimation(animation2);
                    non_booking_ll.setVisibility(View.GONE);
                    map_settings_icon_ll.setVisibility(View.GONE);

                } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
                    shadow_icon.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_bar_hide);
                    rl_action_bar.startAnimation(animation);
                    Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.pin_lift);
                    pickup.startAnimation(animation2);
                    mid_pointer.startAnimation(animation2);
                    non_booking_ll.setVisibility(View.GONE);
                    map_settings_icon_ll.setVisibility(View.GONE);

                } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
                    shadow_icon.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_bar_hide);
                    rl_action_bar.startAnimation(animation);
                    Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.pin_lift);
                    pickup.startAnimation(animation2);
                    mid_pointer.startAnimation(animation2);
                    non_booking_ll.setVisibility(View.GONE);
                    map_settings_icon_ll.setVisibility(View.GONE);

                }

            }


        }






    }

    @Override
    public void onCameraIdle() {
        // As in onCameraMoveStarted, a callback after the fragment detached is ignored.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // The same trip-state and first-time gate as in onCameraMoveStarted, so the hide and show
        // animations stay paired.
        if (!session.isDriverOnWay()  && !session.isDriverOnArrived() && !session.isTripBegin()){
            if(checkForFirstTime) {
                toCheckAnimation = false;
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_bar_show);
                rl_action_bar.startAnimation(animation);
                shadow_icon.setVisibility(View.GONE);
                Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.pin_drop);
                pickup.startAnimation(animation2);
                mid_pointer.startAnimation(animation2);
                non_booking_ll.setVisibility(View.VISIBLE);
                map_settings_icon_ll.setVisibility(View.VISIBLE);


                Utility utility = new Utility();

                utility.printLog("DEBUG  latlongs from center of map "+  from_latitude + " " + from_longitude );

                // The lookup uses the current position fields, set here (with the pickup) to the
                // centre where the move ended, not the saved start centre.
                LatLng centre = utility.getCenterPointLatlong(googleMap);
                currentLatitude = centre.latitude;
                currentLongitude = centre.longitude;
                from_latitude = String.valueOf(currentLatitude);
                from_longitude = String.valueOf(currentLongitude);
                String from_lat_lang[] = {currentLatitude + "", currentLongitude + ""};

                if (getActivity() != null && isAdded()) {
                    if (!IsreturnFromSearch) {
                        utility.printLog(

                                "here addres search start");

                        if(!(session.isDriverOnWay()) && !session.isDriverOnArrived() && !session.isTripBegin()) {



                            new BackgroundGetAddress().execute(from_lat_lang);
                        }
                    }
                }

                // Distance from the centre saved when the move started to
                // currentLatitude/currentLongitude. This same value is checked against several
                // thresholds below.
                double distance  = utility.getDistanceBetweenTwoPoints(previousLat,previousLong, currentLatitude, currentLongitude);

                // The threshold depends on the last availability result. In an unserved area,
                // moving past the non-operating radius asks the server again. In a served area,
                // the fare is re-estimated past the estimate threshold, and publishing restarts
                // past the operating radius.
                if(isNotAvailableArea) {
                    if (distance > session.getNonOperatingRadius()) {
                        if (to_latitude != null && to_longitude != null) {
                            if (Utility.isNetworkAvailable(getActivity())) {
                                getFareEstimate();
                            }else{
                                // No network means no estimate. The user is told and the remaining
                                // checks still run.
                                Utility.showToast(getActivity(),getString(R.string.check_net_connection_txt));
                            }
                        }

                        Utility.printLog("DISPATCH not available area moved more than radius " + distance);


                        checkForAvailability();

                    }
                }else {
                    // The estimate threshold is stored as a string. It must parse as a number, or
                    // Double.parseDouble throws NumberFormatException here.
                    if (distance > Double.parseDouble(session.getMaxThresholdDistanceForEstimate())) {
                        utility.printLog("moved the distance " + distance + " " + session.getMaxThresholdDistanceForEstimate() );
                        if (to_latitude != null && to_longitude != null) {
                            if (Utility.isNetworkAvailable(getActivity())) {
                                getFareEstimate();
                            }else{Utility.showToast(getActivity(),getString(R.string.check_net_connection_txt));}
                        }

                    }

                    if (distance > session.getOperatingRadius()) {
                        utility.printLog("DISPATCH map moved more than config " + distance);
                        // The old timer is cancelled and dropped before a new one starts, so only
                        // one publishing timer runs at a time.
                        if (myTimer_publish != null) {
                            myTimer_publish.cancel();
                            myTimer_publish = null;
                        }

                        utility.printLog("Publishing timer in onCameraIdle");

                        startPublishingWithTimer(0);


                    }
                }


            }
        }


    }

    private void checkForAvailability(){
        jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", session.getSessionToken());
            jsonObject.put("ent_dev_id", session.getDeviceId());
            jsonObject.put("ent_user_type", 2);
            jsonObject.put("ent_lat", currentLatitude);
            jsonObject.put("ent_long", currentLongitude);
            Utility.printLog("params to get keys "+ jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The endpoint is the base url resource followed by "getWorkplaces". Both a null result
        // and an error only show a toast and leave the area state unchanged.
        OkHttpRequestObject.postRequest(getString(R.string.url)+"getWorkplaces", jsonObject, new OkHttpRequestObject.JsonRequestCallback() {

            @Override public void onSuccess(String result) {
                utility.printLog("DISPATCH resposne from availablity " +result);

                if (result != null) {
                    try {
                        JSONObject workplaces = new JSONObject(result);
                        JSONArray jsonArray = workplaces.getJSONArray("types");
                        // Only a non-empty "types" array changes state: the area becomes available
                        // and publishing restarts at once. An empty array leaves
                        // isNotAvailableArea as it was.
                        if(jsonArray.length()>0){

                            isNotAvailableArea = false;


                            if (myTimer_publish != null) {
                                myTimer_publish.cancel();
                                myTimer_publish = null;
                            }

                            startPublishingWithTimer(0);
                        }
                        Utility.printLog("repose from avaialbility " + jsonArray.length());

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }


                } else {
                    Utility.showToast(getActivity(),getResources().getString(R.string.check_net_connection_txt));
                }

            }


             @Override public void onError(String result) {
                Utility.showToast(getActivity(), getResources().getString(R.string.check_net_connection_txt));

            }
        });
    }

    @Override
    public void gotDefaultCheckedService(ServicesDataClass defaultServiceDetails) {

        utility.printLog("Homepage servicesDataClass " + defaultServiceDetails.getId() + " \n name " + defaultServiceDetails.getServiceName() );
        utility.printLog("setting of fare gotDefaultCheckedService ");
        this.defaultServiceDetails =  defaultServiceDetails;
        tv_homepage_service_name.setText(this.defaultServiceDetails.getServiceName());
        // Cleared so the fare shown next comes from this service's price until a new estimate is
        // made. The price must be a numeric string for parseDouble.
        VariableConstants.FARE_ESTIMATE_CALLED=false;
        Utility.setCurrencyDirection(tv_homepage_fare,getActivity(),utility.round(Double.parseDouble(this.defaultServiceDetails.getPrice())));

        tv_confirm_service_name.setText(this.defaultServiceDetails.getServiceName());
        Utility.setCurrencyDirection(tv_confirm_fare,getActivity(),utility.round(Double.parseDouble(this.defaultServiceDetails.getPrice())));

        // Publishing restarts only if a timer was already running. If no timer exists, picking a
        // service does not start one.
        if (myTimer_publish != null) {
            myTimer_publish.cancel();
            myTimer_publish = null;
            startPublishingWithTimer(0);
        }
    }

    @Override
    public void gotSelectedVehicle(Vehicledata defaultVehicleDetails) {

        // The vehicle text is built from only the non-null parts, in the order year, make, model,
        // colour, separated by spaces. For example, year "A", make "B", a null model and colour
        // "C" give "A B C". If the year is null, the text starts with a space.
        if(defaultVehicleDetails!=null){
            this.defaultVehicleDetails = defaultVehicleDetails;

            String vehicle_detail="";

            if(this.defaultVehicleDetails.getYear()!=null)
                vehicle_detail = this.defaultVehicleDetails.getYear();
            if(this.defaultVehicleDetails.getMake()!=null)
                vehicle_detail = vehicle_detail+ " " + this.defaultVehicleDetails.getMake();
            if(this.defaultVehicleDetails.getModel()!=null)
                vehicle_detail = vehicle_detail + " " + this.defaultVehicleDetails.getModel();
            if(this.defaultVehicleDetails.getColor()!=null)
                vehicle_detail = vehicle_detail  + " " + this.defaultVehicleDetails.getColor();

            tv_confirm_vehicles_name.setText(vehicle_detail);

        }else{

            // A null selection means no vehicle is known yet, so the list is fetched again when
            // online.
            if (Utility.isNetworkAvailable(getActivity())) {
                getVehicles();
            } else {
                Utility.showToast(getActivity(), getString(R.string.check_net_connection_txt));
            }
        }


    }

    /**
     * Method to remove empty items between address
     * passed address
     * @param address comma separated address
     * @return the address without empty or "null" parts
     */
    private String removeNullFromAddress(String address){
        // split drops trailing empty parts. Each kept part is appended untrimmed. For example, "12
        // Main St, ,null, City" becomes "12 Main St, City".
        String[] separated = address.split(",");
        StringBuilder stringBuilder = new StringBuilder();
        // Set after the first kept part, so commas go only between kept parts.
        boolean isFirst = false;
        for (int i = 0; i < separated.length; i++) {
            if (separated[i].trim() == null || separated[i].trim().equals("") || separated[i].trim().equals("null")) {

            } else {
                if (isFirst)
                    stringBuilder.append(",");
                stringBuilder.append(separated[i]);
                isFirst = true;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Builds the Google directions url from the passed point to the pickup ("6")
     * or to the drop off ("8") location.
     * @param latPassed origin latitude
     * @param longPassed origin longitude
     * @param MapsParameter "6" for pickup, "8" for drop off
     */
    private String getMapsApiDirectionsFromTourl(String latPassed,String longPassed,String MapsParameter){
        utility.printLog("getMapsApiDirectionsFromTourl HomePageFragment Driver reached  ");
        utility.printLog("getDropofflat=" + session.getDropofflat() + " getDropofflng=" + session.getDropofflng());
        String result="";
        // An empty drop-off latitude or longitude returns "" even for the pickup route ("6"). So
        // does a null map.
        if(session.getDropofflat().equals("") || session.getDropofflng().equals("")){
        }else{
            new LatLng(Double.parseDouble(session.getDropofflat()),Double.parseDouble(session.getDropofflng()));
            String urlParameter="";
            if (googleMap != null) {

                // Only "6" and "8" add an origin and destination. For example, "6" with origin
                // 1.0,2.0 and pickup 3.0,4.0 gives
                // "origin=1.0,2.0&destination=3.0,4.0&sensor=false" before the key is appended.
                if(MapsParameter.equals("6")){
                    String str_origin = "origin=" + latPassed + "," + longPassed;
                    // Destination of route
                    String str_dest = "destination="+session.getPickuplat() + "," + session.getPickuplng();
                    urlParameter =   str_origin+"&"+str_dest;
                }else if(MapsParameter.equals("8")){

                    String str_origin = "origin=" + latPassed + "," + longPassed;
                    // Destination of route
                    String str_dest = "destination="+session.getDropofflat() + "," + session.getDropofflng();
                    urlParameter =   str_origin+"&"+str_dest;
                }
                // Sensor enabled

                String sensor = "sensor=false";
                // Building the parameters to the web service
                String parameters = urlParameter + "&" + sensor;
                // Output format
                String output = "json";
                // Building the url to the web service
                result = getString(R.string.google_maps_host) + "maps/api/directions/" + output + "?" + parameters+"&key="+session.getServerKey();
            }

        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Location updates are stopped only when no permission-denied marker is stored.
        if (TextUtils.isEmpty(session.getPermissionDenied())) {
            if (locationUtil != null) locationUtil.stop_Location_Update();
        }
        Utility.printLog("on pause called ");
        visibility = false;
        // A cancelled Timer cannot schedule again. Each one is nulled so that a fresh instance can
        // be created later.
        if (myTimer_publish != null) {
            myTimer_publish.cancel();
            myTimer_publish = null;
        }
        // Returns publishingTag to its field default of 1.
        publishingTag = 1;
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        if (etaTimer != null) {
            etaTimer.cancel();
            etaTimer = null;

        }
        if (mandatoryFieldPopup != null && mandatoryFieldPopup.isShowing())
            mandatoryFieldPopup.dismiss();

        // Leaving all channels and removing the listener keeps PubNub messages from reaching a
        // paused fragment.
        pubnub.unsubscribeAll();
        pubnub.removeListener(subscribeCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister the receiver
        Utility.printLog("CONTROL INSIDE onDestroy");
        // The receiver must have been registered on this activity. Unregistering one that is not
        // registered throws.
        getActivity().unregisterReceiver(receiver);

        visibility = false;

        VariableConstants.isComingFromSearch = false;
        VariableConstants.isComingFromScroll = false;

        // The last position is narrowed from double to float for storage. If no fix arrived, 0,0
        // is saved.
        session.setCurrentLat((float) lat);
        session.setCurrentLong((float) longi);

        if (locationUtil != null) locationUtil.stop_Location_Update();

    }

    /**
     * Posts the current pickup, drop-off, car type, promo code and booking time to fareCalculator.
     * It shows the result in the fare views and session, and blocks with a progress dialog until
     * the reply or error arrives.
     */
    private void getFareEstimate() {

        // Any previous route points are dropped before a new estimate is requested.
        pointsCordinatesPolyline = new ArrayList<>();
        final ProgressDialog dialogL = Utility.GetProcessDialog(getActivity());
        if (dialogL != null)
            dialogL.show();

        JSONObject jsonObject = new JSONObject();
        try {
            Utility utility= new Utility();
            String currentTimeStamp = utility.getCurrentGmtTime();

            jsonObject.put("ent_sess_token", session.getSessionToken());
            jsonObject.put("ent_dev_id", session.getDeviceId());
            jsonObject.put("ent_type_id", session.getCarTypeId());
            jsonObject.put("ent_curr_lat", String.valueOf(currentLatitude));
            jsonObject.put("ent_curr_long", String.valueOf(currentLongitude));

            // While a trip is in progress (driver on the way, arrived, or trip begun), the stored
            // booking coordinates always win over anything picked on screen.
            if (session.isDriverOnWay() || session.isDriverOnArrived() || session.isTripBegin()) {
                jsonObject.put("ent_from_lat", session.getPickuplat());
                jsonObject.put("ent_from_long", session.getPickuplng());
                jsonObject.put("ent_to_lat", session.getDropofflat());
                jsonObject.put("ent_to_long", session.getDropofflng());
            } else {
                // The fallback is decided per pair by a single field. An empty from_latitude sends
                // both session pickup values, and an empty to_longitude sends both session
                // drop-off values.
                if (TextUtils.isEmpty(from_latitude)) {
                    jsonObject.put("ent_from_lat", session.getPickuplat());
                    jsonObject.put("ent_from_long", session.getPickuplng());
                } else {
                    jsonObject.put("ent_from_lat", from_latitude);
                    jsonObject.put("ent_from_long", from_longitude);
                }
                if (TextUtils.isEmpty(to_longitude)) {
                    jsonObject.put("ent_to_lat", session.getDropofflat());
                    jsonObject.put("ent_to_long", session.getDropofflng());
                } else {
                    jsonObject.put("ent_to_lat", to_latitude);
                    jsonObject.put("ent_to_long", to_longitude);
                }
            }

            jsonObject.put("ent_distanceParameter", session.getDistanceParam());
            jsonObject.put("ent_distanceParameterVal", session.getDistanceParamVal());
            jsonObject.put("ent_bid", session.getBookingId());

            // getPromocode() must not return null here. A non-empty code is always sent in lower
            // case.
            if (!session.getPromocode().equals("")) {
                jsonObject.put("ent_coupon", session.getPromocode().toLowerCase());
            }
            jsonObject.put("ent_date_time", currentTimeStamp);
            // The zone key is left out entirely when it is empty or null.
            if(!TextUtils.isEmpty(later_booking_date_zone))
                jsonObject.put("ent_later_booking_date_zone",later_booking_date_zone);
            // The value sent depends on laterBookingDate being non-null, but the text sent is
            // later_booking_date. A null laterBookingDate sends an empty string.
            jsonObject.put("ent_later_dt",laterBookingDate==null ? "" : later_booking_date);

            Utility.printLog("fare estimate params " + jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getString(R.string.service_url) + "fareCalculator", jsonObject, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Utility.printLog("Succes of fareCalculator=" + response);
                    dialogL.dismiss();
                    if (response != null) {
                        FareCalculation fareCalculation = new Gson().fromJson(response, FareCalculation.class);

                        // Only errFlag "0" counts as success. Any other value shows the server's
                        // errMsg.
                        if (fareCalculation.getErrFlag().equals("0")) {

                            Fare_Quote.setTextColor(getResources().getColor(R.color.font_color_dark));

                            Utility.setCurrencyDirection(Fare_Quote, getActivity(), fareCalculation.getFare());

                            // The trip-in-progress branch stores the approximate fare and
                            // outstandings in the session and refreshes the confirm and service
                            // amount views.
                            if ((session.isDriverOnWay() || session.isDriverOnArrived() || session.isTripBegin())) {

                                Utility.printLog("setting of fare onactivityresult ");

                                Utility.setCurrencyDirection(tv_confirm_fare, getActivity(), fareCalculation.getFare());

                                fareEstimate = fareCalculation.getFare();

                                final Dialog dialog = Utility.showPopupWithOneButton(getActivity());
                                TextView clientheading = dialog.findViewById(R.id.txt_heading);
                                clientheading.setText(getString(R.string.alert));
                                TextView msgText = dialog.findViewById(R.id.create_request_message);

                                if (session.getAppointmentType().equals("1")) {
                                    msgText.setText(getString(R.string.approximatefareinfo));

                                } else if (session.getAppointmentType().equals("2")) {
                                    msgText.setText(getString(R.string.approximatefareinfoLater) + " " + session.getAppointmentDate());

                                }

                                // The popup shows only while no approximate fare is stored. The
                                // store on the next step fills it, so the check must stay before
                                // that store or the popup never appears.
                                if (TextUtils.isEmpty(session.getApproximateFare())) {
                                    dialog.show();
                                }

                                session.storeApproximateFare(fareCalculation.getFare());

                                session.storeOutstandings(fareCalculation.getoutstandings());


                                // Outstandings may be a decimal amount. Amounts are shown rounded:
                                // "12.6" becomes 13.
                                if(Float.parseFloat(session.getOutstandings())>0.0F){

                                    service_appr_amount_val.setText("QAR " + Math.round(Float.parseFloat(session.getApproximateFare()))+"\n("+getResources().getString(R.string.outstandingDispay)+" : " +Math.round(Float.parseFloat(session.getOutstandings()))+")");
                                }else {
                                    service_appr_amount_val.setText("QAR " + Math.round(Float.parseFloat(session.getApproximateFare())));
                                }

                                // Once the trip fare is known, the route points and drop marker
                                // are cleared.
                                pointsCordinatesPolyline = new ArrayList<>();
                                if (dropMarker != null)
                                    dropMarker.remove();


                            } else {
                                // With no service type on the default service, a successful reply
                                // updates nothing beyond Fare_Quote.
                                if (defaultServiceDetails.getServiceType() != null) {

                                    Utility.printLog("setting of fare onactivityresult ");
                                    // Outstandings take precedence over wallet balance, so only
                                    // one of them is ever appended. Both strings must parse as
                                    // numbers. A NumberFormatException is caught by the outer
                                    // catch and leaves the confirm fare unset.
                                    if(Integer.parseInt(fareCalculation.getoutstandings())>0){
                                        fareEstimate = "QAR " + fareCalculation.getFare()+"("+getResources().getString(R.string.outstandingDispay)+" : " +fareCalculation.getoutstandings()+")";
                                    }else if (Float.parseFloat(session.getWalletBal())>0){
                                        fareEstimate = "QAR " + fareCalculation.getFare()+"("+getResources().getString(R.string.walletBal)+" : " +session.getWalletBal()+")";
                                    }else {
                                        fareEstimate = "QAR " + fareCalculation.getFare();
                                    }

                                    // A fare that differs from actualFare, ignoring case, means a
                                    // reduced price. Both are then shown, with the actual fare
                                    // struck through. Identical strings show only one amount.
                                    if(!fareCalculation.getFare().equalsIgnoreCase(fareCalculation.getactualFare())){
                                        if(Integer.parseInt(fareCalculation.getoutstandings())>0){
                                            fareEstimate = "QAR " + fareCalculation.getactualFare() +" QAR " + Math.round(Float.parseFloat(fareCalculation.getFare()))+"("+getResources().getString(R.string.outstandingDispay)+" : " +fareCalculation.getoutstandings()+")";
                                        }else if (Float.parseFloat(session.getWalletBal())>0){
                                            fareEstimate = "QAR " + fareCalculation.getactualFare() +" QAR " + Math.round(Float.parseFloat(fareCalculation.getFare()))+"("+getResources().getString(R.string.walletBal)+" : " +session.getWalletBal()+")";
                                        }else {
                                            // The discounted fare is rounded but the actual fare
                                            // is not. For an actual fare of "30" and a fare of
                                            // "24.5", this gives "QAR 30 QAR 25", because
                                            // Math.round(24.5f) is 25.
                                            fareEstimate = "QAR " + fareCalculation.getactualFare() +" QAR " + Math.round(Float.parseFloat(fareCalculation.getFare()));
                                        }

                                        // Strike through the "QAR " prefix and the actual fare
                                        StrikethroughSpan strikethroughSpan=new StrikethroughSpan();
                                        // SPANNABLE is required so that getText() can be cast to
                                        // Spannable on the next line. With the default buffer type
                                        // the cast throws, and the outer catch would swallow it.
                                        tv_confirm_fare.setText(fareEstimate, TextView.BufferType.SPANNABLE);
                                        Spannable newStr = (Spannable)tv_confirm_fare.getText();
                                        // The span runs from 0 to the actual fare's length plus 4,
                                        // where 4 is the length of "QAR ". For an actual fare of
                                        // "30", the text starts "QAR 30 QAR 25", so the span
                                        // covers 0 to 6, which is "QAR 30", and leaves the
                                        // discounted part unmarked.
                                        newStr.setSpan(strikethroughSpan,0,fareCalculation.getactualFare().length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                                    }else {
                                        tv_confirm_fare.setText(fareEstimate);
                                    }
                                    // The flag is set only on this path, and never when the
                                    // trip-in-progress branch ran.
                                    VariableConstants.FARE_ESTIMATE_CALLED = true;

                                    //Google Analytics
                                    try {
                                        // Obtain the shared Tracker instance.
                                        ApplicationController application = (ApplicationController) getActivity().getApplication();
                                        Tracker mTracker = application.getDefaultTracker();
                                        mTracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("service_used")
                                                .setAction(filterResponse.getTypes().get(clickedPos).getServiceName())
                                                .build());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }

                        } else {
                            Utility.showToast(getActivity(), fareCalculation.getErrMsg());
                        }

                    } else {
                        Utility.showToast(getActivity(), getResources().getString(R.string.connection_error_msg));
                    }

                    Utility.printLog("fare estimate in home page " + response);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                if (dialogL != null)
                    dialogL.dismiss();
                if (getActivity() != null && isAdded()) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.connection_error_msg));
                }
            }
        });

    }

    /**
     * Asks for confirmation before deleting the favourite identified by databaseId. The dialog is
     * not cancelable, so the user must choose a button, and Cancel only dismisses it.
     */
    private void showAlertForDelete() {

        Utility.printLog("FAV LOC data base id " + databaseId);
        Utility.printLog("data base id " + databaseId);
        final Dialog dialog = Utility.showPopupWithTwoButtons(getActivity());
        dialog.setCancelable(false);
        TextView clientheading = dialog.findViewById(R.id.txt_heading);
        TextView msgText = dialog.findViewById(R.id.create_request_message);
        TextView cancel = dialog.findViewById(R.id.cancel_request);
        TextView done = dialog.findViewById(R.id.done_request);
        clientheading.setVisibility(View.GONE);
        done.setText(getActivity().getResources().getString(R.string.okay));
        cancel.setText(getActivity().getResources().getString(R.string.cancel));
        msgText.setText(getActivity().getResources().getString(R.string.deleteadd));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                deleteAddress(databaseId);
            }
        });
        dialog.show();
    }

    /**
     * Shows the later-booking limit notice. The second button is hidden, and every remaining
     * action only dismisses the dialog.
     */
    private void showAlertForLaterBookingConfirmation() {
        final Dialog errorLaterBookingDialog = showPopupWithTwoButtonssubscriptionAlert(getActivity());
        errorLaterBookingDialog.setCancelable(false);
        TextView msg = errorLaterBookingDialog.findViewById(R.id.create_request_message);
        msg.setTextSize(12);
        msg.setLineSpacing(0,1);
        TextView title = errorLaterBookingDialog.findViewById(R.id.txt_heading);
        TextView cancelButton = errorLaterBookingDialog.findViewById(R.id.cancel_request);
        TextView okButton = errorLaterBookingDialog.findViewById(R.id.done_request);
        TextView readmore = errorLaterBookingDialog.findViewById(R.id.readmore);

        title.setTextColor(Color.RED);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(getResources().getString(R.string.alert));
        msg.setText(getResources().getString(R.string.laterbooklimit));
        readmore.setPaintFlags(readmore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        readmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice is dismissed before the longer text opens, so only one dialog is
                // visible at a time.
                errorLaterBookingDialog.dismiss();

                Utility.ShowAlert(getResources().getString(R.string.laterbooklimitreadmore), getActivity());

            }
        });

        okButton.setText(getString(R.string.ok));

        cancelButton.setVisibility(View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLaterBookingDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLaterBookingDialog.dismiss();
            }
        });
        errorLaterBookingDialog.show();

    }

    /**
     * Builds the wallet two-button dialog with fonts and animation but leaves it unshown. Callers
     * set the texts and listeners. It is cancelable unless the caller overrides that.
     */
    public static Dialog showPopupWithTwoButtonssubscriptionAlert(Context c) {
        Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_for_two_buttons_wallet);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Utility.setLanguageForDialog(dialog);
        TextView clientheading = (TextView) dialog.findViewById(R.id.txt_heading);
        TextView msgText = (TextView) dialog.findViewById(R.id.create_request_message);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel_request);
        TextView done = (TextView) dialog.findViewById(R.id.done_request);
        Utility.setTypefaceMuliRegular(c, clientheading);
        Utility.setTypefaceMuliRegular(c, msgText);
        Utility.setTypefaceMuliBold(c, cancel);
        Utility.setTypefaceMuliBold(c, done);
        return dialog;
    }

    /**
     * Sends action "2" for the given address id to the favourite-address endpoint. The local
     * favourite is removed only after the server reports success, so the two stay in step.
     */
    private void deleteAddress(final String id) {

        final ProgressDialog dialogL = Utility.GetProcessDialog(getActivity());
        dialogL.setCancelable(false);
        dialogL.show();

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("ent_sess_token", session.getSessionToken());
            jsonObject.put("ent_dev_id", session.getDeviceId());
            jsonObject.put("ent_action", "2");
            jsonObject.put("ent_aid", id);
            jsonObject.put("ent_sid", session.getSid());

            Utility.printLog("params to add fav address  " + jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getString(R.string.service_url) + "favourateAdresss", jsonObject, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String response) {
                // The progress dialog is closed first, so it never stays open whatever the
                // response is.
                dialogL.cancel();
                if (response != null) {

                    Utility.printLog("resposne from delete  address " + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String errFlag = jsonObject.getString("errFlag");
                        // Both errFlag and errMsg must be present. A missing key throws before the
                        // flag is checked, even on success.
                        String errMsg = jsonObject.getString("errMsg");

                        if (errFlag.equals("0")) {
                            dbPickup.favoriteDelete(id);
                            Utility.showToast(getActivity(), getResources().getString(R.string.deletesuccess));

                            // The placeholder text depends on whether a default service id is set.
                            // An empty id selects the destination-only prompt.
                            if(defaultServiceDetails.getId().equals("")){
                                Appointment_location.setText(getResources().getString(R.string.type_your_destination));
                            }else {
                                Appointment_location.setText(getResources().getString(R.string.type_your_pickup_destination));
                            }

                            fav_icon.setSelected(false);
                        } else {
                            Utility.showToast(getActivity(), errMsg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Utility.showToast(getActivity(), getResources().getString(R.string.connection_error_msg));
                }
            }

            @Override
            public void onError(String error) {
                dialogL.cancel();
                Utility.printLog("on error for the login " + error);
                Utility.showToast(getActivity(), getResources().getString(R.string.connection_error_msg));
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard left open when the fragment's activity is created.
        inputMgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Restores location, pending messages and pubnub state, and starts publishing.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(session.getCardToken().equals("")) getCardsAndWalletMoney();
        if (!isDriverDialogShown)
            checkAppointmentNotifyPending();
        // An empty permission-denied value means location may be requested. Otherwise fixed
        // fallback coordinates are written into both currentLocation and lat/longi, so
        // currentLocation must already be allocated.
        if (TextUtils.isEmpty(session.getPermissionDenied())) {
            getCurrentLocation();
        } else {
            currentLocation[0] = 25.2854;
            currentLocation[1] = 51.531;
            lat = 25.2854;
            longi = 51.531;
            // Setting the flag here keeps later resumes from recentring the camera again while it
            // stays set. The move happens only once the map exists and from_latitude is set.
            if (!VariableConstants.isComingFromSearch){
                VariableConstants.isComingFromSearch = true;
                LatLng latLng = new LatLng(lat, longi);
                if (googleMap !=null && from_latitude!=null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                }
            }
        }
        Utility.printLog("pubnub response in session " + session.getPubnubResponse());
        Utility.printLog("pubnub response in booking session " + session.getBookingReponseFromPubnub());
        Utility.printLog("pubnub response in booking nonbooking " + session.getPubnubResponseForNonbooking());
        visibility = true;
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The push message is shown once, then cleared so the next resume does not show it again.
        if (!VariableConstants.PUSH_MESSAGE.equals("")) {
            showPopupForOneButton(VariableConstants.PUSH_MESSAGE);
            VariableConstants.PUSH_MESSAGE = "";
        }
        if (!session.getDriverCancellationMesssage().equals("")) {
            ShowAlertForDriverCancelled(session.getBookingId());
            session.setDriverCancellationMesssage("");
        }
        if (!session.getCardFailedMesssage().equals(""))
            ShowAlertForCardFailed(getResources().getString(R.string.card_failed_message));
        if (!session.getAllBusyPushMessage().equals("")) {
            showAlldriverBusyMessage(session.getBookingId());
            session.setAllBusyPushMessage("");
        }
        if (manager != null)
            manager.cancelAll();
        // The receiver stays registered while the page is covered (AddVehicles sends its vehicle
        // then), so the registration made by initializeVariables or the last resume is dropped
        // before this one: each broadcast is then handled once, and onDestroy unregisters it.
        getActivity().unregisterReceiver(receiver);
        getActivity().registerReceiver(receiver, filter);
        Utility.printLog("onResume session.isdriverOnWay() " + session.isDriverOnWay());
        Utility.printLog("onResume session.isdriverOnArrived() " + session.isDriverOnArrived());
        Utility.printLog("onResume session.isInvoiceRaised() " + session.isInvoiceRaised());
        Utility.printLog("onResume session.isTripBegin() " + session.isTripBegin());
        // A stored pubnub response is replayed only while the driver is neither on the way nor
        // arrived.
        if (!session.getPubnubResponse().equals("")) {
            if (!session.isDriverOnWay()
                    && !session.isDriverOnArrived()
                    ) {
                methodAfterGettingResponse(session.getPubnubResponse());
            }
        }

        // The booking response takes precedence, so at most one of the booking and non-booking
        // responses is replayed per resume.
        if (!session.getBookingReponseFromPubnub().equals("")) {
            methodAfterGettingResponse(session.getBookingReponseFromPubnub());
        } else if (!session.getPubnubResponseForNonbooking().equals("")) {
            methodAfterGettingResponse(session.getPubnubResponseForNonbooking());
        }
        // Subscribing runs on a background task so the pubnub call stays off the UI thread. The
        // listener is added after the task is started.
        new BackgroundSubscribeMyChannel().execute();
        pubnub.addListener(subscribeCallback);
        Utility.printLog("publishing 2 ");
        Utility.printLog("is it from spalsh "+activity.isFromSplash);
        // When coming from the splash screen, the first publish waits one full interval (for
        // example, 5 seconds gives 5000 ms). Otherwise it fires at once. The null check keeps
        // repeated resumes from stacking a second publishing timer.
        if (activity.isFromSplash) {
            if(myTimer_publish==null) {
                startPublishingWithTimer(session.getPubnubIntervalForHome() * 1000);
            }
        } else {
            if (myTimer_publish==null) startPublishingWithTimer(0);
        }

    }

    /**
     * get address from center of the map after map idle
     */
    private void getAddressFromCenterOfMap() {
        // Polling starts 2000 ms after the call and then repeats every 2000 ms. The null check
        // allows only one polling timer at a time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (myTimer == null) {
                    myTimer = new Timer();
                    TimerTask doAsynchronousTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                // The timer thread hands map access to the UI thread, because map
                                // reads must happen there.
                                getActivity().runOnUiThread(new Runnable() {
                                    @SuppressWarnings("unchecked")
                                    public void run() {
                                        LatLng latLng = utility.getCenterPointLatlong(googleMap);
                                        double latitude = latLng.latitude;
                                        double longitude = latLng.longitude;
                                        // Exact double comparison: once the poll has taken a centre,
                                        // the lookup is skipped only when the centre equals the
                                        // stored current location exactly.
                                        boolean isSame = centreTaken && latitude == currentLatitude && longitude == currentLongitude;
                                        if (isSame) {
                                            Utility.printLog("Update Address: FALSE");
                                        } else if (latitude != 0.0 && longitude != 0.0 && !VariableConstants.CONFIRMATION_CALLED) {
                                            Utility.printLog("Update Address: TRUE" +Car_Type_Id);
                                            centreTaken = true;
                                            currentLatitude = latitude;
                                            currentLongitude = longitude;
                                            from_latitude = String.valueOf(latitude);
                                            from_longitude = String.valueOf(longitude);
                                            String[] params = new String[2];
                                            params[0] = "" + latitude;
                                            params[1] = "" + longitude;

                                            if (getActivity() != null && isAdded()) {
                                                if (!IsreturnFromSearch) {
                                                    Utility.printLog("here addres search start");
                                                    // The address lookup runs only before any trip
                                                    // state: not on the way, not arrived, and not begun.
                                                    if (!session.isDriverOnWay()
                                                            && !session.isDriverOnArrived()
                                                            && !session.isTripBegin()
                                                            ){
                                                        new BackgroundGetAddress().execute(params);
                                                    }
                                                }

                                            }
                                        }
                                    }
                                });
                            }
                        }
                    };
                    myTimer.schedule(doAsynchronousTask, 0, 2000);

                }
            }
        }, 2000);
    }

    /**
     * Stops the timers and shows the screen for a driver on the way.
     */
    private void onTheWayUIUpdate() {
        Utility.printLog("onResume INSIDE ON_THE_WAY");
        // Publishing and address polling are stopped so they no longer send or overwrite data once
        // a driver is assigned.
        if(myTimer_publish!=null){
            myTimer_publish.cancel();
            myTimer_publish=null;
        }

        if(myTimer!=null){
            myTimer.cancel();
            myTimer= null;
        }
        Utility.printLog("Appointments details inside isDriverOnWay");

        try{
            // Removing an already-invalid marker can throw IllegalArgumentException; it is only
            // logged.
            if(driverMarker!=null &&driverMarker.getmMarker()!=null) driverMarker.getmMarker().remove();
        }catch (IllegalArgumentException e){
            Utility.printLog("exception in removing marker "+e);
        }


        if (polylineFinal != null)
            polylineFinal.remove();
        downloadDriverImage();
        // The distance and time panel stays hidden while the contact-driver view is active.
        if(!isContactDriver) {Rl_distance_time.setVisibility(View.VISIBLE);}
        allTypeLinearLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        relative_confirmation_navigation.setVisibility(View.VISIBLE);
        current_location.setVisibility(View.VISIBLE);
        rl_action_bar.setVisibility(View.VISIBLE);
        rl_confirmation_Screen.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        now_later_layout.setVisibility(View.GONE);
        search_or_ring_iv.setImageResource(R.drawable.circle_background);
        pickup.clearAnimation();

    }

    /**
     * Stops the timers, clears the map and shows the screen for an arrived driver.
     */
    private void onArrivedUIUpdate() {
        Utility.printLog("onResume INSIDE Driver Arrived");
        if(myTimer_publish!=null) {
            myTimer_publish.cancel();
           myTimer_publish = null;
        }
        if(myTimer!=null) {
            myTimer.cancel();
           myTimer= null;
        }
        // The arrived state also stops the ETA timer, since no further ETA updates are needed.
        if(etaTimer!=null){
            etaTimer.cancel();
            etaTimer = null;
        }
        Utility.printLog("Appointments details inside isDriverOnArrived");
        try{
            // clear() removes every marker and polyline from the map, including the driver marker.
            if (googleMap != null)
                googleMap.clear();
        }catch (IllegalArgumentException e){
            Utility.printLog("googleMap.clear Catch reason ");
        }

        downloadDriverImage();
        if(!isContactDriver) {Rl_distance_time.setVisibility(View.VISIBLE);}
        allTypeLinearLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        relative_confirmation_navigation.setVisibility(View.VISIBLE);
        current_location.setVisibility(View.VISIBLE);
        Driver_on_the_way_txt.setText(getResources().getString(R.string.Driver_is_on_the_way));
        confirmation_title.setText(getResources().getString(R.string.Driver_is_on_the_way));
        relative_confirmation_navigation.setVisibility(View.VISIBLE);
        pickup.clearAnimation();

        rl_action_bar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        now_later_layout.setVisibility(View.GONE);
        search_or_ring_iv.setImageResource(R.drawable.circle_background);

    }

    /**
     * Loads the driver's profile picture into its image view
     */
    private void downloadDriverImage() {
        if (!session.getDocPic().equals("")) {
            // The target is stored as the view's tag so a strong reference to it lives as long as
            // the view. Picasso holds targets only weakly, so an unreferenced target could be
            // collected before the image arrives.
            Driver_Profile_Pic.setTag(setTarget(Driver_Profile_Pic));
            Picasso.with(getActivity())
                    .load(session.getDocPic())
                    .into((Target) Driver_Profile_Pic.getTag());
        }
    }

    /**
     * Stops the timers, clears the map and shows the screen for a started trip.
     */
    public void onJourneyStartedUIUpdate() {
        // Any exception is printed, and the remaining UI updates after it are skipped.
        try {
            Utility.printLog("onResume INSIDE Driver Arrived");
            if(myTimer_publish!=null) {
                myTimer_publish.cancel();
               myTimer_publish = null;
            }
            if(myTimer!=null) {
                myTimer.cancel();
               myTimer= null;
            }
            Utility.printLog("Appointments details inside isTripBegin");

            try{
                if (googleMap != null)
                    googleMap.clear();
            }catch (IllegalArgumentException e){
                Utility.printLog("googleMap.clear Catch reason ");
            }

            downloadDriverImage();
            // Cancelling is disabled once the trip has begun, and the cancel icon and text show
            // the off state.
            cancel_trip.setEnabled(false);
            cancel_text.setTextColor(getResources().getColor(R.color.color_footer));
            cancelicn.setImageDrawable(getResources().getDrawable(R.drawable.ic_confirmation_cancel_icon_off));
            allTypeLinearLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            relative_confirmation_navigation.setVisibility(View.VISIBLE);
            current_location.setVisibility(View.VISIBLE);
            if(!isContactDriver) {Rl_distance_time.setVisibility(View.VISIBLE);}
            pickup.clearAnimation();
            rl_action_bar.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            now_later_layout.setVisibility(View.GONE);
            search_or_ring_iv.setImageResource(R.drawable.circle_background);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getCurrentLocation() {
        // The first call creates LocationUtil with this fragment as its listener. Later calls only
        // re-check the location settings.
        if (locationUtil == null) {
            locationUtil = new LocationUtil(getActivity(), this);
        } else {
            locationUtil.checkLocationSettings();
        }
    }

    /**
     * Start publishing with given interval
     *
     * @param delay (required delay time)
     */
    private void startPublishingWithTimer(long delay) {
        Utility.printLog("DISPATCH CONTROL INSIDE startPublishingWithTimer" + session.getServerChannel());

        // An interval of 0 disables publishing entirely and leaves myTimer_publish null, so each
        // later resume tries again.
        if (session.getPubnubIntervalForHome() != 0) {
            Utility.printLog("DISPATCH home page is animating ="+toCheckAnimation);
            myTimer_publish = new Timer();
            Utility.printLog("publish pubnub resul" + session.getPubnubIntervalForHome());
            TimerTask doAsynchronousTask_publish = new TimerTask() {
                @Override
                public void run() {
                    // Ticks are skipped until a non-zero location is known and while the home page
                    // animates. Only tags 1 and 3 send anything; any other tag does nothing.
                    if (currentLatitude != 0 && currentLongitude != 0) {
                        if(!toCheckAnimation) {
                            isNotAvailableArea = false;
                            switch (publishingTag) {
                                case 1:
                                    if (Utility.isNetworkAvailable(getActivity())) {
                                        getPubnubDataInAPI(getString(R.string.url_Pubnub));
                                    } else if (getActivity() != null && isAdded()) {
                                        Utility.showToast(getActivity(), getString(R.string.connection_not_available));

                                    }
                                    break;

                                case 3:
                                    if (isAdded() && getActivity() != null) {
                                        if (Utility.isNetworkAvailable(getActivity())) {
                                            getPubnubDataInAPI(getString(R.string.url_pubnubAppointment));
                                        } else if (getActivity() != null && isAdded()) {
                                            Utility.showToast(getActivity(), getString(R.string.connection_not_available));

                                        }
                                    }
                                    break;
                            }
                        }
                    }else {
                        Utility.printLog("startPublishingWithTimer getServerChannel no location");
                    }
                }
            };
            // The interval is stored in seconds and converted to milliseconds here; 3 seconds
            // repeats every 3000 ms after the given delay.
            myTimer_publish.schedule(doAsynchronousTask_publish, delay, session.getPubnubIntervalForHome() * 1000);

        }
    }

    /**
     * @param url get pubnub data from server call
     */

    private void getPubnubDataInAPI(String url) {
        // This replaces the shared jsonObject field. "a" carries the current publishingTag, so the
        // payload matches the chosen URL.
        jsonObject = new JSONObject();
        try {
            jsonObject.put("a", publishingTag);
            // A language field is added only for the "ar" code.
            if (session.getLanguageCode().equals("ar")) {
                jsonObject.put("ent_language", "Arabic");

            }
            jsonObject.put("pid", session.getLoginId());
            jsonObject.put("lt", String.valueOf(currentLatitude));
            jsonObject.put("lg", String.valueOf(currentLongitude));
            jsonObject.put("chn", session.getChannelName());
            jsonObject.put("st", "3");
            jsonObject.put("tp", "1");
            jsonObject.put("ent_splash", "0");
            jsonObject.put("addr", current_address.getText().toString());
            jsonObject.put("sid", session.getSid());
            Utility.printLog("Url used=" + url);
            Utility.printLog("params to check session " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpRequestObject.postRequest(url, jsonObject, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // A successful response is only logged; nothing is updated from it.
                Utility.printLog("success from get pubnub   " + result);

            }

            @Override
            public void onError(String error) {
                Utility.printLog("success from get pubnub  error " + error);
                if (getActivity() != null && isAdded())
                    Utility.showToast(getActivity(), getResources().getString(R.string.connection_not_available));
            }
        });
    }

    /**
     * Fetches new keys from the server
     *
     * @param taskId 1 for the pubnub keys, 2 for the google keys
     */
    private void updateKeysIfExpired(final int taskId) {
        jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", session.getSessionToken());
            jsonObject.put("ent_dev_id", session.getDeviceId());
            jsonObject.put("ent_user_type", 2);
            // Any taskId other than 1 or 2 sends the request without an action.
            switch (taskId) {
                case 1:
                    jsonObject.put("action", "PubnubKey");
                    break;

                case 2:
                    jsonObject.put("action", "GoogleKey");
                    break;

                default:
                    break;
            }
            jsonObject.put("ent_user_type", "2");
            Utility.printLog("params to get keys action " + jsonObject.optString("action"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getString(R.string.url) + "getKeys", jsonObject, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                Utility.printLog("keys from pubnub   " + result);
                if (result != null) {
                    Gson gson = new Gson();
                    GetKeysPojo getKeysPojo = gson.fromJson(result, GetKeysPojo.class);
                    // An error flag of "0" means success; any other value shows the server's error
                    // message.
                    if (getKeysPojo.getErrFlag().equals("0")) {
                        switch (taskId) {
                            case 1:
                                session.setPublishKey(getKeysPojo.getPub());
                                session.setSubscribeKey(getKeysPojo.getSub());
                                // The uuid is set from the sid before the new keys are checked.
                                pnConfiguration.setUuid("s_" + session.getSid());
                                // The configuration is updated and MainActivity restarted only
                                // when both keys are non-empty. CLEAR_TOP with NEW_TASK clears the
                                // activities above it.
                                if (!session.getPublishKey().equals("") && !session.getSubscribeKey().equals("")) {
                                    Utility.printLog("pub publish key updated");
                                    Utility.printLog("sub publish key updated");


                                    pnConfiguration.setSubscribeKey(session.getSubscribeKey());
                                    pnConfiguration.setPublishKey(session.getPublishKey());


                                    Intent i = new Intent(getActivity(), MainActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }

                                break;

                            case 2:
                                List<String> keysList = new ArrayList<>();
                                keysList.addAll(getKeysPojo.getGoogleKeysArray());
                                // The whole key list is saved as JSON. The first key becomes the
                                // server key only when the list is non-empty.
                                String json = gson.toJson(keysList);
                                session.setGoogleMatrixData(json);

                                if (!getKeysPojo.getGoogleKeysArray().isEmpty())
                                    session.setServerKey(getKeysPojo.getGoogleKeysArray().get(0));
                                break;

                            default:
                                break;
                        }
                    } else {
                        Utility.showToast(getActivity(), getKeysPojo.getErrMsg());
                    }
                } else {
                    Utility.showToast(getActivity(), getResources().getString(R.string.connection_not_available));
                }

            }
            @Override
            public void onError(String error) {
                Utility.showToast(getActivity(), getResources().getString(R.string.connection_not_available));
            }
        });
    }

    /**
     * @param activity To get mactivity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Utility.printLog("CONTROL INSIDE onAttach");
        // mActivity is static, so it is shared by all instances and outlives this fragment.
        mActivity = getActivity();
    }

    /**
     * Check if Visible
     *
     * @return visibility
     */
    public static boolean visibleStatus() {
        // Reports the static flag set true in onResume.
        return visibility;
    }

    //DRIVER ON THE WAY
    private void UpdateDriverLocation_DriverOnTheWay(String lat, String lng) {
        // lat and lng must be numeric strings; parseDouble throws on anything else, before any
        // state is changed.
        final double start_lat = Double.parseDouble(lat);
        final double start_lng = Double.parseDouble(lng);

        session.storeLat_DOW(lat);
        session.storeLon_DOW(lng);

        Location location = new Location("starting_point");
        location.setLatitude(start_lat);
        location.setLongitude(start_lng);
        mCurrentLoc = location;

        // On the first fix there is no previous point, so the bearing is measured from the fix to
        // itself and the marker gets no turn.
        if (mPreviousLoc == null) {
            mPreviousLoc = location;
        }
        final float bearing = mPreviousLoc.bearingTo(mCurrentLoc);

        if (driverMarker != null && driverMarker.getmMarker() != null) {
            // The marker jumps to the new fix here, but the first animation frame puts it back
            // near the previous fix at t close to 0.
            driverMarker.getmMarker().setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            driverMarker.getmMarker().setAnchor(0.5f, 0.5f);
            driverMarker.getmMarker().setRotation(bearing);
            driverMarker.getmMarker().setFlat(true);
            //===========ANIMATION FOR DRIVER MARKER FROM PREVIOUS TO CURRENT LOCATION=====
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final Projection proj = googleMap.getProjection();
            // The previous fix is taken to a screen point and back, so the animation starts from
            // that point at the projection's pixel precision.
            Point startPoint = proj.toScreenLocation(new LatLng(
                    mPreviousLoc.getLatitude(), mPreviousLoc.getLongitude()));
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            final long duration = 500;
            final Interpolator interpolator = new LinearInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // t grows linearly with time since the post, e.g. 250 ms elapsed of 500 gives
                    // t = 0.5, halfway between the start point and the current fix.
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    // mCurrentLoc is read on every frame rather than captured, so if a newer fix
                    // arrives mid-animation, the frames still running steer toward that newer
                    // point.
                    double lng = t * mCurrentLoc.getLongitude() + (1 - t) * startLatLng.longitude;
                    double lat = t * mCurrentLoc.getLatitude() + (1 - t) * startLatLng.latitude;
                    driverMarker.getmMarker().setPosition(new LatLng(lat, lng));
                    driverMarker.getmMarker().setAnchor(0.5f, 0.5f);
                    driverMarker.getmMarker().setRotation(bearing);
                    driverMarker.getmMarker().setFlat(true);
                    // Each frame re-posts itself about every 16 ms until t reaches 1, so one 500
                    // ms move takes roughly 30 frames.
                    if (t < 1.0) {
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
        // This must run after the animation is posted, because the next update takes its start
        // point and bearing from it.
        mPreviousLoc = mCurrentLoc;

        /*=================animating along with the marker moment==================*/
        LatLng latLng = new LatLng(start_lat, start_lng);
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    //DRIVER ARRIVED
    private void UpdatDriverLocation_DriverArrived(String lat, String lng) {

        final double start_lat = Double.parseDouble(lat);
        final double start_lng = Double.parseDouble(lng);

        // As in the driver-on-the-way update, the position passed in is stored.
        session.storeLat_DOW(lat);
        session.storeLon_DOW(lng);

        Utility.printLog("INSIDE DRIVER REACHED:" + 4 + " current lat=" + start_lat + " lng=" + start_lng);

            /*=================animating along with the marker moment==================*/
        LatLng latLng = new LatLng(start_lat, start_lng);
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }

        //==================GETTING CURRENT AND PREVIOUS LOCATION=====================
        Location location = new Location("starting_point");
        location.setLatitude(start_lat);
        location.setLongitude(start_lng);
        mCurrentLoc = location;

        if (mPreviousLoc == null) {
            mPreviousLoc = location;
        }
        final float bearing = mPreviousLoc.bearingTo(mCurrentLoc);

        if (driverMarker != null && driverMarker.getmMarker() != null) {
            driverMarker.getmMarker().setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            driverMarker.getmMarker().setAnchor(0.5f, 0.5f);
            driverMarker.getmMarker().setRotation(bearing);
            driverMarker.getmMarker().setFlat(true);
            //===========ANIMATION FOR DRIVER MARKER FROM PREVIOUS TO CURRENT LOCATION=====
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final Projection proj = googleMap.getProjection();
            Point startPoint = proj.toScreenLocation(new LatLng(
                    mPreviousLoc.getLatitude(), mPreviousLoc.getLongitude()));
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            final long duration = 500;
            final Interpolator interpolator = new LinearInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * mCurrentLoc.getLongitude() + (1 - t) * startLatLng.longitude;
                    double lat = t * mCurrentLoc.getLatitude() + (1 - t) * startLatLng.latitude;
                    driverMarker.getmMarker().setPosition(new LatLng(lat, lng));
                    driverMarker.getmMarker().setAnchor(0.5f, 0.5f);
                    driverMarker.getmMarker().setRotation(bearing);
                    driverMarker.getmMarker().setFlat(true);
                    if (t < 1.0) {
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
        mPreviousLoc = mCurrentLoc;
    }

    //JOURNEY STARTED
    private void UpdateDriverLocation_JourneyStarted(String lat, String lng) {
        final double start_lat = Double.parseDouble(lat);
        final double start_lng = Double.parseDouble(lng);

        Utility.printLog("INSIDE DRIVER TripBegin:" + 4 + " current lat=" + start_lat + " lng=" + start_lng);

        // As in the driver-arrived update, the position passed in is stored.
        session.storeLat_DOW(lat);
        session.storeLon_DOW(lng);

        Location location = new Location("starting_point");
        location.setLatitude(start_lat);
        location.setLongitude(start_lng);
        mCurrentLoc = location;

        if (mPreviousLoc == null) {
            mPreviousLoc = location;
        }
        final float bearing = mPreviousLoc.bearingTo(mCurrentLoc);

        if (driverMarker != null && driverMarker.getmMarker() != null) {
            driverMarker.getmMarker().setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            driverMarker.getmMarker().setAnchor(0.5f, 0.5f);
            driverMarker.getmMarker().setRotation(bearing);
            driverMarker.getmMarker().setFlat(true);
            //===========ANIMATION FOR DRIVER MARKER FROM PREVIOUS TO CURRENT LOCATION=====
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final Projection proj = googleMap.getProjection();
            Point startPoint = proj.toScreenLocation(new LatLng(
                    mPreviousLoc.getLatitude(), mPreviousLoc.getLongitude()));
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            final long duration = 500;
            final Interpolator interpolator = new LinearInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * mCurrentLoc.getLongitude() + (1 - t) * startLatLng.longitude;
                    double lat = t * mCurrentLoc.getLatitude() + (1 - t) * startLatLng.latitude;
                    driverMarker.getmMarker().setPosition(new LatLng(lat, lng));
                    driverMarker.getmMarker().setAnchor(0.5f, 0.5f);
                    driverMarker.getmMarker().setRotation(bearing);
                    driverMarker.getmMarker().setFlat(true);
                    if (t < 1.0) {
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
        mPreviousLoc = mCurrentLoc;

        /*=================animating along with the marker moment==================*/
        LatLng latLng = new LatLng(start_lat, start_lng);
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    private void DriverCancelledAppointment(String bookingId) {
        // isDriverDialogShown stops a second cancellation alert from stacking on one already open.
        // The OK button of that alert clears it again. The address and availability refresh below
        // runs either way.
        if (!isDriverDialogShown) {
            ShowAlertForDriverCancelled(bookingId);
            session.storeApproximateFare("");
        }
        getAddressFromCenterOfMap();
        isNow_button_clicked = false;
        setDriverAvailability();
    }

    private void ShowAlertForDriverCancelled(String bookingId) {

        isDriverDialogShown = true;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
        mBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.journaldev.com/"));
        PendingIntent pending = PendingIntent.getActivity(getActivity(), 0, myIntent, 0);
        mBuilder.setContentIntent(pending);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(getString(R.string.bookingtrip_cancelled_driver));
        // This second setContentText call overrides the first; only the last text set is shown.
        mBuilder.setContentText(getResources().getString(R.string.bookingtrip_cancelled_driver));
        mBuilder.setSound(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.notification_sound));

        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // All three alerts post under id 1, so each one replaces the notification left by the one
        // before.
        mNotificationManager.notify(1, mBuilder.build());
        final Dialog dialog = Utility.showPopupWithOneButton(getActivity());
        // The dialog cannot be dismissed by back or by tapping outside, so the OK handler is the
        // only way out and the flag reset it does always happens.
        dialog.setCancelable(false);
        TextView title = dialog.findViewById(R.id.tv_alertTitle);
        TextView Done = dialog.findViewById(R.id.tv_yes);
        TextView msg = dialog.findViewById(R.id.tv_AlertBody);
        //OK BUTTON
        Done.setText(getString(R.string.okay));
        title.setVisibility(View.GONE);
        //MESSAGE
        msg.setText(getString(R.string.bookingtrip_cancelled_driver));
        msg.setText(getResources().getString(R.string.bookingtrip_cancelled_driver));
        Done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The session flags for the booking are cleared and the stored response is set
                // back to the non-booking one, so the next screen starts with no active trip.
                dialog.dismiss();
                isDriverDialogShown = false;
                session.setDriverCancellationMesssage("");
                session.setCardFailedMesssage("");
                session.setDriverCancelledApt(false);
                session.setDriverOnWay(false);
                session.setDriverArrived(false);
                session.setInvoiceRaised(false);
                session.setTripBegin(false);
                session.setBookingReponseFromPubnub("");
                session.setPubnubResponse(session.getPubnubResponseForNonbooking());
                // A failure to clear the map is only logged, so the rest of the reset still runs.
                try {
                    if (googleMap != null) {
                        googleMap.clear();
                    }
                } catch (IllegalArgumentException e) {
                    Utility.printLog("googleMap.clear Catch reason ");
                }
                // Publishing restarts from tag 1, as for a fresh screen.
                publishingTag = 1;
                // Subscribe only when the channel is missing, so a second subscription to the same
                // channel is not added.
                if (!pubnub.getSubscribedChannels().contains(session.getChannelName())) {
                    pubnub.subscribe().channels(Arrays.asList(session.getChannelName())).withPresence().execute();
                }

                // A timer is started only if none exists, so two publishing timers never run at
                // once.
                if (myTimer_publish == null) {
                    startPublishingWithTimer(0);
                }

                isFareQuotePressed = false;
                to_latitude = null;
                to_longitude = null;
                Driver_on_the_way_txt.setVisibility(View.GONE);
                relative_confirmation_navigation.setVisibility(View.GONE);
                current_location.setVisibility(View.INVISIBLE);
                Rl_distance_time.setVisibility(View.GONE);
                updateAppointmentNotifyPending(bookingId);
                // mActivity is a static reference, not getActivity(), so the restart uses whatever
                // activity was last stored there.
                Intent refresh = new Intent(mActivity, MainActivity.class);
                refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(refresh);
                mActivity.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

        dialog.show();
    }

    /**
     * message must not be null; isEmpty() is called on it. An empty message keeps the default
     * text.
     */
    private void ShowAlertForCardFailed(String message) {
        isDriverDialogShown = true;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
        mBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.journaldev.com/"));
        PendingIntent pending = PendingIntent.getActivity(getActivity(), 0, myIntent, 0);
        mBuilder.setContentIntent(pending);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(getString(R.string.bookingtrip_cancelled_driver));
        if (!message.isEmpty()) {
            // The trimmed message replaces the default text only when it is non-empty.
            mBuilder.setContentText(message.trim());
        }
        mBuilder.setSound(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.notification_sound));

        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
        // This dialog is left cancelable, so it can close without its OK handler running.
        final Dialog dialog = Utility.showPopupWithOneButton(getActivity());
        TextView title = dialog.findViewById(R.id.tv_alertTitle);
        TextView Done = dialog.findViewById(R.id.tv_yes);
        TextView msg = dialog.findViewById(R.id.tv_AlertBody);
        //OK BUTTON
        Done.setText(getString(R.string.okay));
        title.setVisibility(View.GONE);
        //MESSAGE
        msg.setText(getString(R.string.bookingtrip_cancelled_driver));
        if (!message.isEmpty()) {
            msg.setText(message.trim());
        }


        Done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the flag lets a later cancellation or busy alert show.
                dialog.dismiss();
                isDriverDialogShown = false;
                session.setCardFailedMesssage("");
                session.setAllBusyPushMessage("");
            }
        });

        dialog.show();
    }

    /**
     * Same notification and dialog pattern as the cancellation alert, with a fixed busy text
     * instead of a message. The booking id is only passed on when OK is pressed.
     */
    private void showAlldriverBusyMessage(String bookingId) {
        isDriverDialogShown = true;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
        mBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.journaldev.com/"));
        PendingIntent pending = PendingIntent.getActivity(getActivity(), 0, myIntent, 0);
        mBuilder.setContentIntent(pending);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(getString(R.string.bookingtrip_cancelled_driver));
        mBuilder.setContentText(getResources().getString(R.string.all_busy));
        mBuilder.setSound(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.notification_sound));

        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
        final Dialog dialog = Utility.showPopupWithOneButton(getActivity());
        // The dialog is not cancelable, so the flag reset and the pending-appointment update in
        // the OK handler always run before it closes.
        dialog.setCancelable(false);
        TextView title = dialog.findViewById(R.id.tv_alertTitle);
        TextView Done = dialog.findViewById(R.id.tv_yes);
        TextView msg = dialog.findViewById(R.id.tv_AlertBody);
        //OK BUTTON
        Done.setText(getString(R.string.okay));
        title.setVisibility(View.GONE);
        //MESSAGE
        msg.setText(getString(R.string.bookingtrip_cancelled_driver));
        // The second setText call wins, so the body shows the busy text.
        msg.setText(getResources().getString(R.string.all_busy));
        Done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Clearing the flag lets the next cancellation or busy alert show.
                isDriverDialogShown = false;
                session.setAllBusyPushMessage("");
                updateAppointmentNotifyPending(bookingId);
            }
        });

        dialog.show();
    }

    /**
     * Reverse-geocodes the current position with the session's server key and fills the pick-up
     * labels. It marks the favourite icon when the address matches a saved favourite, and switches
     * to the next configured key on a non-OK status.
     */
    public void getAddressGeocoding() {

        String locationUrl = getString(R.string.google_maps_host) + "maps/api/geocode/json?latlng=" +
                currentLatitude + "," + currentLongitude + "&sensor=false&key="
                + session.getServerKey();
        // the API key is left out of the log
        Utility.printLog(locationUrl.substring(0, locationUrl.indexOf("&key=")));

        OkHttpRequest.doJsonRequest(locationUrl, new OkHttpRequest.JsonRequestCallback() {
            @Override
            public void onSuccess(String resposne) {
                if (resposne != null) {
                    Gson gson = new Gson();

                    GeocodingResponse response = gson.fromJson(resposne,
                            GeocodingResponse.class);
                    if (response.getStatus().equals("OK")) {
                        triedAdreesFetching = 0;
                        if (getActivity() != null && isAdded()) {
                            // The address labels are overwritten only while to_latitude is null.
                            // Once drop-off coordinates are set, the labels keep their text.
                            if(to_latitude == null){
                                current_address.setText(removeNullFromAddress(response
                                        .getResults().get(0).getFormatted_address()));
                                current_address_for_confirmation.setText(removeNullFromAddress(response
                                        .getResults().get(0).getFormatted_address()));
                            }
                        }

                        // This reads whatever the label shows, which may be the older text when
                        // the update above was skipped. The favourite match below compares against
                        // that text.
                        mPICKUP_ADDRESS = current_address.getText().toString();
                        Utility.printLog("FAV ADDRESS tester:location" + String.valueOf(current_address));
                        // Favourites are reloaded from the database on every successful lookup, so
                        // newly saved entries are matched.
                        dbFavLocations = dbPickup.getFavAddress();

                        ArrayList<String> mFavLocations = new ArrayList<String>();
                        for (int i = 0; i < dbFavLocations.size(); i++) {
                            Utility.printLog("FAV ADDRESS FAV LOC stored pick location "
                                    + dbFavLocations.get(i).get_formattedAddress());
                            mFavLocations.add(dbFavLocations.get(i).get_formattedAddress());
                        }
                        if (mFavLocations.contains(mPICKUP_ADDRESS)) {
                            for (int j = 0; j < mFavLocations.size(); j++) {
                                // Index j is valid for dbFavLocations because mFavLocations was
                                // filled from it in the same order. Non-matching entries before
                                // the match set the default label for a moment, then the match
                                // overwrites it and the loop stops.
                                if (mPICKUP_ADDRESS.equals(mFavLocations.get(j))) {
                                    if (getActivity() != null && isAdded()) {
                                        Utility.printLog("i am inside if for fav "
                                        );
                                        Appointment_location.setText(dbFavLocations.get(j).get_description());
                                        databaseId = dbFavLocations.get(j).getID();
                                        fav_icon.setSelected(true);
                                    }
                                    break;
                                } else {
                                    if (getActivity() != null && isAdded()) {
                                        Utility.printLog("i am inside else for fav "
                                        );
                                        // A non-empty id on defaultServiceDetails switches the
                                        // label to the drop-off wording. A null or empty id keeps
                                        // the pick-up wording.
                                        if (!(defaultServiceDetails.getId() == null) && !defaultServiceDetails.getId().equals("")) {
                                            Appointment_location.setText(getResources().getString(R.string.dropoffLocation));
                                        } else {
                                            Appointment_location.setText(getResources().getString(R.string.pickUpLocation));
                                        }
                                        fav_icon.setSelected(false);
                                    }
                                }
                            }
                        } else {
                            if (getActivity() != null && isAdded()) {
                                if (!(defaultServiceDetails.getId() == null) && !defaultServiceDetails.getId().equals("")) {
                                    Appointment_location.setText(getResources().getString(R.string.dropoffLocation));
                                } else {
                                    Appointment_location.setText(getResources().getString(R.string.pickUpLocation));
                                }
                                fav_icon.setSelected(false);
                            }
                        }
                    } else {
                        // retry with the next Google key from the config
                        if(filterResponse.getConfigData().getGoogleKeysArray().size()>0){
                            // Retries are capped at the number of configured keys, so a key that
                            // keeps failing is not retried forever. The counter returns to 0 only
                            // after an "OK" reply. If every key fails, the counter stays at the
                            // list size, and later non-OK replies no longer rotate keys until some
                            // lookup succeeds.
                            if(triedAdreesFetching < filterResponse.getConfigData().getGoogleKeysArray().size()) {
                                triedAdreesFetching +=1;
                                // indexOf gives -1 when the stored key is not in the config list,
                                // so the next index becomes 0 and rotation starts at the first
                                // key.
                                int GoogleAPIIKeyIndex = filterResponse.getConfigData().getGoogleKeysArray().indexOf(session.getServerKey());
                                // The index wraps round the list. With 3 keys and the current key
                                // at index 2, (2 + 1) % 3 = 0, which picks the first key again.
                                int nextGoogleIndex = ((GoogleAPIIKeyIndex + 1) % filterResponse.getConfigData().getGoogleKeysArray().size());
                                session.setServerKey(filterResponse.getConfigData().getGoogleKeysArray().get(nextGoogleIndex));
                                // The next lookup is issued from inside this callback, so each
                                // non-OK reply leads to one more request until the cap is hit.
                                getAddressGeocoding();
                            }
                        }
                    }

                }
            }

            // Network errors are ignored here. There is no retry and no key rotation, so the
            // labels keep their previous text.
            @Override
            public void onError(String error) {
            }
        });
    }

    private void BackgroundUpdateAddress() {
        // Any open dialog is closed before the update request is sent.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        JSONObject jsonobj = new JSONObject();
        try {
            String mDate = new Utility().getCurrentGmtTime();

            jsonobj.put("ent_sess_token", session.getSessionToken());
            jsonobj.put("ent_dev_id", session.getDeviceId());
            jsonobj.put("ent_booking_id", session.getBookingId());
            jsonobj.put("ent_drop_addr1", mDROPOFF_ADDRESS);
            jsonobj.put("ent_lat", to_latitude);
            jsonobj.put("ent_long", to_longitude);
            jsonobj.put("ent_date_time", mDate);
            jsonobj.put("ent_mid", session.getMid());
            // The parameters are logged from a copy with the session token removed, so the token
            // never reaches the log while the request still carries it.
            JSONObject loggedParams = new JSONObject(jsonobj.toString());
            loggedParams.remove("ent_sess_token");
            Utility.printLog("params to update " + loggedParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put above throws, the request still goes out with the fields added so far.
        OkHttpRequestObject.postRequest(getString(R.string.Service_URL) + "updateDropOff", jsonobj, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String s) {
                Utility.printLog("add_card response " + s);
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                    mDialog = null;
                }
                if (s != null) {
                    Gson gson = new Gson();
                    GetCardResponse response = gson.fromJson(s, GetCardResponse.class);
                    // The drop-off coordinates are stored, and the fare is re-estimated, only when
                    // errFlag is "0". Other flags change nothing and show no message.
                    if (response.getErrFlag().equals("0")) {
                        if (getActivity() != null && isAdded()) {
                            Dropoff_Location_Address.setText(removeNullFromAddress(mDROPOFF_ADDRESS));
                            session.storeDropofflat(to_latitude);
                            session.storeDropofflng(to_longitude);

                            getFareEstimate();
                        }
                    }
                } else {
                    Utility.showToast(getActivity(), getResources().getString(R.string.errorMessage));
                }
            }

            @Override
            public void onError(String s) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                    mDialog = null;
                }
                Utility.printLog("on error for the login " + s);
                if (getActivity() != null && isAdded()) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.errorMessage));
                }
            }
        });
    }

    /**
     * The target scales the image to the default profile image's size and crops it to a circle.
     * For a 100x100 bitmap, the circle is centred at (50, 50) with radius 50. The radius comes
     * from the width only, so a non-square size crops to that width.
     */
    public Target setTarget(final ImageView imageView){
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Bitmaps that arrive after the fragment is detached are dropped, since
                // getResources would not be usable then.
                if (getActivity() != null && isAdded()) {
                    bitmap = Bitmap.createScaledBitmap(bitmap,getResources().getDrawable(R.drawable.new_profile_default_image).getMinimumWidth()
                            ,getResources().getDrawable(R.drawable.new_profile_default_image).getMinimumHeight(), true);
                    // ARGB_8888 keeps an alpha channel, so the area outside the circle stays
                    // transparent.
                    Bitmap getImageBitmap_Masked = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    BitmapShader shader_mask = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Paint paint_masked = new Paint();
                    paint_masked.setShader(shader_mask);
                    paint_masked.setAntiAlias(true);
                    Canvas c = new Canvas(getImageBitmap_Masked);
                    c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint_masked);
                    imageView.setImageBitmap(getImageBitmap_Masked);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }

    public Target setTargetForLargeImage(final ImageView imageView){
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                if (getActivity() != null && isAdded()) {
                    // view_for_image must already be laid out. createScaledBitmap rejects a width
                    // or height of 0.
                    bitmap = Bitmap.createScaledBitmap(bitmap,view_for_image.getWidth()
                            ,view_for_image.getHeight(), true);

                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }

    private void getCardsAndWalletMoney() {
        // This local dialog hides the field of the same name, so cancelAppointment's dialog is
        // separate from it. It is not cancelable, so the user waits for one of the callbacks to
        // close it.
        final ProgressDialog dialogL = Utility.GetProcessDialogNew(getActivity(), getResources().getString(R.string.gettingMenus));
        dialogL.setCancelable(false);
        dialogL.show();
        JSONObject jsonobj = new JSONObject();
        try {
            String mDate = new Utility().getCurrentGmtTime();
            jsonobj.put("ent_sess_token", session.getSessionToken());
            jsonobj.put("ent_dev_id", session.getDeviceId());
            jsonobj.put("ent_date_time", mDate);
            jsonobj.put("ent_lat", session.getCurrentLat());
            jsonobj.put("ent_long", session.getCurrentLong());
            jsonobj.put("ent_promo", session.getPromocode());
            JSONObject loggedParams = new JSONObject(jsonobj.toString());
            loggedParams.remove("ent_sess_token");
            Utility.printLog("params to getcards  " + loggedParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        OkHttpRequestObject.postRequest(getString(R.string.Service_URL) + "getCards", jsonobj, new OkHttpRequestObject.JsonRequestCallback() {

            @Override
            public void onSuccess(String resposne) {
                if (getActivity() != null && isAdded()) {
                    if (dialogL.isShowing()) {
                        dialogL.dismiss();
                    }
                    if ((resposne != null) && (!resposne.equals(""))) {

                        Utility.printLog("resposne from get cards " + resposne);
                        Gson gson = new Gson();
                        card_response = gson.fromJson(resposne, GetCardResponse.class);
                        if (card_response.getErrFlag().equals("0")) {
                            if (card_response.getCards().size() > 0) {
                                // The first card returned becomes the default only when no card
                                // token is stored yet, so a card already chosen is kept.
                                if (session.getCardToken().equals("")) {
                                    session.setCardToken(card_response.getCards().get(0).getId());
                                    session.setCardType(card_response.getCards().get(0).getType());
                                    session.setLast4Digits(getLast4Digits(card_response.getCards().get(0).getLast4()));
                                }
                                card_select_layout_ll.setSelected(true);
                                if (session.getCardToken().equals("")) {
                                    card_select_layout_ll.setVisibility(View.GONE);
                                } else {
                                    card_select_layout_ll.setVisibility(View.VISIBLE);
                                    mPopupWindow.dismiss();
                                    // Choosing the card sets sWalletTag to "0" and payment_type to
                                    // "1". With no cards, the branch below clears the stored card
                                    // and sets payment_type to "2".
                                    sWalletTag = "0";
                                    payment_type = "1";
                                    cash_select_layout_ll.setSelected(false);
                                    card_select_layout_ll.setSelected(true);
                                    ll_homepage_wallet_option.setSelected(false);
                                    select_payment_type_tv.setText(getString(R.string.card)+" "+ session.getLast4());
                                    select_payment_type_checkmark_iv.setImageDrawable(getResources().getDrawable(R.drawable.confirmation_method_correct_icon));

                                    iv_homepage_cash_or_card.setImageResource(Utility.setCreditCardLogo(session.getCardType()));
                                }
                            } else {
                                session.setCardToken("");
                                session.setCardType("");
                                payment_type = "2";
                            }
                        }
                    } else {
                        Utility.showToast(getActivity(), getResources().getString(R.string.errorMessage));
                    }
                }

            }

            @Override
            public void onError(String error) {
                if (getActivity() != null && isAdded()) {
                    if (dialogL.isShowing()) {
                        dialogL.dismiss();
                    }
                    Utility.printLog("on error for the login " + error);
                    Utility.showToast(getActivity(), getResources().getString(R.string.errorMessage));
                }
            }
        });

    }

    private void cancellationPopup(final String cancelFlag, String message) {

        final Dialog dialog = Utility.showPopupWithTwoButtons(getActivity());

        TextView textView = (TextView) dialog.findViewById(R.id.popup_body_tv);
        TextView confirm = (TextView) dialog.findViewById(R.id.rightBtn);
        TextView cancel = (TextView) dialog.findViewById(R.id.leftBtn);

        // set the message
        textView.setText(message);

        // dismiss the popup
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // confirm the cancellation of the booking
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // A cancelFlag of "0" cancels straight away. Any other value first opens the
                // cancellation reason dialog. Both paths need a network connection.
                if (cancelFlag.equals("0")) {
                    if (Utility.isNetworkAvailable(getActivity())) {
                        cancelAppointment();
                    } else {
                        Utility.showToast(getActivity(), getResources().getString(R.string.errorMessage));
                    }
                } else {
                    if (Utility.isNetworkAvailable(getActivity())) {
                        Utility.showCancellationReasonDialog(getActivity(), HomePageFragment.this, true, null, -1, null);
                    } else {
                        Utility.showToast(getActivity(), getResources().getString(R.string.errorMessage));
                    }

                }

            }
        });
        dialog.show();
    }

    /**
     * The value needs at least 4 characters, or substring throws. For example, "4242424242424242"
     * gives "4242".
     */
    private String getLast4Digits(String value) {
        return value.substring(value.length() - 4);
    }

    private void cancelAppointment() {
        // The progress dialog is kept in the field so it can still be reached after this method
        // returns.
        dialogL = Utility.GetProcessDialogNew(getActivity(), getResources().getString(R.string.cancelingBookings));
        dialogL.setCancelable(false);
        if (dialogL != null)
            dialogL.show();
        JSONObject jsonobj2 = new JSONObject();
        try {
            String mDate = new Utility().getCurrentGmtTime();
            jsonobj2.put("ent_sess_token", session.getSessionToken());
            jsonobj2.put("ent_dev_id", session.getDeviceId());
            jsonobj2.put("ent_booking_id", session.getBookingId());
            jsonobj2.put("ent_mid", session.getMid());
            jsonobj2.put("ent_date_time", mDate);
            jsonobj2.put("ent_reason", "");
            JSONObject loggedParams = new JSONObject(jsonobj2.toString());
            loggedParams.remove("ent_sess_token");
            Utility.printLog("params to cancel " + loggedParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        OkHttpRequestObject.postRequest(getString(R.string.Service_URL) + "cancelAppointment", jsonobj2, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String s) {
                // The raw reply is handed over through getCancelResponse before getCancelInfo
                // runs. Unlike onError, this path leaves dialogL to be closed later.
                getCancelResponse = s;
                Utility.printLog("response for the cancel " + s);
                getCancelInfo();

            }

            @Override
            public void onError(String s) {
                if (dialogL != null) {
                    dialogL.dismiss();
                    dialogL = null;
                }
                if (getActivity() != null && isAdded()) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.errorMessage));
                }

            }
        });
    }

    /*
     * METHOD TO CHECK THE API OF CHECKAPPOINTMENT NOTIFY PENDING
     * */

    private void checkAppointmentNotifyPending()
    {
        JSONObject params = new JSONObject();
        try
        {
            String date = "";
            Utility utility = new Utility();
            date = utility.getCurrentGmtTime();
            params.put("ent_sess_token", session.getSessionToken());
            params.put("ent_dev_id", session.getDeviceId());
            params.put("ent_date_time", date);
            Utility.printLog("params to cancel "+params );

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The request is sent even if building params threw, so it may go out with only the keys
        // added before the failure.
        OkHttpRequestObject.postRequest(getString(R.string.baseurl) + "checkAppointmentNotifyPending", params, new OkHttpRequestObject.JsonRequestCallback()
        {
            @Override
            public void onSuccess(final String response)
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(response);
                    // The values read here are discarded, but getString still throws if the key is
                    // absent, so a reply missing errFlag or errMsg ends the handler before any
                    // action.
                    jsonObj.getString("errFlag");
                    jsonObj.getString("errMsg");
                    String errNum = jsonObj.getString("errNum");
                    String status = jsonObj.getString("status");
                    // BookingId is read before errNum is checked, so every reply must carry it,
                    // even one that needs no action.
                    String bookingId = jsonObj.getString("BookingId");

                    // Only errNum "406" triggers anything. Status "5" goes to the driver-cancelled
                    // flow and "10" to the all-drivers-busy message. Any other status is ignored.
                    if (errNum.equals("406"))
                    {
                        if(status.equals("5"))
                        {
                            DriverCancelledAppointment(bookingId);
                        }
                        else if(status.equals("10"))
                        {
                            showAlldriverBusyMessage(bookingId);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final String error)
            {
                Utility.showToast(getActivity(), getResources().getString(R.string.network_not_available));
            }
        });
    }

    /*
     * METHOD TO UPDATE SERVER WITH THE CHECKAPPOINTMENT NOTIFY PENDING
     * */

    private void updateAppointmentNotifyPending(String bookingId_appointment)
    {
        JSONObject params = new JSONObject();
        try
        {
            Utility utility = new Utility();
            utility.getCurrentGmtTime();
            params.put("ent_sess_token", session.getSessionToken());
            params.put("ent_dev_id", session.getDeviceId());
            params.put("ent_appointment_id",bookingId_appointment);
            Utility.printLog("params to cancel "+params );

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getString(R.string.baseurl) + "updateAppointmentNotifyPending", params, new OkHttpRequestObject.JsonRequestCallback()
        {
            @Override
            public void onSuccess(final String response)
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(response);
                    jsonObj.getString("errFlag");
                    String errMsg = jsonObj.getString("errMsg");
                    jsonObj.getString("errNum");
                    Utility.printLog(errMsg+"");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final String error)
            {
                Utility.showToast(getActivity(), getResources().getString(R.string.network_not_available));
            }
        });
    }

    /*
      * METHOD TO CHECK THE ZONE TIME FOR A LATER BOOKING (SURGE PRICE)
      * */

    private void checkZoneTimeforLaterBooking()
    {
        JSONObject params = new JSONObject();
        try
        {
            Utility utility = new Utility();
            utility.getCurrentGmtTime();
            params.put("ent_sess_token", session.getSessionToken());
            params.put("ent_dev_id", session.getDeviceId());
            // later_booking_date_zone must be set before this runs. Android's JSONObject.put drops
            // the key when the value is null, so ent_date_time would be missing.
            params.put("ent_date_time", later_booking_date_zone);
            params.put("ent_from_lat", session.getCurrentLat());
            params.put("ent_from_long", session.getCurrentLong());

            Utility.printLog("params to cancel "+params );

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getString(R.string.baseurl) + "checkZoneTimeforLaterBooking", params, new OkHttpRequestObject.JsonRequestCallback()
        {
            @Override
            public void onSuccess(final String response)
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(response);
                    jsonObj.getString("errFlag");
                    String errMsg = jsonObj.getString("errMsg");
                    String errNum = jsonObj.getString("errNum");
                    String price = jsonObj.getString("price");
                    // subPrice is stored before errNum is checked, so it is updated whatever the
                    // outcome.
                    subPrice = price;
                    // errNum "409" marks the surcharge and shows the surge popup instead of the
                    // later-booking UI. Every other errNum goes straight to that UI.
                    if (errNum.equals("409"))
                    {
                        apply_surcharge = "true";
                        showSurgePopup("2");
                    }
                    else
                    {
                        setUpLaterUI();
                    }
                    Utility.printLog(errMsg+"");
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final String error)
            {
                Utility.showToast(getActivity(), getResources().getString(R.string.network_not_available));
            }
        });
    }

    private void getCancelInfo()
    {
        // Gson returns null for a null or empty string, which the check below covers.
        LiveBookingResponse getCancelResponseObject = new Gson().fromJson(getCancelResponse, LiveBookingResponse.class);
        if (getCancelResponseObject != null)
        {
            // errFlag "0" means the cancel succeeded and "1" means the server refused it. Any
            // other value leaves the screen unchanged.
            if (getCancelResponseObject.getErrFlag().equals("0"))
            {
                try
                {
                    // walletAmt is read from the raw JSON in its own try, so a missing amount
                    // skips only the wallet update and the booking state is still reset.
                    JSONObject json = new JSONObject(getCancelResponse);
                    session.setWalletBal(json.getString("walletAmt"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                session.setBookingReponseFromPubnub("");
                // Puts back the non-booking channel response now that no booking is active.
                session.setPubnubResponse(session.getPubnubResponseForNonbooking());
                session.setDriverOnWay(false);
                session.setBookingCancelled(true);
                Utility.printLog("Wallah set as false Homepage cancel 2");
                session.setDriverArrived(false);
                session.setTripBegin(false);
                session.setInvoiceRaised(false);
                session.storeAptDate(null);
                session.storeApproximateFare("");
                Utility.showToast(getActivity(), getCancelResponseObject.getErrMsg());
                // Dismissing and then clearing the field keeps a later call from dismissing the
                // same dialog again.
                if (dialogL != null)
                {
                    dialogL.dismiss();
                    dialogL = null;
                }

                // Uses the static mActivity rather than getActivity(), so it must be set before
                // this runs.
                Intent cancelIntent = new Intent(mActivity, MainActivity.class);
                // Clearing the task removes the booking screens from the back stack, so
                // MainActivity starts fresh and Back cannot return to them.
                cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mActivity.startActivity(cancelIntent);
                mActivity.overridePendingTransition(R.anim.enter,R.anim.exit);
            }

            else if (getCancelResponseObject.getErrFlag().equals("1"))
            {
                Utility.showToast(getActivity(), getCancelResponseObject.getErrMsg());
            }
        }
    }

	/* GETTING ETA FOR THE DIFFERENT KIND OF TAXI TYPES IF LOCATIONS ARE GIVEN */

	public void getEta(String url) {
		Utility.printLog("Using new line for tracking with distance calculation");

		OkHttpRequest.doJsonRequest(url,new OkHttpRequest.JsonRequestCallback() {
			@Override
			public void onSuccess(String res) {
				Utility.printLog("successcallback for distancematrix "+url);
				// A null body is ignored, so labels and markers keep their previous state.
				if (res != null) {

					Gson gson = new Gson();
					final EtaPojo etaTimeDataDistanceDataFetch = gson.fromJson(res,EtaPojo.class);

					if(!session.isDriverOnWay() && !session.isTripBegin()){
						if (etaTimeDataDistanceDataFetch.getStatus().equals("OK")) {

							try {
								for (int i = 0; i < sEtaTvOfAllTheTypes.size(); i++) {
									// Rows with ZERO_RESULTS are skipped and leave that type's
									// label unchanged.
									if (!etaTimeDataDistanceDataFetch.getRows().get(i).getElements().get(0).getStatus().equals("ZERO_RESULTS")) {
									String etaTimeToBeChecked = etaTimeDataDistanceDataFetch.getRows().get(i).getElements().get(0).getDuration().getValue();
									// Integer division truncates seconds to whole minutes, for
									// example 119 s gives 1 and 59 s gives 0.
									int etaMinutes = Integer.parseInt(etaTimeToBeChecked) / 60;
									Utility.printLog("eta time to be checked divided time " + etaMinutes);

									if (isAdded()) {
									// An ETA of 0, or an empty threshold, falls through to the
									// else branch and is shown as available. Only a nonzero ETA
									// above the threshold counts as no driver.
									if (!(etaMinutes == 0) && !(session.getEtaThreshold().equals("")) && (etaMinutes > Integer.parseInt(session.getEtaThreshold()))) {

										int indexToClearEtaOfDrivers = 0;

										Utility.printLog("eta time to be checked else 3 ");

										// An empty TYPE means type index 0.
										if (!VariableConstants.TYPE.equals("")) {
											indexToClearEtaOfDrivers = Integer
													.parseInt(VariableConstants.TYPE);
										}
										Utility.printLog("eta text index clicked "
												+ indexToClearEtaOfDrivers);
										if (sEtaTvOfAllTheTypes.containsKey(indexToClearEtaOfDrivers)) {

											sEtaTvOfAllTheTypes.get(sEtaTvOfAllTheTypes.keyAt(i))
													.setText(getString(R.string.no_driver_text));
											if (sEtaTvOfAllTheTypes.keyAt(i).intValue() == indexToClearEtaOfDrivers) {
												Utility.printLog("eta text view after containsKey"+sEtaTvOfAllTheTypes.keyAt(indexToClearEtaOfDrivers));
												try{
												if(googleMap  != null){
													googleMap.clear();
												}

												}catch (IllegalArgumentException ex){
													Utility.printLog("exception  "+ex);

												}

												sEtaTvOfAllTheTypes.get(indexToClearEtaOfDrivers)
														.setText(getString(R.string.no_driver_text));

												nearestDrivers.clear();
												now_button.setTextColor(getResources().getColor(R.color.hpf_grey));
												now_button.setEnabled(false);
												((TextView) allTypeLinearLayout.getChildAt(i).findViewById(R.id.tv_homepage_eta))
														.setText(getString(R.string.no_driver_text));
												if (VariableConstants.CONFIRMATION_CALLED) {

													// With later selected, now not selected and a date
													// already chosen, the confirmation screen is left
													// open.
													if (later_button.isSelected()
															&& !(now_button.isSelected() || laterBookingDate == null)) {

														/* DO NOTHING */
													} else {
														clearConfirmationScreen();
														Utility.showToast(getActivity(),
																getString(R.string.home_page_driver_not_available));
													}

												}

											}
										}

									} else {

										// A 0-minute ETA shows a fixed string resource instead of
										// "0 mins".
										if (etaMinutes == 0) {
											sEtaTvOfAllTheTypes.get(sEtaTvOfAllTheTypes.keyAt(i)).setText(getResources().getString(R.string.eta_one_min));
										} else {
											sEtaTvOfAllTheTypes.get(sEtaTvOfAllTheTypes.keyAt(i)).setText(etaMinutes + " " + getString(R.string.mins));
										}
										Utility.printLog("eta time to be checked else if 2 ");

										Utility.printLog("eta time current "+current_master_type_id+" "+filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getTid());

										// Markers are drawn only for the currently selected type,
										// and only when it has at least one driver.
										if(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getTid().equals(current_master_type_id) && filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().size() > 0){
											Utility.printLog("inside size is 0 ");
											nearestDrivers.clear();
											now_button.setTextColor(getResources().getColor(R.color.history_title_grey));
											now_button.setEnabled(true);
											now_button.setSelected(true);

// adding markers for near to me option available

										for(int j=0;j<filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().size();j++){

											if (googleMap != null) {
												Utility.printLog("TRACK inside size is bfbf ");

												LatLng driver_l_lat_lng = new LatLng(Double.parseDouble(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getLt()), Double.parseDouble(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getLg()));

												try {
													// A driver seen for the first time gets a new
													// marker. A known driver's marker is animated from
													// its stored position to the new one.
													if (!driverMarkerDataHashMap.containsKey(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getMid())) {
														Utility.printLog("TRACK inside the not containsKey ");

														PicassoMarker driverMarker = new PicassoMarker(googleMap.addMarker(new MarkerOptions().position(driver_l_lat_lng)), HomePageFragment.this.getActivity());
														Picasso.with(HomePageFragment.this.getActivity()).load((filterResponse.getTypes().get(sEtaTvOfAllTheTypes.keyAt(i).intValue())).getMapIcon()).resize((int) (driverCarWidth * 1.5), (int) (driverCarHeight * 1.5)).into(driverMarker);

														DriverMarkerData driverMarkerData1 = new DriverMarkerData();
														driverMarkerData1.setDriverMarker(driverMarker);
														driverMarkerData1.setDriverLatLong(driver_l_lat_lng);

														driverMarkerDataHashMap.put(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getMid(), driverMarkerData1);

													} else {

														Utility.printLog("TRACK inside the containsKey ");

														PicassoMarker driverMarker = driverMarkerDataHashMap.get(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getMid()).getDriverMarker();

														Location endLocation = new Location("current_location");
														Location startLocation = new Location("previous_location");

														endLocation.setLatitude(driver_l_lat_lng.latitude);
														endLocation.setLongitude(driver_l_lat_lng.longitude);

														startLocation.setLatitude(driverMarkerDataHashMap.get(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getMid()).getDriverLatLong().latitude);
														startLocation.setLongitude(driverMarkerDataHashMap.get(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getMid()).getDriverLatLong().longitude);

														// then calculate the bearing of the two markers and set it to the map marker

														float bearing = startLocation.bearingTo(endLocation);

														Projection projection = googleMap.getProjection();
														// The start point goes to screen coordinates and
														// back, which snaps it to the current projection.
														Point markerScreenPosition = projection.toScreenLocation(new LatLng(startLocation.getLatitude(), startLocation.getLongitude()));
														final LatLng startLatLng = projection.fromScreenLocation(markerScreenPosition);
														final long duration = 1000;

														final Handler handler = new Handler();
														final long start = SystemClock.uptimeMillis();
														final Interpolator interpolator = new LinearInterpolator();
														// Moves the marker in a straight line over 1000 ms,
														// reposting every 16 ms until t reaches 1. Rotation
														// is set to the bearing from the old position to the
														// new one.
														handler.post(new Runnable() {
															@Override
															public void run() {

																Utility.printLog("TRACK marker inside run " + driverMarker);
																long elapsed = SystemClock.uptimeMillis() - start;
																float t = interpolator.getInterpolation((float) elapsed / duration);
																double lng = t * endLocation.getLongitude() + (1 - t) * startLatLng.longitude;
																double lat = t * endLocation.getLatitude() + (1 - t) * startLatLng.latitude;
																driverMarker.getmMarker().setPosition(new LatLng(lat, lng));
																driverMarker.getmMarker().setAnchor(0.5f, 0.5f);
																driverMarker.getmMarker().setRotation(bearing);
																driverMarker.getmMarker().setFlat(true);
																Utility.printLog("TRACK marker inside setFlat " + driverMarker);
																if (t < 1.0) {
																	// Post again 16ms later.
																	handler.postDelayed(this, 16);
																}
															}
														});
														// The new position is stored so the next update
														// starts its animation from here.
														DriverMarkerData driverMarkerData1 = new DriverMarkerData();
														driverMarkerData1.setDriverMarker(driverMarker);
														driverMarkerData1.setDriverLatLong(driver_l_lat_lng);
														driverMarkerDataHashMap.put(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i)).getMas().get(j).getMid(), driverMarkerData1);

													}
												} catch (IllegalArgumentException ex) {
													Utility.printLog("TRACK exception in loading map image "+ex);
												}

											}

											// Mids gathered here are the ones kept by the removal
											// loop below, which depends on the clear() just before
											// this loop.
											nearestDrivers.add(filterResponse.getMasArr().get(sEtaTvOfAllTheTypes.keyAt(i).intValue()).getMas().get(j).getMid());
											Utility.printLog("driverMarkerDataHashMap drivrs "+   nearestDrivers.get(j));
										}

										// remove the markers of drivers that are no longer among the nearest ones
										Utility.printLog("driverMarkerDataHashMap size "+driverMarkerDataHashMap.size());
										for(int k=0;k<driverMarkerDataHashMap.size();k++){

											Utility.printLog("driverMarkerDataHashMap mid "+driverMarkerDataHashMap.keyAt(k));

											// ArrayMap.remove shifts later entries down, so k--
											// re-reads the same index instead of skipping the
											// entry that moved into it.
											if(!  nearestDrivers.contains(driverMarkerDataHashMap.keyAt(k))) {
												Utility.printLog("driverMarkerDataHashMap contains  ");

												// Assigns the field driverMarker, not the local
												// marker used in the loop above.
												driverMarker =driverMarkerDataHashMap.get(driverMarkerDataHashMap.keyAt(k)).getDriverMarker();
												if(driverMarker!= null){
													driverMarker.getmMarker().remove();
												}
												driverMarkerDataHashMap.remove(driverMarkerDataHashMap.keyAt(k));
												k--;

											}
										}
										}
									}
									}

									}
								}


							} catch (Exception e) {
								e.printStackTrace();
							}
							// Cleared after every OK response, including one that threw, so the
							// labels must be registered again before the next call.
							sEtaTvOfAllTheTypes.clear();
						} else {

							// Key rotation: drop the first stored key and use the next one. For
							// ["k1","k2","k3"] the server key becomes "k2" and ["k2","k3"] is
							// saved. When none remain, new keys are requested if online.
							Gson gson1 = new Gson();
							String serverkeyData = session.getGoogleMatrixData();
							String[] storedKeys = gson1.fromJson(serverkeyData, String[].class);
							if (storedKeys.length > 0) {

								List<String> arrayList = new LinkedList<>(Arrays.asList(storedKeys));
								arrayList.remove(0);
								if (!arrayList.isEmpty()) {
									session.setServerKey(arrayList.get(0));
									String jsonKeysToBeSaved = gson1.toJson(arrayList);
									session.setGoogleMatrixData(jsonKeysToBeSaved);
								} else {
									if (Utility.isNetworkAvailable(getActivity())) {
										updateKeysIfExpired(2);
									} else if (isAdded() && getActivity() != null) {
										Utility.showToast(getActivity(), getString(R.string.add_normal_check_internet_connection));
									}
								}
								// The publish timer is cancelled and restarted with no delay so
								// the next request uses the rotated key.
								if (myTimer_publish != null) {
									myTimer_publish.cancel();
									myTimer_publish = null;
								}
								startPublishingWithTimer(0);
							} else {
								if (Utility.isNetworkAvailable(getActivity())) {
									updateKeysIfExpired(2);
								} else {
									Utility.showToast(getActivity(),
											getString(R.string.add_normal_check_internet_connection));
								}
							}
						}


						if (!isNow_button_clicked) {
							// Booking Service View
							setUpBookingView();
						} else {
							// Update ETA Navigation Bar
							updateETANavigationBar();
						}

					}else {
						if(isAdded()){
							if (etaTimeDataDistanceDataFetch.getStatus().equals("OK")) {
								if(!etaTimeDataDistanceDataFetch.getRows().get(0).getElements().get(0).getStatus().equals("ZERO_RESULTS")){
								String etaTimeToBeChecked = etaTimeDataDistanceDataFetch.getRows().get(0).getElements().get(0).getDuration().getValue();
								// Rounds to the nearest minute, so 90 s gives 2. A 0 result is
								// raised to 1 below so the title never reads 0.
								int etaMinutes = (int) Math.round(Double.parseDouble(etaTimeToBeChecked) / 60.0);
								durationOnTheWay = etaMinutes;
								Utility.printLog("Using new line for tracking with distance calculated "+durationOnTheWay);

								Utility.printLog("duration to be set on the pick marker "+etaMinutes+" "+durationOnTheWay);

								if(durationOnTheWay == 0){
									durationOnTheWay = 1;
								}

								// The title view is only touched on the main thread.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {

										// A trip that has begun uses arriving_in; otherwise, with
										// the driver on the way, arriving_in_trip_begin is used.
										if(session.isTripBegin())
										{
											// More than 10 minutes uses min_desc; 10 or less uses
											// min.
											if(durationOnTheWay>10)
											confirmation_title.setText(getString(R.string.arriving_in)+" "+durationOnTheWay+" "+getString(R.string.min_desc));
											else
												confirmation_title.setText(getString(R.string.arriving_in)+" "+durationOnTheWay+" "+getString(R.string.min));

										}else {

											if(durationOnTheWay>10)
											confirmation_title.setText(getString(R.string.arriving_in_trip_begin)+" "+durationOnTheWay+" "+getString(R.string.min_desc));
											else
												confirmation_title.setText(getString(R.string.arriving_in_trip_begin)+" "+durationOnTheWay+" "+getString(R.string.min));

										}

									}
								});

								Double distanceCalculated = Double.parseDouble(etaTimeDataDistanceDataFetch.getRows().get(0).getElements().get(0).getDistance().getValue());


								}
							}else{
								// The stored ETA url is emptied before rotating to the next key.
								etaUrl="";
								Gson gson1 = new Gson();
								String serverkeyData = session.getGoogleMatrixData();
								String[] storedKeys = gson1.fromJson(serverkeyData, String[].class);
								if(storedKeys.length>0) {
									List<String> arrayList = new LinkedList<>(Arrays.asList(storedKeys));
									arrayList.remove(0);
									if (!arrayList.isEmpty()) {
										session.setServerKey(arrayList.get(0));
										String jsonKeysToBeSaved=gson1.toJson(arrayList);
										session.setGoogleMatrixData(jsonKeysToBeSaved);
									}else {

										if (Utility.isNetworkAvailable(getActivity())) {
											updateKeysIfExpired(2);
										} else {
											Utility.showToast(getActivity(), getString(R.string.add_normal_check_internet_connection));
										}
									}
									if (myTimer_publish != null) {
										myTimer_publish.cancel();
										myTimer_publish = null;
									}
									if (myTimer_publish == null) {
										startPublishingWithTimer(0);
									}
								}else {
									if (Utility.isNetworkAvailable(getActivity())) {
										updateKeysIfExpired(2);
									} else {
										Utility.showToast(getActivity(), getString(R.string.add_normal_check_internet_connection));
									}
								}

							}
						}
					}


				}

			}

			@Override
			public void onError(String error) {
				// Errors are only logged; there is no retry here.
				if(isAdded()) {

					Utility.printLog("error in getting dist marix " + error);
				}
			}
		});

	}

	@Override
	public void location_Error(String s) {
	}

    /**
     Fetches the ETA for the current ETA url
     */
    class EtaThread extends Thread {
        /**
         * Because this is an inner class, it holds a reference to the enclosing fragment.
         */
        @Override
        public void run() {
            // This runs on the new thread, so getEta executes off the UI thread.
            getEta(getEtaUrl);
        }
    }

    /**
     * Draw a path from google direction realtime data
     */
    private class ReadTask extends AsyncTask<String, Void, String> {
        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... url) {
            // On any failure this empty string is still passed on to ParserTask.
            String data = "";
            try {
                HttpConnection http = new HttpConnection();
                data = http.readUrl(url[0]);
            } catch (Exception e) {
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread; parsing is handed to a second task from here.
            new ParserTask().execute(result);
        }
    }

    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
        }
    }

    /**
     * Class to subscribe current channel
     */

    class BackgroundSubscribeMyChannel extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Subscribing only when the channel is absent avoids a duplicate subscription on each
            // resume. Presence events are subscribed as well.
            if (!pubnub.getSubscribedChannels().contains(session.getChannelName())) {
                pubnub.subscribe().channels(Arrays.asList(session.getChannelName())).withPresence().execute();
            }
            return null;
        }
    }

	/**
	 * Looks up a street address for a lat/lng pair off the UI thread and shows it as the pickup
	 * address, marking the favourite icon when the address matches a stored favourite.
	 */
	class BackgroundGetAddress extends AsyncTask<String, Void, String> {

		String lat, lng;
		List<Address> address;

		@Override
		protected String doInBackground(String... params) {
			// To get the current address in background
			try {
				// Expects params[0] as latitude and params[1] as longitude, both as decimal
				// strings.
				lat = params[0];
				lng = params[1];
				if ((lat != null) && (lng != null)) {
					// The Geocoder is kept in a field, so once created it is reused even if no
					// activity is attached later.
					if (getActivity() != null)
						geocoder = new Geocoder(getActivity());

					// Here 1 represent max location result to returned,
					// by documents it recommended 1 to 5
					if (geocoder != null) {
						// Requests at most one result. A parse failure of either string is not
						// caught here.
						address = geocoder.getFromLocation(Double.parseDouble(params[0]),Double.parseDouble(params[1]), 1);
					} else if (getActivity() != null && isAdded()) {
						Utility.printLog("is added in getting address "+ isAdded());
						if (Utility.isNetworkAvailable(getActivity())) {
							// With no Geocoder, falls back to geocoding over the network, called
							// from the background thread.
							getAddressGeocoding();
						} else
							Utility.showToast(getActivity(),getString(R.string.NOINTERNET));
					}
				}
			} catch (IOException e) {
				Utility.printLog("exception in getting address "+e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String status) {
			super.onPostExecute(status);
			// A null or empty result leads to the network geocoding fallback in the else branch
			// below.
			if (address != null && address.size() > 0) {
				// The displayed pickup address is replaced only while no destination latitude is
				// set.
				if (to_latitude==null) {
					current_address.setText(removeNullFromAddress(address.get(0).getAddressLine(0) + ", "+ address.get(0).getAddressLine(1)));
					current_address_for_confirmation.setText(removeNullFromAddress(address.get(0).getAddressLine(0) + ", "	+ address.get(0).getAddressLine(1)));
					mPICKUP_ADDRESS=current_address.getText().toString();
				}
				Utility.printLog("FAV ADDRESS robin:location"+mPICKUP_ADDRESS);
				// Favourites are matched to the pickup by exact string equality of the formatted
				// address, so any difference in punctuation or spacing counts as no match.
				dbFavLocations = dbPickup.getFavAddress();
				List<String> favAddresses=new ArrayList<String>();
				for (int j = 0; j < dbFavLocations.size(); j++) {
					Utility.printLog("FAV ADDRESS FAV LOC stored pick location "+dbFavLocations.get(j).get_formattedAddress());
					favAddresses.add(dbFavLocations.get(j).get_formattedAddress());
				}
				if (favAddresses.contains(mPICKUP_ADDRESS)) {
					// Entries before the match set the default label, and the matching entry then
					// overrides it and stops the loop.
					for (int j = 0; j < favAddresses.size(); j++) {
						if (mPICKUP_ADDRESS.equals(favAddresses.get(j))) {
							if (getActivity() != null && isAdded()) {
								Utility.printLog("i am inside if for fav ");
								Appointment_location.setText(dbFavLocations.get(j).get_description());
								databaseId = dbFavLocations.get(j).getID();
								fav_icon.setSelected(true);
							}
							break;
						} else {
							if (getActivity() != null && isAdded()) {
								Utility.printLog("i am inside else for fav ");
								// A non-empty service id selects the home appointment label. A
								// null or empty id selects the generic one.
								if(defaultServiceDetails.getId()!=null && !defaultServiceDetails.getId().equals( "")){
									Appointment_location.setText(getResources().getString(R.string.appointment_loc_home));
								}else {
									Appointment_location.setText(getResources().getString(R.string.appointment_loc));
								}
								fav_icon.setSelected(false);
							}
						}
					}
				}else{
					if (getActivity() != null && isAdded()) {
                        Log.d("onPostExecute: ","defaultServiceDetails");
						if(defaultServiceDetails.getId()!=null && !defaultServiceDetails.getId().equals( "")){
							Appointment_location.setText(getResources().getString(R.string.appointment_loc_home));
						}else {
							Appointment_location.setText(getResources().getString(R.string.appointment_loc));
						}
						fav_icon.setSelected(false);
					}
				}

			} else {
				// Means Lat Lng and Address are not match
				// So that for accurate data try to fetch address using geocoding
				if (getActivity() != null && isAdded()) {
					// The fallback runs on the UI thread because it may show a toast.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (Utility.isNetworkAvailable(getActivity()))
								getAddressGeocoding();
							else
								Utility.showToast(getActivity(),getString(R.string.NOINTERNET));

						}
					});
				}

			}
		}
	}

		/**
		 * A class to parse the route JSON into path points and draw it on the map
		 */
		class ParserTask extends
				AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

			// Parsing the data in non-ui thread
			@Override
			protected List<List<HashMap<String, String>>> doInBackground(
					String... jsonData) {

				// Any parse failure is swallowed and yields null, so no route is drawn.
				JSONObject jObject;
				List<List<HashMap<String, String>>> routes = null;

				try {
					jObject = new JSONObject(jsonData[0]);
					PathJSONParser parser = new PathJSONParser();
					routes = parser.parse(jObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return routes;
			}

			// Executes in UI thread, after the parsing process
			@Override
			protected void onPostExecute(
					List<List<HashMap<String, String>>> result) {

				// On empty input from ReadTask, JSONObject throws, the result is null and the
				// drawing step is skipped.
				Utility.printLog("HomePageFragment Driver on the way onPostExecute "+colourForPathPlot);
				routesPolyline = result;
				if (routesPolyline != null) {

					drawPolyLine(routesPolyline);

				}
				Log.d("", "Direction call executed");
			}

			private void drawPolyLine(
					List<List<HashMap<String, String>>> routesPolyline) {

				// Lines instance which is one of the Map Class instances
				// Lines for path.Set Width to the line.
				ArrayList<LatLng> points = null;
				// Stays null when there are no routes, which skips drawing.
				PolylineOptions lineOptions = null;

				// Traversing through all the routes
				for (int i = 0; i < routesPolyline.size(); i++) {
					points = new ArrayList<LatLng>();
					lineOptions = new PolylineOptions();

					// Fetching i-th route
					List<HashMap<String, String>> path = routesPolyline.get(i);

					// Fetching all the points in i-th route
					for (int j = 0; j < path.size(); j++) {
						HashMap<String, String> point = path.get(j);

						// Each point must hold numeric strings under "lat" and "lng".
						double lat = Double.parseDouble(point.get("lat"));
						double lng = Double.parseDouble(point.get("lng"));
						LatLng position = new LatLng(lat, lng);

						points.add(position);
					}

					// After the loop this holds only the last route's points.
					pointsCordinatesPolyline = points;
					// Adding all the points in the route to LineOptions
					lineOptions.addAll(points);
					// Only the last route's options survive the loop, and width 5 and black set
					// below replace this width and colourForPathPlot.
					lineOptions.width(8);
					lineOptions.geodesic(true);
					lineOptions.color(colourForPathPlot);

				}
                if (lineOptions != null) {
                    if (polylineFinal != null) {
                        // Removing the previous line first keeps at most one route polyline on the
                        // map.
                        polylineFinal.remove();
                    }
					polylineFinal = googleMap.addPolyline(lineOptions
							.width(5).color(
									Color.BLACK));

                }
			}

		}
}
