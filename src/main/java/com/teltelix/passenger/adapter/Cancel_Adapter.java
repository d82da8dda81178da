/*
 * Holds cancellation reason strings and remembers the index of the row tapped last. On submit it
 * posts a cancel request to one of two endpoints under the url resource. For the live booking,
 * CancelAppointment sends the session token, device id, booking id, mid, GMT time and reason to
 * cancelAppointment, keeps the raw reply in cancelResponse, and getCancelInfo parses it. On
 * success getCancelInfo resets the trip state in SessionManager and restarts MainActivity. For a
 * scheduled booking, cancelScheduledBooking posts the booking id taken from a list to
 * cancelAppointmentRequest and removes that entry on success. The context must be an Activity,
 * since both paths cast it to one for their progress dialogs.
 */
package com.teltelix.passenger.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.MainActivity;
import com.teltelix.passenger.pojo.AppointmentList;
import com.teltelix.passenger.pojo.LiveBookingResponse;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists cancellation reasons. Tapping a row selects its arrow and clears the others, and
 * submitOnclick sends the reason of the row tapped last.
 */
public class Cancel_Adapter extends RecyclerView.Adapter {
    private Context mcontext;
    private SessionManager sessionManager;
    private  ArrayList<String>cancelReasonsList;
    /**
     * Arrow views of every bound row, appended on each bind and never removed; only resetAll reads
     * them.
     */
    private ArrayList<ImageView>buttons;
    /**
     * Index into cancelReasonsList of the row tapped last; -1 means none, which makes
     * submitOnclick show a warning instead of sending.
     */
    private int selectedReason = -1;
    /**
     * Raw reply of the cancelAppointment call, written in onSuccess and parsed by getCancelInfo.
     */
    private String cancelResponse;
    /**
     * Progress dialog of the live cancel; set to null once dismissed, so a later path does not
     * dismiss it again.
     */
    private ProgressDialog cancellingDialog;



