package com.teltelix.passenger.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.teltelix.passenger.pojo.GetKeysPojo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.PicassoMarker;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home map screen: it drives booking states, periodic location publishing and address lookup from
 * the map centre.
 */
public class HomePageFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, View.OnClickListener,
       GoogleMap.OnCameraIdleListener
       ,GoogleMap.OnCameraMoveStartedListener,
        OnMapReadyCallback, LocationUtil.GetLocationListener, OnClickOfDoneButtonForService,
        OnClickOfDoneButtonForVehicle {
    private RelativeLayout rl_action_bar,

            rl_confirmation_Screen, relative_confirmation_navigation;
    private RelativeLayout Rl_distance_time;
    private TextView current_address, confirmation_title, Driver_on_the_way_txt, cancel_text;
    private LinearLayout allTypeLinearLayout, pickup, cancel_trip;
    LocationUtil networkUtil;
    HorizontalScrollView scrollView;
    private LinearLayout now_later_layout;
    public GoogleMap googleMap;
    private double currentLatitude, currentLongitude;
    @SuppressLint("StaticFieldLeak")
    public static Activity mActivity;
    private SessionManager session;
    private double[] currentLocation;
    private String from_latitude;
    private Utility utility;
    private boolean isNotAvailableArea;
    private JSONObject jsonObject;
    private ImageView Driver_Profile_Pic, search_or_ring_iv, cancelicn;
    private Timer myTimer_publish;
    private Timer myTimer;
    private TextView current_location;
    private Polyline polylineFinal;
    private BroadcastReceiver receiver;
    private static boolean visibility = false;
    private IntentFilter filter = null;
    private PNConfiguration pnConfiguration;
    private PubNub pubnub;
    private PicassoMarker driverMarker;
    private Timer etaTimer;
    private String Car_Type_Id=null;
    private boolean isDriverDialogShown=false,IsreturnFromSearch=false;
    double lat = 0, longi = 0;
    int publishingTag = 1;
    private SubscribeCallback subscribeCallback;
    private boolean isContactDriver=false;
    private boolean toCheckAnimation=false;
    private MainActivity activity;

    /**
     * Restores location, pending messages and pubnub state, and starts publishing.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(session.getCardToken().equals("")) getCardsAndWalletMoney();
        if (!isDriverDialogShown)
            checkAppointmentNotifyPending();
        // An empty permission-denied value means location may be requested. Otherwise fixed
        // fallback coordinates are written into both currentLocation and lat/longi, so
        // currentLocation must already be allocated.
        if (TextUtils.isEmpty(session.getPermissionDenied())) {
            getCurrentLocation();
        } else {
            currentLocation[0] = 25.2854;
            currentLocation[1] = 51.531;
            lat = 25.2854;
            longi = 51.531;
            // Setting the flag here keeps later resumes from recentring the camera again while it
            // stays set. The move happens only once the map exists and from_latitude is set.
            if (!VariableConstants.isComingFromSearch){
                VariableConstants.isComingFromSearch = true;
                LatLng latLng = new LatLng(lat, longi);
                if (googleMap !=null && from_latitude!=null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                }
            }
        }
        Utility.printLog("pubnub response in session " + session.getPubnubResponse());
        Utility.printLog("pubnub response in booking session " + session.getBookingReponseFromPubnub());
        Utility.printLog("pubnub response in booking nonbooking " + session.getPubnubResponseForNonbooking());
        visibility = true;
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The push message is shown once, then cleared so the next resume does not show it again.
        if (!VariableConstants.PUSH_MESSAGE.equals("")) {
            showPopupForOneButton(VariableConstants.PUSH_MESSAGE);
            VariableConstants.PUSH_MESSAGE = "";
        }
        if (!session.getDriverCancellationMesssage().equals("")) {
        }
        if (!session.getCardFailedMesssage().equals(""))
            ShowAlertForCardFailed(getResources().getString(R.string.card_failed_message));
        if (!session.getAllBusyPushMessage().equals("")) {
        }
        if (manager != null)
            manager.cancelAll();
        // The receiver is registered on every resume, so each registration has to be paired with
        // an unregister.
        getActivity().registerReceiver(receiver, filter);
        Utility.printLog("onResume session.isdriverOnWay() " + session.isDriverOnWay());
        Utility.printLog("onResume session.isdriverOnArrived() " + session.isDriverOnArrived());
        Utility.printLog("onResume session.isInvoiceRaised() " + session.isInvoiceRaised());
        Utility.printLog("onResume session.isTripBegin() " + session.isTripBegin());
        // A stored pubnub response is replayed only while the driver is neither on the way nor
        // arrived.
        if (!session.getPubnubResponse().equals("")) {
            if (!session.isDriverOnWay()
                    && !session.isDriverOnArrived()
                    ) {
                methodAfterGettingResponse(session.getPubnubResponse());
            }
        }

        // The booking response takes precedence, so at most one of the booking and non-booking
        // responses is replayed per resume.
        if (!session.getBookingReponseFromPubnub().equals("")) {
            methodAfterGettingResponse(session.getBookingReponseFromPubnub());
        } else if (!session.getPubnubResponseForNonbooking().equals("")) {
            methodAfterGettingResponse(session.getPubnubResponseForNonbooking());
        }
        // Subscribing runs on a background task so the pubnub call stays off the UI thread. The
        // listener is added after the task is started.
        new BackgroundSubscribeMyChannel().execute();
        pubnub.addListener(subscribeCallback);
        Utility.printLog("publishing 2 ");
        Utility.printLog("is it from spalsh "+activity.isFromSplash);
        // When coming from the splash screen, the first publish waits one full interval (for
        // example, 5 seconds gives 5000 ms). Otherwise it fires at once. The null check keeps
        // repeated resumes from stacking a second publishing timer.
        if (activity.isFromSplash) {
            if(myTimer_publish==null) {
                startPublishingWithTimer(session.getPubnubIntervalForHome() * 1000);
            }
        } else {
            if (myTimer_publish==null) startPublishingWithTimer(0);
        }

    }

    /**
     * get address from center of the map after map idle
     */
    private void getAddressFromCenterOfMap() {
        // Polling starts 2000 ms after the call and then repeats every 2000 ms. The null check
        // allows only one polling timer at a time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (myTimer == null) {
                    myTimer = new Timer();
                    TimerTask doAsynchronousTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                // The timer thread hands map access to the UI thread, because map
                                // reads must happen there.
                                getActivity().runOnUiThread(new Runnable() {
                                    @SuppressWarnings("unchecked")
                                    public void run() {
                                        LatLng latLng = utility.getCenterPointLatlong(googleMap);
                                        double latitude = latLng.latitude;
                                        double longitude = latLng.longitude;
                                        // Exact double comparison: the lookup is skipped only when
                                        // the centre equals the stored current location exactly.
                                        boolean isSame = latitude == currentLatitude && longitude == currentLongitude;
                                        if (isSame) {
                                            Utility.printLog("Update Address: FALSE");
                                        } else if (latitude != 0.0 && longitude != 0.0 && !VariableConstants.CONFIRMATION_CALLED) {
                                            Utility.printLog("Update Address: TRUE" +Car_Type_Id);
                                            String[] params = new String[2];
                                            params[0] = "" + latitude;
                                            params[1] = "" + longitude;

                                            if (getActivity() != null && isAdded()) {
                                                if (!IsreturnFromSearch) {
                                                    Utility.printLog("here addres search start");
                                                    // The address lookup runs only before any trip
                                                    // state: not on the way, not arrived, and not begun.
                                                    if (!session.isDriverOnWay()
                                                            && !session.isDriverOnArrived()
                                                            && !session.isTripBegin()
                                                            ){
                                                        new BackgroundGetAddress().execute(params);
                                                    }
                                                }

                                            }
                                        }
                                    }
                                });
                            }
                        }
                    };
                    myTimer.schedule(doAsynchronousTask, 0, 2000);

                }
            }
        }, 2000);
    }

    /**
     * Stops the timers and shows the screen for a driver on the way.
     */
    private void onTheWayUIUpdate() {
        Utility.printLog("onResume INSIDE ON_THE_WAY");
        // Publishing and address polling are stopped so they no longer send or overwrite data once
        // a driver is assigned.
        if(myTimer_publish!=null){
            myTimer_publish.cancel();
            myTimer_publish=null;
        }

        if(myTimer!=null){
            myTimer.cancel();
            myTimer= null;
        }
        Utility.printLog("Appointments details inside isDriverOnWay");

        try{
            // Removing an already-invalid marker can throw IllegalArgumentException; it is only
            // logged.
            if(driverMarker!=null &&driverMarker.getmMarker()!=null) driverMarker.getmMarker().remove();
        }catch (IllegalArgumentException e){
            Utility.printLog("exception in removing marker "+e);
        }


        if (polylineFinal != null)
            polylineFinal.remove();
        downloadCarAndDriverImage();
        // The distance and time panel stays hidden while the contact-driver view is active.
        if(!isContactDriver) {Rl_distance_time.setVisibility(View.VISIBLE);}
        allTypeLinearLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        relative_confirmation_navigation.setVisibility(View.VISIBLE);
        current_location.setVisibility(View.VISIBLE);
        rl_action_bar.setVisibility(View.VISIBLE);
        rl_confirmation_Screen.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        now_later_layout.setVisibility(View.GONE);
        search_or_ring_iv.setImageResource(R.drawable.circle_background);
        pickup.clearAnimation();

    }


    /**
     * Stops the timers, clears the map and shows the screen for an arrived driver.
     */
    private void onArrivedUIUpdate() {
        Utility.printLog("onResume INSIDE Driver Arrived");
        if(myTimer_publish!=null) {
            myTimer_publish.cancel();
           myTimer_publish = null;
        }
        if(myTimer!=null) {
            myTimer.cancel();
           myTimer= null;
        }
        // The arrived state also stops the ETA timer, since no further ETA updates are needed.
        if(etaTimer!=null){
            etaTimer.cancel();
            etaTimer = null;
        }
        Utility.printLog("Appointments details inside isDriverOnArrived");
        try{
            // clear() removes every marker and polyline from the map, including the driver marker.
            if (googleMap != null)
                googleMap.clear();
        }catch (IllegalArgumentException e){
            Utility.printLog("googleMap.clear Catch reason ");
        }

        downloadCarAndDriverImage();
        if(!isContactDriver) {Rl_distance_time.setVisibility(View.VISIBLE);}
        allTypeLinearLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        relative_confirmation_navigation.setVisibility(View.VISIBLE);
        current_location.setVisibility(View.VISIBLE);
        Driver_on_the_way_txt.setText(getResources().getString(R.string.Driver_is_on_the_way));
        confirmation_title.setText(getResources().getString(R.string.Driver_is_on_the_way));
        relative_confirmation_navigation.setVisibility(View.VISIBLE);
        pickup.clearAnimation();

        rl_action_bar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        now_later_layout.setVisibility(View.GONE);
        search_or_ring_iv.setImageResource(R.drawable.circle_background);

    }

    /**
     * Loads the driver's profile picture into its image view
     */
    private void downloadCarAndDriverImage() {
        if (!session.getDocPic().equals("")) {
            // The target is stored as the view's tag so a strong reference to it lives as long as
            // the view. Picasso holds targets only weakly, so an unreferenced target could be
            // collected before the image arrives.
            Driver_Profile_Pic.setTag(setTarget(Driver_Profile_Pic));
            Picasso.with(getActivity())
                    .load(session.getDocPic())
                    .into((Target) Driver_Profile_Pic.getTag());
        }
    }

    /**
     * Stops the timers, clears the map and shows the screen for a started trip.
     */
    public void onJourneyStartedUIUpdate() {
        // Any exception is printed, and the remaining UI updates after it are skipped.
        try {
            Utility.printLog("onResume INSIDE Driver Arrived");
            if(myTimer_publish!=null) {
                myTimer_publish.cancel();
               myTimer_publish = null;
            }
            if(myTimer!=null) {
                myTimer.cancel();
               myTimer= null;
            }
            Utility.printLog("Appointments details inside isTripBegin");

            try{
                if (googleMap != null)
                    googleMap.clear();
            }catch (IllegalArgumentException e){
                Utility.printLog("googleMap.clear Catch reason ");
            }

            downloadCarAndDriverImage();
            // Cancelling is disabled once the trip has begun, and the cancel icon and text show
            // the off state.
            cancel_trip.setEnabled(false);
            cancel_text.setTextColor(getResources().getColor(R.color.color_footer));
            cancelicn.setImageDrawable(getResources().getDrawable(R.drawable.ic_confirmation_cancel_icon_off));
            allTypeLinearLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            relative_confirmation_navigation.setVisibility(View.VISIBLE);
            current_location.setVisibility(View.VISIBLE);
            if(!isContactDriver) {Rl_distance_time.setVisibility(View.VISIBLE);}
            pickup.clearAnimation();
            rl_action_bar.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            now_later_layout.setVisibility(View.GONE);
            search_or_ring_iv.setImageResource(R.drawable.circle_background);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getCurrentLocation() {
        // The first call creates LocationUtil with this fragment as its listener. Later calls only
        // re-check the location settings.
        if (networkUtil == null) {
            networkUtil = new LocationUtil(getActivity(), this);
        } else {
            networkUtil.checkLocationSettings();
        }
    }
    
    
    /**
     * Start publishing with given interval
     *
     * @param delay (required delay time)
     */
    private void startPublishingWithTimer(long delay) {
        Utility.printLog("DISPATCH CONTROL INSIDE startPublishingWithTimer" + session.getServerChannel());

        // An interval of 0 disables publishing entirely and leaves myTimer_publish null, so each
        // later resume tries again.
        if (session.getPubnubIntervalForHome() != 0) {
            Utility.printLog("DISPATCH home page is animating ="+toCheckAnimation);
            myTimer_publish = new Timer();
            Utility.printLog("publish pubnub resul" + session.getPubnubIntervalForHome());
            TimerTask doAsynchronousTask_publish = new TimerTask() {
                @Override
                public void run() {
                    // Ticks are skipped until a non-zero location is known and while the home page
                    // animates. Only tags 1 and 3 send anything; any other tag does nothing.
                    if (currentLatitude != 0 && currentLongitude != 0) {
                        if(!toCheckAnimation) {
                            isNotAvailableArea = false;
                            switch (publishingTag) {
                                case 1:
                                    if (Utility.isNetworkAvailable(getActivity())) {
                                        getPubnubDataInAPI(getString(R.string.url_Pubnub));
                                    } else if (getActivity() != null && isAdded()) {
                                        Utility.showToast(getActivity(), getString(R.string.connection_not_available));

                                    }
                                    break;

                                case 3:
                                    if (isAdded() && getActivity() != null) {
                                        if (Utility.isNetworkAvailable(getActivity())) {
                                            getPubnubDataInAPI(getString(R.string.url_pubnubAppointment));
                                        } else if (getActivity() != null && isAdded()) {
                                            Utility.showToast(getActivity(), getString(R.string.connection_not_available));

                                        }
                                    }
                                    break;
                            }
                        }
                    }else {
                        Utility.printLog("startPublishingWithTimer getServerChannel no location");
                    }
                }
            };
            // The interval is stored in seconds and converted to milliseconds here; 3 seconds
            // repeats every 3000 ms after the given delay.
            myTimer_publish.schedule(doAsynchronousTask_publish, delay, session.getPubnubIntervalForHome() * 1000);

        }
    }


    /**
     * @param url get pubnub data from server call
     */

    private void getPubnubDataInAPI(String url) {
        // This replaces the shared jsonObject field. "a" carries the current publishingTag, so the
        // payload matches the chosen URL.
        jsonObject = new JSONObject();
        try {
            jsonObject.put("a", publishingTag);
            // A language field is added only for the "ar" code.
            if (session.getLanguageCode().equals("ar")) {
                jsonObject.put("ent_language", "Arabic");

            }
            jsonObject.put("pid", session.getLoginId());
            jsonObject.put("lt", String.valueOf(currentLatitude));
            jsonObject.put("lg", String.valueOf(currentLongitude));
            jsonObject.put("chn", session.getChannelName());
            jsonObject.put("st", "3");
            jsonObject.put("tp", "1");
            jsonObject.put("ent_splash", "0");
            jsonObject.put("addr", current_address.getText().toString());
            jsonObject.put("sid", session.getSid());
            Utility.printLog("Url used=" + url);
            Utility.printLog("params to check session " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpRequestObject.postRequest(url, jsonObject, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // A successful response is only logged; nothing is updated from it.
                Utility.printLog("success from get pubnub   " + result);

            }

            @Override
            public void onError(String error) {
                Utility.printLog("success from get pubnub  error " + error);
                if (getActivity() != null && isAdded())
                    Utility.showToast(getActivity(), getResources().getString(R.string.connection_not_available));
            }
        });
    }

    /**
     * Fetches new keys from the server
     *
     * @param taskId 1 for the pubnub keys, 2 for the google keys
     */
    private void updateKeysIfExpired(final int taskId) {
        jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", session.getSessionToken());
            jsonObject.put("ent_dev_id", session.getDeviceId());
            jsonObject.put("ent_user_type", 2);
            // Any taskId other than 1 or 2 sends the request without an action.
            switch (taskId) {
                case 1:
                    jsonObject.put("action", "PubnubKey");
                    break;

                case 2:
                    jsonObject.put("action", "GoogleKey");
                    break;

                default:
                    break;
            }
            jsonObject.put("ent_user_type", "2");
            Utility.printLog("params to get keys action " + jsonObject.optString("action"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getString(R.string.url) + "getKeys", jsonObject, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                Utility.printLog("keys from pubnub   " + result);
                if (result != null) {
                    Gson gson = new Gson();
                    GetKeysPojo getKeysPojo = gson.fromJson(result, GetKeysPojo.class);
                    // An error flag of "0" means success; any other value shows the server's error
                    // message.
                    if (getKeysPojo.getErrFlag().equals("0")) {
                        switch (taskId) {
                            case 1:
                                session.setPublishKey(getKeysPojo.getPub());
                                session.setSubscribeKey(getKeysPojo.getSub());
                                // The uuid is set from the sid before the new keys are checked.
                                pnConfiguration.setUuid("s_" + session.getSid());
                                // The configuration is updated and MainActivity restarted only
                                // when both keys are non-empty. CLEAR_TOP with NEW_TASK clears the
                                // activities above it.
                                if (!session.getPublishKey().equals("") && !session.getSubscribeKey().equals("")) {
                                    Utility.printLog("pub publish key updated");
                                    Utility.printLog("sub publish key updated");


                                    pnConfiguration.setSubscribeKey(session.getSubscribeKey());
                                    pnConfiguration.setPublishKey(session.getPublishKey());


                                    Intent i = new Intent(getActivity(), MainActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }

                                break;

                            case 2:
                                List<String> keysList = new ArrayList<>();
                                keysList.addAll(getKeysPojo.getGoogleKeysArray());
                                // The whole key list is saved as JSON. The first key becomes the
                                // server key only when the list is non-empty.
                                String json = gson.toJson(keysList);
                                session.setGoogleMatrixData(json);

                                if (!getKeysPojo.getGoogleKeysArray().isEmpty())
                                    session.setServerKey((String) getKeysPojo.getGoogleKeysArray().get(0));
                                break;

                            default:
                                break;
                        }
                    } else {
                        Utility.showToast(getActivity(), getKeysPojo.getErrMsg());
                    }
                } else {
                    Utility.showToast(getActivity(), getResources().getString(R.string.connection_not_available));
                }

            }
            @Override
            public void onError(String error) {
                Utility.showToast(getActivity(), getResources().getString(R.string.connection_not_available));
            }
        });
    }


    /**
     * @param activity To get mactivity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Utility.printLog("CONTROL INSIDE onAttach");
        // mActivity is static, so it is shared by all instances and outlives this fragment.
        mActivity = getActivity();
    }

    /**
     * Check if Visible
     *
     * @return visibility
     */
    public static boolean visibleStatus() {
        // Reports the static flag set true in onResume.
        return visibility;
    }

    /**
     * Class to subscribe current channel
     */

    class BackgroundSubscribeMyChannel extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Subscribing only when the channel is absent avoids a duplicate subscription on each
            // resume. Presence events are subscribed as well.
            if (!pubnub.getSubscribedChannels().contains(session.getChannelName())) {
                pubnub.subscribe().channels(Arrays.asList(session.getChannelName())).withPresence().execute();
            }
            return null;
        }
    }
}
