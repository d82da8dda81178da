/*
 * Exercises the passenger wallet with Robolectric. One test opens it from the drawer, pays one
 * amount through WebViewActivity's payment page, and hands that page's result back to MainActivity
 * to see the balance rise. Another opens it from the home page's payment popup. A third checks the
 * history's tab counts after a wallet-paid trip that StandInServer carries to its end. The counts
 * helper reads each history tab's list size from the fragment manager.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.SessionManager;
import com.teltelix.passenger.main.HomePageFragment;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.WalletFragment;
import com.teltelix.passenger.main.WalletHistoryActivity;
import com.teltelix.passenger.main.WalletHistoryTabFragment;
import com.teltelix.passenger.main.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** J22: the wallet from the drawer or the home page, adding money on the payment page, the history. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    @Test
    public void addMoneyFromTheDrawersWallet() throws Exception {
        AppHost.signIn("55518001", "Test Passenger");
        MainActivity main = AppHost.startMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.wallet, 0);
        // The wallet replaces the shown fragment asynchronously, so the test waits until the
        // fragment has a view before reading its fields.
        AppHost.waitFor(() -> AppHost.shown(main) instanceof WalletFragment && AppHost.shown(main).getView() != null, 10000);
        TextView balance = main.findViewById(R.id.tv_wallet_balance);
        // The balance text is passed as the message, so a failure shows what was displayed; a new
        // account starts at 20.00.
        assertTrue(balance.getText().toString(), balance.getText().toString().contains("20.00"));

        ((ViewGroup) main.findViewById(R.id.ll_wallet_amounts)).getChildAt(0).performClick();
        main.findViewById(R.id.btn_wallet_add_money).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        WebViewActivity page = AppHost.start(WebViewActivity.class, pay);
        WebView web = page.findViewById(R.id.webView1);
        // Fills and submits the card form in the page's WebView; the text it returns must mention
        // success.php for the payment to count as done.
        assertTrue(AppHost.submitPaymentPage(web, "4242424242424242", "12", "2035", "123").contains("success.php"));
        // Advances the main looper's clock three seconds so that the success dialog, which is
        // shown after a delay, appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog added = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.card_added_sucessfully), ((TextView) added.findViewById(R.id.txtRegMsg)).getText().toString());
        added.findViewById(R.id.btnGotIt).performClick();
        shadowOf(main).receiveResult(pay, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // The balance goes from 20.00 to 70.00, so the first amount row added 50.
        assertTrue(AppHost.waitFor(() -> balance.getText().toString().contains("70.00"), 10000));

        main.findViewById(R.id.tv_wallet_history).performClick();
        // Only checks that the history link starts WalletHistoryActivity; the history itself is
        // tested below.
        assertEquals(WalletHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a page left before its success alert is due shows none
        ((ViewGroup) main.findViewById(R.id.ll_wallet_amounts)).getChildAt(0).performClick();
        main.findViewById(R.id.btn_wallet_add_money).performClick();
        WebViewActivity left = AppHost.start(WebViewActivity.class, shadowOf(main).getNextStartedActivity());
        AppHost.submitPaymentPage(left.findViewById(R.id.webView1), "4242424242424242", "12", "2035", "123");
        left.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The latest dialog is still the earlier success dialog, so the page that was left showed
        // none.
        assertEquals(added, ShadowDialog.getLatestDialog());
    }

    /** The home page's wallet link opens the wallet in MainActivity's container. */
    @Test
    public void homePageWalletLink() throws Exception {
        AppHost.signIn("55518002", "Test Passenger");
        MainActivity main = AppHost.startMain();
        // the link is a row of the home page's payment popup, held in a field of the fragment
        java.lang.reflect.Field link = HomePageFragment.class.getDeclaredField("add_app_money_ll");
        // Lets the test read the field whatever its declared access.
        link.setAccessible(true);
        ((android.view.View) link.get(AppHost.shown(main))).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.shown(main) instanceof WalletFragment, 10000));
    }

    /** The history's tabs: all entries, money in (type 1) and money out (type 2). */
    @Test
    public void historyInAndOut() throws Exception {
        AppHost.signIn("55518003", "Test Passenger");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The booking is made directly on the server, with ent_wallet set, so the trip's cost is
        // taken from the wallet.
        String bid = AppHost.post("liveBooking", new JSONObject().put("ent_sess_token", session.getSessionToken())
                .put("ent_lat", 25.2854).put("ent_long", 51.531).put("ent_drop_lat", 25.2867).put("ent_drop_long", 51.5333)
                .put("ent_wallet", "1")).getString("BookingId");
        // StandInServer takes the booking through acceptance, arrival, start and end, in that
        // order, which completes the trip.
        StandInServer.acceptBooking(bid);
        StandInServer.driverArrived(bid);
        StandInServer.startTrip(bid);
        StandInServer.endTrip(bid);

        WalletHistoryActivity history = AppHost.start(WalletHistoryActivity.class, null);
        // Two tabs have views at first, showing two entries in all and one money-in entry; the
        // third tab has none until it is selected.
        assertTrue(AppHost.waitFor(() -> counts(history).size() == 2, 10000));
        assertEquals("[2, 1]", counts(history).toString());
        ((TabLayout) history.findViewById(R.id.tabLayout)).getTabAt(2).select();
        AppHost.waitFor(() -> true, 300);
        List<Integer> counts = counts(history);
        assertEquals(1, (int) counts.get(counts.size() - 1));

        // once the session has ended elsewhere, the history says so
        AppHost.post("logout", new JSONObject().put("ent_sess_token", session.getSessionToken()));
        AppHost.start(WalletHistoryActivity.class, null);
        assertTrue(AppHost.waitFor(() -> "Your session has expired, please log in again".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** The rows of each wallet-history tab shown, in the order the tabs were made. */
    static List<Integer> counts(WalletHistoryActivity history) {
        // Only tab fragments that already have a view are counted, so the list can be shorter than
        // the number of tabs, as in the wait for two above.
        List<Integer> counts = new ArrayList<>();
        for (Fragment f : history.getSupportFragmentManager().getFragments())
            if (f instanceof WalletHistoryTabFragment && f.getView() != null)
                counts.add(((RecyclerView) f.getView().findViewById(R.id.all_list)).getAdapter().getItemCount());
        return counts;
    }
}
