/*
 * Collects a payment card either typed in or scanned with card.io, checks it locally with Stripe's
 * Card, turns it into a Stripe token, and posts that token to the backend "addCard" endpoint,
 * finishing with RESULT_OK when the server accepts it. The spinner positions month_pointer and
 * year_pointer are shared state: the spinner listeners and the scan result write them, and the
 * add-button handler reads them to build the expiry. access_token is written in the Stripe success
 * callback and then read by BackGroundAddCard. intialize must run before cardIntializer, because
 * the latter attaches adapters to the spinners the former looks up.
 */
package com.teltelix.passenger.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pinkdriver.passenger.R;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back icon, the root layout and the add button, telling
 * them apart by view id in onClick.
 */
public class AddCardActivity extends AppCompatActivity implements View.OnClickListener
{

    private EditText year_man;
    private EditText month_man;
    private EditText cvc_man;
    private EditText card_man;

    private Spinner month_spinner;
    private Spinner year_spinner;

    /**
     * Index 0 of each list holds a prompt string, so the month at spinner position p is p, and
     * year position 1 is the current year.
     */
    private List<String> month;
    private List<String> year;

    /**
     * Stripe token id, set in the token success callback and sent as ent_token by
     * BackGroundAddCard.
     */
    String access_token;

    /**
     * Inclusive range of years offered in the year spinner, also used to reject scanned expiry
     * years that have no spinner entry.
     */
    private int startyy;
    private int stopyy;

    /**
     * Selected spinner positions; 0 means the prompt is still showing, which validateManualEntry
     * rejects.
     */
    private int month_pointer;
    private int year_pointer;

    SessionManager sessionManager;

    /**
     * addingCardDialog covers Stripe tokenization, while dialogL covers the backend call.
     */
    private ProgressDialog addingCardDialog;
    private ArrayAdapter<String> yearDataAdapter;
    ProgressDialog dialogL;


    @Override
    protected void onResume()
    {
        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_add_card);

            intialize();
            cardIntializer();


