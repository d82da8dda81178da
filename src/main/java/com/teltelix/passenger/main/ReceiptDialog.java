/*
 * Shows a trip receipt in a dialog with no title bar. It parses a JSON invoice string into
 * InvoiceResponse and writes each amount into its own labelled row. The constructor only stores
 * the context and the raw JSON. onCreate sets up the window and then calls initializeVariables,
 * which looks up the views, sets fonts, fills in the values and hides rows whose amounts are empty
 * or not above zero. Several rows also depend on values stored in SessionManager: the payment mode
 * ("4" or "5"), the booking id, the last four card digits and the distance unit.
 */
package com.teltelix.passenger.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.adapter.ServicesInvoiceAdapter;
import com.teltelix.passenger.pojo.InvoiceResponse;
import com.teltelix.passenger.pojo.ServicesClass;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;

/**
 * The type Receipt dialog.
 */
class ReceiptDialog extends Dialog {

    /**
     * Used for string resources, typefaces, the SessionManager and the services adapter, so it
     * must stay valid for as long as the dialog is shown.
     */
    private Context context;
    /**
     * Raw invoice JSON. It is parsed only inside initializeVariables, so bad JSON shows up when
     * the dialog is created, not when it is constructed.
     */
    private String invoiceData;

    /**
     * Does no parsing or view work, because the content view does not exist until onCreate runs.
     */
    ReceiptDialog(Context context, String invoiceData) {
        super(context);
        this.context = context;
        this.invoiceData = invoiceData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; if the calls are swapped,
        // Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_receipt);
        // A transparent window background means only the layout's own background is drawn, with no
        // default dialog frame around it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must run after setContentView, because every findViewById call inside it needs the
        // inflated layout.
        initializeVariables();
    }

