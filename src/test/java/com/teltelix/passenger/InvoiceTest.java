/*
 * Robolectric tests of the screens after a trip ends: the invoice and its receipt dialog, the
 * rating sent from it, the issue list that a low rating opens on the way to FeedbackActivity, and
 * submitting with no rating or after the session has ended. invoice takes an accepted booking
 * through arrival, start, a driver move and the trip's end with StandInServer, waits for the home
 * page to finish, then starts InvoiceActivity with the intent the home page requested, found
 * through TripTest.opens and started. Expected figures come from the intent's INVOICE_DATA and
 * from the server's own booking, and rating reads back what the server stored.
 */
package com.teltelix.passenger;

import static com.teltelix.passenger.TripTest.opens;
import static com.teltelix.passenger.TripTest.started;
import static com.teltelix.passenger.TripTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.dalvetra.utilities.SessionManager;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.FeedbackActivity;
import com.teltelix.passenger.main.InvoiceActivity;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The end of the trip: the invoice, its receipt, the rating and the feedback. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    /**
     * Set inside invoice, so rating and the logout post can only be used after invoice has run.
     */
    private SessionManager session;

    /** Takes an accepted booking to the end of the trip and opens the invoice the home page asks for. */
    private Activity invoice(String mobile) throws Exception {
        AppHost.stopServer();
        Activity home = AppHost.acceptedBookingHome(mobile);
        session = new SessionManager(home);
        // Read right after acceptedBookingHome, so it names the booking that call accepted.
        String bid = StandInServer.latestBookingId();
        StandInServer.driverArrived(bid);
        StandInServer.startTrip(bid);
        StandInServer.moveDriver(bid, 25.33, 51.54);
        StandInServer.endTrip(bid);
        assertTrue(AppHost.waitFor(home::isFinishing, 10000));
        // started(opens(InvoiceActivity.class)) returns the intent the finished home page asked
        // for, and AppHost.start launches it with its INVOICE_DATA.
        return AppHost.start(InvoiceActivity.class, started(opens(InvoiceActivity.class)));
    }

    @Test
    public void theInvoiceShowsTheTripAndAGoodRatingWithChipsIsSent() throws Exception {
        Activity invoice = invoice("55510001");
        // bill is the invoice the screen was given; billed, fetched from driver/booking, is the
        // server's copy and supplies the cash collected and the duration.
        JSONObject bill = new JSONObject(invoice.getIntent().getStringExtra("INVOICE_DATA")).getJSONObject("data").getJSONObject("Invoice");
        assertEquals("Omar Haddad", text(invoice, R.id.tv_invoice_driver_name));
        JSONObject billed = AppHost.post("driver/booking", new JSONObject().put("bid", StandInServer.latestBookingId()))
                .getJSONObject("booking").getJSONObject("Invoice");
        assertEquals("QAR " + billed.getString("CashCollected"), text(invoice, R.id.tv_invoice_amount));
        assertTrue(text(invoice, R.id.tv_invoice_distance).startsWith(bill.getString("dis")));
        int secs = billed.getInt("dur");
        // dur is in seconds and shown as hours, minutes and seconds; for example, 3725 gives
        // 01H:02M:05S.
        assertEquals(String.format("%02dH:%02dM:%02dS", secs / 3600, secs % 3600 / 60, secs % 60), text(invoice, R.id.tv_invoice_travel_time));

        // The receipt card opens a dialog holding the fee lines; contains accepts any text around
        // the numbers.
        invoice.findViewById(R.id.cv_receipt_detail_layout).performClick();
        View receipt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(receipt, R.id.tv_base_fee).contains(bill.getString("baseFee")));
        assertTrue(text(receipt, R.id.tv_subtotal).contains(bill.getString("subTotal")));
        assertTrue(text(receipt, R.id.tv_pickup_address).startsWith("Souq Waqif"));
        ShadowDialog.getLatestDialog().dismiss();

        // an invoice with an empty base fee and wallet deduction shows its receipt too
        JSONObject blank = new JSONObject(invoice.getIntent().getStringExtra("INVOICE_DATA"));
        blank.getJSONObject("data").getJSONObject("Invoice").put("baseFee", "").put("walletDeducted", "");
        Activity other = AppHost.start(InvoiceActivity.class, new Intent().putExtra("INVOICE_DATA", blank.toString()));
        other.findViewById(R.id.cv_receipt_detail_layout).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_fare).contains(bill.getString("amount")));
        ShadowDialog.getLatestDialog().dismiss();

        ((RatingBar) invoice.findViewById(R.id.rb_invoice_rating_bar)).setRating(4);
        // With a rating of 4, pickup_button and then submit_review_btn lead to MainActivity; the
        // stored booking id is cleared to "" and the server records "4.0".
        invoice.findViewById(R.id.pickup_button).performClick();
        invoice.findViewById(R.id.submit_review_btn).performClick();
        started(opens(MainActivity.class));
        assertEquals("", session.getBookingId());
        assertEquals("4.0", rating());
    }

    @Test
    public void aLowRatingWalksTheIssuesToTheFeedbackScreen() throws Exception {
        Activity invoice = invoice("55510002");
        ((RatingBar) invoice.findViewById(R.id.rb_invoice_rating_bar)).setRating(2);
        // A rating of 2 hides the submit button and loads three issue groups in its place.
        assertEquals(View.GONE, invoice.findViewById(R.id.submit_review_btn).getVisibility());
        ViewGroup issues = invoice.findViewById(R.id.ll_invoice_issues_parent);
        assertTrue(AppHost.waitFor(() -> issues.getChildCount() == 3, 10000));
        assertEquals("Fare", text(issues.getChildAt(0), R.id.tvIssuesParentTag));
        // Tapping the first group expands it in place from 3 to 5 children, with its two issues
        // inserted right after it, so child 1 is its first issue.
        issues.getChildAt(0).findViewById(R.id.rl_row_mainview).performClick();
        assertEquals(5, issues.getChildCount());
        // the group's issues follow it in the server's order
        assertEquals("My coupon was not applied", text(issues.getChildAt(2), R.id.tvFeedBackMainTag));
        // Choosing an issue opens FeedbackActivity with the group as CATEGORY and the issue as
        // SUB_CATEGORY; submitting there returns home, and the rating of 2 reaches the server.
        issues.getChildAt(1).findViewById(R.id.rl_row_sub_mainview).performClick();

        Intent open = started(opens(FeedbackActivity.class));
        assertEquals("Fare", open.getStringExtra("CATEGORY"));
        assertEquals("The fare was higher than the estimate", open.getStringExtra("SUB_CATEGORY"));
        Activity feedback = AppHost.start(FeedbackActivity.class, open);
        feedback.findViewById(R.id.submit_Btn).performClick();
        started(opens(MainActivity.class));
        assertEquals("2.0", rating());
    }

    @Test
    public void submittingWithoutARatingAsksForOne() throws Exception {
        Activity invoice = invoice("55510003");
        ((RatingBar) invoice.findViewById(R.id.rb_invoice_rating_bar)).setRating(0);
        // A rating of 0 is refused with the please_rate_app toast, and the server's rating field
        // stays empty.
        invoice.findViewById(R.id.submit_review_btn).performClick();
        assertEquals(invoice.getString(R.string.please_rate_app), ShadowToast.getTextOfLatestToast());
        assertEquals("", rating());
        // the screen opened without an invoice can be left
        AppHost.leaveAndReturn(AppHost.start(InvoiceActivity.class, null));
        // a rating sent after the session has ended leads back to the start
        AppHost.post("logout", new JSONObject().put("ent_sess_token", session.getSessionToken()));
        ((RatingBar) invoice.findViewById(R.id.rb_invoice_rating_bar)).setRating(4);
        // The logout used the token kept in session; the invoice screen opened before it then
        // submits, and SplashActivity is the next screen started.
        invoice.findViewById(R.id.submit_review_btn).performClick();
        started(opens(SplashActivity.class));
    }

    /** The rating the server holds for the passenger's latest trip. */
    private String rating() throws Exception {
        // Takes the first appointment of page "0" as the latest trip; its "r" field is the rating
        // as text, such as "4.0", or empty while the trip is unrated.
        return AppHost.post("getSlaveAppointments", new JSONObject().put("ent_sess_token", session.getSessionToken()).put("ent_page_index", "0"))
                .getJSONArray("appointments").getJSONObject(0).getString("r");
    }
}
