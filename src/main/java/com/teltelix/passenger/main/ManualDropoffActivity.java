/*
 * Lets the user pick a drop-off point, or a pickup point when the launching intent's
 * "address_type" is "pickup", by panning a map. onResume starts location updates and a timer that
 * every 5 seconds reads the map centre into latlongToBeSent and reverse-geocodes it. The lookup
 * tries the platform Geocoder first and falls back to a web geocoding request when that finds
 * nothing or fails; the text lands in show_addr_text_view. Location updates recentre the camera
 * until flagForCurrentLoc turns true. The confirm button returns the coordinates and address text
 * as the activity result, while the favourite icon opens FavAddressActivity, whose result replaces
 * both.
 */
package com.teltelix.passenger.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.GeocodingResponse;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.dalvetra.utilities.DB_Fav_Locations;
import com.dalvetra.utilities.DatabasePickupHandler;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the click listener for the header and map buttons, as the camera listener
 * once the map is ready, and as the LocationUtil callback target, so updateLocation and
 * location_Error arrive here.
 */
public class ManualDropoffActivity extends FragmentActivity implements View.OnClickListener,GoogleMap.OnCameraIdleListener,GoogleMap.OnCameraMoveStartedListener,OnMapReadyCallback, LocationUtil.GetLocationListener {
    private GoogleMap googleMap;
    /**
     * Holds the last fix from updateLocation, or the fixed fallback set in onMapReady when a
     * denied-permission flag is stored; null until either happens, which the current-location
     * button checks.
     */
    private Double currentLatitude,currentLongitude;
    private ImageView currenct_satellite_button;
    /**
     * Two-slot array of latitude then longitude for the point to return. It is written by the
     * timer, location updates, the fallback and the favourite result, so the last writer wins;
     * both slots are null until the first write.
     */
    private Double[] latlongToBeSent;
    private LocationUtil locationUtil;
    private boolean flagForCurrentLoc = false; //once true, location updates no longer move the camera
    private TextView show_addr_text_view;
    private ImageView map_pin,fav_icon,cross_icon;
    private DatabasePickupHandler dbPickup;
    /**
     * Created on each resume, then cancelled and cleared in onPause, so at most one schedule runs
     * while the activity is in the foreground.
     */
    private Timer myTimer;
    private SessionManager session;
    private TextView appointment_location;
     /**
      * Read from the launching intent and dereferenced directly with equals, so the extra is
      * expected to be present; "pickup" switches to pickup wording, and any other value keeps the
      * drop-off wording.
      */
     String address_type="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.layout_manual_drop_off);
        session = new SessionManager(this);
        address_type=getIntent().getStringExtra("address_type");
        initializeVariables();

    }

    private void initializeVariables() {
        Button btnCancelManuallocation = findViewById(R.id.btnCancelManuallocation);
        // Only the pickup case changes the confirm button's label; for drop-off the button keeps
        // its label from the layout.
        if(address_type.equals("pickup")) {
            btnCancelManuallocation.setText(getResources().getString(R.string.set_pick_up_location));
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady, so googleMap stays null until then; the timer and
        // the current-location handler check for that.
        mapFragment.getMapAsync(this);
        Utility.setLanguageSupport(this);
        Utility.setStatusBarColor(this);
        show_addr_text_view=findViewById(R.id.show_address_view);
        appointment_location=findViewById(R.id.appointment_location_set);
        TextView headerTitle = (TextView) findViewById(R.id.title);
        AppCompatImageView backArrow = (AppCompatImageView) findViewById(R.id.back_arrow);
        RelativeLayout headerBack = (RelativeLayout) findViewById(R.id.header_back);
        fav_icon=findViewById(R.id.fav_icon);
        currenct_satellite_button=findViewById(R.id.currenct_satellite_button);
        ImageView current_location_button=findViewById(R.id.current_location_button);
       map_pin=findViewById(R.id.map_pin);
       cross_icon=findViewById(R.id.cross_icon);

        latlongToBeSent=new Double[2];
        dbPickup = new DatabasePickupHandler(this);
        // Selecting the TextView is what lets marquee ellipsizing scroll a long address.
        show_addr_text_view.setSelected(true);
        // The drop-off title is set first and then overwritten below in the pickup case.
        headerTitle.setText(getResources().getString(R.string.continue_for_dropoff_address));

        if(address_type.equals("pickup")) {
            appointment_location.setText(getResources().getString(R.string.book_a_road_side_assist));
            headerTitle.setText(getResources().getString(R.string.book_a_road_side_assist));
        }
        btnCancelManuallocation.setOnClickListener(this);
        current_location_button.setOnClickListener(this);
        currenct_satellite_button.setOnClickListener(this);
        headerBack.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        fav_icon.setOnClickListener(this);
        SessionManager sessionManager = new SessionManager(this);
        // Muli typefaces are applied only for the English locale; other languages keep the default
        // font.
        if(sessionManager.getLanguageCode().equals("en")) {
             Utility.setTypefaceMuliRegular(this,show_addr_text_view);
            Utility.setTypefaceMuliRegular(this,headerTitle);
            Utility.setTypefaceMuliBold(this,btnCancelManuallocation);
            Utility.setTypefaceMuliBold(this,appointment_location);
        }
        // For Arabic the back arrow is mirrored horizontally so it points the other way in a
        // right-to-left layout.
        if(sessionManager.getLanguageCode().equals("ar"))
        {
            backArrow.setScaleX(-1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCurrentLocation(); //starts location updates
        // A fresh Timer is needed on every resume, because a cancelled java.util.Timer cannot be
        // scheduled again.
        myTimer = new Timer();
        // every 5 seconds, look up the address at the centre of the map
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, but GoogleMap and its projection
                // must be used on the UI thread, so the work hops over with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        System.out.println("Calling Location...");
                        if (googleMap == null) {
                            return;
                        }
                        final VisibleRegion vr= googleMap.getProjection().getVisibleRegion();
                        // farRight maps to the top-right screen pixel and nearLeft to the
                        // bottom-left, so halving the first's x and the second's y gives the
                        // screen centre. For a 1080x1920 map view that is (1080/2, 1920/2) = (540,
                        // 960).
                        Point topCenter = googleMap.getProjection().toScreenLocation(vr.farRight);
                        Point btmCenter = googleMap.getProjection().toScreenLocation(vr.nearLeft);
                        Point topLeft = new Point(topCenter.x/2, btmCenter.y/2);

                        LatLng center = googleMap.getProjection().fromScreenLocation(topLeft);
                        final double latitude = center.latitude ;
                        final double longitude = center.longitude;

                        // The centre overwrites latlongToBeSent on every tick, so the returned
                        // point follows the map even after a favourite was chosen.
                        latlongToBeSent[0]=latitude;
                        latlongToBeSent[1]=longitude;
                        Utility.printLog("lat long fromm map in manual "+latitude+" "+longitude);

                        // The coordinates go as strings because BackgroundGetAddress parses them
                        // back with Double.parseDouble; a new lookup starts every tick whether or
                        // not the map has moved.
                        new BackgroundGetAddress().execute("" + latitude, "" + longitude);
                    }
                });
            }
        };

        // A delay of 0 runs the first lookup at once, then again every 5000 ms.
        myTimer.schedule(timerTask, 0, 5000);

    }
    @Override
    public void onMapReady(GoogleMap mMap) {
        if (mMap != null) {
            googleMap = mMap;
            googleMap.setBuildingsEnabled(true);
            // The move-started and idle listeners drive the pin's lift and drop animations.
            googleMap.setOnCameraMoveStartedListener(this);
            googleMap.setOnCameraIdleListener(this);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setTiltGesturesEnabled(true);

           // The my-location layer is enabled only when fine location is granted, because enabling
           // it without that permission throws a SecurityException.
           if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED){

                googleMap.setMyLocationEnabled(true);
            }

            // Every camera change, including the moves this class makes itself, schedules
            // flagForCurrentLoc = true after 5 seconds. Nothing resets it, so from then on
            // updateLocation no longer recentres and the camera stays where the user put it.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
            {
                @Override
                public void onCameraChange(CameraPosition position)
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flagForCurrentLoc = true;
                        }
                    },5000);
                }
            });

            // A non-empty denied-permission flag in the session means no fix is expected. The
            // camera then starts at a fixed fallback coordinate at zoom 17, and that coordinate is
            // seeded as the point to return.
            if(!TextUtils.isEmpty(session.getPermissionDenied())) {
                currentLatitude = 25.2854;
                currentLongitude = 51.531;
                if (!flagForCurrentLoc) {
                    LatLng coordinate1 = new LatLng(currentLatitude, currentLongitude);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate1, 17));
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate1, 17));
                    latlongToBeSent[0] = currentLatitude;
                    latlongToBeSent[1] = currentLongitude;
                }
            }
        }
    }

    @Override
    public void onCameraIdle() {
        // Drops the pin from 50 px above back to rest over 100 ms, and fillAfter keeps it at the
        // end position; this pairs with the lift in onCameraMoveStarted.
        Animation bounce =  new TranslateAnimation(0, 0, -50, 0);
        bounce.setDuration(100);
        bounce.setFillAfter(true);
        map_pin.startAnimation(bounce);
        // The cross icon is visible only between a move starting and the camera going idle.
        cross_icon.setVisibility(View.GONE);

    }


    @Override
    public void onCameraMoveStarted(int reason) {
        // All three reasons, gesture, API animation and developer animation, get the same 50 px
        // lift over 100 ms and show the cross icon.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            Animation bounce =  new TranslateAnimation(0, 0, 0, -50);
            bounce.setDuration(100);
            bounce.setFillAfter(true);
            map_pin.startAnimation(bounce);
            cross_icon.setVisibility(View.VISIBLE);
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            Animation bounce =  new TranslateAnimation(0, 0, 0, -50);
            bounce.setDuration(100);
            bounce.setFillAfter(true);
            map_pin.startAnimation(bounce);
            cross_icon.setVisibility(View.VISIBLE);
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            Animation bounce =  new TranslateAnimation(0, 0, 0, -50);
            bounce.setDuration(100);
            bounce.setFillAfter(true);
            map_pin.startAnimation(bounce);
            cross_icon.setVisibility(View.VISIBLE);
        }
    }


    private void getCurrentLocation() {
        // The first call builds LocationUtil with this activity as both context and listener;
        // later resumes reuse it and only call checkLocationSettings.
        if(locationUtil == null) {
            locationUtil = new LocationUtil(this, this);
        }else {
            locationUtil.checkLocationSettings();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.header_back:
            case R.id.back_arrow:
                finish();

                break;

            case R.id.current_location_button:{
                // Nothing to centre on until the map and the first location update are there.
                if (googleMap == null || currentLatitude == null) break;
                LatLng coordinate1 = new LatLng(currentLatitude, currentLongitude);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate1, 17));
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate1, 17));
                break;

            }
            case R.id.currenct_satellite_button:
                // Any map type other than hybrid switches to hybrid, and hybrid switches back to
                // normal; the button's selected state mirrors whether hybrid is on.
                if (googleMap.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    currenct_satellite_button.setSelected(true);
                } else if (googleMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    currenct_satellite_button.setSelected(false);
                }
                break;
            case R.id.btnCancelManuallocation: {
                Utility.printLog("latlongs from manual drop in drop "+latlongToBeSent[0]+" "+latlongToBeSent[1]);
                // Empty address text means no geocoding result has arrived yet, so nothing is
                // returned until one has.
                if(show_addr_text_view.getText().toString().equals("")){
                    Utility.showToast(this, "Fetching location, please wait");
                    return;
                }

                // Updates stop before finishing, and onPause then calls stop_Location_Update once
                // more.
                locationUtil.stop_Location_Update();
                Intent resultintent = new Intent();
                // The coordinates are sent as strings built by concatenation, while the favourite
                // screen below receives them as Double extras.
                resultintent.putExtra("LATITUDE_SEARCH",""+latlongToBeSent[0]);
                resultintent.putExtra("LONGITUDE_SEARCH",""+latlongToBeSent[1]);
                resultintent.putExtra("SearchAddress", show_addr_text_view.getText().toString());
                setResult(RESULT_OK, resultintent);
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out_up);

                break;

            }
            case R.id.fav_icon:
                Intent go_to_fav=new Intent(this,FavAddressActivity.class);
                go_to_fav.putExtra("CURRENT_ADDRESS",show_addr_text_view.getText().toString());
                go_to_fav.putExtra("CURRENT_LAT",latlongToBeSent[0]);
                go_to_fav.putExtra("CURRENT_LONG",latlongToBeSent[1]);
                go_to_fav.putExtra("TYPE","2");
                // 786 is the request code that onActivityResult checks for.
                startActivityForResult(go_to_fav,786);
                overridePendingTransition(R.anim.slide_in,R.anim.hold_time);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // locationUtil is always set by getCurrentLocation in onResume, which precedes every
        // onPause.
        locationUtil.stop_Location_Update();
        if(myTimer!=null) {
            myTimer.cancel();
            myTimer = null;

        }
    }

    @Override
    public void updateLocation(Location location){
        // The latest fix is always stored for the current-location button, even after recentring
        // has stopped.
        currentLatitude=location.getLatitude();
        currentLongitude=location.getLongitude();
        // Before the map has loaded there is no camera to move.
        if(!flagForCurrentLoc && googleMap != null) {

            LatLng currentLocation=new LatLng(location.getLatitude(),location.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17));
            latlongToBeSent[0]=location.getLatitude();
                latlongToBeSent[1]=location.getLongitude();
        }
    }
    @Override
    public void location_Error(String error) {

    }

    /**
     * Web fallback reverse geocoder. It builds a geocode JSON URL from the two coordinate strings
     * and the session's server key, fetches it with OkHttp off the UI thread, and parses it with
     * Gson in onPostExecute.
     */
    class  BackgroundGeocodingTask extends AsyncTask<String, Void, String> {
       GeocodingResponse geocodingResponse;
        @Override
        protected String doInBackground(String... args) {
           SessionManager sessionManager=new SessionManager(ManualDropoffActivity.this);
            String url = getString(R.string.google_maps_host) + "maps/api/geocode/json?latlng="+args[0]+","+args[1]+"&sensor=false&key="+sessionManager.getServerKey();
            String result = null;
            OkHttpClient client=new OkHttpClient();
            Request request=new Request.Builder().url(url).build();
            try {
                // An IOException leaves result null, which onPostExecute skips, so the previous
                // address text stays on screen.
                result=client.newCall(request).execute().body().string();

            } catch (IOException e) {
                e.printStackTrace();
               Utility.printLog("result for exception "+e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utility.printLog("result for thef time "+result);
            if(result!=null) {
                Gson gson = new Gson();
                geocodingResponse = gson.fromJson(result, GeocodingResponse.class);
                // The text is updated only when the status is "OK", and then from the first
                // result's formatted address.
                if (geocodingResponse.getStatus().equals("OK")) {
                    show_addr_text_view.setText(geocodingResponse.getResults().get(0).getFormatted_address());
                }
            }

        }
    }

    /**
     * Primary reverse geocoder using the platform Geocoder. It keeps the address list in a field
     * so onPostExecute, running on the UI thread, can read what doInBackground found.
     */
    class  BackgroundGetAddress extends AsyncTask<String, Void, String> {
        List<Address> addresses;
        String lat;
        String lng;

        @Override
        protected String doInBackground(final String... args) {
            // Copied before the try block so both fallback runnables can pass the same coordinates
            // on to BackgroundGeocodingTask.
            final String[] params = {args[0], args[1]};
            try {
                lat = args[0];
                lng = args[1];
                if (lat != null && lng != null) {
                    Geocoder geoCoder =  new Geocoder(ManualDropoffActivity.this);
                    // This asks for at most one result. A null or empty list falls through to the web
                    // geocoding task below.
                    addresses = geoCoder.getFromLocation(Double.parseDouble(args[0]), Double.parseDouble(args[1]), 1);
                    // fall back to the web geocoding service when the platform geocoder finds nothing
                    if (addresses == null || addresses.isEmpty()) {
                        // AsyncTask.execute has to be called on the UI thread, so the fallback
                        // task is started through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new BackgroundGeocodingTask().execute(params);
                            }
                        });
                    }
                }
            } catch (IOException exception) {
                Utility.printLog("exception in addresss "+exception);
                exception.printStackTrace();
                // After an IOException the web fallback runs only when a network is available;
                // otherwise a no-internet toast is shown.
                if (Utility.isNetworkAvailable(ManualDropoffActivity.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new BackgroundGeocodingTask().execute(params);
                        }
                    });
                } else {
                    Utility.showToast(ManualDropoffActivity.this, getString(R.string.no_internet));
                }
            }
            // The return value is unused; onPostExecute works from the addresses field instead.
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // When the fallback ran, addresses is null or empty, so this does nothing and
            // BackgroundGeocodingTask sets the text instead.
            if (addresses != null && addresses.size() > 0) {
                // A second address line is added only when the geocoder gives one.
                show_addr_text_view.setText(addresses.get(0).getAddressLine(0) + (addresses.get(0).getMaxAddressLineIndex() > 0 ? ", " + addresses.get(0).getAddressLine(1) : ""));
                Utility.printLog("location"+show_addr_text_view.getText().toString());
                // Saved favourites from the local database are matched by exact string equality of
                // their formatted address against the displayed text.
                List<DB_Fav_Locations> db_fav_locations=dbPickup.getFavAddress();
                ArrayList<String> stored_address=new ArrayList<String>();
                for (int i=0;i<db_fav_locations.size();i++){
                    Utility.printLog("stored pick location "+db_fav_locations.get(i).get_formattedAddress()+" ize "+db_fav_locations.size());

                    stored_address.add(db_fav_locations.get(i).get_formattedAddress());

                }

                // On a match the loop stops at the first equal entry and shows that favourite's
                // description with the fav icon selected. Entries before it briefly set the
                // default title first.
                if(stored_address.contains(show_addr_text_view.getText().toString())) {
                    for (int i = 0; i < stored_address.size(); i++) {

                        if (show_addr_text_view.getText().toString().equals(stored_address.get(i))) {
                            Utility.printLog("i am inside if for fav ");

                            appointment_location.setText(db_fav_locations.get(i).get_description());
                            fav_icon.setSelected(true);

                            break;
                        } else {
                            if(address_type.equals("pickup")){
                                appointment_location.setText(getResources().getString(R.string.book_a_road_side_assist));
                            }else {
                                Utility.printLog("i am inside else for fav ");
                                appointment_location.setText(getResources().getString(R.string.continue_for_dropoff_address));
                                fav_icon.setSelected(false);
                            }
                        }

                    }

                }else{
                    // With no match, the default title for the address type is shown; for drop-off
                    // the fav icon is also cleared, while pickup leaves its selected state as it
                    // was.
                    if(address_type.equals("pickup")){
                        appointment_location.setText(getResources().getString(R.string.book_a_road_side_assist));
                    }else {
                        Utility.printLog("i am inside else for fav ");
                        appointment_location.setText(getResources().getString(R.string.continue_for_dropoff_address));
                        fav_icon.setSelected(false);
                    }
                }


            }
        }

    }

   @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // Only a successful return from the favourites screen is handled; missing coordinate extras
       // fall back to 0.0, and a missing ID falls back to 0.
       if(requestCode==786 && resultCode==RESULT_OK){

           Utility.printLog("i am inside 786 ");
          String address=data.getStringExtra("CURRENT_ADDRESS");
           Double lat=data.getDoubleExtra("CURR_LAT",0.0);
           Double lon=data.getDoubleExtra("CURR_LONG",0.0);
           String address_desc=data.getStringExtra("ADDRESS_DESC");
           int id=data.getIntExtra("ID",0);
           Utility.printLog("address from fav address "+address+" lat " +lat+" long "+lon+" descr "+address_desc+" id "+id);
           // The chosen favourite replaces the coordinates and the text only until the next timer
           // tick geocodes the map centre again.
           latlongToBeSent[0]=lat;
           latlongToBeSent[1]=lon;
           fav_icon.setSelected(true);
           appointment_location.setText(address_desc);
           show_addr_text_view.setText(address);

       }
    }

}
