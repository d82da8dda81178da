/*
 * Tests for the drawer menu of a signed-in main activity: the help pages loaded from the local
 * server, help while offline, and the intents that legal, invite, about and WhatsApp start. Each
 * test gets a fresh activity from signIn(). select() fires a menu item and pauses, and row() finds
 * a list row by its text.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    /**
     * Recreated for every test by signIn().
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissionsAndLocation(25.2854, 51.531);
        AppHost.signIn("55600001", "Sara");
        main = AppHost.start(MainActivity.class, null);
    }

    private void select(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The condition never holds, so this only pauses 100 ms for the selected screen to appear.
        AppHost.waitFor(() -> false, 100);
    }

    private View row(String title) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the title, ignoring case; the parent of the
        // first match is the clickable row, and null is returned when nothing matches.
        main.findViewById(R.id.mainllout).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    @Test
    public void helpListsTheSupportPagesAndOpensOne() {
        select(R.id.help);
        // The row container may not exist until the help screen is built, so the wait checks for
        // null before counting the three groups.
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.mainllout) != null
                && ((LinearLayout) main.findViewById(R.id.mainllout)).getChildCount() == 3, 10000));
        // Clicking a group inserts its pages directly after it, so they take positions 1 and 2.
        row("Payments").performClick();
        // a group's pages follow it in the server's order
        LinearLayout rows = main.findViewById(R.id.mainllout);
        assertEquals("Adding a card", ((TextView) rows.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals("Wallet", ((TextView) rows.getChildAt(2).findViewById(R.id.title)).getText().toString());
        row("Adding a card").performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = AppHost.start(WebViewActivity.class, page);
        assertEquals("http://localhost:" + AppHost.PORT + "/help/0/0", shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
        // The page title is a fixed string resource, not the text of the row that was tapped.
        assertEquals(main.getString(R.string.how_teltelix_works), ((TextView) web.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void helpOfflineShowsSomethingWentWrong() {
        // With no active default network, opening help shows the error toast instead of loading.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        select(R.id.help);
        assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void legalInviteAboutAndWhatsAppOpenWhatTheyName() {
        select(R.id.legal);
        Intent legal = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, legal.getAction());
        // The space in the file name is percent-encoded in the URL.
        assertTrue(legal.getDataString().endsWith("Privacy%20Policy.html"));

        select(R.id.invite);
        main.findViewById(R.id.btn_invite_share).performClick();
        // Sharing starts a chooser, and the real send intent is inside it as EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Join me on Pink Driver and book your rides in a few taps. Get the app and sign up!", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Join me on Pink Driver", share.getStringExtra(Intent.EXTRA_SUBJECT));

        select(R.id.about);
        assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.tv_about_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.tv_about_version)).getText().toString());
        assertEquals(main.getString(R.string.about_app), main.fragment_title.getText().toString());

        select(R.id.whatsapp);
        Intent whatsapp = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        // Only the host of the link is checked.
        assertEquals("api.whatsapp.com", whatsapp.getData().getHost());
    }
}
