package com.teltelix.passenger.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.GeocodingResponse;
import com.teltelix.passenger.pojo.GetCardResponse;
import com.teltelix.passenger.pubnu.pojo.PubnubResponseNew;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dalvetra.utilities.DB_Fav_Locations;
import com.dalvetra.utilities.DatabasePickupHandler;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequest;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, View.OnClickListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, LocationUtil.GetLocationListener, OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {

    /**
     * Number of key switches since the last successful lookup.
     */
    private int triedAdreesFetching =0;
    private Dialog mDialog;

    private PopupWindow mPopupWindow;

    private String getCancelResponse;

    private PubnubResponseNew filterResponse = new PubnubResponseNew();

    // location
    private String mPICKUP_ADDRESS,mDROPOFF_ADDRESS;

    private SessionManager session;

    private String payment_type;
    private String databaseId;

    // current latitude and longitude
    private double currentLatitude, currentLongitude;
    private String to_latitude, to_longitude;

    List<DB_Fav_Locations> dbFavLocations = new ArrayList<DB_Fav_Locations>();

    private TextView current_address,current_address_for_confirmation;
    private ImageView fav_icon;

    private DatabasePickupHandler dbPickup;

    private ServicesDataClass defaultServiceDetails;
    private TextView Dropoff_Location_Address;
    private TextView Appointment_location;

    private GetCardResponse card_response;
    private ProgressDialog dialogL;

    private TextView select_payment_type_tv;

    private RelativeLayout ll_homepage_wallet_option;
    private RelativeLayout card_select_layout_ll,cash_select_layout_ll;
    private ImageView iv_homepage_cash_or_card,select_payment_type_checkmark_iv;

    /**
     * Starts at "1" and becomes "0" once a card is chosen as the payment method.
     */
    private String sWalletTag = "1";

    /**
     * Reverse-geocodes the current position with the session's server key and fills the pick-up
     * labels. It marks the favourite icon when the address matches a saved favourite, and switches
     * to the next configured key on a non-OK status.
     */
    public void getAddressGeocoding() {

        String locationUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" +
                currentLatitude + "," + currentLongitude + "&sensor=false&key="
                + session.getServerKey();
        // the API key is left out of the log
        Utility.printLog(locationUrl.substring(0, locationUrl.indexOf("&key=")));

        OkHttpRequest.doJsonRequest(locationUrl, new OkHttpRequest.JsonRequestCallback() {
            @Override
            public void onSuccess(String resposne) {
                if (resposne != null) {
                    Gson gson = new Gson();

                    GeocodingResponse response = gson.fromJson(resposne,
                            GeocodingResponse.class);
                    if (response.getStatus().equals("OK")) {
                        triedAdreesFetching = 0;
                        if (getActivity() != null && isAdded()) {
                            // The address labels are overwritten only while to_latitude is null.
                            // Once drop-off coordinates are set, the labels keep their text.
                            if(to_latitude == null){
                                current_address.setText(removeNullFromAddress(response
                                        .getResults().get(0).getFormatted_address()));
                                current_address_for_confirmation.setText(removeNullFromAddress(response
                                        .getResults().get(0).getFormatted_address()));
                            }
                        }

                        // This reads whatever the label shows, which may be the older text when
                        // the update above was skipped. The favourite match below compares against
                        // that text.
                        mPICKUP_ADDRESS = current_address.getText().toString();
                        Utility.printLog("FAV ADDRESS tester:location" + String.valueOf(current_address));
                        // Favourites are reloaded from the database on every successful lookup, so
                        // newly saved entries are matched.
                        dbFavLocations = dbPickup.getFavAddress();

                        ArrayList<String> mFavLocations = new ArrayList<String>();
                        for (int i = 0; i < dbFavLocations.size(); i++) {
                            Utility.printLog("FAV ADDRESS FAV LOC stored pick location "
                                    + dbFavLocations.get(i).get_formattedAddress());
                            mFavLocations.add(dbFavLocations.get(i).get_formattedAddress());
                        }
                        if (mFavLocations.contains(mPICKUP_ADDRESS)) {
                            for (int j = 0; j < mFavLocations.size(); j++) {
                                // Index j is valid for dbFavLocations because mFavLocations was
                                // filled from it in the same order. Non-matching entries before
                                // the match set the default label for a moment, then the match
                                // overwrites it and the loop stops.
                                if (mPICKUP_ADDRESS.equals(mFavLocations.get(j))) {
                                    if (getActivity() != null && isAdded()) {
                                        Utility.printLog("i am inside if for fav "
                                        );
                                        Appointment_location.setText(dbFavLocations.get(j).get_description());
                                        databaseId = dbFavLocations.get(j).getID();
                                        fav_icon.setSelected(true);
                                    }
                                    break;
                                } else {
                                    if (getActivity() != null && isAdded()) {
                                        Utility.printLog("i am inside else for fav "
                                        );
                                        // A non-empty id on defaultServiceDetails switches the
                                        // label to the drop-off wording. A null or empty id keeps
                                        // the pick-up wording.
                                        if (!(defaultServiceDetails.getId() == null) && !defaultServiceDetails.getId().equals("")) {
                                            Appointment_location.setText(getResources().getString(R.string.dropoffLocation));
                                        } else {
                                            Appointment_location.setText(getResources().getString(R.string.pickUpLocation));
                                        }
                                        fav_icon.setSelected(false);
                                    }
                                }
                            }
                        } else {
                            if (getActivity() != null && isAdded()) {
                                if (!(defaultServiceDetails.getId() == null) && !defaultServiceDetails.getId().equals("")) {
                                    Appointment_location.setText(getResources().getString(R.string.dropoffLocation));
                                } else {
                                    Appointment_location.setText(getResources().getString(R.string.pickUpLocation));
                                }
                                fav_icon.setSelected(false);
                            }
                        }
                    } else {
                        // retry with the next Google key from the config
                        if(filterResponse.getConfigData().getGoogleKeysArray().size()>0){
                            // Retries are capped at the number of configured keys, so a key that
                            // keeps failing is not retried forever. The counter returns to 0 only
                            // after an "OK" reply. If every key fails, the counter stays at the
                            // list size, and later non-OK replies no longer rotate keys until some
                            // lookup succeeds.
                            if(triedAdreesFetching < filterResponse.getConfigData().getGoogleKeysArray().size()) {
                                triedAdreesFetching +=1;
                                // indexOf gives -1 when the stored key is not in the config list,
                                // so the next index becomes 0 and rotation starts at the first
                                // key.
                                int GoogleAPIIKeyIndex = filterResponse.getConfigData().getGoogleKeysArray().indexOf(session.getServerKey());
                                // The index wraps round the list. With 3 keys and the current key
                                // at index 2, (2 + 1) % 3 = 0, which picks the first key again.
                                int nextGoogleIndex = ((GoogleAPIIKeyIndex + 1) % filterResponse.getConfigData().getGoogleKeysArray().size());
                                session.setServerKey(filterResponse.getConfigData().getGoogleKeysArray().get(nextGoogleIndex));
                                // The next lookup is issued from inside this callback, so each
                                // non-OK reply leads to one more request until the cap is hit.
                                getAddressGeocoding();
                            }
                        }
                    }

                }
            }

            // Network errors are ignored here. There is no retry and no key rotation, so the
            // labels keep their previous text.
            @Override
            public void onError(String error) {
            }
        });
    }


    private void BackgroundUpdateAddress() {
        // Any open dialog is closed before the update request is sent.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        JSONObject jsonobj = new JSONObject();
        try {
            String mDate = new Utility().getCurrentGmtTime();

            jsonobj.put("ent_sess_token", session.getSessionToken());
            jsonobj.put("ent_dev_id", session.getDeviceId());
            jsonobj.put("ent_booking_id", session.getBookingId());
            jsonobj.put("ent_drop_addr1", mDROPOFF_ADDRESS);
            jsonobj.put("ent_lat", to_latitude);
            jsonobj.put("ent_long", to_longitude);
            jsonobj.put("ent_date_time", mDate);
            jsonobj.put("ent_mid", session.getMid());
            // The parameters are logged from a copy with the session token removed, so the token
            // never reaches the log while the request still carries it.
            JSONObject loggedParams = new JSONObject(jsonobj.toString());
            loggedParams.remove("ent_sess_token");
            Utility.printLog("params to update " + loggedParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put above throws, the request still goes out with the fields added so far.
        OkHttpRequestObject.postRequest(getString(R.string.Service_URL) + "updateDropOff", jsonobj, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String s) {
                Utility.printLog("add_card response " + s);
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                    mDialog = null;
                }
                if (s != null) {
                    Gson gson = new Gson();
                    GetCardResponse response = gson.fromJson(s, GetCardResponse.class);
                    // The drop-off coordinates are stored, and the fare is re-estimated, only when
                    // errFlag is "0". Other flags change nothing and show no message.
                    if (response.getErrFlag().equals("0")) {
                        if (getActivity() != null && isAdded()) {
                            Dropoff_Location_Address.setText(removeNullFromAddress(mDROPOFF_ADDRESS));
                            session.storeDropofflat(to_latitude);
                            session.storeDropofflng(to_longitude);

                            getFareEstimate();
                        }
                    }
                } else {
                    Utility.showToast(getActivity(), getResources().getString(R.string.errorMessage));
                }
            }

            @Override
            public void onError(String s) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                    mDialog = null;
                }
                Utility.printLog("on error for the login " + s);
                Utility.showToast(getActivity(), getResources().getString(R.string.errorMessage));
            }
        });
    }

    private View view_for_image;

    /**
     * The target scales the image to the default profile image's size and crops it to a circle.
     * For a 100x100 bitmap, the circle is centred at (50, 50) with radius 50. The radius comes
     * from the width only, so a non-square size crops to that width.
     */
    public Target setTarget(final ImageView imageView){
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Bitmaps that arrive after the fragment is detached are dropped, since
                // getResources would not be usable then.
                if (getActivity() != null && isAdded()) {
                    bitmap = Bitmap.createScaledBitmap(bitmap,getResources().getDrawable(R.drawable.new_profile_default_image).getMinimumWidth()
                            ,getResources().getDrawable(R.drawable.new_profile_default_image).getMinimumHeight(), true);
                    // ARGB_8888 keeps an alpha channel, so the area outside the circle stays
                    // transparent.
                    Bitmap getImageBitmap_Masked = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    BitmapShader shader_mask = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Paint paint_masked = new Paint();
                    paint_masked.setShader(shader_mask);
                    paint_masked.setAntiAlias(true);
                    Canvas c = new Canvas(getImageBitmap_Masked);
                    c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint_masked);
                    imageView.setImageBitmap(getImageBitmap_Masked);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }

    public Target setTargetForLargeImage(final ImageView imageView){
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                if (getActivity() != null && isAdded()) {
                    // view_for_image must already be laid out. createScaledBitmap rejects a width
                    // or height of 0.
                    bitmap = Bitmap.createScaledBitmap(bitmap,view_for_image.getWidth()
                            ,view_for_image.getHeight(), true);

                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }

    private void getCardsAndWalletMoney() {
        // This local dialog hides the field of the same name, so cancelAppointment's dialog is
        // separate from it. It is not cancelable, so the user waits for one of the callbacks to
        // close it.
        final ProgressDialog dialogL = Utility.GetProcessDialogNew(getActivity(), getResources().getString(R.string.gettingMenus));
        dialogL.setCancelable(false);
        dialogL.show();
        JSONObject jsonobj = new JSONObject();
        try {
            String mDate = new Utility().getCurrentGmtTime();
            jsonobj.put("ent_sess_token", session.getSessionToken());
            jsonobj.put("ent_dev_id", session.getDeviceId());
            jsonobj.put("ent_date_time", mDate);
            jsonobj.put("ent_lat", session.getCurrentLat());
            jsonobj.put("ent_long", session.getCurrentLong());
            jsonobj.put("ent_promo", session.getPromocode());
            JSONObject loggedParams = new JSONObject(jsonobj.toString());
            loggedParams.remove("ent_sess_token");
            Utility.printLog("params to getcards  " + loggedParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        OkHttpRequestObject.postRequest(getString(R.string.Service_URL) + "getCards", jsonobj, new OkHttpRequestObject.JsonRequestCallback() {

            @Override
            public void onSuccess(String resposne) {
                if (getActivity() != null && isAdded()) {
                    if (dialogL.isShowing()) {
                        dialogL.dismiss();
                    }
                    if ((resposne != null) && (!resposne.equals(""))) {

                        Utility.printLog("resposne from get cards " + resposne);
                        Gson gson = new Gson();
                        card_response = gson.fromJson(resposne, GetCardResponse.class);
                        if (card_response.getErrFlag().equals("0")) {
                            if (card_response.getCards().size() > 0) {
                                // The first card returned becomes the default only when no card
                                // token is stored yet, so a card already chosen is kept.
                                if (session.getCardToken().equals("")) {
                                    session.setCardToken(card_response.getCards().get(0).getId());
                                    session.setCardType(card_response.getCards().get(0).getType());
                                    session.setLast4Digits(getLast4Digits(card_response.getCards().get(0).getLast4()));
                                }
                                card_select_layout_ll.setSelected(true);
                                if (session.getCardToken().equals("")) {
                                    card_select_layout_ll.setVisibility(View.GONE);
                                } else {
                                    card_select_layout_ll.setVisibility(View.VISIBLE);
                                    mPopupWindow.dismiss();
                                    // Choosing the card sets sWalletTag to "0" and payment_type to
                                    // "1". With no cards, the branch below clears the stored card
                                    // and sets payment_type to "2".
                                    sWalletTag = "0";
                                    payment_type = "1";
                                    cash_select_layout_ll.setSelected(false);
                                    card_select_layout_ll.setSelected(true);
                                    ll_homepage_wallet_option.setSelected(false);
                                    select_payment_type_tv.setText(getString(R.string.card)+" "+ session.getLast4());
                                    select_payment_type_checkmark_iv.setImageDrawable(getResources().getDrawable(R.drawable.confirmation_method_correct_icon));

                                    int resId = Utility.setCreditCardLogo(session.getCardType());
                                    iv_homepage_cash_or_card.setImageResource(resId);
                                }
                            } else {
                                session.setCardToken("");
                                session.setCardType("");
                                payment_type = "2";
                            }
                        }
                    } else {
                        Utility.showToast(getActivity(), getResources().getString(R.string.errorMessage));
                    }
                }

            }

            @Override
            public void onError(String error) {
                if (getActivity() != null && isAdded()) {
                    if (dialogL.isShowing()) {
                        dialogL.dismiss();
                    }
                    Utility.printLog("on error for the login " + error);
                    Utility.showToast(getActivity(), getResources().getString(R.string.errorMessage));
                }
            }
        });

    }


    private void cancellationPopup(final String cancelFlag, String message) {

        final Dialog dialog = Utility.showPopupWithTwoButtons(getActivity());

        TextView textView = (TextView) dialog.findViewById(R.id.popup_body_tv);
        TextView confirm = (TextView) dialog.findViewById(R.id.rightBtn);
        TextView cancel = (TextView) dialog.findViewById(R.id.leftBtn);

        // set the message
        textView.setText(message);

        // dismiss the popup
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // confirm the cancellation of the booking
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // A cancelFlag of "0" cancels straight away. Any other value first opens the
                // cancellation reason dialog. Both paths need a network connection.
                if (cancelFlag.equals("0")) {
                    if (Utility.isNetworkAvailable(getActivity())) {
                        cancelAppointment();
                    } else {
                        Utility.showToast(getActivity(), getResources().getString(R.string.errorMessage));
                    }
                } else {
                    if (Utility.isNetworkAvailable(getActivity())) {
                        Utility.showCancellationReasonDialog(getActivity(), HomePageFragment.this, true, null, -1, null);
                    } else {
                        Utility.showToast(getActivity(), getResources().getString(R.string.errorMessage));
                    }

                }

            }
        });
        dialog.show();
    }


    /**
     * The value needs at least 4 characters, or substring throws. For example, "4242424242424242"
     * gives "4242".
     */
    private String getLast4Digits(String value) {
        return value.substring(value.length() - 4);
    }

    private void cancelAppointment() {
        // The progress dialog is kept in the field so it can still be reached after this method
        // returns.
        dialogL = Utility.GetProcessDialogNew(getActivity(), getResources().getString(R.string.cancelingBookings));
        dialogL.setCancelable(false);
        if (dialogL != null)
            dialogL.show();
        JSONObject jsonobj2 = new JSONObject();
        try {
            String mDate = new Utility().getCurrentGmtTime();
            jsonobj2.put("ent_sess_token", session.getSessionToken());
            jsonobj2.put("ent_dev_id", session.getDeviceId());
            jsonobj2.put("ent_booking_id", session.getBookingId());
            jsonobj2.put("ent_mid", session.getMid());
            jsonobj2.put("ent_date_time", mDate);
            jsonobj2.put("ent_reason", "");
            JSONObject loggedParams = new JSONObject(jsonobj2.toString());
            loggedParams.remove("ent_sess_token");
            Utility.printLog("params to cancel " + loggedParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        OkHttpRequestObject.postRequest(getString(R.string.Service_URL) + "cancelAppointment", jsonobj2, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String s) {
                // The raw reply is handed over through getCancelResponse before getCancelInfo
                // runs. Unlike onError, this path leaves dialogL to be closed later.
                getCancelResponse = s;
                Utility.printLog("response for the cancel " + s);
                getCancelInfo();

            }

            @Override
            public void onError(String s) {
                if (dialogL != null) {
                    dialogL.dismiss();
                    dialogL = null;
                }
                Utility.showToast(getActivity(), getResources().getString(R.string.errorMessage));

            }
        });
    }

}
