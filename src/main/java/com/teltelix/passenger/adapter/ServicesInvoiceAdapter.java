/*
 * Shows a read-only list of services on a receipt, reusing the selectable service row layout. Each
 * bind hides the check icon and the divider, removes the row padding and fills in the name and the
 * rounded price, and no click listeners are set.
 */
package com.teltelix.passenger.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.ServicesClass;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;

public class ServicesInvoiceAdapter extends RecyclerView.Adapter {

    private Context mcontext;
    private ArrayList<ServicesClass> servicesList;

    public ServicesInvoiceAdapter(Context mcontext, ArrayList<ServicesClass> servicesList) {
        this.mcontext = mcontext;
        this.servicesList = servicesList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mcontext).inflate(R.layout.row_service, parent, false);
        return new ViewHldr(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHldr) {
            final ViewHldr hldr = (ViewHldr) holder;
            Utility utility = new Utility();
            // The check icon and divider belong to the selectable layout and are hidden for the
            // receipt.
            hldr.select_or_unselect_iv.setVisibility(View.GONE);
            hldr.vw_receipt_divider.setVisibility(View.GONE);
            hldr.service_name_tv.setText(servicesList.get(position).getName());
            // The price is parsed as a double, rounded, then written with the currency placed by
            // Utility.setCurrencyDirection; a null or empty price leaves the amount view unset by
            // this method.
            if (servicesList.get(position).getPrice() != null && !servicesList.get(position).getPrice().equals("")) {
                String price = utility.round(Double.parseDouble(servicesList.get(position).getPrice()));
                Utility.setCurrencyDirection(hldr.service_amount_tv,mcontext,price);
            }
            // Zero padding makes the rows sit flush inside the receipt.
            hldr.service_details_ll.setPadding(0,0,0,0);
            Utility.setTypefaceHindMedium(mcontext, hldr.service_name_tv);
            Utility.setTypefaceHindMedium(mcontext, hldr.service_amount_tv);
        }
    }

    @Override
    public int getItemCount() {
        Utility.printLog("size of list in adapetr "+servicesList.size());
        return servicesList.size();
    }


    private class ViewHldr extends RecyclerView.ViewHolder {

        TextView service_name_tv,service_amount_tv;
        ImageView select_or_unselect_iv;
        LinearLayout service_details_ll;
        View vw_receipt_divider;

        ViewHldr(View itemView) {
            super(itemView);
            service_name_tv=(TextView) itemView.findViewById(R.id.service_name_tv);
            service_amount_tv=(TextView) itemView.findViewById(R.id.service_amount_tv);
            select_or_unselect_iv=(ImageView) itemView.findViewById(R.id.select_or_unselect_iv);
            service_details_ll=(LinearLayout) itemView.findViewById(R.id.service_details_ll);
            vw_receipt_divider=itemView.findViewById(R.id.vw_receipt_divider);
        }
    }
}
