package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.VariableConstants;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.RequestPickup;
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
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new LinkedHashMap<>();
    private static Runnable stopper;

    /** Each test class holds this rule: after each test, the activities it started here are closed. */
    public static final TestRule CLOSING = new ExternalResource() {
        @Override
        protected void after() {
            closeActivities();
        }
    };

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

    /** Stops the stand-in server, as when the backend cannot be reached; startServer starts a fresh one. */
    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
            System.getProperties().remove("standin.server");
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
        return start(type, intent);
    }

    /** Starts an activity (the intent may be null) as Android would; closeActivities ends it. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return track(Robolectric.buildActivity(type, intent).setup()).get();
    }

    /** Keeps an activity's controller so that closeActivities ends the activity. */
    public static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        CONTROLLERS.put(controller.get(), controller);
        return controller;
    }

    /**
     * Pauses, stops and destroys, as far as each has not got there yet, every activity started
     * here: its timers (the home page's are cancelled in onPause) then end with the test.
     */
    public static void closeActivities() {
        for (ActivityController<?> controller : CONTROLLERS.values()) controller.close();
        CONTROLLERS.clear();
    }

    /**
     * Starts the activity that the caller (started here) asked for with startActivityForResult:
     * its screen covers the caller, which pauses and stops as on a device.
     */
    public static Activity startForResult(Activity caller) throws ClassNotFoundException {
        Intent intent = shadowOf(caller).peekNextStartedActivity();
        CONTROLLERS.get(caller).pause().stop();
        shadowOf(caller).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The activity started for a result has finished: the caller gets its result and comes to the front again. */
    public static void finishTo(Activity caller, Activity finished) {
        CONTROLLERS.remove(finished).pause().stop().destroy();
        CONTROLLERS.get(caller).restart();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        CONTROLLERS.get(caller).resume();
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

    /** The user leaves the app and comes back to the activity (one started here): it stops, then starts and resumes again. */
    public static void leaveAndReturn(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().resume();
    }

    /** A new process of the app: its static state starts afresh, as the JVM of the tests keeps it. */
    private static void newProcess() {
        closeActivities();
        VariableConstants.TYPE = "";
        VariableConstants.PUSH_MESSAGE = "";
        VariableConstants.COUNTER = 0;
        VariableConstants.CONFIRMATION_CALLED = VariableConstants.FARE_ESTIMATE_CALLED = VariableConstants.SEARCH_CALLED = false;
        VariableConstants.isComingFromSearch = VariableConstants.isComingFromScroll = VariableConstants.IS_VEHICLE_ADDED = false;
    }

    /**
     * Sets an address on the home page as the user does: taps the view that opens the search screen
     * (address_layout for the pickup, relative_Dropoff_Location for the drop-off) and hands the home
     * page the result that SearchAddressGooglePlacesActivity returns for a place.
     */
    public static void searchAddress(Activity main, int opener, double lat, double lng, String address) {
        main.findViewById(opener).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("LATITUDE_SEARCH", String.valueOf(lat))
                .putExtra("LONGITUDE_SEARCH", String.valueOf(lng)).putExtra("SearchAddress", address).putExtra("ADDRESS_NAME", ""));
    }

    /**
     * A signed-in home page with the pickup at Souq Waqif and the drop-off at Doha Tower, the
     * vehicle types and drivers shown.
     */
    public static MainActivity homeWithPickupAndDrop(String mobile) throws Exception {
        startServer();
        grantPermissionsAndLocation(25.2867, 51.5333);
        MainActivity main = signedInHome(mobile);
        ViewGroup types = main.findViewById(R.id.allTypeLinearLayout);
        assertTrue("the home page shows the vehicle types and Now is on",
                waitFor(() -> types.getChildCount() == 4 && main.findViewById(R.id.now_button).isEnabled(), 20000));
        searchAddress(main, R.id.address_layout, 25.2867, 51.5333, "Souq Waqif, Al Souq, Doha, Qatar");
        searchAddress(main, R.id.relative_Dropoff_Location, 25.3216, 51.5301, "Doha Tower, Al Corniche Street, West Bay, Doha, Qatar");
        TextView fare = main.findViewById(R.id.tv_confirm_fare);
        assertTrue("the confirmation screen's fare is shown", waitFor(() -> fare.getText().toString().startsWith("QAR "), 10000));
        return main;
    }

    /** Now: the confirmation screen of a ride now, once its pickup time is shown. */
    public static void confirmationScreen(Activity main) {
        main.findViewById(R.id.now_button).performClick();
        assertTrue("Now opens the confirmation screen", waitFor(() -> main.findViewById(R.id.rl_confirmation_Screen).isShown(), 10000));
    }

    /** Picks a payment method (the row's id) in the payment popup of the confirmation screen. */
    public static void pay(Activity main, int method) {
        main.findViewById(R.id.cash_card_option_layout_rl).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(method).performClick();
    }

    /** Confirms the pickup: RequestPickup opens and sends the booking; returns it once the server has it. */
    public static RequestPickup request(Activity main) throws Exception {
        String before = StandInServer.latestBookingId();
        main.findViewById(R.id.request_pick_up_here).performClick();
        RequestPickup waiting = (RequestPickup) startForResult(main);
        assertTrue("the server has the booking RequestPickup sent", waitFor(() -> {
            String id = StandInServer.latestBookingId();
            return id != null && !id.equals(before) && id.equals(new SessionManager(main).getBookingId());
        }, 10000));
        return waiting;
    }

    /**
     * A home page whose ride now (Economy, Souq Waqif to Doha Tower, cash) a driver has accepted:
     * back from RequestPickup, it shows the driver on the way.
     */
    public static MainActivity acceptedBookingHome(String mobile) throws Exception {
        MainActivity main = homeWithPickupAndDrop(mobile);
        confirmationScreen(main);
        pay(main, R.id.cash_select_layout_ll);
        RequestPickup waiting = request(main);
        StandInServer.acceptBooking(new SessionManager(main).getBookingId());
        assertTrue("RequestPickup finishes once the driver accepts", waitFor(waiting::isFinishing, 10000));
        String channel = new SessionManager(main).getChannelName();
        long handshake = PubNubHub.handshake(channel);
        finishTo(main, waiting);
        assertTrue("the home page shows the driver on the way", waitFor(() -> main.findViewById(R.id.Rl_distance_time).isShown(), 10000));
        // the resumed home page subscribes anew; what is published before that would not reach it
        assertTrue("the resumed home page subscribes to its channel again",
                waitFor(() -> PubNubHub.handshake(channel) > handshake && PubNubHub.listening(channel), 10000));
        return main;
    }

    /**
     * The user picks a profile photo as the app offers it (the screen's photo control, Gallery in
     * its popup, a 300x200 picture, Save on the crop screen); returns the file the crop wrote.
     */
    public static byte[] pickPhoto(Activity screen, View control) throws Exception {
        control.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        waitFor(() -> false, 200);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(screen.getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        Activity cropScreen = start(Class.forName(crop.intent.getComponent().getClassName()).asSubclass(Activity.class), crop.intent);
        ArrayList<View> save = new ArrayList<>();
        cropScreen.getWindow().getDecorView().findViewsWithText(save, cropScreen.getString(R.string.save), View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the gallery and the crop screen
        return Files.readAllBytes(new File(crop.intent.getStringExtra("image-path")).toPath());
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
        startServer();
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
        s.storeDeviceId("test-device");
        s.setPaymentUrl(r.getString("PaymentUrl"));
        s.setWalletBal(r.getString("walletAmt"));
        JSONObject config = r.getJSONObject("configData");
        s.setPaymentMode(config.getString("paymentMode"));
        s.setDefaultWallet(config.getJSONArray("walletDefaultAmounts").toString());
        s.setCurrencySymbol(config.getString("currencySymbol"));
        return r;
    }

    /**
     * Signs a passenger in (English chosen) and starts SplashActivity, which checks the session,
     * stores the configuration and opens MainActivity with its home page; returns MainActivity.
     */
    public static MainActivity signedInHome(String mobile) throws Exception {
        newProcess();
        signIn(mobile, "Test Rider");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLanguage("0");
        session.setLanguageCode("en");
        start(SplashActivity.class, null);
        Activity[] next = {null};
        assertTrue("SplashActivity opens MainActivity", waitFor(() -> {
            try {
                next[0] = startNext();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return next[0] instanceof MainActivity;
        }, 20000));
        return (MainActivity) next[0];
    }

    /** Starts MainActivity (after a sign-in) where the device is, and waits for its home page. */
    public static MainActivity startMain() throws Exception {
        grantPermissionsAndLocation(25.2854, 51.531);
        MainActivity main = start(MainActivity.class, null);
        assertTrue("MainActivity shows its home page", waitFor(() -> shown(main) != null && shown(main).getView() != null, 10000));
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
