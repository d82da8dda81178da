package com.teltelix.passenger.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.pinkdriver.passenger.R;
import com.pubnub.api.PubNub;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.PicassoMarker;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import java.util.Arrays;
import java.util.Timer;

public class HomePageFragment extends Fragment implements View.OnClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener, OnMapReadyCallback, LocationUtil.GetLocationListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {

    public GoogleMap googleMap;
    @SuppressLint("StaticFieldLeak")
    public static Activity mActivity;
    /**
     * mCurrentLoc and mPreviousLoc are shared by all three driver-update methods, so the marker
     * keeps one continuous track across trip stages.
     */
    Location mCurrentLoc;
    Location mPreviousLoc;
    /**
     * Set back to 1 when a cancelled booking is reset.
     */
    int publishingTag = 1;
    private RelativeLayout Rl_distance_time;
    private PicassoMarker driverMarker;
    private SessionManager session;
    private TextView Driver_on_the_way_txt;
    private RelativeLayout relative_confirmation_navigation;
    private TextView current_location;
    private String to_latitude, to_longitude;
    private PubNub pubnub;
    private Timer myTimer_publish;

    private boolean isFareQuotePressed = false;
    private boolean isDriverDialogShown = false;
    private boolean isNow_button_clicked = false;
    private PubnubResponseNew filterResponse = new PubnubResponseNew();

