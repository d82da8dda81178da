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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import com.dalvetra.utilities.SessionManager;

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
}
