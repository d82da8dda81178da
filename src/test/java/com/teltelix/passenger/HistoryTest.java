/*
 * Robolectric tests of the booking history, which is opened from the navigation drawer. Each test
 * signs in, creates bookings by posting to liveBooking with its session token, moves them into
 * states with StandInServer calls, then opens the history and inspects the RecyclerView of each
 * BookingHistoryTabFragment. list finds a tab's list by the fragment's TAB argument, and row finds
 * a row by the booking id that ends its booking_id text. state asks the server for a booking's
 * stateCode, so the tests check what the server holds as well as what the screen shows. session
 * must be set after signIn and before book or state, because both read its token.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.SessionManager;
import com.teltelix.passenger.main.BookingHistoryTabFragment;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.TripHistoryInfo;
import com.teltelix.passenger.main.WalletHistoryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.StandInServer;

/** J21: the booking history from the drawer, its tabs by booking state, paging, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    /**
     * Set by each test right after signing in; book and state dereference it, so calling them
     * before it is set throws a NullPointerException.
     */
    private SessionManager session;

    /** A booking made on the stand-in server as the booking screens would; later: empty for now. */
    private String book(String later) throws Exception {
        // Pickup and drop coordinates are fixed, and the returned BookingId is the key for the
        // StandInServer calls and the row lookups. An empty ent_later_dt books for now, while the
        // tests pass a date one day ahead to make an upcoming booking.
        return AppHost.post("liveBooking", new JSONObject().put("ent_sess_token", session.getSessionToken())
                .put("ent_lat", 25.2854).put("ent_long", 51.531).put("ent_addr_line1", "Corniche")
                .put("ent_drop_addr_line1", "Souq Waqif").put("ent_drop_lat", 25.2867).put("ent_drop_long", 51.5333)
                .put("ent_later_dt", later)).getString("BookingId");
    }

    /**
     * Opens the history as a user would, through the drawer's booking_history item, then waits up
     * to 10 s for the past tab's list ("2") to be shown.
     */
    private MainActivity openHistory() throws Exception {
        MainActivity main = AppHost.startMain();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.booking_history, 0);
        AppHost.waitFor(() -> list(main, "2") != null, 10000);
        return main;
    }

    /** The list of a tab: "1" upcoming, "2" past, "3" cancelled; null while it is not shown. */
    private static RecyclerView list(MainActivity main, String tab) {
        // Only fragments that currently have a view count, which is how a tab that is not created,
        // or has been torn down, yields null.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof BookingHistoryTabFragment && f.getView() != null && tab.equals(f.getArguments().getString("TAB")))
                return f.getView().findViewById(R.id.recyclerview);
        return null;
    }

    private static View row(RecyclerView list, String bid) {
        // Matches on the suffix after a space, so a booking_id text ending in " 12" does not match
        // bid "2"; only rows laid out as children are searched, so a row scrolled out of view
        // gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView id = list.getChildAt(i).findViewById(R.id.booking_id);
            if (id.getText().toString().endsWith(" " + bid)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void historySplitsByStateAndCancelsAnUpcomingBooking() throws Exception {
        AppHost.signIn("55512001", "Test Passenger");
        session = new SessionManager(RuntimeEnvironment.getApplication());
        // done runs the whole trip, dropped is accepted and then cancelled by the driver, and
        // later is booked 86,400,000 ms (24 h) ahead, so each of the three tabs gets one booking.
        String done = book("");
        StandInServer.acceptBooking(done);
        StandInServer.driverArrived(done);
        StandInServer.startTrip(done);
        StandInServer.endTrip(done);
        String dropped = book("");
        StandInServer.acceptBooking(dropped);
        StandInServer.driverCancels(dropped);
        String later = book(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L)));

        MainActivity main = openHistory();
        RecyclerView upcoming = list(main, "1"), past = list(main, "2");
        // One booking each in upcoming and past; the driver-cancelled booking is in neither list.
        assertEquals(1, upcoming.getAdapter().getItemCount());
        assertEquals(1, past.getAdapter().getItemCount());

        // a past trip opens its details
        row(past, done).performClick();
        // The tap only requests TripHistoryInfo; Robolectric records the intent without starting
        // it, so the test checks the target class and the BOOKING_ID extra.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(TripHistoryInfo.class.getName(), details.getComponent().getClassName());
        assertEquals(done, details.getStringExtra("BOOKING_ID"));

        // a cancelled one shows its fee
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // The third tab's fragment is created when it is selected, so its list is looked up only
        // after the wait.
        AppHost.waitFor(() -> list(main, "3") != null, 10000);
        RecyclerView cancelled = list(main, "3");
        assertEquals(1, cancelled.getAdapter().getItemCount());
        row(cancelled, dropped).performClick();
        Dialog fee = ShadowDialog.getLatestDialog();
        // A driver's cancel shows as having no cancellation fee; tv_ok closes the summary.
        assertEquals(main.getString(R.string.lbl_no_cancellation_fee), ((TextView) fee.findViewById(R.id.cancel_fee)).getText().toString());
        fee.findViewById(R.id.tv_ok).performClick();

        // an upcoming one is cancelled with a reason
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        AppHost.waitFor(() -> true, 100);
        row(upcoming, later).performClick();
        // The first dialog is a confirmation; its tv_ok opens the reasons dialog, whose list fills
        // asynchronously, hence the wait for children.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        RecyclerView reasonList = reasons.findViewById(R.id.reasons_list);
        assertTrue(AppHost.waitFor(() -> reasonList.getChildCount() > 0, 10000));
        // Picks the second reason, so at least two must be listed, then submits; the booking
        // leaves the upcoming list and the server records state "4", the passenger-cancel code.
        reasonList.getChildAt(1).findViewById(R.id.layout_main).performClick();
        reasons.findViewById(R.id.submit_reason).performClick();
        assertTrue(AppHost.waitFor(() -> upcoming.getAdapter().getItemCount() == 0, 10000));
        assertEquals("4", state(later));
    }

    /** Taps an upcoming booking and confirms the prompt; returns the dialog of the reasons. */
    private static Dialog reasons(RecyclerView upcoming, String bid) {
        row(upcoming, bid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Submit before the reasons are in sends nothing; a cancel the server refuses keeps the booking. */
    @Test
    public void aCancelNotSentOrRefusedKeepsTheBooking() throws Exception {
        AppHost.signIn("55512003", "Test Passenger");
        session = new SessionManager(RuntimeEnvironment.getApplication());
        String later = book(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L)));
        MainActivity main = openHistory();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        AppHost.waitFor(() -> true, 100);
        RecyclerView upcoming = list(main, "1");
        Dialog early = reasons(upcoming, later);
        // Submitting before any reason is chosen must send nothing: the wait is only for the
        // reasons adapter to appear, and the server still reports state "1" for the booking.
        early.findViewById(R.id.submit_reason).performClick();
        assertTrue(AppHost.waitFor(() -> ((RecyclerView) early.findViewById(R.id.reasons_list)).getAdapter() != null, 10000));
        assertEquals("1", state(later));

        // cancelled meanwhile on another device
        AppHost.post("cancelAppointmentRequest", new JSONObject().put("ent_sess_token", session.getSessionToken()).put("ent_booking_id", later));
        Dialog again = reasons(upcoming, later);
        RecyclerView reasonList = again.findViewById(R.id.reasons_list);
        assertTrue(AppHost.waitFor(() -> reasonList.getChildCount() > 0, 10000));
        reasonList.getChildAt(0).findViewById(R.id.layout_main).performClick();
        again.findViewById(R.id.submit_reason).performClick();
        // The refusal appears as the server's message in a toast, and the upcoming list still
        // holds its one booking.
        assertTrue(AppHost.waitFor(() -> "This booking can no longer be cancelled here".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, upcoming.getAdapter().getItemCount());
    }

    /** A row recycled from a trip with a driver's photo to one without shows no photo. */
    @Test
    public void aRecycledRowDropsThePreviousPhoto() throws Exception {
        AppHost.signIn("55512004", "Test Passenger");
        session = new SessionManager(RuntimeEnvironment.getApplication());
        // Eight bookings that no driver takes plus one accepted and then driver-cancelled booking
        // fill the cancelled tab past one screen; only dropped had a driver, so only its row has a
        // photo.
        for (int i = 0; i < 8; i++) StandInServer.allDriversBusy(book(""));
        String dropped = book("");
        StandInServer.acceptBooking(dropped);
        StandInServer.driverCancels(dropped);
        MainActivity main = openHistory();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        AppHost.waitFor(() -> list(main, "3") != null, 10000);
        RecyclerView cancelled = list(main, "3");
        ImageView photo = row(cancelled, dropped).findViewById(R.id.imahisdriver);
        // The photo must load before any scrolling, so a recycled row would still hold it if it
        // were not cleared.
        assertTrue(AppHost.waitFor(() -> photo.getDrawable() != null, 10000));
        // Seven scrolls of 250 px each; after each one, every laid-out row other than dropped's
        // must have no drawable in imahisdriver.
        for (int step = 0; step < 7; step++) {
            cancelled.scrollBy(0, 250);
            for (int i = 0; i < cancelled.getChildCount(); i++)
                if (!((TextView) cancelled.getChildAt(i).findViewById(R.id.booking_id)).getText().toString().endsWith(" " + dropped))
                    assertNull(((ImageView) cancelled.getChildAt(i).findViewById(R.id.imahisdriver)).getDrawable());
        }
    }

    /** The booking's state code as the server now lists it. */
    private String state(String bid) throws Exception {
        // Only page "0" of the server's list is read, so a booking that falls beyond the first
        // page gives null.
        org.json.JSONArray all = AppHost.post("getSlaveAppointments", new JSONObject()
                .put("ent_sess_token", session.getSessionToken()).put("ent_page_index", "0")).getJSONArray("appointments");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("bid").equals(bid))
                return all.getJSONObject(i).getJSONObject("invoice").getString("stateCode");
        return null;
    }

    /**
     * The tabs by state code: a passenger's cancel (4) and a booking no driver took (10, listed as 5)
     * are cancelled, a trip under way (6) is past; scrolling to the end of a list brings the next page.
     */
    @Test
    public void otherStatesAndTheNextPage() throws Exception {
        AppHost.signIn("55512002", "Test Passenger");
        session = new SessionManager(RuntimeEnvironment.getApplication());
        // mine is cancelled by the passenger through cancelAppointment with a reason, which gives
        // state 4.
        String mine = book("");
        AppHost.post("cancelAppointment", new JSONObject().put("ent_sess_token", session.getSessionToken())
                .put("ent_booking_id", mine).put("ent_reason", "I changed my plans"));
        // Twenty bookings with no driver plus mine make 21 cancelled items across several pages;
        // underWay is only accepted, yet it is listed under past.
        for (int i = 0; i < 20; i++) StandInServer.allDriversBusy(book(""));
        String underWay = book("");
        StandInServer.acceptBooking(underWay);

        MainActivity main = openHistory();
        assertEquals(0, list(main, "1").getAdapter().getItemCount());
        RecyclerView past = list(main, "2");
        assertNotNull(row(past, underWay));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        AppHost.waitFor(() -> list(main, "3") != null, 10000);
        RecyclerView cancelled = list(main, "3");
        // The counts after the first load and each scroll to the end are 9, 19 and 21, and 21
        // covers every cancelled booking; the third scroll reaches the end, where mine's row must
        // be laid out.
        assertEquals(9, cancelled.getAdapter().getItemCount());
        cancelled.scrollBy(0, 100000);
        assertTrue(AppHost.waitFor(() -> cancelled.getAdapter().getItemCount() == 19, 10000));
        cancelled.scrollBy(0, 100000);
        assertTrue(AppHost.waitFor(() -> cancelled.getAdapter().getItemCount() == 21, 10000));
        cancelled.scrollBy(0, 100000);
        AppHost.waitFor(() -> true, 300);
        assertNotNull(row(cancelled, mine));
        // no driver, no picture: the summary still opens
        row(cancelled, mine).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_booking_id)).getText().toString().endsWith(" " + mine));

        // after the paging, the wallet history still shows its first page and a refresh the list's first page
        WalletHistoryActivity wallet = AppHost.start(WalletHistoryActivity.class, null);
        assertTrue(AppHost.waitFor(() -> !WalletTest.counts(wallet).isEmpty() && WalletTest.counts(wallet).get(0) == 1, 10000));
        // The com.ziride.bookingrefesh broadcast rebuilds the history: the wait needs a past list
        // that is a different RecyclerView instance from past and still holds underWay.
        main.sendBroadcast(new Intent("com.ziride.bookingrefesh"));
        assertTrue(AppHost.waitFor(() -> list(main, "2") != null && list(main, "2") != past && row(list(main, "2"), underWay) != null, 10000));
    }
}
