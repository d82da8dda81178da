package com.teltelix.passenger.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.teltelix.passenger.pojo.DriverMarkerData;
import com.teltelix.passenger.pojo.GetCardResponse;
import com.teltelix.passenger.pojo.Vehicledata;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.dalvetra.utilities.BitmapCustomMarker;
import com.dalvetra.utilities.DB_Fav_Locations;
import com.dalvetra.utilities.DatabasePickupHandler;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.PicassoMarker;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import org.json.JSONObject;

/**
 * One fragment receives date, time, click, camera, map-ready, location and done-button callbacks.
 * Every handler reads and writes the same fields below, so changing a field's meaning affects all
 * of them.
 */
public class HomePageFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, LocationUtil.GetLocationListener, OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {

    /**
     * The static field keeps this Activity reachable from every instance and from other classes.
     * The annotation only silences the lint check; the reference lasts until it is overwritten.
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
     */
    @SuppressLint("StaticFieldLeak")
    private static View view;
    private static boolean visibility = false;
    /**
     * This static list is shared across instances, and entries added by one fragment stay for the
     * next.
     */
    public static ArrayList<Boolean> markerPlotingFirstTime = new ArrayList<>();
    static int isTypeTapped = 1;
    private GetCardResponse card_response;
    private ViewGroup viewContainer;
    private SessionManager session;
    private ImageButton btn_hamburger_ib;
    private ImageButton btn_back;
    private RelativeLayout rl_action_bar;
    private PubNub pubnub;
    private boolean checkForFirstTime;
    private Bundle savedInstance;

    private SubscribeCallback subscribeCallback;

    private RelativeLayout rl_homepage_add_card;
    private RelativeLayout notification_layout;
    private MainActivity activity;
    private String getCancelResponse;
    private ArrayList<ServicesDataClass> allServicesForSelectedType;
    private RelativeLayout rl_homepage_services_layout;
    private RelativeLayout rl_homepage_map;
    private RelativeLayout rl_homepage_drop_timeline;
    private RelativeLayout rl_homepage_payment_layout;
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
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    private LayoutInflater layoutInflater;
    private String from_latitude;
    private String from_longitude;
    private String to_latitude;
    private String to_longitude;
    private PNConfiguration pnConfiguration;
    private RelativeLayout Rl_distance_time;
    /**
     * This stays null until it is assigned, so map calls made before then need a null check.
     */
    public GoogleMap googleMap;
    ImageView currenct_location_button, mid_pointer;
    private String mPICKUP_ADDRESS;
    private String mDROPOFF_ADDRESS;
    private SupportMapFragment mapFragment;
    private Geocoder geocoder;
    private PopupWindow popup_share;
    private String databaseId;
    private DatabasePickupHandler dbPickup;
    private Utility utility;
    private JSONObject jsonObject;
    private HomePageFragment homePageFragment;
    private OnClickOfDoneButtonForVehicle onClickOfDoneButtonForVehicle;
    HashMap<String, String> markerId_Email_map;
    String imageUrlToSendToSurge;
    int height;
    int width;
    private int dayOfMonth;
    private int colourForPathPlot;
    private double[] currentLocation;
    private double[] dblArray;
    String distanceMatrixLat = "";
    String distanceMatrixLong = "";
    String originLatlongs = "";
    private int triedAdreesFetching = 0;
    private boolean isFareQuotePressed = false;
    private Button request_pick_up_here;
    private TextView service_appr_amount;
    private String Car_Type_Id = null;
    private ProgressDialog dialogL;
    private boolean isDriverDialogShown = false;



    /**
     * The map is created eagerly, so it is never null when the fragment is constructed.
     */
    private ArrayMap<String, DriverMarkerData> driverMarkerDataHashMap = new ArrayMap<>();
    private boolean isNotAvailableArea;
    private ArrayList<String> nearestDrivers = new ArrayList<>();
    private boolean IsreturnFromSearch = false;
    private RelativeLayout outer_map_layout;

    private RelativeLayout add_app_money_ll;
    private String surgePrice = "";
    private String subPrice = "";
    private String apply_surcharge = "";
    private String laterBookingDate = null;
    ArrayList<String> carTypeImagesForSelectedType = new ArrayList<>();
    int typeSize = 0;
    private boolean isNow_button_clicked = false;
    ArrayList<String> unselectedImages = new ArrayList<>();
    ArrayList<String> carName = new ArrayList<>();
    /**
     * It starts as "-1" rather than null, so string comparisons on it cannot throw before a real
     * type id is stored.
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
    private String fareEstimate = "0.0";
    private String later_booking_date;
    private String later_booking_date_zone;
    int publishingTag = 1;
    LocationUtil networkUtil;
    private Marker pickMarker;
    private Marker dropMarker;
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
    /**
     * The same Timer threading rules apply to this timer.
     */
    private Timer myTimer_publish;
    private double previousLat, previousLong;
    private String etaUrl = "";
    /**
     * EtaThread reads this field when the thread runs, not when it is created, so a change made
     * before start() affects the request.
     */
    private String getEtaUrl = "";
    private boolean toCheckAnimation = false;
    private String sWalletTag = "1";
    /**
     * Each car type's index maps to its ETA TextView, so its label can be updated without
     * searching the layout.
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
    private double driverCarHeight;
    private double driverCarWidth;
    private double carTypeHeight;
    private double carTypeWidth;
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

}
