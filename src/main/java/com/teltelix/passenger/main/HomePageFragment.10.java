package com.teltelix.passenger.main;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.DriverMarkerData;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;
import java.util.Timer;

public class HomePageFragment extends Fragment  implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        View.OnClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback,
        LocationUtil.GetLocationListener, OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {

    private LinearLayout non_booking_ll, first_page_info_ll, pickup, now_later_layout, allTypeLinearLayout;
    private RelativeLayout drop_layout, rl_homepage_map, rl_confirmation_Screen;
    private RelativeLayout cash_select_layout_ll, card_select_layout_ll;
    private TextView confirmation_title, Dropoff_Location_Address;
    private SessionManager session;
    private String from_latitude, from_longitude, to_latitude, to_longitude;
    public GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private Polyline polylineFinal;
    private Marker pickMarker, dropMarker;
    private TextView select_payment_type_tv, tv_confirm_fare, Fare_Quote;
    private String surgePrice = "", subPrice = "",apply_surcharge="";
    private Button now_button;
    private String laterBookingDate = null;
    private Utility utility;
    private ImageView search_or_ring_iv;
    ImageView shadow_icon;
    private boolean isNow_button_clicked = false;
    private PubnubResponseNew filterResponse = new PubnubResponseNew();
    private int clickedPos = 0;
    private PopupWindow mPopupWindow;
    private Timer myTimer_publish;
    private double currentLatitude, currentLongitude;
    HorizontalScrollView scrollView;
    private String later_booking_date_zone, sWalletTag = "1";
    private RelativeLayout rl_action_bar,relative_confirmation_navigation;
    private RelativeLayout ll_homepage_wallet_option;
    private Button request_pick_up_here;
    ImageView mid_pointer;
    private View doted_line;
    private ServicesDataClass defaultServiceDetails;
    private View vw_homepage_pick_view,vw_homepage_drop_view;
    private RelativeLayout rl_homepage_drop_timeline;

    private ArrayMap<String, DriverMarkerData> driverMarkerDataHashMap = new ArrayMap<>();

    @SuppressLint("StaticFieldLeak")
    private static View view;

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
            tv_confirm_fare.setText(getString(2131689713));
        }

        VariableConstants.CONFIRMATION_CALLED = false;

        rl_action_bar.setVisibility(View.VISIBLE);
        relative_confirmation_navigation.setVisibility(View.GONE);
        rl_confirmation_Screen.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        first_page_info_ll.setVisibility(View.VISIBLE);
        now_later_layout.setVisibility(View.VISIBLE);

        Fare_Quote.setText(getResources().getString(2131689701));
        tv_confirm_fare.setText(getResources().getString(2131689701));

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

        Fare_Quote.setTextColor(getResources().getColor(2131099781));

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
        surgePopup.setContentView(2131493001);
        surgePopup.setCancelable(false);
        surgePopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        surgePopup.getWindow().getAttributes().windowAnimations = 2131755212;

        String s;
        // An empty TYPE means the first type, index 0. A non-numeric TYPE or one outside
        // getTypes() throws here.
        if (VariableConstants.TYPE.isEmpty()) {
            s = "0";
        } else {
            s = VariableConstants.TYPE;
        }

        TextView typeName = (TextView) surgePopup.findViewById(R.id.typeName);
        typeName.setText(filterResponse.getTypes().get(Integer.parseInt(s)).getTitle());

        // Service type "2", or no surge, hides the surge block. The type name is then pinned to
        // the bottom centre with a 100 px bottom margin.
        if (filterResponse.getTypes().get(Integer.parseInt(s)).getServiceType().equalsIgnoreCase("2") || surgePrice.isEmpty()) {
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
        if (filterResponse.getTypes().get(Integer.parseInt(s)).getServiceType().equalsIgnoreCase("1")) {
            if (!surgePrice.isEmpty()) {
                surgeRate.setText(surgePrice + "x");
            } else {
                if(bookingType.equals("2"))
                    Utility.setCurrencyDirection(surgeRate,getActivity(), subPrice);
                else{
                    Utility.setCurrencyDirection(surgeRate, getActivity(), filterResponse.getTypes().get(Integer.parseInt(s)).getTotalAmount());
                }
            }
        } else {
            Utility.setCurrencyDirection(surgeRate, getActivity(), filterResponse.getTypes().get(Integer.parseInt(s)).getTotalAmount());
        }

        if (!subPrice.isEmpty()) {
            descriptionText.setText(getString(2131689909));
        }

        // Minimum fare, per-minute and per-km rates come from the selected type, or from the first
        // type when TYPE is empty.
        if (filterResponse.getTypes() != null && filterResponse.getTypes().size() >= 1) {
            if (VariableConstants.TYPE.equals("")) {
                Utility.setCurrencyDirection(txt_min_fare,getActivity(), filterResponse.getTypes().get(0).getMin_fare() + " " + getString(2131689759));
                Utility.setCurrencyDirection(txt_fare_per_min,getActivity(), filterResponse.getTypes().get(0).getPrice_per_min() + " / " + getString(2131689761));
                Utility.setCurrencyDirection(txt_fare_per_km,getActivity(), filterResponse.getTypes().get(0).getPrice_per_km() + " / " + session.getDistanceParam());
            } else {
                Utility.setCurrencyDirection(txt_min_fare,getActivity(), filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getMin_fare() + " " + getString(2131689759));
                Utility.setCurrencyDirection(txt_fare_per_min,getActivity(), filterResponse.getTypes().get(Integer.parseInt(VariableConstants.TYPE)).getPrice_per_min() + " / " + getString(2131689761));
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
        select_payment_type_tv.setText(getString(2131689885));

        // A fare estimate is requested only for service type "2" and only while
        // FARE_ESTIMATE_CALLED is false. Other types always show a fixed string.
        if (VariableConstants.FARE_ESTIMATE_CALLED == false) {

            if(filterResponse.getTypes().get(clickedPos).getServiceType().equalsIgnoreCase("2")){
                getFareEstimate();
            }else{
                tv_confirm_fare.setText(getString(2131689713));
            }

        } else {
            if(!filterResponse.getTypes().get(clickedPos).getServiceType().equalsIgnoreCase("2")){
                tv_confirm_fare.setText(getString(2131689713));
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

        request_pick_up_here.setText(getString(2131689868));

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
                    String text1 = utility.receiptDateFormatOnRequest(laterBookingDate);
                    String text2 = utility.receiptTimeFormatOnRequest(laterBookingDate);


                    confirmation_title.setText(text.getText().toString() + ", " + text1 + " at " + text2);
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
                        confirmation_title.setText(getString(2131689667) + " " + txt_fare.getText().toString().replaceAll("[^0-9]", "") + " " + getString(2131689760));
                    } else {
                        confirmation_title.setText(getString(2131689667) + " " + txt_fare.getText().toString().replaceAll("[^0-9]", "") + " " + getString(2131689758));
                    }
                } else {
                    String text1 = utility.receiptDateFormatOnRequest(laterBookingDate);
                    String text2 = utility.receiptTimeFormatOnRequest(laterBookingDate);
                    confirmation_title.setText(text.getText().toString() + ", " + text1 + " at " + text2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the title cannot be built, a fixed ETA of 2 is shown.
            confirmation_title.setText(getString(2131689667) + " " + 2 + "  " + getString(2131689760));

        }

        Utility.printLog("from and to latlongs " + from_latitude + " " + from_longitude + " " + to_latitude + " " + to_longitude);

        // Bounds are fitted only when both ends are known, with padding 20. Any missing coordinate
        // shows the placeholder drop text instead.
        if (from_latitude == null || from_longitude == null || to_latitude == null || to_longitude == null) {

            Dropoff_Location_Address.setText(getResources().getString(2131689534));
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

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            googleMap.setOnCameraMoveStartedListener(this);
            googleMap.setOnCameraIdleListener(this);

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
                    confirmation_title.setText(getString(2131689667) + " " + txt_fare.getText().toString().replaceAll("[^0-9]", "") + " " + getString(2131689760));
                } else {
                    confirmation_title.setText(getString(2131689667) + " " + txt_fare.getText().toString().replaceAll("[^0-9]", "") + " " + getString(2131689758));
                }
            }catch (Exception e){
                confirmation_title.setText(getString(2131689667) + " " + 2 + "  " + getString(2131689758));
            }

        } else {
            String text1 = utility.receiptDateFormatOnRequest(laterBookingDate);
            String text2 = utility.receiptTimeFormatOnRequest(laterBookingDate);
            confirmation_title.setText(text.getText().toString() + ", " + text1 + " at " + text2);
        }
    }

}
