package com.teltelix.passenger.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.teltelix.passenger.pojo.LiveBookingResponse;
import com.dalvetra.utilities.LocationUtil;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, View.OnClickListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        OnMapReadyCallback, LocationUtil.GetLocationListener, OnClickOfDoneButtonForService, OnClickOfDoneButtonForVehicle {

    @SuppressLint("StaticFieldLeak")
    public static Activity mActivity;
    private ProgressDialog dialogL;
    private String getCancelResponse;
    private String later_booking_date_zone;
    private SessionManager session;
    private String subPrice="";
    /**
     * Holds the text "true" once a surge applies, not a boolean.
     */
    private String apply_surcharge="";

    /*
     * METHOD TO CHECK THE API OF CHECKAPPOINTMENT NOTIFY PENDING
     * */

    private void checkAppointmentNotifyPending()
    {
        JSONObject params = new JSONObject();
        try
        {
            String date = "";
            Utility utility = new Utility();
            date = utility.getCurrentGmtTime();
            params.put("ent_sess_token", session.getSessionToken());
            params.put("ent_dev_id", session.getDeviceId());
            params.put("ent_date_time", date);
            Utility.printLog("params to cancel "+params );

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The request is sent even if building params threw, so it may go out with only the keys
        // added before the failure.
        OkHttpRequestObject.postRequest(getString(R.string.baseurl) + "checkAppointmentNotifyPending", params, new OkHttpRequestObject.JsonRequestCallback()
        {
            @Override
            public void onSuccess(final String response)
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(response);
                    // The values read here are discarded, but getString still throws if the key is
                    // absent, so a reply missing errFlag or errMsg ends the handler before any
                    // action.
                    jsonObj.getString("errFlag");
                    jsonObj.getString("errMsg");
                    String errNum = jsonObj.getString("errNum");
                    String status = jsonObj.getString("status");
                    // BookingId is read before errNum is checked, so every reply must carry it,
                    // even one that needs no action.
                    String bookingId = jsonObj.getString("BookingId");

                    // Only errNum "406" triggers anything. Status "5" goes to the driver-cancelled
                    // flow and "10" to the all-drivers-busy message. Any other status is ignored.
                    if (errNum.equals("406"))
                    {
                        if(status.equals("5"))
                        {
                            DriverCancelledAppointment(bookingId);
                        }
                        else if(status.equals("10"))
                        {
                            showAlldriverBusyMessage(bookingId);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final String error)
            {
                Utility.showToast(getActivity(), getResources().getString(R.string.network_not_available));
            }
        });
    }

    /*
     * METHOD TO UPDATE SERVER WITH THE CHECKAPPOINTMENT NOTIFY PENDING
     * */

    private void updateAppointmentNotifyPending(String bookingId_appointment)
    {
        JSONObject params = new JSONObject();
        try
        {
            Utility utility = new Utility();
            utility.getCurrentGmtTime();
            params.put("ent_sess_token", session.getSessionToken());
            params.put("ent_dev_id", session.getDeviceId());
            params.put("ent_appointment_id",bookingId_appointment);
            Utility.printLog("params to cancel "+params );

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getString(R.string.baseurl) + "updateAppointmentNotifyPending", params, new OkHttpRequestObject.JsonRequestCallback()
        {
            @Override
            public void onSuccess(final String response)
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(response);
                    jsonObj.getString("errFlag");
                    String errMsg = jsonObj.getString("errMsg");
                    jsonObj.getString("errNum");
                    Utility.printLog(errMsg+"");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final String error)
            {
                Utility.showToast(getActivity(), getResources().getString(R.string.network_not_available));
            }
        });
    }

    /*
      * METHOD TO CHECK THE ZONE TIME FOR A LATER BOOKING (SURGE PRICE)
      * */

    private void checkZoneTimeforLaterBooking()
    {
        JSONObject params = new JSONObject();
        try
        {
            Utility utility = new Utility();
            utility.getCurrentGmtTime();
            params.put("ent_sess_token", session.getSessionToken());
            params.put("ent_dev_id", session.getDeviceId());
            // later_booking_date_zone must be set before this runs. Android's JSONObject.put drops
            // the key when the value is null, so ent_date_time would be missing.
            params.put("ent_date_time", later_booking_date_zone);
            params.put("ent_from_lat", session.getCurrentLat());
            params.put("ent_from_long", session.getCurrentLong());

            Utility.printLog("params to cancel "+params );

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getString(R.string.baseurl) + "checkZoneTimeforLaterBooking", params, new OkHttpRequestObject.JsonRequestCallback()
        {
            @Override
            public void onSuccess(final String response)
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(response);
                    jsonObj.getString("errFlag");
                    String errMsg = jsonObj.getString("errMsg");
                    String errNum = jsonObj.getString("errNum");
                    String price = jsonObj.getString("price");
                    // subPrice is stored before errNum is checked, so it is updated whatever the
                    // outcome.
                    subPrice = price;
                    // errNum "409" marks the surcharge and shows the surge popup instead of the
                    // later-booking UI. Every other errNum goes straight to that UI.
                    if (errNum.equals("409"))
                    {
                        apply_surcharge = "true";
                        showSurgePopup("2");
                    }
                    else
                    {
                        setUpLaterUI();
                    }
                    Utility.printLog(errMsg+"");
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final String error)
            {
                Utility.showToast(getActivity(), getResources().getString(R.string.network_not_available));
            }
        });
    }

    private void getCancelInfo()
    {
        // Gson returns null for a null or empty string, which the check below covers.
        LiveBookingResponse getCancelResponseObject = new Gson().fromJson(getCancelResponse, LiveBookingResponse.class);
        if (getCancelResponseObject != null)
        {
            // errFlag "0" means the cancel succeeded and "1" means the server refused it. Any
            // other value leaves the screen unchanged.
            if (getCancelResponseObject.getErrFlag().equals("0"))
            {
                try
                {
                    // walletAmt is read from the raw JSON in its own try, so a missing amount
                    // skips only the wallet update and the booking state is still reset.
                    JSONObject json = new JSONObject(getCancelResponse);
                    session.setWalletBal(json.getString("walletAmt"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                session.setBookingReponseFromPubnub("");
                // Puts back the non-booking channel response now that no booking is active.
                session.setPubnubResponse(session.getPubnubResponseForNonbooking());
                session.setDriverOnWay(false);
                session.setBookingCancelled(true);
                Utility.printLog("Wallah set as false Homepage cancel 2");
                session.setDriverArrived(false);
                session.setTripBegin(false);
                session.setInvoiceRaised(false);
                session.storeAptDate(null);
                session.storeApproximateFare("");
                Utility.showToast(getActivity(), getCancelResponseObject.getErrMsg());
                // Dismissing and then clearing the field keeps a later call from dismissing the
                // same dialog again.
                if (dialogL != null)
                {
                    dialogL.dismiss();
                    dialogL = null;
                }

                // Uses the static mActivity rather than getActivity(), so it must be set before
                // this runs.
                Intent cancelIntent = new Intent(mActivity, MainActivity.class);
                // Clearing the task removes the booking screens from the back stack, so
                // MainActivity starts fresh and Back cannot return to them.
                cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mActivity.startActivity(cancelIntent);
                mActivity.overridePendingTransition(R.anim.enter,R.anim.exit);
            }

            else if (getCancelResponseObject.getErrFlag().equals("1"))
            {
                Utility.showToast(getActivity(), getCancelResponseObject.getErrMsg());
            }
        }
    }
}
