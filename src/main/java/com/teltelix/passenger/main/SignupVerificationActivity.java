/*
 * Verifies a phone number with a five-character code and then completes passenger signup. Signup
 * data arrives in intent extras in onCreate, and the code is typed into five single-character
 * boxes or filled from an incoming SMS by a receiver that is registered in onResume and
 * unregistered in onPause. Text watchers move focus forward, and once the fifth box changes with
 * all five filled, the code is posted to the verifyPhone endpoint. On success a selected profile
 * picture is uploaded first, then the signup request is posted, and its response is stored in the
 * session before MainActivity opens. The network steps share one progress dialog field and the
 * errFlag and errMsg fields.
 */
package com.teltelix.passenger.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.LoginResponse;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.ReadSms;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.UploadAmazonS3;
import com.dalvetra.utilities.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the extras FIRSTNAME, LASTNAME, EMAIL, PASSWORD, MOBILE, COUNTRY_CODE, REFERAL, BOOLEAN,
 * LATITUDE, LONGITUDE and TYPE, which are copied into fields and later sent as the signup request.
 */
public class SignupVerificationActivity extends AppCompatActivity {
    TextView resend_verificationcode_bt;
    RelativeLayout signup_back;
    private EditText otp_edittext1, otp_edittext2, otp_edittext3, otp_edittext4, otp_edittext5;
    /**
     * One dialog is shared by all requests: each request method replaces it with a new dialog,
     * while uploadToAmazon shows again the one left by the verification step.
     */
    private ProgressDialog dialogL;
    SessionManager sessionManager;
    /**
     * Written by both the resend and the verify callbacks, so they hold whatever the latest parsed
     * response carried.
     */
    private String errFlag, errMsg;
    private Dialog popupDialog;
    
