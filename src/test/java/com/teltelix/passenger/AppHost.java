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
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.dalvetra.utilities.SessionManager;
import com.teltelix.passenger.main.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
    private static Runnable stopper;

    private AppHost() {
    }

    /**
     * Test classes of another Robolectric configuration run in another sandbox, with their own copy
     * of this class and of the server: the copy that starts last stops the one holding the port.
     */
    public static synchronized void startServer() {
        if (server == null || System.getProperties().get("standin.server") != stopper) {
            Object other = System.getProperties().get("standin.server");
            if (other instanceof Runnable) ((Runnable) other).run();
            server = StandInServer.start(PORT);
            stopper = server::stop;
            System.getProperties().put("standin.server", stopper);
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

    /** Posts a JSON body to a method of the stand-in server, as a client other than the app would. */
    public static JSONObject post(String method, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + PORT + "/" + method).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** Signs a new passenger up on the stand-in server and keeps the session as the app's sign-in does. */
    public static SessionManager signIn(String mobile) throws Exception {
        startServer();
        post("getVerificationCodeV2", new JSONObject().put("ent_countryCode", "+974").put("ent_mobile", mobile));
        JSONObject r = post("slaveSignupV2", new JSONObject().put("ent_first_name", "Test Passenger")
                .put("ent_country_code", "+974").put("ent_mobile", mobile)
                .put("ent_code", StandInServer.lastCode("974" + mobile)).put("ent_dev_id", "test-device"));
        SessionManager s = new SessionManager(RuntimeEnvironment.getApplication());
        s.storeSessionToken(r.getString("token"));
        s.storeDeviceId("test-device");
        s.setIsLogin(true);
        s.setSid(r.getString("sid"));
        s.setUserName(r.getString("name"));
        s.setPhoneNumber(r.getString("phone"));
        s.setStripeKey(r.getString("stipeKey"));
        s.setPaymentUrl(r.getString("PaymentUrl"));
        s.setWalletBal(r.getString("walletAmt"));
        JSONObject config = r.getJSONObject("configData");
        s.setPaymentMode(config.getString("paymentMode"));
        s.setDefaultWallet(config.getJSONArray("walletDefaultAmounts").toString());
        s.setCurrencySymbol(config.getString("currencySymbol"));
        return s;
    }

    /** Starts MainActivity (after a sign-in) where the device is, and waits for its home page. */
    public static MainActivity startMain() throws Exception {
        grantPermissionsAndLocation(25.2854, 51.531);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(main) != null && shown(main).getView() != null, 10000);
        return main;
    }

    /** The fragment MainActivity shows in its container. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * What the web view's browser does on the stand-in's payment page it was given: sends the card
     * form (with the page's hidden fields) and goes to the address the answer sends it to, telling
     * the web view's client as a browser would. Returns that address.
     */
    public static String submitPaymentPage(WebView web, String number, String month, String year, String cvc) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        String page;
        try (Scanner s = new Scanner(get.getInputStream(), "UTF-8")) {
            page = s.useDelimiter("\\A").next();
        }
        Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(page);
        action.find();
        StringBuilder form = new StringBuilder("number=" + number + "&month=" + month + "&year=" + year + "&cvc=" + cvc);
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) form.append('&').append(hidden.group(1)).append('=').append(hidden.group(2));
        HttpURLConnection post = (HttpURLConnection) new URL(action.group(1)).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String next = post.getHeaderField("Location");
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next)) {
            web.loadUrl(next);
            shadowOf(web).getWebViewClient().onPageFinished(web, next);
        }
        return next;
    }
}
