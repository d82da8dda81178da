/*
 * Collects a new passenger's details and asks the server to text a verification code to the
 * entered number. On success it passes every detail to SignupVerificationActivity as extras. The
 * photo path is a chain of steps sharing one file, mFileTemp: the chooser dialog, a Dexter
 * permission check, the gallery or the camera, then the crop screen, each started from the result
 * of the one before. picSelected turns true only when the crop returns OK, and openVerification
 * reads it. A photo that was picked but never cropped is therefore not reported.
 */
package com.teltelix.passenger.main;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import eu.janmuller.android.simplecropimage.CropImage;

/**
 * First step of sign-up with e-mail and password, opened from the splash screen. It collects the
 * details, asks the server for a verification code by SMS and hands the details to
 * SignupVerificationActivity, which checks the code and registers the user. A profile photo may
 * be picked (gallery or camera, then the crop screen) into the file that screen uploads.
 */
public class SignupActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etFirstName, etLastName, etEmail, etPassword, etCountryCode, etMobile, etReferral;
    private TextView tvDescription;
    private SessionManager sessionManager;
    /**
     * Held in a field so the request callbacks can dismiss it.
     */
    private ProgressDialog dialogL;
    /**
     * These codes only need to differ from each other; onActivityResult dispatches on them.
     */
    private static final int REQUEST_CODE_GALLERY = 0x1, REQUEST_CODE_TAKE_PICTURE = 0x2, REQUEST_CODE_CROP_IMAGE = 0x3;
    private ImageView ivProfilePic;
    /**
     * One file takes both the camera output and the gallery copy and is handed to the crop screen.
     * Each new pick overwrites the last.
     */
    private File mFileTemp;
    /**
     * Set only to true, never back to false. After one successful crop it stays true for the life
     * of the screen.
     */
    private boolean picSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initialize();
    }

    private void initialize() {
        Utility.setLanguageSupport(this);
        Utility.setStatusBarColor(this);
        sessionManager = new SessionManager(this);

        RelativeLayout backRly = (RelativeLayout) findViewById(R.id.rly_back);
        AppCompatImageView backImg = (AppCompatImageView) findViewById(R.id.img_back);
        TextView title = (TextView) findViewById(R.id.title);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        etFirstName = (EditText) findViewById(R.id.et_signup_first_name);
        etLastName = (EditText) findViewById(R.id.et_signup_last_name);
        etEmail = (EditText) findViewById(R.id.et_signup_email);
        etPassword = (EditText) findViewById(R.id.et_signup_password);
        etCountryCode = (EditText) findViewById(R.id.et_signup_country_code);
        etMobile = (EditText) findViewById(R.id.et_signup_mobile);
        etReferral = (EditText) findViewById(R.id.et_signup_referral);
        Button btnNext = (Button) findViewById(R.id.btn_signup);
        ivProfilePic = (ImageView) findViewById(R.id.iv_signup_profile_pic);

        title.setText(getString(R.string.sign_up));
        ivProfilePic.setOnClickListener(this);
        backRly.setOnClickListener(this);
        backImg.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        if (sessionManager.getLanguageCode().equals("en")) {
            Utility.setTypefaceMuliRegular(this, title);
            Utility.setTypefaceMuliRegular(this, tvDescription);
            Utility.setTypefaceMuliRegular(this, btnNext);
        }
        if (sessionManager.getLanguageCode().equals("ar")) {
            backImg.setScaleX(-1);
        }
        // Uses SigninActivity's lookup. An unknown network country leaves this field empty, and
        // the Next check then fails until a code is typed.
        etCountryCode.setText(SigninActivity.getCountryDialCode(this));
        // The same file SignupVerificationActivity uploads from ("Guls.jpg").
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "Guls.jpg");
        else
            mFileTemp = new File(getFilesDir(), "Guls.jpg");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_back:
            case R.id.img_back:
                onBackPressed();
                break;
            // The check covers first name, e-mail, password, country code and mobile. Last name
            // and referral may be left empty.
            case R.id.btn_signup:
                // Every field but the referral code is needed; a missing one turns the
                // description red and nothing is sent.
                if (isEmpty(etFirstName) || isEmpty(etEmail) || isEmpty(etPassword)
                        || isEmpty(etCountryCode) || isEmpty(etMobile)) {
                    tvDescription.setTextColor(getResources().getColor(R.color.color_D91D1D));
                } else if (Utility.isNetworkAvailable(this)) {
                    tvDescription.setTextColor(getResources().getColor(R.color.text_default));
                    BackgroundForGettingVerificationCode();
                } else {
                    Utility.showToast(this, getString(R.string.check_net_connection_txt));
                }
                break;
            case R.id.iv_signup_profile_pic:
                choosePhoto();
                break;
        }
    }

    /** The gallery-or-camera choice that ProfileFragment offers for the profile picture. */
    private void choosePhoto() {
        // Reuses the two-button alert: the message line is hidden, OK becomes Gallery and Cancel
        // becomes Camera.
        final Dialog dialog = Utility.showPopupWithTwoButtons(this);
        dialog.findViewById(R.id.alert_msg_textView).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.alert_title_textView)).setText(getString(R.string.choose_profile_pic));
        TextView gallery = (TextView) dialog.findViewById(R.id.ok_button);
        TextView camera = (TextView) dialog.findViewById(R.id.cancel_button);
        gallery.setText(getString(R.string.gallery));
        camera.setText(getString(R.string.camera));
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                // The picker starts only after the storage permissions are granted.
                startWithPermissions(photoPickerIntent, REQUEST_CODE_GALLERY,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(SignupActivity.this, "com.pinkdriver.passenger.provider", mFileTemp) : Uri.fromFile(mFileTemp));
                // The camera writes the full image to EXTRA_OUTPUT. onActivityResult does not read
                // any returned data for this request.
                intent.putExtra("return-data", true);
                // The camera needs the camera permission as well as storage, because the output
                // file may be on external storage.
                startWithPermissions(intent, REQUEST_CODE_TAKE_PICTURE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
        dialog.show();
    }

    /** Starts the gallery or the camera once every permission it needs is granted. */
    private void startWithPermissions(final Intent intent, final int requestCode, String... permissions) {
        // Dexter requests any of these permissions not yet granted and reports once for the whole
        // set.
        Dexter.withActivity(this).withPermissions(permissions).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // The intent starts only when every permission is granted. A partial grant starts
                // nothing and shows nothing unless some denial is permanent.
                if (report.areAllPermissionsGranted()) {
                    try {
                        startActivityForResult(intent, requestCode);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Checked separately from the grant branch. A permanent denial gets the app's
                // permission alert, because Android will not show the request dialog again for it.
                if (report.isAnyPermissionPermanentlyDenied())
                    Utility.show_Aleret_Denied_Permission_Permanantly(getString(R.string.app_Permission_Title),
                            getString(R.string.app_Permission_Msg), SignupActivity.this, false);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
            }
        }).onSameThread().check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing; the shown photo and picSelected keep their
        // values.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                // The crop screen works on a file path, so the picked content is copied first.
                try {
                    // The picked item is a content URI that may not be a file. Its bytes are
                    // therefore streamed into mFileTemp with ProfileFragment's copy helper.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                    ProfileFragment.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    startCropImage();
                } catch (Exception e) {
                    // Any failure while opening, copying or closing ends here. The crop screen is
                    // then not opened, and the picture stays as it was.
                    Utility.printLog("picked photo not copied " + e);
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                // The camera has already written to mFileTemp through EXTRA_OUTPUT, so the crop
                // starts on that file directly.
                startCropImage();
                break;
            case REQUEST_CODE_CROP_IMAGE:
                // Decodes the cropped file at full size into the view.
                ivProfilePic.setImageBitmap(BitmapFactory.decodeFile(mFileTemp.getPath()));
                picSelected = true;
                break;
        }
    }

    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        // aspectX and aspectY of 4 each give a 1:1, square crop frame.
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    private boolean isEmpty(EditText editText) {
        // The text is trimmed, so a field of only spaces counts as empty.
        return editText.getText().toString().trim().equals("");
    }

    /**
     * Asks the server to send the code, with the same request SignupVerificationActivity sends on
     * resend, but with ent_resend "0".
     */
    private void BackgroundForGettingVerificationCode() {
        dialogL = Utility.GetProcessDialogNew(SignupActivity.this, getString(R.string.requesting_code_from_server));
        dialogL.setCancelable(false);
        dialogL.show();

        JSONObject params = new JSONObject();
        try {
            // The number is sent with the country code in front and no separator, so "+44" and
            // "12345" become "+4412345".
            params.put("ent_mobile", etCountryCode.getText().toString().trim() + etMobile.getText().toString().trim());
            params.put("ent_language", sessionManager.getLanguage());
            params.put("ent_resend", "0");
            Utility.printLog("params to get code " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getString(R.string.base_url) + "getVerificationCode", params, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (dialogL != null)
                    dialogL.dismiss();
                Utility.printLog("response from otp " + result);
                try {
                    // A null body shows the server-error text.
                    if (result != null) {
                        JSONObject jObject = new JSONObject(result);
                        // errFlag "0" is success. Any other value shows the server's errMsg and
                        // keeps the user on this screen.
                        if (jObject.getString("errFlag").equals("0"))
                            openVerification();
                        else
                            Utility.showToast(SignupActivity.this, jObject.getString("errMsg"));
                    } else
                        Utility.showToast(SignupActivity.this, getString(R.string.alert_server_error));
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks errFlag or errMsg, shows the
                    // connection message.
                    Utility.showToast(SignupActivity.this, getString(R.string.check_net_connection_txt));
                }
            }

            @Override
            public void onError(String error) {
                if (dialogL != null)
                    dialogL.dismiss();
                // Transport errors show the same connection message as a bad reply.
                Utility.showToast(SignupActivity.this, getString(R.string.check_net_connection_txt));
            }
        });
    }

    /**
     * Opens the code screen with the extras it reads. BOOLEAN tells it whether a photo was picked
     * for it to upload; the location is the session's last known one, when there is one.
     */
    private void openVerification() {
        Intent intent = new Intent(SignupActivity.this, SignupVerificationActivity.class);
        intent.putExtra("FIRSTNAME", etFirstName.getText().toString().trim());
        intent.putExtra("LASTNAME", etLastName.getText().toString().trim());
        intent.putExtra("EMAIL", etEmail.getText().toString().trim());
        // The password is passed untrimmed, exactly as typed.
        intent.putExtra("PASSWORD", etPassword.getText().toString());
        // The mobile number and the country code go as separate extras here, while the code
        // request joined them.
        intent.putExtra("MOBILE", etMobile.getText().toString().trim());
        intent.putExtra("COUNTRY_CODE", etCountryCode.getText().toString().trim());
        // REFERAL is put only when the field has text, so its absence means no referral.
        if (!isEmpty(etReferral))
            intent.putExtra("REFERAL", etReferral.getText().toString().trim());
        intent.putExtra("BOOLEAN", picSelected);
        // A value of 0 in either coordinate counts as no location, and then neither extra is put.
        if (sessionManager.getCurrentLat() != 0 && sessionManager.getCurrentLong() != 0) {
            intent.putExtra("LATITUDE", String.valueOf(sessionManager.getCurrentLat()));
            intent.putExtra("LONGITUDE", String.valueOf(sessionManager.getCurrentLong()));
        }
        intent.putExtra("TYPE", "1");
        startActivity(intent);
        overridePendingTransition(R.anim.animation_enter_new, R.anim.animation_leave_new);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.right_to_left);
    }
}
