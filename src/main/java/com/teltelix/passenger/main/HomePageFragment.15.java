package com.teltelix.passenger.main;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.teltelix.passenger.R;
import com.teltelix.passenger.pojo.FareCalculation;
import com.teltelix.passenger.pubnu.pojo.PubnubCarTypes;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.dalvetra.utilities.DatabasePickupHandler;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;
import java.util.ArrayList;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment implements

        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        View.OnClickListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,OnMapReadyCallback,
        LocationUtil.GetLocationListener, OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {

    /**
     * Static, so this one view is shared by every instance of the fragment and outlives any single
     * one.
     */
    @SuppressLint("StaticFieldLeak")
    private static View view;
    private String laterBookingDate = null;
    private ImageView fav_icon;
    private String to_latitude, to_longitude, from_latitude, from_longitude;

    private String databaseId;
    private TextView Appointment_location;
    private TextView Fare_Quote;

    private PubnubResponseNew filterResponse = new PubnubResponseNew();
    private String later_booking_date, later_booking_date_zone;
    private Dialog mandatoryFieldPopup;
    private BroadcastReceiver receiver;
    private ServicesDataClass defaultServiceDetails;
   private TextView tv_confirm_fare;
    private double currentLatitude;
    private double currentLongitude;
    private DatabasePickupHandler dbPickup;
    private SessionManager session;

    @Override
    public void onPause() {
        super.onPause();

        // Location updates are stopped only when no permission-denied marker is stored.
        if (TextUtils.isEmpty(session.getPermissionDenied())) {
            if (networkUtil != null) networkUtil.stop_Location_Update();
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

    /**
     * Static, so the flag is shared across instances. It is cleared in both onPause and onDestroy.
     */
    private static boolean visibility;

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

        if (networkUtil != null) networkUtil.stop_Location_Update();

    }

    double lat = 0, longi = 0;
    private PubNub pubnub;
    private Timer myTimer, myTimer_publish, etaTimer;
    private Marker dropMarker;
    LocationUtil networkUtil;
    private int clickedPos = 0;
    /**
     * Holds either a bare fare or a fully formatted display string, depending on which branch last
     * set it.
     */
    private String fareEstimate = "0.0";
    int publishingTag = 1;
    private SubscribeCallback subscribeCallback;
    private ArrayList<LatLng> pointsCordinatesPolyline = new ArrayList<>();
    private TextView service_appr_amount_val;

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


                                // Outstandings must be a whole-number string, because a decimal
                                // value throws here. Amounts are shown rounded: "12.6" becomes 13.
                                if(Integer.parseInt(session.getOutstandings())>0){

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
                                                .setAction(((PubnubCarTypes) filterResponse.getTypes().get(clickedPos)).getServiceName())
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
                Utility.showToast(getActivity(), getResources().getString(R.string.connection_error_msg));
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
        TextView later_btn = errorLaterBookingDialog.findViewById(R.id.cancel_request);
        TextView now_btn = errorLaterBookingDialog.findViewById(R.id.done_request);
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

        now_btn.setText(getString(R.string.ok));

        later_btn.setVisibility(View.GONE);
        now_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLaterBookingDialog.dismiss();
            }
        });
        later_btn.setOnClickListener(new View.OnClickListener() {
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
}
