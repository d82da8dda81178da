/*
 * Robolectric tests of the home page's map: moving the pin with simulated drags, the address and
 * vehicle types that follow, the traffic, satellite and my-location buttons, the out-of-area
 * state, and the pickup on the confirmation screen. Each test starts the server and grants
 * permissions with a fixed device location before signing in to the home page. map and drag are
 * shared helpers, also used by FavouriteTest, that reach the SupportMapFragment inside the home
 * fragment. A pin move's results arrive asynchronously, so the assertions wait on the address text
 * or button state.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J6: the home map, its pin and its tools. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    @Test
    public void movingThePinGivesItsAddressTheTypesAndDriversAndTheMapToolsWork() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissionsAndLocation(25.2866, 51.5264);
        MainActivity main = AppHost.signedInHome("55560001");
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View view = home.getView();
        TextView address = view.findViewById(R.id.current_address);
        GoogleMap map = map(home);

        // A drag from x 300 to 0 moves the camera; the new address, four vehicle types and an
        // enabled now_button all arrive afterwards, hence the waits.
        drag(home, 300, 0);
        assertTrue(AppHost.waitFor(() -> address.getText().toString().equals("Souq Waqif, Al Souq, Doha, Qatar"), 15000));
        LinearLayout types = view.findViewById(R.id.allTypeLinearLayout);
        assertTrue(AppHost.waitFor(() -> types.getChildCount() == 4 && view.findViewById(R.id.now_button).isEnabled(), 15000));
        assertTrue(AppHost.shows(types, "Comfort"));

        // Traffic is read from the map object itself; the satellite button toggles between hybrid
        // and normal, so two taps restore the starting type.
        view.findViewById(R.id.traffic_button).performClick();
        assertTrue(map.isTrafficEnabled());
        view.findViewById(R.id.currenct_satellite_button).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        view.findViewById(R.id.currenct_satellite_button).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // The location button recentres on the granted location, so the first address comes back
        // and the camera latitude matches 25.2866 within 1e-6.
        view.findViewById(R.id.currenct_location_button).performClick();
        assertTrue(AppHost.waitFor(() -> address.getText().toString().equals("Msheireb Downtown, Msheireb Street, Doha, Qatar"), 15000));
        assertEquals(25.2866, map.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void outsideTheServiceAreaTheSnackbarShowsAndNowIsOff() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissionsAndLocation(25.6839, 51.5058);
        MainActivity main = AppHost.signedInHome("55560002");
        View decor = main.getWindow().getDecorView();
        // The granted position lies outside the service area: the not_available_area message
        // appears, now_button stays disabled, and later_button opens no date picker.
        assertTrue(AppHost.waitFor(() -> AppHost.shows(decor, main.getString(R.string.not_available_area)), 15000));
        assertFalse(decor.findViewById(R.id.now_button).isEnabled());
        decor.findViewById(R.id.later_button).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void theCameraSettlingAfterTheHomePageClosedIsDropped() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissionsAndLocation(25.2866, 51.5264);
        MainActivity main = AppHost.signedInHome("55560004");
        Fragment home = AppHost.shown(main);
        TextView address = home.getView().findViewById(R.id.current_address);
        drag(home, 300, 0);
        assertTrue(AppHost.waitFor(() -> address.getText().toString().equals("Souq Waqif, Al Souq, Doha, Qatar"), 15000));
        // The location button starts a camera move; all activities are closed right away, and the
        // 1 s idle lets that move settle after the home page is gone, so the test passes if
        // nothing throws.
        home.getView().findViewById(R.id.currenct_location_button).performClick();
        AppHost.closeActivities();
        AppHost.waitFor(() -> false, 1000);
    }

    @Test
    public void atOldDohaPortThePinShowsItsFirstAddressAndABookingCarriesIt() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissionsAndLocation(25.2960, 51.5440);
        MainActivity main = AppHost.signedInHome("55560003");
        TextView address = main.findViewById(R.id.current_address);
        String port = "Old Doha Port, Mina District, Doha, Qatar";
        // The first address reported for the start point must be shown within 8 s, and the
        // booking's addr1 must later carry the same text.
        assertTrue(AppHost.waitFor(() -> address.getText().toString().equals(port), 8000));
        AppHost.waitFor(() -> main.findViewById(R.id.now_button).isEnabled(), 15000);
        // Picks a drop-off through address search and waits for a fare beginning "QAR ", then
        // confirms, pays cash and requests; BookingTest.booking supplies the booking JSON that is
        // checked.
        AppHost.searchAddress(main, R.id.relative_Dropoff_Location, 25.3216, 51.5301, "Doha Tower, Al Corniche Street, West Bay, Doha, Qatar");
        AppHost.waitFor(() -> ((TextView) main.findViewById(R.id.tv_confirm_fare)).getText().toString().startsWith("QAR "), 10000);
        AppHost.confirmationScreen(main);
        AppHost.pay(main, R.id.cash_select_layout_ll);
        AppHost.request(main);
        assertEquals(port, BookingTest.booking(main).getString("addr1"));
    }

    @Test
    public void onTheConfirmationScreenDraggingTheMapLeavesThePickup() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissionsAndLocation(25.2866, 51.5264);
        MainActivity main = AppHost.signedInHome("55560004");
        Fragment home = AppHost.shown(main);
        TextView pickup = main.findViewById(R.id.current_address_for_confirmation);
        String souq = "Souq Waqif, Al Souq, Doha, Qatar";
        drag(home, 300, 0);
        assertTrue(AppHost.waitFor(() -> pickup.getText().toString().equals(souq) && main.findViewById(R.id.now_button).isEnabled(), 15000));
        AppHost.confirmationScreen(main);
        // On the confirmation screen a drag from x 0 to 300 must not change the pickup; the fixed
        // 3 s idle gives any move time to finish before the check.
        drag(home, 0, 300);
        AppHost.waitFor(() -> false, 3000);
        assertEquals(souq, pickup.getText().toString());
    }

    static GoogleMap map(Fragment home) {
        // getMapAsync answers through a callback, so the one-element array carries the map out of
        // the lambda; the assert fails if the map is not ready within 5 s.
        GoogleMap[] map = {null};
        ((SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.mapLayoutHome)).getMapAsync(m -> map[0] = m);
        assertTrue("the home map is ready", AppHost.waitFor(() -> map[0] != null, 5000));
        return map[0];
    }

    /** A finger dragged across the home map from x1 to x2 at mid height. */
    static void drag(Fragment home, float x1, float x2) {
        View map = home.getChildFragmentManager().findFragmentById(R.id.mapLayoutHome).getView();
        // All three events share the down time t, with the move and the lift 100 ms and 200 ms
        // later, and y stays at half the map's height, so only x changes; for example, drag(home,
        // 300, 0) moves the finger 300 px left.
        long t = SystemClock.uptimeMillis();
        float y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x2, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x2, y, 0));
    }
}
