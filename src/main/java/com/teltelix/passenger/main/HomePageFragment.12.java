package com.teltelix.passenger.main;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.Vehicledata;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen fragment. It receives date and time picker results, map camera and location
 * callbacks, and the done events from the service and vehicle pickers.
 */
public class HomePageFragment extends Fragment implements
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, View.OnClickListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, LocationUtil.GetLocationListener,
        OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {

    private TextView tv_confirm_fare;
    private ArrayList<String> nearestDrivers = new ArrayList<>();
    private TextView Appointment_location, appointment_location_drop;
    private String from_latitude, from_longitude, to_latitude, to_longitude;
    private String surgePrice = "", subPrice = "";
    //================================================================================
    // Member variables
    //================================================================================
    private ServicesDataClass defaultServiceDetails;
    private Vehicledata defaultVehicleDetails;
    private TextView current_address;
    private String getCancelResponse;
    private SessionManager session;
    private RelativeLayout rl_confirmation_Screen;
    private RelativeLayout relative_confirmation_navigation;

    private double currentLatitude, currentLongitude; // current latitude
    private String laterBookingDate = null, mDROPOFF_ADDRESS;
    /**
     * "-1" stays until a master type is chosen and is sent as is otherwise.
     */
    private String payment_type, current_master_type_id = "-1";
    private PubnubResponseNew filterResponse = new PubnubResponseNew();
    private int clickedPos = 0;
    private String fareEstimate = "0.0";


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
                geopin = getAddress(getActivity(), fromlat, fromlon);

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
        // Replaces whatever is in container_body. commit() is applied asynchronously and throws if
        // called after the activity has saved its state.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_body, fragment);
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

                promocode_edittext_layout.setVisibility(View.VISIBLE);
                clear_promo.setVisibility(View.VISIBLE);
                progress_bar_layout.setVisibility(View.GONE);

                Utility.showToast(getActivity(), getResources().getString(R.string.alert_label_check_net_connectivity));
            }
        });
    }

    /**
     * Looks up the address of the given position; the built text is only
     * assembled, the method always returns null.
     *
     * @param context       Activity
     * @param lat           latitude
     * @param lng           longitude
     * @return              null
     */
    public String getAddress(Context context, double lat, double lng) {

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
            }
        }
        catch (IOException e) {

        }
        return null;

    }
}