    //DRIVER ON THE WAY
    private void UpdateDriverLocation_DriverOnTheWay(String lat, String lng) {
        // lat and lng must be numeric strings; parseDouble throws on anything else, before any
        // state is changed.
        final double start_lat = Double.parseDouble(lat);
        final double start_lng = Double.parseDouble(lng);

        session.storeLat_DOW(lat);
        session.storeLon_DOW(lng);

        Location location = new Location("starting_point");
        location.setLatitude(start_lat);
        location.setLongitude(start_lng);
        mCurrentLoc = location;

        // On the first fix there is no previous point, so the bearing is measured from the fix to
        // itself and the marker gets no turn.
        if (mPreviousLoc == null) {
            mPreviousLoc = location;
        }
        final float bearing = mPreviousLoc.bearingTo(mCurrentLoc);

        if (driverMarker != null && driverMarker.getmMarker() != null) {
            // The marker jumps to the new fix here, but the first animation frame puts it back
            // near the previous fix at t close to 0.
            driverMarker.getmMarker().setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            driverMarker.getmMarker().setAnchor(0.5f, 0.5f);
            driverMarker.getmMarker().setRotation(bearing);
            driverMarker.getmMarker().setFlat(true);
            //===========ANIMATION FOR DRIVER MARKER FROM PREVIOUS TO CURRENT LOCATION=====
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final Projection proj = googleMap.getProjection();
            // The previous fix is taken to a screen point and back, so the animation starts from
            // that point at the projection's pixel precision.
            Point startPoint = proj.toScreenLocation(new LatLng(
                    mPreviousLoc.getLatitude(), mPreviousLoc.getLongitude()));
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            final long duration = 500;
            final Interpolator interpolator = new LinearInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // t grows linearly with time since the post, e.g. 250 ms elapsed of 500 gives
                    // t = 0.5, halfway between the start point and the current fix.
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    // mCurrentLoc is read on every frame rather than captured, so if a newer fix
                    // arrives mid-animation, the frames still running steer toward that newer
                    // point.
                    double lng = t * (double) mCurrentLoc.getLongitude() + (1 - t) * (double) startLatLng.longitude;
                    double lat = t * (double) mCurrentLoc.getLatitude() + (1 - t) * (double) startLatLng.latitude;
                    driverMarker.getmMarker().setPosition(new LatLng(lat, lng));
                    driverMarker.getmMarker().setAnchor(0.5f, 0.5f);
                    driverMarker.getmMarker().setRotation(bearing);
                    driverMarker.getmMarker().setFlat(true);
                    // Each frame re-posts itself about every 16 ms until t reaches 1, so one 500
                    // ms move takes roughly 30 frames.
                    if (t < 1.0) {
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
        // This must run after the animation is posted, because the next update takes its start
        // point and bearing from it.
        mPreviousLoc = mCurrentLoc;

        /*=================animating along with the marker moment==================*/
        LatLng latLng = new LatLng(start_lat, start_lng);
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    //DRIVER ARRIVED
    private void UpdatDriverLocation_DriverArrived(String lat, String lng) {

        final double start_lat = Double.parseDouble(lat);
        final double start_lng = Double.parseDouble(lng);

        // This stores the coordinates held in filterResponse, not the lat and lng passed in,
        // unlike the driver-on-the-way update.
        session.storeLat_DOW(filterResponse.getLt());
        session.storeLon_DOW(filterResponse.getLg());

        Utility.printLog("INSIDE DRIVER REACHED:" + 4 + " current lat=" + start_lat + " lng=" + start_lng);

            /*=================animating along with the marker moment==================*/
        LatLng latLng = new LatLng(start_lat, start_lng);
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }

        //==================GETTING CURRENT AND PREVIOUS LOCATION=====================
        Location location = new Location("starting_point");
        location.setLatitude(start_lat);
        location.setLongitude(start_lng);
        mCurrentLoc = location;

        if (mPreviousLoc == null) {
            mPreviousLoc = location;
        }
        final float bearing = mPreviousLoc.bearingTo(mCurrentLoc);

        if (driverMarker != null && driverMarker.getmMarker() != null) {
            driverMarker.getmMarker().setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            driverMarker.getmMarker().setAnchor(0.5f, 0.5f);
            driverMarker.getmMarker().setRotation(bearing);
            driverMarker.getmMarker().setFlat(true);
            //===========ANIMATION FOR DRIVER MARKER FROM PREVIOUS TO CURRENT LOCATION=====
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final Projection proj = googleMap.getProjection();
            Point startPoint = proj.toScreenLocation(new LatLng(
                    mPreviousLoc.getLatitude(), mPreviousLoc.getLongitude()));
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            final long duration = 500;
            final Interpolator interpolator = new LinearInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * (double) mCurrentLoc.getLongitude() + (1 - t) * (double) startLatLng.longitude;
                    double lat = t * (double) mCurrentLoc.getLatitude() + (1 - t) * (double) startLatLng.latitude;
                    driverMarker.getmMarker().setPosition(new LatLng(lat, lng));
                    driverMarker.getmMarker().setAnchor(0.5f, 0.5f);
                    driverMarker.getmMarker().setRotation(bearing);
                    driverMarker.getmMarker().setFlat(true);
                    if (t < 1.0) {
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
        mPreviousLoc = mCurrentLoc;
    }

    //JOURNEY STARTED
    private void UpdateDriverLocation_JourneyStarted(String lat, String lng) {
        final double start_lat = Double.parseDouble(lat);
        final double start_lng = Double.parseDouble(lng);

        Utility.printLog("INSIDE DRIVER TripBegin:" + 4 + " current lat=" + start_lat + " lng=" + start_lng);

        // As in the driver-arrived update, the stored position comes from filterResponse, not from
        // the arguments.
        session.storeLat_DOW(filterResponse.getLt());
        session.storeLon_DOW(filterResponse.getLg());

        Location location = new Location("starting_point");
        location.setLatitude(start_lat);
        location.setLongitude(start_lng);
        mCurrentLoc = location;

        if (mPreviousLoc == null) {
            mPreviousLoc = location;
        }
        final float bearing = mPreviousLoc.bearingTo(mCurrentLoc);

        if (driverMarker != null && driverMarker.getmMarker() != null) {
            driverMarker.getmMarker().setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            driverMarker.getmMarker().setAnchor(0.5f, 0.5f);
            driverMarker.getmMarker().setRotation(bearing);
            driverMarker.getmMarker().setFlat(true);
            //===========ANIMATION FOR DRIVER MARKER FROM PREVIOUS TO CURRENT LOCATION=====
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final Projection proj = googleMap.getProjection();
            Point startPoint = proj.toScreenLocation(new LatLng(
                    mPreviousLoc.getLatitude(), mPreviousLoc.getLongitude()));
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            final long duration = 500;
            final Interpolator interpolator = new LinearInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * (double) mCurrentLoc.getLongitude() + (1 - t) * (double) startLatLng.longitude;
                    double lat = t * (double) mCurrentLoc.getLatitude() + (1 - t) * (double) startLatLng.latitude;
                    driverMarker.getmMarker().setPosition(new LatLng(lat, lng));
                    driverMarker.getmMarker().setAnchor(0.5f, 0.5f);
                    driverMarker.getmMarker().setRotation(bearing);
                    driverMarker.getmMarker().setFlat(true);
                    if (t < 1.0) {
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
        mPreviousLoc = mCurrentLoc;

        /*=================animating along with the marker moment==================*/
        LatLng latLng = new LatLng(start_lat, start_lng);
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    private void DriverCancelledAppointment(String message) {
        // isDriverDialogShown stops a second cancellation alert from stacking on one already open.
        // The OK button of that alert clears it again. The address and availability refresh below
        // runs either way.
        if (!isDriverDialogShown) {
            ShowAlertForFriverCancelled(message);
            session.storeApproximateFare("");
        }
        getAddressFromCenterOfMap();
        isNow_button_clicked = false;
        setDriverAvailability();
    }

    private void ShowAlertForFriverCancelled(String message) {

        isDriverDialogShown = true;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
        mBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.journaldev.com/"));
        PendingIntent pending = PendingIntent.getActivity(getActivity(), 0, myIntent, 0);
        mBuilder.setContentIntent(pending);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

        mBuilder.setContentTitle(getString(com.karumi.dexter.R.string.app_name));
        mBuilder.setContentText(getString(2131689663));
        // This second setContentText call overrides the first; only the last text set is shown.
        mBuilder.setContentText(getResources().getString(2131689663));
        mBuilder.setSound(Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131623936"));

        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // All three alerts post under id 1, so each one replaces the notification left by the one
        // before.
        mNotificationManager.notify(1, mBuilder.build());
        final Dialog dialog = Utility.showPopupWithOneButton(getActivity());
        // The dialog cannot be dismissed by back or by tapping outside, so the OK handler is the
        // only way out and the flag reset it does always happens.
        dialog.setCancelable(false);
        TextView title = dialog.findViewById(R.id.tv_alertTitle);
        TextView Done = dialog.findViewById(R.id.tv_yes);
        TextView msg = dialog.findViewById(R.id.tv_AlertBody);
        //OK BUTTON
        Done.setText(getString(2131689719));
        title.setVisibility(View.GONE);
        //MESSAGE
        msg.setText(getString(2131689663));
        msg.setText(getResources().getString(2131689663));
        Done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The session flags for the booking are cleared and the stored response is set
                // back to the non-booking one, so the next screen starts with no active trip.
                dialog.dismiss();
                isDriverDialogShown = false;
                session.setDriverCancellationMesssage("");
                session.setCardFailedMesssage("");
                session.setDriverCancelledApt(false);
                session.setDriverOnWay(false);
                session.setDriverArrived(false);
                session.setInvoiceRaised(false);
                session.setTripBegin(false);
                session.setBookingReponseFromPubnub("");
                session.setPubnubResponse(session.getPubnubResponseForNonbooking());
                // A failure to clear the map is only logged, so the rest of the reset still runs.
                try {
                    if (googleMap != null) {
                        googleMap.clear();
                    }
                } catch (IllegalArgumentException e) {
                    Utility.printLog("googleMap.clear Catch reason ");
                }
                // Publishing restarts from tag 1, as for a fresh screen.
                publishingTag = 1;
                // Subscribe only when the channel is missing, so a second subscription to the same
                // channel is not added.
                if (!pubnub.getSubscribedChannels().contains(session.getChannelName())) {
                    pubnub.subscribe().channels(Arrays.asList(session.getChannelName())).withPresence().execute();
                }

                // A timer is started only if none exists, so two publishing timers never run at
                // once.
                if (myTimer_publish == null) {
                    startPublishingWithTimer(0);
                }

                isFareQuotePressed = false;
                to_latitude = null;
                to_longitude = null;
                Driver_on_the_way_txt.setVisibility(View.GONE);
                relative_confirmation_navigation.setVisibility(View.GONE);
                current_location.setVisibility(View.INVISIBLE);
                Rl_distance_time.setVisibility(View.GONE);
                updateAppointmentNotifyPending(message);
                // mActivity is a static reference, not getActivity(), so the restart uses whatever
                // activity was last stored there.
                Intent refresh = new Intent(mActivity, MainActivity.class);
                refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(refresh);
                mActivity.overridePendingTransition(2130771984, 2130771983);
            }
        });

        dialog.show();
    }

    /**
     * message must not be null; isEmpty() is called on it. An empty message keeps the default
     * text.
     */
    private void ShowAlertForCardFailed(String message) {
        isDriverDialogShown = true;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
        mBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.journaldev.com/"));
        PendingIntent pending = PendingIntent.getActivity(getActivity(), 0, myIntent, 0);
        mBuilder.setContentIntent(pending);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

        mBuilder.setContentTitle(getString(com.karumi.dexter.R.string.app_name));
        mBuilder.setContentText(getString(2131689663));
        if (!message.isEmpty()) {
            // The trimmed message replaces the default text only when it is non-empty.
            mBuilder.setContentText(message.trim());
        }
        mBuilder.setSound(Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131623936"));

        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
        // This dialog is left cancelable, so it can close without its OK handler running.
        final Dialog dialog = Utility.showPopupWithOneButton(getActivity());
        TextView title = dialog.findViewById(R.id.tv_alertTitle);
        TextView Done = dialog.findViewById(R.id.tv_yes);
        TextView msg = dialog.findViewById(R.id.tv_AlertBody);
        //OK BUTTON
        Done.setText(getString(2131689719));
        title.setVisibility(View.GONE);
        //MESSAGE
        msg.setText(getString(2131689663));
        if (!message.isEmpty()) {
            msg.setText(message.trim());
        }


        Done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Nothing in this method clears isDriverDialogShown, so a later
                // DriverCancelledAppointment will not show its alert until something else resets
                // the flag.
                dialog.dismiss();
                session.setCardFailedMesssage("");
                session.setAllBusyPushMessage("");
            }
        });

        dialog.show();
    }

    /**
     * Same notification and dialog pattern as the cancellation alert, with a fixed busy text
     * instead of the message. The message is only passed on when OK is pressed.
     */
    private void showAlldriverBusyMessage(String message) {
        isDriverDialogShown = true;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
        mBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.journaldev.com/"));
        PendingIntent pending = PendingIntent.getActivity(getActivity(), 0, myIntent, 0);
        mBuilder.setContentIntent(pending);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

        mBuilder.setContentTitle(getString(com.karumi.dexter.R.string.app_name));
        mBuilder.setContentText(getString(2131689663));
        mBuilder.setContentText(getResources().getString(2131689554));
        mBuilder.setSound(Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131623936"));

        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
        final Dialog dialog = Utility.showPopupWithOneButton(getActivity());
        // The dialog is not cancelable, so the flag reset and the pending-appointment update in
        // the OK handler always run before it closes.
        dialog.setCancelable(false);
        TextView title = dialog.findViewById(R.id.tv_alertTitle);
        TextView Done = dialog.findViewById(R.id.tv_yes);
        TextView msg = dialog.findViewById(R.id.tv_AlertBody);
        //OK BUTTON
        Done.setText(getString(2131689719));
        title.setVisibility(View.GONE);
        //MESSAGE
        msg.setText(getString(2131689663));
        // The second setText call wins, so the body shows the busy text.
        msg.setText(getResources().getString(2131689554));
        Done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Clearing the flag lets the next cancellation or busy alert show.
                isDriverDialogShown = false;
                session.setAllBusyPushMessage("");
                updateAppointmentNotifyPending(message);
            }
        });

        dialog.show();
    }

}
