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
 * First step of sign-up with e-mail and password, opened from the splash screen. It collects the
 * details, asks the server for a verification code by SMS and hands the details to
 * SignupVerificationActivity, which checks the code and registers the user.
 */
public class SignupActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etFirstName, etLastName, etEmail, etPassword, etCountryCode, etMobile, etReferral;
    private TextView tvDescription;
    private SessionManager sessionManager;
    private ProgressDialog dialogL;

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

        title.setText(getString(R.string.sign_up));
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
        etCountryCode.setText(SigninActivity.getCountryDialCode(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_back:
            case R.id.img_back:
                onBackPressed();
                break;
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
        }
    }

    private boolean isEmpty(EditText editText) {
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
                    if (result != null) {
                        JSONObject jObject = new JSONObject(result);
                        if (jObject.getString("errFlag").equals("0"))
                            openVerification();
                        else
                            Utility.showToast(SignupActivity.this, jObject.getString("errMsg"));
                    } else
                        Utility.showToast(SignupActivity.this, getString(R.string.alert_server_error));
                } catch (JSONException e) {
                    Utility.showToast(SignupActivity.this, getString(R.string.check_net_connection_txt));
                }
            }

            @Override
            public void onError(String error) {
                if (dialogL != null)
                    dialogL.dismiss();
                Utility.showToast(SignupActivity.this, getString(R.string.check_net_connection_txt));
            }
        });
    }

    /**
     * Opens the code screen with the extras it reads. No photo is chosen on this screen, so
     * BOOLEAN is false; the location is the session's last known one, when there is one.
     */
    private void openVerification() {
        Intent intent = new Intent(SignupActivity.this, SignupVerificationActivity.class);
        intent.putExtra("FIRSTNAME", etFirstName.getText().toString().trim());
        intent.putExtra("LASTNAME", etLastName.getText().toString().trim());
        intent.putExtra("EMAIL", etEmail.getText().toString().trim());
        intent.putExtra("PASSWORD", etPassword.getText().toString());
        intent.putExtra("MOBILE", etMobile.getText().toString().trim());
        intent.putExtra("COUNTRY_CODE", etCountryCode.getText().toString().trim());
        if (!isEmpty(etReferral))
            intent.putExtra("REFERAL", etReferral.getText().toString().trim());
        intent.putExtra("BOOLEAN", false);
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
