/*
 * Runs one screen in one of three modes chosen by the "FROM" intent extra: phone sign-in, sign-up
 * with a full name, or updating the profile email. intialize() shows the matching layout block,
 * fills the dial code from the network country, and stores calledFrom. onClick uses calledFrom to
 * pick the request to send. Sign-in posts the phone number and opens the verification screen.
 * Sign-up sends the mobile, country code and OTP received as extras, keeps the raw reply in
 * strServerResponse, and getUserLoginInfo() parses it again to fill the session before opening the
 * main screen. The email update opens a web view on the stored payment URL.
 */
package com.teltelix.passenger.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.LoginResponse;
import com.dalvetra.utilities.DatabasePickupHandler;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSigninActivity extends AppCompatActivity implements
		View.OnClickListener {

	/**
	 * Shows the dial code found by getCountryDialCode(); its text is what the sign-in request
	 * sends as ent_countryCode and passes on as COUNTRY_CODE.
	 */
	private TextView countryCode;
	private EditText etMobileNo, etFullname, etProfile_email,etReferralCode;
	private TextView error_layout;
	/**
	 * One progress dialog shared by whichever request is running; the request method creates it
	 * and the callbacks dismiss it.
	 */
	ProgressDialog dialogL;
	ImageView flag;
	private TextView tvDescription;
	/**
	 * errFlag and errMsg hold the fields of the most recent verification-code response.
	 */
	String errMsg, errFlag;
	private SessionManager session;
	/**
	 * Created once in intialize() and reused by the sign-in error branch, which only changes its
	 * message text before showing it.
	 */
	private Dialog popupWithOneButton;
	private TextView title_popup, text_for_popup, yes_button;
	private RadioButton rbtn_forgotpass_phone, rbtn_forgotpass_email;

	// variables for signup
	private String otp, mobile, country_code, strServerResponse;
	/**
	 * Sent as the TYPE extra to the verification screen and as ent_login_type in sign-up.
	 */
	private String type = "1";

	/**
	 * Mode string from the "FROM" extra: SIGNIN, SIGNUP or PROFILE_EMAIL. It selects the layout
	 * here and the branch in onClick.
	 */
	private String calledFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Android window must have this feature requested before any content is set, so this
		// call comes ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_signin);
		// Every view field and the session are bound here; onClick and the request methods depend
		// on this having run first.
		intialize();

	}

	private void intialize() {
		Utility.setStatusBarColor(this);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		RelativeLayout rl_signin = (RelativeLayout) findViewById(R.id.rl_signin);
		RelativeLayout rl_signup = (RelativeLayout) findViewById(R.id.rl_signup);
		RelativeLayout rl_profile_email = (RelativeLayout) findViewById(R.id.rl_update_email);
		RadioGroup rg_forgotpass_options = (RadioGroup) findViewById(R.id.rg_forgotpass_options);

		TextView textViewTerms = (TextView) findViewById(R.id.tv_terms);
		textViewTerms.setOnClickListener(this);

		AppCompatImageView back = (AppCompatImageView) findViewById(R.id.back);

		Button btnContinue = (Button) findViewById(R.id.btn_continue);
		tvDescription = (TextView) findViewById(R.id.tv_registered_phone);
		countryCode = (TextView) findViewById(R.id.country_code);
		flag = (ImageView) findViewById(R.id.flag);

		etMobileNo = (EditText) findViewById(R.id.et_mobileno);
		etFullname = (EditText) findViewById(R.id.et_fullname);

		// Restricts typed or pasted full-name input to ASCII letters through the filter built
		// below.
		etFullname.setFilters(new InputFilter[]{getEditTextFilter()});

		etProfile_email = (EditText) findViewById(R.id.et_email);
		etReferralCode = (EditText) findViewById(R.id.et_referral_code);

		error_layout = (TextView) findViewById(R.id.error_layout);

		TextView txttitle = (TextView) findViewById(R.id.title);
		rbtn_forgotpass_phone = (RadioButton) findViewById(R.id.rbtn_forgotpass_phone);
		rbtn_forgotpass_email = (RadioButton) findViewById(R.id.rbtn_forgotpass_email);

		if (txttitle != null) {
			txttitle.setText(getResources().getString(R.string.sign_in));
		}

		session = new SessionManager(MobileSigninActivity.this);

		// The radio labels append the stored phone and email in brackets. The switch below hides
		// this group in each of the three modes it handles.
		rbtn_forgotpass_phone.setText(getString(R.string.txt_phone_number)
				+ " (" + session.getPhoneNumber() + ")");
		rbtn_forgotpass_email.setText(getString(R.string.txt_email) + " ("
				+ session.getEmailId() + ")");

		// The popup's header, message and button views are looked up once and kept in fields so
		// later code only needs to set the message.
		popupWithOneButton = Utility.showPopupWithOneButton(this);

		title_popup = (TextView) popupWithOneButton
				.findViewById(R.id.tv_headerforAnimPopup);
		text_for_popup = (TextView) popupWithOneButton
				.findViewById(R.id.tv_for_message);
		yes_button = (TextView) popupWithOneButton
				.findViewById(R.id.tv_forlogin);

		title_popup.setText(getResources().getString(R.string.email_notice));
		yes_button.setText(getResources().getString(R.string.button_Ok));
		if (rlBack != null) {
			rlBack.setOnClickListener(this);
		}

		if (back != null) {
			back.setOnClickListener(this);

		}
		if (btnContinue != null) {
			btnContinue.setOnClickListener(this);
		}

		// The Muli typeface is applied only when the stored language code is exactly "en"; any
		// other language keeps the layout fonts.
		if (session.getLanguageCode().equals("en")) {
			Utility.setTypefaceMuliRegular(this, tvDescription);
			Utility.setTypefaceMuliRegular(this, error_layout);
			Utility.setTypefaceMuliRegular(this, btnContinue);
			Utility.setTypefaceMuliRegular(this, txttitle);
			Utility.setTypefaceMuliRegular(this, countryCode);
			Utility.setTypefaceMuliRegular(this, rbtn_forgotpass_email);
			Utility.setTypefaceMuliRegular(this, rbtn_forgotpass_phone);
		}
		session.getLanguageCode().equals("ar");

		// The switch needs a non-null "FROM" extra: a switch on a null String throws
		// NullPointerException. An unknown value falls to default and leaves the layout
		// visibilities unchanged.
		calledFrom = getIntent().getStringExtra("FROM");
		mobile = getIntent().getStringExtra("MOBILENO");
		otp = getIntent().getStringExtra("OTP");
		country_code = getIntent().getStringExtra("COUNTRY_CODE");

		switch (calledFrom) {
			case "SIGNIN":
				rl_signin.setVisibility(View.VISIBLE);
				rg_forgotpass_options.setVisibility(View.GONE);
				tvDescription.setText(getString(R.string.log_in_with_your_phone_number));
				etMobileNo.requestFocus();
				break;
			case "PROFILE_EMAIL":
				rg_forgotpass_options.setVisibility(View.GONE);
				rl_signin.setVisibility(View.GONE);
				rl_signup.setVisibility(View.GONE);
				rl_profile_email.setVisibility(View.VISIBLE);
				tvDescription.setText(getString(R.string.enter_email));
				etProfile_email.requestFocus();
				break;
			case "SIGNUP":
				rg_forgotpass_options.setVisibility(View.GONE);
				rl_signin.setVisibility(View.GONE);
				rl_signup.setVisibility(View.VISIBLE);
				rl_profile_email.setVisibility(View.GONE);
				tvDescription.setText(getString(R.string.sign_up));
				etFullname.requestFocus();
				break;
			default:
				break;
		}

		// Its return value is not used here; the call matters only for its side effects on the
		// country code text and the flag image.
		getCountryDialCode();
	}



	/**
	 * Builds a filter that keeps only ASCII letters from each edit. Returning null tells Android
	 * to accept the source unchanged. Returning other text replaces the inserted range with it, so
	 * a pasted "Jo-Ann 2" is stored as "JoAnn".
	 */
	public static InputFilter getEditTextFilter() {

		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				// Capacity is the length of the inserted range; deleted text arrives with start ==
				// end and passes through untouched.
				StringBuilder builder = new StringBuilder(end - start);

				boolean allCharAllowed = true;
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (isCharAllowed(c)) {
						builder.append(c);
					} else {
						allCharAllowed = false;
					}
				}

				if (allCharAllowed) {
					return null;
				} else {
					// When the source carries spans, a SpannableString with spans copied from the
					// source is returned, so the edit stays Spanned.
					if (source instanceof Spanned) {
						SpannableString ss = new SpannableString(builder);
						TextUtils.copySpansFrom((Spanned) source, start, builder.length(), null, ss, 0);
						return ss;
					} else {
						return builder;
					}
				}
			}

			// Compiles a pattern on each call and tests the single character against it. Digits,
			// spaces, punctuation and non-ASCII letters all fail.
			private boolean isCharAllowed(char c) {
				Pattern ps = Pattern.compile("^[a-zA-Z]+$");
				Matcher ms = ps.matcher(String.valueOf(c));
				return ms.matches();
			}
		};
	}



	/**
	 * Get the countrycode from the TelephoneManager by accessing network iso.
	 *
	 * @return dialcode
	 */
	public String getCountryDialCode() {
		// Stays null if no entry matches. The country code view then keeps the text it already
		// had.
		String dialCode = null;
		TelephonyManager manager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The network ISO is upper-cased to match the array entries, which are compared after
		// trimming.
		String countryIso = manager.getNetworkCountryIso().toUpperCase();
		String[] entries = this.getResources().getStringArray(
				R.array.CountryCodes);
		// Each entry is read as "dial,ISO": element[0] is the dial code and element[1] is the ISO
		// code. The first entry whose second field equals the network ISO wins and ends the loop.
		for (String entry : entries) {
			String[] element = entry.split(",");
			if (element[1].trim().equals(countryIso.trim())) {
				dialCode = element[0];
				countryCode.setText(dialCode);
				// The flag drawable name is built from the lower-cased ISO, so an ISO of "QA"
				// looks up "flag_qa" through Utility.getResId.
				String flagId = "flag_" + countryIso.toLowerCase(Locale.ENGLISH);

				flag.setBackgroundResource(Utility.getResId(flagId));
				Utility.printLog("country code " + dialCode);
				return dialCode;
			}
		}

		return dialCode;
	}
	
	/**
	 * Posts the phone number and dial code to getVerificationCodeV2 with ent_resend "0". On
	 * errFlag "0" it opens SigninVerificationActivity with the same number and code. Any other
	 * flag puts errMsg on the field and in the popup.
	 */
	private void BackgroundForGettingVerificationCode() {

		dialogL = Utility.GetProcessDialogNew(MobileSigninActivity.this,
				getResources().getString(R.string.BeingCheckedText));

		dialogL.setCancelable(true);
		// The dialog stays up and cannot be cancelled until onSuccess or onError dismisses it.
		if (dialogL != null) {
			dialogL.setCancelable(false);
			dialogL.show();
		}
		JSONObject params = new JSONObject();
		try {

			// The number is sent exactly as typed, with no trimming; the same text is passed on as
			// the MOBILE extra.
			params.put("ent_mobile", etMobileNo.getText().toString());
			params.put("ent_countryCode", countryCode.getText().toString());
			params.put("ent_language", session.getLanguage());
			params.put("ent_resend", "0");

			Utility.printLog("params to getverification code " + params);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Endpoint names are appended to the base URL from the serviceurl string resource. The
		// same pattern is used for sign-up and the email update.
		OkHttpRequestObject.postRequest(getString(R.string.serviceurl)
				+ "getVerificationCodeV2", params, new OkHttpRequestObject.JsonRequestCallback() {

			@Override
			public void onSuccess(String result) {
				if (dialogL != null)
					dialogL.dismiss();

				Utility.printLog("result for verification code " + result);
				try {

					if (result != null) {
						JSONObject obj = new JSONObject(result);
						// org.json's getString throws JSONException when a key is missing. That
						// exception lands in the catch below and shows the technical-error toast.
						errFlag = obj.getString("errFlag");
						errMsg = obj.getString("errMsg");
						Utility.printLog("result for verification code errFlag " + errFlag + "errMsg " + errMsg);
						if (errFlag != null) {
							if (errFlag.equals("0")) {
								// The shared counter is reset to 0 before the verification screen
								// opens. getUserLoginInfo() does the same after a successful
								// sign-up.
								VariableConstants.COUNTER = 0;
								Intent singin = new Intent(
										MobileSigninActivity.this,
										SigninVerificationActivity.class);
								singin.putExtra("TYPE", type);
								Utility.printLog("pic selected falg in suignup"
										+ type);
								singin.putExtra("MOBILE",
										etMobileNo.getText().toString());
								singin.putExtra("COUNTRY_CODE",
										countryCode.getText().toString());

								startActivity(singin);
								overridePendingTransition(R.anim.animation_enter_new,
										R.anim.animation_leave_new);
							} else {
								etMobileNo.setError(errMsg);
								text_for_popup.setText(errMsg);
								popupWithOneButton.show();
							}
						} else
							Utility.showToast(MobileSigninActivity.this,
									getString(R.string.NoNetwork_Text));
					} else {
						// Here the result is null. The toast is posted to the UI thread through
						// runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utility.showToast(MobileSigninActivity.this,
                                        getString(R.string.technical_error_try_later));
							}
						});
					}
				} catch (Exception e) {
					Utility.printLog("catch reason " + e);
					Utility.showToast(MobileSigninActivity.this,
							getString(R.string.technical_error_try_later));
				}
			}

			@Override
			public void onError(String error) {
				if (dialogL != null)
					dialogL.dismiss();
				Utility.printLog("on error for the login " + error);
				Utility.showToast(MobileSigninActivity.this,
						getString(R.string.NoNetwork_Text));

			}
		});

	}

	@Override
	public void onClick(View v) {

		// Continue is handled by mode. Terms opens TermsActivity. Both back controls finish with
		// the same transition as onBackPressed.
		switch (v.getId()) {
			case R.id.btn_continue:
				switch (calledFrom) {
					case "PROFILE_EMAIL":
						// The email is trimmed first, so a value of only spaces counts as empty
						// and turns the description red instead of sending a request.
						if (!etProfile_email.getText().toString().trim().equals("")) {
							if (Utility.isNetworkAvailable(MobileSigninActivity.this)) {
								if (validateEmail(etProfile_email.getText()
										.toString()))
									updateProfileEmail();
								else
									etProfile_email
											.setError(getResources()
													.getString(
															R.string.error_email));
							} else
								Utility.showToast(MobileSigninActivity.this,
										getResources().getString(
												R.string.NoNetwork_Text));
						} else
							tvDescription.setTextColor(getResources().getColor(
									R.color.color_D91D1D));
						break;

					case "SIGNIN":
						// SIGNIN and SIGNUP reject only a completely empty field. The network
						// check runs before any request starts.
						if (!etMobileNo.getText().toString().equals("")) {
							if (Utility.isNetworkAvailable(this))
								BackgroundForGettingVerificationCode();
							else
								Utility.showToast(this, getResources()
										.getString(R.string.NoNetwork_Text));

						} else {
							tvDescription.setTextColor(getResources().getColor(
									R.color.color_D91D1D));
						}
						break;
					case "SIGNUP":
						// Sign-up checks only the full name; the mobile, country code and OTP come
						// from intent extras, not from fields on this screen.
						if (!etFullname.getText().toString().equals("")) {
							if (Utility.isNetworkAvailable(this))
								BackgroundTaskSignUp();
							else
								Utility.showToast(this, getResources()
										.getString(R.string.NoNetwork_Text));

						} else {
							tvDescription.setTextColor(getResources().getColor(
									R.color.color_D91D1D));
						}
						break;
				}
				break;

			case R.id.tv_terms:
				Intent terms = new Intent(MobileSigninActivity.this,
						TermsActivity.class);
				startActivity(terms);
				overridePendingTransition(R.anim.mu_uitkit_anim_slide_right,
						R.anim.mu_uitkit_anim_slide_left);
				break;

			case R.id.rl_back:
				finish();
				overridePendingTransition(R.anim.move_right, R.anim.slide_down);
				break;
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.move_right, R.anim.slide_down);
				break;
		}

	}

	public boolean validateEmail(String email) {

		Pattern pattern;
		Matcher matcher;

		final String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

		pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(email);
		return matcher.matches();

	}

	/**
	 * Posts the sign-up to slaveSignupV2 and parses the reply with Gson into LoginResponse. On
	 * errFlag "0" it passes the open dialog to getUserLoginInfo(), which dismisses it and stores
	 * the login data.
	 */
	private void BackgroundTaskSignUp() {

		dialogL = Utility.GetProcessDialogNew(MobileSigninActivity.this,
				getResources().getString(R.string.savingNewText));
		dialogL.setCancelable(true);
		if (dialogL != null) {
			dialogL.setCancelable(false);
			dialogL.show();
		}
		JSONObject params = new JSONObject();
		try {

			// The GMT timestamp is taken when the request is built and sent as ent_date_time.
			String strUTCDate = new Utility().getCurrentGmtTime();
			params.put("ent_first_name", etFullname.getText().toString());
			params.put("ent_mobile", mobile);
			params.put("ent_country_code", country_code);

			if (String.valueOf(session.getCurrentLat()) != null
					&& String.valueOf(session.getCurrentLong()) != null) {
				params.put("ent_latitude", session.getCurrentLat());
				params.put("ent_longitude", session.getCurrentLong());
			} else {
				// Sending DOHA coordinates if no location
				params.put("ent_latitude", "25.2854");
				params.put("ent_longitude", "51.5310");
			}
			// Terms and pricing acceptance are always sent as the string "true"; no checkbox value
			// is read.
			params.put("ent_terms_cond", "true");
			params.put("ent_pricing_cond", "true");
			params.put("ent_dev_id", session.getDeviceId());
			params.put("ent_push_token", session.getRegistrationId());
			params.put("ent_device_type", "2");
			params.put("ent_date_time", strUTCDate);
			params.put("ent_login_type", type);
			params.put("ent_dev_model", Build.MODEL);
			params.put("ent_dev_os", Build.VERSION.RELEASE);
			params.put("ent_app_version", Utility.currentVersion(this));
			params.put("ent_manf", Build.MANUFACTURER);
			params.put("ent_code", otp);
			params.put("ent_referral_code", "33RVXXX");
			params.put("ent_device_type", "2");
			params.put("ent_referral_code", etReferralCode.getText().toString());
			params.put("ent_propic", "");
			params.put("ent_language", session.getLanguage());
			Utility.printLog("params to getverification code " + params);
		} catch (JSONException e1) {
			if (dialogL != null)
				dialogL.dismiss();
			Utility.printLog("params to getverification JSONException " + e1);
			e1.printStackTrace();
		}


		OkHttpRequestObject.postRequest(getString(R.string.serviceurl)
                + "slaveSignupV2", params, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // The raw reply is kept before parsing because getUserLoginInfo() reads
                // strServerResponse, not the parsed object.
                strServerResponse = result;
                Utility.printLog("Login Response success");
                if (result != null) {

                    Gson gson = new Gson();
                    LoginResponse mLoginResponse;
                    try {
                        mLoginResponse = gson.fromJson(result,
                                LoginResponse.class);
                    } catch (JsonSyntaxException e) {
                        mLoginResponse = null; // not JSON (an error page): the null branch below
                    }

                    Utility.printLog("response for get code received");

                    if (mLoginResponse != null) {
                        // Only errFlag "0" counts as success; every other flag shows the server's
                        // errMsg as a toast.
                        if (mLoginResponse.getErrFlag().equals("0")) {

                            getUserLoginInfo(dialogL);

                        } else {
                            Utility.showToast(MobileSigninActivity.this,
                                    mLoginResponse.getErrMsg());
                            if (dialogL != null)
                                dialogL.dismiss();

                        }
                    } else {
                        Utility.showToast(MobileSigninActivity.this,
                                MobileSigninActivity.this.getString(
                                        R.string.NoNetwork_Text));
                        if (dialogL != null)
                            dialogL.dismiss();

                    }
                } else {
                    Utility.showToast(MobileSigninActivity.this,
                            MobileSigninActivity.this
                                    .getString(R.string.technical_error_try_later));
                }
            }

            @Override
            public void onError(String error) {

                Utility.printLog("response for get code "+error);
                if (dialogL != null)
                    dialogL.dismiss();

                Utility.showToast(MobileSigninActivity.this, MobileSigninActivity.this.getString(
                        R.string.NoNetwork_Text));


               }
        });

	}

	/**
	 * Sends the session token, the typed email, the device id and a GMT timestamp to
	 * updateSlaveEmail. No progress dialog is shown for this request.
	 */
	private void updateProfileEmail() {
		JSONObject params = new JSONObject();
		try {
			String strUTCDate = new Utility().getCurrentGmtTime();

			params.put("ent_sess_token", session.getSessionToken());
			params.put("ent_email", etProfile_email.getText().toString());
			params.put("ent_dev_id", session.getDeviceId());
			params.put("ent_date_time", strUTCDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpRequestObject.postRequest(getString(R.string.serviceurl) + "updateSlaveEmail", params,
				new OkHttpRequestObject.JsonRequestCallback() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							// On success it shows the server message, opens WebViewActivity on the
							// stored payment URL with PAYMENT "1", and finishes this screen.
							// errFlag "1" with errNum "2" shows the fixed email-exists text; any
							// other error shows the server's errMsg in a popup.
							if (obj.getString("errFlag").equals("0")) {
								Utility.showToast(MobileSigninActivity.this, obj.getString("errMsg"));
								Intent web = new Intent(MobileSigninActivity.this, WebViewActivity.class);
								web.putExtra("URL", session.getPaymentUrl());
								web.putExtra("PAYMENT", "1");
								web.putExtra("TITLE", getResources().getString(R.string.web_header_add_card));
								startActivityForResult(web, 0);
								overridePendingTransition(R.anim.mu_uitkit_anim_slide_right, R.anim.mu_uitkit_anim_slide_left);
								finish();
							} else if (obj.getString("errFlag").equals("1")
									&& obj.getString("errNum").equals("2"))
								showPopupForInstructionsSent(getResources().getString(R.string.error_email_exists));
							else
								showPopupForInstructionsSent(obj.getString("errMsg"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error) {
						Utility.showToast(MobileSigninActivity.this,
								getResources().getString(R.string.NoNetwork_Text));
					}
				});



	}

	/**
	 * Dismisses the dialog first, then parses strServerResponse again. On errFlag "0" it copies
	 * the addresses, tokens, keys and config values into local storage and the session, then opens
	 * MainActivity.
	 */
	private void getUserLoginInfo(ProgressDialog dialog) {
		dialog.dismiss();
		if (strServerResponse != null && !strServerResponse.equals("")) {
			Gson gson = new Gson();
			LoginResponse mLoginResponse = gson.fromJson(strServerResponse,
					LoginResponse.class);

			Utility.printLog("Login Response received");

			if (mLoginResponse.getErrFlag().equals("0")) {
				VariableConstants.COUNTER = 0;
				DatabasePickupHandler db = new DatabasePickupHandler(this);
				// Each server address is inserted into the local pickup database with an empty
				// first argument and "0" as the last. Latitude and longitude are turned into
				// strings by concatenating "".
				if (mLoginResponse.getAddresses().size() > 0) {
					for (int i = 0; i < mLoginResponse.getAddresses().size(); i++)

						db.addPickupLocation("", mLoginResponse.getAddresses()
										.get(i).getAddressID(),
								mLoginResponse.getAddresses().get(i)
										.getAddress1(), mLoginResponse
										.getAddresses().get(i).getLat()
										+ "", mLoginResponse.getAddresses()
										.get(i).getLng()
										+ "", mLoginResponse.getAddresses()
										.get(i).getLocationType()

								, "0");

				}
				session.setPromocode(mLoginResponse.getPromoCode());
				// The card fields are cleared before the new values are written, so nothing from
				// an earlier account is left behind.
				session.setCardToken("");
				session.setCardType("");
				session.setLast4Digits("");

				session.setBookingReponseFromPubnub("");
				session.setPubnubResponseForNonBooking("");
				session.setPubnubResponse("");
				session.storeSessionToken(mLoginResponse.getToken());
				session.setPhoneNumber(mLoginResponse.getPhone());
				session.setEmailId(mLoginResponse.getEmail());
				session.setIsLogin(true);
				// The login id stored is the mobile extra this screen was opened with, not the
				// phone number the server returns.
				session.storeLoginId(mobile);
				session.storeServerChannel(mLoginResponse.getServerChn());
				session.storeChannelName(mLoginResponse.getChn());
				session.setPresenceChn(mLoginResponse.getPresenseChn());
				session.setStripeKey(mLoginResponse.getStipeKey());
				session.setPublishKey(mLoginResponse.getPub());
				session.setSubscribeKey(mLoginResponse.getSub());
				session.setSid(mLoginResponse.getSid());
				session.setUserName(mLoginResponse.getName());
				session.setProfileImage(mLoginResponse.getProfilePic());
				session.setPaymentUrl(mLoginResponse.getPaymentUrl());

				// The config lists are stored in the session as JSON array strings produced by
				// Gson.
				List<String> googleKeysArray = new ArrayList<>();
				googleKeysArray.addAll(mLoginResponse.getConfigData()
						.getGoogleKeysArray());
				String googleKeysArrayJS = gson.toJson(googleKeysArray);

				session.setGoogleMatrixData(googleKeysArrayJS);

				List<String> walletDefaultAmountsArray = new ArrayList<>();
				walletDefaultAmountsArray.addAll(mLoginResponse.getConfigData()
						.getWalletDefaultAmountsArray());
				String walletDefaultAmountsArrayJS = gson
						.toJson(walletDefaultAmountsArray);
				session.setDefaultWallet(walletDefaultAmountsArrayJS);

				// The first entry of the key list, if there is one, is also stored as the server
				// key.
				if (!mLoginResponse.getConfigData().getGoogleKeysArray()
						.isEmpty()) {
					session.setServerKey(mLoginResponse.getConfigData()
							.getGoogleKeysArray().get(0));
				}

				// Only the first card in the response is stored. With no cards the token stays "".
				if (mLoginResponse.getCards().size() > 0) {
					session.setCardToken(mLoginResponse.getCards().get(0)
							.getId());
					session.setLast4Digits(mLoginResponse.getCards().get(0)
							.getLast4());
					session.setCardType(mLoginResponse.getCards().get(0)
							.getType());
				} else
					session.setCardToken("");

				// These config values arrive as strings and go through Long.parseLong. A
				// non-numeric value throws NumberFormatException, which nothing in this method
				// catches.
				session.setPubnubIntervalForHome(Long.parseLong(mLoginResponse
						.getConfigData().getPubnubIntervalHome()));
				session.setPubnubIntervalDispatching(Long
						.parseLong(mLoginResponse.getConfigData()
								.getPubnubIntervalDispatch()));
				session.setOperatingRadius(Long.parseLong(mLoginResponse
						.getConfigData().getRadiusOperating()));
				session.setEtaIntervalForTracking((Long
						.parseLong(mLoginResponse.getConfigData()
								.getDistanceMatrixInterval())));
				session.setNonOperatingRadius(Long.parseLong(mLoginResponse
						.getConfigData().getRadiusNotOperating()));
				session.setEtaThreshold(mLoginResponse.getConfigData()
						.getETAThreshold());
				session.setMaxDistanceThresholdForEstimate(mLoginResponse
						.getConfigData().getDistanceThresholdForFareEstimate());
				session.setWalletBal(mLoginResponse.getWalletAmt());
				session.setPaymentMode(mLoginResponse.getConfigData()
						.getPaymentMode());
				session.setAmountAllowUpto(mLoginResponse.getConfigData()
						.getBookingAmountAllowUpto());
				session.setShowLaterBookingOption(mLoginResponse.getConfigData().getshowLaterBookingOption());

				Intent intent = new Intent(this,
						MainActivity.class);
				// NEW_TASK with CLEAR_TOP starts MainActivity and clears activities above an
				// existing instance; this screen then finishes itself.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.app_slide_enter, R.anim.app_slide_exit);
			} else
				Utility.showToast(this, mLoginResponse.getErrMsg());

		} else
			Utility.showToast(this,getString(R.string.NoNetwork_Text));
	}

	/**
	 * Builds a new popup on each call, hides its header, and makes OK only dismiss it.
	 */
	private void showPopupForInstructionsSent(String msg) {
		final Dialog forgotpass_popup = Utility
				.showPopupWithOneButton(MobileSigninActivity.this);

		TextView title_popup = (TextView) forgotpass_popup
				.findViewById(R.id.tv_headerforAnimPopup);
		TextView yes_button = (TextView) forgotpass_popup
				.findViewById(R.id.tv_forlogin);

		TextView text_for_popup = (TextView) forgotpass_popup
				.findViewById(R.id.tv_for_message);

		yes_button.setText(getString(R.string.button_ok));
		title_popup.setVisibility(View.GONE);
		text_for_popup.setText(msg);
		yes_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgotpass_popup.dismiss();
			}
		});

		forgotpass_popup.show();
	}

	/**
	 * Back finishes with the same move-right and slide-down transition used by both back controls
	 * in onClick.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.move_right, R.anim.slide_down);
	}
}
