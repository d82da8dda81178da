/*
 * Runs the app's launch screen: it sets a default language, asks for location and phone-state
 * permissions through Dexter, and then either restores a logged-in user or shows the sign-in
 * controls. For a logged-in user, control goes from getOnResume to the checkSession request, then
 * to a location fix (or a fixed position when location is denied), then to the config request. The
 * config answer is stored in SessionManager, then MainActivity opens and the splash finishes. A
 * logged-out user instead gets the language list and the sign-in, register and language buttons,
 * handled in onClick. The session, the current coordinates, the sessionChecked flag and the single
 * LocationUtil are shared across these callbacks, and the config request must follow a passed
 * session check. An installed version lower than the server's required one stops the flow at a
 * mandatory update popup.
 */
package com.teltelix.passenger.main;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LayoutDirection;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.CheckSessionPojo;
import com.teltelix.passenger.pojo.LangaugesPojo;
import com.teltelix.passenger.pojo.LanguagesClass;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends FragmentActivity implements OnClickListener,LocationUtil.GetLocationListener {

	private Button signin, register, language_button;
	private LocationUtil locationUtil;
	/**
	 * Stays 0 until updateLocation stores a fix or the denied-permission path sets its fixed
	 * position; the config request sends it as the "lt" string, and currentLongitude as "lg".
	 */
	private double currentLatitude=0;
	private double currentLongitude=0;
	/**
	 * Request body shared by the checkSession and config requests; each request replaces it with a
	 * new object before posting.
	 */
	private JSONObject jsonObject;
	private SessionManager session;
	/**
	 * True once the views are set up in intializeVariables and false from onPause onward.
	 */
	public static boolean visibility;
	/**
	 * Filled only by a successful getLanguages response; the language button opens the picker only
	 * while this list is non-empty.
	 */
	private ArrayList<LanguagesClass> languagesClass;
	private EditText etPass;

	private Animation logiButtonAnimation;
	private LinearLayout login_register;
	private ProgressDialog dialogL;
	private LinearLayout login_controls;
	private RelativeLayout rl_email_txtbox;
	private RelativeLayout notification_layout;
	private Utility utility;
	private ImageView flag;
	private TextView countryCode,notification_content;
	/**
	 * Built once in intializeVariables so the config response can show it; getLanguages replaces
	 * it with a new popup when the installed version is too old, and onPause dismisses whichever
	 * one is showing.
	 */
	private Dialog mandatoryFieldPopup;
	private ImageView splash_logo;
	private TextInputLayout phone_layout;
    private Dialog permissionDialog;
	private static int CURRENT_PERM;
    private boolean re_requestingPermission= false;
	// Set once checkSession has accepted the stored session; until then a fix sends no config call.
	private boolean sessionChecked;
	private TextView tvDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crashlytics is started first so anything that fails later in setup is reported.
		Fabric.with(this, new Crashlytics());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		printHashKey();
		session=new SessionManager(SplashActivity.this);
		// With no stored language code, the session defaults to language "1" with code "ar", and
		// the locale is applied before the layout is inflated below.
		if(session.getLanguageCode().equals("")) {
			session.setLanguage("1");
			session.setLanguageCode("ar");
			Utility.setLocale(session.getLanguageCode(),SplashActivity.this);
		}
		setContentView(R.layout.activity_splash);
		languagesClass =new ArrayList<LanguagesClass>();
        permissionDialog= Utility.showPopupWithOneButton(SplashActivity.this);
		// Must run after setContentView, because it looks up every view by id in the inflated
		// layout.
		intializeVariables();
	}

	/**
	 * Reads the network country ISO from TelephonyManager and scans R.array.CountryCodes, whose
	 * entries split on a comma into dial code then ISO code. For example, with network ISO "gb"
	 * and an entry "44,GB", the text becomes "44", the flag becomes the resource "flag_gb", and
	 * "44" is returned. With no matching entry, neither view changes and null is returned.
	 */
	public String getCountryDialCode(){
		String countryIso = null;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		countryIso = tm.getNetworkCountryIso().toUpperCase();
		String[] entries = this.getResources().getStringArray(R.array.CountryCodes);
		for(String entry : entries){
			String[] element = entry.split(",");
			if(element[1].trim().equals(countryIso.trim())){
				String countrydialCode = element[0];
				countryCode.setText(countrydialCode);
				String flagId="flag_"+countryIso.toLowerCase(Locale.ENGLISH);
				flag.setBackgroundResource(Utility.getResId(flagId));
				Utility.printLog("country code "+countrydialCode);
				return countrydialCode;
			}
		}
		return null;
	}






	@Override
	protected void onStart() {
		super.onStart();

		// An empty denied flag means permissions should be requested. Once set, by onResume after
		// a permanent denial, only the granted state is checked, without a new request.
		if (TextUtils.isEmpty(session.getPermissionDenied())) {
			Dexter.withActivity(this)
					.withPermissions(
							Manifest.permission.ACCESS_FINE_LOCATION,

							Manifest.permission.READ_PHONE_STATE)
					.withListener(new MultiplePermissionsListener() {
						@Override
						public void onPermissionsChecked(MultiplePermissionsReport report) {
							if (report.areAllPermissionsGranted()) {

								// The device id is stored before location starts, because the
								// session and config requests both send it.
								session.storeDeviceId(Utility.getDeviceId(SplashActivity.this));
								// The first grant creates LocationUtil with this activity as its
								// listener, and later grants re-check the location settings; fixes
								// then arrive in updateLocation.
								if (locationUtil == null) {
									locationUtil = new LocationUtil(SplashActivity.this, SplashActivity.this);
								} else
									locationUtil.checkLocationSettings();


							}

							if (report.isAnyPermissionPermanentlyDenied()) {
								Utility.show_Aleret_Denied_Permission_Permanantly(getString(R.string.permission_denied), getString(R.string.permission_denied_msg), SplashActivity.this, false);

							}

						}

						@Override
						public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
							// Continuing the request makes the system permission dialog appear
							// again instead of stopping at the rationale.
							token.continuePermissionRequest();
						}
					}).onSameThread().check();

		}else {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				Utility.show_Aleret_Denied_Permission_Permanantly(getString(R.string.permission_denied), getString(R.string.permission_denied_msg), this, false);
			} else {
				// The startup routine (getOnResume) runs from onResume, which always follows.
				session.storeDeviceId(Utility.getDeviceId(SplashActivity.this));
			}
		}
		// The Branch session starts from the current intent's data on every start; its referring
		// parameters or error are only logged and do not affect the startup flow.
		Branch branch = Branch.getInstance();
		branch.initSession(new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(JSONObject referringParams, BranchError error) {
				if (error == null) {
					Log.i("BRANCH SDK", referringParams.toString());
				} else {
					Log.i("BRANCH SDK", error.getMessage());
				}
			}
		}, this.getIntent().getData(), this);
	}


	/**
	 * The new intent replaces the old one, so the Branch init in onStart and the "action" extra
	 * forwarded to MainActivity read the latest launch data.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		this.setIntent(intent);
	}

	/**
	 * For each signing certificate of this package, logs a SHA digest encoded in Base64. Any
	 * failure, including an unavailable digest algorithm, is only logged.
	 */
	public void printHashKey() {

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");

				md.update(signature.toByteArray());

				String hash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.d("Facebook", "printHashKey()" + " Hash Key: " + hash);

			}

		} catch (NoSuchAlgorithmException e) {
			Log.e("Facebook", "printHashKey()", e);
		} catch (Exception e) {
			Log.e("Facebook", "printHashKey()", e);
		}
	}
	/**
	 * Builds a new one-button popup filled with the internet-error title, message and settings
	 * label. No click handler is attached here, so the button does whatever Utility's popup sets
	 * up.
	 */
	private void ShowAlert(){
		final Dialog dialog_main_internet = Utility.showPopupWithOneButton(SplashActivity.this);

		TextView tv_title=(TextView) dialog_main_internet.findViewById(R.id.textview_cabout_success);
		TextView alert = (TextView) dialog_main_internet.findViewById(R.id.btn_one);
		TextView message = (TextView) dialog_main_internet.findViewById(R.id.msg);
		tv_title.setText(getResources().getString(R.string.internet_error));
		alert.setText(getResources().getString(R.string.action_settings));
		message.setText(getResources().getString(R.string.internet_error_1));

		dialog_main_internet.show();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Only results for request code 1123 are handled. A cancel calls checkLocationSettings
		 // again, so the user is asked again rather than the flow going on. A splash made anew
		 // while the settings were open has no locationUtil until its permission check grants;
		 // creating it then checks the settings.
		 if (requestCode == 1123) {
			switch (resultCode) {
				case RESULT_OK:
					// When the denied flag is set, no fix is awaited after the settings change;
					// getOnResume runs the startup path, which falls back to the fixed position.
					if (TextUtils.isEmpty(session.getPermissionDenied())) {
						Dexter.withActivity(this)
								.withPermissions(
										Manifest.permission.ACCESS_FINE_LOCATION,
										Manifest.permission.READ_PHONE_STATE)
								.withListener(new MultiplePermissionsListener() {
									@Override
									public void onPermissionsChecked(MultiplePermissionsReport report) {
										if (report.areAllPermissionsGranted()) {
											// With both permissions granted, updates start on the
											// existing LocationUtil, so the next fix reaches
											// updateLocation.
											locationUtil.startLocationUpdates();

										}

										if (report.isAnyPermissionPermanentlyDenied()) {
											Utility.show_Aleret_Denied_Permission_Permanantly(getString(R.string.permission_denied), getString(R.string.permission_denied_msg), SplashActivity.this, false);
										}

									}

									@Override
									public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
										token.continuePermissionRequest();
									}
								}).onSameThread().check();
					}
					else
						getOnResume();
					break;
				case RESULT_CANCELED:
					if (locationUtil != null)
						locationUtil.checkLocationSettings();
					break;
			}


		 }
	}




	/**
	 * Posts the stored session token, device id, user type 2 and the current GMT time to the
	 * checkSession endpoint. It is called only from getOnResume, and only for a logged-in user.
	 */
	private void BackgroundSessionCheck() {

		jsonObject = new JSONObject();
		try {
			String currentDate=new Utility().getCurrentGmtTime();
			jsonObject.put("ent_sess_token", session.getSessionToken());
			jsonObject.put("ent_dev_id", session.getDeviceId());
			jsonObject.put("ent_user_type", 2);
			jsonObject.put("ent_date_time", currentDate);
			Utility.printLog("params to check session "+jsonObject);
			Utility.printLog("url for check sessio  "+getString(R.string.url));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OkHttpRequestObject.postRequest(getString(R.string.url) + "checkSession", jsonObject, new OkHttpRequestObject.JsonRequestCallback() {


			@Override
			public void onSuccess(String result) {
				Utility.printLog("success for check session  "+result);
				if (result!=null) {
					CheckSessionPojo checkSession = new Gson().fromJson(result, CheckSessionPojo.class);

				// An error flag of "0" means the session was accepted, and its promo code, wallet
				// balance and payment URL are copied into the session.
				if(checkSession.getErrFlag().equals("0")) {
					session.setPromocode(checkSession.getPromoCode());
					session.setWalletBal(checkSession.getWalletAmt());
					session.setPaymentUrl(checkSession.getPaymentUrl());
					// The flag is raised before location starts, so that any fix delivered from
					// here on is allowed to make the config request in updateLocation.
					sessionChecked = true;
					if (TextUtils.isEmpty(session.getPermissionDenied()))
						getCurrentLocation();
					else {
						// location permission denied: fall back to a fixed default position
						currentLatitude=25.2854;
						currentLongitude=51.531;
						Utility.printLog("current lat long " + currentLatitude + " " + currentLongitude);
						session.setCurrentLat((float) currentLatitude);
						session.setCurrentLong((float) currentLongitude);
						// No fix will reach updateLocation on this path, so the config request is
						// made directly with the fixed coordinates.
						if (session.isLoggedIn()) {
							if (Utility.isNetworkAvailable(SplashActivity.this))
								getPubnubDataInAPi();
							else
							Utility.showToast(SplashActivity.this, getString(R.string.internet_error));
						}
					}
				}else{
					// On a rejected session, the language list is fetched for the logged-out
					// screen. Only that fetch depends on the network check; the server's error
					// message below is shown in either case.
					if(Utility.isNetworkAvailable(SplashActivity.this))
						getLanguages();
					else
					Utility.showToast(SplashActivity.this,getString(R.string.internet_error));
					Utility.showToast(SplashActivity.this, checkSession.getErrMsg());
					// Clearing the login flag sends the next getOnResume down the logged-out path
					// instead of repeating the session check.
					session.setIsLogin(false);
					getWindow().setBackgroundDrawableResource(R.drawable.spashbg);
					login_controls.setVisibility(View.VISIBLE);
					splash_logo.setVisibility(View.VISIBLE);
					login_controls.startAnimation(logiButtonAnimation);

				}
				}
				else
				{
					Utility.showToast(SplashActivity.this,getResources().getString(R.string.internet_error));
				}
			}

			@Override
			public void onError(String error) {
				Utility.showToast(SplashActivity.this,getResources().getString(R.string.internet_error));
			}
		});

	}

	/**
	 * Posts user type 2 to the languages endpoint. A reply fills languagesClass and may show the
	 * update popup; an error reply is ignored, and a null reply shows the internet-error toast.
	 */
	public void getLanguages() {
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("ent_user_type", 2);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		OkHttpRequestObject.postRequest(getString(R.string.url) + "getLangueages", jsonObj, new
				OkHttpRequestObject.JsonRequestCallback() {
					@Override
					public void onSuccess(String result) {
						Utility.printLog("repsne from getlanguages "+result);
						if (result != null) {
							// Applies the same default language as onCreate if the stored code was
							// cleared in the meantime.
							if(session.getLanguageCode().equals("")) {
								session.setLanguage("1");
								session.setLanguageCode("ar");
								Utility.setLocale(session.getLanguageCode(),SplashActivity.this);
							}
							Gson gson = new Gson();
							try
							{
								LangaugesPojo langaugesPojo = gson.fromJson(result, LangaugesPojo.class);
								// The list is cleared before adding, so repeated calls (one per
								// resume) replace the entries instead of duplicating them.
								languagesClass.clear();
								languagesClass.addAll(langaugesPojo.getLanguages());
								// The picker is offered only when there is a real choice, for
								// example two or more entries; a single language leaves the button
								// as it is.
								if(languagesClass.size()>1){
									language_button.setVisibility(View.VISIBLE);
								}
								// Same comparison of versions as the config check. A parse failure
								// lands in the catch below, leaving the language button hidden.
								if (compareVersions(Utility.currentVersion(SplashActivity.this), langaugesPojo.getVersions().getAndCust()) < 0)
								{
									// A fresh popup replaces the field, so onPause dismisses this
									// newest instance.
									mandatoryFieldPopup = utility.mandatoryUpdate(SplashActivity.this);
									mandatoryFieldPopup.show();
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}


						} else {
							Utility.showToast(SplashActivity.this,getString(R.string.internet_error));
						}
					}

					@Override
					public void onError(String error) {

					}
				});
	}

	private void intializeVariables() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The decor layout direction is forced to LTR on API 17 and above; getOnResume does
			// the same for each language it applies.
			getWindow().getDecorView().setLayoutDirection(LayoutDirection.LTR);
		}
		utility = new Utility();
		Utility.printLog("language in session "+session.getLanguageCode());
		visibility = true;
		login_register = (LinearLayout) findViewById(R.id.login_register);
		login_controls = (LinearLayout) findViewById(R.id.login_controls);
		rl_email_txtbox = (RelativeLayout) findViewById(R.id.rl_email_txtbox);
		signin = (Button) findViewById(R.id.sign_in);
		register = (Button) findViewById(R.id.register);
		language_button = (Button) findViewById(R.id.language_btn);
		etPass = (EditText) findViewById(R.id.et_pass);
		// Removing the key listener makes the phone field read-only, so a tap only reaches
		// onClick, which opens MobileSigninActivity.
		etPass.setKeyListener(null);
		logiButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.toptobottom);
		dialogL = Utility.GetProcessDialogNew(this, getResources().getString(R.string.dialog_message));
		dialogL.setCancelable(false);
		notification_layout = (RelativeLayout)findViewById(R.id.notification_layout);
		TextView notification_title = (TextView)findViewById(R.id.notification_title);
		tvDescription= (TextView) findViewById(R.id.splash_word_english);
		flag=(ImageView)findViewById(R.id.flag);
		countryCode=(TextView)findViewById(R.id.country_code);
		notification_content = (TextView) findViewById(R.id.notification_content);
		TextView notification_dismis = (TextView) findViewById(R.id.notification_dismis);
		// Created up front so that both the config response and onPause can check and toggle it
		// without a null check failing on first use.
		mandatoryFieldPopup = utility.mandatoryUpdate(this);
		splash_logo = (ImageView) findViewById(R.id.splash_logo);
		phone_layout=(TextInputLayout)findViewById(R.id.phone_layout);
		Utility.printLog("token generated "+session.getRegistrationId());
		rl_email_txtbox.setOnClickListener(this);
		etPass.setOnClickListener(this);
		signin.setOnClickListener(this);
		register.setOnClickListener(this);
		language_button.setOnClickListener(this);
		notification_dismis.setOnClickListener(this);
		// The custom typefaces are applied only for English; other languages keep the layout's
		// fonts.
		if (session.getLanguageCode().equals("en")){
			Utility.setTypefaceMuliBold(this,notification_title);
			Utility.setTypefaceMuliRegular(this,countryCode);
			Utility.setTypefaceMuliBold(this,notification_content);
			Utility.setTypefaceMuliBold(this,notification_dismis);
		}

		// Must come after countryCode and flag are looked up above, since it writes the dial code
		// and flag into them.
		getCountryDialCode();
		etPass.requestFocus();

	}




	/**
	 * Null fixes are ignored. A real fix proves location works, so the denied flag is cleared. The
	 * config call waits until checkSession has accepted the session.
	 */
	@Override
	public void updateLocation(Location location) {
		if (location != null) {
			session.setPermissionDenied("");
			// The coordinates stay as doubles in the fields for the request body, while the
			// session keeps float copies; the cast keeps about 7 significant digits, so 25.2854
			// survives but finer decimals may not.
			currentLatitude = location.getLatitude();
			currentLongitude = location.getLongitude();
			Utility.printLog("current lat long " + currentLatitude + " " + currentLongitude);
			session.setCurrentLat((float) currentLatitude);
			session.setCurrentLong((float) currentLongitude);
			if (session.isLoggedIn() && sessionChecked) {
				if(Utility.isNetworkAvailable(SplashActivity.this))
					getPubnubDataInAPi();
				else
				Utility.showToast(SplashActivity.this, getString(R.string.internet_error));
			}
		}
	}

	/**
	 * Posts the session token, device id, coordinates as strings, sid and ent_splash "1" to the
	 * config URL. Every fix that passes updateLocation's checks sends one such request.
	 */
	private void getPubnubDataInAPi() {
		jsonObject = new JSONObject();
		try {
			jsonObject.put("ent_sess_token", session.getSessionToken());
			jsonObject.put("ent_dev_id", session.getDeviceId());
			jsonObject.put("lt", String.valueOf(currentLatitude));
			jsonObject.put("lg", String.valueOf(currentLongitude));
			jsonObject.put("sid", session.getSid());
			jsonObject.put("ent_splash", "1");

			Utility.printLog("params to check session "+jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpRequestObject.postRequest( getString(R.string.url_Pubnub), jsonObject, new OkHttpRequestObject.JsonRequestCallback() {


			@Override
			public void onSuccess(String result) {
				Utility.printLog("success for check session  pubnub"+result);
				// Fixes that come while a config call is under way send more of them; the first
				// answer opens MainActivity and finishes the splash, the later ones are dropped.
				if (isFinishing()) return;
				if (result!=null)
				{
					Gson gson=new Gson();
				PubnubResponseNew pnr = gson.fromJson(result, PubnubResponseNew.class);
				// A booking status of "0" clears any stored booking response, so MainActivity does
				// not resume an old booking.
				if (pnr.getBookingStatus().equals("0"))
					session.setBookingReponseFromPubnub("");
				// Versions compare part by part as numbers (compareVersions), for example "1.9" < "1.10".
				// While the installed version compares lower, only the update popup is shown and
				// the splash stays open.
				if (compareVersions(Utility.currentVersion(SplashActivity.this), pnr.getConfigData().getVersions().getAndCust()) < 0) {
					if (mandatoryFieldPopup != null && !mandatoryFieldPopup.isShowing())
						mandatoryFieldPopup.show();
				}else{

					// Once the version is acceptable, a popup left showing from an earlier
					// response is dismissed before continuing.
					if(mandatoryFieldPopup!=null){


						if(mandatoryFieldPopup.isShowing()){
							mandatoryFieldPopup.dismiss();
						}
					}



					// These intervals and radii arrive as strings and are parsed to long. A value
					// that is not a plain integer makes parseLong throw a NumberFormatException
					// before the later settings are stored and before MainActivity starts.
					session.setPubnubIntervalForHome(Long.parseLong(pnr.getConfigData().getPubnubIntervalHome()));
					session.setPubnubIntervalDispatching(Long.parseLong(pnr.getConfigData().getPubnubIntervalDispatch()));
					session.setOperatingRadius(Long.parseLong(pnr.getConfigData().getRadiusOperating()));
					session.setEtaIntervalForTracking(Long.parseLong(pnr.getConfigData().getDistanceMatrixInterval()));
					session.setNonOperatingRadius(Long.parseLong(pnr.getConfigData().getRadiusNotOperating()));
					session.setEtaThreshold(pnr.getConfigData().getETAThreshold());
					session.setMaxDistanceThresholdForEstimate(pnr.getConfigData().getDistanceThresholdForFareEstimate());
					session.setCurrencySymbol(pnr.getConfigData().getCurrencySymbol());
					session.setCurrencyType(pnr.getConfigData().getCurrencyType());
					session.setDistanceParam(pnr.getConfigData().getDistanceParameter());
					session.setDistanceParamVal(pnr.getConfigData().getDistanceParameterVal());
					session.setPaymentMode(pnr.getConfigData().getPaymentMode());
					session.setAmountAllowUpto(pnr.getConfigData().getBookingAmountAllowUpto());
					session.setShowLaterBookingOption(pnr.getConfigData().getshowLaterBookingOption());
					// The Google key list is stored as a JSON array string, and its first entry
					// becomes the server key. An empty list only shows a toast; the flow still
					// goes on to MainActivity.
					ArrayList<String> serverKeys=new ArrayList<>();
					serverKeys.addAll(pnr.getConfigData().getGoogleKeysArray());
					String childJson = gson.toJson(serverKeys);
					session.setGoogleMatrixData(childJson);
					// The default wallet amounts are stored the same way, as a JSON array string
					// built by Gson.
					ArrayList<String> defaultWallet=new ArrayList<>();
					defaultWallet.addAll(pnr.getConfigData().getWalletDefaultAmountsArray());
					String wallet=gson.toJson(defaultWallet);
					session.setDefaultWallet(wallet);
					if(!pnr.getConfigData().getGoogleKeysArray().isEmpty())
					session.setServerKey(pnr.getConfigData().getGoogleKeysArray().get(0));
					else
						Utility.showToast(SplashActivity.this, getResources().getString(R.string.internet_error));
					// The whole raw response is kept too, so later screens can read fields not
					// copied above.
					session.setPubnubResponse(result);
					Utility.printLog(" successCallback message from pubnub  splash "+result);
					// locationUtil is created only on the path where the denied flag is empty, so
					// on the fixed-position path it may still be null; stopping updates is skipped
					// there.
					if (TextUtils.isEmpty(session.getPermissionDenied()))
						locationUtil.stop_Location_Update();
					// MainActivity is told it came from the splash and receives the "action" extra
					// from the current intent, which onNewIntent keeps up to date; a missing extra
					// is passed on as null.
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					intent.putExtra("COMING_FROM_SPLASH",true);
					intent.putExtra("action",getIntent().getStringExtra("action"));
					startActivity(intent);
					// The splash finishes before the transition is overridden, so the exit uses
					// the enter and leave animations.
					finish();
					overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
				}
				}
				else
				{
					Utility.showToast(SplashActivity.this,getResources().getString(R.string.internet_error));
				}
			}

			@Override
			public void onError(String error) {
				Utility.showToast(SplashActivity.this, getResources().getString(R.string.internet_error));
			}
		});

	}


	/**
	 * Compares two dotted version names part by part as numbers, so "1.10" is newer than "1.9".
	 * A missing or non-numeric part counts as 0, so "1" and "1.0" are the same version.
	 */
	static int compareVersions(String installed, String required) {
		// split takes a regex, so the dot is escaped; an unescaped "." would match every character
		// and leave no parts to compare.
		String[] a = installed.split("\\."), b = required.split("\\.");
		// Runs to the longer length. For example, "2.0" against "1.5.3" gives 1 at the first part,
		// and "1.2" against "1.2.1" gives 0 against 1 at the third part, so the result is -1.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// The digit check keeps parseLong from seeing text such as "2-beta", which counts as
			// 0. A digit run longer than a long can hold still makes parseLong throw a
			// NumberFormatException.
			long x = i < a.length && a[i].matches("\\d+") ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && b[i].matches("\\d+") ? Long.parseLong(b[i]) : 0;
			if (x != y) return x < y ? -1 : 1;
		}
		return 0;
	}

	/**
	 * The error is only logged. Unlike the denied-permission path, no fixed position is used here,
	 * so no config request follows from this callback.
	 */
	@Override
	public void location_Error(String error) {
		Utility.printLog("error in getting location Splash Activity"+error);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// The same permission check as onStart, but only this one runs the startup routine and
		// records a permanent denial in the session.
		if (TextUtils.isEmpty(session.getPermissionDenied())) {
			Dexter.withActivity(this)
					.withPermissions(
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.READ_PHONE_STATE)
					.withListener(new MultiplePermissionsListener() {
						@Override
						public void onPermissionsChecked(MultiplePermissionsReport report) {
							if (report.areAllPermissionsGranted()) {
								session.storeDeviceId(Utility.getDeviceId(SplashActivity.this));
								getOnResume();

							}

							if (report.isAnyPermissionPermanentlyDenied()) {
								// Storing "true" switches onStart and later resumes to the branch
								// that checks the granted state without asking again.
								session.setPermissionDenied("true");
								Utility.show_Aleret_Denied_Permission_Permanantly(getString(R.string.permission_denied), getString(R.string.permission_denied_msg), SplashActivity.this, false);
							}

						}

						@Override
						public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
							token.continuePermissionRequest();
						}
					}).onSameThread().check();
		}else {
			// The denied flag is re-derived from the real location permission on every resume, so
			// granting it in the system settings clears the flag and restores the location path.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				session.setPermissionDenied("true");
			} else {
				session.setPermissionDenied("");
			}
			// Without phone-state permission only the denial alert is shown and startup does not
			// run, because the device id cannot be stored.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				Utility.show_Aleret_Denied_Permission_Permanantly(getString(R.string.permission_denied), getString(R.string.permission_denied_msg), this, false);
			} else {
				session.storeDeviceId(Utility.getDeviceId(SplashActivity.this));
				getOnResume();
			}
		}
	}

	/**
	 * Runs on every resume that passes the permission checks, so the session check or the language
	 * fetch repeats each time the splash comes back to the foreground.
	 */
	private void getOnResume() {
        // With no stored registration id, a token refresh is triggered directly, and then the
        // current Firebase token is stored either way.
        if (session.getRegistrationId() == null) {
            new FirebaseInstanceIdService().onTokenRefresh();
        }
        session.storeRegistrationId(FirebaseInstanceId.getInstance().getToken());
		if (Utility.isNetworkAvailable(SplashActivity.this)) {
			// A logged-in user is checked against the server; the inner network test repeats the
			// outer one and otherwise shows the settings popup.
			if (session.isLoggedIn()) {
				if (Utility.isNetworkAvailable(SplashActivity.this))
					BackgroundSessionCheck();
				else
					ShowAlert();
			} else {
				// A logged-out user gets the splash background, the language list and visible
				// login controls straight away, without the animation used after a rejected
				// session.
				getWindow().setBackgroundDrawableResource(R.drawable.spashbg);
				if(Utility.isNetworkAvailable(SplashActivity.this))
				getLanguages();
				else
					Utility.showToast(SplashActivity.this,getString(R.string.internet_error));
				login_controls.setVisibility(View.VISIBLE);
				splash_logo.setVisibility(View.VISIBLE);

			}
		}else
			Utility.showToast(SplashActivity.this,getString(R.string.internet_error));
		// The stored code is normalised to "ar" (language "1") or "en" (language "0"). Any other
		// value, including empty, falls back to "ar". Each case sets the button label, the
		// description and the phone hint for that language.
		switch (session.getLanguageCode()){
			case "ar":
				session.setLanguage("1");
				session.setLanguageCode("ar");
				Utility.setLocale(session.getLanguageCode(),SplashActivity.this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					getWindow().getDecorView().setLayoutDirection(LayoutDirection.LTR);
				}
				language_button.setText("Select Language");
				tvDescription.setText("إبدأ مع فيلورا");
				phone_layout.setHint("أدخل رقم هاتفك");
				// In the "ar" case a null typeface is applied to the three buttons, replacing any
				// custom font with the default.
				signin.setTypeface(null);
				register.setTypeface(null);
				language_button.setTypeface(null);
				break;

			case "en":

				session.setLanguage("0");
				session.setLanguageCode("en");
				Utility.setLocale(session.getLanguageCode(),SplashActivity.this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					getWindow().getDecorView().setLayoutDirection(LayoutDirection.LTR);
				}
				language_button.setText("اختار اللغة");
				tvDescription.setText("Get started with Velora");
				phone_layout.setHint("ENTER YOUR PHONE NUMBER");
				Utility.setTypefaceMuliRegular(this,language_button);
				break;

			default:
				session.setLanguage("1");
				session.setLanguageCode("ar");
				Utility.setLocale(session.getLanguageCode(),SplashActivity.this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					getWindow().getDecorView().setLayoutDirection(LayoutDirection.LTR);
				}
				// Only the default case also replaces the sign-in and register texts; the "ar"
				// case leaves them as the layout sets them.
				signin.setText("دخول");
				register.setText("تسجيل");
				language_button.setText("Select Language");
				tvDescription.setText("إبدأ مع فيلورا");
				phone_layout.setHint("أدخل رقم هاتفك");

               break;

		}
	}

	/**
	 * The first call constructs LocationUtil with this activity as context and listener, and later
	 * calls only re-check the location settings. Results come back through updateLocation or
	 * location_Error.
	 */
	private void getCurrentLocation() {
		if (locationUtil == null) {
			locationUtil = new LocationUtil(SplashActivity.this, SplashActivity.this);

		} else
			locationUtil.checkLocationSettings();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The read-only phone field and its surrounding box both open MobileSigninActivity
			// with FROM set to SIGNIN.
			case R.id.et_pass:{
				Intent signIntent = new Intent(SplashActivity.this, MobileSigninActivity.class);
				signIntent.putExtra("FROM","SIGNIN");
				startActivity(signIntent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			}

			// Sign-in and register need a network; without one the internet-error popup is shown
			// instead of the next screen.
			case R.id.sign_in: {
				if(Utility.isNetworkAvailable(SplashActivity.this)){
					Intent signIntent = new Intent(SplashActivity.this, SigninActivity.class);
					// CLEAR_TOP makes an existing SigninActivity above this one in the task come
					// to the front instead of stacking a second copy.
					signIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(signIntent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}else
					ShowAlert();
				break;
			}
			case R.id.register:{
				if (Utility.isNetworkAvailable(this)) {
					Intent signupIntent = new Intent(SplashActivity.this, SignupActivity.class);
					startActivity(signupIntent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }else
					ShowAlert();
				break;

            }
			case R.id.language_btn:{
				// The list is filled only by getLanguages, so an empty list means the languages
				// never loaded, and the internet-error toast is shown.
				if(languagesClass.size()>0){
					Intent language_intent = new Intent(SplashActivity.this, SelectLanguageActivity.class);
					// The list travels as an intent extra, so its element type must be
					// serialisable for putExtra to accept it.
					language_intent.putExtra("LANGUAGES_LIST",languagesClass);
					startActivity(language_intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}else
					Utility.showToast(SplashActivity.this,getString(R.string.internet_error));
				break;
			}
			case R.id.rl_email_txtbox: {
				Intent signIntent = new Intent(SplashActivity.this, MobileSigninActivity.class);
				signIntent.putExtra("FROM","SIGNIN");
				startActivity(signIntent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			}
			case R.id.notification_dismis:{
				notification_layout.setVisibility(View.GONE);
				break;

			}

			default:
				break;
		}
	}

	/**
	 * Location updates stop and the update popup is dismissed while the splash is hidden; the next
	 * onResume runs the permission check and startup again, which can show the popup anew.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		visibility = false;

		if(locationUtil!=null){
			locationUtil.stop_Location_Update();
		}
		if(mandatoryFieldPopup != null) {
			if (mandatoryFieldPopup.isShowing()) {
				mandatoryFieldPopup.dismiss();
			}
		}

	}
	
	@Override
	public void onBackPressed() {
		// The progress dialog is dismissed if showing, then the activity finishes with the exit
		// animations instead of the default back handling.
		if(dialogL != null)
		{
			if(dialogL.isShowing())
			{
				dialogL.dismiss();
			}
		}
		finish();
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}




}
