/*
 * Shows the signed-in passenger's profile and lets them edit it. It requests the profile from the
 * getProfile endpoint, fills the name, email, phone and wallet fields, and loads the profile
 * picture into a circular bitmap through Picasso. The host activity's edit_profile button switches
 * between edit and save using two flags. Save validates the fields, then either uploads a newly
 * cropped picture to S3 before calling updateProfile, or calls updateProfile directly. The picture
 * passes through gallery or camera, then the crop activity, then a circular preview, and all of
 * these steps share one temp file, mFileTemp. Logout posts to the server, clears local storage and
 * the session, and restarts at SplashActivity.
 */
package com.teltelix.passenger.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.GetMyProfileResponse;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.dalvetra.utilities.DatabasePickupHandler;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.UploadAmazonS3;
import com.dalvetra.utilities.Utility;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment displays a user's profile. His name, email, phone and wallet balance will be shown here.
 * User can edit his profile and tap the save button to save the profile to the server
 * The image to be uploaded to the server is picked from camera or gallery
 */
public class ProfileFragment extends Fragment implements OnClickListener {

	/**
	 * Root view kept across onCreateView calls; it is detached from any old parent before a new
	 * layout is inflated into it.
	 */
	private View view;
	private EditText first_name;
	private EditText email;
	private TextView profile_wallet_balance_amount;
	private EditText phone;
	private TextView logout_button;
	private SessionManager session;
	private TextView forgot_password;
	private ScrollView detail_layout;
	private RelativeLayout actionbar_layout;
	private ProgressBar progress_bar;
	private TextView walletbalance_disclaimer_textview;
	/**
	 * Self-reference set in onCreate, so startCropImage can get a context for the crop intent.
	 */
	private ProfileFragment profileFragment;

	/**
	 * Host activity cast to MainActivity in initializeVariables; the edit/save button, title,
	 * header name, phone and image views all belong to it, so it must be set before any of them
	 * are used.
	 */
	private MainActivity activity;

	private ImageView profile_pic;

	/**
	 * The three request codes chain together: gallery or camera results start the crop, and the
	 * crop result produces the preview.
	 */
	private final int REQUEST_CODE_GALLERY = 0x1;
	private final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	private final int REQUEST_CODE_CROP_IMAGE = 0x3;

	/**
	 * Single file shared by the whole picture flow: the camera writes here, gallery content is
	 * copied here, the cropper is given this path, and the Picasso target overwrites it with each
	 * loaded image.
	 */
	private File mFileTemp;


	/**
	 * Progress dialog created in initializeVariables and shown only while the S3 upload runs.
	 */
	ProgressDialog dialogL;

