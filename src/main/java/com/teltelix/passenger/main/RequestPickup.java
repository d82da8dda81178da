/*
 * Shows the waiting screen while a ride booking is placed and a driver is sought, then finishes
 * with a result for the calling activity. onCreate builds the message listener and calls
 * initialize. initialize sets up the session, a push receiver, the wave background and the cancel
 * slider. It then either posts a new booking to liveBooking or, for a booking already sent, starts
 * the countdown straight away, and it creates the PubNub client that onResume subscribes on the
 * session's channel. A "4"/status "6" message finishes with RESULT_OK. Action "10", push action
 * "421", timer expiry or an accepted cancel finish with RESULT_CANCELED and a "MESSAGE" extra.
 * Each of these exits first unsubscribes and removes the listener, and onDestroy repeats that
 * cleanup and unregisters the receiver.
 */
package com.teltelix.passenger.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.teltelix.passenger.pojo.LiveBookingResponse;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Slider;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.WaveDrawable;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPickup extends Activity {

	private SessionManager session;
	/**
	 * Assigned near the end of initialize, which onCreate runs before onResume, so onResume,
	 * onDestroy and every exit path can dereference it.
	 */
	public PubNub pubnub;

	/**
	 * Filled from the launch extras only on the new-booking path; on the ALREADY_SENT_BOOKING path
	 * they keep their initial values and are never read.
	 */
	private String from_latitude, from_longitude, to_latitude, to_longitude,
			car_Id, payment_type, pickup_address, dropoff_address,
			apply_surcharge, laterBookingDate, surge = "", walletAmount = "", wallet_tag = "",
			card_token, fav_pick, fav_drop, fare_estimate="0.0", serviceId, vehicleId;

	private BroadcastReceiver receiver;
	private SeekBar seekBar1;
	/**
	 * Starts at 0 and rises by one per timer tick, so the seek bar fills one step per second
	 * toward expiryForBooking.
	 */
	private int progressStatus = 0;
	/**
	 * Booking expiry in seconds, taken from the EXPIRED_TIME extra or from the ExpiryForBooking
	 * field of the liveBooking response.
	 */
	private int expiryForBooking;
	/**
	 * Request body for liveBooking; the callbacks declare local JSONObjects with the same name
	 * that hide this field.
	 */
	private JSONObject jsonObject;

	/**
	 * Stays null until triggerBoookingTimer runs, which is why the callers null-check it before
	 * cancel.
	 */
	CountDownTimer countDownTimer;
	/**
	 * Kept as a field because removeListener needs the same instance that onResume passed to
	 * addListener.
	 */
	private SubscribeCallback subscribeCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_pickup);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Hides the navigation bar in sticky immersive mode, which needs API 19 even though
			// the check only guards API 14.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		// Built before initialize but only attached to the client in onResume.
		subscribeCallback = new SubscribeCallback() {
			@Override
			public void status(PubNub pubnub, PNStatus status) {
				Utility.printLog("status for th epubnub " + status.getStatusCode());
				// Unexpected disconnects and timeouts trigger a reconnect; every other status
				// category is ignored.
				if (status.getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {
					Utility.printLog("successCallback internet got lost PNUnexpectedDisconnectCategory");
					pubnub.reconnect(); /* internet got lost */
				} else if (status.getCategory() == PNStatusCategory.PNTimeoutCategory) {
					Utility.printLog("successCallback internet got lost PNTimeoutCategory");
					pubnub.reconnect();
				} else {
					if (status.getCategory() == PNStatusCategory.PNConnectedCategory) {
						// Nothing to do once connected
					}
				}
			}

			@Override
			public void message(final PubNub pubnub, final PNMessageResult message) {
				try{
					// Work is posted to the UI thread because it writes session flags, sets the
					// result and finishes the activity.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							Utility.printLog("response from tiggge message  "+ message.getMessage().toString());
							try {
								JSONObject jsonObject = new JSONObject(message.getMessage().toString());
								// The "a" field selects the action; a missing field throws and is
								// logged by the catch below, and actions other than "4" and "10"
								// are ignored.
								String actionString = jsonObject.getString("a");
								Utility.printLog("a tag in reposne " + actionString);
								switch(actionString) {
								case "4":
									try {
										String statusStr = jsonObject.getString("status");
										// Only status "6" is handled; any other status is ignored.
										switch (statusStr) {
										case "6":
											// The raw payload is kept in the session and the
											// trip-stage flags are set to "driver on the way":
											// on-way true, arrived, trip begun and invoice false.
											session.setBookingReponseFromPubnub(message.getMessage().toString());
											session.setDriverOnWay(true);
											Utility.printLog("response from sesssions RequestPickup1 "+ session.getBookingReponseFromPubnub());
											session.setDriverArrived(false);
											session.setTripBegin(false);
											session.setInvoiceRaised(false);
											// Unsubscribing and removing the listener before
											// finish stops later messages from reaching an
											// activity that is closing.
											if (pubnub.getSubscribedChannels().contains(session.getChannelName())) {
												pubnub.unsubscribe().channels(Arrays.asList(session.getChannelName())).execute();
											}
											pubnub.removeListener(subscribeCallback);
											// No timer runs yet when the acceptance comes before the
											// booking's answer.
											if (countDownTimer != null) {
												countDownTimer.cancel();
											}
											// The acceptance result carries an empty intent, so no
											// MESSAGE extra exists on this path.
											setResult(RESULT_OK, new Intent());
											finish();
											break;
										}
									} catch (JSONException e) {
										Utility.printLog("exception in success "+e);
									}
									break;

								case "10":
									// The msg text is written only when the app is in the
									// background and a non-empty busy message is already stored.
									if (Utility.isApplicationSentToBackground(RequestPickup.this)) {
										try {
											if (!session.getAllBusyPushMessage().equals("")) {
												session.setAllBusyPushMessage(jsonObject.getString("msg"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									if (pubnub.getSubscribedChannels().contains(session.getChannelName())) {
										pubnub.unsubscribe().channels(Arrays.asList(session.getChannelName())).execute();
									}
									pubnub.removeListener(subscribeCallback);

									// Clearing the stored payload keeps an old booking response
									// from being read after this cancellation.
									session.setBookingReponseFromPubnub("");
									Utility.printLog("response from sesssions RequestPickup2 " + session.getBookingReponseFromPubnub());
									Intent intent = new Intent();
									intent.putExtra("MESSAGE", getString(R.string.all_busy));
									setResult(RESULT_CANCELED, intent);
									finish();
									overridePendingTransition(R.anim.push_down,R.anim.pull_down);
									try {
										// The push handler may already have unregistered the
										// receiver, so IllegalArgumentException is caught and the
										// field is cleared.
										if (receiver != null) {
											unregisterReceiver(receiver);
										}
									} catch (IllegalArgumentException e) {
										Utility.printLog("reciver is already unregistered");
										receiver = null;
									}
									break;

								}

							} catch (JSONException e) {
								e.printStackTrace();
								Utility.printLog("a tag in exception "+e);
							}

						}
					});
				}catch(Exception e){
					Utility.printLog("exception in success "+e);
	
				}

			}
			
			@Override
			public void presence(PubNub pubnub, PNPresenceEventResult presence) {

			}
		};
		initialize();

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Subscribing with presence only when the channel is missing avoids a second subscribe
		// when the activity resumes again.
		if (!pubnub.getSubscribedChannels().contains(session.getChannelName())) {
			pubnub.subscribe().channels(Arrays.asList(session.getChannelName()))
			.withPresence().execute();
		}
		pubnub.addListener(subscribeCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The guard turns this into a no-op when an exit path has already unsubscribed.
		if (pubnub.getSubscribedChannels().contains(session.getChannelName())) {
			pubnub.unsubscribe().channels(Arrays.asList(session.getChannelName())).execute();
		}
		pubnub.removeListener(subscribeCallback);
		
		try {
			// The push handler unregisters without clearing the field, so a second attempt here
			// throws and is absorbed by the catch.
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		} catch (IllegalArgumentException e) {
			Utility.printLog("reciver is already unregistered");
			receiver = null;
		}
	}

	/**
	 * Order matters: session is needed by the receiver and the client setup, and seekBar1 must be
	 * found before the extras branch, because triggerBoookingTimer sets its max.
	 */
	private void initialize() {

		/* Create Session Manager Object */
		session = new SessionManager(this);
		jsonObject = new JSONObject();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pqtaxi.dev.push");

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Utility.printLog("response from push in DISPATCH "+ intent.getStringExtra("ACTION"));
				// Only ACTION "421" is handled; the null check comes first because the extra may
				// be absent.
				if ((intent.getStringExtra("ACTION") != null)&& intent.getStringExtra("ACTION").equals("421")) {
					
					if (pubnub.getSubscribedChannels().contains(session.getChannelName())) {
						pubnub.unsubscribe().channels(Arrays.asList(session.getChannelName())).execute();
					}
					pubnub.removeListener(subscribeCallback);
					
					session.setBookingReponseFromPubnub("");
					Utility.printLog("response from sesssions RequestPickup3 " + session.getBookingReponseFromPubnub());
					Intent resultIntent = new Intent();
					resultIntent.putExtra("MESSAGE", getString(R.string.all_busy));
					RequestPickup.this.setResult(Activity.RESULT_CANCELED, resultIntent);
					RequestPickup.this.finish();
					RequestPickup.this.overridePendingTransition(R.anim.push_down, R.anim.pull_down);
					if (receiver != null) {
						unregisterReceiver(receiver);
					}

				}

			}
		};
		registerReceiver(receiver, filter);

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

		TextView cancel_text = (TextView) findViewById(R.id.cancel_text);
		TextView cancel_text1 = (TextView) findViewById(R.id.cancel_text1);

		int color = ContextCompat.getColor(this, R.color.request_pick_color);
		WaveDrawable mWaveDrawable = new WaveDrawable(color, 9 * 50);
		seekBar1 = (SeekBar) findViewById(R.id.seekbar);

		Slider slider = (Slider) findViewById(R.id.slider);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Resumes only the countdown for a booking sent earlier; EXPIRED_TIME must hold a
			// decimal integer string for parseInt.
			if (bundle.getBoolean("ALREADY_SENT_BOOKING")) {
				expiryForBooking = Integer.parseInt(bundle.getString("EXPIRED_TIME"));
				triggerBoookingTimer();
			} else {
				from_latitude = bundle.getString("FromLatitude");
				from_longitude = bundle.getString("FromLongitude");
				to_latitude = bundle.getString("ToLatitude");
				to_longitude = bundle.getString("ToLongitude");
				pickup_address = bundle.getString("PICKUP_ADDRESS");
				dropoff_address = bundle.getString("DROPOFF_ADDRESS");
				car_Id = bundle.getString("CURRENT_MASTER_TYPE_ID");
				payment_type = bundle.getString("PAYMENT_TYPE");
				apply_surcharge = bundle.getString("APPLY_SURCHARGE");
				laterBookingDate = bundle.getString("Later_Booking_Date");
				surge = bundle.getString("SURGE");
				walletAmount = bundle.getString("WALLET_BAL");
				wallet_tag = bundle.getString("WALLET");
				card_token = bundle.getString("CARD_ID");
				fare_estimate= bundle.getString("FAREQUOTE");
				fav_pick = bundle.getString("FAV_PICK");
				fav_drop = bundle.getString("FAV_DROP");
				serviceId = bundle.getString("SERVICE_ID");
				vehicleId= bundle.getString("VEHICLE_ID");
				// Without a network only a toast appears; no request is sent and no timer starts.
				if((Utility.isNetworkAvailable(RequestPickup.this)))
				liveBookingAPI();
				else
					Utility.showToast(RequestPickup.this, getString(R.string.toast_no_internet));
			}
		}

		Utility.setLanguageSupport(this);
		Utility.setStatusBarColor(this);

		slider.setSliderProgressCallback(new Slider.SliderProgressCallback() {
			@Override
			public void onSliderProgressChanged(int progress) {
				// Cancellation is requested once the slider passes 65, and again on each later
				// progress callback above 65.
				if (progress > 65) {
					if((Utility.isNetworkAvailable(RequestPickup.this)))
						cancelRequestPickup();
					else
						Utility.showToast(RequestPickup.this, getString(R.string.toast_no_internet));
				}
			}
		});

		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mainLayout.setBackgroundDrawable(mWaveDrawable);
		} else {
			mainLayout.setBackground(mWaveDrawable);
		}
		mWaveDrawable.setWaveInterpolator(new LinearInterpolator());
		mWaveDrawable.startAnimation();

		com.pubnub.api.PNConfiguration pnConfiguration = new com.pubnub.api.PNConfiguration();
		pnConfiguration.setOrigin(getString(R.string.pubnub_origin)).setSecure(getResources().getBoolean(R.bool.pubnub_secure));
		/* Create pubnub object */
		pubnub = new PubNub(pnConfiguration);
		// The UUID is the stored sid prefixed with "s_".
		pnConfiguration.setUuid("s_" + session.getSid());

		// Publish and subscribe keys are applied only when both stored keys are non-empty.
		if (!session.getPublishKey().equals("")&& !session.getSubscribeKey().equals("")) {
			Utility.printLog("pub publish key set");
			Utility.printLog("sub publish key " + session.getSubscribeKey());
			pnConfiguration.setSubscribeKey(session.getSubscribeKey());
			pnConfiguration.setPublishKey(session.getPublishKey());
		}
		session = new SessionManager(this); // Create Session Manager Object

		/* Check if Language is English then type face is changed */
		if (session.getLanguageCode().equals("en")) {
			Utility.setTypefaceHindMedium(this, cancel_text);
			Utility.setTypefaceHindMedium(this, cancel_text1);
		}

	}

	/**
	 * Posts the booking id held in the session to cancelAppointmentRequest. On success the
	 * countdown is stopped before the response is parsed, so it cannot expire during handling; on
	 * error only a toast appears and the screen stays open.
	 */
	private void cancelRequestPickup() {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ent_sess_token", session.getSessionToken());
			jsonObject.put("ent_dev_id", session.getDeviceId());
			jsonObject.put("ent_booking_id", session.getBookingId());
			jsonObject.put("ent_from_history", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OkHttpRequestObject.postRequest(getString(R.string.server_url)+ "cancelAppointmentRequest", jsonObject,new OkHttpRequestObject.JsonRequestCallback() {@Override
		public void onSuccess(String result) {
			Utility.printLog("success for cancelling the request   "+ result);
			Utility.printLog("RequestPickup Livebooking  CancelRequestPickup status=");
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}

			getCancelInfo(result);
		}

		@Override
		public void onError(String error) {
			Utility.showToast(RequestPickup.this, getResources().getString(R.string.toast_no_internet));
		}
		});

	}

	/**
	 * Gson yields null for an empty body, in which case nothing happens. errFlag "0" and "1" are
	 * both treated as cancelled: the stored booking id becomes "0", the date null and the fare
	 * empty before the activity finishes with the server's message. Any other flag only shows
	 * errMsg.
	 */
	private void getCancelInfo(String result) {
		LiveBookingResponse bookingResponse = new Gson().fromJson(result,LiveBookingResponse.class);
		if (bookingResponse != null) {
			if (bookingResponse.getErrFlag().equals("0")|| bookingResponse.getErrFlag().equals("1")) {
				session.setBookingCancelled(true);
				session.storeBookingId("0");
				session.storeAptDate(null);
				session.storeApproximateFare("");

				if (pubnub.getSubscribedChannels().contains(session.getChannelName())) {
					pubnub.unsubscribe().channels(Arrays.asList(session.getChannelName())).execute();
				}
				pubnub.removeListener(subscribeCallback);
				
				session.setBookingReponseFromPubnub("");
				Utility.printLog("response from sesssions RequestPickup4 "+ session.getBookingReponseFromPubnub());
				Intent intent = new Intent();
				intent.putExtra("MESSAGE", bookingResponse.getErrMsg());
				setResult(RESULT_CANCELED, intent);
				finish();
				overridePendingTransition(R.anim.push_down, R.anim.pull_down);

			} else {
				Utility.showToast(this, bookingResponse.getErrMsg());
			}
		}
	}

	/**
	 * Assembles the booking request from the extras and session values and posts it. Dropoff
	 * coordinates, favourites, service and vehicle are added only when present, and a stored
	 * promocode is sent in lower case.
	 */
	private void liveBookingAPI() {

		try {
			String gmtDateTime = new Utility().getCurrentGmtTime();

			jsonObject.put("ent_sess_token", session.getSessionToken());
			jsonObject.put("ent_dev_id", session.getDeviceId());
			jsonObject.put("ent_wrk_type", car_Id);
			jsonObject.put("ent_type_id", car_Id);
			jsonObject.put("ent_addr_line1", pickup_address);
			jsonObject.put("ent_lat", from_latitude);
			jsonObject.put("ent_long", from_longitude);
			jsonObject.put("apply_surcharge", apply_surcharge);
			if (dropoff_address != null) {
				jsonObject.put("ent_drop_addr_line1", dropoff_address);
				jsonObject.put("ent_drop_lat", to_latitude);
				jsonObject.put("ent_drop_long", to_longitude);
			}

			if (!session.getPromocode().equals("")) {
				jsonObject.put("ent_coupon", session.getPromocode()
						.toLowerCase());
			}
			jsonObject.put("ent_payment_type", payment_type);

			jsonObject.put("ent_extra_notes", " ");
			jsonObject.put("ent_card_id", " ");
			jsonObject.put("ent_later_dt", laterBookingDate);
			jsonObject.put("ent_date_time", gmtDateTime);

			jsonObject.put("ent_surge", surge);
			jsonObject.put("ent_wallet_bal", walletAmount);
			jsonObject.put("ent_wallet", wallet_tag);
			jsonObject.put("ent_token", card_token);
			if (fav_pick != null) {
				jsonObject.put("ent_fav_pickup", fav_pick);
			}
			if (fav_drop != null) {
				jsonObject.put("ent_fav_drop", fav_drop);
			}

			jsonObject.put("ent_additional_info",
					session.getDriverCooments());

			jsonObject.put("ent_surge", surge);

			jsonObject.put("ent_currencySymbol", session.getCurrencySymbol());
			jsonObject.put("ent_currencyType", session.getCurrencyType());
			jsonObject.put("ent_distanceParameter",session.getDistanceParam());
			jsonObject.put("ent_distanceParameterVal",session.getDistanceParamVal());
			// Removes the currency symbol from the fare text, e.g. "$ 12.50" with symbol "$"
			// becomes "12.50".
			jsonObject.put("ent_approx_fare", fare_estimate.replace(session.getCurrencySymbol(), "").trim());
			if(serviceId!=null) {
				jsonObject.put("ent_service", serviceId);
			}
			if(vehicleId!=null) {
				jsonObject.put("ent_vehicleId", vehicleId);
			}
			Utility.printLog("params to live booking " + jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// On success the parsed response decides the path. errFlag "0" stores the expiry, booking
		// id and tip type, then starts the timer. errNum 6, 7, 94 or 96 sends the user to
		// SplashActivity. Any other error finishes with errMsg as the MESSAGE extra.
		OkHttpRequestObject.postRequest(getString(R.string.server_url)+ "liveBooking", jsonObject,new OkHttpRequestObject.JsonRequestCallback() {
			@Override
			public void onSuccess(String result) {
				Utility.printLog("RequestPickup live booking response "+ result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String errFlag = jsonObject.getString("errFlag");
					String errNum = jsonObject.getString("errNum");
					String errMsg = jsonObject.getString("errMsg");
					if (errFlag.equals("0")) {
						expiryForBooking = jsonObject.getInt("ExpiryForBooking");
						Utility.printLog("Livebooking Response: expiry  "+ expiryForBooking+ " "+jsonObject.getString("cancellation_peak_time"));
						try {
							session.storeBookingId(jsonObject.getString("BookingId"));
							session.setTipType(jsonObject.getString("tip_type"));
							triggerBoookingTimer();

						} catch (JSONException e) {

							e.printStackTrace();
						}

					} else if (errNum.equals("6") || errNum.equals("7")|| errNum.equals("94") || errNum.equals("96")) {
						Utility.showToast(RequestPickup.this, errMsg);

						Intent intent = new Intent(RequestPickup.this,SplashActivity.class);
						// NEW_TASK with CLEAR_TASK clears the task, so SplashActivity starts as
						// the only activity in it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
					} else {

						Intent intent = new Intent();
						intent.putExtra("MESSAGE", errMsg);
						RequestPickup.this.setResult(Activity.RESULT_CANCELED,intent);
						RequestPickup.this.finish();
						RequestPickup.this.overridePendingTransition(R.anim.push_down, R.anim.pull_down);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utility.printLog("RequestPickup catch reason "+ e.getMessage());
				}

			}

			@Override
			public void onError(String error) {
				Utility.printLog("on error for the login " + error);
				Utility.showToast(RequestPickup.this, getString(R.string.toast_no_internet));
			}
		});
	}

	/**
	 * Example: expiry 30 gives a seek bar max of 30 and a 30000 ms timer ticking every 1000 ms,
	 * with progress 0, 1, 2 and so on. Finishing without an acceptance is treated as no driver
	 * available, and the activity exits with the all_busy message.
	 */
	private void triggerBoookingTimer() {

		seekBar1.setMax(expiryForBooking);

		Utility.printLog("max time for seek " + expiryForBooking);
		countDownTimer = new CountDownTimer(expiryForBooking * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				Utility.printLog("max time for response from tiggge seconds remaining: "+ millisUntilFinished / 1000);
				// Post-increment means the first tick sets progress 0 and each later tick adds
				// one.
				seekBar1.setProgress(progressStatus++);

			}

			@Override
			public void onFinish() {

				if (pubnub.getSubscribedChannels().contains(session.getChannelName())) {
					pubnub.unsubscribe().channels(Arrays.asList(session.getChannelName())).execute();
				}
				pubnub.removeListener(subscribeCallback);
				
				session.setBookingReponseFromPubnub("");
				Utility.printLog("response from sesssions RequestPickup5 "+ session.getBookingReponseFromPubnub());
				Intent intent = new Intent();
				intent.putExtra("MESSAGE", getString(R.string.all_busy));
				RequestPickup.this.setResult(Activity.RESULT_CANCELED,intent);
				RequestPickup.this.finish();
				RequestPickup.this.overridePendingTransition(R.anim.push_down,R.anim.pull_down);
			}
		}.start();
	}

	/**
	 * The empty override means the back key does nothing; the user leaves only through the slider,
	 * the timer, a message or a push.
	 */
	@Override
	public void onBackPressed() {

	}

}
