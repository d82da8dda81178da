/*
 * Starts password recovery by asking the server to send a reset code or instructions. It then
 * routes the user by the reply. The FROM extra, "SIGNIN" or "PROFILE", sets the whole flow. SIGNIN
 * shows a text field for the user to type a contact. PROFILE shows radio buttons offering the
 * phone and email stored in SessionManager. The button validates the input, and BackgroundFrgtPwd
 * posts the request. For a phone-based reset, the callback opens ForgotPassOtpActivity. For the
 * instructions case, it shows a one-button popup that closes the screen. Other errors appear
 * inline.
 */
package com.teltelix.passenger.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwdActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * calledFrom holds the FROM extra and is read again at click time and in the response
     * callback. A value other than the two handled cases matches no branch.
     */
    private String calledFrom;
    private EditText etEmailMobile;
    private TextView tvDescription, error_layout;
    /**
     * jsonObject first holds the request body and is then replaced by the parsed response inside
     * the callback.
     */
    private JSONObject jsonObject;
    private RadioButton rbtn_forgotpass_phone, rbtn_forgotpass_email;
    private SessionManager sessionManager;
    /**
     * dialogL is a field so the network callback can dismiss it.
     */
    ProgressDialog dialogL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // To remove the actionbar from this activity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
        intialize();
    }

    private void intialize() {
        Utility.setLanguageSupport(this);
        Utility.setStatusBarColor(this);
        RelativeLayout backRly = (RelativeLayout) findViewById(R.id.rly_back);
        RelativeLayout rly_forgot = (RelativeLayout) findViewById(R.id.rly_forgot);
        RadioGroup rg_forgotpass = (RadioGroup) findViewById(R.id.rg_forgotpass);
        AppCompatImageView backImg = (AppCompatImageView) findViewById(R.id.img_back);

        Button btnNext = (Button) findViewById(R.id.btn_frgtpwd);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        etEmailMobile = (EditText) findViewById(R.id.et_email_mobile);
        error_layout = (TextView) findViewById(R.id.error_layout);
        TextView title = (TextView) findViewById(R.id.title);
        rbtn_forgotpass_phone =(RadioButton)findViewById(R.id.rbtn_forgotpass_phone);
        rbtn_forgotpass_email =(RadioButton)findViewById(R.id.rbtn_forgotpass_email);

        if (title != null) {
            title.setText(getResources().getString(R.string.label_forgot_password));
        }
        sessionManager = new SessionManager(this);
        // The radio labels show the phone number and email stored in the session, which are the
        // values sent if chosen.
        rbtn_forgotpass_phone.setText(getString(R.string.txt_phone)+" ("+sessionManager.getPhoneNumber()+")");
        rbtn_forgotpass_email.setText(getString(R.string.txt_email)+" ("+sessionManager.getEmailId()+")");

        if (backRly != null) {
            backRly.setOnClickListener(this);
        }
        if (backImg != null) {
            backImg.setOnClickListener(this);
        }
        if (btnNext != null) {
            btnNext.setOnClickListener(this);

        }
        if(sessionManager.getLanguageCode().equals("en")){
            Utility.setTypefaceMuliRegular(this,tvDescription);
            Utility.setTypefaceMuliRegular(this,error_layout);
            Utility.setTypefaceMuliRegular(this,btnNext);
            Utility.setTypefaceMuliRegular(this,title);
            Utility.setTypefaceMuliRegular(this,rbtn_forgotpass_email);
            Utility.setTypefaceMuliRegular(this,rbtn_forgotpass_phone);
        }
        if(sessionManager.getLanguageCode().equals("ar")){

            if(backImg!=null){
                backImg.setScaleX(-1);
            }
        }
        calledFrom = getIntent().getStringExtra("FROM");
        // A switch on a null String throws NullPointerException, so the FROM extra must be
        // present. SIGNIN shows the free-text layout and hides the radio group, and PROFILE does
        // the reverse.
        switch (calledFrom) {
            case "SIGNIN":
                rly_forgot.setVisibility(View.VISIBLE);
                rg_forgotpass.setVisibility(View.GONE);
                tvDescription.setText(getString(R.string.label_provide_your));
                break;
            case "PROFILE":
                rg_forgotpass.setVisibility(View.VISIBLE);
                rly_forgot.setVisibility(View.GONE);
                tvDescription.setText(getString(R.string.label_how_wouldyou));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_back:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.right_to_left);
                break;
            case R.id.btn_frgtpwd:

                switch (calledFrom) {
                    case "SIGNIN":
                        // Empty input sends nothing and only turns the description black as a cue.
                        // BackgroundFrgtPwd sets it back to text_default.
                        if(!etEmailMobile.getText().toString().equals("")) {
                            if (Utility.isNetworkAvailable(this)) {
                                BackgroundFrgtPwd();
                            } else {
                                Utility.showToast(
                                        this, getResources().getString(R.string.alert_nointernet));
                            }
                        }else{
                            tvDescription.setTextColor((getResources().getColor(R.color.black_color)));
                        }
                        break;
                    case "PROFILE":
                        // PROFILE requires one radio button to be checked before the network check
                        // and the request.
                        if((!rbtn_forgotpass_email.isChecked()) && (!rbtn_forgotpass_phone.isChecked())){
                            tvDescription.setTextColor((getResources().getColor(R.color.black_color)));
                        }else if (Utility.isNetworkAvailable(this)) {
                            BackgroundFrgtPwd();
                        } else {
                            Utility.showToast(
                                    this, getResources().getString(R.string.alert_nointernet));
                        }
                        break;
                }

                break;
            case R.id.img_back:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.right_to_left);
                break;
        }
    }

    private void BackgroundFrgtPwd() {


        dialogL = Utility.GetProcessDialogNew(ForgotPwdActivity.this, getResources().getString(R.string.progress_loading));
        dialogL.setCancelable(true);

        if (dialogL != null)
            dialogL.show();
        // Resets the inline error and the description colour left by an earlier attempt before
        // sending.
        error_layout.setVisibility(View.GONE);
        tvDescription.setTextColor((getResources().getColor(R.color.text_default)));
        jsonObject = new JSONObject();
        try {

            // This local SessionManager shadows the field of the same name for the body of the
            // request.
            SessionManager sessionManager = new SessionManager(this);
            String gmtDateTime = new Utility().getCurrentGmtTime();
            jsonObject.put("ent_date_time", gmtDateTime);
            jsonObject.put("ent_user_type", 2);
            // The contact always goes under ent_mobile. For SIGNIN it is the typed text with
            // ent_register "0". For PROFILE it is the stored email or phone, whichever radio is
            // checked, with ent_register "1".
            switch (calledFrom) {
                case "SIGNIN":
                    jsonObject.put("ent_mobile", etEmailMobile.getText().toString());
                    jsonObject.put("ent_register", "0");
                    break;
                case "PROFILE":
                    if(rbtn_forgotpass_email.isChecked()){
                        jsonObject.put("ent_mobile",sessionManager.getEmailId());
                    }
                    else{
                        jsonObject.put("ent_mobile",sessionManager.getPhoneNumber());
                    }
                    jsonObject.put("ent_register", "1");
                    break;
            }
            jsonObject.put("ent_language", sessionManager.getLanguage());
            Utility.printLog("paras to otp "+jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //  Call to forgot password.
        OkHttpRequestObject.postRequest(getString(R.string.serverUrl)+"ForgotPasswordWithOtp", jsonObject, new OkHttpRequestObject.JsonRequestCallback() {

            @Override
            public void onSuccess(String result) {
                Utility.printLog("success for updated the language   " + result);
                if (dialogL != null)
                    dialogL.dismiss();
                try {
                    if (result != null) {
                        jsonObject = new JSONObject(result);
                        String errFlag = jsonObject.getString("errFlag");
                        String errMsg = jsonObject.getString("errMsg");
                        String errNum = jsonObject.getString("errNum");
                        // errFlag "1" with errNum "61" shows the popup: always for SIGNIN, and for
                        // PROFILE only when email was chosen. Any other errNum puts errMsg in the
                        // inline error view. In PROFILE, errNum "61" with phone chosen shows
                        // nothing further.
                        if (errFlag.equals("1")) {
                            if (errNum.equals("61")) {
                                switch (calledFrom) {
                                    case "SIGNIN":
                                        showPopupForInstructionsSent(errMsg);
                                        break;
                                    case "PROFILE":
                                       if(rbtn_forgotpass_email.isChecked()){
                                           showPopupForInstructionsSent(errMsg);
                                       }
                                        break;
                                }
                            } else {
                                error_layout.setVisibility(View.VISIBLE);
                                error_layout.setText(errMsg);
                            }
                        } else {
                            // Any flag other than "1" moves on to code entry: for SIGNIN with the
                            // typed text, and for PROFILE only when phone was chosen. With email
                            // chosen, nothing follows.
                            switch (calledFrom) {
                                case "SIGNIN":
                                     sendToNextScreen(etEmailMobile.getText().toString());
                                    break;
                                case "PROFILE":
                                    if(rbtn_forgotpass_phone.isChecked()) {
                                        sendToNextScreen(sessionManager.getPhoneNumber());
                                    }
                                    break;
                            }
                        }
                    } else {
                        Utility.showToast(
                                ForgotPwdActivity.this, getResources().getString(R.string.alert_server));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (dialogL != null)
                    dialogL.dismiss();
                Utility.showToast(ForgotPwdActivity.this,
                        getResources().getString(R.string.alert_server));
            }
        });
    }

    /**
     * The popup's second button is hidden. OK dismisses the dialog and finishes this activity,
     * which returns the user to the previous screen.
     */
    private void showPopupForInstructionsSent(String message) {
        final Dialog dialog = Utility.showPopupWithOneButton(ForgotPwdActivity.this);
        TextView tvGoToOTP = (TextView) dialog.findViewById(R.id.skip_layout);
        TextView tvMailSent = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView message_txt = (TextView) dialog.findViewById(R.id.message_layout);
        tvMailSent.setText(getString(R.string.button_ok));
        tvGoToOTP.setVisibility(View.GONE);
        message_txt.setText(message);
        tvMailSent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();   // Navigating back to the previous screen.
            }
        });
        dialog.show();
    }

    /**
     * ForgotPassOtpActivity reads the NUMBER and FROM extras. finish() removes this screen, so
     * backing out of code entry skips it.
     */
    private void sendToNextScreen(String phnNum) {
        Intent intent = new Intent(ForgotPwdActivity.this, ForgotPassOtpActivity.class);
        intent.putExtra("NUMBER", phnNum);
        intent.putExtra("FROM", calledFrom);
        startActivity(intent);
        finish();
    }

    /**
     * Back uses the same fade and slide animation as the on-screen back button and image.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.right_to_left);
    }
}
