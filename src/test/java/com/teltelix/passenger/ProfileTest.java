/*
 * Robolectric tests of the profile screen inside MainActivity: showing the stored profile, saving
 * edits with a new photo, checking the first name and e-mail, sending a camera photo on to
 * cropping, and logging out. Before each test, start() starts the server, grants permissions and a
 * fixed location, and mounts external storage. Each test then signs in a fresh number through
 * signIn and opens the profile with openProfile. The edit_profile button is pressed once to begin
 * editing and again to submit, so every save path taps it twice.
 */
package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetra.utilities.DatabasePickupHandler;
import com.dalvetra.utilities.SessionManager;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.main.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppHost.CLOSING;

    /**
     * Assigned by each test through signIn; field and openProfile read it, so neither may run
     * before that assignment.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissionsAndLocation(25.2854, 51.531);
        // The camera test creates its photo under the external storage directory, so storage must
        // report itself as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Each test passes its own number, so no two tests share an account. The first name is fixed,
     * which is why the profile check expects "Mona " with a trailing space. MainActivity starts
     * with no intent.
     */
    private static MainActivity signIn(String mobile) throws Exception {
        AppHost.signIn(mobile, "Mona");
        return AppHost.start(MainActivity.class, null);
    }

    /**
     * Gives null until the profile layout holding the id is present, which the condition in
     * openProfile depends on.
     */
    private EditText field(int id) {
        return main.findViewById(id);
    }

    /**
     * Tapping the container view opens the profile. The wait lasts until the first-name field
     * exists and the phone field has text, meaning the loaded profile has filled the fields, or
     * until 10 s pass.
     */
    private void openProfile() {
        main.findViewById(R.id.container).performClick();
        assertTrue(AppHost.waitFor(() -> field(R.id.first_name) != null && field(R.id.phone).length() > 0, 10000));
    }

    @Test
    public void profileShowsAndSavesWithNewPhoto() throws Exception {
        main = signIn("55512345");
        openProfile();
        assertEquals("Mona ", field(R.id.first_name).getText().toString());
        assertEquals("+97455512345", field(R.id.phone).getText().toString());
        String wallet = ((TextView) main.findViewById(R.id.profile_wallet_balance_amount)).getText().toString();
        // The wallet line must be the localized label followed by a balance ending in " 20.00".
        assertTrue(wallet.startsWith(main.getString(R.string.Wallet_balance_)) && wallet.endsWith(" 20.00"));

        main.findViewById(R.id.edit_profile).performClick();
        field(R.id.first_name).setText("Mona Ali");
        field(R.id.email).setText("mona@example.com");
        AppHost.pickPhoto(main, main.findViewById(R.id.profile_pic));

        main.findViewById(R.id.edit_profile).performClick();
        // After the save the header shows the name in upper case, so "Mona Ali" must become "MONA
        // ALI".
        assertTrue(AppHost.waitFor(() -> main.user_name.getText().toString().equals("MONA ALI"), 10000));
        // The photo is expected under the image bucket URL, named after the number with 974 in
        // front and no plus sign. A 200 from a plain GET shows the upload reached the server.
        String url = main.getString(R.string.bucketName_ImageUrl) + "97455512345.jpg";
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, get.getResponseCode());

        openProfile();
        // After reopening, the stored profile image must be that same URL, and the new e-mail must
        // have been kept.
        assertTrue(AppHost.waitFor(() -> url.equals(new SessionManager(main).getProfileImage()), 10000));
        assertEquals("mona@example.com", field(R.id.email).getText().toString());
    }

    @Test
    public void saveChecksNameAndEmail() throws Exception {
        String omar = AppHost.signIn("55599999", "Omar").getString("token");
        AppHost.post("updateSlaveEmail", new JSONObject().put("ent_sess_token", omar).put("ent_email", "omar@example.com"));
        main = signIn("55512346");
        openProfile();
        View save = main.findViewById(R.id.edit_profile);
        save.performClick();
        // A name made only of a space counts as empty.
        field(R.id.first_name).setText(" ");
        save.performClick();
        // The checks run in order: first name, then missing e-mail, then badly formed e-mail. Each
        // tap shows only the first error that applies.
        assertEquals(main.getString(R.string.enter_firstname), field(R.id.first_name).getError());
        field(R.id.first_name).setText("Mona");
        save.performClick();
        assertEquals(main.getString(R.string.enter_email), field(R.id.email).getError());
        field(R.id.email).setText("mona@example");
        save.performClick();
        assertEquals(main.getString(R.string.invalid_email), field(R.id.email).getError());

        field(R.id.email).setText("omar@example.com");
        save.performClick();
        // A well-formed address taken by another account passes the local checks and is rejected
        // by the server, which shows an alert.
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals(main.getString(R.string.emailId_already_registered),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After that rejection the e-mail field is emptied.
        assertEquals("", field(R.id.email).getText().toString());
    }

    @Test
    public void cameraPhotoGoesToCrop() throws Exception {
        main = signIn("55512347");
        openProfile();
        main.findViewById(R.id.edit_profile).performClick();
        // Tapping the photo in edit mode opens a chooser dialog; its cancel_button is the choice
        // that must lead to the camera.
        main.findViewById(R.id.profile_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // The condition never holds, so this call only lets 200 ms pass before the started
        // activities are read.
        AppHost.waitFor(() -> false, 200);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Creates an empty file at the name the capture intent gave in EXTRA_OUTPUT, placed where
        // the app will look for it once the camera returns.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        new FileOutputStream(photo).close();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A RESULT_OK from the camera must make the app start its next activity for result, with
        // "image-path" set to that file's path.
        assertEquals(photo.getPath(), shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("image-path"));
    }

    @Test
    public void logoutClearsTheSessionButKeepsTheFlags() throws Exception {
        main = signIn("55512348");
        SessionManager session = new SessionManager(main);
        String token = session.getSessionToken();
        // Stores one favourite pickup address and a card token before logout, so the test can
        // check that both are cleared.
        new DatabasePickupHandler(main).addPickupLocation("", "7", "Corniche", "25.3", "51.5", "Home", "0");
        session.setCardToken("card_1");
        openProfile();
        // These two flags are set after the profile opens and must survive the logout unchanged.
        session.setPermissionDenied("true");
        session.setNewFeatures("seen");

        main.findViewById(R.id.logout_button).performClick();
        // Logout asks for confirmation; the dialog's ok_button goes ahead.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(AppHost.waitFor(() -> main.isFinishing(), 10000));
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(session.isLoggedIn());
        assertEquals("", session.getSessionToken());
        assertEquals("", session.getCardToken());
        assertEquals("true", session.getPermissionDenied());
        assertEquals("seen", session.getNewFeatures());
        assertTrue(new DatabasePickupHandler(main).getFavAddress().isEmpty());
        // The token saved before logout no longer works, and the server answers it with errNum
        // "6".
        assertEquals("6", AppHost.post("getProfile", new JSONObject().put("ent_sess_token", token)).getString("errNum"));
    }
}
