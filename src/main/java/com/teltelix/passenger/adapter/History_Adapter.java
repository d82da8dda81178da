/*
 * Binds a list of past trip appointments to RecyclerView rows that show driver name, booking time,
 * fare, status, pickup and drop addresses, booking id and a circular driver photo loaded through
 * Picasso. Binding a row also writes that trip's currency symbol, currency type and distance
 * parameter into the session. Tapping a row branches on the invoice state code: "4" or "5" opens a
 * cancelled-trip dialog, "1" asks whether to cancel the ongoing job and then hands off to the
 * cancellation reason dialog, and any other code opens the trip detail activity with the trip's
 * fields as extras. The context must be an Activity, because it is cast to one for the window
 * manager and for the cancel flow.
 */
package com.teltelix.passenger.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.TripHistoryInfo;
import com.teltelix.passenger.pojo.AppointmentList;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dalvetra.utilities.CircleTransform;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;

/**
 * The adapter holds no view types of its own; every row is a ViewHldr built from the history row
 * layout.
 */
public class History_Adapter extends RecyclerView.Adapter{


	 /**
	  * Used for inflation, resources, Picasso and dialogs, and cast to Activity during binding and
	  * in the cancel flow, so it must be an Activity.
	  */
	 private Context mcontext;
	 /**
	  * The initial empty list is replaced in the constructor by the caller's list reference, so
	  * later changes the caller makes to that list show here once the adapter is notified.
	  */
	 private ArrayList<AppointmentList> appointments = new ArrayList();
	 private SessionManager sessionManager;
	 private Utility utility;
	 /**
	  * Holds the most recently shown cancelled-trip dialog; its OK button dismisses whatever this
	  * field holds at click time.
	  */
	 private Dialog cancelDialog;
	 /**
	  * Passed on to the cancellation reason dialog together with this adapter.
	  */
	 private Fragment fragment;

