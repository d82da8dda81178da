package com.teltelix.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.dalvetra.utilities.SessionManager;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.SigninVerificationActivity;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.PubNubHub;
import standin.StandInServer;

/**
 * What Android's host does for the app under Robolectric, shared by the start and the tests: the
 * stand-in server on localhost, the permissions a user grants, a location fix, starting the
 * activities the app asks for, and running the main looper while the network answers.
 */
public final class AppHost {

    public static final int PORT = Integer.getInteger("standin.port", 8765);
    private static StandInServer server;

    private AppHost() {
    }

    public static synchronized void startServer() {
        if (server == null) {
            server = StandInServer.start(PORT);
        }
    }

    /** Starts the stand-in server again with fresh state (users, bookings, free drivers). */
    public static synchronized void restartServer() {
        if (server != null) {
            server.stop();
        }
        server = StandInServer.start(PORT);
    }

    /** Grants every permission of the manifest and gives the device a location fix. */
    public static void grantPermissionsAndLocation(double latitude, double longitude) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Runs the main looper until the condition holds or the time is up; true if it holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Starts, as Android would, the activity that the app asked for last; null if none. */
    public static Activity startNext() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Posts a form (key=value&...) to a method of the stand-in backend and returns its answer. */
    public static JSONObject post(String method, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/" + method).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(all.next());
        }
    }

    /**
     * Signs a new passenger (country code 974, the given mobile) up on the server, then in through
     * the app's code screen as MobileSigninActivity opens it, and starts the home page the app
     * asks for (MainActivity).
     */
    public static Activity signIn(String mobile) throws Exception {
        startServer();
        grantPermissionsAndLocation(25.2854, 51.531);
        post("getVerificationCodeV2", "ent_countryCode=974&ent_mobile=" + mobile);
        post("slaveSignupV2", "ent_first_name=Lina&ent_country_code=974&ent_mobile=" + mobile
                + "&ent_code=" + StandInServer.lastCode("974" + mobile));
        post("getVerificationCodeV2", "ent_countryCode=974&ent_mobile=" + mobile);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SigninVerificationActivity.class)
                .putExtra("MOBILE", mobile).putExtra("COUNTRY_CODE", "+974").putExtra("TYPE", "1");
        Activity verify = Robolectric.buildActivity(SigninVerificationActivity.class, intent).setup().get();
        String code = StandInServer.lastCode("974" + mobile);
        int[] boxes = {R.id.otp_edittext1, R.id.otp_edittext2, R.id.otp_edittext3, R.id.otp_edittext4, R.id.otp_edittext5};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) verify.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        return startNext();
    }

    /**
     * On a fresh server, signs a passenger in, books a ride from the Corniche to the Pearl on the server as the booking
     * screen does, and has the nearest driver accept it; returns the home page once it has the
     * driver's details.
     */
    public static Activity acceptedBooking(String mobile) throws Exception {
        restartServer();
        Activity home = signIn(mobile);
        SessionManager session = new SessionManager(home);
        JSONObject booking = post("liveBooking", "ent_sess_token=" + session.getSessionToken()
                + "&ent_lat=25.2854&ent_long=51.531&ent_addr_line1=Corniche&ent_drop_addr_line1=The Pearl"
                + "&ent_drop_lat=25.37&ent_drop_long=51.55&ent_type_id=1&ent_payment_type=2");
        String accepted = StandInServer.acceptBooking(booking.getString("BookingId"));
        // The PubNub client hears only what comes after its first subscribe call, so the message
        // is sent again until the home page has it.
        for (int i = 0; i < 5 && !waitFor(() -> !session.getBookingReponseFromPubnub().isEmpty(), 2000); i++) {
            PubNubHub.publish(session.getChannelName(), accepted);
        }
        return home;
    }
}
