/*
 * Drives the home page of a signed-in MainActivity under Robolectric. The tests open the address
 * search screen from the pickup or the drop control, type into atv_places and tap a result row,
 * then hand the finished screen's result back with AppHost.returnResult. Each test begins with
 * home, which starts AppHost's server, sets a fixed location and signs in with a mobile number
 * used by no other test. The helpers fit together: open taps a control and starts the next screen,
 * type replaces the query, pick waits for a row with the exact place name and taps it, and row
 * does the scan. Answers arrive asynchronously, so every check on them goes through
 * AppHost.waitFor with a timeout.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.ManualDropoffActivity;
import com.teltelix.passenger.main.SearchAddressGooglePlacesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J7: searching an address for the pickup or the drop. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {

    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    @Test
    public void aDropFoundBySearchComesBackToTheHomePageWithItsFare() throws Exception {
        MainActivity main = home("55570001");
        View home = main.findViewById(R.id.fragment_container);
        Activity search = open(home, R.id.relative_Dropoff_Location);
        // The drop control must pass the entercurrent string as the chooser extra.
        assertEquals(main.getString(R.string.entercurrent), search.getIntent().getStringExtra("chooser"));

        type(search, "pearl");
        pick(search, "The Pearl-Qatar");
        assertEquals("25.3693", shadowOf(search).getResultIntent().getStringExtra("LATITUDE_SEARCH"));
        AppHost.returnResult(main, search);
        assertTrue(AppHost.shows(home, "The Pearl-Qatar, Porto Arabia, The Pearl, Doha, Qatar"));
        TextView fare = home.findViewById(R.id.Fare_Quote);
        // The pattern needs QAR, a space, digits and exactly two decimals: "QAR 45.50" matches,
        // while "QAR 45.5" and "QAR 45" do not.
        assertTrue(AppHost.waitFor(() -> fare.getText().toString().matches("QAR \\d+\\.\\d\\d"), 10000));
    }

    @Test
    public void aPickupAsksTheFareOnlyOnceADropIsSetAndRecentPicksAreListed() throws Exception {
        MainActivity main = home("55570002");
        View home = main.findViewById(R.id.fragment_container);
        TextView fare = home.findViewById(R.id.Fare_Quote);

        Activity search = open(home, R.id.address_layout);
        type(search, "katara");
        pick(search, "Katara Cultural Village");
        AppHost.returnResult(main, search);
        assertTrue(AppHost.shows(home, "Katara Cultural Village, Lusail Street, Katara, Doha, Qatar"));
        // With no drop set yet, choosing a pickup must not open the fare progress dialog.
        assertFalse(fareAsked());

        search = open(home, R.id.relative_Dropoff_Location);
        type(search, "pearl");
        pick(search, "The Pearl-Qatar");
        AppHost.returnResult(main, search);
        assertTrue(AppHost.waitFor(() -> fare.getText().toString().startsWith("QAR "), 10000));
        // Kept so the later pickup change can be shown to give a different quote.
        String katara = fare.getText().toString();

        search = open(home, R.id.address_layout);
        // The earlier pick must already be in the list before anything is typed.
        assertTrue(row(search.findViewById(R.id.ll_recent_address), "Katara Cultural Village") != null);
        type(search, "souq waqif");
        pick(search, "Souq Waqif");
        AppHost.returnResult(main, search);
        // Checked straight after the result returns, while the fare request's dialog is still
        // showing.
        assertTrue(fareAsked());
        assertTrue(AppHost.waitFor(() -> fare.getText().toString().startsWith("QAR ") && !fare.getText().toString().equals(katara), 10000));

        // after a search: a search row whose place cannot be fetched gives no other place, a recent pick gives itself
        Activity again = open(home, R.id.address_layout);
        ViewGroup rows = again.findViewById(R.id.ll_recent_address);
        type(again, "pearl");
        assertTrue(AppHost.waitFor(() -> row(rows, "The Pearl-Qatar") != null, 10000));
        // Stopped only once the search row is listed, so the list came from the server and the
        // request behind the tap has no server to reach.
        AppHost.stopServer();
        row(rows, "The Pearl-Qatar").findViewById(R.id.favLocation_layout).performClick();
        // A false result here means isFinishing stayed false for the whole 2000 ms, so the tap
        // closed nothing.
        assertFalse(AppHost.waitFor(again::isFinishing, 2000));
        // Restarted before the next pick, so only the tapped search row met the stopped server.
        AppHost.startServer();
        pick(again, "Katara Cultural Village");
        assertEquals("Katara Cultural Village, Lusail Street, Katara, Doha, Qatar", shadowOf(again).getResultIntent().getStringExtra("SearchAddress"));
    }

    @Test
    public void typedLetterByLetterEachAnswerReplacesTheLastAndATapGivesItsPlace() throws Exception {
        MainActivity main = home("55570004");
        Activity search = open(main.findViewById(R.id.fragment_container), R.id.relative_Dropoff_Location);
        ViewGroup rows = search.findViewById(R.id.ll_recent_address);
        type(search, "V");
        assertTrue(AppHost.waitFor(() -> row(rows, "Qatar University") != null, 10000));
        // Set one after another without waiting, so answers to earlier prefixes can still arrive
        // after later ones are typed.
        for (String typed : new String[]{"Vi", "Vil", "Vill"}) {
            type(search, typed);
        }
        // The row that "V" brought must disappear once the later text's answer replaces the list.
        assertTrue(AppHost.waitFor(() -> row(rows, "Qatar University") == null, 10000));
        pick(search, "Villaggio Mall");
        assertEquals("25.2602", shadowOf(search).getResultIntent().getStringExtra("LATITUDE_SEARCH"));
    }

    @Test
    public void aManualPinReturnsItsAddressOnceFetched() throws Exception {
        MainActivity main = home("55570003");
        View home = main.findViewById(R.id.fragment_container);
        Activity search = open(home, R.id.relative_Dropoff_Location);
        search.findViewById(R.id.manual_layout).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only created here, not started, so the taps below run while the screen has no location.
        ActivityController<ManualDropoffActivity> screen = AppHost.track(Robolectric.buildActivity(ManualDropoffActivity.class, intent).create());
        Activity manual = screen.get();
        TextView address = manual.findViewById(R.id.show_address_view);
        // With no address fetched yet, this button only shows the waiting toast and does not
        // finish the screen.
        manual.findViewById(R.id.btnCancelManuallocation).performClick();
        assertEquals("Fetching location, please wait", ShadowToast.getTextOfLatestToast());
        manual.findViewById(R.id.current_location_button).performClick(); // before any location update
        assertFalse(manual.isFinishing());
        // Completing the lifecycle lets the location set in home (25.2866, 51.5264) reach the
        // screen, and the test waits up to 15 s for its address.
        screen.start().postCreate(null).resume().visible();

        assertTrue(AppHost.waitFor(() -> address.getText().length() > 0, 15000));
        assertEquals("Msheireb Downtown, Msheireb Street, Doha, Qatar", address.getText().toString());
        manual.findViewById(R.id.btnCancelManuallocation).performClick();
        // The search screen must finish as soon as it gets the manual result, and then pass that
        // result on to the home page.
        AppHost.returnResult(search, manual);
        assertTrue(search.isFinishing());
        AppHost.returnResult(main, search);
        assertTrue(AppHost.shows(home, "Msheireb Downtown, Msheireb Street, Doha, Qatar"));
    }

    /**
     * Starts AppHost's server, grants permissions with the fixed position 25.2866, 51.5264 and
     * returns a home page signed in as the given mobile, such as 55570001.
     */
    static MainActivity home(String mobile) throws Exception {
        AppHost.startServer();
        AppHost.grantPermissionsAndLocation(25.2866, 51.5264);
        return AppHost.signedInHome(mobile);
    }

    /** Taps a control of the home page and starts the search screen it asks for. */
    static Activity open(View home, int id) throws Exception {
        home.findViewById(id).performClick();
        Activity search = AppHost.startNext();
        // Fails at once if the control started any other screen.
        assertTrue(search instanceof SearchAddressGooglePlacesActivity);
        return search;
    }

    /**
     * Replaces the whole text rather than appending, so calling it with "Vil" after "Vi" leaves
     * "Vil", not "ViVil".
     */
    static void type(Activity search, String text) {
        ((TextView) search.findViewById(R.id.atv_places)).setText(text);
    }

    /** Waits for the row of the place in the list and taps it; the screen closes with the place. */
    static void pick(Activity search, String place) {
        ViewGroup rows = search.findViewById(R.id.ll_recent_address);
        // A one-element array, because the lambda can only capture effectively final locals and
        // still needs to hand out the found row.
        View[] row = {null};
        assertTrue(AppHost.waitFor(() -> (row[0] = row(rows, place)) != null, 10000));
        // Taps the favLocation_layout inside the row rather than the row itself, then allows up to
        // 10 s for the screen to finish.
        row[0].findViewById(R.id.favLocation_layout).performClick();
        assertTrue(AppHost.waitFor(search::isFinishing, 10000));
    }

    /**
     * Returns the first child whose txv_address_item text equals place exactly, so "The Pearl"
     * does not match "The Pearl-Qatar". Returns null when nothing matches, an empty list included.
     */
    static View row(ViewGroup rows, String place) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.txv_address_item);
            if (name.getText().toString().equals(place)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The fare request shows its progress dialog at once. */
    static boolean fareAsked() {
        // Only the latest dialog counts: it must be a ProgressDialog that is still showing, so any
        // other dialog, or one already dismissed, gives false.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }
}
