/*
 * Drives a booking already accepted on the home page through tracking, contacting the driver, tips
 * and cancelling. accepted stops the server, then lets AppHost.acceptedBookingHome build the page,
 * and keeps the activity, a SessionManager over it and the server's latest booking id. Events
 * reach the app in three ways: StandInServer calls, messages PubNubHub publishes on the session's
 * channel, and Firebase pushes given straight to the messaging service. Tests poll with
 * AppHost.waitFor and read the results from views, SessionManager, private fields of
 * HomePageFragment through reflection, and the server's driver/booking answer.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvetra.utilities.PicassoMarker;
import com.dalvetra.utilities.SessionManager;
import com.evvedor.MyFirebaseMessagingService;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.HomePageFragment;
import com.teltelix.passenger.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import standin.PubNubHub;
import standin.StandInServer;

/** The accepted booking on the home page: tracking, contacting the driver, the tip and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    /**
     * A shared JUnit rule from AppHost, applied around every test in this class.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    /**
     * These are set by accepted, which every test calls first.
     */
    private Activity home;
    private SessionManager session;
    private String bid;

    private void accepted(String mobile) throws Exception {
        AppHost.stopServer();
        home = AppHost.acceptedBookingHome(mobile);
        session = new SessionManager(home);
        // The id of the booking acceptedBookingHome just made. Every StandInServer driver call and
        // every driver/booking query uses it.
        bid = StandInServer.latestBookingId();
    }

    @Test
    public void theDriverIsTrackedOnTheWayAtThePickupAndOnTheTrip() throws Exception {
        accepted("55500001");
        assertEquals("Omar Haddad", text(home, R.id.drivsnd));
        // Either wording passes, with min, mins or minutes, for example "Arriving in 3 mins".
        showsTitle("(Your driver will arrive|Arriving) in \\d+ (min|mins|minutes)");

        StandInServer.moveDriver(bid, 25.288, 51.533);
        HomePageFragment page = page();
        assertTrue(AppHost.waitFor(() -> {
            // driverMarker is read by its private field name through reflection. Renaming the
            // field breaks this at run time, not at compile time.
            PicassoMarker car = ReflectionHelpers.getField(page, "driverMarker");
            LatLng at = car.getmMarker().getPosition();
            // The car must sit within 1e-6 degrees of the position sent.
            return Math.abs(at.latitude - 25.288) < 1e-6 && Math.abs(at.longitude - 51.533) < 1e-6;
        }, 10000));
        assertTrue(AppHost.waitFor(() -> ReflectionHelpers.getField(page, "polylineFinal") != null, 10000));
        // once the ETA is known, further moves replace the ETA and drop-off markers instead of adding more
        assertTrue(AppHost.waitFor(() -> ReflectionHelpers.<Integer>getField(page, "durationOnTheWay") > 0, 10000));
        // The map's own list is kept, so reading its size later sees the markers added or removed
        // since.
        List<?> markers = ReflectionHelpers.getField(HomeMapTest.map(page), "markers");
        moveTo(page, 25.2885);
        // The size after one move must equal the size after the next, so the ETA and drop-off
        // markers are replaced rather than added.
        int shown = markers.size();
        moveTo(page, 25.289);
        assertEquals(shown, markers.size());

        StandInServer.driverArrived(bid);
        assertTrue(AppHost.waitFor(() -> text(home, R.id.Driver_on_the_way_txt).equals(home.getString(R.string.homepage_driver_arrived)), 10000));
        StandInServer.moveDriver(bid, 25.2869, 51.5335);
        // After arrival, driver moves are still stored in the session as strings, such as
        // "25.2869" and "51.5335".
        assertTrue(AppHost.waitFor(() -> "25.2869".equals(session.getLat_DOW()) && "51.5335".equals(session.getLon_DOW()), 10000));

        StandInServer.startTrip(bid);
        // Once the trip has started, the tip panel shows and cancelling is disabled.
        assertTrue(AppHost.waitFor(() -> home.findViewById(R.id.tip_layout).getVisibility() == View.VISIBLE, 10000));
        assertFalse(home.findViewById(R.id.cancel_trip).isEnabled());
        showsTitle("Reaching (your )?destination in \\d+ (min|mins|minutes)");
        StandInServer.moveDriver(bid, 25.2951, 51.5338);
        assertTrue(AppHost.waitFor(() -> "25.2951".equals(session.getLat_DOW()) && "51.5338".equals(session.getLon_DOW()), 10000));
    }

    @Test
    public void pushesMoveTheTripOnLikeTheChannel() throws Exception {
        accepted("55500002");
        // After action "7" the arrived text shows. After "8" the trip has begun and the arrived
        // flag is cleared. After "9" an invoice is raised and the trip flag is cleared.
        MyFirebaseMessagingService push = Robolectric.setupService(MyFirebaseMessagingService.class);
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("action", "7"), null));
        assertTrue(AppHost.waitFor(() -> text(home, R.id.Driver_on_the_way_txt).equals(home.getString(R.string.homepage_driver_arrived)), 10000));
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("action", "8"), null));
        assertTrue(session.isTripBegin() && !session.isDriverOnArrived());
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("action", "9"), null));
        assertTrue(session.isInvoiceRaised() && !session.isTripBegin());
    }

    @Test
    public void theDriverCanBeCalledSeenAndTheTripShared() throws Exception {
        accepted("55500003");
        home.findViewById(R.id.call_Clicked).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        // The call dialog shows the driver's number, and its OK button starts ACTION_CALL with a
        // tel: URI for it.
        assertEquals("+97455510101", text(call.getWindow().getDecorView(), R.id.tPopupText1));
        call.findViewById(R.id.bPopupOk).performClick();
        assertEquals("tel:+97455510101", started(action(Intent.ACTION_CALL)).getDataString());

        home.findViewById(R.id.Driver_Profile_Pic).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.doc));

        // The shared link is built from AppHost.PORT and the booking id. The SMS body must end
        // with "@", a newline and the link, and the email text sits in the chooser's EXTRA_INTENT.
        String link = "http://localhost:" + AppHost.PORT + "/driver/booking?bid=" + bid;
        share(R.id.SMSId);
        assertTrue(started(action(Intent.ACTION_VIEW)).getStringExtra("sms_body").endsWith("@\n" + link));
        share(R.id.EmailId);
        Intent mail = started(action(Intent.ACTION_CHOOSER)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        share(R.id.FacebookId);
        assertEquals(home.getString(R.string.send_whats_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callingWithoutTheDriversNumberSaysSo() throws Exception {
        accepted("55500004");
        // The stored booking details are republished without the mobile number. getDocPH turning
        // null shows the app took in the new details.
        JSONObject details = new JSONObject(session.getBookingReponseFromPubnub());
        details.getJSONObject("data").remove("mobile");
        PubNubHub.publish(session.getChannelName(), details.toString());
        assertTrue(AppHost.waitFor(() -> session.getDocPH() == null, 10000));
        home.findViewById(R.id.call_Clicked).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bPopupOk).performClick();
        assertEquals(home.getString(R.string.driver_num_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTipChosenOnTheTripReachesTheServer() throws Exception {
        accepted("55500005");
        StandInServer.driverArrived(bid);
        StandInServer.startTrip(bid);
        assertTrue(AppHost.waitFor(() -> home.findViewById(R.id.tip_layout).getVisibility() == View.VISIBLE, 10000));
        home.findViewById(R.id.tip_layout).performClick();
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        // Under the default tip type the list holds percentages: item 2 is "15%", and the server
        // stores it as tipPercent "15.0".
        assertEquals("15%", tips.getListView().getAdapter().getItem(2));
        shadowOf(tips).clickOnItem(2);
        assertTrue(AppHost.waitFor(() -> "Your tip has been added".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("15%", text(home, R.id.driverTip));
        assertEquals("15.0", AppHost.post("driver/booking", new JSONObject().put("bid", bid)).getJSONObject("booking").getString("tipPercent"));
    }

    @Test
    public void theTipTypeDecidesThePanelAndItsAmounts() throws Exception {
        accepted("55500006");
        // The stored details are republished as a started trip with tip_type "0"; under that type
        // the tip panel stays hidden.
        JSONObject started = new JSONObject(session.getBookingReponseFromPubnub()).put("status", "8");
        started.getJSONObject("data").put("status", "8").put("tip_type", "0");
        PubNubHub.publish(session.getChannelName(), started.toString());
        assertTrue(AppHost.waitFor(session::isTripBegin, 10000));
        assertEquals(View.GONE, home.findViewById(R.id.tip_layout).getVisibility());

        StandInServer.driverArrived(bid);
        StandInServer.startTrip(bid);
        // A trip the server starts comes with tip type "1". A republished "2" then turns the list
        // into amounts, where item 1 is "10" and is stored as tipPercent "10.0".
        assertTrue(AppHost.waitFor(() -> session.isTripBegin() && session.getTipType().equals("1"), 10000));
        started.getJSONObject("data").put("tip_type", "2");
        PubNubHub.publish(session.getChannelName(), started.toString());
        assertTrue(AppHost.waitFor(() -> session.getTipType().equals("2"), 10000));
        home.findViewById(R.id.tip_layout).performClick();
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("10", tips.getListView().getAdapter().getItem(1));
        shadowOf(tips).clickOnItem(1);
        assertTrue(AppHost.waitFor(() -> "Your tip has been added".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("10.0", AppHost.post("driver/booking", new JSONObject().put("bid", bid)).getJSONObject("booking").getString("tipPercent"));

        // A channel message with "a" set to "11" hides the tip panel again.
        PubNubHub.publish(session.getChannelName(), "{\"a\":\"11\"}");
        assertTrue(AppHost.waitFor(() -> home.findViewById(R.id.tip_layout).getVisibility() == View.GONE, 10000));
    }

    @Test
    public void cancellingAfterTheDriverArrivedTakesTheFeeAndAReason() throws Exception {
        accepted("55500007");
        StandInServer.driverArrived(bid);
        assertTrue(AppHost.waitFor(session::isDriverOnArrived, 10000));

        RecyclerView reasons = openReasons();
        // Four reasons are offered, and submitting without choosing one only warns with a toast.
        assertEquals(4, reasons.getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_reason).performClick();
        assertEquals(home.getString(R.string.select_cancel_resoanewarn), ShadowToast.getTextOfLatestToast());

        // A second pass through the cancel flow selects row 1 before submitting.
        reasons = openReasons();
        reasons.getChildAt(1).findViewById(R.id.layout_main).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_reason).performClick();
        assertTrue(AppHost.waitFor(() -> "Your booking has been cancelled".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The fee of QAR 10.00 takes the wallet from 20.00 to 10.00. Status "4" is the server's
        // value for the cancelled booking.
        assertEquals("10.00", session.getWalletBal());
        assertFalse(session.isDriverOnArrived());
        assertEquals("4", AppHost.post("driver/booking", new JSONObject().put("bid", bid)).getJSONObject("booking").getString("status"));
        // The app restarts its home page as a fresh task, and the new page no longer shows the
        // distance and time row.
        Intent restart = started(opens(MainActivity.class));
        Activity fresh = AppHost.start(MainActivity.class, restart);
        assertEquals(View.GONE, fresh.findViewById(R.id.Rl_distance_time).getVisibility());
    }

    @Test
    public void cancellingWithinTheFreeMinutesNeedsNoReason() throws Exception {
        accepted("55500008");
        // Within the free minutes, the confirm dialog's right button cancels at once, with no
        // reasons list, and the wallet stays at 20.00.
        home.findViewById(R.id.cancel_trip).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popup_body_tv) != null, 10000));
        assertEquals("Do you want to cancel this booking?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.popup_body_tv));
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        assertTrue(AppHost.waitFor(() -> "Your booking has been cancelled".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("20.00", session.getWalletBal());
        assertEquals("4", AppHost.post("driver/booking", new JSONObject().put("bid", bid)).getJSONObject("booking").getString("status"));
    }

    @Test
    public void aCancelAndAFareQuoteFailingAfterTheHomePageClosedAreDropped() throws Exception {
        accepted("55500010");
        home.findViewById(R.id.cancel_trip).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popup_body_tv) != null, 10000));
        AppHost.stopServer();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        AppHost.searchAddress(home, R.id.fare_quote_layout, 25.3255, 51.5293, "City Center Doha, Conference Centre Street, West Bay, Doha, Qatar");
        AppHost.closeActivities();
        AppHost.waitFor(() -> false, 1000);
    }

    @Test
    public void theHomePageActsOnTheWalletCardFailureAndDriverCancelMessages() throws Exception {
        accepted("55500009");
        // A message with "a" set to "55" sets the wallet to its walletAmt, here 42.50.
        PubNubHub.publish(session.getChannelName(), "{\"a\":\"55\",\"walletAmt\":\"42.50\"}");
        assertTrue(AppHost.waitFor(() -> session.getWalletBal().equals("42.50"), 10000));

        // A message with "a" set to "4" and errNum "405" is expected to bring up the card_error
        // alert.
        PubNubHub.publish(session.getChannelName(), "{\"a\":\"4\",\"errNum\":\"405\"}");
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_AlertBody) != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_AlertBody).equals(home.getString(R.string.card_error)), 10000));

        // The server cancelling for the driver shows an AlertDialog with
        // bookingtrip_cancelled_driver as its message.
        StandInServer.driverCancels(bid);
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && home.getString(R.string.bookingtrip_cancelled_driver)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
    }

    /** The driver moves north to the latitude; waits until the home page's car is there. */
    private void moveTo(HomePageFragment page, double lat) {
        // The longitude stays at 51.533. The wait uses a coarser tolerance, 1e-4, than the first
        // tracking check.
        StandInServer.moveDriver(bid, lat, 51.533);
        assertTrue(AppHost.waitFor(() -> Math.abs(((PicassoMarker) ReflectionHelpers.getField(page, "driverMarker")).getmMarker().getPosition().latitude - lat) < 1e-4, 10000));
    }

    private void showsTitle(String pattern) {
        // The wait's result is ignored. The assertion after it repeats the match with the shown
        // title as its message, so a failure reports the actual text.
        AppHost.waitFor(() -> text(home, R.id.confirmation_title).matches(pattern), 10000);
        assertTrue(text(home, R.id.confirmation_title), text(home, R.id.confirmation_title).matches(pattern));
    }

    private RecyclerView openReasons() {
        home.findViewById(R.id.cancel_trip).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popup_body_tv) != null, 10000));
        // After the driver has arrived, the confirm text must mention the QAR 10.00 fee before the
        // right button leads on to the reasons.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.popup_body_tv).contains("QAR 10.00"));
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.reasons_list);
        // The list is ready only once its adapter is set and it has laid out at least one row.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000));
        return list;
    }

    private void share(int button) {
        home.findViewById(R.id.shareNow_Clicked).performClick();
        // The latest popup window is the share menu. Clicking a share button must also dismiss it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
    }

    private HomePageFragment page() {
        // Throws an AssertionError when no HomePageFragment is attached to the home activity.
        for (Object f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePageFragment) {
                return (HomePageFragment) f;
            }
        }
        throw new AssertionError("no home page");
    }

    /** Waits for the app to start an activity that matches, passing over those started before it. */
    static Intent started(Predicate<Intent> which) {
        // The one-element array lets the lambda record the match.
        Intent[] found = {null};
        assertTrue(AppHost.waitFor(() -> {
            // Queued intents are drained until one matches, and those that don't match are
            // consumed for good. With [VIEW, CALL] queued, action(CALL) drops VIEW and returns
            // CALL.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = which.test(i) ? i : null;
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    static Predicate<Intent> action(String action) {
        return i -> action.equals(i.getAction());
    }

    /** An activity of the class; MainActivity only as a fresh task, as the app restarts its home page. */
    static Predicate<Intent> opens(Class<?> type) {
        // An intent without a component never matches. Any other class needs only a matching class
        // name.
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())
                && (type != MainActivity.class || (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // Throws ClassCastException when the id is not a TextView, and a NullPointerException when
        // the tree has no such view.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