	public History_Adapter(Context context, ArrayList<AppointmentList> appointments,Fragment fragment) {
		mcontext = context;
		this.appointments = appointments;
		this.fragment = fragment;
		sessionManager=new SessionManager(mcontext);
		utility=new Utility();
		// Calling size() here means a null list fails at construction rather than at first bind.
		Utility.printLog("size in adapter "+appointments.size());

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int position) {
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		View view = LayoutInflater.from(mcontext).inflate(R.layout.history_adapter_list, viewGroup, false);
		return new ViewHldr(view);


	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position){
		
		if (viewHolder instanceof ViewHldr) {

			final ViewHldr holder = (ViewHldr) viewHolder;

			// Each bind overwrites these session values with this trip's, so after scrolling they
			// hold the values of the most recently bound row.
			sessionManager.setCurrencySymbol(appointments.get(position).getCurrencySymbol());
			sessionManager.setCurrencyType(appointments.get(position).getCurrencyType());
			sessionManager.setDistanceParam(appointments.get(position).getDistanceParameter());
			
			Utility.printLog("getting apnt date "+appointments.get(position).getApntDt()+" date "+appointments.get(position).getApntDate());

			holder.tvvehicalname.setText(appointments.get(position).getFname());
			// Example: apntDate "12 Mar" and an apntDt whose time converts to "10:30 AM" gives "12
			// Mar at 10:30 AM".
			holder.tvbookedtiming.setText(appointments.get(position).getApntDate() + " at " + utility.convertToTime(appointments.get(position).getApntDt()));
			

			// The fare is shown only for a non-empty amount; the direction helper places the
			// currency around it.
			if (!appointments.get(position).getInvoice().getAmount().equals("")) {
				holder.rateamount.setVisibility(View.VISIBLE);
				Utility.setCurrencyDirection(holder.rateamount, mcontext, appointments.get(position).getInvoice().getAmount());

			} else {
				holder.rateamount.setVisibility(View.GONE);
			}

			// An ongoing job (state "1") hides the fare even when an amount is present, e.g.
			// amount "12.50" with state "1" shows nothing.
			if (appointments.get(position).getInvoice().getStateCode().equals("1")) {
				holder.rateamount.setVisibility(View.GONE);
			}

			holder.status.setText(appointments.get(position).getStatus());
			// If the layout ellipsizes these addresses as a marquee, it only scrolls while the
			// view is selected.
			holder.pick_address.setSelected(true);
			holder.drop_address.setSelected(true);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) mcontext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		

			// Without a drop address the drop text, its icon and the dotted connector are all
			// hidden, leaving a pickup-only row.
			if (!appointments.get(position).getDropLine1().equals("")) {
				holder.drop_address.setVisibility(View.VISIBLE);
				holder.rl_dest_icon.setVisibility(View.VISIBLE);
				holder.vw_dotted_line.setVisibility(View.VISIBLE);
				holder.drop_address.setText(appointments.get(position).getDropLine1());
			} else {
				holder.drop_address.setVisibility(View.GONE);
				holder.rl_dest_icon.setVisibility(View.GONE);
				holder.vw_dotted_line.setVisibility(View.GONE);

			}

			// A saved favourite name is appended in brackets, e.g. "5 Main St" with favourite
			// "Home" gives "5 Main St (Home)".
			if (appointments.get(position).getInvoice().getFavouritepickup().equals("")) {
				holder.pick_address.setText(appointments.get(position).getAddrLine1());
			} else {
				holder.pick_address.setText(appointments.get(position).getAddrLine1() + " (" + appointments.get(position).getInvoice().getFavouritepickup() + ")");
			}
			// This overwrites the drop text set above, so the bracketed favourite form wins
			// whenever a favourite drop name exists.
			if (appointments.get(position).getInvoice().getFavouritedrop().equals("")) {
				holder.drop_address.setText(appointments.get(position).getDropLine1());
			} else {
				holder.drop_address.setText(appointments.get(position).getDropLine1() + " (" + appointments.get(position).getInvoice().getFavouritedrop() + ")");
			}

			String imgpath = appointments.get(position).getpPic();
			Utility.printLog("url for the driver image "+imgpath);
			// A recycled row drops the previous trip's photo and its load, and shows the spinner
			// until this load.
			Picasso.with(mcontext).cancelRequest((Target) holder.imahisdriver.getTag());
			holder.imahisdriver.setImageDrawable(null);
			holder.pb_history_progresss_bar.setVisibility(View.VISIBLE);

			// An empty path or a GIF URL is never loaded; the spinner is hidden and the photo
			// stays blank after the reset above.
			if (!imgpath.equals("")) {

				if (!imgpath.contains(".gif")) {
					// Storing the Target as the view's tag keeps a strong reference to it, since
					// Picasso holds targets weakly, and lets the next bind of this row cancel the
					// same object.
					holder.imahisdriver.setTag(setTargetForImage(holder.imahisdriver,holder.pb_history_progresss_bar));
					Picasso.with(mcontext)
							.load(imgpath)
					         .into((Target) holder.imahisdriver.getTag());
					

				} else {
					holder.pb_history_progresss_bar.setVisibility(View.GONE);
				}

			} else {
				holder.pb_history_progresss_bar.setVisibility(View.GONE);
			}

			// Prefixes the localised booking id label to the raw id, separated by one space.
			holder.booking_id.setText(mcontext.getResources().getString(R.string.booking_id) + " " + appointments.get(position).getBid());


			// The Muli typefaces are applied only when the session language is "en"; other
			// languages keep the layout's typeface.
			if (sessionManager.getLanguageCode().equals("en")) {
				Utility.setTypefaceMuliBold(mcontext, holder.rateamount);
				Utility.setTypefaceMuliRegular(mcontext, holder.tvbookedtiming);
				Utility.setTypefaceMuliRegular(mcontext, holder.pick_address);
				Utility.setTypefaceMuliRegular(mcontext, holder.drop_address);
				Utility.setTypefaceMuliRegular(mcontext, holder.tvvehicalname);
				Utility.setTypefaceMuliRegular(mcontext, holder.status);
				Utility.setTypefaceMuliRegular(mcontext, holder.booking_id);
			}

		}
		
		
		// The listener is set on every holder and reads appointments at the position captured at bind
		// time. It picks the cancelled dialog, the cancel prompt or the detail screen by the
		// invoice state code.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Utility.printLog("state code in adapter "+ appointments.get(position).getInvoice().getStateCode());

