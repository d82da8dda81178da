/*
 * Robolectric tests that hand data messages to MyFirebaseMessagingService and check what the app
 * does with each action code. The checks cover stored session fields, the notification posted with
 * id 1, analytics events, the activities started, and the alerts shown on the home page. setUp
 * starts the server, grants permissions and a location, and keeps the application and a
 * SessionManager built on it. push turns key/value pairs into a RemoteMessage for a freshly set-up
 * service, and openHome goes from SplashActivity to MainActivity until the home page reports that
 * it is visible. Every test except the signed-out one signs in through AppHost before pushing.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.dalvetra.utilities.SessionManager;
import com.evvedor.MyFirebaseMessagingService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.HomePageFragment;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/** J27 push messages through the app's FCM service, and the home page's pending-notification check. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    private Application app;
    /**
     * Built on the application context, so its getters show what the service stored without any
     * activity running.
     */
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissionsAndLocation(25.2854, 51.531);
        app = RuntimeEnvironment.getApplication();
        session = new SessionManager(app);
    }

    /** The push host hands the service a data message: action, payload and the other pairs. */
    private static void push(String... pairs) {
        // Arguments alternate key, value. An odd count throws at pairs[i + 1], and a repeated key
        // keeps its last value.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        // Each push builds a new service with Robolectric.setupService, so no state carries over
        // in the service object between pushes.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data, null));
        AppHost.waitFor(() -> true, 0);
    }

    private Notification notification() {
        // Reads notification id 1 from the shadow manager; the result is null when nothing was
        // posted under that id, which the signed-out test checks.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Starts from the launcher with the stored session and follows the app to the home page. */
    private static MainActivity openHome(Intent splashIntent) throws Exception {
        // The splash intent can be a notification's saved tap intent, so a tap on the notification
        // can be replayed through the launcher.
        SplashActivity splash = AppHost.start(SplashActivity.class, splashIntent);
        assertTrue(AppHost.waitFor(splash::isFinishing, 10000));
        // The cast fails if the splash hands off to any activity other than MainActivity.
        MainActivity main = (MainActivity) AppHost.startNext();
        assertTrue(AppHost.waitFor(HomePageFragment::visibleStatus, 10000));
        return main;
    }

    @Test
    public void bookingCancelledUpdatesTheWalletAndTellsTheHomePage() throws Exception {
        AppHost.signIn("55502001", "Aisha");
        openHome(new Intent());
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // Events recorded after the push start at index before, so the first new event is read
        // there.
        int before = analytics.events.size();
        push("action", "10", "payload", "Your booking was cancelled", "r", "2", "walletAmt", "35.00");
        // The walletAmt pair of the push is stored as the wallet balance.
        assertEquals("35.00", session.getWalletBal());
        assertTrue(AppHost.waitFor(() -> analytics.events.size() > before, 10000));
        assertEquals("BookingCancelled", analytics.events.get(before).getValue().getString("item_category"));
        assertEquals("Your booking was cancelled", shadowOf(notification()).getContentText().toString());
    }

    @Test
    public void adminMessageIsKeptAndShownOnTheHomePageFromItsNotification() throws Exception {
        AppHost.signIn("55502002", "Noor");
        // No activity is open when this message arrives; the message is kept in the session and
        // reached again through the notification.
        push("action", "420", "payload", "The airport road is closed tonight");
        assertEquals("The airport road is closed tonight", session.getPushMessageFromAdmin());
        // The notification's content intent keeps the action code, and opening home with it must
        // show the message in notification_layout.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals("420", tap.getStringExtra("action"));
        MainActivity main = openHome(tap);
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.notification_layout).getVisibility() == View.VISIBLE, 10000));
        assertEquals("The airport road is closed tonight",
                ((TextView) main.findViewById(R.id.notification_content)).getText().toString());
    }

    @Test
    public void adminMessageAndACancellationAwayFromHomeShowOnReturningHome() throws Exception {
        AppHost.signIn("55502005", "Maha");
        MainActivity main = openHome(new Intent());
        push("action", "420", "payload", "Corniche Street is closed tonight");
        // A message that arrives while home is visible must appear after the screen is left and
        // resumed.
        AppHost.leaveAndReturn(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_layout).getVisibility());
        assertEquals("Corniche Street is closed tonight", ((TextView) main.findViewById(R.id.notification_content)).getText().toString());

        // Tapping the container leaves the home page, so the next cancellation push arrives while
        // home is not showing.
        main.findViewById(R.id.container).performClick();
        assertTrue(AppHost.waitFor(() -> !HomePageFragment.visibleStatus(), 10000));
        push("action", "10", "payload", "Your booking was cancelled", "r", "2", "walletAmt", "35.00");
        // The cancellation must start MainActivity again, which then shows the driver-cancelled
        // dialog.
        Activity home = AppHost.startNext();
        assertTrue(home instanceof MainActivity);
        assertTrue(AppHost.waitFor(() -> AppHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                home.getString(R.string.bookingtrip_cancelled_driver)), 10000));
        // Once that dialog has been shown, the stored cancellation message is emptied.
        assertEquals("", session.getDriverCancellationMesssage());
    }

    @Test
    public void bookingCancelledWhileTheAppIsInTheBackgroundWaitsForItsReturn() throws Exception {
        AppHost.signIn("55502006", "Huda");
        // The only running process listed is this app at IMPORTANCE_CACHED, so the service finds
        // the app in the background.
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(away));
        push("action", "10", "payload", "Your booking was cancelled", "r", "2", "walletAmt", "35.00");
        // In the background no activity is started; instead the cancellation text is stored for
        // the app's next return.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Your booking was cancelled", session.getDriverCancellationMesssage());
    }

    @Test
    public void aCardFailureShowsOneAlertAndAfterItsOkALaterDriverCancellationShows() throws Exception {
        JSONObject user = AppHost.signIn("55502007", "Salma");
        MainActivity main = openHome(new Intent());
        push("action", "4", "payload", "Your card was declined");
        // Exactly one alert with the payload text; a duplicate would make the count 2.
        assertEquals(1, alerts("Your card was declined"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();

        // A live booking made through the server, then accepted and cancelled by the driver
        // through StandInServer, leaves a driver cancellation for the home page to find when it
        // resumes.
        String bid = AppHost.post("liveBooking", new JSONObject().put("ent_sess_token", user.getString("token"))
                .put("ent_lat", "25.2854").put("ent_long", "51.531").put("ent_addr_line1", "Corniche")).getString("BookingId");
        StandInServer.acceptBooking(bid);
        StandInServer.driverCancels(bid);
        AppHost.leaveAndReturn(main);
        assertTrue(AppHost.waitFor(() -> alerts(main.getString(R.string.bookingtrip_cancelled_driver)) == 1, 10000));
    }

    /** How many of the app's one-button alerts show the text. */
    private static int alerts(String body) {
        // Counts every shown dialog, not only the latest, so a second copy of an alert is caught.
        // Dialogs that are hidden or have no tv_AlertBody, such as progress dialogs, are skipped.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(R.id.tv_AlertBody);
            if (d.isShowing() && text != null && text.getText().toString().equals(body)) n++;
        }
        return n;
    }

    @Test
    public void forcedLogoutEndsTheSessionAndOpensSplashWithSignIn() throws Exception {
        // Both action codes must log the user out. The loop signs in again each round because the
        // previous push ended the session.
        for (String action : new String[]{"12", "111"}) {
            AppHost.signIn("55502003", "Reem");
            push("action", action, "payload", "You have been logged out");
            assertFalse(session.isLoggedIn());
            assertEquals("You have been logged out", shadowOf(notification()).getContentText().toString());
            Activity splash = AppHost.startNext();
            assertTrue(splash instanceof SplashActivity);
            // The splash started after the forced logout must show its login controls.
            assertTrue(AppHost.waitFor(() -> splash.findViewById(R.id.login_controls).getVisibility() == View.VISIBLE, 10000));
        }
    }

    @Test
    public void messageWhileSignedOutIsDropped() {
        // No sign-in came before this push, so it runs with no session and must store nothing and
        // post no notification.
        push("action", "425", "payload", "Credit added", "walletAmt", "50.00");
        assertEquals("", session.getPushMessageFromAdmin());
        assertEquals("", session.getWalletBal());
        assertNull(notification());
    }

    @Test
    public void homePageShowsTheDriverCancelledBookingItWasNotToldOf() throws Exception {
        // The booking is cancelled on the server before the app opens, so no push ever announces
        // it.
        JSONObject user = AppHost.signIn("55502004", "Lina");
        JSONObject booking = AppHost.post("liveBooking", new JSONObject().put("ent_sess_token", user.getString("token"))
                .put("ent_lat", "25.2854").put("ent_long", "51.531").put("ent_addr_line1", "Corniche"));
        String bid = booking.getString("BookingId");
        StandInServer.acceptBooking(bid);
        StandInServer.driverCancels(bid);
        MainActivity main = openHome(new Intent());
        // The home page must find the cancellation on its own and show the alert.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.bookingtrip_cancelled_driver),
                ((TextView) alert.findViewById(R.id.tv_AlertBody)).getText().toString());
        alert.findViewById(R.id.tv_yes).performClick();
        JSONObject token = new JSONObject().put("ent_sess_token", user.getString("token"));
        // After OK the server must report status "0" from checkAppointmentNotifyPending. A request
        // that throws counts as not yet, so the wait keeps polling rather than failing.
        assertTrue(AppHost.waitFor(() -> {
            try {
                return AppHost.post("checkAppointmentNotifyPending", token).getString("status").equals("0");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }
}
