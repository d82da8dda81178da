/*
 * Runs the start-up and language-change journeys from SplashActivity against the server that
 * AppHost starts before each test. Answers arrive on background work, so tests poll with
 * AppHost.waitFor and its timeout instead of asserting at once. The assertions read the values the
 * app stored through a SessionManager built over the same application context. Sessions are set up
 * ahead of the splash with AppHost.signIn, and location fixes are injected with
 * AppHost.locationFix at the point each journey needs them.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvetra.utilities.SessionManager;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.HomePageFragment;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.SelectLanguageActivity;
import com.teltelix.passenger.main.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** J1 start-up and J5 change of language, from the launcher's SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * A shared JUnit rule from AppHost, applied around every test in this class.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    private Context app;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before any activity is started; the test without a language list
        // stops it again.
        AppHost.startServer();
        AppHost.grantPermissions();
        app = RuntimeEnvironment.getApplication();
        // A fresh SessionManager for each test, over the application context the activities also
        // use.
        session = new SessionManager(app);
    }

    private static SplashActivity splash() {
        return AppHost.start(SplashActivity.class, null);
    }

    /**
     * Throws if the layout has no view with that id, which makes a missing control fail the test.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void withoutSessionTheSignInControlsShow() {
        SplashActivity splash = splash();
        // With no session, the language button and the sign-in controls both show, and the
        // language code keeps its default "ar".
        assertTrue(AppHost.waitFor(() -> shown(splash, R.id.language_btn) && shown(splash, R.id.login_controls), 10000));
        assertFalse(session.isLoggedIn());
        assertEquals("ar", session.getLanguageCode());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void storedSessionIsCheckedConfigurationStoredAndHomeOpens() throws Exception {
        // Signs in on the server first, so the splash finds a stored session to check.
        JSONObject user = AppHost.signIn("55501001", "Mona");
        SplashActivity splash = splash();
        // The payment URL only becomes non-empty once the session check has answered, which makes
        // it the marker for that step.
        assertTrue(AppHost.waitFor(() -> !session.getPaymentUrl().isEmpty(), 10000)); // the session is checked
        // The fix is given only after the check, and the splash is then expected to finish.
        AppHost.locationFix(25.2854, 51.531);
        assertTrue(AppHost.waitFor(splash::isFinishing, 10000));
        assertEquals("standin-maps-key-1", session.getServerKey());
        assertEquals("QAR", session.getCurrencySymbol());
        assertEquals(500, session.getOperatingRadius());
        assertEquals(user.getString("PaymentUrl"), session.getPaymentUrl());
        assertEquals("20.00", session.getWalletBal());
        // The pause leaves room for a second start triggered by the second fix. Taking one intent
        // and then asserting the queue is empty proves home started exactly once.
        AppHost.waitFor(() -> false, 1000); // the fix came from GPS and network: home still opens once
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The captured intent is used to build MainActivity, whose container must hold the
        // HomePageFragment.
        MainActivity main = AppHost.start(MainActivity.class, home);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomePageFragment);
        assertTrue(session.isLoggedIn());
    }

    @Test
    public void sessionTheServerNoLongerKnowsIsClearedAndSignInShows() throws Exception {
        AppHost.signIn("55501002", "Hind");
        String old = session.getSessionToken();
        // The second sign-in makes the server drop the first token. Storing the old one again
        // leaves the device with a token the server no longer knows.
        AppHost.signIn("55501002", "Hind"); // signed in again elsewhere: the old token is dropped
        session.storeSessionToken(old);
        AppHost.locationFix(25.2854, 51.531); // the device knows where it is before the splash asks
        SplashActivity splash = splash();
        assertTrue(AppHost.waitFor(() -> shown(splash, R.id.login_controls), 10000));
        assertFalse(session.isLoggedIn());
        assertEquals("Your session has expired, please log in again", ShadowToast.getTextOfLatestToast());
        // A fix arriving after the session was cleared must not finish the splash or start
        // anything; the pause gives it time to try.
        AppHost.locationFix(25.2854, 51.531);
        AppHost.waitFor(() -> false, 1000);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void olderAppVersionGetsTheMandatoryUpdateDialog() throws Exception {
        // The installed version is made lower than the one the server asks for, as the comment at
        // the "1" case says: 0.9 against 1.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        AppHost.signIn("55501003", "Sara");
        SplashActivity splash = splash();
        AppHost.locationFix(25.2854, 51.531);
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.update_message), ((TextView) dialog.findViewById(R.id.message_description)).getText().toString());
        assertFalse(splash.isFinishing());
        // The server key stays empty, so the configuration is not stored while the update dialog
        // blocks start-up.
        assertEquals("", session.getServerKey());
    }

    @Test
    public void withLocationRefusedForGoodTheSessionIsCheckedOnce() throws Exception {
        // The permission is denied and the refusal is recorded as "true" together, which is the
        // "refused for good" case. With no location to wait for, the session check must still run.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        session.setPermissionDenied("true");
        AppHost.signIn("55501004", "Lina");
        String old = session.getSessionToken();
        AppHost.signIn("55501004", "Lina");
        session.storeSessionToken(old);
        SplashActivity splash = splash();
        assertTrue(AppHost.waitFor(() -> shown(splash, R.id.login_controls), 10000));
        AppHost.waitFor(() -> false, 1000);
        // A toast count of 1 shows the expired-session check answered only once.
        assertEquals(1, ShadowToast.shownToastCount()); // "Your session has expired", once
    }

    @Test
    public void installedVersionWithoutTheServersLastPartIsNotOlder() throws Exception {
        // "1" against the server's "1.0": a missing last part is not treated as older, so no
        // dialog is expected.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1"; // the server asks for 1.0
        SplashActivity splash = splash();
        assertTrue(AppHost.waitFor(() -> shown(splash, R.id.language_btn), 10000));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The first splash is closed before the signed-in one, so only the second reacts to the
        // fix.
        AppHost.closeActivities();
        AppHost.signIn("55501005", "Reem");
        SplashActivity again = splash();
        AppHost.locationFix(25.2854, 51.531);
        assertTrue(AppHost.waitFor(again::isFinishing, 10000));
        // Clearing the symbol makes the later non-empty wait prove that the home page stored it
        // again.
        session.setCurrencySymbol(""); // the home page stores it again from its first config message
        AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> !session.getCurrencySymbol().isEmpty(), 10000));
    }

    @Test
    public void locationRefusedOnceIsAskedForAgainAndTheSettingsAnswerWaitsForIt() throws Exception {
        AppHost.signIn("55501006", "Dana");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the rationale flag true, the refusal counts as once rather than permanent, so
        // MainActivity asks again and starts the permission activity checked below.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        session.setPermissionDenied("true"); // refused once, as MainActivity records it on resume
        MainActivity main = AppHost.start(MainActivity.class, null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName().endsWith("DexterActivity"));
        // the location settings were open when the user took the permission back: the screens start anew and get the answer
        shadowOf(main).callOnActivityResult(1123, Activity.RESULT_CANCELED, null);
        shadowOf(splash()).callOnActivityResult(1123, Activity.RESULT_CANCELED, null);
    }

    /** Taps the splash's language button; returns SelectLanguageActivity with its list laid out. */
    private static Activity openLanguages(SplashActivity splash) throws Exception {
        // the button answers with a toast until the languages are in
        assertTrue(AppHost.waitFor(() -> {
            // The click is repeated inside the wait until an activity start is queued.
            // peekNextStartedActivity does not consume it, so startNext can still take it.
            splash.findViewById(R.id.language_btn).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        }, 10000));
        Activity languages = AppHost.startNext();
        assertTrue(languages instanceof SelectLanguageActivity);
        RecyclerView list = languages.findViewById(R.id.languagesListRecyclerView);
        // RecyclerView creates its rows only when laid out. Without this measure and a 480x800
        // layout, getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return languages;
    }

    @Test
    public void languageButtonOpensTheListAndPickingOneStoresItAndAppliesTheLocale() throws Exception {
        SplashActivity splash = splash();
        Activity languages = openLanguages(splash);
        RecyclerView list = languages.findViewById(R.id.languagesListRecyclerView);
        // Two languages are listed, with English as row 0.
        assertEquals(2, list.getAdapter().getItemCount());
        View english = list.getChildAt(0);
        assertEquals("English", ((TextView) english.findViewById(R.id.tv_language)).getText().toString());
        english.findViewById(R.id.checkboxlayout).performClick();
        // Picking a row stores its index as the language and its code, and applies the locale to
        // the list activity's resources at once.
        assertEquals("0", session.getLanguage());
        assertEquals("en", session.getLanguageCode());
        assertEquals(new Locale("en"), languages.getResources().getConfiguration().locale);
        languages.findViewById(R.id.Done).performClick();
        assertTrue(languages.isFinishing());
    }

    /** Picks a language (its row in the list), then opens the phone sign-in from the splash; returns its title and button. */
    private static String signInTexts(SplashActivity splash, int row) throws Exception {
        Activity languages = openLanguages(splash);
        ((RecyclerView) languages.findViewById(R.id.languagesListRecyclerView)).getChildAt(row).findViewById(R.id.checkboxlayout).performClick();
        languages.findViewById(R.id.Done).performClick();
        // et_pass is the splash control that opens the phone sign-in; startNext builds that
        // activity so its texts can be read.
        splash.findViewById(R.id.et_pass).performClick();
        Activity signIn = AppHost.startNext();
        return ((TextView) signIn.findViewById(R.id.title)).getText() + " / " + ((TextView) signIn.findViewById(R.id.btn_continue)).getText();
    }

    @Test
    public void choosingEnglishOrArabicSwitchesTheTextsOfTheScreens() throws Exception {
        SplashActivity splash = splash();
        assertEquals("Sign in / Continue", signInTexts(splash, 0));
        // The same splash is reused, so the second call reopens the list and switches from English
        // to Arabic.
        assertEquals("تسجيل الدخول / متابعة", signInTexts(splash, 1));
    }

    @Test
    public void languageButtonWithoutLanguageListShowsTheToast() throws Exception {
        // With the server down, the sign-in controls show right away without a wait, but the
        // language list never arrives.
        AppHost.stopServer();
        SplashActivity splash = splash();
        assertTrue(shown(splash, R.id.login_controls));
        splash.findViewById(R.id.language_btn).performClick();
        assertEquals(app.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        // Nothing is queued to start, so the button only gives the internet_error toast.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void olderAppVersionGetsTheUpdateDialogFromTheLanguageAnswerToo() {
        // No session is signed in here, so the update dialog can only come from the language
        // answer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        splash();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertEquals(app.getString(R.string.update_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_description)).getText().toString());
    }
}