    /**
     * Filled once from the intent extras in onCreate and read by every later step; country_code
     * and mobileNo are also used to build the phone string and the picture file name.
     */
    String firstName, lastName, email, password, mobileNo, country_code, referal, type;
    private TextView text_for_popup;
    /**
     * Public and static, so it is visible outside this activity; onCreate picks its location on
     * every creation.
     */
    public static File mFileTemp;
    /**
     * Decides whether a successful verification goes through the picture upload before signup or
     * straight to signup.
     */
    boolean picSelected;
    String lat, longitude;
    /**
     * Both the SMS receiver and the source of the auto-filled code; it is only active between
     * onResume and onPause.
     */
    private ReadSms readSms;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signup_verification);

        final Bundle receivedBundle = getIntent().getExtras();
        // The picture file goes in the external storage root when that storage is mounted,
        // otherwise in the app's private files directory.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "Guls.jpg");
        else
            mFileTemp = new File(getFilesDir(), "Guls.jpg");
    
        // A subclass is made here rather than a plain instance so that the received text can reach
        // the five boxes of this activity.
        readSms = new ReadSms() {
            
            @Override
            protected void onSmsReceived(String s) {
            
                Utility.printLog("received sms " + s);
                // The last six characters are taken, or the whole message if it is shorter, and
                // the five boxes get the first five of them. For example, a message ending
                // "123456" fills the boxes with 1, 2, 3, 4 and 5, and the sixth character is not
                // used. A message shorter than five characters holds no code and is left alone.
                String filteredString = s.substring(Math.max(s.length() - 6, 0));
                if (filteredString.length() < 5) return;
                Utility.printLog("filtered string " + filteredString);
                // Each setText fires the watchers from giveFocusToNextEditText, so focus steps
                // forward box by box and the change to the fifth box starts verification once all
                // five are filled, with no tap from the user.
                otp_edittext1.setText(String.valueOf(filteredString.charAt(0)));
                otp_edittext2.setText(String.valueOf(filteredString.charAt(1)));
                otp_edittext3.setText(String.valueOf(filteredString.charAt(2)));
                otp_edittext4.setText(String.valueOf(filteredString.charAt(3)));
                otp_edittext5.setText(String.valueOf(filteredString.charAt(4)));
            }
        };
    
        // Without extras every signup field stays null; getBoolean returns false when BOOLEAN is
        // absent, so picSelected then skips the upload.
        if(receivedBundle != null) {
            firstName = receivedBundle.getString("FIRSTNAME");
            lastName = receivedBundle.getString("LASTNAME");
            email = receivedBundle.getString("EMAIL");
            password = receivedBundle.getString("PASSWORD");
            mobileNo = receivedBundle.getString("MOBILE");
            country_code = receivedBundle.getString("COUNTRY_CODE");
            referal = receivedBundle.getString("REFERAL");
            picSelected = receivedBundle.getBoolean("BOOLEAN");
            lat = receivedBundle.getString("LATITUDE");
            longitude = receivedBundle.getString("LONGITUDE");
            type = receivedBundle.getString("TYPE");
            Utility.printLog("pic selected falg " + lat + " " + picSelected);
        }

        // Must run after the extras are read, as initializations builds the mobile number label
        // from country_code and mobileNo.
        initializations();
    }
    
    @Override
    protected void onResume() {
    
        super.onResume();
        // Incoming SMS messages are watched so the code can be filled in without typing. The
        // receiver is registered on every resume, as onPause unregisters it.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // A high priority asks the system to deliver the ordered SMS broadcast to this receiver
        // ahead of lower-priority ones.
        filter.setPriority(1000);
        this.registerReceiver(readSms, filter);
    }
    
    @Override
    protected void onPause() {
    
        super.onPause();
        // The catch absorbs the IllegalArgumentException that unregisterReceiver throws if the
        // receiver is not registered.
        try {
            unregisterReceiver(readSms);
        }catch (IllegalArgumentException e){
            Utility.printLog("exception " + e);
        }
    }
    
    /**
     * defining the initial varibales and widgets using the given layout file.
     */
    public void initializations() {

        Utility.setLanguageSupport(SignupVerificationActivity.this);
        Utility.setStatusBarColor(SignupVerificationActivity.this);
        
        resend_verificationcode_bt = (TextView) findViewById(R.id.code_resend_lbl_id);
        TextView or_continue_with_lbl = (TextView) findViewById(R.id.or_continue_with_lbl_id);
        TextView verification_code_sent_mobile_number_lbl = (TextView) findViewById(R.id.verification_code_sent_mobile_number_lbl_id);
        TextView screenTitle = (TextView) findViewById(R.id.title);
        TextView didnt_receive_verification_code_lbl = (TextView) findViewById(R.id.didnt_receive_verification_code_lbl_id);
        resend_verificationcode_bt = (TextView) findViewById(R.id.code_resend_lbl_id);
        signup_back = (RelativeLayout) findViewById(R.id.back_bt_layout);
        AppCompatImageView backImage = (AppCompatImageView) findViewById(R.id.abar_eta_img_back);
        // Created before any language check or request, since initializations and all network
        // methods read the language, device id and push token from it.
        sessionManager = new SessionManager(this);
        
        otp_edittext1 = (EditText) findViewById(R.id.otp_edittext1);
        otp_edittext2 = (EditText) findViewById(R.id.otp_edittext2);
        otp_edittext3 = (EditText) findViewById(R.id.otp_edittext3);
        otp_edittext4 = (EditText) findViewById(R.id.otp_edittext4);
        otp_edittext5 = (EditText) findViewById(R.id.otp_edittext5);
        otp_edittext1.requestFocus();// setting focus to the first edit text field
        
        screenTitle.setText(getString(R.string.verification));

        // Together with the three listeners below, this chains the boxes backward from 5 to 1; box
        // 1 has no listener because there is no box before it.
        otp_edittext5.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            
                // Delete moves focus back one box, on the down event only (the up event goes to
                // the box focused by then). Returning false leaves the key to the default
                // handling as well.
                if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN)
                    otp_edittext4.requestFocus();
                return false;
            }
        });
        
        otp_edittext4.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            
                if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN)
                    otp_edittext3.requestFocus();
                return false;
            }
        });
        otp_edittext3.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            
                if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN)
                    otp_edittext2.requestFocus();
                return false;
            }
        });
        otp_edittext2.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            
                if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN)
                    otp_edittext1.requestFocus();
                return false;
            }
        });
        
        // initializing the popup alert
        popupDialog = Utility.showPopupWithOneButton(SignupVerificationActivity.this);
        TextView btn_ok = (TextView) popupDialog.findViewById(R.id.ok_view);
        text_for_popup = (TextView) popupDialog.findViewById(R.id.textforpopup);
        TextView ok_theme = (TextView) popupDialog.findViewById(R.id.ok_theme);
        btn_ok.setText(getResources().getString(R.string.Ok));
        ok_theme.setText(getResources().getString(R.string.ok_popup));

        // In the "ar" branch the country code loses its first character and a '+' is appended
        // after the number, e.g. country_code "+12" and mobileNo "345" show as "12345+"; other
        // languages show "+12345".
        if(sessionManager.getLanguageCode().equals("ar"))
            verification_code_sent_mobile_number_lbl.setText(getResources().getString(R.string.we_have_sent_verification_code_to) + ' ' + country_code.substring(1) + mobileNo + '+');
        else
            verification_code_sent_mobile_number_lbl.setText(getResources().getString(R.string.we_have_sent_verification_code_to) + ' ' + country_code + mobileNo);
        // The Muli typefaces are set only for English; other languages keep the layout's fonts.
        if(sessionManager.getLanguageCode().equals("en")) {
            Utility.setTypefaceMuliRegular(SignupVerificationActivity.this, resend_verificationcode_bt);
            Utility.setTypefaceMuliRegular(SignupVerificationActivity.this, screenTitle);
            Utility.setTypefaceMuliRegular(SignupVerificationActivity.this, otp_edittext5);
            Utility.setTypefaceMuliRegular(SignupVerificationActivity.this, otp_edittext4);
            Utility.setTypefaceMuliRegular(SignupVerificationActivity.this, otp_edittext3);
            Utility.setTypefaceMuliRegular(SignupVerificationActivity.this, otp_edittext2);
            Utility.setTypefaceMuliRegular(SignupVerificationActivity.this, otp_edittext1);
            Utility.setTypefaceMuliRegular(SignupVerificationActivity.this, verification_code_sent_mobile_number_lbl);
            Utility.setTypefaceMuliBold(SignupVerificationActivity.this, didnt_receive_verification_code_lbl);
            Utility.setTypefaceMuliBold(SignupVerificationActivity.this, or_continue_with_lbl);
        }
        giveFocusToNextEditText();// entering code through sms readign or typing
        
        // reqesting for OTP again
        resend_verificationcode_bt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
            
                // Shows its own dialog and only asks for a new code; the boxes are left as they
                // are.
                BackgroundForGettingVerificationCode();
            }
        });
        // handles the back button navigation
        signup_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            
                // finish runs before overridePendingTransition so that the slide animation applies
                // to closing this screen.
                finish();
                overridePendingTransition(R.anim.anim_from_right_in, R.anim.anim_from_right_out);
            }
        });
        // The image is looked up by id and might not be in this layout, hence the null checks here
        // and on the Arabic mirroring below.
        if(backImage != null)
            backImage.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    finish();
                    overridePendingTransition(R.anim.anim_from_right_in, R.anim.anim_from_right_out);
                }
            });
        if(sessionManager.getLanguageCode().equals("ar") && backImage != null)
            backImage.setScaleX(-1);
    }
    
    @Override
    public void onBackPressed() {
    
        super.onBackPressed();
        finish();
        // Uses the same slide-out animation as the on-screen back buttons, so every way of leaving
        // looks the same.
        overridePendingTransition(R.anim.anim_from_right_in, R.anim.anim_from_right_out);
    }

    /**
     * Automatically routes the cursor to next edit text box
     */
    private void giveFocusToNextEditText() {
    
        otp_edittext1.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
                // afterTextChanged fires on any change, clearing included; when the invalid-code
                // branch empties the boxes, focus runs from box 1 through to box 5 and is then set
                // back on box 1.
                otp_edittext2.requestFocus();
            }
        });
        
        otp_edittext2.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
                // Like the watcher on box 1, this only moves focus; nothing here checks what was
                // typed.
                otp_edittext3.requestFocus();
                
            }
        });
        otp_edittext3.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
                otp_edittext4.requestFocus();
                
            }
        });
        otp_edittext4.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
                // Together with the watchers above, this puts focus on box 5 as soon as box 4
                // changes, which is how an SMS fill ends up there.
                otp_edittext5.requestFocus();
            }
        });
        otp_edittext5.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
                //   if every ediitext is filled by the user , call Background class for validating the code.
                if(otp_edittext1.getText().toString().trim().equals("") || otp_edittext2.getText().toString().trim().equals("") || otp_edittext3.getText().toString().trim().equals("") || otp_edittext4.getText().toString().trim().equals("") || otp_edittext5.getText().toString().trim().equals(""))
                    return;
                else
                    BackgroundForValid_VerificationCode();
                
            }
        });
        
    }
    
    /**
     * Method to send get code request to the server
     */
    private void BackgroundForGettingVerificationCode() {
    
        dialogL = Utility.GetProcessDialogNew(SignupVerificationActivity.this, getResources().getString(R.string.requesting_code_from_server));
        dialogL.setCancelable(true);
        if(dialogL != null) {
            // The dialog ends up non-cancelable, so the user cannot close it while the request is
            // running.
            dialogL.setCancelable(false);
            dialogL.show();
        }
        
        JSONObject params = new JSONObject();
        try {
            // The number is sent as country code and mobile joined, e.g. "+12" and "345" give
            // "+12345", the same string the verify request sends as ent_phone.
            params.put("ent_mobile", country_code + mobileNo);
            params.put("ent_language", sessionManager.getLanguage());
            // ent_resend "1" marks the request as a resend of the code.
            params.put("ent_resend", "1");
            Utility.printLog("params to login " + params);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    
        OkHttpRequestObject.postRequest(getString(R.string.base_url) + "getVerificationCode", params, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
    
                try {
                    Utility.printLog("resposne from otp " + result);
                    if(result != null) {
                        JSONObject jObject = new JSONObject(result);
                        // getString throws JSONException when the key is missing; that is caught
                        // below, which dismisses the dialog and shows the connection message.
                        errFlag = jObject.getString("errFlag");
                        errMsg = jObject.getString("errMsg");
    
                        if(dialogL != null)
                            dialogL.dismiss();
    
                        // The server's errMsg is shown whatever errFlag holds, so the same toast
                        // covers both a sent code and a refusal.
                        if(errFlag != null)
                            Utility.showToast(SignupVerificationActivity.this, errMsg);
                        else
                            Utility.showToast(SignupVerificationActivity.this, getString(R.string.check_net_connection_txt));
                    } else
                        SignupVerificationActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
    
                                Utility.showToast(SignupVerificationActivity.this, getString(R.string.alert_server_error));
                            }
                        });
                } catch(Exception e) {
    
                    if(dialogL != null)
                        dialogL.dismiss();
                    Utility.showToast(SignupVerificationActivity.this, getString(R.string.check_net_connection_txt));
                }
            }
    
            @Override
            public void onError(String error) {
    
                // cancel closes the dialog the same way dismiss does, and also fires any cancel
                // listener it has.
                dialogL.cancel();
                Utility.showToast(SignupVerificationActivity.this, getString(R.string.check_net_connection_txt));
            }
        });
    }
    
    /**
     * Validating the verification code with server
     */
    private void BackgroundForValid_VerificationCode() {
    
        dialogL = Utility.GetProcessDialogNew(SignupVerificationActivity.this, getResources().getString(R.string.verifying_code));
        // As in the resend request, the dialog ends up non-cancelable while the code is being
        // checked.
        dialogL.setCancelable(true);
        if(dialogL != null) {
            dialogL.setCancelable(false);
            dialogL.show();
        }
        
        JSONObject params = new JSONObject();
        try {
            params.put("ent_phone", country_code + mobileNo);
            // The five boxes are joined in order, e.g. "1","2","3","4","5" give "12345"; a box
            // holding more than one character adds all of it.
            params.put("ent_code", otp_edittext1.getText().toString() + otp_edittext2.getText().toString() + otp_edittext3.getText().toString() + otp_edittext4.getText().toString() + otp_edittext5.getText().toString());
            params.put("ent_language", sessionManager.getLanguage());
            // ent_register is sent as the string "0" while ent_user_type is put as the integer 2,
            // so the two land in the JSON with different types.
            params.put("ent_register", "0");
            params.put("ent_user_type", 2);
            Utility.printLog("params to getverification code " + params);
            
        } catch(JSONException e) {
            e.printStackTrace();
        }
    
        OkHttpRequestObject.postRequest(getString(R.string.base_url) + "verifyPhone", params, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
    
                Utility.printLog("success of verifyPhone=" + result);
                try {
                    if(result != null) {
                        JSONObject jObject = new JSONObject(result);
                        errFlag = jObject.getString("errFlag");
                        errMsg = jObject.getString("errMsg");
    
                        if(dialogL != null)
                            dialogL.dismiss();
    
                        // getting the correct code from server and signing up again
                        if(errFlag != null) {
                            // Only the errFlag "0" counts as a valid code; any other value takes
                            // the invalid-code branch with the server's message.
                            if(errFlag.equals("0")) {
                                if(picSelected) {
                                    // Network state is checked once more before the next request;
                                    // without a connection the user stays on this screen with the
                                    // boxes still filled.
                                    if(Utility.isNetworkAvailable(SignupVerificationActivity.this))
                                        uploadToAmazon();
                                    else
                                        Utility.showToast(SignupVerificationActivity.this, getString(R.string.check_net_connection_txt));
                                } else {
                                    if(Utility.isNetworkAvailable(SignupVerificationActivity.this))
                                        BackgroundTaskSignUp();
                                    else
                                        Utility.showToast(SignupVerificationActivity.this, getString(R.string.check_net_connection_txt));
                                }
                            }
                            // invalid code , clearing the edit text fields
                            else {
                                text_for_popup.setText(errMsg);
                                popupDialog.show();
                                // Clearing the boxes fires the watchers in a chain, but the final
                                // check on box 5 sees empty boxes and stops, so no new
                                // verification is sent.
                                otp_edittext1.setText(null);
                                otp_edittext2.setText(null);
                                otp_edittext3.setText(null);
                                otp_edittext4.setText(null);
                                otp_edittext5.setText(null);
                                // Runs after the clearing chain has moved focus to box 5, to put
                                // the cursor back on box 1 for a new try.
                                otp_edittext1.requestFocus();
                            }
                        } else
                            Utility.showToast(SignupVerificationActivity.this, getString(R.string.check_net_connection_txt));
                    } else
                        SignupVerificationActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
    
                                Utility.showToast(SignupVerificationActivity.this, getString(R.string.alert_server_error));
                            }
                        });
                } catch(Exception e) {
                    
                    if(dialogL != null)
                        dialogL.dismiss();
                    Utility.showToast(SignupVerificationActivity.this, getString(R.string.check_net_connection_txt));
                }
            }
    
            @Override
            public void onError(String error) {
    
                dialogL.cancel();
                Utility.printLog("on error for the login " + error);
                Utility.showToast(SignupVerificationActivity.this, getString(R.string.check_net_connection_txt));
            }
        });
    }
    
    /**
     * Uploading pic to amazon
     */
    private void uploadToAmazon() {
    
        // Shows the dialog kept in dialogL, which by now is the verifying dialog dismissed in the
        // verify callback.
        dialogL.show();
        UploadAmazonS3.getInstance(SignupVerificationActivity.this, getString(R.string.id)).uploadData(getString(R.string.bucket_name), Utility.renameFile("Guls.jpg", country_code.substring(1) + mobileNo + ".jpg"), new UploadAmazonS3.Upload_CallBack() {
            @Override
            public void sucess(String response) {
            
                // The network is checked again after the upload, since signup is a separate
                // request; without it the picture stays uploaded but no account is created.
                if(Utility.isNetworkAvailable(SignupVerificationActivity.this)) {
                    dialogL.dismiss();
                    Utility.printLog("amazon upload success ");
                    BackgroundTaskSignUp();
                } else {
                    dialogL.dismiss();
                    Utility.showToast(SignupVerificationActivity.this, getString(R.string.check_net_connection_txt));
                    
                }
            }
            
            @Override
            public void error(String errormsg) {
            
                // An upload error ends the flow with the connection message; signup is not
                // attempted without the picture.
                dialogL.dismiss();
                Utility.showToast(SignupVerificationActivity.this, getString(R.string.check_net_connection_txt));
            }
        });
    }
    
    /**
     * sending the signup request to the server
     */
    private void BackgroundTaskSignUp() {
    
        dialogL = Utility.GetProcessDialogNew(SignupVerificationActivity.this, getResources().getString(R.string.signing_up));
        dialogL.setCancelable(true);
        if(dialogL != null) {
            dialogL.setCancelable(false);
            dialogL.show();
        }

        JSONObject params = new JSONObject();
        try {
            // The current time in GMT is taken when the request is built and sent as
            // ent_date_time.
            String currentDatetime_UTC = new Utility().getCurrentGmtTime();
            
            params.put("ent_first_name", firstName);
            params.put("ent_last_name", lastName);
            params.put("ent_email", email);
            params.put("ent_password", password);
            params.put("ent_mobile", mobileNo);
            params.put("ent_country_code", country_code);
            
            // Both coordinates must be non-null to be sent; if either is missing, a fixed pair of
            // fallback strings is sent in their place.
            if(lat != null && longitude != null) {
                params.put("ent_latitude", lat);
                params.put("ent_longitude", longitude);
            } else {
                params.put("ent_latitude", "29.980087");
                params.put("ent_longitude", "30.9789833");
            }
            
            // The referral key is left out entirely when no referral came in the extras, rather
            // than sent as empty.
            if(referal != null)
                params.put("ent_referral_code", referal);
            params.put("ent_terms_cond", "true");
            params.put("ent_pricing_cond", "true");
            params.put("ent_dev_id", sessionManager.getDeviceId());
            params.put("ent_push_token", sessionManager.getRegistrationId());
            params.put("ent_device_type", "2");
            params.put("ent_date_time", currentDatetime_UTC);
            // ent_login_type carries the TYPE extra unchanged.
            params.put("ent_login_type", type);
            params.put("ent_dev_model", android.os.Build.MODEL);
            params.put("ent_dev_os", android.os.Build.VERSION.RELEASE);
            params.put("ent_app_version", Utility.currentVersion(this));
            params.put("ent_manf", android.os.Build.MANUFACTURER);
            // The same joined code as in the verify request, read again from the boxes, which
            // still hold it after a successful verification.
            params.put("ent_code", otp_edittext1.getText().toString() + otp_edittext2.getText().toString() + otp_edittext3.getText().toString() + otp_edittext4.getText().toString() + otp_edittext5.getText().toString());
            params.put("ent_device_type", "2");
            if(picSelected)
                params.put("ent_propic", getString(R.string.userimages_path) + country_code.substring(1) + mobileNo + ".jpg");
            else
                params.put("ent_propic", "");
            params.put("ent_language", sessionManager.getLanguage());
            
            // the password is masked before the params are logged
            JSONObject loggedParams = new JSONObject(params.toString());
            loggedParams.put("ent_password", "***");
            Utility.printLog("params to getverification code " + loggedParams);
        } catch(JSONException e) {
            // Only the dialog is dismissed here; the post below still follows.
            if(dialogL != null)
                dialogL.dismiss();
            Utility.printLog("params to getverification JSONException " + e);
            e.printStackTrace();
        }
    
        // The whole session setup happens in this callback; a non-zero errFlag or an unparseable
        // body leaves the user on this screen with a message.
        OkHttpRequestObject.postRequest(getString(R.string.base_url) + "slaveSignup", params, new OkHttpRequestObject.JsonRequestCallback() {
    
            @Override
            public void onSuccess(String result) {
                    
                if(result != null) {
                    Gson gson = new Gson();
                    LoginResponse loginResponse;
                    try {
                        loginResponse = gson.fromJson(result, LoginResponse.class);
                    } catch(JsonSyntaxException e) {
                        loginResponse = null; // not JSON (an error page): the null branch below
                    }
    
                    Utility.printLog("response for get code " + result);
                    if(loginResponse != null) {
                        // getErrFlag is compared with "0" just as the verify step does; other
                        // values show the server's errMsg.
                        if(loginResponse.getErrFlag().equals("0")) {
                            if(dialogL != null)
                                dialogL.dismiss();
    
                            // storing the configuration parameters
                            sessionManager.setPubnubIntervalForHome(Long.parseLong(loginResponse.getConfigData().getPubnubIntervalHome()));
                            sessionManager.setPubnubIntervalDispatching(Long.parseLong(loginResponse.getConfigData().getPubnubIntervalDispatch()));
                            sessionManager.setOperatingRadius(Long.parseLong(loginResponse.getConfigData().getRadiusOperating()));
                            sessionManager.setEtaIntervalForTracking(Long.parseLong(loginResponse.getConfigData().getDistanceMatrixInterval()));
                            sessionManager.setNonOperatingRadius(Long.parseLong(loginResponse.getConfigData().getRadiusNotOperating()));
                            // These values are stored as they come, with no parsing, unlike the
                            // intervals and radii above.
                            sessionManager.setEtaThreshold(loginResponse.getConfigData().getETAThreshold());
                            sessionManager.setMaxDistanceThresholdForEstimate(loginResponse.getConfigData().getDistanceThresholdForFareEstimate());
                            sessionManager.setWalletBal(loginResponse.getWalletAmt());
                            sessionManager.setAmountAllowUpto(loginResponse.getConfigData().getBookingAmountAllowUpto());
                            sessionManager.setPaymentMode(loginResponse.getConfigData().getPaymentMode());
                            sessionManager.setShowLaterBookingOption(loginResponse.getConfigData().getshowLaterBookingOption());
                
                            // The list is copied and then stored as JSON text, e.g. keys a and b
                            // become ["a","b"], since the session keeps strings.
                            List<String> googleKeys = new ArrayList<>();
                            googleKeys.addAll(loginResponse.getConfigData().getGoogleKeysArray());
                            String json = gson.toJson(googleKeys);
                            sessionManager.setGoogleMatrixData(json);
        
                            List<String> walletArray = new ArrayList<>();
                            // The default wallet amounts are stored in the same way, as a JSON
                            // array string.
                            walletArray.addAll(loginResponse.getConfigData().getWalletDefaultAmountsArray());
                            json = gson.toJson(walletArray);
                            sessionManager.setDefaultWallet(json);
        
                            // Only the first key becomes the server key, and only when the list is
                            // not empty, as get(0) would throw on an empty list.
                            if(!loginResponse.getConfigData().getGoogleKeysArray().isEmpty())
                                sessionManager.setServerKey(loginResponse.getConfigData().getGoogleKeysArray().get(0));
        
                            // The stored token is replaced only when the response carries one;
                            // otherwise the stored value stays as it was.
                            if(loginResponse.getToken() != null)
                                sessionManager.storeSessionToken(loginResponse.getToken());
        
                            sessionManager.storeLoginId(email);
                            sessionManager.setIsLogin(true);
        
                            sessionManager.storeServerChannel(loginResponse.getServerChn());
                            sessionManager.storeChannelName(loginResponse.getChn());
        
                            sessionManager.setPresenceChn(loginResponse.getPresenseChn());
                            sessionManager.setPublishKey(loginResponse.getPub());
                            sessionManager.setSubscribeKey(loginResponse.getSub());
                            sessionManager.setStripeKey(loginResponse.getStipeKey());
                            sessionManager.setSid(loginResponse.getSid());
        
                            // The profile image path is stored even when no picture was selected,
                            // built from the same name the upload would have used.
                            sessionManager.setProfileImage(getString(R.string.userimages_path) + country_code.substring(1) + mobileNo + ".jpg");
                            sessionManager.setUserName(loginResponse.getName());
                            sessionManager.setPhoneNumber(country_code + mobileNo);
                            sessionManager.setEmailId(loginResponse.getEmail());
                            sessionManager.setIsLogin(true);
                            // Card data and cached booking responses are set to empty strings, so
                            // the new account starts without them.
                            sessionManager.setCardToken("");
                            sessionManager.setCardType("");
                            sessionManager.setLast4Digits("");
                            sessionManager.setBookingReponseFromPubnub("");
                            sessionManager.setPubnubResponseForNonBooking("");
                            sessionManager.setPubnubResponse("");
        
                            // navigating to the main screen
                            Intent signUp = new Intent(SignupVerificationActivity.this, MainActivity.class);
                            // finish right after startActivity takes this screen off the back
                            // stack, so back from MainActivity does not return to verification.
                            startActivity(signUp);
                            finish();
                            overridePendingTransition(R.anim.app_slide_enter, R.anim.app_slide_exit);
                        } else {
                            // A signup refusal shows the server's message and keeps the boxes and
                            // fields so that the user can try again.
                            Utility.showToast(SignupVerificationActivity.this, loginResponse.getErrMsg());
                            if(dialogL != null)
                                dialogL.dismiss();
                        }
                    } else {
                        // Reached when the body could not be mapped to LoginResponse, e.g. a
                        // non-JSON error page.
                        Utility.showToast(SignupVerificationActivity.this, getString(R.string.check_net_connection_txt));
                        if(dialogL != null)
                            dialogL.dismiss();
                    }
                } else
                    Utility.showToast(SignupVerificationActivity.this, getString(R.string.alert_server_error));
            }
    
            @Override
            public void onError(String error) {
    
                Utility.printLog("response for get code " + error);
    
                // The dialog is dismissed only when one exists; a failed post leaves the user on
                // this screen with the connection message.
                if(dialogL != null)
                    dialogL.dismiss();
    
                Utility.showToast(SignupVerificationActivity.this, getString(R.string.check_net_connection_txt));
            }
        });
    }
}
