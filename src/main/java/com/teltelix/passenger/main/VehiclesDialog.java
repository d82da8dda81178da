/*
 * A dialog that lists the user's vehicles and either passes a chosen vehicle on to its caller or
 * switches to adding a new one. MyVehicleAdapterHomePage receives this dialog for two of its
 * arguments, and each gotSelectedVehicle call is forwarded unchanged to the outer listener. The
 * add link closes the dialog and opens AddVehicles for a result that returns to the host activity.
 */
package com.teltelix.passenger.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.teltelix.passenger.adapter.MyVehicleAdapterHomePage;
import com.teltelix.passenger.pojo.Vehicledata;
import com.dalvetra.utilities.OnClickOfDoneButtonForVehicle;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;

/**
 * <p>
 *     Dialog {@link VehiclesDialog} with list of Vehicles.
 * </p>
 */

class VehiclesDialog extends Dialog implements OnClickOfDoneButtonForVehicle{

    /**
     * Kept as an Activity rather than a plain Context because the add-vehicle flow needs
     * startActivityForResult.
     */
    private Activity mContext;
    private ArrayList<Vehicledata> allVehiclesDataClasses;
    private OnClickOfDoneButtonForVehicle onClickOfDoneButtonForVehicle;

    VehiclesDialog(Activity mContext , ArrayList<Vehicledata> allVehiclesDataClasses, OnClickOfDoneButtonForVehicle onClickOfDoneButtonForVehicle) {
        super(mContext);
        this.mContext = mContext;
        this.allVehiclesDataClasses = allVehiclesDataClasses;
        this.onClickOfDoneButtonForVehicle = onClickOfDoneButtonForVehicle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicles_dialog);
        RecyclerView vehicles_list= (RecyclerView) findViewById(R.id.vehicles_list);
        // The dialog itself fills two adapter arguments; through its gotSelectedVehicle it relays
        // each choice to the caller.
        MyVehicleAdapterHomePage vehicles_adapter = new MyVehicleAdapterHomePage(mContext, allVehiclesDataClasses, this, this);
        vehicles_list.setLayoutManager(new LinearLayoutManager(mContext));
        vehicles_list.setItemAnimator(new DefaultItemAnimator());
        vehicles_list.setAdapter(vehicles_adapter);


        TextView add_vehicle= (TextView) findViewById(R.id.add_vehicle);
        add_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before launching so the dialog is not left showing behind the new
                // screen.
                dismiss();
                Intent addvehicle=new Intent(mContext, AddVehicles.class);
                addvehicle.putExtra("MY_VEHICLE",true);
                // Request code 1111 and the MY_VEHICLE flag go to AddVehicles; the result comes
                // back to the host activity's onActivityResult, not to this dialog.
                mContext.startActivityForResult(addvehicle,1111);

            }
        });

        Utility.printLog("secrvices_adapter vehiclesData inside Dialogue "+allVehiclesDataClasses.size());
    }

    @Override
    public void gotSelectedVehicle(Vehicledata vd) {
       // Forwards the vehicle without dismissing, so the dialog stays open unless the listener
       // closes it.
       onClickOfDoneButtonForVehicle.gotSelectedVehicle(vd);
    }
}
