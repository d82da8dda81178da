/*
 * Drives a signed-in home page whose pickup and drop-off AppHost has already set, and checks the
 * booking rules as the screens show them. These are the surge dialog and the surge extras a
 * request carries, which vehicle type and which dates and times a later booking takes, and which
 * payment rows the popup offers under each payment mode. Each test signs in its own mobile number.
 * The shared rule closes every activity AppHost started, after each test.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetra.utilities.SessionManager;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.HomePageFragment;
import com.teltelix.passenger.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The rules the booking jobs rest on: surge and sub-price, the later-booking times, the payment modes. */
@RunWith(RobolectricTestRunner.class)
public class BookingRulesTest {

    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    @Test
    public void aSurgeTypeAndANightTimeAskTheRiderFirstAndGoWithTheBooking() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55562001");
        ViewGroup types = main.findViewById(R.id.allTypeLinearLayout);
        // Index 2 is the third vehicle type. The test depends on the dialog that Now then opens
        // showing a 1.5x rate.
        types.getChildAt(2).performClick();
        main.findViewById(R.id.now_button).performClick();
        Dialog surge = ShadowDialog.getLatestDialog();
        assertEquals("1.5x", ((TextView) surge.findViewById(R.id.surgeRate)).getText().toString());
        surge.findViewById(R.id.txt_getFare).performClick();
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.rl_confirmation_Screen).isShown(), 10000));
        AppHost.pay(main, R.id.cash_select_layout_ll);
        // The request intent is only read, never started, so RequestPickup does not run. It
        // carries the surcharge flag and the rate as strings.
        main.findViewById(R.id.request_pick_up_here).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals("true", request.getStringExtra("APPLY_SURCHARGE"));
        assertEquals("1.5", request.getStringExtra("SURGE"));

        // Leaving the confirmation screen lets the first type be picked for a booking tomorrow at
        // 23:30. The dialog for that booking shows an amount, QAR 1.25, rather than a multiplier.
        main.findViewById(R.id.btn_back).performClick();
        types.getChildAt(0).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        BookingTest.later(main, tomorrow, 23, 30);
        // The dialog comes up only after the later flow finishes, so this polls the looper rather
        // than reading the latest dialog at once.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.surgeRate) != null, 10000));
        Dialog night = ShadowDialog.getLatestDialog();
        assertEquals("QAR 1.25", ((TextView) night.findViewById(R.id.surgeRate)).getText().toString());
        night.findViewById(R.id.txt_getFare).performClick();
        assertTrue(main.findViewById(R.id.rl_confirmation_Screen).isShown());
        assertTrue(((TextView) main.findViewById(R.id.confirmation_title)).getText().toString().startsWith("Economy, "));
    }

    @Test
    public void laterIsForTheFirstTypeOnAFutureDateAndAtLeastAnHourAhead() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55562002");
        ViewGroup types = main.findViewById(R.id.allTypeLinearLayout);
        // Index 1 is not the first type. Later on it gives a dialog whose text ends with Economy,
        // the type a later booking must use.
        types.getChildAt(1).performClick();
        main.findViewById(R.id.later_button).performClick();
        assertTrue(AppHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string.later_book_vehicle) + "\nEconomy"));

        types.getChildAt(0).performClick();
        Calendar now = Calendar.getInstance();
        // Today at the current hour and minute is less than an hour ahead, so
        // book_later_error_message is expected.
        BookingTest.later(main, now, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertEquals(main.getString(R.string.book_later_error_message), ShadowToast.getTextOfLatestToast());

        HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        now.add(Calendar.DAY_OF_MONTH, -1);
        // Calls the date callback directly with a null picker, to try a date one day back.
        home.onDateSet(null, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        assertEquals(main.getString(R.string.book_later_past), ShadowToast.getTextOfLatestToast());
        // a week ago falls on today's weekday: still past
        ShadowToast.reset();
        // After the earlier -1, another -6 puts the date seven days back. The reset before it
        // makes sure the toast checked comes from this call and not from yesterday's.
        now.add(Calendar.DAY_OF_MONTH, -6);
        home.onDateSet(null, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        assertEquals(main.getString(R.string.book_later_past), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterOnTodaysDayOfAnotherMonthTakesATimeWithinTheHour() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55562004");
        Calendar now = Calendar.getInstance();
        Calendar ahead = (Calendar) now.clone();
        ahead.set(Calendar.DAY_OF_MONTH, 1);
        // Setting day 1 first keeps month additions from clamping. From 31 Jan, for example, the
        // loop gives 1 Feb (28 days, too short), then 1 Mar (31 days), and the next line makes it
        // 31 Mar.
        do ahead.add(Calendar.MONTH, 1); while (ahead.getActualMaximum(Calendar.DAY_OF_MONTH) < now.get(Calendar.DAY_OF_MONTH));
        ahead.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
        // Same hour and minute as now, on a future date. Either the confirmation screen or a surge
        // dialog counts, meaning the time is not rejected.
        BookingTest.later(main, ahead, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.rl_confirmation_Screen).isShown()
                || ShadowDialog.getLatestDialog().findViewById(R.id.surgeRate) != null, 10000));
    }

    @Test
    public void thePaymentModeDecidesWhatThePopupOffers() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55562003");
        AppHost.confirmationScreen(main);
        // Each mode is written to the session before its own popup opens. The expected strings
        // list the rows left visible, so mode 2 shows none.
        assertEquals("cash", offered(main, "1"));
        assertEquals("", offered(main, "2"));
        assertEquals("cash wallet", offered(main, "5"));
        assertEquals("cash", offered(main, "3"));

        main.findViewById(R.id.btn_back).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        BookingTest.later(main, tomorrow, 12, 0);
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.rl_confirmation_Screen).isShown(), 10000));
        // Under mode 3 the later booking's popup offers no method, while the ride now offered
        // cash.
        assertEquals("", offered(main, "3"));
    }

    /** Opens the payment popup under the payment mode; returns the methods it offers (no card is saved). */
    private static String offered(MainActivity main, String mode) {
        new SessionManager(main).setPaymentMode(mode);
        main.findViewById(R.id.cash_card_option_layout_rl).performClick();
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        // Each name keeps a trailing space and trim drops the last one. For example, cash and
        // wallet visible give "cash wallet", and nothing visible gives "".
        String offered = (shown(popup, R.id.cash_select_layout_ll, "cash ") + shown(popup, R.id.card_select_layout_ll, "card ")
                + shown(popup, R.id.ll_homepage_wallet_option, "wallet")).trim();
        popup.findViewById(R.id.rl_homepage_payment_layout).performClick();
        return offered;
    }

    private static String shown(View popup, int row, String name) {
        // Only VISIBLE counts, so INVISIBLE and GONE rows both give "".
        return popup.findViewById(row).getVisibility() == View.VISIBLE ? name : "";
    }
}