            // Built here but only shown once saveCreditCard starts tokenizing.
            addingCardDialog = Utility.GetProcessDialogNew(this, getString(R.string.addingcarddetails));
    }

    private void cardIntializer()
    {
        month = new ArrayList<>();
        year  = new ArrayList<>();
        // Always true here because the lists were just created; the guard only matters if they
        // were ever reused.
        if(month.size()==0) {
            month.add(getString(R.string.select));
            for (int i = 1; i <= 12; i++) {
                month.add(i + "");
            }
        }

        // If getYear returns Y, the list becomes the prompt followed by Y through Y+20, which is
        // 21 years, so position 1 is Y and position 21 is Y+20.
        startyy = getYear();
        stopyy = startyy + 20;

        if(year.size()==0)
        {
            year.add(getString(R.string.select_year));
            for(int i = startyy ; i <= stopyy ; i++)
            {
                year.add(i+"");
                Log.d("year_of_date","\t"+i);
            }
        }


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, month);


        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        month_spinner.setAdapter(dataAdapter);

        yearDataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, year);


        yearDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        year_spinner.setAdapter(yearDataAdapter);

        // Only records the position; since the prompt sits at 0, choosing "7" stores 7.
        month_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                month_pointer = position;
                Log.d("month_selected","month position "+position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        year_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                year_pointer = position;
                Log.d("month_selected","date position "+position);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Formats the current time with "yyyy" in Locale.US so the digits are ASCII and parse cleanly
     * as an int.
     */
    private int getYear()
    {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.US);
        String strDate = sdf.format(calendar.getTime());
        Log.d("year_of_date",strDate);
        System.out.println(strDate);
        return Integer.parseInt(strDate);
    }

    private void intialize()
    {


        Utility.setStatusBarColor(this);

        AppCompatImageView backbutton_IV = (AppCompatImageView) findViewById(R.id.backbutton_IV);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);

        Button add_button = (Button) findViewById(R.id.add_button);


        card_man = (EditText) findViewById(R.id.card_man);

        cvc_man = (EditText) findViewById(R.id.cvc_man);

        month_man = (EditText) findViewById(R.id.month_man);

        year_man = (EditText)findViewById(R.id.year_man);

        TextView title = (TextView) findViewById(R.id.title);

        title.setText(getString(R.string.card_payment));

        month_spinner = (Spinner) findViewById(R.id.month_spinner);

        year_spinner = (Spinner) findViewById(R.id.year_spinner);

        sessionManager = new SessionManager(this);


        backbutton_IV.setOnClickListener(this);
        rl.setOnClickListener(this);
        add_button.setOnClickListener(this);
        Utility.setLanguageSupport(this);

        // Mirrors the back arrow horizontally for Arabic so it points the right-to-left way.
        if(sessionManager.getLanguageCode().equals("ar"))
        {
            backbutton_IV.setScaleX(-1);
        }

        Utility.setTypefaceMuliRegular(this,title);


    }

    @Override
    public void onClick(View v)
    {
        // The back icon and the root layout both close the screen with the same slide transition
        // used by onBackPressed.
        if(v.getId()==R.id.backbutton_IV)
        {
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
        if(v.getId()==R.id.rl)
        {
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

        }
        if(v.getId()==R.id.add_button)
        {
            // On failure the generic card_not_valid alert is shown, whichever field was missing.
            if(validateManualEntry())
            {
                String MNY_MAN = month_man.getText().toString().trim();

                String YEA_MAN = year_man.getText().toString().trim();
                if(MNY_MAN.length()==1)
                {
                    MNY_MAN = "0"+MNY_MAN;
                }

                if(YEA_MAN.length()==4)
                {
                    YEA_MAN = YEA_MAN.substring(2);
                }
                String card_num = card_man.getText().toString().trim();

                // Drops every non-digit, so "4242 4242-4242 4242" becomes 16 digits.
                String cc_num = card_num.replaceAll("\\D", "");

                Utility.printLog("card number in addcard length="+cc_num.length());


                cc_num =cc_num.replace(" ","");

                String cvc = cvc_man.getText().toString().trim();

                // The expiry comes from the spinner lists. For example, month_pointer 3 gives "3"
                // and year_pointer 1 gives the four-digit current year.
                saveCreditCard(cc_num,month.get(month_pointer),year.get(year_pointer),cvc);



            }
            else {
                Utility.ShowAlert(getResources().getString(R.string.card_not_valid),this);
            }
        }

    }
    /**
     * Checks only that fields are present, returning false at the first empty one; the number's
     * format is checked later by Card.validateCard.
     */
    private boolean validateManualEntry() {
        if(card_man.getText().toString().isEmpty())
        {
            return false;
        }
        else if(month_pointer == 0)
        {
            return false;

        }
        else if(year_pointer==0)
        {
            return false;

        }
        else if(cvc_man.getText().toString().isEmpty())
        {
            return false;
        }

        return true;
    }


    /**
     * Asks the scanner to require expiry and CVV, skip the postal code and hide its own
     * manual-entry option; the result comes back in onActivityResult.
     */
    public void onScanPress(View v) {
        Intent intent = new Intent(this, CardIOActivity.class);

        // customize these values to suit your needs.
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        intent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY,true);

        // The request code is only used within this activity.
        startActivityForResult(intent, 100);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Does not look at requestCode or resultCode; any result carrying the scan extra is
        // applied.
        if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT))
        {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);


            // Spaces are stripped from the formatted number so the field holds digits only.
            card_man.setText(scanResult.getFormattedCardNumber().replace(" ",""));

            Utility.printLog("card details scanned");

            // An expiry of 0 means none was captured. Otherwise month m maps directly to spinner
            // position m because of the prompt at 0, so 7 selects "7".
            if(scanResult.expiryMonth!=0)
            {
                month_man.setText(scanResult.expiryMonth+"");
                month_pointer = scanResult.expiryMonth;
                month_spinner.setSelection(month_pointer);


            }

            if(scanResult.expiryYear!=0)
            {
                // A year outside startyy..stopyy has no list entry and indexOf would give -1, so
                // it is refused with a toast and year_pointer keeps its old value.
                if(scanResult.expiryYear>stopyy||scanResult.expiryYear<startyy)
                {
                    Toast.makeText(this, ""+getString(R.string.invalid_year), Toast.LENGTH_SHORT).show();
                }
                else {
                    year_man.setText(scanResult.expiryYear + "");
                    // The list holds strings, so the year is looked up as text; Y+2 is found at
                    // position 3.
                    year_pointer = year.indexOf(scanResult.expiryYear + "");
                    year_spinner.setSelection(year_pointer);

                }
                Log.d("year_pointer",year_pointer+" expiryYear "+scanResult.expiryYear);



            }
            // cvv is null when the scanner did not capture one, which leaves the field as it was.
            if(scanResult.cvv!=null)
            {
                cvc_man.setText(scanResult.cvv);
            }



        }
    }

    public void saveCreditCard(String cc_num, String expiryMonth, String expiryYear, String cvc)
    {
        // The parses cannot meet the prompt strings when called from onClick, because
        // validateManualEntry has already rejected position 0.
        Card card = new Card(cc_num, Integer.parseInt(expiryMonth), Integer.parseInt(expiryYear), cvc);


        // Local validation runs before any network use; if it fails, the card_error alert is shown
        // and no token is requested.
        if(card.validateCard())
        {
            addingCardDialog.show();
            Stripe stripe = new Stripe();
            // Tokenization is asynchronous, uses the publishable key stored in the session, and
            // reports back through one of the two callbacks.
            stripe.createToken(card,sessionManager.getStripeKey(), new TokenCallback()
            {


                public void onSuccess(Token token)
                {
                    // The token is stored before the backend call, which only happens when a
                    // network is available; otherwise a connectivity alert is shown.
                    access_token = token.getId();
                    addingCardDialog.dismiss();
                    if(Utility.isNetworkAvailable(AddCardActivity.this))
                        BackGroundAddCard();
                    else
                        Utility.ShowAlert(getResources().getString(R.string.err_msg_connectivity_issue), AddCardActivity.this);


                }


                public void onError(Exception error)
                {

                    // Shows Stripe's message and closes the progress dialog, so the user can
                    // correct the card and try again.
                    Toast.makeText(AddCardActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    addingCardDialog.dismiss();

                }


            });

        }
        else
        {
            Utility.ShowAlert(getResources().getString(R.string.card_error),this);
        }


    }
    /**
     * Uses the same exit transition as the back icon.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

    }

    private void BackGroundAddCard()
    {
        // Cancelable, so the user can dismiss it while the request is still running.
        dialogL = Utility.GetProcessDialogNew(this, getResources().getString(R.string.updating));
        dialogL.setCancelable(true);
        if (dialogL != null) {
            dialogL.show();
        }

        // The payload is session token, device id, Stripe token and current GMT time, posted to
        // the "url" string resource plus "addCard". A JSONException is only logged, and the
        // request is still sent with whichever fields were added.
        JSONObject jsonObject = new JSONObject();

        try {
            SessionManager session = new SessionManager(AddCardActivity.this);
            Utility utility = new Utility();
            String currentGmtTime = utility.getCurrentGmtTime();
            //add paras
            jsonObject.put("ent_sess_token", session.getSessionToken());
            jsonObject.put("ent_dev_id", session.getDeviceId());
            jsonObject.put("ent_token",access_token);
            jsonObject.put("ent_date_time", currentGmtTime);


            Utility.printLog("paras to otp " + jsonObject.names());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //making the okhttp call

        OkHttpRequestObject.postRequest(getString(R.string.url)+"addCard", jsonObject, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                Utility.printLog("success for updated the addCard   " + result);
                if (dialogL != null) {
                    dialogL.dismiss();
                }
                try {

                    // A null body is treated as a connectivity problem.
                    if (result != null) {

                        JSONObject jobj = new JSONObject(result);

                        // The response must contain both errFlag and errMsg; if either is missing,
                        // a JSONException is only logged and the screen stays open.
                        String Errflag = jobj.getString("errFlag");

                        String ErrMsg = jobj.getString("errMsg");


                        // "0" means success: the caller receives RESULT_OK and the screen closes.
                        // Any other flag shows the server's errMsg.
                        if (Errflag.equals("0"))
                        {
                            setResult(RESULT_OK);
                            finish();
                            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                        }

                        else {

                            Utility.ShowAlert(ErrMsg,AddCardActivity.this);
                        }

                    } else {
                        Utility.showToast(AddCardActivity.this, AddCardActivity.this.getResources().getString(R.string.err_msg_connectivity_issue));
                    }

                } catch (JSONException e) {
                    Utility.printLog("Error "+e.getMessage());
                    e.printStackTrace();

                }

            }

            @Override
            public void onError(String error) {
                // Any transport failure closes the dialog and shows the generic connectivity
                // toast, with no retry.
                if (dialogL != null) {
                    dialogL.dismiss();
                }
                Utility.showToast(AddCardActivity.this, AddCardActivity.this.getResources().getString(R.string.err_msg_connectivity_issue));
            }
        });

    }
}
