package com.teltelix.passenger.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.DriverMarkerData;
import com.teltelix.passenger.pojo.GetCarDetails;
import com.teltelix.passenger.pubnu.pojo.PubnubCarTypes;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.dalvetra.utilities.HttpConnection;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home page: shows the map with the pickup location on it and lets the user
 * place booking requests from this page.
 */
@SuppressWarnings("ALL")
public class HomePageFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, LocationUtil.GetLocationListener, OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {


    /**
     * Static, so it outlives any one fragment instance. The booking callbacks show their toasts
     * through it.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity mActivity;
    public GoogleMap googleMap;
    public static int distMatrixCount;
    HorizontalScrollView scrollView;
    private LinearLayout first_page_info_ll;
    private TextView current_address;
    private RelativeLayout rl_homepage_map, rl_confirmation_Screen;
    private ImageView search_or_ring_iv;
    private String from_latitude;
    private String from_longitude;
    private String to_latitude;
    private String to_longitude;

    private LinearLayout pickup;
    private View doted_line;
    private LinearLayout non_booking_ll;
    private TextView confirmation_title;
    private String Car_Type_Id = null;
    private JSONObject jsonObject;

    private Utility utility;
    private SessionManager session;

    /**
     * Cleared whenever the confirmation route is shown and again after a later booking.
     */
    private ArrayMap<String, DriverMarkerData> driverMarkerDataHashMap = new ArrayMap<>();

    private String surgePrice = "";
    private String subPrice = "";
    private String apply_surcharge = "";
    private String laterBookingDate = null;
    private boolean isNow_button_clicked = false;
    private PopupWindow mPopupWindow;

    //Later booking variable
    private String payment_type;
    private String later_booking_date_zone;
    private RelativeLayout outer_map_layout;

    //Confirmation Screen
    private RelativeLayout rl_action_bar;
    private RelativeLayout relative_confirmation_navigation;
    private RelativeLayout rl_homepage_payment_layout, cash_select_layout_ll, card_select_layout_ll, ll_homepage_wallet_option;
    private ImageView iv_homepage_cash_or_card;
    private TextView select_payment_type_tv;
    private ImageView select_payment_type_checkmark_iv;
    private TextView tv_homepage_default_card, tv_homepage_wallet_money;

    private ServicesDataClass defaultServiceDetails;
    private int colourForPathPlot;
    /**
     * Sent as ent_wrk_type. It stays "-1" until a vehicle type is chosen.
     */
    private String current_master_type_id = "-1";
    private TextView tv_confirm_fare;
    private PubnubResponseNew filterResponse = new PubnubResponseNew();
    private String fareEstimate = "0.0";
    private String mDROPOFF_ADDRESS;

    private ArrayList<LatLng> pointsCordinatesPolyline = new ArrayList<>();
    List<List<HashMap<String, String>>> routesPolyline = null;
    private Polyline polylineFinal;

    private TextView Fare_Quote;
    private Marker pickMarker;
    private Marker dropMarker;
    /**
     * "1" selects the wallet. The payment handlers set it to "0" for cash and card.
     */
    private String sWalletTag = "1";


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

    /**
     * Places the pickup and drop markers and draws the route between them,
     * reusing an already parsed route or requesting the directions otherwise.
     */
    private void setThePickDropPostionBound(int i) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pins the map between two sibling views by resource id; parseSendLaterBooking resets
        // these params to fill the parent.
        params.addRule(RelativeLayout.ABOVE, 2131296681);
        params.addRule(RelativeLayout.BELOW, 2131296959);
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
            String shipment_state = ((PubnubCarTypes) filterResponse.getTypes().get(Integer.parseInt(type))).getServiceType();


            // For service type "2" the fare shown on the confirm screen is sent. Otherwise
            // fareEstimate keeps its last value, which starts at "0.0".
            if (shipment_state.equalsIgnoreCase("2")) {
                fareEstimate = tv_confirm_fare.getText().toString().trim();
            }

            // replaceAll treats the currency symbol as a regular expression, not as literal text.
            jsonObject.put("ent_approx_fare", fareEstimate.replaceAll(manager.getCurrencySymbol(), "").trim());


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
            // Only this exact message text shows the already-exists alert. Any other message shows
            // the confirmation alert.
            if (errMsg.contains("Later booking already exists")) {
                Utility.ShowAlert(getResources().getString(R.string.Later_booking_already_exist), getActivity());
            } else {
                showAlertForLaterBookingConfirmation();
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
        final LatLng CameraPosition = new LatLng(Double.parseDouble(from_latitude), Double.parseDouble(from_longitude));
        // The camera jumps to the pickup at zoom 16, then the same target is animated.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CameraPosition, 16));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(CameraPosition, 16));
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
                int drawable = Utility.setCreditCardLogo(session.getCardType());
                iv_homepage_cash_or_card.setImageResource(drawable);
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


}
