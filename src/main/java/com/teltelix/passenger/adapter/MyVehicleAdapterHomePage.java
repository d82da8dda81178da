/*
 * Shows the user's saved vehicles as rows of year, make, model and color, and lets the user pick
 * one or delete one. Tapping a row closes the hosting dialog, if one was given, and hands the
 * chosen vehicle to the OnClickOfDoneButtonForVehicle callback. Tapping the remove icon opens a
 * confirmation alert. Only a yes answer reaches deleteVehicle, which posts the deletion to the
 * server and shrinks the list only after the server reports success. The list is held by
 * reference, so the caller and this adapter see the same removals.
 */
package com.teltelix.passenger.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.Vehicledata;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVehicleAdapterHomePage extends RecyclerView.Adapter<MyVehicleAdapterHomePage.MyViewHolderHomePage> {
    private Context context;
    /**
     * Backing list shared with the caller; deleteVehicle removes entries from it directly.
     */
    private ArrayList<Vehicledata> list;
    /**
     * Dialog hosting the list, possibly null; when present it is dismissed before a selected
     * vehicle is reported.
     */
    private Dialog dialog;
    private OnClickOfDoneButtonForVehicle onClickOfDoneButtonForVehicle;

    public MyVehicleAdapterHomePage(Context context, ArrayList<Vehicledata> list, Dialog dialog, OnClickOfDoneButtonForVehicle onClickOfDoneButtonForVehicle) {
        this.context = context;
        this.list = list;
        this.dialog = dialog;
        this.onClickOfDoneButtonForVehicle = onClickOfDoneButtonForVehicle;
    }

    @Override
    public MyViewHolderHomePage onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_my_vehicle, parent, false);
        return new MyViewHolderHomePage(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolderHomePage holder, final int position) {
        String year = list.get(position).getYear();
        String make = list.get(position).getMake();
        String model = list.get(position).getModel();
        // The details line joins year, make and model with single spaces; color goes in its own
        // view.
        String details = year + " " + make + " " + model;
        holder.detail.setText(details);
        holder.color.setText(list.get(position).getColor());
        // Both listeners capture the bind-time position, so they act on whatever item sat at that
        // index when the row was bound.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(position);
            }
        });
        holder.root_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vehicledata vehicledata = list.get(position);
                Utility.printLog("on sucess inside if 222222222 " + vehicledata.getMake() + "," + vehicledata.getModel() + "," + vehicledata.getYear());
                // Dismissing comes before the callback, so the picker is already closed when the
                // caller reacts to the choice.
                if (dialog != null) {
                    dialog.dismiss();
                } else if (dialog != null) {
                    dialog.dismiss();
                }
                onClickOfDoneButtonForVehicle.gotSelectedVehicle(vehicledata);
            }
        });
    }

    private void showDialog(final int pos) {
        // Only the positive button deletes; the negative button just cancels the alert and leaves
        // the list as it is.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(context.getString(R.string.alert));
        builder.setMessage(context.getString(R.string.delete_vehicle_msg));
        builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteVehicle(pos);
            }
        });
        builder.setNegativeButton(context.getString(R.string.string_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    private void deleteVehicle(final int pos) {
        SessionManager sessionManager = new SessionManager(context);
        // The vehicle object is taken now, before the asynchronous request, so the success handler
        // can remove it by identity later.
        final Vehicledata vehicle = list.get(pos);
        // The request body carries the session token and device id to identify the caller, plus
        // the key of the vehicle to delete.
        JSONObject json = new JSONObject();
        try {
            json.put("ent_sess_token", sessionManager.getSessionToken());
            json.put("ent_dev_id", sessionManager.getDeviceId());
            json.put("ent_vehicleid", list.get(pos).getKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is the base URL string resource with deleteMakeModel appended.
        String url = context.getString(R.string.url) + "deleteMakeModel";
        OkHttpRequestObject.postRequest(url, json, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                Utility.printLog("Delete " + result);
                // A successful delete clears the shared vehicle-added flag.
                VariableConstants.IS_VEHICLE_ADDED = false;
                // The vehicle itself is removed: an earlier removal may have shifted its index
                // since the confirmation dialog opened.
                list.remove(vehicle);
                // A full refresh is used because the removed index is not tracked.
                notifyDataSetChanged();
            }

            @Override
            public void onError(String result) {
                // On failure the list is left untouched and only a network-check toast is shown.
                Utility.showToast(context, context.getResources().getString(R.string.check_net_connection_txt));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds the row's root layout, which selects on tap, the remove icon, which deletes on tap,
     * and the two text views for details and color.
     */
    class MyViewHolderHomePage extends RecyclerView.ViewHolder {
        ImageView remove;
        TextView detail, color;
        RelativeLayout root_rl;

        MyViewHolderHomePage(View itemView) {
            super(itemView);
            root_rl = (RelativeLayout) itemView.findViewById(R.id.root_rl);
            remove = (ImageView) itemView.findViewById(R.id.remove_iv);
            detail = (TextView) itemView.findViewById(R.id.vehicle_data_tv);
            color = (TextView) itemView.findViewById(R.id.vehicle_color_tv);

        }
    }
}