    /**
     * Binds every receipt view in one pass. It reads each invoice field as a string and checks it
     * for empty before calling Double.parseDouble. Some fields (amount, timeFee, subTotal and
     * data-level outstandings) are parsed with no check, so they must always hold numbers. Hidden
     * rows stay hidden, and rows with no branch keep the visibility set in the layout.
     */
    private void initializeVariables() {
        // This instance provides round, receiptTimeFormat and getDurationString; typefaces and
        // currency text go through Utility's static methods.
        Utility utility = new Utility();
        SessionManager sessionManager = new SessionManager(context);

        // Fetched only so its typeface can be set; its text comes from the layout.
        TextView tvTitle=(TextView) findViewById(R.id.tv_receipt) ;
        TextView tvId=(TextView) findViewById(R.id.tv_id) ;
        // The receipt id comes from the booking id stored in the session, not from the invoice
        // JSON.
        tvId.setText(context.getString(R.string.receiptId)
                +sessionManager.getBookingId());
        TextView tvPickupDate=(TextView)findViewById(R.id.tv_pickup_date);
        TextView tvDropDate=(TextView)findViewById(R.id.tv_drop_date);
        TextView tvPickupAddre=(TextView) findViewById(R.id.tv_pickup_address) ;
        TextView tvDropAddress=(TextView)findViewById(R.id.tv_drop_address);
        TextView tvTotal=(TextView) findViewById(R.id.tv_toatal) ;
        TextView tvPayments=(TextView)findViewById(R.id.tv_payments);
        TextView tvWaitingTime=(TextView)findViewById(R.id.tv_waiting_time);
        RelativeLayout rlWaiting = (RelativeLayout) findViewById(R.id.rl_waiting_fee);
        RelativeLayout rlAirport = (RelativeLayout) findViewById(R.id.rl_airport_fee);
        RelativeLayout rlDiscount = (RelativeLayout) findViewById(R.id.rl_discount);
        RelativeLayout rlLastDue = (RelativeLayout) findViewById(R.id.rl_last_due);
        RelativeLayout rlDue = (RelativeLayout) findViewById(R.id.rl_due);
        RelativeLayout rlCard = (RelativeLayout) findViewById(R.id.rl_card);
        RelativeLayout rlWalletDeducted = (RelativeLayout) findViewById(R.id.rl_wallet_deduct);
        RelativeLayout rlWalletDebitCredit = (RelativeLayout) findViewById(R.id.rl_wallet_debit_credit);
        RelativeLayout rlTip=(RelativeLayout)findViewById(R.id.rl_tip);

        TextView tvWaitingFee=(TextView)findViewById(R.id.tv_waiting_fee);
        TextView tvDistance = (TextView)findViewById(R.id.tv_distance);
        TextView tvFare=(TextView)findViewById(R.id.tv_fare);
        TextView tvDuration=(TextView)findViewById(R.id.tv_duration);
        TextView tvTotalTime=(TextView)findViewById(R.id.tv_time);
        TextView tvExtraChargeTitle=(TextView)findViewById(R.id.tv_extra_charge_title);
        TextView tvAirportFee = (TextView)findViewById(R.id.tv_airport_fee);
        TextView tvTowingStatus=(TextView)findViewById(R.id.tv_towing_status);
        TextView tvSubTotal=(TextView)findViewById(R.id.tv_subtotal);
        TextView tvPromo=(TextView)findViewById(R.id.tv_promo);
        TextView tvDiscount = (TextView)findViewById(R.id.tv_discount);
        TextView tvLastDueTitle=(TextView)findViewById(R.id.tv_last_due_title);
        TextView tvLastdue=(TextView)findViewById(R.id.tv_last_due);
        TextView tvDueTitle=(TextView)findViewById(R.id.tv_due_title);
        TextView tvDue=(TextView)findViewById(R.id.tv_due);
        TextView tvPaymentTitle=(TextView)findViewById(R.id.tv_payment_title);
        TextView tvCardTitle=(TextView)findViewById(R.id.tv_card_title);
        TextView tvCardDetails=(TextView)findViewById(R.id.tv_card_details);
        TextView tvWalletDeductedTitle=(TextView)findViewById(R.id.tv_wallet_deducted_title);
        TextView tvWalletDeducted=(TextView)findViewById(R.id.tv_wallet_deducted);
        TextView tvWalletDebitCreditTitle=(TextView)findViewById(R.id.tv_wallet_debit_credit_title);
        TextView tvWalletDebitCredit=(TextView)findViewById(R.id.tv_wallet_debit_credit);
        TextView tvBaseFee=(TextView)findViewById(R.id.tv_base_fee);
        TextView tvTipTitle=(TextView)findViewById(R.id.tv_tip_title);
        TextView tvTip=(TextView)findViewById(R.id.tv_tip);
        TextView tvTotalLabel=(TextView)findViewById(R.id.tv_total_label);
        TextView tvGrandTotal=(TextView)findViewById(R.id.tv_grand_total);
        TextView tvoutStanding=(TextView)findViewById(R.id.tv_outstandings);
        TextView tvoutStandingLable=(TextView)findViewById(R.id.tv_outstanding_label);
        TextView tvMiscCharge=(TextView)findViewById(R.id.tv_miscCharges);
        ImageView btnClose=(ImageView) findViewById(R.id.btn_close) ;

        RelativeLayout rlAdditonalFee  = (RelativeLayout) findViewById(R.id.rl_additional_services);
        RelativeLayout rlBaseFee = (RelativeLayout)findViewById(R.id.rl_base_fee);
        RelativeLayout rlOtherService = (RelativeLayout)findViewById(R.id.rl_otherFee);
        RelativeLayout rltotalTime=(RelativeLayout)findViewById(R.id.rl_time);
        RelativeLayout rlMischarge = (RelativeLayout)findViewById(R.id.rl_misCharge);

        // The adapter is bound to an empty list here; the list is filled further down from
        // updatedServices, followed by notifyDataSetChanged.
        RecyclerView rvServices =(RecyclerView)findViewById(R.id.rv_additional_services);
        rvServices.setLayoutManager(new LinearLayoutManager(context));
        ArrayList<ServicesClass> servicesList = new ArrayList<>();
        ServicesInvoiceAdapter adapter = new ServicesInvoiceAdapter(context,servicesList);
        rvServices.setAdapter(adapter);

        Utility.setTypefaceHindSemiBold(context,tvTitle);
        Utility.setTypefaceHindSemiBold(context,tvId);
        Utility.setTypefaceHindMedium(context,tvPickupDate);
        Utility.setTypefaceHindMedium(context,tvDropDate);
        Utility.setTypefaceMuliRegular(context,tvPickupAddre);
        Utility.setTypefaceMuliRegular(context,tvDropAddress);
        Utility.setTypefaceHindSemiBold(context,tvTotal);
        Utility.setTypefaceHindMedium(context,tvPayments);
        Utility.setTypefaceHindMedium(context,tvWaitingTime);
        Utility.setTypefaceHindMedium(context,tvWaitingFee);
        Utility.setTypefaceHindMedium(context,tvDistance);
        Utility.setTypefaceHindMedium(context,tvFare);
        Utility.setTypefaceHindMedium(context,tvDuration);
        Utility.setTypefaceHindMedium(context,tvTotalTime);
        Utility.setTypefaceHindMedium(context,tvExtraChargeTitle);
        Utility.setTypefaceHindMedium(context,tvTip);
        Utility.setTypefaceHindMedium(context,tvTipTitle);
        Utility.setTypefaceHindMedium(context,tvAirportFee);
        Utility.setTypefaceHindMedium(context,tvTowingStatus);
        Utility.setTypefaceHindMedium(context,tvSubTotal);
        Utility.setTypefaceHindMedium(context,tvPromo);
        Utility.setTypefaceHindMedium(context,tvDiscount);
        Utility.setTypefaceHindMedium(context,tvLastDueTitle);
        Utility.setTypefaceHindMedium(context,tvLastdue);
        Utility.setTypefaceHindMedium(context,tvDueTitle);
        Utility.setTypefaceHindMedium(context,tvDue);
        Utility.setTypefaceHindMedium(context,tvPaymentTitle);
        Utility.setTypefaceHindMedium(context,tvCardTitle);
        Utility.setTypefaceHindMedium(context,tvCardDetails);
        Utility.setTypefaceHindMedium(context,tvWalletDeductedTitle);
        Utility.setTypefaceHindMedium(context,tvWalletDeducted);
        Utility.setTypefaceHindMedium(context,tvWalletDebitCreditTitle);
        Utility.setTypefaceHindMedium(context,tvWalletDebitCredit);
        Utility.setTypefaceHindMedium(context,tvBaseFee);
        Utility.setTypefaceHindMedium(context,tvTotalLabel);
        Utility.setTypefaceHindMedium(context,tvGrandTotal);
        Utility.setTypefaceHindMedium(context,tvoutStandingLable);
        Utility.setTypefaceHindMedium(context,tvMiscCharge);

        // Selecting the address views lets them scroll when the layout gives them marquee
        // ellipsizing; a view that is not selected does not scroll.
        tvPickupAddre.setSelected(true);
        tvDropAddress.setSelected(true);
        // The close icon is the only dismiss action set up in this class.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // If getData() or getInvoice() returns null, the chained getters below throw
        // NullPointerException before any row is filled.
        InvoiceResponse invoiceResponse=new Gson().fromJson(invoiceData,InvoiceResponse.class);
        // Both pickup and drop dates are formatted the same way by receiptTimeFormat.
        tvPickupDate.setText(utility.receiptTimeFormat(invoiceResponse.getData().getInvoice().getPickupDt()));
        tvDropDate.setText(utility.receiptTimeFormat(invoiceResponse.getData().getInvoice().getDropDt()));
        tvPickupAddre.setText(invoiceResponse.getData().getAddr1());
        tvDropAddress.setText(invoiceResponse.getData().getDropAddr1());

        // An empty base fee leaves tvBaseFee with its layout text instead of showing zero; a
        // non-numeric value throws NumberFormatException.
        if(!invoiceResponse.getData().getInvoice().getBaseFee().equals(""))
        Utility.setCurrencyDirection(tvBaseFee,context,
                    utility.round(Double.parseDouble(invoiceResponse.getData().getInvoice().getBaseFee())));

        // The waiting row is hidden when the fee is empty or exactly zero. For example, waitingFee
        // "0" hides the row, while "2.5" shows the rounded amount.
        if(!invoiceResponse.getData().getInvoice().getWaitingFee().equals("")) {
            if (Double.parseDouble(invoiceResponse.getData().getInvoice().getWaitingFee())!=0) {
                Utility.setCurrencyDirection(tvWaitingFee,context,
                        utility.round(Double.parseDouble(invoiceResponse.getData().getInvoice().getWaitingFee())));
            }
            else rlWaiting.setVisibility(View.GONE);
            // The waiting time is parsed as an int, so a value such as "3.5" throws here. It is
            // set whenever the fee is non-empty, even if the fee is zero and the row is already
            // hidden.
            if (!invoiceResponse.getData().getInvoice().getWaitingTime().equals(""))
                tvWaitingTime.setText(context.getString(R.string.textWaitingtime)+"("+
                        utility.getDurationString(Integer.parseInt(invoiceResponse.getData().getInvoice().getWaitingTime()))+")");
        }
        else rlWaiting.setVisibility(View.GONE);

    // Fare is amount minus base fee, e.g. amount "25.50" and base fee "5.00" give 20.50 before
    // rounding. The amount must be numeric here; an empty base fee counts as 0.
    Utility.setCurrencyDirection(tvFare,context,
                utility.round(Double.parseDouble(invoiceResponse.getData().getInvoice().getAmount())
                -(invoiceResponse.getData().getInvoice().getBaseFee().equals("") ? 0
                : Double.parseDouble(invoiceResponse.getData().getInvoice().getBaseFee()))));

        // The distance is shown as the rounded number plus the unit stored in the session, inside
        // brackets after the distance label.
        if(!invoiceResponse.getData().getInvoice().getDis().equals("") &&
                !invoiceResponse.getData().getInvoice().getDis().equals(null))
        {
            tvDistance.setText(context.getString(R.string.textDistance)+"("
                    +utility.round(Double.parseDouble(
                            invoiceResponse.getData().getInvoice().getDis()))
                    + " " + sessionManager.getDistanceParam() +")");
        }
        // The duration must be a whole number for Integer.parseInt; getDurationString turns it
        // into the text shown in brackets.
        if(!invoiceResponse.getData().getInvoice().getDur().equals("") &&
                !invoiceResponse.getData().getInvoice().getDur().equals(null)) {
            tvDuration.setText(context.getString(R.string.textDuration)+"("+
                    utility.getDurationString(Integer.parseInt(invoiceResponse.getData().getInvoice().getDur()))+")");
        }

        // The time fee is parsed without an empty check, so it must always be numeric.
        Utility.setCurrencyDirection(tvTotalTime,context,
                utility.round(Double.parseDouble(invoiceResponse.getData().getInvoice().getTimeFee())));

        // The airport row is hidden when its value is empty or not above zero. When it is shown,
        // the title comes from extraChargeTitle.
        if(!invoiceResponse.getData().getInvoice().getAirportFee().equals("")){
            if (Double.parseDouble(invoiceResponse.getData().getInvoice().getAirportFee())>0) {
                tvExtraChargeTitle.setText(invoiceResponse.getData().getInvoice().getExtraChargeTitle());

                // For SURGECHARGE the value is a multiplier shown as raw text, e.g. "1.5" becomes
                // "1.5X", with no rounding or currency format.
                if (invoiceResponse.getData().getInvoice().getchargeType().equals("SURGECHARGE"))
                    tvAirportFee.setText(invoiceResponse.getData().getInvoice().getAirportFee() + "X");
                else {
                    Utility.setCurrencyDirection(tvAirportFee, context,
                            utility.round(Double.parseDouble(invoiceResponse.getData().getInvoice().getAirportFee())));
                }
            } else {
                rlAirport.setVisibility(View.GONE);
            }
        }else{
            rlAirport.setVisibility(View.GONE);
        }

        // The subtotal is parsed without an empty check, the same as the time fee.
        Utility.setCurrencyDirection(tvSubTotal,context,
                utility.round(Double.parseDouble(invoiceResponse.getData().getInvoice().getSubTotal())));
        // The coupon code is added to the label only when one is present; the row itself is never
        // hidden by this check.
        if(!invoiceResponse.getData().getInvoice().getCode().equals(""))
            tvPromo.setText(context.getString(R.string.textAppliedCoupon)+
                    " ("+invoiceResponse.getData().getInvoice().getCode()+")");

        // The discount row appears only for a value above zero; an empty, zero or negative
        // discount hides it.
        if(!invoiceResponse.getData().getInvoice().getDiscountVal().equals("")){
            if (Double.parseDouble(invoiceResponse.getData().getInvoice().getDiscountVal()) > 0) {
                Utility.setCurrencyDirection(tvDiscount, context,
                        utility.round(Double.parseDouble(invoiceResponse.getData().getInvoice().getDiscountVal())));
            } else rlDiscount.setVisibility(View.GONE);
        } else rlDiscount.setVisibility(View.GONE);

        // The last-due row needs both a non-empty value and payment mode "4" or "5". For example,
        // mode "1" hides it even when sumOfLastDue is "10".
        if(!invoiceResponse.getData().getInvoice().getSumOfLastDue().equals("") &&
                (sessionManager.getPaymentMode().equals("4") ||
                    sessionManager.getPaymentMode().equals("5"))) {
            if (Double.parseDouble(invoiceResponse.getData().getInvoice().getSumOfLastDue()) > 0) {
                Utility.setCurrencyDirection(tvLastdue, context,
                        utility.round(Double.parseDouble(invoiceResponse.getData().getInvoice().getSumOfLastDue())));
            } else rlLastDue.setVisibility(View.GONE);
        } else rlLastDue.setVisibility(View.GONE);

        // The due row follows the same mode and above-zero rules as the last-due row.
        if(!invoiceResponse.getData().getInvoice().getDuePayment().equals("") &&
                (sessionManager.getPaymentMode().equals("4") ||
                sessionManager.getPaymentMode().equals("5"))) {
            if (Double.parseDouble(invoiceResponse.getData().getInvoice().getDuePayment()) > 0) {
                Utility.setCurrencyDirection(tvDue, context,
                        utility.round(Double.parseDouble(
                                invoiceResponse.getData().getInvoice().getDuePayment())));
            } else rlDue.setVisibility(View.GONE);
        } else rlDue.setVisibility(View.GONE);

        // For payType "2" the card row shows cashCollected under the layout's default title. For
        // any other payType it shows the card deduction with "*" and the stored last four digits.
        if(invoiceResponse.getData().getInvoice().getPayType().equals("2")){
            if(!invoiceResponse.getData().getInvoice().getCashCollected().equals("")) {
                if (Double.parseDouble(invoiceResponse.getData().getInvoice().getCashCollected()) > 0) {
                    Utility.setCurrencyDirection(tvCardDetails, context,
                            utility.round(Double.parseDouble(
                                    invoiceResponse.getData().getInvoice().getCashCollected())));
                }else rlCard.setVisibility(View.GONE);
            } else rlCard.setVisibility(View.GONE);
        } else {
            // This branch checks that amount is above zero but then parses cardDeduct, so
            // cardDeduct must also be numeric here.
            if(!invoiceResponse.getData().getInvoice().getAmount().equals("")) {
                if (Double.parseDouble(invoiceResponse.getData().getInvoice().getAmount()) > 0) {
                    tvCardTitle.setText(context.getString(R.string.textCardDetails)+" *"
                            +sessionManager.getLast4());
                    Utility.setCurrencyDirection(tvCardDetails, context,
                            utility.round(Double.parseDouble(
                                    invoiceResponse.getData().getInvoice().getCardDeduct())));
                }else rlCard.setVisibility(View.GONE);
            } else rlCard.setVisibility(View.GONE);
        }

        // The tip row is made visible only for a tip above zero; in every other case it keeps its
        // layout visibility.
        if(!invoiceResponse.getData().getInvoice().getTip().equals("")) {
            if(Double.parseDouble(invoiceResponse.getData().getInvoice().getTip())>0) {
                rlTip.setVisibility(View.VISIBLE);
                Utility.setCurrencyDirection(tvTip,context,
                        utility.round(Double.parseDouble(invoiceResponse.getData().getInvoice().getTip())));
            }
        }

        // This compares the raw string with "0", so "0.00" passes and would show a zero amount.
        // The row also needs payment mode "4" or "5".
        if(!invoiceResponse.getData().getInvoice().getWalletDeducted().equals("") &&
               !invoiceResponse.getData().getInvoice().getWalletDeducted().equals("0")&&
                (sessionManager.getPaymentMode().equals("4") ||
                sessionManager.getPaymentMode().equals("5"))) {
            rlWalletDeducted.setVisibility(View.VISIBLE);
            Utility.setCurrencyDirection(tvWalletDeducted, context,
                    utility.round(Double.parseDouble(invoiceResponse.getData().getInvoice().getWalletDeducted())));
        }

        // Same conditions as the wallet-deducted row, applied to the wallet debit/credit value.
        if (!invoiceResponse.getData().getInvoice().getWalletDebitCredit().equals("") &&
                !invoiceResponse.getData().getInvoice().getWalletDebitCredit().equals("0")&&
                (sessionManager.getPaymentMode().equals("4") ||
                sessionManager.getPaymentMode().equals("5"))) {
            rlWalletDebitCredit.setVisibility(View.VISIBLE);
            Utility.setCurrencyDirection(tvWalletDebitCredit, context,
                    utility.round(Double.parseDouble(invoiceResponse.getData().getInvoice().getWalletDebitCredit())));
        }

        // Shows the additional-services section and fills the adapter. Only the first service's
        // price is checked: if it is zero, the whole section is hidden again even though the list
        // has been filled.
        if(!invoiceResponse.getData().getUpdatedServices().isEmpty()){
            rlAdditonalFee.setVisibility(View.VISIBLE);
            servicesList.addAll(invoiceResponse.getData().getUpdatedServices());
            adapter.notifyDataSetChanged();
            if(servicesList.size()>0&&Double.parseDouble(servicesList.get(0).getPrice())==0.0)
                rlAdditonalFee.setVisibility(View.GONE);
        }
        // The misc charge is the only field checked for null. The row is hidden for null, "",
        // "0.00" or any value not above zero.
        if(invoiceResponse.getData().getInvoice().getMisc_charge()!=null &&
                !invoiceResponse.getData().getInvoice().getMisc_charge().equals("") &&
                !invoiceResponse.getData().getInvoice().getMisc_charge().equals("0.00")) {
            if (Double.parseDouble(invoiceResponse.getData().getInvoice().getMisc_charge()) > 0) {
                Utility.setCurrencyDirection(tvMiscCharge, context,
                        utility.round(Double.parseDouble(invoiceResponse.getData().getInvoice().getMisc_charge())));
            } else rlMischarge.setVisibility(View.GONE);
        } else rlMischarge.setVisibility(View.GONE);

        // When walletDeducted is above zero the outstanding row is relabelled and shows the wallet
        // amount; otherwise, or when it is empty, it shows the data-level outstandings.
        if(!invoiceResponse.getData().getInvoice().getWalletDeducted().equals("") &&
                Float.parseFloat(invoiceResponse.getData().getInvoice().getWalletDeducted())>0){
            tvoutStandingLable.setText(context.getResources().getString(R.string.receiptWalletDeducted));
            Utility.setCurrencyDirection(tvoutStanding,context, utility.round(Double.parseDouble(invoiceResponse.getData().getInvoice().getWalletDeducted())));
        }
        else {
            tvoutStandingLable.setText(context.getResources().getString(R.string.receiptOutstandings));
            Utility.setCurrencyDirection(tvoutStanding,context, utility.round(Double.parseDouble(invoiceResponse.getData().getoutstandings())));
        }

        // This runs after the waiting block, so when the first service's type is not "1" it
        // overrides that block. It hides the base-fee and waiting rows and two divider lines, and
        // shows the other-service row.
        if(!invoiceResponse.getData().getUpdatedServices().isEmpty() &&
                !invoiceResponse.getData().getUpdatedServices()
                .get(0).getService_type()
                .equals("1")){
            rlBaseFee.setVisibility(View.GONE);
            rlWaiting.setVisibility(View.GONE);
            rlOtherService.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_line_last).setVisibility(View.GONE);
            findViewById(R.id.tv_line2).setVisibility(View.GONE);
        }
        // Only the value "2" shows No; every other value, including an empty string, shows Yes.
        if(invoiceResponse.getData().getTowingStatus().equals("2"))
            tvTowingStatus.setText(context.getString(R.string.textNo));
        else
            tvTowingStatus.setText(context.getString(R.string.textYes));
    }
}
