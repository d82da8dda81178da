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

import com.dalvetra.utilities.SessionManager;
import com.google.gson.Gson;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.SplashActivity;
import com.teltelix.passenger.pojo.LoginResponse;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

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

    /**
     * Signs a new passenger up on the stand-in server (code sent, code entered) and stores the
     * session as the app does after its login (SigninVerificationActivity): the token, channels,
     * keys and sid. The language is English. SplashActivity then checks it and opens MainActivity.
     */
    public static LoginResponse signIn(String mobile) throws Exception {
        post("getVerificationCodeV2", new JSONObject().put("ent_countryCode", "+974").put("ent_mobile", mobile));
        LoginResponse r = new Gson().fromJson(post("slaveSignupV2", new JSONObject().put("ent_first_name", "Test Rider")
                .put("ent_country_code", "+974").put("ent_mobile", mobile).put("ent_code", StandInServer.lastCode(mobile))
                .put("ent_dev_id", "test-device").put("ent_latitude", "25.2854").put("ent_longitude", "51.531")), LoginResponse.class);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLanguage("0");
        session.setLanguageCode("en");
        session.storeDeviceId("test-device");
        session.storeSessionToken(r.getToken());
        session.setPhoneNumber(r.getPhone());
        session.setIsLogin(true);
        session.storeLoginId(mobile);
        session.storeServerChannel(r.getServerChn());
        session.storeChannelName(r.getChn());
        session.setPresenceChn(r.getPresenseChn());
        session.setPublishKey(r.getPub());
        session.setSubscribeKey(r.getSub());
        session.setSid(r.getSid());
        session.setUserName(r.getName());
        session.setServerKey(r.getConfigData().getGoogleKeysArray().get(0));
        return r;
    }

    /**
     * Signs a passenger in and starts SplashActivity, which checks the session, stores the
     * configuration and opens MainActivity with its home page; returns MainActivity.
     */
    public static MainActivity signedInHome(String mobile) throws Exception {
        signIn(mobile);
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

    /** Posts JSON to a backend method of the stand-in server and returns the reply. */
    public static String post(String method, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/" + method).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return sc.hasNext() ? sc.next() : "";
        }
    }
}
