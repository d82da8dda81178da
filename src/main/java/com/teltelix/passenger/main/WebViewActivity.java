/*
 * Hosts a WebView for pages opened by other screens, steered by the Intent extras URL, TITLE,
 * PAYMENT, IS_FROM_BOOKING, IS_FROM_INVOICE and IS_FROM_INVOICE_RATING. onCreate adds query
 * parameters chosen from those extras and loads the page with JavaScript and DOM storage on. In
 * payment mode the WebViewClient sets isCardAdded when a URL contains "success.php" or
 * "error.php". onPageFinished then shows an alert whose button finishes with RESULT_OK or
 * RESULT_CANCELED. A finished "submit_help" URL shows the rating popup directly or, for invoices,
 * after posting the review to updateSlaveReview.
 */
package com.teltelix.passenger.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebViewActivity class is responsible for adding card or from other payment options and
 * need to give feed as well on the web view method
 */

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * These defaults hold only when the Intent has no extras. Otherwise onCreate overwrites each
	 * flag with its extra, which is null when that key is absent.
	 */
	private String isFromInvoice = "0";
	/**
	 * Rating value sent as ent_rating_num by backgroundSubmitReview.
	 */
	private String invoiceRating;
	private String isFromPayment = "";
    private WebView mWeb;
    private RelativeLayout progress_bar;
    private AppCompatImageView back_btn;
    /**
     * Outcome of a card page: "0" means none yet, "1" follows a success.php navigation and "2" an
     * error.php one. It is set only when PAYMENT is "1" or "2".
     */
    private String isCardAdded = "0";
    private String isFromBooking = "0";
    /**
     * Cleared by showAlert, so once an alert has been shown, later page finishes start no new one.
     */
    private boolean showPopup = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.webview_activity);
		initialize();
		TextView titleTxt = (TextView)findViewById(R.id.title);
		mWeb = (WebView)findViewById(R.id.webView1);
		// Passing true clears the disk cache as well, so the page is fetched again rather than
		// served from earlier visits.
		mWeb.clearCache(true); //clear cache
		progress_bar=(RelativeLayout)findViewById(R.id.progress_view); 
	
		WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        mWeb.setWebViewClient(webViewMainWebClient);
        mWeb.setWebChromeClient(new WebChromeClient());
        
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			String url = extras.getString("URL");		
			String title = extras.getString("TITLE");
			isFromPayment = extras.getString("PAYMENT");
			isFromBooking = extras.getString("IS_FROM_BOOKING");
			isFromInvoice = extras.getString("IS_FROM_INVOICE");
			invoiceRating = extras.getString("IS_FROM_INVOICE_RATING");
			
			titleTxt.setText(title);
			
			Utility.printLog("coming for paymetnt "+isFromInvoice+" "+isFromPayment +" url "+url);
			
			SessionManager sessionManager = new SessionManager(this);
			Utility.setTypefaceMuliRegular(this,titleTxt);
			// Worked example for a URL u: PAYMENT "1" loads u + "&lan_id=" plus the language.
			// Otherwise any non-null IS_FROM_INVOICE, even "0", loads u + "&frm_booking=1", and a
			// null one loads "&frm_booking=0". With both extras null, u loads unchanged. Because
			// parameters are joined with "&", u must already hold a query string.
			if(isFromPayment!=null || isFromInvoice!=null){
			if("1".equals(isFromPayment)){
				mWeb.loadUrl(url+"&lan_id="+sessionManager.getLanguage());
			}
			else{
				if(isFromInvoice!=null){
				   mWeb.loadUrl(url+"&frm_booking=1");
				}else{
					mWeb.loadUrl(url+"&frm_booking=0");	
				}
			}
			}else{
				mWeb.loadUrl(url);
			}
		}
    }
	/**
	 * Method to show the popup after the feedback is submitted
	 */
	private void showPopup() {
		// The popup cannot be cancelled, so its button is the only way out, and it always restarts
		// MainActivity in a new task.
		final Dialog dialog = Utility.showPopupWithOneButton(this);
		TextView txttitle1 = (TextView) dialog.findViewById(R.id.tv1);
		TextView txttitle2 = (TextView) dialog.findViewById(R.id.txtRegMsg);
		TextView gotit = (TextView) dialog.findViewById(R.id.btnGotIt);
		dialog.setCancelable(false);
		txttitle1.setVisibility(View.GONE);
		txttitle2.setText(getResources().getString(R.string.driver_rated_message));
		gotit.setText(getResources().getString(R.string.book));
		gotit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Any non-null IS_FROM_BOOKING, even "0", clears the booking-related session
				// values before the main screen opens.
				if (isFromBooking != null) {
					SessionManager session = new SessionManager(WebViewActivity.this);
					session.setBookingReponseFromPubnub("");
					session.setPubnubResponse(session.getPubnubResponseForNonbooking());
					session.setComments("");
					session.storeAptDate(null);
					session.setInvoiceRaised(false);
					session.setDriverArrived(false);
					session.setTripBegin(false);
					session.setDriverOnWay(false);
				}

				Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
				// NEW_TASK with CLEAR_TASK removes every activity in the task, so back from
				// MainActivity cannot return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		dialog.show();
	}
	
	 WebViewClient webViewMainWebClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			Utility.printLog( "url for the webview "+url);
			// Each navigation hides the page and shows the progress view until onPageFinished
			// reverses this.
			mWeb.setVisibility(View.GONE);
			if(progress_bar.getVisibility()==View.GONE)
				progress_bar.setVisibility(View.VISIBLE);

			// Matching is by substring, so any URL containing "success.php" or "error.php" sets
			// the outcome, and a later navigation can overwrite an earlier one.
			if(isFromPayment!=null && (isFromPayment.equals("1") || isFromPayment.equals("2"))){
				if(url.contains("success.php")){
				isCardAdded = "1";
				}else if(url.contains("error.php")){
				isCardAdded = "2";
				}	
			}
			// Returning false lets the WebView load the URL itself.
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, final String url) {	
			mWeb.setVisibility(View.VISIBLE);
			if(progress_bar.getVisibility()!=View.GONE)
				progress_bar.setVisibility(View.GONE); 
			Utility.printLog("url in finish "+url);
			if(isFromPayment!=null){
			if(isCardAdded.equals("1")){
				if(url.contains("success.php")){
					if (showPopup) {
						if (!isFinishing()) {
							// The back image stays hidden during the 3000 ms wait and is not shown
							// again, since the alert's button finishes the screen.
							back_btn.setVisibility(View.GONE);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									// The screen may have been left in the meantime (onPause finishes it).
									if (!isFinishing())
										showAlert(getResources().getString(R.string.card_added_sucessfully),true);
								}
							}, 3000);

						}
					}
				}
			}else if(isCardAdded.equals("2")){
				// After an error.php navigation the decline alert is shown when the next page
				// finishes, whatever its URL.
				if (showPopup) {
					if (!isFinishing()) {
						showAlert(getResources().getString(R.string.card_declined), false);
					}
				}
			}
			}
			// With IS_FROM_INVOICE null the rating popup shows at once. With "1" the review is
			// posted first, and the popup follows only if the server reports errFlag "0". Any
			// other value, such as "0", does nothing here.
			if (url.contains("submit_help")) {
				if(isFromInvoice==null){
				showPopup();
				}
				else if(isFromInvoice.equals("1")){
				backgroundSubmitReview();
				}
			}
		}
		
		  @Override
		   public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			  Utility.printLog("ssl error in webviwew "+error);
		       final AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
		       String message = "SSL Certificate error.";
		       // The four listed primary errors give the same text, and any other code keeps the
		       // generic message.
		       switch (error.getPrimaryError()) {
		           case SslError.SSL_UNTRUSTED:
		               message = "SSL Certificate issue.";
		               break;
		           case SslError.SSL_EXPIRED:
		               message = "SSL Certificate issue.";
		               break;
		           case SslError.SSL_IDMISMATCH:
		               message = "SSL Certificate issue.";
		               break;
		           case SslError.SSL_NOTYETVALID:
		               message = "SSL Certificate issue.";
		               break;
		       }

		       // A page with a certificate that cannot be trusted is not loaded
		       message += " The page cannot be loaded securely.";

			   builder.setTitle("SSL Certificate Error");
		       builder.setMessage(message);
		       builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int which) {
		               // Both buttons cancel the load, and the handler is never told to proceed.
		               handler.cancel();
		           }
		       });
		       builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int which) {
		               handler.cancel();
		           }
		       });

			   final AlertDialog dialog = builder.create();
		       dialog.show();

		   }
		  
          @Override
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
              Utility.printLog("error in webviwew "+errorCode+" desc "+description);
             // Any load error reported here closes the screen without calling setResult, so the
             // caller receives RESULT_CANCELED.
             finish();
          }
		
	};
	
	/**
	 * Method to show the popup after successful adding payment
	 * @param strMessage as message of the popup
	 * @param isSuccess as true is popup is for success or otherr for the failure
	 */
    public void showAlert(final String strMessage,final boolean isSuccess) {
    	// isSuccess only picks the result code returned to the caller, RESULT_OK or
    	// RESULT_CANCELED, each with an empty Intent. Both paths finish with the same slide
    	// animation.
    	showPopup = false;
		final Dialog dialog = Utility.showPopupWithOneButton(this);
		TextView txttitle1 = (TextView)dialog.findViewById(R.id.tv1);
		TextView txttitle2 = (TextView)dialog.findViewById(R.id.txtRegMsg);
		TextView gotit = (TextView)dialog.findViewById(R.id.btnGotIt);
		txttitle1.setVisibility(View.GONE);
		gotit.setText(getResources().getString(R.string.book));
		dialog.setCancelable(false);
		txttitle2.setText(strMessage);
		gotit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();	
				if(isSuccess){
					setResult(RESULT_OK, new Intent());
				    finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}else{
					setResult(RESULT_CANCELED, new Intent());
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			}
		});
		dialog.show();
    }
	
	/**
	 * Method to initialize the views and validation parameters
	 */
	private void initialize(){
		Utility.setLanguageSupport(this);
		Utility.setStatusBarColor(this);
		RelativeLayout back = (RelativeLayout)findViewById(R.id.back_button_layout);
	    back_btn =  findViewById(R.id.back_btn);
		TextView title = (TextView)findViewById(R.id.title);
		SessionManager sessionManager = new SessionManager(this);
		// For Arabic the back arrow is mirrored to point the right way in right-to-left reading,
		// and the bold typeface is applied to the title only for English.
		if (sessionManager.getLanguageCode().equals("ar")) {
			if(back_btn != null){
				back_btn.setScaleX(-1);
			}
		}
		if (sessionManager.getLanguageCode().equals("en")) {
			Utility.setTypefaceMuliBold(this, title);
		}
		// Both back views go through onClick, which finishes the screen the same way for either
		// id.
		back.setOnClickListener(this);
		back_btn.setOnClickListener(this);	
	}
	
    @Override
    public void onBackPressed() {
        finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.back_button_layout:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;

		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		    break;
		}
		
	}
	  @Override
	    protected void onPause() {
		  super.onPause();
		  // Any pause, such as switching apps or opening another screen, ends this screen, and the
		  // caller is shown on return.
		  finish();
		  overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	  }
	  private void backgroundSubmitReview() {
			final JSONObject reviewParams = new JSONObject();
			// The progress dialog is shown before the request is posted and closed in onError, or
			// in onSuccess when a body arrives.
			final ProgressDialog progressDialog = Utility.GetProcessDialog(this);
			final SessionManager session = new SessionManager(WebViewActivity.this);
			progressDialog.show();

			try {
				Utility utility = new Utility();
				String time = utility.getCurrentGmtTime();

				reviewParams.put("ent_sess_token", session.getSessionToken());
				reviewParams.put("ent_dev_id", session.getDeviceId());
				reviewParams.put("ent_dri_email", session.getDriverEmail());
				reviewParams.put("ent_booking_id", session.getBookingId());
				reviewParams.put("ent_rating_num", invoiceRating);
				reviewParams.put("ent_mid", session.getMid());
				reviewParams.put("ent_date_time", time);

				Utility.printLog("params to submit review "+reviewParams);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			OkHttpRequestObject.postRequest(getString(R.string.user_base_url) + "updateSlaveReview", reviewParams, new OkHttpRequestObject.JsonRequestCallback() {
				@Override
				public void onSuccess(String result) {
					Utility.printLog("success for updated the language  review "+result);
					JSONObject responseObject = null;
					if (result != null) {
						progressDialog.dismiss();
						// The stored PubNub response is reset as soon as a body arrives, before
						// the reply is parsed, whatever its outcome.
						session.setBookingReponseFromPubnub("");
						session.setPubnubResponse(session.getPubnubResponseForNonbooking());
						String error_flag = null;
						String error_code = null;
						String error_message = null;

						try {
							responseObject = new JSONObject(result);
							// getString throws when a key is missing, which leaves the later
							// fields null. For example, if errMsg is absent, errNum is never read
							// and the error code check below is skipped.
							error_flag = responseObject.getString("errFlag");
							error_message = responseObject.getString("errMsg");
							error_code = responseObject.getString("errNum");


						} catch (JSONException e) {
							e.printStackTrace();
							Utility.showToast(WebViewActivity.this,e.getMessage());
						}
						// For codes 6, 7, 94 and 96, the server message is shown and
						// SplashActivity starts in a cleared task. The errFlag handling below
						// still runs afterwards.
						if ((error_code != null) && (error_code.equals("6") || error_code.equals("7") || error_code.equals("94") || error_code.equals("96"))) {
							Utility.showToast(WebViewActivity.this,error_message);
							Intent i = new Intent(WebViewActivity.this, SplashActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);
						}

						if (error_flag != null) {
							// Flag "0" clears the stored trip stage and fare, then shows the
							// rating popup. Any other flag clears the date, fare and booking id
							// and shows the server message instead.
							if (error_flag.equals("0")) {
								session.setComments("");
								session.storeAptDate(null);
								session.storeApproximateFare("");
								session.setInvoiceRaised(false);
								session.setDriverArrived(false);
								session.setTripBegin(false);
								session.setDriverOnWay(false);
								showPopup();
							} else {
								session.storeAptDate(null);
								session.storeApproximateFare("");
								session.storeBookingId(null);
								Utility.showToast(WebViewActivity.this,error_message);
							}
						}
					} else {
						Utility.showToast(WebViewActivity.this,getResources().getString(R.string.no_internet));
					}
				}

				@Override
				public void onError(String error) {
					progressDialog.dismiss();
					Utility.showToast(WebViewActivity.this,getResources().getString(R.string.no_internet));
				}
			});


		}
}
