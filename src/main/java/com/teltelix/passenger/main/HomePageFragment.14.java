package com.teltelix.passenger.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.teltelix.passenger.pojo.Vehicledata;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;
import java.util.List;
import java.util.Timer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment  extends Fragment implements DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener,
        View.OnClickListener,GoogleMap.OnCameraIdleListener,GoogleMap.OnCameraMoveStartedListener,OnMapReadyCallback,LocationUtil.GetLocationListener,OnClickOfDoneButtonForService,OnClickOfDoneButtonForVehicle {


    //references
    private HomePageFragment homePageFragment;
    /**
     * Held statically and used as the activity for the permission request.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity mActivity;
    private Utility utility;
    private LinearLayout pickup;
    public GoogleMap googleMap;
    private SessionManager session;

    //views
    private RelativeLayout rl_action_bar;
    private TextView tv_confirm_service_name;
    private TextView tv_confirm_vehicles_name;
    private TextView tv_confirm_fare,tv_homepage_fare,tv_homepage_service_name;
    private LinearLayout non_booking_ll, map_settings_icon_ll;

    //variables
    private JSONObject jsonObject;
    private String from_latitude, from_longitude,to_latitude,to_longitude;
    private double currentLatitude,currentLongitude;
    private boolean IsreturnFromSearch = false;
    private boolean toCheckAnimation = false;
    private Vehicledata defaultVehicleDetails;
    private ServicesDataClass defaultServiceDetails;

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

    private double previousLat,previousLong;
    private boolean checkForFirstTime;
    ImageView shadow_icon,mid_pointer;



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
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), 2130771981);
                    rl_action_bar.startAnimation(animation);
                    Animation animation2 = AnimationUtils.loadAnimation(getActivity(), 2130772003);
                    pickup.startAnimation(animation2);
                    mid_pointer.startAnimation(animation2);
                    non_booking_ll.setVisibility(View.GONE);
                    map_settings_icon_ll.setVisibility(View.GONE);

                } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
                    shadow_icon.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), 2130771981);
                    rl_action_bar.startAnimation(animation);
                    Animation animation2 = AnimationUtils.loadAnimation(getActivity(), 2130772003);
                    pickup.startAnimation(animation2);
                    mid_pointer.startAnimation(animation2);
                    non_booking_ll.setVisibility(View.GONE);
                    map_settings_icon_ll.setVisibility(View.GONE);

                } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
                    shadow_icon.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), 2130771981);
                    rl_action_bar.startAnimation(animation);
                    Animation animation2 = AnimationUtils.loadAnimation(getActivity(), 2130772003);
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


        // The same trip-state and first-time gate as in onCameraMoveStarted, so the hide and show
        // animations stay paired.
        if (!session.isDriverOnWay()  && !session.isDriverOnArrived() && !session.isTripBegin()){
            if(checkForFirstTime) {
                toCheckAnimation = false;
                Animation animation = AnimationUtils.loadAnimation(getActivity(), 2130771980);
                rl_action_bar.startAnimation(animation);
                shadow_icon.setVisibility(View.GONE);
                Animation animation2 = AnimationUtils.loadAnimation(getActivity(), 2130771995);
                pickup.startAnimation(animation2);
                mid_pointer.startAnimation(animation2);
                non_booking_ll.setVisibility(View.VISIBLE);
                map_settings_icon_ll.setVisibility(View.VISIBLE);


                Utility utility = new Utility();

                utility.printLog("DEBUG  latlongs from center of map "+  from_latitude + " " + from_longitude );

                // The lookup uses the current position fields, not the saved start centre.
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
                                Utility.showToast(getActivity(),getString(2131689776));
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
                            }else{Utility.showToast(getActivity(),getString(2131689776));}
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

    private boolean isNotAvailableArea;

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
        OkHttpRequestObject.postRequest(getString(2131689475)+"getWorkplaces", jsonObject, new OkHttpRequestObject.JsonRequestCallback() {

            @Override public void onSuccess(String result) {
                utility.printLog("DISPATCH resposne from availablity " +result);

                if (result != null) {
                    try {
                        JSONObject j1 = new JSONObject(result);
                        JSONArray jsonArray = j1.getJSONArray("types");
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
                    Utility.showToast(getActivity(),getResources().getString(2131689776));
                }

            }


             @Override public void onError(String result) {
                Utility.showToast(getActivity(), getResources().getString(2131689776));

            }
        });
    }




    private Timer myTimer_publish;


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
                Utility.showToast(getActivity(), getString(2131689776));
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
        address = stringBuilder.toString();
        return address;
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
                result = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters+"&key="+session.getServerKey();
            }

        }
        return result;
    }

}
