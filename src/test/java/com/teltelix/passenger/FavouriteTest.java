/*
 * Robolectric tests of saving the pin's address as a favourite from the home page's star, finding
 * it again in address search, and deleting it from either place. Each test signs in with its own
 * mobile number through AddressSearchTest.home. The helpers star and save drive the
 * FavAddressActivity round trip: star waits for the pin's address, taps the star and captures the
 * started screen; save fills in the name, submits, waits for the screen to finish and hands its
 * result to MainActivity with AppHost.returnResult. favourites reads the saved rows from the local
 * DatabasePickupHandler store, so the tests check what was stored as well as what the views show.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dalvetra.utilities.DatabasePickupHandler;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.FavAddressActivity;
import com.teltelix.passenger.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J8: favourite addresses saved from the pin, used and deleted. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

    /**
     * Rule shared from AppHost.CLOSING, applied around each test in this class, as in the other
     * test classes here.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    /**
     * The address the home pin shows when these tests start, as save checks; the search screen's
     * saved-address row is also looked up by this text.
     */
    private static final String MSHEIREB = "Msheireb Downtown, Msheireb Street, Doha, Qatar";

    @Test
    public void aSavedFavouriteIsMarkedListedInSearchAndDeletedThere() throws Exception {
        MainActivity main = AddressSearchTest.home("55580001");
        View home = main.findViewById(R.id.fragment_container);
        save(main, "Office");
        // After a save the star is selected and the name appears on the home page; the first
        // stored row keeps the name as its description.
        assertTrue(home.findViewById(R.id.fav_icon).isSelected());
        assertTrue(AppHost.shows(home, "Office"));
        assertEquals("Office", favourites().get(0).get_description());

        Activity search = AddressSearchTest.open(home, R.id.address_layout);
        // The search screen lists favourites in ll_saved_address; the row is matched by its full
        // address and carries the name in txv_fav_type.
        View row = AddressSearchTest.row(search.findViewById(R.id.ll_saved_address), MSHEIREB);
        assertEquals("Office", ((TextView) row.findViewById(R.id.txv_fav_type)).getText().toString());
        // Tapping the saved location asks for confirmation first, and txv_dy_record_6 confirms it;
        // the delete finishes asynchronously, so the test waits for the address_deleted toast
        // before checking that both the store and the list are empty.
        row.findViewById(R.id.relFavoriteLocations).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.shows(confirm.getWindow().getDecorView(), search.getString(R.string.delete_fav_alert)));
        confirm.findViewById(R.id.txv_dy_record_6).performClick();
        assertTrue(AppHost.waitFor(() -> search.getString(R.string.address_deleted).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(favourites().isEmpty());
        assertEquals(0, ((android.view.ViewGroup) search.findViewById(R.id.ll_saved_address)).getChildCount());
    }

    @Test
    public void anEmptyOrTakenNameIsRefused() throws Exception {
        MainActivity main = AddressSearchTest.home("55580002");
        Activity fav = star(main);
        // An empty name is refused at once with the enter_fav_address toast, so no wait is needed
        // here.
        fav.findViewById(R.id.save_btn).performClick();
        assertEquals(fav.getString(R.string.enter_fav_address), ShadowToast.getTextOfLatestToast());
        ((TextView) fav.findViewById(R.id.address_description)).setText("Home");
        fav.findViewById(R.id.save_btn).performClick();
        // A valid name closes the screen, and returnResult passes its result back to MainActivity.
        assertTrue(AppHost.waitFor(fav::isFinishing, 10000));
        AppHost.returnResult(main, fav);

        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Moving the pin off the saved address clears the star, so the next tap opens a new
        // favourite screen instead of the delete prompt a selected star gives.
        HomeMapTest.drag(home, 300, 0);
        assertTrue(AppHost.waitFor(() -> !home.getView().findViewById(R.id.fav_icon).isSelected(), 15000));
        fav = star(main);
        ((TextView) fav.findViewById(R.id.address_description)).setText("Home");
        fav.findViewById(R.id.save_btn).performClick();
        // Reusing an existing favourite's name is refused with fav_address_exist, and the store
        // still holds exactly the one favourite.
        assertEquals(fav.getString(R.string.fav_address_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, favourites().size());
    }

    @Test
    public void thePinOnASavedAddressIsMarkedAndItsStarUnsavesIt() throws Exception {
        MainActivity main = AddressSearchTest.home("55580003");
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View view = home.getView();
        View star = view.findViewById(R.id.fav_icon);
        save(main, "Gym");
        // A drag from x 300 to 0 moves the pin off the saved address, which clears the star and
        // hides the name; the reverse drag from 0 to 300 brings both back.
        HomeMapTest.drag(home, 300, 0);
        assertTrue(AppHost.waitFor(() -> !star.isSelected() && !AppHost.shows(view, "Gym"), 15000));
        HomeMapTest.drag(home, 0, 300);
        assertTrue(AppHost.waitFor(() -> star.isSelected() && AppHost.shows(view, "Gym"), 15000));

        // With the star selected, a tap asks to delete instead of opening the favourite screen;
        // done_request confirms, and the deletesuccess toast marks the end of the removal.
        star.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.shows(confirm.getWindow().getDecorView(), main.getString(R.string.deleteadd)));
        confirm.findViewById(R.id.done_request).performClick();
        assertTrue(AppHost.waitFor(() -> main.getString(R.string.deletesuccess).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(star.isSelected());
        assertTrue(favourites().isEmpty());
    }

    /** Taps the home page's star (not yet selected) once the pin has an address; returns the favourite screen. */
    static Activity star(MainActivity main) throws Exception {
        TextView address = main.findViewById(R.id.current_address);
        // The star acts on the pin's current address, so the helper waits until a resolved address
        // containing the expected city is shown before tapping.
        assertTrue(AppHost.waitFor(() -> address.getText().toString().contains("Doha"), 15000));
        main.findViewById(R.id.fav_icon).performClick();
        // AppHost.startNext gives the activity the tap asked to start; the instanceof check fails
        // the test if any other screen was launched.
        Activity fav = AppHost.startNext();
        assertTrue(fav instanceof FavAddressActivity);
        return fav;
    }

    /** Saves the pin's address (Msheireb) as a favourite with this name and goes back home. */
    static void save(MainActivity main, String name) throws Exception {
        Activity fav = star(main);
        assertTrue(AppHost.shows(fav.getWindow().getDecorView(), MSHEIREB));
        ((TextView) fav.findViewById(R.id.address_description)).setText(name);
        fav.findViewById(R.id.save_btn).performClick();
        assertTrue(AppHost.waitFor(fav::isFinishing, 10000));
        AppHost.returnResult(main, fav);
    }

    /**
     * Reads the favourites from the app's local store through a new DatabasePickupHandler on the
     * Robolectric application, without going through any screen.
     */
    static java.util.List<com.dalvetra.utilities.DB_Fav_Locations> favourites() {
        return new DatabasePickupHandler(RuntimeEnvironment.getApplication()).getFavAddress();
    }
}
