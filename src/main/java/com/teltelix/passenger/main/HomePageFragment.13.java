package com.teltelix.passenger.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.teltelix.passenger.R;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.dalvetra.utilities.DB_Fav_Locations;
import com.dalvetra.utilities.DatabasePickupHandler;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Home screen fragment that combines the booking map, the date and time pickers and the service
 * and vehicle pickers; onActivityResult applies whatever each launched screen returns.
 */
public class HomePageFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, LocationUtil.GetLocationListener, OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {
    /**
     * The view is kept in a static field, so it is shared by every instance of this fragment; the
     * annotation only silences the lint warning about it.
     */
    @SuppressLint("StaticFieldLeak")
    private static View view;
    private TextView Appointment_location, Dropoff_Location_Address, Fare_Quote;
    private MainActivity activity;
    private LinearLayout allTypeLinearLayout;
    private TextView appointment_location_drop;
    private boolean checkForFirstTime;
    ImageView currenct_location_button;
    private ImageView currenct_satellite_button;
    private double currentLatitude, currentLongitude;
    private TextView current_address, current_address_for_confirmation;
    private String databaseId;
    private DatabasePickupHandler dbPickup;
    private ServicesDataClass defaultServiceDetails;
    private Marker dropMarker;
    private RelativeLayout drop_layout;
    private ImageView fav_icon;
    private LinearLayout first_page_info_ll;
    /**
     * Pickup coordinates are kept as strings and parsed with Double.parseDouble before the camera
     * moves, so they must hold numeric text when that happens.
     */
    private String from_latitude, from_longitude;
    public GoogleMap googleMap;
    private String mDROPOFF_ADDRESS, mPICKUP_ADDRESS;
    private Timer myTimer_publish;
    private LinearLayout now_later_layout;
    private String payment_type;
    private Marker pickMarker;
    private Polyline polylineFinal;
    private RelativeLayout relative_confirmation_navigation, rl_action_bar, rl_confirmation_Screen, rl_homepage_map;
    HorizontalScrollView scrollView;
    private SessionManager session;
    ImageView shadow_icon;
    /**
     * A null to_latitude means no drop-off has been chosen yet; the pickup result uses it to
     * decide whether to ask for a fare estimate.
     */
    private String to_latitude, to_longitude;
    private TextView tv_confirm_fare;
    private Utility utility;
    private boolean isFareQuotePressed = false, IsreturnFromSearch = false;
    private String laterBookingDate = null;
    private boolean isNow_button_clicked = false;
    List<DB_Fav_Locations> dbFavLocations = new ArrayList<>();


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

        // -1 is the value of Activity.RESULT_OK. A successful payment screen selects payment type
        // "1" and reloads the cards and wallet.
        if(requestCode == 17 && resultCode == -1) {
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

            // The new pickup has to be stored before the fare estimate so the estimate uses it.
            from_latitude = latitude;
            from_longitude = longitude;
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
}
