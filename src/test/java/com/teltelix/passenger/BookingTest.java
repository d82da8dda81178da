/*
 * Robolectric tests that take the main activity through vehicle type choice, fare quotes, the
 * payment popup, promo codes, and booking now or later. Every test starts from
 * AppHost.homeWithPickupAndDrop with its own mobile number. Each one then reaches the confirmation
 * screen, picks a payment and requests a ride through AppHost helpers. The results are checked
 * against the server's own state: fare quotes are posted directly, and booking() reads the held
 * booking over HTTP on AppHost.PORT. Anything the app answers asynchronously is polled with
 * AppHost.waitFor under a timeout instead of being asserted at once.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetra.utilities.OkHttpRequest;
import com.dalvetra.utilities.SessionManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pinkdriver.passenger.R;
import com.squareup.okhttp.OkHttpClient;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.RequestPickup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import standin.PubNubHub;
import standin.StandInServer;

/** J9-J14, J19: from the home page with a pickup and a drop-off, the vehicle type, fare, payment, promo code and booking. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * JUnit only applies a rule held in a public field; the shared AppHost rule wraps every test
     * in this class.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    @Test
    public void tappingATypeSelectsItAndTheServicesListPicksAService() throws Exception {
        // Each test signs in with a different mobile number and opens the home page with pickup
        // and drop-off already set.
        MainActivity main = AppHost.homeWithPickupAndDrop("55561001");
        TextView service = main.findViewById(R.id.tv_homepage_service_name);
        ((ViewGroup) main.findViewById(R.id.allTypeLinearLayout)).getChildAt(1).performClick();
        assertEquals("Comfort", service.getText().toString());
        // The type id is not the bar position: the child at index 1 stores id "2".
        assertEquals("2", new SessionManager(main).getCarTypeId());
        GoogleMap map = HomeMapTest.map(AppHost.shown(main));
        // plotted() ends every position with a space, so the trailing space in each needle stops a
        // marker whose longitude only begins with these digits from matching. The wait needs the
        // marker set for the newly chosen type to replace the old one.
        assertTrue(AppHost.waitFor(() -> plotted(map).contains("25.2921,51.5268 ") && !plotted(map).contains("25.2891,51.5342 "), 15000));

        main.findViewById(R.id.rl_homepage_services_layout).performClick();
        Dialog services = ShadowDialog.getLatestDialog();
        RecyclerView list = services.findViewById(R.id.servicelist);
        // The services list fills asynchronously, so the test waits for its four rows before
        // clicking the third one (index 2).
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 4, 5000));
        list.getChildAt(2).findViewById(R.id.service_details_ll).performClick();
        services.findViewById(R.id.searc_button).performClick();
        assertEquals("Van", service.getText().toString());
        assertEquals("QAR 37.50", ((TextView) main.findViewById(R.id.tv_homepage_fare)).getText().toString());
    }

    @Test
    public void theFareIsAskedAgainWithThePromoCodeAndShowsTheDiscountAndAServerErrorShowsItsMessage() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55561002");
        AppHost.searchAddress(main, R.id.relative_Dropoff_Location, 25.6839, 51.5058, "Al Khor Corniche, Al Khor, Qatar");
        assertTrue(AppHost.waitFor(() -> "Sorry, we do not go to this drop-off yet".equals(ShadowToast.getTextOfLatestToast()), 10000));
        AppHost.searchAddress(main, R.id.relative_Dropoff_Location, 25.3216, 51.5301, "Doha Tower, Al Corniche Street, West Bay, Doha, Qatar");
        // This is the dialog that the drop-off search opens; once it stops showing, the fare
        // answer for the new drop-off is in.
        Dialog asking = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.waitFor(() -> !asking.isShowing(), 10000));
        AppHost.confirmationScreen(main);
        TextView fare = main.findViewById(R.id.tv_confirm_fare);
        // Before any promo code is applied, the confirmation fare is the per-meter text rather
        // than a number.
        assertEquals(main.getString(R.string.fare_as_per_meter), fare.getText().toString());

        promo(main, "welcome10");
        assertTrue(AppHost.waitFor(() -> fare.getText().toString().startsWith("QAR "), 10000));
        String text = fare.getText().toString();
        SessionManager session = new SessionManager(main);
        // The server is asked for the same trip and coupon the screen quoted, so the expected
        // figures come from the same calculation. The to-coordinates are the drop-off searched
        // above.
        JSONObject quote = AppHost.post("fareCalculator", new JSONObject().put("ent_sess_token", session.getSessionToken())
                .put("ent_type_id", session.getCarTypeId()).put("ent_coupon", "welcome10")
                .put("ent_from_lat", 25.2867).put("ent_from_long", 51.5333).put("ent_to_lat", 25.3216).put("ent_to_long", 51.5301));
        // The expected text is built from the quote. For example, actual_fare "40.00" and fare
        // "35.6" give "QAR 40.00 QAR 36(Wallet : 20.00)": Math.round turns 35.6 into 36, and there
        // is no space before the wallet part.
        assertEquals("QAR " + quote.getString("actual_fare") + " QAR " + Math.round(Float.parseFloat(quote.getString("fare"))) + "(Wallet : 20.00)", text);
        Spanned shown = (Spanned) fare.getText();
        // Only the original price is struck through. In "QAR 40.00 QAR 36...", indexOf(" QAR ") is
        // 9, so the span covers [0, 9).
        StrikethroughSpan strike = shown.getSpans(0, text.length(), StrikethroughSpan.class)[0];
        assertEquals(0, shown.getSpanStart(strike));
        assertEquals(text.indexOf(" QAR "), shown.getSpanEnd(strike));
    }

    @Test
    public void thePaymentPopupOffersCashCardAndWalletAndTheChoiceGoesWithTheBooking() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55561003");
        // The card is saved through the payment page's form rather than in the app, using the
        // session's sid.
        saveCard(new SessionManager(main).getSid(), "number=4242424242424242&month=12&year=2031&cvc=123");
        // The home page is left and reopened after the card is saved outside the app, and the wait
        // then polls the session until a card token appears.
        AppHost.leaveAndReturn(main);
        assertTrue(AppHost.waitFor(() -> !new SessionManager(main).getCardToken().isEmpty(), 10000));
        AppHost.confirmationScreen(main);

        main.findViewById(R.id.cash_card_option_layout_rl).performClick();
        // The payment choices open in a PopupWindow, not a Dialog, so they are read through the
        // application shadow.
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(AppHost.waitFor(() -> AppHost.shows(popup, "Card ending with 4242"), 10000));
        assertTrue(AppHost.shows(popup, "Cash"));
        assertTrue(AppHost.shows(popup, "QAR 20.00"));
        popup.findViewById(R.id.ll_homepage_wallet_option).performClick();
        assertEquals("Wallet (QAR 20.00)", ((TextView) main.findViewById(R.id.select_payment_type_tv)).getText().toString());

        // AppHost.request opens the waiting screen; the payment choice travels in its start
        // intent. Wallet is sent as PAYMENT_TYPE "2" plus WALLET "1".
        Intent request = AppHost.request(main).getIntent();
        assertEquals("2", request.getStringExtra("PAYMENT_TYPE"));
        assertEquals("1", request.getStringExtra("WALLET"));
    }

    @Test
    public void anInvalidPromoCodeShowsTheServerMessageOnTheFieldAndAnEmptyOneClearsThePromo() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55561004");
        AppHost.confirmationScreen(main);
        Dialog dialog = promo(main, "nope");
        TextInputLayout field = dialog.findViewById(R.id.promocode_edittext_layout);
        // String.valueOf keeps a null error, which is what the field holds before the server
        // answers, from throwing while polling.
        assertTrue(AppHost.waitFor(() -> "This coupon code is not valid".equals(String.valueOf(field.getError())), 10000));
        assertTrue(dialog.isShowing());
        // A rejected code leaves the dialog open, so it is closed here before the next code is
        // entered.
        dialog.findViewById(R.id.alert_negative_btn).performClick();

        SessionManager session = new SessionManager(main);
        promo(main, "ride5");
        assertTrue(AppHost.waitFor(() -> session.getPromocode().equals("ride5"), 10000));
        TextView fare = main.findViewById(R.id.tv_confirm_fare);
        promo(main, "");
        // Unlike a valid code, which waits for the server, an empty code clears the stored promo
        // on the click itself.
        assertEquals("", session.getPromocode());
        // With no promo the fare shows a single price, for example "QAR 37.50(Wallet : 20.00)",
        // with no struck-through part.
        assertTrue(AppHost.waitFor(() -> fare.getText().toString().matches("QAR \\d+\\.\\d\\d\\(Wallet : 20\\.00\\)"), 10000));
    }

    @Test
    public void aRideNowWithTheChosenTypeGoesToTheDriversAndComesBackWithTheDriverOnTheWay() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55561005");
        ((ViewGroup) main.findViewById(R.id.allTypeLinearLayout)).getChildAt(1).performClick();
        AppHost.confirmationScreen(main);
        main.findViewById(R.id.request_pick_up_here).performClick();
        // Requesting before any payment is chosen only shows a dialog; that dialog is dismissed
        // before the cash choice.
        assertTrue(AppHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.payment_options_not_selected)));
        ShadowDialog.getLatestDialog().dismiss();

        AppHost.pay(main, R.id.cash_select_layout_ll);
        RequestPickup waiting = AppHost.request(main);
        JSONObject booking = booking(main);
        assertEquals("2", booking.getString("typeId"));
        assertEquals("Souq Waqif, Al Souq, Doha, Qatar", booking.getString("addr1"));
        assertEquals("Doha Tower, Al Corniche Street, West Bay, Doha, Qatar", booking.getString("dropAddr1"));

        // The server is told to accept the booking by its bid, which the waiting screen notices
        // and finishes.
        StandInServer.acceptBooking(booking.getString("bid"));
        assertTrue(AppHost.waitFor(waiting::isFinishing, 10000));
        // finishTo brings main back from the finished waiting screen so its driver-on-the-way view
        // can be checked.
        AppHost.finishTo(main, waiting);
        View decor = main.getWindow().getDecorView();
        assertTrue(AppHost.waitFor(() -> AppHost.shows(decor, "Yusuf Karim"), 10000));
        assertTrue(new SessionManager(main).isDriverOnWay());
    }

    @Test
    public void aTowingServiceShowsTheEstimateBeforeBookingAndADriverAcceptsIt() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55561009");
        ((ViewGroup) main.findViewById(R.id.allTypeLinearLayout)).getChildAt(3).performClick();
        assertEquals("Towing", ((TextView) main.findViewById(R.id.tv_homepage_service_name)).getText().toString());
        TextView fare = main.findViewById(R.id.tv_confirm_fare);
        AppHost.searchAddress(main, R.id.relative_Dropoff_Location, 25.3216, 51.5301, "Doha Tower, Al Corniche Street, West Bay, Doha, Qatar");
        Dialog asking = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.waitFor(() -> !asking.isShowing(), 10000));
        AppHost.confirmationScreen(main);
        String estimate = fare.getText().toString();

        AppHost.pay(main, R.id.cash_select_layout_ll);
        RequestPickup waiting = AppHost.request(main);
        JSONObject booking = booking(main);
        assertEquals("4", booking.getString("typeId"));
        assertTrue(estimate, estimate.matches("QAR \\d+\\.\\d\\d\\(Wallet : 20\\.00\\)"));
        // The number between "QAR " and "(" is compared with approxFare: "QAR 52.30(Wallet :
        // 20.00)" gives 52.30. The 0.05 tolerance covers the two-decimal rounding on screen.
        assertEquals(booking.getDouble("approxFare"), Double.parseDouble(estimate.substring(4, estimate.indexOf('('))), 0.05);
        StandInServer.acceptBooking(booking.getString("bid"));
        assertTrue(AppHost.waitFor(waiting::isFinishing, 10000));
        AppHost.finishTo(main, waiting);
        assertTrue(AppHost.waitFor(() -> AppHost.shows(main.getWindow().getDecorView(), "Tariq Mansour"), 10000));
    }

    @Test
    public void allDriversBusyAndTheTimeoutBringTheBusyMessageBack() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55561006");
        AppHost.confirmationScreen(main);
        AppHost.pay(main, R.id.cash_select_layout_ll);
        RequestPickup waiting = AppHost.request(main);
        // The server marks every driver busy for the booking the session currently holds.
        StandInServer.allDriversBusy(new SessionManager(main).getBookingId());
        assertTrue(AppHost.waitFor(waiting::isFinishing, 10000));
        // The waiting screen hands its message back in the result intent, and main then shows it
        // in a dialog.
        assertEquals(main.getString(R.string.all_busy), shadowOf(waiting).getResultIntent().getStringExtra("MESSAGE"));
        AppHost.finishTo(main, waiting);
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.all_busy)), 10000));

        // After the busy message the drop-off is searched again, and the whole confirmation,
        // payment and request flow is repeated for the timeout case.
        AppHost.searchAddress(main, R.id.relative_Dropoff_Location, 25.3216, 51.5301, "Doha Tower, Al Corniche Street, West Bay, Doha, Qatar");
        AppHost.confirmationScreen(main);
        AppHost.pay(main, R.id.cash_select_layout_ll);
        RequestPickup timed = AppHost.request(main);
        // The looper clock is advanced 301 seconds with no server answer; the request must have
        // ended on its own by then.
        shadowOf(timed.getMainLooper()).idleFor(java.time.Duration.ofSeconds(301));
        assertTrue(timed.isFinishing());
        assertEquals(main.getString(R.string.all_busy), shadowOf(timed).getResultIntent().getStringExtra("MESSAGE"));
    }

    @Test
    public void slidingToCancelWhileSearchingCancelsTheRequest() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55561007");
        AppHost.confirmationScreen(main);
        AppHost.pay(main, R.id.cash_select_layout_ll);
        RequestPickup waiting = AppHost.request(main);
        // The id is read before cancelling so the server's copy of the booking can still be
        // checked afterwards.
        String bid = new SessionManager(main).getBookingId();
        View slider = waiting.findViewById(R.id.slider);
        long t = SystemClock.uptimeMillis();
        // The drag runs along the slider's vertical middle, from x = 1 to width − 1. All three
        // events share down time t and are spaced 100 ms apart.
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, slider.getWidth() - 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, slider.getWidth() - 1, y, 0));
        assertTrue(AppHost.waitFor(waiting::isFinishing, 10000));
        assertEquals("Your booking request has been cancelled", shadowOf(waiting).getResultIntent().getStringExtra("MESSAGE"));
        AppHost.finishTo(main, waiting);
        assertTrue(main.findViewById(R.id.now_button).isShown());
        assertFalse(main.findViewById(R.id.rl_confirmation_Screen).isShown());
        // The server holds the cancelled booking with status "4".
        assertEquals("4", booking(main, bid).getString("status"));
    }

    @Test
    public void aRideLaterIsBookedForThePickedTimeAndASecondOneIsRefused() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55561008");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Booking later for tomorrow at 12:00, paid in cash; the request then shows the
        // later-booking limit message.
        laterInCash(main, tomorrow, 12, 0);
        main.findViewById(R.id.request_pick_up_here).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.laterbooklimit)), 10000));
        JSONObject upcoming = AppHost.post("getSlaveAppointments", new JSONObject()
                .put("ent_sess_token", new SessionManager(main).getSessionToken()).put("ent_page_index", "0"))
                .getJSONArray("appointments").getJSONObject(0);
        assertEquals("Scheduled", upcoming.getString("status"));
        // %1$tY-%1$tm-%1$td formats the one Calendar three times as a zero-padded year, month and
        // day, followed by the fixed time that was picked.
        assertEquals(String.format("%1$tY-%1$tm-%1$td 12:00:00", tomorrow), upcoming.getString("apntDt"));
        ShadowDialog.getLatestDialog().dismiss();

        AppHost.searchAddress(main, R.id.relative_Dropoff_Location, 25.3216, 51.5301, "Doha Tower, Al Corniche Street, West Bay, Doha, Qatar");
        // A second later booking on the same day at 15:30 is refused because one already exists.
        laterInCash(main, tomorrow, 15, 30);
        main.findViewById(R.id.request_pick_up_here).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string.Later_booking_already_exist)), 10000));
    }

    @Test
    public void aPickupSearchedAfterTheDropOffIsTheOneBooked() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55561010");
        // The pickup is changed after the drop-off was set; the booking must carry the new pickup
        // latitude, within 1e-4.
        AppHost.searchAddress(main, R.id.address_layout, 25.2948, 51.5392, "Museum of Islamic Art, Corniche Street, Doha, Qatar");
        AppHost.confirmationScreen(main);
        AppHost.pay(main, R.id.cash_select_layout_ll);
        AppHost.request(main);
        assertEquals(25.2948, booking(main).getDouble("pickLat"), 1e-4);
    }

    @Test
    public void aLaterBookingTheServerRefusesShowsItsMessage() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55561011");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        laterInCash(main, tomorrow, 12, 0);
        SessionManager session = new SessionManager(main);
        String token = session.getSessionToken();
        // Signing in the same number again ends this session on the server.
        AppHost.signIn("55561011", "Test Rider"); // on another phone: this one's session ends
        // Putting the old token back makes the app send the session that the server has just
        // ended, so the server refuses the later booking with its own message.
        session.storeSessionToken(token);
        main.findViewById(R.id.request_pick_up_here).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Your session has expired, please log in again"), 10000));
    }

    @Test
    public void aShorterTypeListKeepsTheChosenType() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55561012");
        ViewGroup types = main.findViewById(R.id.allTypeLinearLayout);
        types.getChildAt(3).performClick();
        SessionManager session = new SessionManager(main);
        JSONObject fewer = new JSONObject(session.getPubnubResponse());
        // The first entry is removed from both arrays so the two lists keep the same length.
        fewer.getJSONArray("types").remove(0);
        fewer.getJSONArray("masArr").remove(0);
        // The current first child is kept to prove later that the bar was rebuilt, not merely left
        // unchanged.
        View before = types.getChildAt(0);
        PubNubHub.publish(session.getChannelName(), fewer.toString());
        // the bar is built for the three types, then again for the four that the page's next post brings
        assertTrue(AppHost.waitFor(() -> types.getChildAt(0) != before && types.getChildCount() == 4, 10000));
        // After the rebuilds the type chosen before the shorter list arrived is still selected.
        assertEquals("4", session.getCarTypeId());
    }

    @Test
    public void theProfileAndAPromoCodeAnsweredAfterTheHomePageClosedAreDropped() throws Exception {
        MainActivity main = AppHost.homeWithPickupAndDrop("55561013");
        AppHost.confirmationScreen(main);
        TextView title = main.findViewById(R.id.confirmation_title);
        // Waits until the title shows the pickup time in minutes, which means the route answer has
        // arrived.
        assertTrue(AppHost.waitFor(() -> title.getText().toString().matches(".* \\d+ (min|mins|minutes)"), 10000));
        // Now and the confirmation screen each ask the route for the pickup time. Both answers are
        // in before the two requests under test go out: a route answer after the page closed still
        // crashes the page, and that is not what this test is about.
        OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpRequest.class, "client");
        assertTrue(AppHost.waitFor(() -> client.getDispatcher().getRunningCallCount() == 0, 10000));
        // Running the main looper's queued callbacks delivers the route answers before the
        // requests under test are sent.
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.pay(main, R.id.rl_homepage_add_card);
        promo(main, "welcome10");
        AppHost.closeActivities();
        // The condition never holds, so this only lets a second pass while the late answers come
        // back to closed activities. The test fails only if handling them throws.
        AppHost.waitFor(() -> false, 1000);
    }

    /** The positions of the markers on the map. */
    static String plotted(GoogleMap map) {
        StringBuilder at = new StringBuilder();
        for (Marker marker : ReflectionHelpers.<List<Marker>>getField(map, "markers")) {
            at.append(marker.getPosition().latitude).append(',').append(marker.getPosition().longitude).append(' ');
        }
        return at.toString();
    }

    /** Later, then the date and the time picked in the pickers. */
    static void later(Activity main, Calendar day, int hour, int minute) {
        assertTrue(main.findViewById(R.id.later_button).isShown());
        main.findViewById(R.id.later_button).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the date picked opens the time picker", AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog, 5000));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition never holds, so the call only pauses 100 ms to let the chosen time take
        // effect.
        AppHost.waitFor(() -> false, 100);
    }

    /** Later for the day and time, then the confirmation screen paid in cash. */
    private static void laterInCash(MainActivity main, Calendar day, int hour, int minute) {
        later(main, day, hour, minute);
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.rl_confirmation_Screen).isShown(), 10000));
        AppHost.pay(main, R.id.cash_select_layout_ll);
    }

    /** Opens the promo code dialog of the confirmation screen, enters the code and saves; returns the dialog. */
    static Dialog promo(Activity main, String code) {
        main.findViewById(R.id.promo_code_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_promoCode)).setText(code);
        dialog.findViewById(R.id.alert_positive_btn).performClick();
        return dialog;
    }

    /** Saves a card on the payment page of PaymentUrl, as its form posts it. */
    static void saveCard(String sid, String form) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL("http://localhost:" + AppHost.PORT + "/payment/card?sid=" + sid).openConnection();
        page.setDoOutput(true);
        page.getOutputStream().write(form.getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            String answer = in.next();
            assertTrue(answer, answer.contains(" has been saved."));
        }
    }

    /**
     * Uses the booking id the session holds at the time of the call.
     */
    static JSONObject booking(Activity main) throws Exception {
        return booking(main, new SessionManager(main).getBookingId());
    }

    /** The booking as the server holds it (the driver control's view of it). */
    static JSONObject booking(Activity main, String bid) throws Exception {
        URL url = new URL("http://localhost:" + AppHost.PORT + "/driver/booking?bid=" + bid);
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).getJSONObject("booking");
        }
    }
}
