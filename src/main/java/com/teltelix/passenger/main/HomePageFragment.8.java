package com.teltelix.passenger.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;
import java.util.ArrayList;
import java.util.List;

/**
 * Home map screen. A single onClick sends every tappable view on the screen to its own case by
 * view id, and the fragment itself is passed as the map, location, date/time and service/vehicle
 * callback.
 */
public class HomePageFragment extends android.support.v4.app.Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, LocationUtil.GetLocationListener,OnClickOfDoneButtonForService,OnClickOfDoneButtonForVehicle {

  /**
   * Static reference used by the permission and call callbacks below, which may run after the
   * fragment is detached. The lint warning is suppressed on purpose.
   */
  @SuppressLint("StaticFieldLeak")
  public static Activity mActivity;
  public GoogleMap googleMap;
  LocationUtil networkUtil;
  private SupportMapFragment mapFragment;
  private String Car_Type_Id = null, laterBookingDate = null;
  private double currentLongitude, currentLatitude, currentLocation[];
  private String later_booking_date_zone, from_latitude, from_longitude, to_latitude, to_longitude; // later time, from and
  // drop latitude &
  // longitude
  private boolean isFareQuotePressed = false;
  private Polyline polylineFinal;
  private Marker pickMarker;
  private Marker dropMarker;
  // hold nearest driver id details
  private ArrayList<String> nearestDrivers = new ArrayList<>();
  private String surgePrice = "", subPrice = "";
  private ArrayList<ServicesDataClass> allServicesForSelectedType;
  private ServicesDataClass defaultServiceDetails;

  private MainActivity activity;
  private ImageView fav_icon, traffic_button, currenct_satellite_button;
  private RelativeLayout notification_layout;
  private TextView Dropoff_Location_Address, Appointment_location;
  private View popupLayout;
  private PopupWindow popup_share;
  private TextView current_address;
  private SessionManager session;
  private HomePageFragment homePageFragment;
  private String towingStatus="";
  private PubnubResponseNew filterResponse = new PubnubResponseNew();

  @TargetApi(15)
  @Override
  public void onClick(View view) {
    
    switch (view.getId()) {
      case R.id.homePageScreen_location_image:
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

          VariableConstants.SEARCH_CALLED = true;
          Intent searchIntent = new Intent(getActivity(), SearchAddressGooglePlacesActivity.class);
          searchIntent.putExtra("chooser", getResources().getString(R.string.type_your_appointment_location));
          searchIntent.putExtra("CURR_LAT", currentLocation[0]);
          searchIntent.putExtra("CURR_LONG", currentLocation[1]);
          startActivityForResult(searchIntent, 18);
          getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        break;
      case R.id.image_traffic:
        if (googleMap.isTrafficEnabled()) {
          googleMap.setTrafficEnabled(false);
          traffic_button.setSelected(false);
        } else {
          traffic_button.setSelected(true);
          googleMap.setTrafficEnabled(true);
        }
        break;
      case R.id.image_fav_location_pick:
        if (!fav_icon.isSelected()) {
          // Zero coordinates mean no position is known yet, since they are the double defaults.
          // The favourites screen opens only once both are non-zero.
          if (currentLatitude != 0 && currentLongitude != 0) {
            Intent intent1 = new Intent(getActivity(), FavAddressActivity.class);
            intent1.putExtra("CURRENT_ADDRESS", current_address.getText().toString());
            intent1.putExtra("CURRENT_LAT", currentLatitude);
            intent1.putExtra("CURRENT_LONG", currentLongitude);
            intent1.putExtra("TYPE", "1");
            startActivityForResult(intent1, 786);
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
        getUserProfile();
        break;
      case R.id.homePageScreen_side_menu:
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
        openWalletFragment(false);
        break;

      case R.id.TimeICon_Clicked:
        // Later booking is allowed only for the first vehicle type in masArr. Any other selection
        // shows an alert naming the first type's service, in Arabic when the language code is
        // "ar". This needs Car_Type_Id set and masArr and types to each hold at least one entry.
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
        if (Utility.isNetworkAvailable(getActivity())) {
          getVehicles();
        } else {
          Utility.showToast(getActivity(), getString(R.string.no_internet_connection));
        }

        break;
      case R.id.currenct_position_btn:
        LatLng ltlng = new LatLng(currentLocation[0], currentLocation[1]);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ltlng, 16f));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ltlng, 16f));
        break;
      case R.id.SatelliteVIew:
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
        clearConfirmationScreen();
        break;

      case R.id.payment_Clicked:
        setWalletOptions();
        break;
      // For Share Popup::
      case R.id.shareNow_Clicked:
        showPopupForShare();
        // showPopupForShare builds popup_share, so it has to run before showAtLocation.
        popup_share.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
        break;
      case R.id.tipOnClick:
        getTipOnClick();
        break;
      case R.id.bCancelOk:
        popup_share.dismiss();
        break;
      case R.id.popup_share_msg:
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
        isFareQuotePressed = true;
        Intent intent2 = new Intent(getActivity(), SearchAddressGooglePlacesActivity.class);
        intent2.putExtra("chooser", getResources().getString(R.string.entercurrent));
        intent2.putExtra("CURR_LAT", currentLocation[0]);
        intent2.putExtra("CURR_LONG", currentLocation[1]);
        // Request code 16 tells this pickup search apart from the other search launches in
        // onActivityResult.
        startActivityForResult(intent2, 16);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        break;

      case R.id.enterDrop_Clicked:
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

        Intent intent3 = new Intent(getActivity(), SearchAddressGooglePlacesActivity.class);
        intent3.putExtra("chooser", getResources().getString(R.string.entercurrent));
        intent3.putExtra("CURR_LAT", currentLocation[0]);
        intent3.putExtra("CURR_LONG", currentLocation[1]);
        startActivityForResult(intent3, 30);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        break;

      case R.id.apply_offer_Clicked:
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
        if (Utility.isNetworkAvailable(getActivity())) {
          cancelCheck();
        } else {
          Utility.showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
        }

        break;

      case R.id.doctor_Photo:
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
                              if (networkUtil == null) {
                                  networkUtil = new LocationUtil(mActivity, homePageFragment);
                              } else {
                                  networkUtil.checkLocationSettings();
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
              // Service type "1" needs a drop address. An empty field or the placeholder text
              // counts as missing.
              if (defaultServiceDetails.getServiceType().equals("1")) {
                  String ss = Dropoff_Location_Address.getText().toString().trim();
                  if (ss.isEmpty() || ss.equalsIgnoreCase(getString(R.string.enter_your_drop))) {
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
          // Lists the services of the selected type with the current default marked. The fragment
          // itself is passed as the listener argument.
          Dialog servicesDialog = new ServicesDialog(getActivity(),allServicesForSelectedType,defaultServiceDetails,this);
          servicesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
          servicesDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
          servicesDialog.show();
          break;
    }
  }
}
