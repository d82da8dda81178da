/*
 * Signs a passenger in with a country code, a mobile number and a password. initialize builds the
 * screen and pre-fills the country code from the current network's country. The sign-in button
 * checks the fields and the network before UserLogin posts the slaveLogin request.
 * getUserLoginInfo then parses the reply and hands a good one to
 * SigninVerificationActivity.storeLogin. getCountryDialCode is static and is also called by
 * SignupActivity.
 */
package com.teltelix.passenger.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.LoginResponse;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with a phone number and a password, opened from the splash screen. A successful
 * slaveLogin stores the session the same way the phone code login does, then opens MainActivity.
 */
public class SigninActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etCountryCode, etMobile, etPassword;
    private TextView tvDescription;
    private SessionManager session;
    /**
     * The trimmed number is captured when the request is built and read back in getUserLoginInfo.
     * The stored number is therefore the one sent, even if the field changes while the request
     * runs.
     */
    private String mobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        initialize();
    }

    private void initialize() {
        Utility.setLanguageSupport(this);
        Utility.setStatusBarColor(this);
        session = new SessionManager(this);

        RelativeLayout backRly = (RelativeLayout) findViewById(R.id.rly_back);
        AppCompatImageView backImg = (AppCompatImageView) findViewById(R.id.img_back);
        TextView title = (TextView) findViewById(R.id.title);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        etCountryCode = (EditText) findViewById(R.id.et_signin_country_code);
        etMobile = (EditText) findViewById(R.id.et_signin_mobile);
        etPassword = (EditText) findViewById(R.id.et_signin_password);
        TextView tvForgot = (TextView) findViewById(R.id.tv_signin_forgot_password);
        Button btnSignin = (Button) findViewById(R.id.btn_signin);

        title.setText(getString(R.string.sign_in));
        backRly.setOnClickListener(this);
        backImg.setOnClickListener(this);
        tvForgot.setOnClickListener(this);
        btnSignin.setOnClickListener(this);

        // Only English gets the custom typeface. Arabic instead mirrors the back arrow
        // horizontally (scaleX -1) for right-to-left reading.
        if (session.getLanguageCode().equals("en")) {
            Utility.setTypefaceMuliRegular(this, title);
            Utility.setTypefaceMuliRegular(this, tvDescription);
            Utility.setTypefaceMuliRegular(this, etMobile);
            Utility.setTypefaceMuliRegular(this, tvForgot);
            Utility.setTypefaceMuliRegular(this, btnSignin);
        }
        if (session.getLanguageCode().equals("ar")) {
            backImg.setScaleX(-1);
        }
        // This is only a pre-fill that the user may edit. The sign-in check covers just mobile and
        // password, so an empty code is sent as it is.
        etCountryCode.setText(getCountryDialCode(this));
    }

    /**
     * The dial code of the SIM's network country, with a leading "+", from the "dial,ISO" entries
     * of R.array.CountryCodes. Empty when nothing matches.
     */
    static String getCountryDialCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The ISO code is upper-cased with a fixed English locale so the match does not depend on
        // the device locale. For example, an entry "44,GB" matches a network ISO "gb" and returns
        // "+44".
        String iso = manager.getNetworkCountryIso().toUpperCase(Locale.ENGLISH);
        for (String entry : context.getResources().getStringArray(R.array.CountryCodes)) {
            String[] element = entry.split(",");
            // Both sides are trimmed, so spaces around the comma in an entry do not stop a match.
            // The first matching entry wins.
            if (element[1].trim().equals(iso.trim())) {
                String dialCode = element[0].trim();
                return dialCode.startsWith("+") ? dialCode : "+" + dialCode;
            }
        }
        // Returned when no entry matches, and the country code field then starts empty.
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_back:
            case R.id.img_back:
                onBackPressed();
                break;
            // The FROM extra marks this screen as the caller.
            case R.id.tv_signin_forgot_password:
                Intent forgot = new Intent(SigninActivity.this, ForgotPwdActivity.class);
                forgot.putExtra("FROM", "SIGNIN");
                startActivity(forgot);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            // The mobile number is trimmed for the check and for the request. The password is not,
            // so a password of spaces passes and is sent as typed.
            case R.id.btn_signin:
                // Empty fields never reach the server; the description turns red instead.
                if (etMobile.getText().toString().trim().equals("")
                        || etPassword.getText().toString().equals("")) {
                    tvDescription.setTextColor(getResources().getColor(R.color.color_D91D1D));
                } else if (Utility.isNetworkAvailable(this)) {
                    tvDescription.setTextColor(getResources().getColor(R.color.text_default));
                    UserLogin();
                } else {
                    Utility.showToast(this, getString(R.string.NoNetwork_Text));
                }
                break;
        }
    }

    /**
     * Login with the phone number and password.
     */
    private void UserLogin() {
        // The dialog cannot be cancelled, so the user stays here until a callback dismisses it.
        // Both callbacks dismiss it only if it is still showing.
        final ProgressDialog dialogLogin = Utility.GetProcessDialogNew(SigninActivity.this, getString(R.string.progress_loading));
        dialogLogin.setCancelable(false);
        dialogLogin.show();

        // Captured before the request so the response handler uses this exact value.
        mobileNo = etMobile.getText().toString().trim();
        JSONObject params = new JSONObject();
        // A JSONException from put is only logged, and the request is still sent with the fields
        // set before it.
        try {
            // The login time is sent as the current GMT time from Utility.
            String date = new Utility().getCurrentGmtTime();
            params.put("ent_mobile", mobileNo);
            params.put("country_code", etCountryCode.getText().toString().trim());
            params.put("ent_password", etPassword.getText().toString());
            params.put("ent_dev_id", session.getDeviceId());
            params.put("ent_push_token", session.getRegistrationId());
            params.put("ent_latitude", session.getCurrentLat());
            params.put("ent_longitude", session.getCurrentLong());
            params.put("ent_date_time", date);
            params.put("ent_device_type", "2");
            params.put("ent_login_type", "1");
            params.put("ent_dev_model", Build.MODEL);
            params.put("ent_dev_os", Build.VERSION.RELEASE);
            params.put("ent_app_version", Utility.currentVersion(this));
            params.put("ent_manf", Build.MANUFACTURER);
            params.put("ent_language", session.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint name is appended to the base_url string resource.
        OkHttpRequestObject.postRequest(getString(R.string.base_url) + "slaveLogin", params, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String response) {
                if (dialogLogin.isShowing())
                    dialogLogin.dismiss();
                Utility.printLog("Login Response success " + response);
                // The raw body goes to getUserLoginInfo, where parsing and the success check
                // happen.
                getUserLoginInfo(response);
            }

            @Override
            public void onError(String error) {
                if (dialogLogin.isShowing())
                    dialogLogin.dismiss();
                Utility.printLog("on error for the login " + error);
                // Any transport error shows the same generic server alert. The error text only
                // goes to the log.
                Utility.showToast(SigninActivity.this, getString(R.string.alert_server));
            }
        });
    }

    /**
     * Stores a successful login response and opens the home screen through
     * SigninVerificationActivity.storeLogin, as after slaveLoginV2. errFlag "0" marks success;
     * otherwise the server's errMsg is shown.
     */
    private void getUserLoginInfo(String strServerResponse) {
        // A null or empty body is treated like a server failure and shows the same alert as
        // onError.
        if (strServerResponse != null && !strServerResponse.equals("")) {
            Gson gson = new Gson();
            // Gson maps the body into LoginResponse. errFlag is then compared as the string "0",
            // not as a number.
            LoginResponse loginResponse = gson.fromJson(strServerResponse, LoginResponse.class);

            if (loginResponse.getErrFlag().equals("0")) {
                // storeLogin gets the number captured in UserLogin, not the field's current text.
                SigninVerificationActivity.storeLogin(SigninActivity.this, session, loginResponse, mobileNo);
            } else {
                Utility.showToast(SigninActivity.this, loginResponse.getErrMsg());
            }
        } else {
            Utility.showToast(SigninActivity.this, getString(R.string.alert_server));
        }
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after finish so the exit uses fade_in and right_to_left
        // instead of the default animation.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.right_to_left);
    }
}
