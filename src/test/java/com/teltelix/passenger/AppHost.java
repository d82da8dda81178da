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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import com.dalvetra.utilities.SessionManager;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.SplashActivity;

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

    /** Stops the stand-in server, as when the backend cannot be reached; startServer starts a fresh one. */
    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Grants every permission of the manifest and gives the device a location fix. */
    public static void grantPermissionsAndLocation(double latitude, double longitude) throws Exception {
        grantPermissions();
        locationFix(latitude, longitude);
    }

    /** Grants every permission of the manifest and switches location on, with no fix yet. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The device gets a location fix from GPS and network. */
    public static void locationFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /**
     * Runs the main looper until the condition holds or the time is up; true if it holds. The
     * looper's clock moves on with the time waited, so delayed posts come due.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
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

    /** Hands a finished activity's result to the activity that started it, as Android does. */
    public static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** True if a shown TextView under the view holds exactly the text. */
    public static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Posts a JSON body to a method of the stand-in server and returns its JSON answer. */
    public static JSONObject post(String method, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/" + method).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * Signs a passenger in on the stand-in server (+974 mobile; a new number is signed up) and keeps
     * the session the way the app does after its sign-in; returns the server's answer.
     */
    public static JSONObject signIn(String mobile, String name) throws Exception {
        post("getVerificationCodeV2", new JSONObject().put("ent_mobile", mobile).put("ent_countryCode", "+974"));
        JSONObject p = new JSONObject().put("ent_first_name", name).put("country_code", "974").put("ent_country_code", "974")
                .put("ent_mobile", mobile).put("ent_code", StandInServer.lastCode("974" + mobile));
        JSONObject r = post("slaveLoginV2", p);
        if (!r.has("token")) {
            r = post("slaveSignupV2", p);
        }
        SessionManager s = new SessionManager(RuntimeEnvironment.getApplication());
        s.storeSessionToken(r.getString("token"));
        s.setIsLogin(true);
        s.setSid(r.getString("sid"));
        s.storeChannelName(r.getString("chn"));
        s.storeServerChannel(r.getString("serverChn"));
        s.setPresenceChn(r.getString("presenseChn"));
        s.setPublishKey(r.getString("pub"));
        s.setSubscribeKey(r.getString("sub"));
        s.setStripeKey(r.getString("stipeKey"));
        s.setUserName(r.getString("name"));
        s.setPhoneNumber(r.getString("phone"));
        return r;
    }

    /**
     * Signs a passenger in (English chosen) and starts SplashActivity, which checks the session,
     * stores the configuration and opens MainActivity with its home page; returns MainActivity.
     */
    public static MainActivity signedInHome(String mobile) throws Exception {
        signIn(mobile, "Test Rider");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLanguage("0");
        session.setLanguageCode("en");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity[] next = {null};
        waitFor(() -> {
            try {
                next[0] = startNext();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return next[0] instanceof MainActivity;
        }, 20000);
        return (MainActivity) next[0];
    }

    /**
     * On a fresh stand-in server, signs a passenger in to the home page, books a ride from the
     * Corniche to the Pearl as the booking screen does, and has the nearest driver accept it;
     * returns the home page once it has the driver's details.
     */
    public static MainActivity acceptedBooking(String mobile) throws Exception {
        stopServer();
        startServer();
        grantPermissionsAndLocation(25.2854, 51.531);
        MainActivity home = signedInHome(mobile);
        SessionManager session = new SessionManager(home);
        JSONObject booking = post("liveBooking", new JSONObject().put("ent_sess_token", session.getSessionToken())
                .put("ent_lat", "25.2854").put("ent_long", "51.531").put("ent_addr_line1", "Corniche")
                .put("ent_drop_addr_line1", "The Pearl").put("ent_drop_lat", "25.37").put("ent_drop_long", "51.55")
                .put("ent_type_id", "1").put("ent_payment_type", "2"));
        String accepted = StandInServer.acceptBooking(booking.getString("BookingId"));
        // The PubNub client hears only what comes after its first subscribe call, so the message
        // is sent again until the home page has it.
        for (int i = 0; i < 5 && !waitFor(() -> !session.getBookingReponseFromPubnub().isEmpty(), 2000); i++) {
            PubNubHub.publish(session.getChannelName(), accepted);
        }
        return home;
    }
}
