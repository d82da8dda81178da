package com.teltelix.passenger.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.pinkdriver.passenger.R;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.teltelix.passenger.pojo.Vehicledata;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.dalvetra.utilities.DatabasePickupHandler;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.Scaler;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * class HomePageFragment implements OnDateSetListener, OnTimeSetListener,
 * OnClickListener, OnCameraIdleListener, OnCameraMoveStartedListener,
 * OnMapReadyCallback, GetLocationListener, OnClickOfDoneButtonForService,
 * OnClickOfDoneButtonForVehicle this class manages the homepage view including
 * map manipulations and handling user actions
 */
public class HomePageFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, View.OnClickListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback,
        LocationUtil.GetLocationListener, OnClickOfDoneButtonForService,
        OnClickOfDoneButtonForVehicle {
    /**
     * Static, so every instance of this fragment shares one root view. Lookups through
     * HomePageFragment.view read whichever view was stored last.
     */
    @SuppressLint("StaticFieldLeak") private static         View                       view;
    /**
     * Static and shared by all instances, like the root view above.
     */
    @SuppressLint("StaticFieldLeak") public static          Activity                   mActivity;
    public                TextView                     driverTip;
    public                TextView                     textForTip;
    int                         width;
    int                               height;
    private JSONObject                  jsonObject;
    HorizontalScrollView             scrollView;
    private TextView                   service_appr_amount_val, service_appr_amount;
    private RelativeLayout             relative_confirmation_navigation;
    private RelativeLayout             rl_confirmation_Screen;
    private TextView                   confirmation_title;
    private RelativeLayout             outer_map_layout;
    private RelativeLayout             notification_layout;
    private TextView                   notification_content;
    private RelativeLayout             Rl_distance_time;
    private RelativeLayout             cash_card_option_layout_rl;
    private RelativeLayout             drop_layout;
    private RelativeLayout             address_layout;
    private double[]                   dblArray;
    private ImageButton                btn_back;
    private ImageButton                btn_hamburger_ib;
    private TextView                   Driver_on_the_way_txt;
    private TextView                   cancel_text;
    private ImageView                  currenct_satellite_button, fav_icon;
    ImageView                          currenct_location_button;
    private LinearLayout               map_settings_icon_ll;
    private LinearLayout               mid_pointer_cross_iv;
    private LinearLayout               promo_code_layout;
    private LinearLayout               relative_Dropoff_Location;
    private LinearLayout               now_later_layout;
    private LinearLayout               cancel_trip;
    private TextView                   Driver_Car_Num;
    private LinearLayout               fare_quote_layout;
    private TextView                   Dropoff_Location_Address;
    private LinearLayout               pickup;
    private LinearLayout               non_booking_ll;
    private LinearLayout               first_page_info_ll;
    private LinearLayout               tip_layout;
    private TextView                   current_address;
    private Button                     now_button;
    private Button                     later_button;
    private ImageView                  traffic_button;
    private ImageView                  search_or_ring_iv;
    private TextView                   current_location;
    private TextView                   Appointment_location;
    private TextView                   appointment_location_drop;
    private TextView                   Driver_Name;
    private ImageView                  Driver_Profile_Pic;
    private TextView                   Fare_Quote;
    private TextView                   etatv;
    private double[]                   currentLocation;
    private double                     driverCarWidth, driverCarHeight, carTypeWidth, carTypeHeight;
    private PubNub                     pubnub;
    TextView                           drivvehicalrating;
    private TextView                   drivsnd;
    private LinearLayout               allTypeLinearLayout;
    private DatabasePickupHandler      dbPickup;
    private int                        colourForPathPlot;
    /**
     * Starts empty in initializeVariables and holds the services for the currently selected type.
     */
    private ArrayList<ServicesDataClass>      allServicesForSelectedType;
    private TextView                   current_address_for_confirmation;
    private Button                     request_pick_up_here;
    ImageView                          mid_pointer;
    private View                       doted_line;
    private SessionManager      session;
    private double                     currentLatitude, currentLongitude;
    private Utility             utility;
    private ProgressDialog             dialogL;
    private RelativeLayout             rl_action_bar;
    private PNConfiguration            pnConfiguration;
    private ServicesDataClass          defaultServiceDetails;
    private Vehicledata         defaultVehicleDetails;
    ImageView                          shadow_icon;
    private Dialog                     mandatoryFieldPopup;
    /**
     * Holds one single-use ETA thread. It is replaced by a new instance whenever another run is
     * needed.
     */
    private EtaThread                  etaThread;
    //Broadcast BroadcastIntent variables
    private BroadcastReceiver          receiver;
    private IntentFilter filter;
    private TextView tv_homepage_service_name, tv_homepage_fare, tv_confirm_service_name, tv_confirm_fare, tv_homepage_company_name, tv_confirm_vehicles_name;
    private RelativeLayout rl_confirm_vehicles_layout, rl_confirm_services_layout, rl_homepage_services_layout;
    private OnClickOfDoneButtonForVehicle onClickOfDoneButtonForVehicle;
    private ImageView cancelicn;
    private PopupWindow mPopupWindow;
    private RelativeLayout ll_homepage_wallet_option;
    private TextView tv_homepage_wallet_money;
    ImageView iv_homepage_card_icon;
    private RelativeLayout cash_select_layout_ll;
    private RelativeLayout card_select_layout_ll;
    private RelativeLayout rl_homepage_add_card;
    private RelativeLayout add_app_money_ll;
    private TextView tv_homepage_default_card;
    private RelativeLayout rl_homepage_payment_layout;
    private TextView select_payment_type_tv;
    private ImageView select_payment_type_checkmark_iv;
    private ImageView iv_homepage_cash_or_card;
    private RelativeLayout rl_address;
    private View view_for_image;
    private RelativeLayout rl_homepage_drop_timeline;
    private View vw_homepage_drop_view, vw_homepage_pick_view;
    private RelativeLayout rl_homepage_map;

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
        dblArray = Scaler.getScalingFactor(getActivity());
        driverCarWidth = 45 * dblArray[0];
        driverCarHeight = 45 * dblArray[1];

        carTypeWidth = 45 * dblArray[0];
        carTypeHeight = 45 * dblArray[1];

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
        current_location.setOnClickListener(this);
        traffic_button.setOnClickListener(this);
        fav_icon.setOnClickListener(this);
        current_location_confirm.setOnClickListener(this);
        confirm_screen_layout_ll.setOnClickListener(this);
        add_app_money_ll.setOnClickListener(this);
        rl_homepage_add_card.setOnClickListener(this);

        tip_layout.setOnClickListener(this);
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
     * Runs getEta with getEtaUrl on its own thread, keeping that work off the main thread. Each
     * instance is one-shot.
     */
    class EtaThread extends Thread {
        @Override
        public void run() {
            getEta(getEtaUrl);
        }
    }

}