    public Cancel_Adapter( Context mcontext,ArrayList<String>cancelReasonslist) {
        this.mcontext = mcontext;
        this.cancelReasonsList=cancelReasonslist;
        this.sessionManager=new SessionManager(mcontext);
        buttons=new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater=LayoutInflater.from(mcontext);
        View view=layoutInflater.inflate(R.layout.cancel_view_holder,parent,false);
        return new ViewHldr(view);


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        // onCreateViewHolder only creates ViewHldr, so this check passes for every holder this
        // adapter made.
        if(holder instanceof ViewHldr){

           final ViewHldr hldr=(ViewHldr)holder;
           hldr.mText.setText(cancelReasonsList.get(position));
           // Arrows are kept for resetAll. A rebound arrow is selected only on the row tapped last.
           buttons.add(hldr.arrowImage);
           hldr.arrowImage.setSelected(position == selectedReason);
            hldr.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetAll();
                    hldr.arrowImage.setSelected(true);
                    // position is the index this holder was bound to, and submitOnclick later uses
                    // it to read the reason text.
                    selectedReason = position;

                }
            });

        }


    }
    private void  resetAll(){
        for(int i=0;i<buttons.size();i++){

            buttons.get(i).setSelected(false);
        }
    }


    @Override
    public int getItemCount() {
        Utility.printLog("size of list in adapetr "+cancelReasonsList.size());
        return cancelReasonsList.size();
    }



    private class ViewHldr extends RecyclerView.ViewHolder {
        TextView mText;
        ImageView arrowImage;
        RelativeLayout mainLayout;
        public ViewHldr(View itemView) {
            super(itemView);
            mText=(TextView)itemView.findViewById(R.id.reasonText_cancel);
            arrowImage=(ImageView)itemView.findViewById(R.id.arrw_img);
            mainLayout=(RelativeLayout) itemView.findViewById(R.id.layout_main);
            // The Hind Medium typeface is applied to the reason text only when the saved language
            // code is "en"; other languages keep the layout's font.
            if(sessionManager.getLanguageCode().equals("en"))
            Utility.setTypefaceHindMedium(mcontext,mText);
        }
    }

    /**
     * If type is true, this cancels the current booking held in the session. If false, it cancels
     * the scheduled booking at position in appointment_Requests. With no row tapped, a warning
     * toast is shown and nothing is sent.
     */
    public void submitOnclick(boolean type,ArrayList<AppointmentList>appointment_Requests,final int position,final History_Adapter adapter){
        String resonsSelected="";
       // The tapped row's index is read, not the arrows: rebinding adds and reuses them.
       if(selectedReason != -1) {
               Utility.printLog("cancel reason selected "+cancelReasonsList.get(selectedReason));
               resonsSelected = cancelReasonsList.get(selectedReason);

       }

       // An empty string stands for no selection, so a reason that is itself an empty string also
       // gets the warning instead of a request.
       if(!resonsSelected.equals("")){
           if(type)
           CancelAppointment(resonsSelected);
           else {
               cancelScheduledBooking(appointment_Requests, position, adapter);
           }

       }else {
           Utility.showToast(mcontext,mcontext.getResources().getString(R.string.select_cancel_resoanewarn));
       }

    }
    /**
     * A reply with errFlag "0" removes the entry at position_cancel and refreshes the given
     * adapter. Another flag only shows the server's message.
     */
    private void cancelScheduledBooking(final ArrayList<AppointmentList>apList, final int position_cancel, final History_Adapter adapter){

        final ProgressDialog pDailog= Utility.GetProcessDialog((Activity) mcontext);
        pDailog.show();
        JSONObject params= new JSONObject();

        // A JSONException here is only logged, and the request is still sent with the keys added
        // before it; the chosen reason is not part of this request.
        try {
            params.put("ent_sess_token",sessionManager.getSessionToken());
            params.put("ent_dev_id",sessionManager.getDeviceId());
            params.put("ent_booking_id",apList.get(position_cancel).getBid());
            params.put("ent_from_history","1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(mcontext.getString(R.string.url)+"cancelAppointmentRequest", params, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                pDailog.dismiss();
                LiveBookingResponse reply = new Gson().fromJson(result, LiveBookingResponse.class);
                // Removes by the index captured when submit was called, then notifyDataSetChanged
                // rebinds the whole history list.
                if (reply.getErrFlag().equals("0")) {
                    apList.remove(position_cancel);
                    adapter.notifyDataSetChanged();
                } else {
                    Utility.showToast(mcontext, reply.getErrMsg());
                }
                Utility.printLog("success for cancelling the request   "+result);
            }

            @Override
            public void onError(String error) {
                pDailog.dismiss();
                Utility.showToast(mcontext,mcontext.getResources().getString(R.string.try_later));
            }
        });

    }
    private void CancelAppointment(final String canceledReasosn)
    {
        cancellingDialog = Utility.GetProcessDialogNew((Activity) mcontext, mcontext.getResources().getString(R.string.cancelling_msg));
        cancellingDialog.setCancelable(false);

        if (cancellingDialog != null)
            cancellingDialog.show();

        JSONObject params = new JSONObject();
        try {
            Utility u = new Utility();
            String currentDateTime = u.getCurrentGmtTime();

            params.put("ent_sess_token", sessionManager.getSessionToken());
            params.put("ent_dev_id", sessionManager.getDeviceId());
            params.put("ent_booking_id", sessionManager.getBookingId());
            params.put("ent_mid", sessionManager.getMid());
            params.put("ent_date_time", currentDateTime);
            params.put("ent_reason",canceledReasosn);



            Utility.printLog("params to cancel "+params);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        OkHttpRequestObject.postRequest(mcontext.getString(R.string.url) + "cancelAppointment", params, new OkHttpRequestObject.JsonRequestCallback() {

            @Override
            public void onSuccess(String result) {
                // Kept in the field rather than passed on, since getCancelInfo reads
                // cancelResponse itself.
                cancelResponse = result;

                Utility.printLog("response for the cancel "+result);
                getCancelInfo();

            }

            @Override
            public void onError(String error) {

                if (cancellingDialog != null) {
                    cancellingDialog.dismiss();
                    cancellingDialog = null;
                }

                Utility.showToast(mcontext,mcontext.getResources().getString(R.string.try_later));

            }
        });

    }

    private void getCancelInfo()
    {
        LiveBookingResponse liveBookingResponse = new Gson().fromJson(cancelResponse, LiveBookingResponse.class);

        // Gson returns null for an empty reply; in that case nothing below runs, including the
        // dismissal of the dialog.
        if (liveBookingResponse != null) {
            if (cancellingDialog != null) {
                cancellingDialog.dismiss();
                cancellingDialog = null;
            }

            String mErrFlag = liveBookingResponse.getErrFlag();
            // Flags other than "0" and "1" match no case and cause no action.
            switch (mErrFlag) {
                case "0":


                    // Success clears the live-trip state in the session: the pushed booking reply
                    // is emptied, the non-booking reply becomes the current one, bookingCancelled
                    // is set, and the driver, trip and invoice flags plus the stored date and fare
                    // are reset.
                    sessionManager.setBookingReponseFromPubnub("");
                    sessionManager.setPubnubResponse(sessionManager.getPubnubResponseForNonbooking());
                    sessionManager.setDriverOnWay(false);
                    sessionManager.setBookingCancelled(true);
                    Utility.printLog("Wallah set as false Homepage cancel 2");

                    sessionManager.setDriverArrived(false);
                    sessionManager.setTripBegin(false);
                    sessionManager.setInvoiceRaised(false);
                    sessionManager.storeAptDate(null);
                    sessionManager.storeApproximateFare("");



                    Utility.showToast(mcontext,liveBookingResponse.getErrMsg());


                    try {
                        // walletAmt is read from the raw JSON; if it is absent, getString throws,
                        // which is only logged and leaves the stored balance as it was.
                        JSONObject jsonObject = new JSONObject(cancelResponse);
                        sessionManager.setWalletBal(jsonObject.getString("walletAmt"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    Intent in = new Intent(mcontext, MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK ends every activity of the current task
                    // and starts MainActivity as the only one, so Back cannot return to the
                    // cancelled booking's screens.
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    mcontext.startActivity(in);

                    ((Activity) mcontext).overridePendingTransition(R.anim.push_down_in,
                            R.anim.push_up_out);

                    break;
                case "1":

                    // On flag "1" only the server's message is shown, and the session state is
                    // left as it is.
                    Utility.showToast(mcontext,liveBookingResponse.getErrMsg());
                    break;

            }

        }
    }

}
