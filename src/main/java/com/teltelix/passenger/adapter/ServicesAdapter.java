/*
 * Lists services with name and rounded price and marks the chosen one with a selected check icon.
 * The starting selection comes from the service object passed in, matched by id; if its id is null
 * or empty, no row starts checked. A tap on a row unchecks every icon collected so far, checks the
 * tapped one, copies id, price, name and type into that same service object and passes it to the
 * OnClickOfDoneButtonForService callback. Because the object is overwritten in place, the caller's
 * own reference also sees the new choice.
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
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;

public class ServicesAdapter extends RecyclerView.Adapter {

    private ArrayList<ServicesDataClass> servicesList;
    private Context mcontext;
    /**
     * Shared with the caller and mutated on each tap; its id decides which rows bind as checked.
     */
    private ServicesDataClass defaultSelectedService;
    private SessionManager sessionManager;
    /**
     * Check icons appended on every bind, so uncheckServices can clear all of them before a new
     * choice is marked.
     */
    private ArrayList<ImageView> listOfCheckButtons;
    private OnClickOfDoneButtonForService getServiceDialog;

    public ServicesAdapter(Context mcontext, ArrayList<ServicesDataClass> servicesList, ServicesDataClass serviceFromCategory, OnClickOfDoneButtonForService getServiceFromServiceGridView) {
        this.mcontext = mcontext;
        this.servicesList = servicesList;
        this.defaultSelectedService = serviceFromCategory;
        sessionManager = new SessionManager(mcontext);
        listOfCheckButtons = new ArrayList<>();
        this.getServiceDialog = getServiceFromServiceGridView;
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
            hldr.service_name_tv.setText(servicesList.get(position).getServiceName());
            // The price is parsed as a double and rounded by Utility before display; a null or
            // empty price skips this, and the amount text is not set here.
            if (servicesList.get(position).getPrice() != null && !servicesList.get(position).getPrice().equals("")) {
                String price = utility.round(Double.parseDouble(servicesList.get(position).getPrice()));
            Utility.setCurrencyDirection(hldr.service_amount_tv,mcontext,price);
            }
            Utility.setTypefaceMuliRegular(mcontext, hldr.service_name_tv);
            Utility.setTypefaceMuliRegular(mcontext, hldr.service_amount_tv);
            // A row binds as checked only when the default id is non-empty and equals the row's
            // id; setting false in the other cases clears selection state left over from a
            // recycled row.
            if (defaultSelectedService.getId() != null && !defaultSelectedService.getId().equals("")) {
                if (servicesList.get(position).getId().equals(defaultSelectedService.getId())) {
                    hldr.select_or_unselect_iv.setSelected(true);
                } else {
                    hldr.select_or_unselect_iv.setSelected(false);
                }
            } else {
                hldr.select_or_unselect_iv.setSelected(false);
            }
            listOfCheckButtons.add(hldr.select_or_unselect_iv);

            hldr.service_details_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing all collected icons first and then checking this one leaves the
                    // tapped row as the only checked icon among them.
                    uncheckServices();
                    hldr.select_or_unselect_iv.setSelected(true);
                    // Fields are copied into the existing object rather than replacing it, so the
                    // reference held by the caller reflects the selection.
                    defaultSelectedService.setId(servicesList.get(position).getId());
                    defaultSelectedService.setPrice(servicesList.get(position).getPrice());
                    defaultSelectedService.setServiceName(servicesList.get(position).getServiceName());
                    defaultSelectedService.setServiceType(servicesList.get(position).getServiceType());
                    getServiceDialog.gotDefaultCheckedService(defaultSelectedService);
                }
            });
        }
    }

    private void uncheckServices() {
        for (int i = 0; i < listOfCheckButtons.size(); i++) {
            listOfCheckButtons.get(i).setSelected(false);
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

        ViewHldr(View itemView) {
            super(itemView);
            service_name_tv=(TextView) itemView.findViewById(R.id.service_name_tv);
            service_amount_tv=(TextView) itemView.findViewById(R.id.service_amount_tv);
            select_or_unselect_iv=(ImageView) itemView.findViewById(R.id.select_or_unselect_iv);
            service_details_ll=(LinearLayout) itemView.findViewById(R.id.service_details_ll);
        }
    }
}
