/*
 * Runs the step of password recovery where the user types a five-digit code sent to their phone,
 * and checks it with the server. The mobile number and the FROM value arrive as intent extras and
 * are passed on to ForgotpassNewPassActivity. Each box holds one digit. Typing moves focus forward
 * and the delete key moves it back. A digit typed into the fifth box posts the joined code to the
 * server. On success the new-password screen opens; on a server error message the boxes are
 * cleared for another try.
 */
package com.teltelix.passenger.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassOtpActivity extends Activity{
    /**
     * mobileNumber and calledFrom come from the NUMBER and FROM extras and are forwarded unchanged
     * on success. The five boxes are read in order one to five whenever the code is built.
     */
    private String mobileNumber = "", calledFrom = "";
    private EditText etOtp1, etOtp2, etOtp3, etOtp4, etOtp5;

    protected void onCreate(Bundle savedInstanceState){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_otp_layout);
        intialize();
    }

    /**
     * Method for initialising all the views
     */
    private void intialize(){
        Utility.setLanguageSupport(this);
        Utility.setStatusBarColor(this);
        // A missing NUMBER extra leaves null here. The Arabic branch further down calls substring
        // on it.
        mobileNumber = getIntent().getStringExtra("NUMBER");
        calledFrom = getIntent().getStringExtra("FROM");
        Utility.printLog("number in otp " + mobileNumber);
        TextView title = (TextView) findViewById(R.id.title);
        TextView tv_clear = (TextView) findViewById(R.id.tv_clear);
        TextView descrp = (TextView) findViewById(R.id.etext_info1);
        TextView next = (TextView) findViewById(R.id.tv_next);
        etOtp1 = (EditText) findViewById(R.id.et_otp_1);
        etOtp2 = (EditText) findViewById(R.id.et_otp_2);
        etOtp3 = (EditText) findViewById(R.id.et_otp_3);
        etOtp4 = (EditText) findViewById(R.id.et_otp_4);
        etOtp5 = (EditText) findViewById(R.id.et_otp_5);
        RelativeLayout backRly = (RelativeLayout) findViewById(R.id.rly_back);
        AppCompatImageView backImg = (AppCompatImageView) findViewById(R.id.img_back);
        title.setText(getResources().getString(R.string.tv_verification_txt));
        // Clearing gives each box a length of zero, so no focus-advance watcher fires and the
        // fifth box's watcher does not submit. Focus goes back to the first box for a fresh entry.
        tv_clear.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                etOtp1.setText("");
                etOtp2.setText("");
                etOtp3.setText("");
                etOtp4.setText("");
                etOtp5.setText("");
                etOtp1.requestFocus();
            }
        });
        // Boxes one to four form a chain: once a box holds exactly one character, focus jumps to
        // the next box. The fifth box submits instead of moving on.
        etOtp1.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                if(s.length() == 1){
                    etOtp2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s){
            }
        });
        etOtp2.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                if(s.length() == 1){
                    etOtp3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s){
            }
        });
        etOtp3.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                if(s.length() == 1){
                    etOtp4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s){
            }
        });
        etOtp4.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                if(s.length() == 1){
                    etOtp5.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s){
            }
        });
        etOtp5.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // count is the number of characters this change inserted, so typing one digit into
                // the last box sends the request, while clearing it (count 0) does not. The
                // request uses whatever the five boxes hold at that moment.
                if(count == 1){
                    BackgroundForValid_VerificationCode();
                }
            }

            @Override
            public void afterTextChanged(Editable s){
            }
        });
        // The delete key steps focus back one box, for boxes five to two. Returning false leaves
        // the key unconsumed, so the box still runs its own delete handling. Only the down event
        // moves focus: the up event goes to the box focused by then, which must not move it on.
        etOtp5.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
                    etOtp4.requestFocus();
                }
                return false;
            }
        });
        etOtp4.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
                    etOtp3.requestFocus();
                }
                return false;
            }
        });
        etOtp3.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
                    etOtp2.requestFocus();
                }
                return false;
            }
        });
        etOtp2.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
                    etOtp1.requestFocus();
                }
                return false;
            }
        });

        // Both back targets only finish this screen, with no custom transition.
        backRly.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                finish();
            }
        });
        backImg.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                finish();
            }
        });
        SessionManager sessionManager = new SessionManager(ForgotPassOtpActivity.this);
        // For Arabic the first character is dropped and a plus sign is put after the number. For
        // example, "+123" is shown as "123+". Other languages show the number as stored.
        if(sessionManager.getLanguageCode().equals("ar")){
            descrp.setText(getResources().getString(R.string.tv_otp_descr) + " " + mobileNumber.substring(1) + "+");
        }
        else{
            descrp.setText(getResources().getString(R.string.tv_otp_descr) + " " + mobileNumber);
        }
        // The Muli typeface is applied only when the language code is "en".
        if(sessionManager.getLanguageCode().equals("en")){
            Utility.setTypefaceMuliRegular(this, title);
            Utility.setTypefaceMuliRegular(this, descrp);
            Utility.setTypefaceMuliRegular(this, next);
            Utility.setTypefaceMuliRegular(this, etOtp1);
            Utility.setTypefaceMuliRegular(this, etOtp2);
            Utility.setTypefaceMuliRegular(this, etOtp3);
            Utility.setTypefaceMuliRegular(this, etOtp5);
            Utility.setTypefaceMuliRegular(this, etOtp4);
        }
        // Mirrors the back arrow so it points the right way in a right-to-left layout.
        if(sessionManager.getLanguageCode().equals("ar")){
            backImg.setScaleX(-1);
        }
    }

    /**
     * this will call postRequest()
     */
    private void BackgroundForValid_VerificationCode(){
        // The later setCancelable(false) wins, so the user can't dismiss the wait dialog while the
        // request is pending. Only the callbacks close it.
        final ProgressDialog dialogL = Utility.GetProcessDialogNew(ForgotPassOtpActivity.this, getResources().getString(R.string.tv_please_wait_dialog));
        dialogL.setCancelable(true);
        // One-element arrays let the anonymous callback assign these values, since Java lets inner
        // classes capture only effectively final locals.
        final String[] errFlag = new String[1];
        final String[] errMsg = new String[1];
        dialogL.setCancelable(false);
        dialogL.show();
        SessionManager sessionManager = new SessionManager(ForgotPassOtpActivity.this);
        JSONObject params = new JSONObject();
        try{
            params.put("ent_phone", mobileNumber);
            // The code joins the boxes in order, so digits 1, 2, 3, 4, 5 are sent as "12345". The
            // same join is repeated on success to pass the code on as OTP.
            params.put("ent_code", etOtp1.getText().toString() + etOtp2.getText().toString()+etOtp3.getText().toString()+etOtp4.getText().toString()+etOtp5.getText().toString());
            params.put("ent_language",sessionManager.getLanguage());
            params.put("ent_register","1");
            params.put("ent_user_type",2);
            Utility.printLog("params to forgot pass "+params);
        }catch(JSONException e){
            e.printStackTrace();
        }
        // Posts to serverUrl plus "verifyPhone". The callback reads errFlag and errMsg from the
        // JSON reply.
        OkHttpRequestObject.postRequest(getString(R.string.serverUrl) + "verifyPhone",params,new OkHttpRequestObject.JsonRequestCallback(){
            @Override
            public void onSuccess(String result){
                Utility.printLog("response for verfiyi phone "+result);
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException if either key is absent. The catch below then
                    // ends the wait with the server-error message.
                    errFlag[0] = jsonObject.getString("errFlag");
                    errMsg[0] = jsonObject.getString("errMsg");
                    dialogL.dismiss();
                    if(errFlag[0] != null){
                        // An errFlag of "0" opens the new-password screen with MOBILE, FROM and
                        // the same joined code as OTP. finish() then drops this screen, so back
                        // does not return to the code entry.
                        if(errFlag[0].equals("0")){
                            Intent newPassIntent = new Intent(ForgotPassOtpActivity.this, ForgotpassNewPassActivity.class);
                            newPassIntent.putExtra("MOBILE", mobileNumber);
                            newPassIntent.putExtra("FROM", calledFrom);
                            newPassIntent.putExtra("OTP", etOtp1.getText().toString()+etOtp2.getText().toString()+etOtp3.getText().toString()+etOtp4.getText().toString()+etOtp5.getText().toString());
                            startActivity(newPassIntent);
                            finish();
                        }else{
                            // Any other flag shows the server's message and empties every box.
                            // Emptying gives length and count of zero, so the watchers neither
                            // advance focus nor submit again.
                            Utility.ShowAlert(errMsg[0], ForgotPassOtpActivity.this);
                            etOtp1.setText(null);
                            etOtp2.setText(null);
                            etOtp3.setText(null);
                            etOtp4.setText(null);
                            etOtp5.setText(null);
                            etOtp1.requestFocus();
                        }
                    }else{
                        dialogL.cancel();
                        Utility.showToast(ForgotPassOtpActivity.this, getResources().getString(R.string.alert_server));
                    }

                }catch(JSONException e){
                    e.printStackTrace();
                    dialogL.cancel();
                    Utility.showToast(ForgotPassOtpActivity.this, getResources().getString(R.string.alert_server));
                }
            }

            @Override
            public void onError(String error){
                // On a transport error the boxes keep their digits. Replacing the last digit sends
                // the request again.
                dialogL.cancel();
                Utility.showToast(ForgotPassOtpActivity.this, getResources().getString(R.string.alert_server));
            }
        });
    }
}
