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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.SigninVerificationActivity;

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

    /**
     * Registers a passenger on the stand-in server, then signs in with a fresh code through the
     * app's verification screen, which stores the session; returns the MainActivity it opens.
     */
    public static MainActivity signIn(String name, String mobile) throws Exception {
        post("getVerificationCodeV2", "{\"ent_countryCode\":\"+974\",\"ent_mobile\":\"" + mobile + "\"}");
        post("slaveSignupV2", "{\"ent_first_name\":\"" + name + "\",\"ent_country_code\":\"+974\",\"ent_mobile\":\""
                + mobile + "\",\"ent_code\":\"" + StandInServer.lastCode("974" + mobile) + "\"}");
        post("getVerificationCodeV2", "{\"ent_countryCode\":\"+974\",\"ent_mobile\":\"" + mobile + "\"}");
        String code = StandInServer.lastCode("974" + mobile);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SigninVerificationActivity.class)
                .putExtra("TYPE", "1").putExtra("MOBILE", mobile).putExtra("COUNTRY_CODE", "+974");
        Activity verify = Robolectric.buildActivity(SigninVerificationActivity.class, intent).setup().get();
        int[] boxes = {R.id.otp_edittext1, R.id.otp_edittext2, R.id.otp_edittext3, R.id.otp_edittext4, R.id.otp_edittext5};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) verify.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        Activity[] next = new Activity[1];
        waitFor(() -> {
            try {
                next[0] = startNext();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return next[0] instanceof MainActivity;
        }, 10000);
        return (MainActivity) next[0];
    }

    /** Posts a JSON body to a method of the stand-in server and returns its answer. */
    public static String post(String method, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/" + method).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
