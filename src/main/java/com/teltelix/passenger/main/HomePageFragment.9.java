package com.teltelix.passenger.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.MyVehiclePojo;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, View.OnClickListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, LocationUtil.GetLocationListener,OnClickOfDoneButtonForService,OnClickOfDoneButtonForVehicle {

  private ServicesDataClass defaultServiceDetails;

  private Button request_pick_up_here, now_button, later_button;
  private SessionManager session;
  /**
   * Whether this list is empty decides if an immediate booking can be sent.
   */
  private ArrayList<String> nearestDrivers = new ArrayList<>();
  private String surgePrice = "", subPrice="";
  private RelativeLayout cash_select_layout_ll, card_select_layout_ll, ll_homepage_wallet_option,
          add_app_money_ll, rl_homepage_add_card;

  LocationUtil networkUtil;
  private double currentLatitude;
  private double currentLongitude;
  private String from_latitude, from_longitude;
  double lat = 0.0;
  double longi = 0.0;
  private OnClickOfDoneButtonForVehicle onClickOfDoneButtonForVehicle;
  /**
   * Used as the context for the device id and LocationUtil inside the permission callback.
   */
  @SuppressLint("StaticFieldLeak")
  public static Activity mActivity;

  private HomePageFragment homePageFragment;
  ImageView iv_homepage_card_icon;
  @SuppressLint("StaticFieldLeak")
  private static View view;
  public GoogleMap googleMap;
  private SupportMapFragment mapFragment;
  private TextView tv_homepage_default_card;
  private ProgressDialog dialogL;
  /**
   * Null means no later booking date has been chosen. This gates the type "2" booking and hides
   * cash in payment mode "3".
   */
  private String laterBookingDate = null;

  private double[] currentLocation;

  private JSONObject jsonObject;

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
   * Handles the request tap. A booking is only attempted when cash or card is selected; otherwise
   * an error popup opens. Type "2" is sent for a later booking with a chosen date, and type "1"
   * for an immediate one, which also needs at least one nearby driver.
   */
  private void checkForPaymentType() {
    if (cash_select_layout_ll.isSelected() || card_select_layout_ll.isSelected()) {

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

            MyVehiclePojo myTripsJsonObject = gson.fromJson(result, MyVehiclePojo.class);
            VehiclesDialog dialog = new VehiclesDialog(getActivity(),myTripsJsonObject.getVehicledata(),onClickOfDoneButtonForVehicle);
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


  private ImageView select_payment_type_checkmark_iv;
  private TextView current_address_for_confirmation, Dropoff_Location_Address;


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
                if (networkUtil == null) {
                  networkUtil = new LocationUtil(mActivity, homePageFragment);
                } else {
                  networkUtil.checkLocationSettings();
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
      int resID = Utility.setCreditCardLogo(session.getCardType());
      iv_homepage_card_icon.setImageResource(resID);
      tv_homepage_default_card.setText(getString(R.string.card_ending_with) + " " + session.getLast4());
    }
  }

}
