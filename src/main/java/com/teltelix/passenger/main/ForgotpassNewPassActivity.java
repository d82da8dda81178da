/*
 * Reads the mobile number, origin and code from the starting intent and checks the two password
 * fields on save. It then posts the new password with those values to the server. The reply's
 * errFlag decides between a toast followed by goBack and an alert that keeps the screen open for
 * another try. The progress dialog cannot be cancelled and is dismissed in both the success and
 * error callbacks.
 */
package com.teltelix.passenger.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of the password reset, after ForgotPassOtpActivity (extras MOBILE, FROM and OTP). The
 * new password is sent to updatePassword. On success the user goes back where the reset started:
 * the sign-in screen for FROM "SIGNIN", the profile for FROM "PROFILE" (the two earlier steps
 * finished themselves, so the profile is the screen below this one).
 */
public class ForgotpassNewPassActivity extends AppCompatActivity implements View.OnClickListener {

    private String mobileNumber, calledFrom, otp;
    private EditText etNewPassword, etConfirmPassword;
    private TextView tvDescription;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_new_password);
        intialize();
    }

    private void intialize() {
        Utility.setLanguageSupport(this);
        Utility.setStatusBarColor(this);
        mobileNumber = getIntent().getStringExtra("MOBILE");
        calledFrom = getIntent().getStringExtra("FROM");
        otp = getIntent().getStringExtra("OTP");
        sessionManager = new SessionManager(this);

        RelativeLayout backRly = (RelativeLayout) findViewById(R.id.rly_back);
        AppCompatImageView backImg = (AppCompatImageView) findViewById(R.id.img_back);
        TextView title = (TextView) findViewById(R.id.title);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        Button btnSave = (Button) findViewById(R.id.btn_save_password);

        title.setText(getString(R.string.label_forgot_password));
        backRly.setOnClickListener(this);
        backImg.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // The custom typeface is applied only for English; other languages keep the default font.
        if (sessionManager.getLanguageCode().equals("en")) {
            Utility.setTypefaceMuliRegular(this, title);
            Utility.setTypefaceMuliRegular(this, tvDescription);
            Utility.setTypefaceMuliRegular(this, btnSave);
        }
        if (sessionManager.getLanguageCode().equals("ar")) {
            // Mirrors the back arrow for the right-to-left Arabic layout.
            backImg.setScaleX(-1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_back:
            case R.id.img_back:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.right_to_left);
                break;
            case R.id.btn_save_password:
                String password = etNewPassword.getText().toString();
                // An empty password gives no toast; it only turns the description text red as the
                // hint.
                if (password.equals("")) {
                    tvDescription.setTextColor(getResources().getColor(R.color.color_D91D1D));
                } else if (!password.equals(etConfirmPassword.getText().toString())) {
                    Utility.showToast(this, getString(R.string.passwords_do_not_match));
                } else if (Utility.isNetworkAvailable(this)) {
                    // Resets the description colour in case an earlier empty attempt turned it
                    // red.
                    tvDescription.setTextColor(getResources().getColor(R.color.text_default));
                    updatePassword(password);
                } else {
                    Utility.showToast(this, getString(R.string.alert_nointernet));
                }
                break;
        }
    }

    private void updatePassword(String password) {
        final ProgressDialog dialogL = Utility.GetProcessDialogNew(ForgotpassNewPassActivity.this, getString(R.string.tv_please_wait_dialog));
        dialogL.setCancelable(false);
        dialogL.show();

        JSONObject params = new JSONObject();
        try {
            params.put("ent_mobile", mobileNumber);
            params.put("ent_code", otp);
            params.put("ent_password", password);
            params.put("ent_user_type", 2);
            params.put("ent_language", sessionManager.getLanguage());
            params.put("ent_date_time", new Utility().getCurrentGmtTime());
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever keys were
            // added before it.
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getString(R.string.serverUrl) + "updatePassword", params, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                dialogL.dismiss();
                Utility.printLog("response for update password " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // errFlag "0" means success: the server's message is toasted and goBack leaves
                    // the screen. Any other flag shows the message in an alert and stays here.
                    if (jsonObject.getString("errFlag").equals("0")) {
                        Utility.showToast(ForgotpassNewPassActivity.this, jsonObject.getString("errMsg"));
                        goBack();
                    } else {
                        Utility.ShowAlert(jsonObject.getString("errMsg"), ForgotpassNewPassActivity.this);
                    }
                } catch (JSONException e) {
                    // Reached when the reply is not JSON or lacks errFlag or errMsg.
                    Utility.showToast(ForgotpassNewPassActivity.this, getString(R.string.alert_server));
                }
            }

            @Override
            public void onError(String error) {
                dialogL.dismiss();
                // Network or server failures leave the user on this screen with the entered
                // passwords kept.
                Utility.showToast(ForgotpassNewPassActivity.this, getString(R.string.alert_server));
            }
        });
    }

    /**
     * SIGNIN brings the sign-in screen back to the top; PROFILE just closes this screen, which
     * shows the profile again.
     */
    private void goBack() {
        if ("SIGNIN".equals(calledFrom)) {
            Intent signin = new Intent(ForgotpassNewPassActivity.this, SigninActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses the existing sign-in instance and closes the
            // screens above it, instead of stacking a second sign-in screen.
            signin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(signin);
        }
        // Runs for both origins, and for any other FROM value as well.
        finish();
        // Uses the same transition as the back button.
        overridePendingTransition(R.anim.fade_in, R.anim.right_to_left);
    }
}
