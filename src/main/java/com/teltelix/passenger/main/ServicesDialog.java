/*
 * A dialog that lists services in a RecyclerView and reports one chosen service back to its caller
 * when the button is pressed. It starts with the service passed to the constructor.
 * ServicesAdapter gets this dialog as its listener and calls gotDefaultCheckedService, which
 * overwrites that stored service as rows are checked. The button hands the latest stored service
 * to the outer OnClickOfDoneButtonForService and dismisses the dialog.
 */
package com.teltelix.passenger.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.teltelix.passenger.adapter.ServicesAdapter;
import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;
import com.dalvetra.utilities.OnClickOfDoneButtonForService;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;

/**
 * <p>
 *     Dialog {@link ServicesDialog} with list of services.
 * </p>
 */

public class ServicesDialog extends Dialog implements OnClickOfDoneButtonForService{

    private Context mContext;
    private ArrayList<ServicesDataClass> allServicesDataClasses;
    /**
     * Current selection: it starts as the constructor argument and is replaced on every adapter
     * callback, so the button reports the most recent one.
     */
    private ServicesDataClass servicesDataClass;
    /**
     * Outer listener that receives the stored service each time the button is pressed.
     */
    private OnClickOfDoneButtonForService onClickOfDoneButtonForService;

    public ServicesDialog(Context mContext , ArrayList<ServicesDataClass> allServicesDataClasses, ServicesDataClass servicesDataClass, OnClickOfDoneButtonForService onClickOfDoneButtonForService) {
        super(mContext);
        this.mContext = mContext;
        this.allServicesDataClasses = allServicesDataClasses;
        this.servicesDataClass = servicesDataClass;
        this.onClickOfDoneButtonForService = onClickOfDoneButtonForService;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.services_dialog);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // This dialog is passed as the adapter's listener, so adapter selections update the stored
        // field rather than reaching the caller directly.
        ServicesAdapter services_adapter = new ServicesAdapter(mContext, allServicesDataClasses, servicesDataClass, this);
        RecyclerView servicelist= (RecyclerView) findViewById(R.id.servicelist);
        Button searc_button= (Button) findViewById(R.id.searc_button);
        TextView title_tv= (TextView) findViewById(R.id.title_tv);
        servicelist.setLayoutManager(new LinearLayoutManager(mContext));
        servicelist.setItemAnimator(new DefaultItemAnimator());
        servicelist.setAdapter(services_adapter);

        Utility.setTypefaceHindSemiBold(mContext, searc_button);
        Utility.setTypefaceHindSemiBold(mContext, title_tv);

        searc_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time, so it sends the last adapter choice rather than
                // the constructor value.
                onClickOfDoneButtonForService.gotDefaultCheckedService(servicesDataClass);
                dismiss();
            }
        });
    }

    @Override
    public void gotDefaultCheckedService(ServicesDataClass servicesDataClass) {
        Utility.printLog("ddefault data from addapter "+servicesDataClass.getId()+" \nname "+servicesDataClass.getServiceName());
        // Only stores the choice; nothing reaches the outer listener until the button is pressed.
        this.servicesDataClass=servicesDataClass;
    }
}
