/*
 * Lets the user give a name to the address passed in through the intent and save it as a
 * favourite. initializeVariables reads the address, coordinates and type from the intent, loads
 * the names of favourites already stored by DatabasePickupHandler, and requests a map that
 * onMapReady centres on the point. The save button checks the type, a non-empty unused name and
 * the network, then calls addFavAddress, which posts the address to the server. When errFlag is
 * "0", the server's "data" value is stored locally and the new row's details go back to the caller
 * with RESULT_OK. Back and overlay taps just finish.
 */
package com.teltelix.passenger.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.DB_Fav_Locations;
import com.dalvetra.utilities.DatabasePickupHandler;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity class to add saved location to database.
 */
public class FavAddressActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback {
    /**
     * From the "CURRENT_ADDRESS" extra; it is shown, sent to the server, stored locally and
     * returned to the caller as is.
     */
    private String current_address;
    /**
     * Both default to 0 when the extras are missing, which would centre the map at latitude 0,
     * longitude 0.
     */
    private double currentLatitude, currentLongitude;
    private TextView address_description;
    private DatabasePickupHandler dbPickup;
    private List<DB_Fav_Locations> dbFavLocations;
    /**
     * Names of favourites stored when the activity was created; save compares the typed name
     * against them to reject duplicates.
     */
    private ArrayList<String> descriptionList;
    /**
     * From the "TYPE" extra; the save button acts only when it is "1" or "2".
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView for the no-title feature to
        // apply.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fav_activity);
        initializeVariables();
    }//end of on create method

    private void initializeVariables() {
        Utility.setLanguageSupport(this);

        Utility.setStatusBarColor(this);
        // onMapReady reads currentLatitude and currentLongitude, which are assigned just below in
        // this method.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        current_address = getIntent().getStringExtra("CURRENT_ADDRESS");
        currentLatitude = getIntent().getDoubleExtra("CURRENT_LAT", 0);
        currentLongitude = getIntent().getDoubleExtra("CURRENT_LONG", 0);
        type = getIntent().getStringExtra("TYPE");

        Utility.printLog("current adrress " + current_address + " lat " + currentLatitude + " type " + type);

        final TextView title = findViewById(R.id.title);
        final TextView current_pickUp_Location = findViewById(R.id.current_pickUp_Location);
        final RelativeLayout overLay_effect = findViewById(R.id.overLay_effect);
        final AppCompatImageView back_btn = findViewById(R.id.back_btn);
        address_description = findViewById(R.id.address_description);
        final Button save_btn = findViewById(R.id.save_btn);
        dbPickup = new DatabasePickupHandler(FavAddressActivity.this);
        title.setText(getResources().getString(R.string.fav_address));
        current_pickUp_Location.setText(current_address);
        overLay_effect.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        SessionManager session = new SessionManager(FavAddressActivity.this);
        // The Muli typeface is applied only when the session language code is "en".
        if (session.getLanguageCode().equals("en")) {
            Utility.setTypefaceMuliRegular(this, title);
            Utility.setTypefaceMuliRegular(this, save_btn);
            Utility.setTypefaceMuliRegular(this, address_description);
            Utility.setTypefaceMuliRegular(this, current_pickUp_Location);
        }
        dbFavLocations = dbPickup.getFavAddress();
        descriptionList = new ArrayList<>();
        for (int i = 0; i < dbFavLocations.size(); i++) {
            descriptionList.add(dbFavLocations.get(i).get_description());
        }

        // Mirrors the back arrow horizontally for the right-to-left Arabic layout.
        if (session.getLanguageCode().equals("ar")) { // if arabic
            back_btn.setScaleX(-1);
        }
    }//end of initializevariable

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                break;
            }//end of back button
            case R.id.overLay_effect: {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                break;
            }//end of over lay effect
            case R.id.save_btn: {
                Utility.printLog("fav loctions in onactivity result  ");
                // Checks run in order: type, non-empty name, unused name, network. Each failing
                // check except the type shows its own toast; any other type does nothing.
                if (type.equals("1") || type.equals("2")) {
                    if (address_description.length() != 0 ) {
                        // ArrayList.contains uses equals, so the match is exact and
                        // case-sensitive: "Home" and "home" count as different names.
                        if (!descriptionList.contains(address_description.getText().toString())) {
                            if (Utility.isNetworkAvailable(FavAddressActivity.this)) {
                                addFavAddress();
                            } else {
                                Utility.showToast(FavAddressActivity.this, getResources().getString(R.string.msg_network_not_available));
                            }
                            Utility.printLog("fav loctions in onactivity sixe   " + dbFavLocations.size());

                        } else {
                            Utility.showToast(FavAddressActivity.this, getResources().getString(R.string.fav_address_exist));
                        }
                    } else
                        Utility.showToast(FavAddressActivity.this, getResources().getString(R.string.enter_fav_address));
                }
                break;
            }//end of fav address button
        }
    }//end of on click event

    /*
     * Method to add favourites address to server
     */
    private void addFavAddress() {
        final SessionManager session = new SessionManager(FavAddressActivity.this);
        // The dialog cannot be cancelled by the user; both the success and error callbacks cancel
        // it.
        final ProgressDialog progressDialog = Utility.GetProcessDialog(FavAddressActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", session.getSessionToken());
            jsonObject.put("ent_dev_id", session.getDeviceId());
            // Every request from here sends "ent_action" as "1" and an empty "ent_address2".
            jsonObject.put("ent_action", "1");
            jsonObject.put("ent_address1", current_address);
            jsonObject.put("ent_address2", "");
            // Coordinates go to the server as JSON numbers, while the local database call below
            // stores them as strings.
            jsonObject.put("ent_lat", currentLatitude);
            jsonObject.put("ent_long", currentLongitude);
            jsonObject.put("ent_title", address_description.getText().toString());
            jsonObject.put("ent_sid", session.getSid());
            Utility.printLog("params to add fav address  " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getString(R.string.child_url)+"favourateAdresss", jsonObject, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(final String result) {
                progressDialog.cancel();
                if (result != null) {
                    Utility.printLog("resposne from fav address " + result);
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // An errFlag of "0" is treated as success; any other value shows errMsg in
                        // a one-button popup with its title hidden.
                        String flag = jsonObj.getString("errFlag");
                        String msg = jsonObj.getString("errMsg");
                        if (flag.equals("0")) {
                            //add address to data base
                            final String efid = jsonObj.getString("data");
                            // Stores the server's "data" value with the address, coordinates and
                            // name. The list is then re-read, and the ID returned to the caller
                            // comes from its last entry.
                            dbPickup.addPickupLocation("", efid, current_address, "" + currentLatitude, "" + currentLongitude, address_description.getText().toString(), "0");
                            dbFavLocations = dbPickup.getFavAddress();
                            Intent intent = new Intent();
                            intent.putExtra("CURRENT_ADDRESS", current_address);
                            intent.putExtra("CURR_LAT", currentLatitude);
                            intent.putExtra("CURR_LONG", currentLongitude);
                            intent.putExtra("ADDRESS_DESC", address_description.getText().toString());
                            intent.putExtra("ID", dbFavLocations.get(dbFavLocations.size() - 1).getID());
                            Utility.printLog("id from database " + dbFavLocations.get(dbFavLocations.size() - 1).getID());
                            // The result always carries TYPE "1", whatever type the activity was
                            // started with.
                            intent.putExtra("TYPE", "1");
                            setResult(RESULT_OK, intent);
                            finish();
                            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                        } else {
                            Dialog mDialog = Utility.showPopupWithOneButton(FavAddressActivity.this);
                            TextView tv_Title = mDialog.findViewById(R.id.tv_Title);
                            TextView tv_msg = mDialog.findViewById(R.id.tv_msg);
                            tv_Title.setVisibility(View.GONE);
                            tv_msg.setText(msg);
                            mDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null response body gets the same network toast as onError.
                    Utility.showToast(FavAddressActivity.this, getResources().getString(R.string.msg_network_not_available));
                }
            }

            @Override
            public void onError(String errorMessage) {
                progressDialog.cancel();
                Utility.printLog("on error for the login " + errorMessage);
                Utility.showToast(FavAddressActivity.this, getResources().getString(R.string.msg_network_not_available));
            }
        });

    }//end of method to add favourite address

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            // Scroll and zoom gestures are disabled, so the map stays a fixed preview of the
            // point.
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(false);

            LatLng cur_position = new LatLng(currentLatitude, currentLongitude);
            // moveCamera places the camera at zoom 17 at once; the following animateCamera targets
            // the same position and zoom.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cur_position, 17));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cur_position, 17));
        }
    }
}