				//if job is cancelled
				if( appointments.get(position).getInvoice().getStateCode().equals("4") ||  appointments.get(position).getInvoice().getStateCode().equals("5")){
					// A new dialog is built on every click and stored in the field so the OK
					// handler can dismiss it.
					cancelDialog = new Dialog(mcontext);
					cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					cancelDialog.setContentView(R.layout.dialog_cancel_trip_history);
					// A transparent window background lets only the dialog layout's own shape
					// show.
					cancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					cancelDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation; // style id
					cancelDialog.show();

					TextView tv_from = (TextView) cancelDialog.findViewById(R.id.tv_from);
					TextView tv_driver_name = (TextView) cancelDialog.findViewById(R.id.tv_driver_name);
					TextView tv_booking_id = (TextView) cancelDialog.findViewById(R.id.tv_booking_id);
					TextView tv_cancelled_message = (TextView) cancelDialog.findViewById(R.id.tv_cancelled_message);
					TextView cancel_fee = (TextView) cancelDialog.findViewById(R.id.cancel_fee);
					ImageView imaviewprofile = (ImageView) cancelDialog.findViewById(R.id.imaviewprofile);

					if(sessionManager.getLanguageCode().equals("en")){
						Utility.setTypefaceMuliRegular(mcontext,tv_from);
						Utility.setTypefaceMuliRegular(mcontext,tv_driver_name);
						Utility.setTypefaceMuliRegular(mcontext,tv_cancelled_message);
						Utility.setTypefaceMuliRegular(mcontext,tv_booking_id);
						Utility.setTypefaceMuliBold(mcontext,cancel_fee);

					}

					// The profile photo is loaded only for a non-null, non-empty URL, cropped to a
					// circle and sized to the default profile drawable's minimum width and height.
					if (appointments.get(position).getpPic() != null && !appointments.get(position).getpPic().equals("")) {
						Picasso.with(mcontext)

								.load(appointments.get(position).getpPic())
								.transform(new CircleTransform())
								.resize(mcontext.getResources().getDrawable(R.drawable.new_profile_default_image).getMinimumWidth(),mcontext.getResources().getDrawable(R.drawable.new_profile_default_image).getMinimumHeight())
								.into(imaviewprofile);

					}

					tv_from.setText(utility.convertToRequiredFormat(appointments.get(position).getApntDt()) + " at " + utility.convertToTime(appointments.get(position).getApntDt()));
					tv_driver_name.setText(appointments.get(position).getFname());
					tv_booking_id.setText(mcontext.getResources().getString(R.string.booking_id) + " " + appointments.get(position).getBid());

					Utility.printLog("cancelled time " + appointments.get(position).getInvoice().getCancelTimeApplied() + " ");

					// A cancellation time of "0" means no fee applied; otherwise the text reads
					// amount, the "after" label, the cancel time and the "minute anyway" label,
					// e.g. "5 after 3 minute anyway" in English labels.
					if (!appointments.get(position).getInvoice().getCancelTimeApplied().equals("0")) {
						Utility.setCurrencyDirection(cancel_fee, mcontext, appointments.get(position).getInvoice().getAmount() + " " + mcontext.getResources().getString(R.string.lbl_after) + " " +
								appointments.get(position).getInvoice().getCancelTime() + " " + mcontext.getResources().getString(R.string.lbl_minute_anyway));
					} else {
						cancel_fee.setText(mcontext.getResources().getString(R.string.lbl_no_cancellation_fee));
					}
					// Combines the cancelled label with the cancel date and its time, joined by "
					// | ".
					tv_cancelled_message.setText(mcontext.getResources().getString(R.string.lbl_job_cancelled) + " " + utility.convertToRequiredFormat(appointments.get(position).getInvoice().getCancel_dt()) + " | " + utility.convertToTime(appointments.get(position).getInvoice().getCancel_dt()));


					TextView tv_ok = (TextView) cancelDialog.findViewById(R.id.tv_ok);

					tv_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelDialog.dismiss();
						}
					});
			}
			//job not finished yet: offer to cancel it.
			else if(appointments.get(position).getInvoice().getStateCode().equals("1")) {
				// The shared two-button popup is reused; only its message and button handlers are
				// set here before it is shown.
				final Dialog dialog = Utility.showPopupWithTwoButtons(mcontext);
				TextView textmsg = (TextView) dialog.findViewById(R.id.tv_msg);
				TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
				TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
				textmsg.setText(mcontext.getString(R.string.lbl_ongoing_cancel_dialog));
				tv_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirmation popup is dismissed before the reason dialog opens, so
						// the two never stack.
						dialog.dismiss();
						// Passes the whole list, the clicked position and this adapter so the
						// reason dialog has the trip and the adapter to work with.
						Utility.showCancellationReasonDialog((Activity) mcontext, fragment, false, appointments, position,History_Adapter.this);

					}
				});
				tv_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();

			} else {
			// Every state other than "1", "4" and "5" opens the trip detail screen.
			Intent intent = new Intent(mcontext, TripHistoryInfo.class);
				
				if(appointments!=null && (appointments.size() >0)){

					// The first updated service supplies the service extras; with no services they
					// default to type "1" and empty name and value.
					if(appointments.get(position).getUpdatedServices()!=null && appointments.get(position).getUpdatedServices().size() >0){
						intent.putExtra("SERVICETYPE", appointments.get(position).getUpdatedServices().get(0).getService_type());
						intent.putExtra("SERVICENAME", appointments.get(position).getUpdatedServices().get(0).getName());
						intent.putExtra("SERVICEVALUE", appointments.get(position).getUpdatedServices().get(0).getPrice());
					
					}else{
						intent.putExtra("SERVICETYPE","1");
						intent.putExtra("SERVICENAME","");
						intent.putExtra("SERVICEVALUE","");
					}

				}
				intent.putExtra("EMAIL",appointments.get(position).getEmail());
				intent.putExtra("AIRPORTVALUE",appointments.get(position).getInvoice().getAirportFee());
				// Both APPTDATE and BOOKING_ID carry the booking id.
				intent.putExtra("APPTDATE", appointments.get(position).getBid());
				intent.putExtra("DRIVER_IMAGE",appointments.get(position).getpPic());
				intent.putExtra("TOTAL_AMOUNT", appointments.get(position).getInvoice().getAmount());
				intent.putExtra("RATING",appointments.get(position).getR());
				intent.putExtra("BASE_FARE",appointments.get(position).getInvoice().getBaseFare());
				intent.putExtra("AIRPORT_FEE", appointments.get(position).getInvoice().getAirportFee());
				intent.putExtra("DISCOUNT", appointments.get(position).getInvoice().getDiscountVal());
				intent.putExtra("DISTANCE_FEE", appointments.get(position).getInvoice().getTripDistanceFee());
				intent.putExtra("TIME_FEE", appointments.get(position).getInvoice().getTripTimeFee());
				intent.putExtra("DISTANCE", appointments.get(position).getInvoice().getTripDistance());
				intent.putExtra("TIME", appointments.get(position).getInvoice().getTripTime());
				intent.putExtra("CODE", appointments.get(position).getInvoice().getCode());
				intent.putExtra("FIRST_NAME", appointments.get(position).getFname());
				intent.putExtra("PICK_ADD", appointments.get(position).getAddrLine1());
				intent.putExtra("DROP_ADDR", appointments.get(position).getDropLine1());
				intent.putExtra("BOOKING_ID", appointments.get(position).getBid());
				intent.putExtra("CASH_COLLECTED", appointments.get(position).getInvoice().getCashCollected());
				intent.putExtra("PAY_TYPE", appointments.get(position).getInvoice().getPayType());
				intent.putExtra("WALLET_AMT", appointments.get(position).getInvoice().getWalletDeducted());
				intent.putExtra("ADDED_TO_WALLET", appointments.get(position).getInvoice().getWalletDebitCredit());
				intent.putExtra("WAITING_FEE", appointments.get(position).getInvoice().getWaitingFee());
				intent.putExtra("WAITING_TIME", appointments.get(position).getInvoice().getWaitingTime());
				intent.putExtra("PREVIOUS_DUE", appointments.get(position).getInvoice().getSumOfLastDue());
				intent.putExtra("DUE_PAYMENT", appointments.get(position).getInvoice().getDuePayment());
				intent.putExtra("LAST_DIGITS", appointments.get(position).getInvoice().getCardlastDigit());
				intent.putExtra("SUBTOTAL", appointments.get(position).getInvoice().getSubtotal());
				intent.putExtra("CARD_DEDUCT", appointments.get(position).getInvoice().getCardDeduct());
				intent.putExtra("ROUTE_IMAGE", appointments.get(position).getRouteImg());
				intent.putExtra("TIP", appointments.get(position).getInvoice().getTip());
				intent.putExtra("AIRPORT_TITLE", appointments.get(position).getInvoice().getExtraChargeTitle());
				// The title is built from apntDt alone, formatted date plus " at " plus time.
				intent.putExtra("TITLE", utility.convertToRequiredFormat(appointments.get(position).getApntDt()) + " at " + utility.convertToTime(appointments.get(position).getApntDt()));

				Utility.printLog("drop date in frag "+ appointments.get(position).getInvoice().getCashCollected());

				// Completion time uses the drop date and its time, joined by " | ".
				intent.putExtra("COMPLETE_TIME", utility.convertToRequiredFormat(appointments.get(position).getDrop_dt()) + " | " + utility.convertToTime(appointments.get(position).getDrop_dt()));
				// The full service list is also sent, alongside the first-service extras above.
				intent.putExtra("SERVICES_LIST",appointments.get(position).getUpdatedServices());
				intent.putExtra("TOWING_STATUS", appointments.get(position).getTowingStatus());
				intent.putExtra("MISCELLANEOUS", appointments.get(position).getInvoice().getMisc_charge());
				mcontext.startActivity(intent);


			}
			}
		});



	}

	@Override
	public long getItemId(int position) {
		return appointments.size();
	}

	@Override
	public int getItemCount() {
		// One row per appointment; an empty list shows no rows.
		return appointments.size();
	}






	//method to set the circular image on the imageview.//
	private Target setTargetForImage(final ImageView imageView,final  ProgressBar progressBar)
	{
		// Picasso delivers the bitmap to this Target, which turns it into a circular image and
		// hides the row's spinner on success or failure.
		return new Target()
		{

			@Override
			public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom from)
			{

				progressBar.setVisibility(View.GONE);
				// Scales the photo to the default profile drawable's minimum size so every driver
				// photo has the same dimensions.
				Bitmap originalBitmap=Bitmap.createScaledBitmap(bmp, (mcontext.getResources().getDrawable(R.drawable.new_profile_default_image)).getMinimumWidth(),(mcontext.getResources().getDrawable(R.drawable.new_profile_default_image)).getMinimumHeight(), true);
				// ARGB_8888 keeps an alpha channel, so the pixels outside the circle stay
				// transparent.
				Bitmap circularBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				// CLAMP mode stretches edge pixels, but the circle never draws past the bitmap so
				// only the photo itself shows.
				BitmapShader shader = new BitmapShader(originalBitmap,BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(shader);
				paint.setAntiAlias(true);
				Canvas cavas = new Canvas(circularBitmap);
				// Example: a 120 by 120 bitmap draws a circle centred at (60, 60) with radius 60,
				// filled with the photo through the shader.
				cavas.drawCircle(originalBitmap.getWidth() / 2,originalBitmap.getHeight() / 2,originalBitmap.getWidth() / 2, paint);
				imageView.setImageBitmap(circularBitmap);
			}


			@Override
			public void onBitmapFailed(Drawable errorDrawable)
			{
				// On failure only the spinner is hidden; the image stays cleared from the bind.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {

			}
		};
	}





	/**
	 * Looks up the row's views once per inflated layout so each rebind only sets their contents.
	 */
	private class ViewHldr extends RecyclerView.ViewHolder {

		ImageView imahisdriver;
		TextView tvvehicalname,tvbookedtiming,rateamount,status,pick_address,drop_address,booking_id;
		/**
		 * Shown during a photo load and hidden by the Target callbacks or when no load is started.
		 */
		ProgressBar pb_history_progresss_bar;
		/**
		 * The connector and destination icon are hidden together with the drop address when a trip
		 * has no drop.
		 */
		View vw_dotted_line;
		RelativeLayout rl_dest_icon;


		ViewHldr(View view) {
			super(view);
			imahisdriver = (ImageView) view.findViewById(R.id.imahisdriver);
			tvbookedtiming = (TextView) view.findViewById(R.id.tvbookedtiming);
			tvvehicalname = (TextView) view.findViewById(R.id.tvvehicalname);
			rateamount =(TextView) view.findViewById(R.id.rateamount);
			status =(TextView) view.findViewById(R.id.status);
			pick_address =(TextView) view.findViewById(R.id.pickupaddress);
			drop_address =(TextView) view.findViewById(R.id.destaddress);
			booking_id =(TextView) view.findViewById(R.id.booking_id);
			rl_dest_icon =(RelativeLayout) view.findViewById(R.id.rl_dest_icon);
			vw_dotted_line =(View) view.findViewById(R.id.vw_dotted_line);
			pb_history_progresss_bar =(ProgressBar) view.findViewById(R.id.pb_history_progresss_bar);
		  
		}
	}
}