	/**
	 * editpressed true means the host button reads Edit and the next tap unlocks the fields.
	 * savepressed true means the next tap validates and saves. onPause and each completed save
	 * attempt reset them to Edit mode.
	 */
	private boolean editpressed=true;
	private boolean savepressed = false;



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Hiding the keyboard
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept so startCropImage can call profileFragment.getContext().
		this.profileFragment =this;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Utility.printLog("CONTROL INSIDE onAttach");
		// mActivity is what the Dexter permission checks and the FileProvider URI use.
		mActivity = this.getActivity();
	}
	private Activity mActivity;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		// Removing the old view from its parent prevents it from staying attached when this
		// fragment's view is rebuilt.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		// If inflation throws, view keeps its previous value and initializeVariables still runs
		// with it.
		try {
			view= inflater.inflate(R.layout.fragment_profile, container, false);
		} catch (InflateException e) {
			Log.e("HomePageFragment", "onCreateView  InflateException " + e);
		}

		// Must run before the listener below, because that listener reaches through the activity
		// field that this call assigns.
		initializeVariables(view);

		// The listener is installed on the host's shared button, so each onCreateView replaces
		// whatever listener was there before.
		activity.edit_profile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// First tap unlocks the fields and relabels the button Save. The second tap hides
				// the keyboard and runs validation.
				if(editpressed){
					Utility.printLog("inside options editpressed");
					enableEdittext();
					activity.edit_profile.setText(getResources().getString(R.string.save));
					editpressed=false;
					savepressed=true;
				}else if(savepressed){
					Utility.printLog("inside options savepressed");
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

					// Fields are locked up front and unlocked again on each validation failure, so
					// the user can correct the flagged field.
					disableEdittext();
					// Checks run in order: name not blank, email not blank, then email matching
					// Patterns.EMAIL_ADDRESS. For example, "ann@" passes the blank check but fails
					// the pattern and gets the invalid_email error.
					if(!first_name.getText().toString().trim().isEmpty()){

						if(!email.getText().toString().trim().isEmpty()){
							if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {

								email.setError(getResources().getString(R.string.invalid_email));

							enableEdittext();
							}else{

								// A newly cropped picture is uploaded first; updateProfile is only
								// sent from the upload's success callback. Without a new picture,
								// updateProfile is sent straight away.
								if(isPicSelected){
									if (Utility.isNetworkAvailable(getActivity())){
									uploadToAmazon();
									}else{
										Utility.showToast(getActivity(),getResources().getString(R.string.no_internet_access));
									}

								}else{
									if (Utility.isNetworkAvailable(getActivity()))
									{
										new BackgroundForUpdateProfile().execute();

									}else{
										Utility.showToast(getActivity(),getResources().getString(R.string.no_internet_access));
									}
								}

								// Whether or not a request was sent, the UI returns to locked Edit
								// mode, including when there is no network.
								disableEdittext();
								activity.edit_profile.setText(getResources().getString(R.string.edit));
								editpressed=true;
								savepressed=false;

							}

						}else{
							email.setError(getResources().getString(R.string.enter_email));
							enableEdittext();
						}



					}else{

						first_name.setError(getResources().getString(R.string.enter_firstname));

						enableEdittext();
					}

				}


			}
		});



		// verifying internet access
		if (Utility.isNetworkAvailable(getActivity())) {
			new BackgroundTaskGetProfile().execute();

		} else {
			// Without network, no fetch is made; a broadcast with STATUS "0" is sent for receivers
			// elsewhere in the app to handle.
			Intent intent = new Intent("com.dalvetra.teltelix.internetStatus");
			intent.putExtra("STATUS", "0");
			getActivity().sendBroadcast(intent);
		}

		// Fields start read-only until the user taps Edit.
		disableEdittext();
		String fileName = "Guls.jpg";

		String state = Environment.getExternalStorageState();

		// The temp picture lives at the root of external storage when it is mounted, and otherwise
		// in the app's internal files directory.
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			mFileTemp = new File(Environment.getExternalStorageDirectory(), fileName);
		}
		else {
			mFileTemp = new File(getActivity().getFilesDir(), fileName);
		}
		return view;

	}


	/**
	 * The upload name is the phone text without its first character plus ".jpg", e.g. "+123"
	 * becomes "123.jpg". The Picasso reload below and ent_propic in UpdateUserProfile build the
	 * same name, so all three must stay in step.
	 */
	private void uploadToAmazon()
	{
		dialogL.show();
		UploadAmazonS3.getInstance(getActivity(), getString(R.string.accessKey)).uploadData(getString(R.string.bucketName), Utility.renameFile("Guls.jpg", phone.getText().toString().substring(1)+".jpg"), new UploadAmazonS3.Upload_CallBack() {
			@Override
			public void sucess(java.lang.String image_Url) {

				// Network is checked again inside the callback. The new image is reloaded with
				// memory and network caching disabled, so the freshly uploaded file is fetched
				// instead of an old cached copy, and then the profile update is sent.
				if (Utility.isNetworkAvailable(getActivity()))
				{
					dialogL.dismiss();
					// Picasso holds a Target only weakly, so storing it in the view's tag keeps it
					// alive until the image arrives.
					activity.user_image.setTag(setTarget(progress_bar));
					Picasso.with(getActivity()).load(getString(R.string.bucketName_ImageUrl)+phone.getText().toString().substring(1) +".jpg")
							.networkPolicy(NetworkPolicy.NO_CACHE)
							.memoryPolicy(MemoryPolicy.NO_CACHE)
							.into((com.squareup.picasso.Target) activity.user_image.getTag());
					Utility.printLog("amazon upload success ");

					new BackgroundForUpdateProfile().execute();

				}else{
					dialogL.dismiss();
					Utility.showToast(getActivity(),getResources().getString(R.string.no_internet_access));
				}



			}
			@Override
			public void error(java.lang.String s) {

				// Any upload failure shows the same no-internet toast and sends no profile update.
				dialogL.dismiss();
				Utility.showToast(getActivity(),getResources().getString(R.string.no_internet_access));
			}
		});


	}


	@Override
	public void onResume() {
		super.onResume();
		// Makes the host's edit button visible again when returning to this screen.
		activity.edit_profile.setVisibility(View.VISIBLE);


	}

	@Override
	public void onPause() {
		super.onPause();
		//Hiding the keyboard
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		//refresh edit,save text button
		editpressed=true;
		savepressed=false;
		activity.edit_profile.setText(getResources().getString(R.string.edit));

		disableEdittext();

	}


	/**
	 * initilise all the views
	 * @param  view
	 */
	private void initializeVariables(View view) {

		// Binds the views and the session, assigns activity, sets the host's title and button
		// visibility, and adds the error-clearing watchers and click listeners.
		first_name = (EditText) view.findViewById(R.id.first_name);
		email = (EditText) view.findViewById(R.id.email);
		profile_wallet_balance_amount = (TextView) view.findViewById(R.id.profile_wallet_balance_amount);
		walletbalance_disclaimer_textview = (TextView) view.findViewById(R.id.walletbalance_disclaimer_textview);
		phone = (EditText) view.findViewById(R.id.phone);
		logout_button = (TextView) view.findViewById(R.id.logout_button);
		session = new SessionManager(getActivity());
		progress_bar= (ProgressBar) view.findViewById(R.id.progress_bar);
		actionbar_layout= (RelativeLayout) view.findViewById(R.id.actionbar_layout);
		dialogL = Utility.GetProcessDialog(getActivity());
		forgot_password= (TextView) view.findViewById(R.id.forgot_password);
		detail_layout= (ScrollView) view.findViewById(R.id.detail_layout);
		this.activity = (MainActivity)this.getActivity();
		activity.fragment_title.setText(getResources().getString(R.string.my_account));
		activity.action_bar.setVisibility(View.VISIBLE);
		activity.edit_profile.setVisibility(View.VISIBLE);
		profile_pic = (ImageView) view.findViewById(R.id.profile_pic);


		//clear the error shown on the edittext as soon as its text changes
		email.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			@Override
			public void afterTextChanged(Editable s) {

				email.setError(null);
			}
		});
		first_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			@Override
			public void afterTextChanged(Editable s) {

				first_name.setError(null);
			}
		});


		// The Muli typeface is applied only when the session language code is "en".
		if (session.getLanguageCode().equals("en")) {

			Utility.setTypefaceMuliRegular(getActivity(), first_name);
			Utility.setTypefaceMuliRegular(getActivity(), email);
			Utility.setTypefaceMuliRegular(getActivity(), phone);
			Utility.setTypefaceMuliRegular(getActivity(), profile_wallet_balance_amount);
			Utility.setTypefaceMuliRegular(getActivity(), walletbalance_disclaimer_textview);
			Utility.setTypefaceMuliRegular(getActivity(), logout_button);
			Utility.setTypefaceMuliRegular(getActivity(), forgot_password);
		}

		logout_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logoutButtonListner();
			}
		});
		// Forgot-password taps go to this fragment's onClick switch.
		forgot_password.setOnClickListener(this);

	}

	/**
	 *this method contains code for when user taps logout button
	 */
	private void logoutButtonListner() {


		// Reuses the two-button popup as a logout confirmation; only the ok button goes on to the
		// logout request.
		final Dialog popupWithTwoButtons = Utility.showPopupWithTwoButtons(getActivity());

		TextView title = (TextView) popupWithTwoButtons.findViewById(R.id.alert_title_textView);
		TextView msg = (TextView) popupWithTwoButtons.findViewById(R.id.alert_msg_textView);
		TextView ok = (TextView) popupWithTwoButtons.findViewById(R.id.ok_button);
		TextView cancel = (TextView) popupWithTwoButtons.findViewById(R.id.cancel_button);

		msg.setText(getResources().getString(R.string.are_you_sure_to_logout));
		title.setText(getResources().getString(R.string.yes));
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				popupWithTwoButtons.dismiss();

				// Logout is only attempted when the network is available; otherwise the popup
				// closes and a toast is shown.
				if (Utility.isNetworkAvailable(getActivity())) {
					BackgroundLogOutTask();

				} else {
					Utility.showToast(getActivity(), getResources().getString(R.string.no_internet_access));
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWithTwoButtons.dismiss();
			}
		});

		popupWithTwoButtons.show();
	}

	/**
	 * this method contains code to hit the logout api which logouts the user from this current device and clears the local db
	 */
	private void BackgroundLogOutTask() {

		// This local dialog hides the field of the same name, so the logout spinner is separate
		// from the upload spinner.
		final ProgressDialog dialogL = Utility.GetProcessDialog(getActivity());
		if (dialogL != null) {
			dialogL.show();
		}

		// post parameters
		JSONObject jsonObj = new JSONObject();
		try {
			String UTCDatetime = new Utility().getCurrentGmtTime();
			jsonObj.put("ent_sess_token", session.getSessionToken());
			jsonObj.put("ent_dev_id", session.getDeviceId());
			// The request also sends the device id, session token, a fixed user type and the
			// current GMT time.
			jsonObj.put("ent_user_type", 2);
			jsonObj.put("ent_date_time", UTCDatetime);
			Utility.printLog("logout params  " + jsonObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}


		OkHttpRequestObject.postRequest(getString(R.string.customer_service_url) + "logout", jsonObj, new OkHttpRequestObject.JsonRequestCallback() {
			@Override
			public void onSuccess(final String result) {



				if (dialogL != null) {
					dialogL.dismiss();
				}

				Utility.printLog("logout response " + result);


				// Any non-null response counts as success here; the response's errFlag is not
				// inspected before local data is wiped.
				if (result != null) {

					// Saved before clearing, because getEditor().clear() wipes every preference;
					// these two values are written back afterwards so they survive logout.
					String newFetures = session.getNewFeatures();
					String permission_denided = session.getPermissionDenied();
					DatabasePickupHandler db = new DatabasePickupHandler(getActivity());
					db.deleteAllRows();
					session.setIsLogin(false);
					session.setCardToken("");
					session.setCardType("");
					session.setLast4Digits("");
					session.setBookingReponseFromPubnub("");
					session.setPubnubResponseForNonBooking("");
					session.setPubnubResponse("");
					session.storeRegistrationId(null);
					// Order matters: clear, then restore the two saved values, then commit.
					// Setting them before the clear would lose them.
					session.getEditor().clear();
					session.setPermissionDenied(permission_denided);
					session.setNewFeatures(newFetures);
					session.getEditor().commit();
					// Session is dropped because the activity is finished right after
					// SplashActivity starts.
					session = null;

					Intent intent = new Intent(getActivity(), SplashActivity.class);
					startActivity(intent);
					getActivity().finish();
					NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
					// Cancels every notification this app has posted, so none from the logged-out
					// account remain.
					nMgr.cancelAll();

				} else {

					if (dialogL != null) {
						dialogL.dismiss();
					}
					Utility.showToast(getActivity(), getResources().getString(R.string.network_connection_timeout_text));

				}


			}


			@Override
			public void onError(String error) {

				if (dialogL != null) {
					dialogL.dismiss();
				}
				Utility.showToast(getActivity(), getResources().getString(R.string.no_internet_access));


			}
		});

	}

	/**
	 * Also removes the picture's click listener, so a new photo can only be picked while editing.
	 */
	private void disableEdittext(){
		first_name.setFocusableInTouchMode(false);
		first_name.setFocusable(false);

		email.setFocusableInTouchMode(false);
		email.setFocusable(false);

		phone.setFocusableInTouchMode(false);
		phone.setFocusable(false);
		profile_pic.setOnClickListener(null);
	}
	/**
	 * Name is always unlocked. Email is unlocked only while it is empty, so an existing email
	 * stays fixed. Phone always stays locked.
	 */
	private void enableEdittext(){
		first_name.setFocusableInTouchMode(true);
		first_name.setFocusable(true);

		if(email.getText().toString().equals("")){
			email.setFocusableInTouchMode(true);
			email.setFocusable(true);
		}
	  profile_pic.setOnClickListener(this);
		phone.setFocusableInTouchMode(false);
		phone.setFocusable(false);

	}

	@Override
	public void onClick(View v) {

		// Handles the two views that use the fragment as their listener: forgot_password and, in
		// edit mode, profile_pic.
		int id = v.getId();
		switch (id)
		{
			case R.id.forgot_password:


				Intent intent = new Intent(getActivity(), ForgotPwdActivity.class);
				// The "FROM" extra tells ForgotPwdActivity that it was opened from the profile
				// screen.
				intent.putExtra("FROM", "PROFILE");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.pump_bottom_in, R.anim.pump_fade_out);



				break;
			case R.id.profile_pic:

				// Reuses the two-button popup: its ok button becomes Gallery and its cancel button
				// becomes Camera, with the message hidden.
				final Dialog dialog_profile = Utility.showPopupWithTwoButtons(getActivity());

				TextView msg = (TextView) dialog_profile.findViewById(R.id.alert_msg_textView);
				TextView title = (TextView) dialog_profile.findViewById(R.id.alert_title_textView);
				TextView gallery = (TextView) dialog_profile.findViewById(R.id.ok_button);
				TextView camera = (TextView) dialog_profile.findViewById(R.id.cancel_button);

				msg.setVisibility(View.GONE);

				title.setText(getResources().getString(R.string.choose_profile_pic));
				gallery.setText(getResources().getString(R.string.gallery));
				camera.setText(getResources().getString(R.string.camera));


				gallery.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog_profile.dismiss();
						openGallery();
					}
				});
				camera.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_profile.dismiss();
						takePicture();

					}
				});

				dialog_profile.show();

				break;
		}

	}


	/**
	 * Asks for storage read and write permissions through Dexter, then opens an image chooser
	 * whose result returns with REQUEST_CODE_GALLERY.
	 */
	private void openGallery() {



		Dexter.withActivity(mActivity)
				.withPermissions(
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				).withListener(new MultiplePermissionsListener() {
			@Override
			public void onPermissionsChecked(MultiplePermissionsReport report) {
				if (report.areAllPermissionsGranted())
				{
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
				}
				// This is checked separately from the grant, so the alert that sends the user to
				// settings appears whenever any of the permissions is permanently denied.
				if(report.isAnyPermissionPermanentlyDenied())
				{
					Utility.show_Aleret_Denied_Permission_Permanantly(getString(R.string.app_Permission_Title),
							getString(R.string.app_Permission_Msg),
							mActivity,
							false);


				}
			}

			@Override
			public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {

			}
		}).onSameThread().check();
	}

	/**
	 * method called to take pic into the file :mFileTemp
	 */
	private void takePicture() {


		Dexter.withActivity(mActivity)
				.withPermissions(
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
				).withListener(new MultiplePermissionsListener() {
			@Override
			public void onPermissionsChecked(MultiplePermissionsReport report) {
				if (report.areAllPermissionsGranted()) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						Environment.getExternalStorageState();
						Uri mImageCaptureUri = Uri.fromFile(mFileTemp);

						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								 Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(mActivity, "com.pinkdriver.passenger.provider", mFileTemp) : mImageCaptureUri);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}

				if (report.isAnyPermissionPermanentlyDenied()) {
					Utility.show_Aleret_Denied_Permission_Permanantly(getString(R.string.app_Permission_Title),
							getString(R.string.app_Permission_Msg),
							mActivity,
							false);


				}
			}

			@Override
			public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {

			}
		}).onSameThread().check();
	}

	/**
	 * Drives the picture flow: gallery or camera leads to the crop, and the crop leads to a
	 * circular preview and Save mode. Request code 11 is handled first and refetches the profile
	 * only on RESULT_OK.
	 */
	@Override
	public void onActivityResult(int req, int resultCode, Intent data)
	{
		Utility.printLog("Control comming in onActivityResult: req: "+req+" ,resultCode: "+resultCode);
		if(req==11)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				Utility.printLog("Control comming in req=1");
				new BackgroundTaskGetProfile().execute();
			}
			// Every code-11 result returns here without reaching super.onActivityResult.
			return;
		}


		// Cancelled or failed picture results stop here, so neither the crop nor the super call
		// runs.
		if (resultCode != Activity.RESULT_OK) return;

		switch (req) {

			case REQUEST_CODE_GALLERY:
				Utility.printLog("Control comming in req=REQUEST_CODE_GALLERY");
				try
				{
					// Gallery content is copied into mFileTemp because the cropper is given a file
					// path, not a content URI.
					InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					startCropImage();
				} catch (Exception e) {
					Log.e("HomePageFragment", "Error while creating temp file", e);
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE:


				Utility.printLog("Control comming in req=REQUEST_CODE_TAKE_PICTURE");

				// The camera already wrote into mFileTemp through EXTRA_OUTPUT, so cropping can
				// start immediately.
				startCropImage();


				break;
			case REQUEST_CODE_CROP_IMAGE:

				Utility.printLog("Control comming in req=REQUEST_CODE_CROP_IMAGE");
				String path = data.getStringExtra("image-path");
				// A missing image-path extra ends handling without updating the preview.
				if (path == null) {
					return;
				}

				Bitmap bitmap;

				bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
				// The cropped file is scaled to the avatar drawable's minimum size and drawn as a
				// circle with a radius of half the width. A 120x120 bitmap gives centre (60,60)
				// and radius 60.
				bitmap = Bitmap.createScaledBitmap(bitmap, getResources().getDrawable(R.drawable.view_profile_avatar_icon).getMinimumWidth(),
						getResources().getDrawable(R.drawable.view_profile_avatar_icon).getMinimumHeight(), true);

				Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				BitmapShader shader = new BitmapShader(bitmap,
						Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(shader);
				paint.setAntiAlias(true);

				Canvas c = new Canvas(output);
				c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
						bitmap.getWidth() / 2, paint);
				profile_pic.setImageBitmap(output);

				// Marks a new picture for upload and switches straight into Save mode, so a single
				// tap on Save uploads it.
				isPicSelected=true;
				enableEdittext();
				activity.edit_profile.setText(getResources().getString(R.string.save));
				editpressed=false;
				savepressed=true;

				break;


		}
		super.onActivityResult(req, resultCode, data);
	}

	/**
	 * Launches the crop activity on mFileTemp with a 4:4 (square) aspect ratio and scaling on; its
	 * result returns with REQUEST_CODE_CROP_IMAGE.
	 */
	private void startCropImage() {

		Intent intent = new Intent(profileFragment.getContext(), CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 4);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
	 * closes both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException
	{
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}



	/**
	 * Set to true when a crop finishes. While it is true, each save uploads the picture and sends
	 * its URL as ent_propic.
	 */
	private boolean isPicSelected=false;


	/**
	 * method for fetching user profile from the server
	 */
	private void getUserProfile() {


		JSONObject jsonObj = new JSONObject();

		try {
			String UTCDatetime = new Utility().getCurrentGmtTime();

			jsonObj.put("ent_sess_token", session.getSessionToken());
			jsonObj.put("ent_dev_id", session.getDeviceId());
			jsonObj.put("ent_date_time", UTCDatetime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpRequestObject.postRequest(getString(R.string.customer_service_url) + "getProfile", jsonObj, new OkHttpRequestObject.JsonRequestCallback() {
			@Override
			public void onSuccess(final String result) {

				getprofileServerResponse = result;
				Utility.printLog("Success of getting user Info" + result);
				getUserInfo();

			}

			@Override
			public void onError(String error) {

				// The toast is only shown while the fragment is attached, because getResources
				// would fail after it is detached.
				if (isAdded()) {
					Utility.showToast(getActivity(), getResources().getString(R.string.no_internet_access));
				}


			}
		});

	}

	/**
	 * method called to update user info into the fields
	 */
	private void getUserInfo() {

		// Switches from the loading layout to the details and logout views as soon as any response
		// arrives.
		actionbar_layout.setVisibility(View.GONE);
		logout_button.setVisibility(View.VISIBLE);
		detail_layout.setVisibility(View.VISIBLE);
		GetMyProfileResponse getMyProfileResponse = new Gson().fromJson(getprofileServerResponse, GetMyProfileResponse.class);

        // These errNum values restart SplashActivity in a cleared task. Execution still continues
        // to the errFlag check below.
        if(getMyProfileResponse.getErrNum().equals("6") || getMyProfileResponse.getErrNum().equals("7") || getMyProfileResponse.getErrNum().equals("94") || getMyProfileResponse.getErrNum().equals("96"))
        {
        	Utility.showToast(getActivity(), getMyProfileResponse.getErrMsg());
            Intent intent = new Intent(getActivity(),SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.pump_slide_out_up,R.anim.pump_slide_in_up);
        }

		if (getMyProfileResponse.getErrFlag().equals("0")) {

			// Stops if the fragment was detached while the request was in flight, since the
			// updates below need resources and views.
			if (!isAdded()) {
				return;
			}

			first_name.setText("");
			// First and last names are joined into one field, e.g. "Ann" and "Lee" become "Ann
			// Lee". That combined text is what gets sent as ent_first_name on save.
			first_name.append(getMyProfileResponse.getfName() + " " + getMyProfileResponse.getlName());
			email.setText(getMyProfileResponse.getEmail());
			profile_wallet_balance_amount.setText("");

			session.setWalletBal(getMyProfileResponse.getWalletAmt());
			// Shown as the label, then the currency symbol, then the balance stored in the session
			// just above, separated by spaces.
			String full_wallet_balance_text = getResources().getString(R.string.Wallet_balance_) + " " + session.getCurrencySymbol() + " " +session.getWalletBal();
			profile_wallet_balance_amount.setText(full_wallet_balance_text);
			phone.setText(getMyProfileResponse.getPhone());

			session.setPhoneNumber(getMyProfileResponse.getPhone());
			session.setEmailId(getMyProfileResponse.getEmail());
			session.setUserName(getMyProfileResponse.getfName());

			String profile_pic_url = getMyProfileResponse.getpPic();
			// Kept in the tag for the same weak-reference reason as in uploadToAmazon; loaded with
			// caching off so a changed picture shows at once.
			profile_pic.setTag(setTarget(progress_bar));
			Picasso.with(getActivity()).load(profile_pic_url)
					.networkPolicy(NetworkPolicy.NO_CACHE)
					.memoryPolicy(MemoryPolicy.NO_CACHE)
					.into((com.squareup.picasso.Target) profile_pic.getTag());

			// The host's name header shows first and last name in upper case.
			activity.user_name.setText(getMyProfileResponse.getfName().toUpperCase()+" "+getMyProfileResponse.getlName().toUpperCase());
			activity.mobile.setText(getMyProfileResponse.getPhone());
			session.setProfileImage(getMyProfileResponse.getpPic());
			session.setUserName(getMyProfileResponse.getfName());



		}


	}

	/**
	 * this method sets bitmap in circular fashion
	 * @param mprogressBar
	 * @return the Picasso target that shows the loaded image
	 */
	public com.squareup.picasso.Target setTarget(final ProgressBar mprogressBar) {
		// The Target hides the progress bar, scales the bitmap to the avatar drawable's size,
		// circle-crops it onto both profile_pic and the host's user_image, and then saves the
		// bitmap to mFileTemp.
		return new com.squareup.picasso.Target() {
			@Override
			public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

				Bitmap bitmapx = bitmap;
				// The on-screen work happens only while attached. When detached, the unscaled
				// bitmap is still written to the file.
				if (isAdded()) {
					if (mprogressBar != null) {
						mprogressBar.setVisibility(View.GONE);
					}

					bitmapx = Bitmap.createScaledBitmap(bitmapx, getResources().getDrawable(R.drawable.view_profile_avatar_icon).getMinimumWidth(),
							getResources().getDrawable(R.drawable.view_profile_avatar_icon).getMinimumHeight(),true);



					Bitmap output = Bitmap.createBitmap(bitmapx.getWidth(),
							bitmapx.getHeight(), Bitmap.Config.ARGB_8888);
					BitmapShader shader = new BitmapShader(bitmapx,
							Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					Paint paint = new Paint();
					paint.setShader(shader);
					paint.setAntiAlias(true);

					Canvas c = new Canvas(output);
					c.drawCircle(bitmapx.getWidth() / 2, bitmapx.getHeight() / 2,
							bitmapx.getWidth() / 2, paint);

					profile_pic.setImageBitmap(output);
					activity.user_image.setImageBitmap(output);
				}



				//Code for writing in local storage
				FileOutputStream fos;
				try
				{
					fos = new FileOutputStream(mFileTemp);
					bitmapx.compress(Bitmap.CompressFormat.JPEG, 75, fos);
					fos.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}


			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				if (mprogressBar != null) {
					mprogressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				mprogressBar.setVisibility(View.VISIBLE);
			}
		};
	}

	/**
	 * method to update user profile to the server
	 * @param dialogL
	 */
	private void UpdateUserProfile(final ProgressDialog dialogL) {

		JSONObject jsonObj = new JSONObject();

		try {
			String UTCDatetime = new Utility().getCurrentGmtTime();

			jsonObj.put("ent_sess_token", session.getSessionToken());
			jsonObj.put("ent_dev_id", session.getDeviceId());
			jsonObj.put("ent_first_name", first_name.getText().toString());
			jsonObj.put("ent_email", email.getText().toString());
			jsonObj.put("ent_phone", phone.getText().toString());
			jsonObj.put("ent_date_time", UTCDatetime);

			if(isPicSelected)
			jsonObj.put("ent_propic", getString(R.string.bucketName_ImageUrl)+phone.getText().toString().substring(1) +".jpg");
			else
			jsonObj.put("ent_propic", "");

			jsonObj.put("ent_dob",dobText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OkHttpRequestObject.postRequest(getString(R.string.customer_service_url) + "updateProfile", jsonObj, new OkHttpRequestObject.JsonRequestCallback() {
			@Override
			public void onSuccess(final String result) {

				// Uses the same field that getProfile fills; UpdatedUserInfo reads it immediately.
				getprofileServerResponse = result;
				UpdatedUserInfo(dialogL);


			}

			@Override
			public void onError(String error) {

				dialogL.dismiss();
				Utility.showToast(getActivity(), getResources().getString(R.string.no_internet_access));

			}
		});

	}

	/**
	 * Last raw response from getProfile or updateProfile, read by the parser called right after it
	 * is set.
	 */
	private String getprofileServerResponse;
	/**
	 * Sent as ent_dob. Nothing in this class assigns it, so it always goes out as "".
	 */
	private String dobText = "";

	/**
	 * server response when user update his profile is updated to the fields
	 * @param dialog
	 */
	private void UpdatedUserInfo(ProgressDialog dialog) {

		dialog.dismiss();
		try {

			JSONObject jsonObject = new JSONObject(getprofileServerResponse);
			String errFlag = jsonObject.getString("errFlag");
			String errMsg = jsonObject.getString("errMsg");
			String errNum = jsonObject.getString("errNum");
			Utility.printLog("jsonErrorParsing is ---> " + errMsg);

			Utility.printLog("parseResponse  " + getprofileServerResponse);
			if (errFlag.equals("0")) {
				activity.user_name.setText(first_name.getText().toString().toUpperCase());
				activity.mobile.setText(phone.getText().toString().toUpperCase());
			} else if(errFlag.equals("1") && errNum.equals("2")) {

				Utility.ShowAlert(getActivity().getResources().getString(R.string.emailId_already_registered),getActivity());

				// An empty email also means the next enableEdittext call unlocks that field, so
				// the user can enter another address.
				email.setText("");
			}
			else {
				Utility.showToast(getActivity(), getResources().getString(R.string.no_internet_access));
			}


		} catch (JSONException e) {
			e.printStackTrace();
			Utility.showToast(getActivity(), getResources().getString(R.string.no_internet_access));

		}


	}


	/**
	 * Background Async task to get user profile by making HTTP Request
	 * */
	class BackgroundTaskGetProfile extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {

			getUserProfile();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);


		}
	}

	/**
	 * Background Async task to UpdateProfile by making HTTP Request
	 * */
	class BackgroundForUpdateProfile extends AsyncTask<String, Void, String> {

		ProgressDialog dialogL;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogL = Utility.GetProcessDialog(getActivity());
			if (dialogL != null) {
				dialogL.show();
			}
		}

		@Override
		protected String doInBackground(String... arg0) {

			UpdateUserProfile(dialogL);


			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);


		}
	}


}
