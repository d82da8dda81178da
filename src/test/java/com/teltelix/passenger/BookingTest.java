package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetra.utilities.SessionManager;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.RequestPickup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** J9, J11, J12, J19: choosing the vehicle type and booking a ride now or later from the home page. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Test
    public void aRideNowWithTheChosenTypeGoesToTheDriversAndComesBackWithTheDriverOnTheWay() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55561005");
        ViewGroup types = main.findViewById(R.id.allTypeLinearLayout);
        types.getChildAt(1).performClick();
        AppHost.confirmationScreen(main);
        AppHost.pay(main, R.id.cash_select_layout_ll);
        RequestPickup waiting = AppHost.request(main);
        JSONObject booking = booking(main);
        assertEquals("2", booking.getString("typeId"));
        assertEquals("Souq Waqif, Al Souq, Doha, Qatar", booking.getString("addr1"));
        assertEquals("Doha Tower, Al Corniche Street, West Bay, Doha, Qatar", booking.getString("dropAddr1"));

        StandInServer.acceptBooking(booking.getString("bid"));
        assertTrue(AppHost.waitFor(waiting::isFinishing, 10000));
        AppHost.finishTo(main, waiting);
        View decor = main.getWindow().getDecorView();
        assertTrue(AppHost.waitFor(() -> AppHost.shows(decor, "Your driver is on the way"), 10000));
        assertTrue(AppHost.shows(decor, "Yusuf Karim"));
    }

    /** The booking the server holds for the session's booking id, as the driver control shows it. */
    static JSONObject booking(Activity main) throws Exception {
        String bid = new SessionManager(main).getBookingId();
        java.net.URL url = new java.net.URL("http://localhost:" + AppHost.PORT + "/driver/booking?bid=" + bid);
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).getJSONObject("booking");
        }
    }
}
