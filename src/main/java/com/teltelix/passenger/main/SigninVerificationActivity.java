/*
 * Verifies a phone number with a five-character code and then signs the user in. onCreate reads
 * the number and country code from the launching intent, and initializations wires five
 * one-character boxes: a text change moves focus forward, delete moves it back, and a receiver
 * registered in onResume and removed in onPause can fill them from an incoming SMS. Once the fifth
 * box changes while all five hold text, the joined code is posted for verification. A new user
 * goes on to MobileSigninActivity; an existing user goes through UserLogin, getUserLoginInfo and
 * storeLogin, which fills the session and opens MainActivity. The response callbacks share the
 * errFlag, errMsg, dialogL and strServerResponse fields.
 */
package com.teltelix.passenger.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.LoginResponse;
import com.dalvetra.utilities.DatabasePickupHandler;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.ReadSms;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninVerificationActivity extends AppCompatActivity {
	TextView resend_verificationcode_bt;
	/**
	 * Each box holds one character; every request joins their texts in the order 1 to 5, so boxes
	 * holding 4, 8, 2, 9, 1 send "48291".
	 */
	private EditText otp_edittext1, otp_edittext2, otp_edittext3, otp_edittext4, otp_edittext5;
		/**
		 * Filled from the intent extras and sent with every request; stays null when the activity
		 * starts without extras.
		 */
		String mobileNo;
	
	SessionManager sessionManager;
	/**
	 * A second SessionManager on the same activity; the login request reads the push token,
	 * location and language from this one, and storeLogin writes into it.
	 */
	SessionManager session;
	RelativeLayout signup_back;
	/**
	 * Replaced by each resend or verify request; their callbacks dismiss whichever dialog the
	 * field holds when they run, while UserLogin uses its own local dialog.
	 */
	private ProgressDialog dialogL;

	private Dialog popupDialog;
	private TextView text_for_popup;
	String type, lat;

	/**
	 * Written by the callbacks of both the resend and the verify request, then read in the same
	 * callback.
	 */
	private String errFlag, errMsg;
	/**
	 * Holds the raw login body between UserLogin's success callback and getUserLoginInfo, which
	 * parses it.
	 */
	private String strServerResponse;
	
	boolean picSelected;
	String country_code;

	/**
	 * Static, so it is shared by every instance of this activity and reset on each onCreate.
	 */
	public static File mFileTemp;
	/**
	 * Created once per onCreate, then registered and unregistered on every resume and pause.
	 */
	private ReadSms readSms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signin_verification);
		Bundle bundle = getIntent().getExtras();

		// Create the temporary file.
		String state = Environment.getExternalStorageState();
		// Only the MEDIA_MOUNTED state selects external storage; any other state, read-only
		// included, falls back to the app's private files directory.
		if (Environment.MEDIA_MOUNTED.equals(state))  {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), "Guls.jpg");
		}
		else {
			mFileTemp = new File(getFilesDir(), "Guls.jpg");
		}
		
		// Only onSmsReceived is overridden; it writes into the boxes directly, so the text
		// watchers set up in giveFocusToNextEditText react as if the user had typed.
		readSms = new ReadSms() {
			@Override
			protected void onSmsReceived(String s) {
				Utility.printLog("received sms "+s);
				// Keeps at most the last six characters; Math.max keeps the whole message when it
				// is shorter than six. For example, "Your code is 482913" becomes "482913", and
				// the boxes get 4, 8, 2, 9, 1. A message shorter than five characters holds no
				// code and is left alone.
				s=s.substring(Math.max(s.length() - 6, 0));
				if (s.length() < 5) return;

				Utility.printLog("filtered string "+s);


				// The order matters: each setText fires that box's watcher, and only box five's
				// watcher submits, so the verification request starts when the fifth character
				// lands and all five boxes are already filled.
				otp_edittext1.setText(String.valueOf(s.charAt(0)));
				otp_edittext2.setText(String.valueOf(s.charAt(1)));
				otp_edittext3.setText(String.valueOf(s.charAt(2)));
				otp_edittext4.setText(String.valueOf(s.charAt(3)));
				otp_edittext5.setText(String.valueOf(s.charAt(4)));
			}
		};
		
		// Without extras, mobileNo and country_code stay null and type is never set.
		if (bundle != null) {
			mobileNo = bundle.getString("MOBILE");
			country_code =  bundle.getString("COUNTRY_CODE");
			type = bundle.getString("TYPE");
			Utility.printLog("pic selected falg "+lat+" "+picSelected);

		}
		// Has to run after the extras are read, because it builds the "we have sent" text from
		// country_code and mobileNo.
		initializations();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, as onPause unregisters it, so the code read from an SMS
		// still fills the boxes after the user has looked at the SMS app.
		IntentFilter mIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Ordered receivers with a higher priority value get the SMS broadcast earlier.
		mIntentFilter.setPriority(1000);
		registerReceiver(readSms, mIntentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * Unregister the receiver and avoid the crash.
		 */
		try {
			unregisterReceiver(readSms);
		}
		catch (IllegalArgumentException e){
			Utility.printLog("exception "+e);
		}
	}

	public void initializations() {
		Utility.setLanguageSupport(this);
		Utility.setStatusBarColor(this);

		resend_verificationcode_bt = (TextView) findViewById(R.id.resend_verification_code);
        TextView verify_phone_number_tv = ( TextView ) findViewById( R.id.verify_phone_number );
        TextView we_have_sent_tv = ( TextView ) findViewById( R.id.we_have_sent );
        TextView toolBarTitle = (TextView) findViewById(R.id.title);
        TextView didnt_reecive_code_tv = ( TextView ) findViewById( R.id.didnt_receive_code_tv );
		resend_verificationcode_bt = ( TextView ) findViewById( R.id.resend_verification_code );

		signup_back = (RelativeLayout) findViewById(R.id.back_signup_rl);
        AppCompatImageView backImage = (AppCompatImageView) findViewById(R.id.back_image);

		sessionManager = new SessionManager( SigninVerificationActivity.this );
		session = new SessionManager(SigninVerificationActivity.this);

		otp_edittext1 = (EditText) findViewById(R.id.otp_edittext1);
		otp_edittext2 = (EditText) findViewById(R.id.otp_edittext2);
		otp_edittext3 = (EditText) findViewById(R.id.otp_edittext3);
		otp_edittext4 = (EditText) findViewById(R.id.otp_edittext4);
		otp_edittext5 = (EditText) findViewById(R.id.otp_edittext5);

		otp_edittext1.requestFocus();
		toolBarTitle.setText( getString(R.string.verification));

		// Box five's delete handling: key-up events are consumed, and on key-down of delete the
		// box is cleared and focus moves to box four. Returning false lets the EditText handle the
		// key as well.
		otp_edittext5.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event) {

				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				if ((keyCode == KeyEvent.KEYCODE_DEL)) {
					otp_edittext5.setText("");
					otp_edittext4.requestFocus();
				}
				return false;

			}
		});

		// Clearing box four fires its watcher, which moves focus to box five; the requestFocus
		// after setText then pulls it back to box three, so the two steps must stay in this order.
		otp_edittext4.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				if ((keyCode == KeyEvent.KEYCODE_DEL)) {
					otp_edittext4.setText("");
					otp_edittext3.requestFocus();
				}
				return false;

			}
		});
		// Same pattern as box four: clear first, then move focus to box two, overriding the
		// forward jump the watcher makes on the clear.
		otp_edittext3.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				if ((keyCode == KeyEvent.KEYCODE_DEL)) {

					otp_edittext3.setText("");
					otp_edittext2.requestFocus();
				}
				return false;
			}
		});
		// Clearing box two fires its watcher, which jumps to box three; the following requestFocus
		// puts focus on box one.
		otp_edittext2.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				if ((keyCode == KeyEvent.KEYCODE_DEL)) {
					otp_edittext2.setText("");
					otp_edittext1.requestFocus();
				}
				return false;
			}
		});
		// Box one has no earlier box. Clearing it fires its watcher, which focuses box two; box
		// two's focus guard sees box one empty and sends focus back, and the explicit requestFocus
		// leaves it on box one.
		otp_edittext1.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				if ((keyCode == KeyEvent.KEYCODE_DEL)) {
					otp_edittext1.setText("");
					otp_edittext1.requestFocus();
				}
				return false;
			}
		});
		// Boxes two to five each get this guard: while box one is empty, gaining focus hands focus
		// back to box one, so entry always starts at the first box.
		otp_edittext2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (checkOTPFirstEditTextBlank())
						otp_edittext1.requestFocus();
				}

			}
		});

		otp_edittext3.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (checkOTPFirstEditTextBlank())
						otp_edittext1.requestFocus();
				}
			}
		});

		otp_edittext4.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (checkOTPFirstEditTextBlank())
						otp_edittext1.requestFocus();
				}
			}
		});

		otp_edittext5.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (checkOTPFirstEditTextBlank())
						otp_edittext1.requestFocus();
				}
			}
		});
		// Built once and reused for every rejected code; only its message text changes, in the
		// verify callback.
		popupDialog = Utility.showPopupWithOneButton(SigninVerificationActivity.this);
		TextView ok = (TextView) popupDialog.findViewById(R.id.btn_ok);
		text_for_popup = (TextView) popupDialog.findViewById(R.id.text_ok_popup);
		TextView heading = (TextView) popupDialog.findViewById(R.id.head_text);
		ok.setText(getResources().getString(R.string.Ok));
		heading.setText(getResources().getString(R.string.ok_popup));


		// For country_code "+91" and mobileNo "9876543210", the Arabic branch drops the first
		// character of the code and appends a plus, showing "919876543210+"; other languages show
		// "+919876543210".
		if (sessionManager.getLanguageCode().equals("ar")) {
			we_have_sent_tv.setText( getResources().getString(R.string.we_have_sent_verification_code_to)+" "+country_code.substring(1)+mobileNo+"+");
		}else {

			we_have_sent_tv.setText( getResources().getString(R.string.we_have_sent_verification_code_to)+" "+country_code+mobileNo);
		}
		// The Muli typefaces are applied only for English; other languages keep the layout's
		// fonts.
		if (sessionManager.getLanguageCode().equals( "en" )) {
			Utility.setTypefaceMuliRegular(SigninVerificationActivity.this, resend_verificationcode_bt);
			Utility.setTypefaceMuliRegular(SigninVerificationActivity.this, toolBarTitle);
			Utility.setTypefaceMuliRegular(SigninVerificationActivity.this, otp_edittext5);
			Utility.setTypefaceMuliRegular(SigninVerificationActivity.this, otp_edittext4);
			Utility.setTypefaceMuliRegular(SigninVerificationActivity.this, otp_edittext3);
			Utility.setTypefaceMuliRegular(SigninVerificationActivity.this, otp_edittext2);
			Utility.setTypefaceMuliRegular(SigninVerificationActivity.this, otp_edittext1);
			Utility.setTypefaceMuliRegular(SigninVerificationActivity.this, we_have_sent_tv);
			Utility.setTypefaceMuliBold(SigninVerificationActivity.this, didnt_reecive_code_tv);
			Utility.setTypefaceMuliBold(SigninVerificationActivity.this, verify_phone_number_tv);

		}


		giveFocusToNextEditText();

		resend_verificationcode_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackgroundForGettingVerificationCode();
			}
		});

		signup_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				overridePendingTransition(R.anim.anim_from_right_in, R.anim.anim_from_right_out);
			}
		});

		if(backImage!=null){
			backImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.anim_from_right_in, R.anim.anim_from_right_out);
				}
			});
		}

		// Mirrors the back arrow horizontally for Arabic.
		if(sessionManager.getLanguageCode().equals("ar")) {
			if(backImage != null) {
				backImage.setScaleX(-1);
			}
		}
	}

	/**
	 * True only when box one's text is exactly empty; unlike the submit check, nothing is trimmed
	 * here, so a space counts as filled.
	 */
	boolean checkOTPFirstEditTextBlank() {
		if (otp_edittext1.getText().toString().equals(""))
			return true;
		else
			return false;
	}

	/**
	 * Finishes and then sets the right-slide animation, so leaving by Back uses the same
	 * transition as the back buttons.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.anim_from_right_in, R.anim.anim_from_right_out);
	}

	
	/**
	 * Sets up the forward chain: any text change in boxes one to four, clearing included, moves
	 * focus to the next box. Box five submits instead.
	 */
	private void giveFocusToNextEditText() {

		otp_edittext1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				otp_edittext2.requestFocus();
			}
		});

		otp_edittext2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				otp_edittext3.requestFocus();
			}
		});

		otp_edittext3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				otp_edittext4.requestFocus();
			}
		});

		otp_edittext4.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				otp_edittext5.requestFocus();
			}
		});

		otp_edittext5.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// All five boxes must hold non-blank text after trimming. Any later change to box
				// five while the rest stay filled, such as typing a different last character,
				// sends the code again.
				if (!(otp_edittext1.getText().toString().trim().equals("")
						|| otp_edittext2.getText().toString().trim().equals("")
						|| otp_edittext3.getText().toString().trim().equals("")
						|| otp_edittext4.getText().toString().trim().equals("") || otp_edittext5.getText().toString().trim().equals(""))) {
					BackgroundForValid_VerificationCode();
				}
			}
		});
	}

	/**
	 * Asks the server to send the code again; ent_resend is "1", and the response only produces a
	 * toast, with no change to the boxes.
	 */
	private void BackgroundForGettingVerificationCode() {
		dialogL = Utility.GetProcessDialogNew(SigninVerificationActivity.this,getResources().getString(R.string.requesting_code_from_server));
		dialogL.setCancelable(true);

		if (dialogL != null) {
			// The dialog is non-cancelable while the request runs, so the user cannot dismiss it;
			// only the callbacks close it.
			dialogL.setCancelable(false);
			dialogL.show();
		}
		
		JSONObject params = new JSONObject();
		try {
			params.put( "ent_mobile", mobileNo );
			params.put( "ent_countryCode", country_code );
			params.put( "ent_language", sessionManager.getLanguage() );
			params.put( "ent_resend", "1" );
			Utility.printLog("params to login "+params);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpRequestObject.postRequest(getString(R.string.url) + "getVerificationCodeV2", params, new OkHttpRequestObject.JsonRequestCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					Utility.printLog("resposne from otp " + response);
					if (response != null) {
						// getString throws when errFlag or errMsg is missing, which lands in the
						// catch and shows the connection message; when both are present, errMsg is
						// shown whatever the flag's value.
						JSONObject jsonObject = new JSONObject(response);
						errFlag = jsonObject.getString("errFlag");
						errMsg = jsonObject.getString("errMsg");
						if (dialogL != null)
							dialogL.dismiss();
						if (errFlag != null) {
							Utility.showToast(SigninVerificationActivity.this, errMsg);
						} else {
							Utility.showToast(SigninVerificationActivity.this, getString(R.string.check_net_connection_txt));
						}
					} else {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utility.showToast(SigninVerificationActivity.this, getString(R.string.alert_server_error));
							}
						});
					}
				} catch (Exception ex) {
					if (dialogL != null)
						dialogL.dismiss();
					Utility.showToast(SigninVerificationActivity.this, getString(R.string.check_net_connection_txt));
				}
			}

			@Override
			public void onError(String error) {
				// A transport failure closes the dialog and shows the generic connection message.
				dialogL.cancel();
				Utility.showToast(SigninVerificationActivity.this, getString(R.string.check_net_connection_txt));
			}
		});
	}

	/**
	 * Posts the joined code together with the number and country code; the response decides
	 * between sign-up, login and retry.
	 */
	private void BackgroundForValid_VerificationCode() {
	
		dialogL = Utility.GetProcessDialogNew(SigninVerificationActivity.this, getResources().getString(R.string.verifying_code));
		dialogL.setCancelable(true);
		if (dialogL != null) {
			dialogL.setCancelable(false);
			dialogL.show();
		}
		
		JSONObject params = new JSONObject();
			try {
				params.put( "ent_phone", mobileNo );
				params.put( "country_code", country_code);
				params.put( "ent_code", otp_edittext1.getText().toString() + otp_edittext2.getText().toString() + otp_edittext3.getText().toString() + otp_edittext4.getText().toString() + otp_edittext5.getText().toString() );
				params.put( "ent_language", sessionManager.getLanguage() );
				params.put( "ent_register", "0" );
				params.put("ent_user_type", 2);
				Utility.printLog("params to getverification code " + params);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		OkHttpRequestObject.postRequest(getString(R.string.url) + "verifyPhoneV2", params, new OkHttpRequestObject.JsonRequestCallback() {
			@Override
			public void onSuccess(String response) {
				Utility.printLog("success of verifyPhone=" + response);
				try {

					if (response != null) {
						JSONObject jsonObject = new JSONObject(response);
						errFlag = jsonObject.getString("errFlag");
						errMsg = jsonObject.getString("errMsg");

						if (dialogL != null) {
							dialogL.dismiss();
						}
						if (errFlag != null) {
							// "0" means the code was accepted. The network is checked again before
							// moving on, since both branches start further work.
							if (errFlag.equals("0")) {
								if (Utility.isNetworkAvailable(SigninVerificationActivity.this)) {
									// A missing new_user key throws and lands in the catch below.
									// "1" forwards the number, country code and the same code to
									// MobileSigninActivity; any other value logs in with that
									// code.
									if (jsonObject.getString("new_user").equals("1")) {
										Intent slaveProfile = new Intent(SigninVerificationActivity.this, MobileSigninActivity.class);
										slaveProfile.putExtra("FROM", "SIGNUP");
										slaveProfile.putExtra("MOBILENO", mobileNo);
										slaveProfile.putExtra("COUNTRY_CODE", country_code);
										slaveProfile.putExtra("OTP", otp_edittext1.getText().toString() + otp_edittext2.getText().toString()
												+ otp_edittext3.getText().toString() + otp_edittext4.getText().toString() + otp_edittext5.getText().toString());
										startActivity(slaveProfile);
										overridePendingTransition(R.anim.animation_enter_new, R.anim.animation_leave_new);
									} else {
										UserLogin();
									}

								} else {
									Utility.showToast(SigninVerificationActivity.this,  getString(R.string.check_net_connection_txt));
								}
							} else {
								// A rejected code shows errMsg in the reusable popup and clears
								// all five boxes. Clearing box five does not resubmit because the
								// other boxes are empty by then, and the final requestFocus puts
								// the cursor back on box one.
								text_for_popup.setText(errMsg);
								popupDialog.show();
								otp_edittext1.setText(null);
								otp_edittext2.setText(null);
								otp_edittext3.setText(null);
								otp_edittext4.setText(null);
								otp_edittext5.setText(null);
								otp_edittext1.requestFocus();
							}
						} else {
							Utility.showToast(SigninVerificationActivity.this,  getString(R.string.check_net_connection_txt));
						}
					} else {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utility.showToast(SigninVerificationActivity.this, getString(R.string.alert_server_error));
							}
						});
					}
				} catch (Exception e) {
					if (dialogL != null)
						dialogL.dismiss();
					Utility.showToast(SigninVerificationActivity.this,  getString(R.string.check_net_connection_txt));
				}
			}
			@Override
			public void onError(String error) {
				// Closes the verify dialog on a transport failure; the boxes keep their text, so
				// the user can edit box five to try again.
				dialogL.cancel();
				Utility.printLog("on error for the login " + error);
				Utility.showToast(SigninVerificationActivity.this, getString(R.string.check_net_connection_txt));
			}
		});
	}

	/**
	 * Login with the credentials
	 */
	private void UserLogin() {
	
		// Uses a local dialog rather than dialogL, so the verify callback's handling of dialogL
		// does not touch it.
		final ProgressDialog dialogLogin = Utility.GetProcessDialogNew( SigninVerificationActivity.this, getResources().getString(R.string.logging_in) );
		dialogLogin.setCancelable( false );
		dialogLogin.show();
		
		JSONObject params = new JSONObject();
		try {
			// The request carries the code again with device details (id, push token, model, OS,
			// manufacturer, app version), the stored location and the current GMT time; the
			// referral code is a fixed literal.
			String date = new Utility().getCurrentGmtTime();
			params.put( "ent_mobile", mobileNo );
			params.put( "country_code", country_code);
			params.put( "ent_code", otp_edittext1.getText().toString() + otp_edittext2.getText().toString() + otp_edittext3.getText().toString() + otp_edittext4.getText().toString() + otp_edittext5.getText().toString() );
			params.put( "ent_dev_id", sessionManager.getDeviceId() );
			params.put( "ent_push_token", session.getRegistrationId());
			params.put("ent_latitude", session.getCurrentLat());
			params.put("ent_longitude", session.getCurrentLong());
			params.put( "ent_date_time", date);
			params.put( "ent_device_type", "2" );
			params.put("ent_login_type", "1");
			params.put("ent_dev_model", Build.MODEL);
			params.put("ent_dev_os", Build.VERSION.RELEASE);
			params.put("ent_app_version", Utility.currentVersion(this));
			params.put("ent_manf", Build.MANUFACTURER);
			params.put("ent_referral_code", "33RVXXX");
			params.put( "ent_language", session.getLanguage() );
			Utility.printLog("params to login "+params);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpRequestObject.postRequest(getString(R.string.url) + "slaveLoginV2", params, new OkHttpRequestObject.JsonRequestCallback() {
			@Override
			public void onSuccess(String response) {
				// The body is kept in strServerResponse and parsed by getUserLoginInfo; on error
				// only a toast is shown and the user stays on this screen.
				if (dialogLogin.isShowing())
					dialogLogin.dismiss();
				strServerResponse =response;
				Utility.printLog("Login Response success"+strServerResponse);
				getUserLoginInfo( dialogLogin );
			}
			@Override
			public void onError(String error) {
				if (dialogLogin.isShowing())
					dialogLogin.dismiss();
				Utility.printLog("on error for the login " + error);
				Utility.showToast(SigninVerificationActivity.this, getString(R.string.check_net_connection_txt));
			}
		});
	}
	
	private void getUserLoginInfo( ProgressDialog dialog ) 
    {
        dialog.dismiss();

        // A null or empty body counts as a connection problem. Otherwise Gson maps it to
        // LoginResponse, and only errFlag "0" leads to storeLogin.
        if(strServerResponse != null && !strServerResponse.equals(""))
		{
			Gson gson = new Gson();
			LoginResponse loginResponse = gson.fromJson(strServerResponse, LoginResponse.class);
			Utility.printLog("Login Response " + strServerResponse);

			if (loginResponse.getErrFlag().equals("0")) {

				storeLogin(SigninVerificationActivity.this, session, loginResponse, mobileNo);
			}else {
				Utility.showToast(SigninVerificationActivity.this, loginResponse.getErrMsg());
			}
		}else {
			Utility.showToast(SigninVerificationActivity.this, getString(R.string.check_net_connection_txt));
		}
    }

	/**
	 * Stores a successful login response in the session and the local address store, then opens the
	 * home screen. SigninActivity's password sign-in stores its response the same way.
	 */
	static void storeLogin(Activity activity, SessionManager session, LoginResponse loginResponse, String mobileNo)
	{
		Gson gson = new Gson();
		// Resets the shared counter to 0 on each login.
		VariableConstants.COUNTER = 0;
		DatabasePickupHandler databaseHandler = new DatabasePickupHandler(activity);
		// Adds one stored pickup row per returned address, with its latitude and longitude turned
		// into strings; an empty list adds nothing.
		if (loginResponse.getAddresses().size() > 0) {
			for (int i = 0; i < loginResponse.getAddresses().size(); i++) {

				databaseHandler.addPickupLocation("",
						loginResponse.getAddresses().get(i).getAddressID(),
						loginResponse.getAddresses().get(i).getAddress1(),
						loginResponse.getAddresses().get(i).getLat()
								+ "",
						loginResponse.getAddresses().get(i).getLng()
								+ "",
						loginResponse.getAddresses().get(i).getLocationType(),
						"0");
			}
		}
		session.setPromocode(loginResponse.getPromoCode());
		// Card details and the three cached realtime responses are blanked first, so values from
		// an earlier login do not survive when this response has no replacement.
		session.setCardToken("");
		session.setCardType("");
		session.setLast4Digits("");
		session.setBookingReponseFromPubnub("");
		session.setPubnubResponseForNonBooking("");
		session.setPubnubResponse("");
		session.storeSessionToken(loginResponse.getToken());
		session.setPhoneNumber(loginResponse.getPhone());
		session.setEmailId(loginResponse.getEmail());
		session.setIsLogin(true);
		session.storeLoginId(mobileNo);
		session.storeServerChannel(loginResponse.getServerChn());
		session.storeChannelName(loginResponse.getChn());
		session.setPresenceChn(loginResponse.getPresenseChn());
		session.setStripeKey(loginResponse.getStipeKey());
		session.setPublishKey(loginResponse.getPub());
		session.setSubscribeKey(loginResponse.getSub());
		session.setSid(loginResponse.getSid());
		session.setUserName(loginResponse.getName());
		session.setProfileImage(loginResponse.getProfilePic());
		session.setPaymentUrl(loginResponse.getPaymentUrl());
		List<String> googleKeys = new ArrayList<String>();
		googleKeys.addAll(loginResponse.getConfigData().getGoogleKeysArray());
		// Gson stores the keys as a JSON array string, e.g. ["k1","k2"]; when the list is
		// non-empty its first entry also becomes the server key.
		String strGoogleMatrix = gson.toJson(googleKeys);
		session.setGoogleMatrixData(strGoogleMatrix);

		List<String> walletAmnts = new ArrayList<String>();
		walletAmnts.addAll(loginResponse.getConfigData().getWalletDefaultAmountsArray());
		String strWalletAmounts = gson.toJson(walletAmnts);
		session.setDefaultWallet(strWalletAmounts);
		if(!loginResponse.getConfigData().getGoogleKeysArray().isEmpty()){
			session.setServerKey(loginResponse.getConfigData().getGoogleKeysArray().get(0));
		}


		// Only the first card is stored as the default: its id as the token, its last four digits
		// and its type.
		if (loginResponse.getCards().size() > 0) {
			session.setCardToken(loginResponse.getCards().get(0).getId());
			session.setLast4Digits(loginResponse.getCards().get(0)
					.getLast4());
			session.setCardType(loginResponse.getCards().get(0).getType());
		} else {
			session.setCardToken("");
		}
		// These config values arrive as strings and must parse as whole numbers; for example
		// "5000" is stored as 5000L.
		session.setPubnubIntervalForHome(Long.parseLong(loginResponse.getConfigData().getPubnubIntervalHome()));
		session.setPubnubIntervalDispatching(Long.parseLong(loginResponse.getConfigData().getPubnubIntervalDispatch()));
		session.setOperatingRadius(Long.parseLong(loginResponse.getConfigData().getRadiusOperating()));
		session.setEtaIntervalForTracking(Long.parseLong(loginResponse.getConfigData().getDistanceMatrixInterval()));
		session.setNonOperatingRadius(Long.parseLong(loginResponse.getConfigData().getRadiusNotOperating()));
		session.setEtaThreshold(loginResponse.getConfigData().getETAThreshold());
		session.setMaxDistanceThresholdForEstimate(loginResponse.getConfigData().getDistanceThresholdForFareEstimate());
		session.setWalletBal(loginResponse.getWalletAmt());
		session.setPaymentMode(loginResponse.getConfigData().getPaymentMode());
		session.setAmountAllowUpto(loginResponse.getConfigData().getBookingAmountAllowUpto());
		session.setShowLaterBookingOption(loginResponse.getConfigData().getshowLaterBookingOption());
		Intent homeScreen = new Intent(activity, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity in its task, and
		// finishing the calling activity removes this screen, so Back from the home screen does
		// not come back here.
		homeScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(homeScreen);
		activity.finish();
		activity.overridePendingTransition(R.anim.app_slide_enter, R.anim.app_slide_exit);
	}

}
