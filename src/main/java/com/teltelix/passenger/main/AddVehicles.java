/*
 * Lets a user register a vehicle by year, make, model and colour, then posts it to the server.
 * Years load from the server on start. Picking a year fetches that year's makes, and picking a
 * make fetches models for that make and year. Each list is shown in a spinner under a placeholder
 * at position 0. The manAuto flag switches between this spinner mode and a manual mode where make
 * and model are typed, and it decides which validator runs before addVehicle. The byear, bmake and
 * bmodel flags, kept by onItemSelected, record which spinners hold a real choice, and a successful
 * add either reports back to the caller or opens MainActivity.
 */
package com.teltelix.passenger.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicles extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    Spinner spYear, spMake, spModel;
    ArrayList<String> years, makes, model;
    EditText etMake, etModel, etColor;
    /**
     * year, make and mod are set when a spinner entry is picked, and getMakes and getModels read
     * them as request parameters. addVehicle overwrites all four just before sending.
     */
    String year, make, mod, color;
    Button skip, btnAddVehicle, btnAddManually;

    /**
     * Read from the MY_VEHICLE intent extra, defaulting to false. It decides the header layout and
     * whether a successful add returns a result to the caller or starts MainActivity.
     */
    boolean fromMyVehicles;
    RelativeLayout back;
    TextView tvTitle;
    private SessionManager session;
    /**
     * True means spinner mode and false means typed make and model. makeChange flips it, and
     * onClick uses it to pick checkEntery or validateFields.
     */
    boolean manAuto = true;
    /**
     * Each flag is set when a real entry, not the placeholder at position 0, is chosen in the
     * matching spinner. getYears clears all three; a model list set anew clears bmodel.
     */
    boolean byear = false;
    boolean bmake = false;
    boolean bmodel = false;

    RelativeLayout.LayoutParams layoutParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_vehicle);
        Utility.setStatusBarColor(this);
        session = new SessionManager(AddVehicles.this);

        fromMyVehicles = getIntent().getBooleanExtra("MY_VEHICLE", false);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        back = (RelativeLayout) findViewById(R.id.back);
        skip = (Button) findViewById(R.id.monthly);
        etMake = (EditText) findViewById(R.id.make);
        etModel = (EditText) findViewById(R.id.model);
        etColor = (EditText) findViewById(R.id.color);
        spYear = (Spinner) findViewById(R.id.sp_year);
        spMake = (Spinner) findViewById(R.id.sp_make);
        spModel = (Spinner) findViewById(R.id.sp_model);
        btnAddVehicle = (Button) findViewById(R.id.add_vehicle);
        btnAddManually = (Button) findViewById(R.id.add_man_auto);

        // Without a network the years are never requested and no spinner gets an adapter, so byear
        // stays false and either validator stops at the year alert.
        if (Utility.isNetworkAvailable(AddVehicles.this)) {

            getYears();

        } else {

            Utility.showToast(AddVehicles.this, getString(R.string.check_internet));

        }

        // Enabling Tf to text
        Utility.setTypefaceMuliRegular(AddVehicles.this, tvTitle);
        Utility.setTypefaceMuliRegular(AddVehicles.this, etColor);
        Utility.setTypefaceMuliRegular(AddVehicles.this, etMake);
        Utility.setTypefaceMuliRegular(AddVehicles.this, etModel);
        Utility.setTypefaceMuliRegular(AddVehicles.this, btnAddVehicle);
        Utility.setTypefaceMuliRegular(AddVehicles.this, btnAddManually);
        Utility.setTypefaceMuliLight(AddVehicles.this, skip);

        btnAddVehicle.setOnClickListener(this);
        btnAddManually.setOnClickListener(this);
        back.setOnClickListener(this);
        skip.setOnClickListener(this);


        setSpinnerSize(spYear);
        setSpinnerSize(spMake);
        setSpinnerSize(spModel);

        // The title is centred only in the MY_VEHICLE flow, where the back button is shown and
        // skip is hidden.
        layoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        if (fromMyVehicles) {
            back.setVisibility(View.VISIBLE);
            skip.setVisibility(View.INVISIBLE);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            tvTitle.setLayoutParams(layoutParams);
        } else {
            back.setVisibility(View.INVISIBLE);
            skip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reaches Spinner's private mPopup field by reflection and, when it holds a ListPopupWindow,
     * caps the dropdown at 570 pixels. If the field is absent or not accessible, or the spinner
     * uses a dialog popup so the cast fails, the exception is swallowed and the spinner keeps its
     * default dropdown height.
     */
    private void setSpinnerSize(Spinner spinner) {
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);
            popupWindow.setHeight(570);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
        }
    }

    /**
     * Resets the model spinner to a list holding only the placeholder, so no model can be chosen
     * until getModels fills it.
     */
    private void setModelTitle() {

        model = new ArrayList<>();
        model.add("Models");

        spModel.setOnItemSelectedListener(this);

        ArrayAdapter<String> adap1 = new ArrayAdapter<>(AddVehicles.this,
                android.R.layout.simple_list_item_1, model);
        spModel.setAdapter(adap1);

    }

    private void setMakeTitle() {

        makes = new ArrayList<>();
        makes.add("Makes");

        spMake.setOnItemSelectedListener(this);

        ArrayAdapter<String> adap = new ArrayAdapter<>(AddVehicles.this,
                android.R.layout.simple_list_item_1, makes);
        spMake.setAdapter(adap);

    }

    /**
     * Posts the current make and year to getModels and, on success, rebuilds the model spinner as
     * the placeholder followed by the returned names in server order. The list field is replaced
     * before the request and filled in the callback, and if parsing fails the spinner keeps
     * whatever adapter it had. When a progress dialog was created, it is dismissed on both success
     * and error, after parsing.
     */
    private void getModels() {
        model = new ArrayList<>();

        final ProgressDialog dialogL = Utility.GetProcessDialog(AddVehicles.this);

        if (dialogL != null)
            dialogL.show();

        JSONObject params = new JSONObject();

        try {
            params.put("ent_make", make);
            params.put("ent_year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getResources().getString(R.string.url) + "getModels", params, new OkHttpRequestObject.JsonRequestCallback() {

            @Override
            public void onSuccess(String response) {
                Utility.printLog("Models  " + response);

                try {
                    JSONObject jsonObj = new JSONObject(response);

                    JSONArray jsonArray = new JSONArray(jsonObj.getString("vehicleModels"));
                    model.add("Models");

                    // Index i runs from 1 to length and reads i - 1, so every array element is
                    // appended once, in its original order, after the placeholder.
                    for (int i = 1; i <= jsonArray.length(); i++) {
                        model.add(jsonArray.get(i - 1).toString());

                    }

                    spModel.setOnItemSelectedListener(AddVehicles.this);

                    ArrayAdapter<String> adap1 = new ArrayAdapter<>(AddVehicles.this,
                            android.R.layout.simple_list_item_1, model);
                    spModel.setAdapter(adap1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (dialogL != null) {
                    dialogL.dismiss();
                }
            }

            @Override
            public void onError(String error) {

                if (dialogL != null) {
                    dialogL.dismiss();
                }
            }
        });
    }

    //============================
    // Get Makes
    //============================
    private void getMakes() {
        // Same flow as getModels, but keyed only by the selected year. The new list replaces the
        // make spinner's adapter, with "Makes" at position 0.
        makes = new ArrayList<>();

        final ProgressDialog dialogL = Utility.GetProcessDialog(AddVehicles.this);

        if (dialogL != null) {
            dialogL.show();
        }

        JSONObject params = new JSONObject();

        try {
            params.put("ent_year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        OkHttpRequestObject.postRequest(getResources().getString(R.string.url) + "getMakes", params, new OkHttpRequestObject.JsonRequestCallback() {

            @Override
            public void onSuccess(String response) {
                Utility.printLog("Makes  " + response);

                try {
                    JSONObject jsonObj = new JSONObject(response);

                    JSONArray jsonArray = new JSONArray(jsonObj.getString("vehicleMakes"));
                    makes.add("Makes");

                    for (int i = 1; i <= jsonArray.length(); i++) {
                        makes.add(jsonArray.get(i - 1).toString());

                    }

                    spMake.setOnItemSelectedListener(AddVehicles.this);
                    ArrayAdapter<String> adap = new ArrayAdapter<>(AddVehicles.this,
                            android.R.layout.simple_list_item_1, makes);
                    spMake.setAdapter(adap);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (dialogL != null) {
                    dialogL.dismiss();
                }
            }

            @Override
            public void onError(String error) {

                if (dialogL != null) {
                    dialogL.dismiss();
                }
            }
        });
    }

    /**
     * Starts or restarts the whole chain. It clears all three selection flags and sends a year
     * request, and it resets the make and model spinners to their placeholders in the same call
     * rather than in the response callback.
     */
    private void getYears() {
        byear = false;
        bmake = false;
        bmodel = false;

        years = new ArrayList<>();

        final ProgressDialog dialogL = Utility.GetProcessDialog(AddVehicles.this);

        if (dialogL != null) {
            dialogL.show();
        }

        JSONObject params = new JSONObject();

        try {
            params.put("ent_submit", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        OkHttpRequestObject.postRequest(getResources().getString(R.string.url) + "getYears", params, new OkHttpRequestObject.JsonRequestCallback() {

            @Override
            public void onSuccess(String response) {
                Utility.printLog("Years  " + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    JSONArray jsonArray = new JSONArray(jsonObj.getString("vehicleYears"));

                    years.add("Years");

                    // Years are added in reverse of server order. For example, a response of
                    // [2015, 2016, 2017] yields Years, 2017, 2016, 2015, so the last year in the
                    // array is listed first.
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        years.add(jsonArray.get(i).toString());

                    }

                    spYear.setOnItemSelectedListener(AddVehicles.this);

                    ArrayAdapter<String> arrayadapter = new ArrayAdapter<>(AddVehicles.this,
                            android.R.layout.simple_list_item_1, years);
                    spYear.setAdapter(arrayadapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (dialogL != null) {
                    dialogL.dismiss();
                }
            }

            @Override
            public void onError(String error) {

                if (dialogL != null) {
                    dialogL.dismiss();
                }
            }
        });

        setModelTitle();
        setMakeTitle();
    }


    /**
     * Validates manual mode. The year still has to come from the spinner, while make, model and
     * colour only need non-empty text. The first failing check shows its message and stops, so at
     * most one error appears per tap.
     */
    private boolean validateFields() {

        if (!byear) {  // check year selected or not
            showAlert("Please enter a year");
            return false;
        }

        if (etMake.getText().toString().isEmpty()) { // check make is empty or not

            etMake.setError(getResources().getString(R.string.entry_make));
            return false;
        }
        if (etModel.getText().toString().isEmpty()) { // check model is empty or not

            etModel.setError(getResources().getString(R.string.entry_model));
            return false;
        }
        if (etColor.getText().toString().isEmpty()) { // check color is empty or not

            etColor.setError(getResources().getString(R.string.entry_colour));
            return false;
        }
        return true;
    }


    private void showAlert(String err) {
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(AddVehicles.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertdialog.setTitle(getResources().getString(R.string.alert));
        alertdialog.setMessage(err).setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        AlertDialog alert = alertdialog.create();
        alert.show();
    }

    /**
     * Gathers the four values from the controls of the current mode and posts them, with the
     * session token and device id, to addMakeModel. In both modes the year comes from the year
     * spinner; only make and model switch between spinners and text fields. Callers run
     * checkEntery or validateFields first, and both require a real year to be selected.
     */
    private void addVehicle() {

        if (manAuto) {

            year = spYear.getSelectedItem().toString();
            make = spMake.getSelectedItem().toString();
            mod = spModel.getSelectedItem().toString();
            color = etColor.getText().toString();

        } else {

            year = spYear.getSelectedItem().toString();
            make = etMake.getText().toString();
            mod = etModel.getText().toString();
            color = etColor.getText().toString();

        }

        JSONObject params = new JSONObject();

        try {
            params.put("ent_model", mod);
            params.put("ent_dev_id", session.getDeviceId());
            params.put("ent_sess_token", session.getSessionToken());
            params.put("ent_make", make);
            params.put("ent_color", color);
            params.put("ent_year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpRequestObject.postRequest(getResources().getString(R.string.url) + "addMakeModel", params, new OkHttpRequestObject.JsonRequestCallback() {

            @Override
            public void onSuccess(String response) {
                Utility.printLog("Add Vehicle  " + response);

                // In the MY_VEHICLE flow, the new vehicle_id and details are broadcast,
                // IS_VEHICLE_ADDED is set and RESULT_OK is returned to the caller. If the response
                // lacks vehicle_id, the broadcast is skipped, but the flag, the result and finish
                // still happen.
                if (fromMyVehicles) {
                    try {
                        JSONObject jsonobj = new JSONObject(response);
                        String vehicle_id = jsonobj.getString("vehicle_id");
                        Intent i = new Intent("com.pinkdriver.passenger.push");
                        i.putExtra("VEH_KEY", vehicle_id);
                        i.putExtra("VEH_MODEL", mod);
                        i.putExtra("VEH_MAKE", make);
                        i.putExtra("VEH_COLOR", color);
                        i.putExtra("VEH_YEAR", year);
                        sendBroadcast(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    VariableConstants.IS_VEHICLE_ADDED = true;
                    Intent resultIntent = new Intent();
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    // Otherwise the flow continues to MainActivity with a slide transition, the
                    // same path the skip button takes.
                    Intent intent = new Intent(AddVehicles.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }

            // A failed request leaves the screen open and shows no message.
            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Position 0 always holds the placeholder, so only a higher position counts as a choice.
     * Picking a year fetches makes, and picking a make fetches models. Going back to the
     * placeholder after a real choice resets the dependent spinner to its placeholder and clears
     * that flag.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.sp_make:

                if (position != 0) {
                    make = parent.getItemAtPosition(position).toString();
                    bmake = true;
                    getModels();
                } else {
                    if (bmake) {
                        setModelTitle();
                        bmake = false;
                    }
                }


                break;
            case R.id.sp_model:

                if (position != 0) {
                    mod = parent.getItemAtPosition(position).toString();
                    bmodel = true;
                } else bmodel = false;


                break;

            case R.id.sp_year:
                if (position != 0) {
                    year = parent.getItemAtPosition(position).toString();
                    byear = true;
                    getMakes();
                } else {
                    if (byear) {
                        // This branch directly resets only the make spinner; it does not rebuild
                        // the model list itself.
                        setMakeTitle();
                        byear = false;
                    }
                }


                break;
        }

    }

    /**
     * Validates spinner mode, checking year, make, model and then colour text in that order. The
     * first one missing shows an alert or a field error and returns false.
     */
    private boolean checkEntery() {
        if (!byear) {
            showAlert("Please enter a Year");
            return false;
        } else if (!bmake) {
            showAlert("Please enter the Make");
            return false;
        } else if (!bmodel) {
            showAlert("Please enter a Model");
            return false;
        } else if (etColor.getText().toString().isEmpty()) {
            etColor.setError(getResources().getString(R.string.entry_colour));
            return false;
        }
        return true;

    }

    /**
     * Toggles modes based on the current manAuto value. Switching to manual only swaps which
     * controls are visible and relabels the button, leaving typed text and spinner choices as they
     * were. Switching back empties both dependent spinners and calls getYears, which clears every
     * flag and reloads the years, so the user starts the chain again.
     */
    public void makeChange() {
        ArrayAdapter<String> adap;
        if (manAuto) {
            btnAddManually.setText("Automatic");
            spMake.setVisibility(View.INVISIBLE);
            spModel.setVisibility(View.INVISIBLE);
            etMake.setVisibility(View.VISIBLE);
            etModel.setVisibility(View.VISIBLE);

            manAuto = false;
        } else {

            btnAddManually.setText("Add Manually");
            spMake.setVisibility(View.VISIBLE);
            spModel.setVisibility(View.VISIBLE);
            etMake.setVisibility(View.INVISIBLE);
            etModel.setVisibility(View.INVISIBLE);

            adap = new ArrayAdapter<String>(AddVehicles.this, android.R.layout.simple_list_item_1, new String[0]);
            spModel.setAdapter(adap);
            adap = new ArrayAdapter<String>(AddVehicles.this, android.R.layout.simple_list_item_1, new String[0]);
            spMake.setAdapter(adap);
            getYears();
            manAuto = true;
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.i("Spinner2", "onItemSelected: " + parent.getId());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.add_man_auto:
                makeChange();
                break;


            // The validator has to match the mode, because addVehicle reads make and model from
            // the controls of that same mode.
            case R.id.add_vehicle:
                if (manAuto) {
                    if (checkEntery())
                        addVehicle();
                } else {
                    if (validateFields())
                        addVehicle();
                }

                break;
            // The button with id monthly acts as skip: it goes straight to MainActivity without
            // adding a vehicle.
            case R.id.monthly:
                Intent intent = new Intent(AddVehicles.this, MainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
