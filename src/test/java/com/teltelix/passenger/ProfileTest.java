package com.teltelix.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import com.dalvetra.utilities.SessionManager;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissionsAndLocation(25.2854, 51.531);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = AppHost.signIn("Mona", "55512345");
    }

    private EditText field(int id) {
        return main.findViewById(id);
    }

    private void openProfile() {
        main.findViewById(R.id.container).performClick();
        assertTrue(AppHost.waitFor(() -> field(R.id.first_name) != null && field(R.id.phone).length() > 0, 10000));
    }

    @Test
    public void profileShowsAndSavesWithNewPhoto() throws Exception {
        openProfile();
        assertEquals("Mona ", field(R.id.first_name).getText().toString());
        assertEquals("+97455512345", field(R.id.phone).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.profile_wallet_balance_amount)).getText().toString().contains("0"));

        main.findViewById(R.id.edit_profile).performClick();
        field(R.id.first_name).setText("Mona Ali");
        field(R.id.email).setText("mona@example.com");
        main.findViewById(R.id.profile_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        AppHost.waitFor(() -> false, 200);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = new File(main.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        Activity cropScreen = Robolectric.buildActivity(Class.forName(crop.intent.getComponent().getClassName())
                .asSubclass(Activity.class), crop.intent).setup().get();
        ArrayList<View> save = new ArrayList<>();
        cropScreen.getWindow().getDecorView().findViewsWithText(save, cropScreen.getString(R.string.save), View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        main.findViewById(R.id.edit_profile).performClick();
        assertTrue(AppHost.waitFor(() -> main.user_name.getText().toString().equals("MONA ALI"), 10000));
        String url = main.getString(R.string.bucketName_ImageUrl) + "97455512345.jpg";
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, get.getResponseCode());

        openProfile();
        assertTrue(AppHost.waitFor(() -> url.equals(new SessionManager(main).getProfileImage()), 10000));
        assertEquals("mona@example.com", field(R.id.email).getText().toString());
    }
}
