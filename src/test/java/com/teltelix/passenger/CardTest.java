/*
 * Tests for adding a payment card in three ways. The first is the home page's add-card row, which
 * opens the payment page in WebViewActivity; that page is filled by AppHost.submitPaymentPage and
 * its result is handed back to main by hand. The second is the wallet's AddCardActivity with the
 * number, spinners and CVC filled in by fill(). The third covers AddCardActivity's checks for an
 * empty field, an invalid number and a scanned card. After each flow, cardsOnServer() asks the
 * server which cards the signed-in passenger holds.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.SessionManager;
import com.teltelix.passenger.main.AddCardActivity;
import com.teltelix.passenger.main.HomePageFragment;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.WalletFragment;
import com.teltelix.passenger.main.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/** J23: adding a card on the payment page from the home page, or in AddCardActivity from the wallet. */
// card.io's classes come without the stack map frames the JVM verifier wants; Robolectric's
// instrumenting of the package writes them.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card.payment")
public class CardTest {

    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    /**
     * Read once when the class loads; the page expiry uses YEAR + 3, and the scan uses YEAR + 30,
     * which lies beyond the year list.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    private static MainActivity home(String mobile) throws Exception {
        // Each passenger gets an email built from the mobile number, so it differs per test just
        // as the number does.
        AppHost.signIn(mobile, "Test Passenger");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        AppHost.post("updateSlaveEmail", new JSONObject().put("ent_sess_token", session.getSessionToken())
                .put("ent_email", mobile + "@mail.test"));
        return AppHost.startMain();
    }

    /** The home page's "add card" row (in its payment popup) opens the payment page; its answer comes back to the home page. */
    private static void payOnPage(MainActivity main, String number, int message) throws Exception {
        // The row is a private field of HomePageFragment, read by reflection from the fragment
        // main is showing.
        java.lang.reflect.Field row = HomePageFragment.class.getDeclaredField("rl_homepage_add_card");
        row.setAccessible(true);
        ((View) row.get(AppHost.shown(main))).performClick();
        // A one-element array lets the lambda store the started intent, since lambdas can only
        // capture effectively final locals.
        Intent[] pay = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (pay[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
        WebViewActivity page = AppHost.start(WebViewActivity.class, pay[0]);
        AppHost.submitPaymentPage((WebView) page.findViewById(R.id.webView1), number, "12", String.valueOf(YEAR + 3), "123");
        // Advances the main looper three seconds so the page's delayed work runs before its alert
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(message), ((TextView) alert.findViewById(R.id.txtRegMsg)).getText().toString());
        alert.findViewById(R.id.btnGotIt).performClick();
        // The payment page was started separately, so its result code and intent are delivered to
        // main by hand as the answer to the original request intent.
        shadowOf(main).receiveResult(pay[0], shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppHost.waitFor(() -> true, 300);
    }

    @Test
    public void addCardOnThePaymentPage() throws Exception {
        MainActivity main = home("55519001");
        payOnPage(main, "4242424242424242", R.string.card_added_sucessfully);
        // After a successful add, main switches to the wallet screen.
        assertTrue(AppHost.waitFor(() -> AppHost.shown(main) instanceof WalletFragment, 10000));
        assertEquals("4242", cardsOnServer());
    }

    @Test
    public void declinedOnThePaymentPage() throws Exception {
        MainActivity main = home("55519002");
        payOnPage(main, "4242424242424241", R.string.card_declined);
        assertEquals("Transaction Failed", ShadowToast.getTextOfLatestToast());
        assertEquals("", cardsOnServer());
    }

    /** The last four digits of the cards the server holds for the signed-in passenger. */
    private static String cardsOnServer() throws Exception {
        JSONArray cards = AppHost.post("getCards", new JSONObject().put("ent_sess_token",
                new SessionManager(RuntimeEnvironment.getApplication()).getSessionToken())).getJSONArray("cards");
        StringBuilder last4 = new StringBuilder();
        // Example: cards ending 4242 and 5556 give " 4242 5556", trimmed to "4242 5556"; no cards
        // give "".
        for (int i = 0; i < cards.length(); i++) last4.append(' ').append(cards.getJSONObject(i).getString("last4"));
        return last4.toString().trim();
    }

    /**
     * Month and year are spinner positions, not calendar values; the CVC may be empty to trigger
     * the empty-field check.
     */
    private static AddCardActivity fill(AddCardActivity add, String number, int month, int year, String cvc) {
        ((EditText) add.findViewById(R.id.card_man)).setText(number);
        ((Spinner) add.findViewById(R.id.month_spinner)).setSelection(month);
        ((Spinner) add.findViewById(R.id.year_spinner)).setSelection(year);
        ((EditText) add.findViewById(R.id.cvc_man)).setText(cvc);
        AppHost.waitFor(() -> true, 100);
        add.findViewById(R.id.add_button).performClick();
        return add;
    }

    /** The wallet's "add card": AddCardActivity -> Stripe token -> addCard; back home the card is the payment offered. */
    @Test
    public void addCardInTheApp() throws Exception {
        MainActivity main = home("55519003");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.wallet, 0);
        AppHost.waitFor(() -> AppHost.shown(main) instanceof WalletFragment && AppHost.shown(main).getView() != null, 10000);
        main.findViewById(R.id.tv_wallet_add_card).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        AddCardActivity add = fill(AppHost.start(AddCardActivity.class, start),
                "4000 0566 5566 5556", 12, 3, "123");
        assertTrue(AppHost.waitFor(add::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("5556", cardsOnServer());

        // Going back to the home page must show the new card's last four digits as the selected
        // payment.
        main.onBackPressed();
        assertTrue(AppHost.waitFor(() -> main.getString(R.string.card).concat(" 5556").equals(String.valueOf(
                ((TextView) main.findViewById(R.id.select_payment_type_tv)).getText())), 10000));
    }

    /** An empty field, a card that fails the checks, and a scan (whose year must be in the list). */
    @Test
    public void cardChecksAndScan() throws Exception {
        AppHost.signIn("55519004", "Test Passenger");
        AddCardActivity add = AppHost.start(AddCardActivity.class, null);
        fill(add, "4242424242424242", 12, 3, "");
        assertEquals(add.getString(R.string.card_not_valid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // This number differs from the valid test number only in its last digit, and the app
        // rejects it with card_error.
        fill(add, "4242424242424241", 12, 3, "123");
        assertEquals(add.getString(R.string.card_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The scan control is found by its visible text among all touchable views.
        for (View v : add.findViewById(R.id.add_button).getRootView().getTouchables())
            if (v instanceof TextView && "Scan card".contentEquals(((TextView) v).getText())) v.performClick();
        Intent scan = shadowOf(add).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // A scanned card whose expiry year is outside the year list gives an invalid_year toast.
        // The month (position 5) and the CVC are still copied into the form.
        Intent late = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4242424242424242", 5, YEAR + 30, "321", null, null));
        shadowOf(add).receiveResult(scan, CardIOActivity.RESULT_CARD_INFO, late);
        assertEquals(add.getString(R.string.invalid_year), ShadowToast.getTextOfLatestToast());
        assertEquals(5, ((Spinner) add.findViewById(R.id.month_spinner)).getSelectedItemPosition());
        assertEquals("321", ((EditText) add.findViewById(R.id.cvc_man)).getText().toString());
    }
}
