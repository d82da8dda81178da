/*
 * Shows the receipt for a finished trip and collects the passenger's rating. onCreate reads the
 * invoice JSON from the launching intent, parses it with Gson, and hands it to showInvoice.
 * showInvoice fills the driver, car, date, distance, duration and fare views, loads the driver
 * photo through a Picasso Target that crops it to a circle, and wires the listeners. The rating
 * bar switches between a compliment panel with a submit button and an issues panel that getIssues
 * fills from the "helptext" endpoint. The fields ratings, previousView, totalCount and
 * rightArrowImages carry state between the rating listener, the issue-row click handlers and the
 * submit button.
 */
package com.teltelix.passenger.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.HelpedTextArrayClass;
import com.teltelix.passenger.pojo.InvoiceResponse;
import com.teltelix.passenger.pojo.NeedHelpPojo;
import com.teltelix.passenger.pojo.Support_childs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the six compliment chips and the receipt card, and
 * onClick tells them apart by view id.
 */
public class InvoiceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Session store that supplies the sid, language, booking id, token, device id and distance
     * unit, and that receives the appointment date in showInvoice.
     */
    SessionManager session;

    // Raw invoice json, passed on to the receipt dialog
    private String invoiceJson;
    private TextView subTitle;
    private Utility utility;

    //To store ratings
    private float ratings =5;
    /**
     * Holds the issue category rows and, directly after an expanded category, that category's
     * child rows. While nothing is expanded, category i sits at index i, and the expand logic
     * relies on this.
     */
    private LinearLayout ll_invoice_issues_parent;
    /**
     * Child rows are inflated against this layout for their layout params but are added to
     * ll_invoice_issues_parent. It is only emptied here, when the rating drops.
     */
    private LinearLayout ll_invoice_issues_child;
    // Previous tapped view
    private int previousView=0;
    // Previous related views total count
    private int totalCount=0;
    /**
     * Arrow icons passed to Utility.resetAll before one category's arrow is switched to the up
     * icon. It is filled in getIssues and emptied when the rating drops to 2 or less.
     */
    private ArrayList<ImageView> rightArrowImages = new ArrayList<>();

    /**
     * Spinner over the issues panel, shown when getIssues starts and hidden when a non-null result
     * or an error comes back.
     */
    private ProgressBar pb_invoice_less_rating;
    /**
     * Wrapper of the free-text field tied to the "other" chip. Its text is added in brackets to
     * the positive review, and onPause and onClick use its window token for the keyboard.
     */
    private TextInputLayout til_invoice_other;
    /**
     * Compliment chips. Their selected state, toggled in onClick, decides which labels go into the
     * submitted review.
     */
    private TextView service_button;
    /**
     * The pickup, comfort and quality labels are replaced in showInvoice depending on the towing
     * status, so the text that gets sent follows that choice.
     */
    private TextView pickup_button,comfort_button,other_button,driving_button,quality_button;
    /**
     * Create method of this activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        // The session has to exist before showInvoice runs, because showInvoice stores the
        // appointment date and reads the distance unit through it.
        session = new SessionManager(this);
        /**
         * to get Progress dialog.
         * */
        Utility.GetProcessDialogNew(this, getResources().getString(R.string.enter_into_application)).setCancelable(false);


        Bundle bundle = getIntent().getExtras();
        // Only with INVOICE_DATA is the screen filled. Without it (or without any extras) the
        // layout keeps its defaults and invoiceJson stays null.
        if (bundle != null && bundle.containsKey("INVOICE_DATA"))
        {
            // invoice data
           String data = bundle.getString("INVOICE_DATA");
            invoiceJson = data;
            // The same raw string is kept in invoiceJson so the receipt dialog can parse it on its
            // own.
            InvoiceResponse invoiceResponse =  new Gson().fromJson(data, InvoiceResponse.class);
                Utility.printLog("invoice data 0"+data);
                showInvoice(invoiceResponse);
            }
        // Resets a static counter on HomePageFragment whatever the intent carried, including when
        // no invoice is shown.
        HomePageFragment.distMatrixCount=0;
        }
    /***
     * Fills the invoice screen from the given response
     * */
    public void showInvoice(final InvoiceResponse response)
    {

        Utility.setStatusBarColor(this);
        session.storeAptDate(response.getData().getApptDt());
        // The instance is needed for date formatting, rounding, duration text and review
        // submission. It is created here, so the submit handler depends on showInvoice having run.
        utility = new Utility();
        Utility.printLog("appnt date invoice "+response.getData().getApptDt());
        // Views declared final are captured by the listeners built below, while the chip, panel
        // and issue views are kept in fields because onClick and getIssues read them too.
        final TextView tv_invoice_amount = (TextView)findViewById(R.id.tv_invoice_amount);
        final TextView tv_tv_invoice_paid_by = (TextView)findViewById(R.id.tv_tv_invoice_paid_by);
        final RatingBar rb_invoice_rating_bar = (RatingBar)findViewById(R.id.rb_invoice_rating_bar);
        final Button submit_review_btn = (Button)findViewById(R.id.submit_review_btn);
        final TextView tv_invoice_message = (TextView)findViewById(R.id.tv_invoice_message);
        final TextView tv_invoice_date_time = (TextView)findViewById(R.id.tv_invoice_date_time);
        final TextView tv_invoice_distance = (TextView)findViewById(R.id.tv_invoice_distance);
        final TextView tv_invoice_travel_time = (TextView)findViewById(R.id.tv_invoice_travel_time);
        TextView tv_invoice_driver_name = (TextView)findViewById(R.id.tv_invoice_driver_name);
        TextView tv_invoice_car_name = (TextView)findViewById(R.id.tv_invoice_car_name);
            TextView tv_invoice_booked_towing = (TextView)findViewById(R.id.tv_invoice_booked_towing);
        final ImageView iv_invoice_driver_image = (ImageView)findViewById(R.id.iv_invoice_driver_image);
        ll_invoice_issues_parent=(LinearLayout)findViewById(R.id.ll_invoice_issues_parent);
        ll_invoice_issues_child=(LinearLayout)findViewById(R.id.ll_invoice_issues_child);
        subTitle = (TextView)findViewById(R.id.subTitle);
        service_button = (TextView)findViewById(R.id.service_button);
        pickup_button = (TextView)findViewById(R.id.pickup_button);
        driving_button = (TextView)findViewById(R.id.driving_button);
        comfort_button = (TextView)findViewById(R.id.comfort_button);
        quality_button = (TextView)findViewById(R.id.quality_button);
        other_button = (TextView)findViewById(R.id.other_button);

        final ScrollView sv_invoice_less_rating_view = (ScrollView)findViewById(R.id.sv_invoice_less_rating_view);
        pb_invoice_less_rating = (ProgressBar)findViewById(R.id.pb_invoice_less_rating);
        final ProgressBar pb_invoice_image = (ProgressBar)findViewById(R.id.pb_invoice_image);
        final LinearLayout ll_invoice_bestrating = (LinearLayout)findViewById(R.id.ll_invoice_bestrating);
        final EditText et_invoice_other = (EditText)findViewById(R.id.et_invoice_other);
        til_invoice_other = (TextInputLayout) findViewById(R.id.til_invoice_other);
        CardView cv_receipt_detail_layout= (CardView) findViewById(R.id.cv_receipt_detail_layout);

        Utility.setTypefaceHindSemiBold(this, tv_invoice_amount);
        Utility.setTypefaceHindSemiBold(this, submit_review_btn);
        Utility.setTypefaceMuliRegular(this, tv_invoice_date_time);
        Utility.setTypefaceMuliRegular(this, tv_invoice_car_name);
        Utility.setTypefaceHindSemiBold(this, tv_invoice_message);
        Utility.setTypefaceHindSemiBold(this, tv_invoice_driver_name);
        Utility.setTypefaceHindSemiBold(this, tv_tv_invoice_paid_by);
        Utility.setTypefaceHindSemiBold(this, subTitle);
        Utility.setTypefaceHindMedium(this, tv_invoice_distance);
        Utility.setTypefaceHindMedium(this, tv_invoice_travel_time);
        Utility.setTypefaceHindMedium(this, pickup_button);
        Utility.setTypefaceHindMedium(this, service_button);
        Utility.setTypefaceHindMedium(this, driving_button);
        Utility.setTypefaceHindMedium(this, comfort_button);
        Utility.setTypefaceHindMedium(this, quality_button);
        Utility.setTypefaceHindMedium(this, other_button);
        Utility.setTypefaceHindMedium(this, et_invoice_other);



        // The driver name is the first and last name joined by a single space.
        tv_invoice_driver_name.setText(response.getData().getfName() + " " + response.getData().getlName());

        // Make and model each stay empty when they are null, empty or the placeholder "No Make" /
        // "No Model" in any case. For example, make "toyota" with model "Corolla" shows "TOYOTA |
        // Corolla", and a missing make with model "Corolla" shows " | Corolla".
        String car_make = "";
        String car_model = "";

        if (response.getData().getMake() != null && !response.getData().getMake().equalsIgnoreCase("No Make") && !response.getData().getMake().isEmpty()) {
            car_make = response.getData().getMake().toUpperCase();
        }

        if (response.getData().getModel() != null && !response.getData().getModel().equalsIgnoreCase("No Model") && !response.getData().getModel().isEmpty()) {
            car_model = " | " + response.getData().getModel();
        }

        tv_invoice_car_name.setText(car_make + car_model);


        tv_invoice_date_time.setText(utility.receiptTimeFormat(response.getData().getApptDt()));

        // Distance is shown only when present and non-empty. It is parsed as a double, rounded by
        // utility.round and followed by the session's distance unit, and text that is not numeric
        // throws NumberFormatException.
        if (response.getData().getInvoice().getDis() != null && !(response.getData().getInvoice().getDis()).equals("")) {
            tv_invoice_distance.setText(utility.round(Double.parseDouble(response.getData().getInvoice().getDis())) + " " + session.getDistanceParam());
        }
        // Duration has to parse as an int before getDurationString turns it into display text. An
        // empty or null value leaves the layout's default text.
        if (response.getData().getInvoice().getDur() != null && !(response.getData().getInvoice().getDur()).equals("")) {
            tv_invoice_travel_time.setText(utility.getDurationString(Integer.parseInt(response.getData().getInvoice().getDur())));
        }


        // The Target is stored as the view's tag so the view keeps a strong reference to it.
        // Picasso holds targets only weakly, so an unreferenced target could be collected before
        // the image arrives.
        iv_invoice_driver_image.setTag(setTarget(iv_invoice_driver_image, pb_invoice_image));
               Picasso.with(this).load(response.getData().getpPic()).into((Target) iv_invoice_driver_image.getTag());
                Utility.printLog("driver profile image invoie "+response.getData().getpPic());

        // Pay type "2" shows the cash collected when it is a positive number and otherwise the
        // invoice amount. Any other pay type shows the card deduction when positive, otherwise the
        // amount, and only that last case reveals the paid-by line. For example, pay type "1" with
        // card deduct "0" shows the amount plus paid-by. An empty string skips parsing because the
        // empty check runs first.
        if (response.getData().getInvoice().getPayType().equals("2"))
        {
            if(!(response.getData().getInvoice().getCashCollected()).equals("") && Double.parseDouble(response.getData().getInvoice().getCashCollected())>0)
            {
                Utility.setCurrencyDirection(tv_invoice_amount,this,utility.round(Double.parseDouble(response.getData().getInvoice().getCashCollected())));
            }else
            {
                Utility.setCurrencyDirection(tv_invoice_amount,this,utility.round(Double.parseDouble(response.getData().getInvoice().getAmount())));
            }
        }
        else
        {
            if(!(response.getData().getInvoice().getCardDeduct()).equals("") && Double.parseDouble(response.getData().getInvoice().getCardDeduct())>0)
            {
                Utility.setCurrencyDirection(tv_invoice_amount,this,utility.round(Double.parseDouble(response.getData().getInvoice().getCardDeduct())));
            }
            else
            {
                Utility.setCurrencyDirection(tv_invoice_amount,this,utility.round(Double.parseDouble(response.getData().getInvoice().getAmount())));
                tv_tv_invoice_paid_by.setVisibility(View.VISIBLE);
            }
        }


        // All six chips and the receipt card go through the activity's onClick.
        service_button.setOnClickListener(this);
        pickup_button.setOnClickListener(this);
        driving_button.setOnClickListener(this);
        comfort_button.setOnClickListener(this);
        quality_button.setOnClickListener(this);
        other_button.setOnClickListener(this);
        cv_receipt_detail_layout.setOnClickListener(this);

        // Acts on crossings of the 2-star line by comparing the new rating with the old value
        // still held in ratings, which starts at 5. Rising above 2 shows the compliment panel.
        // Falling to 2 or less clears the issue list and its expand state and fetches the issues
        // again. For example, 4 to 3 only keeps submit visible, 3 to 2 fetches issues, and 2 to 1
        // hides submit without refetching.
        rb_invoice_rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Utility.printLog("rating rates in rating bar on change" + ratingBar.getRating());
                if (ratingBar.getRating() > 2) {

                    submit_review_btn.setVisibility(View.VISIBLE);

                    if (ratings <= 2)
                    {
                        ll_invoice_bestrating.setVisibility(View.VISIBLE);
                        sv_invoice_less_rating_view.setVisibility(View.GONE);
                        subTitle.setText(getString(R.string.star_rating_highly_satisfied));
                    }
                }
                else
                {
                    submit_review_btn.setVisibility(View.GONE);
                    if (ratings > 2)
                    {
                        // Cleared before the refetch so that rows, arrows, previousView and
                        // totalCount left from an earlier list cannot point at positions in the
                        // new one.
                        rightArrowImages.clear();
                        ll_invoice_issues_parent.removeAllViews();
                        ll_invoice_issues_child.removeAllViews();
                        previousView = 0;
                        totalCount = 0;
                        ll_invoice_bestrating.setVisibility(View.GONE);
                        sv_invoice_less_rating_view.setVisibility(View.VISIBLE);
                        subTitle.setText(getString(R.string.whats_wrong));
                        // Offline, the issues panel stays empty and only a toast explains why.
                        if (Utility.isNetworkAvailable(InvoiceActivity.this))
                            getIssues();
                        else
                            Utility.showToast(InvoiceActivity.this, getString(R.string.cannot_connect_to_internet));
                    }
                }
                    // Updated only after the comparisons above have used the previous value.
                    ratings = ratingBar.getRating();
            }
        });

        // Joins the labels of the selected chips with commas. Each label after the service label
        // gets a comma in front even when service is not selected, so pickup and comfort alone
        // give a string that starts with a comma, while service alone has none. The "other" chip
        // adds the free text in brackets after its label.
        submit_review_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ratings holds 5 until the bar changes and then the bar's value, so this branch
                // refuses only a bar set to zero.
                if (ratings!=0) {
                    String positiveReview = "";
                    if (service_button.isSelected()) {

                        positiveReview = service_button.getText().toString();
                    }
                    if (pickup_button.isSelected()) {
                        positiveReview = positiveReview + "," + pickup_button.getText().toString();
                    }
                    if (driving_button.isSelected()) {

                        positiveReview = positiveReview + "," + driving_button.getText().toString();
                    }
                    if (comfort_button.isSelected()) {

                        positiveReview = positiveReview + "," + comfort_button.getText().toString();
                    }
                    if (quality_button.isSelected()) {
                        positiveReview = positiveReview + "," + quality_button.getText().toString();
                    }
                    if (other_button.isSelected()) {
                        positiveReview = positiveReview + "," + other_button.getText().toString() + "(" + et_invoice_other.getText().toString() + ")";
                    }

                    Utility.printLog("positive feedback review s  " + positiveReview);
                    // Only the rating and the positive review carry values here, and the remaining
                    // positional arguments are passed as empty strings.
                    utility.submitReviewAndRating(InvoiceActivity.this, ratings, "", "", positiveReview, "", "");
                }
                else
                {
                    Toast.makeText(InvoiceActivity.this, ""+getString(R.string.please_rate_app),Toast.LENGTH_SHORT).show();
                }

            }
        });


            // Towing status "2" switches the service line, the message and three chip labels to
            // towing wording, and any other value uses the taxi wording. These labels are what the
            // submit handler sends.
            if(response.getData().getTowingStatus().equals("2"))
            {
                tv_invoice_booked_towing.setText(getString(R.string.towing_service_booked));
                tv_invoice_message.setText(getString(R.string.youjourneyends));
                pickup_button.setText(getString(R.string.on_time));
                comfort_button.setText(getString(R.string.communication));
                quality_button.setText(getString(R.string.professionalism));
            }
            else {
                tv_invoice_booked_towing.setText(getString(R.string.taxi_service_booked));
                tv_invoice_message.setText(getString(R.string.thanks_for_your_ride));
                pickup_button.setText(getString(R.string.pickup_point));
                comfort_button.setText(getString(R.string.cleanliness));
                quality_button.setText(getString(R.string.quality_of_service));
            }
        }
    /***
     * set the driver image in trip completed
     * */
    public Target setTarget(final ImageView imageView, final ProgressBar driverImageProgressbarOnInvoice)
    {
        // showInvoice keeps the returned target as the image view's tag for as long as the load
        // runs.
        return new Target()
        {
            // crop the loaded driver image to a circle
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from)
            {
                Utility.printLog("invoice activity setTarget onBitmapLoaded");
                //stop loading invoice driver image after getting bitmap
                driverImageProgressbarOnInvoice.setVisibility(View.GONE);

                // Skips drawing when the activity is closing, because the download can finish
                // after the user has left the screen.
                if(!isFinishing())
                {
                    Utility.printLog("invoice activity setTarget isFinishing");
                    // The output size is taken from the default profile drawable, so the photo
                    // matches the placeholder's dimensions. If that drawable reports a width or
                    // height of 0, the loaded bitmap is never shown.
                    if(getResources().getDrawable(R.drawable.new_profile_default_image).getMinimumWidth()>0 &&
                            getResources().getDrawable(R.drawable.new_profile_default_image).getMinimumHeight()>0)
                    {
                        Utility.printLog("invoice activity setTarget imageView");
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,getResources().getDrawable(R.drawable.new_profile_default_image).getMinimumWidth(),getResources().getDrawable(R.drawable.new_profile_default_image).getMinimumHeight(),true);
                        // Circle crop: the scaled photo becomes a clamped shader, and a circle of
                        // radius width/2 is painted onto a blank ARGB_8888 bitmap, so pixels
                        // outside the circle stay transparent. For example, a 120x120 placeholder
                        // gives a circle centred at 60,60 with radius 60.
                        Bitmap output = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        Paint paint = new Paint();
                        paint.setShader(shader);
                        paint.setAntiAlias(true);
                        Canvas c = new Canvas(output);
                        c.drawCircle(scaledBitmap.getWidth() / 2, scaledBitmap.getHeight() / 2, scaledBitmap.getWidth() / 2, paint);

                        imageView.setImageBitmap(output);
                    }
                }
            }
            //stop loading invoice driver image after failure for downloading
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // Only the spinner is hidden, and the view keeps whatever image the layout gave
                // it.
                Utility.printLog("erro while downloading image "+errorDrawable);
                driverImageProgressbarOnInvoice.setVisibility(View.GONE);
            }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard that the "other" button forces open, so it does not stay up over the
        // next screen. The field is set only once an invoice is shown.
        if (til_invoice_other != null)
            imm.hideSoftInputFromWindow(til_invoice_other.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {

        // Each chip flips its own selected state, and nothing reads that state until the review is
        // submitted.
        switch (v.getId())
        {
            case R.id.service_button:
                if (service_button.isSelected()) {

                    service_button.setSelected(false);
                } else {
                    service_button.setSelected(true);
                }
                break;

            case R.id.pickup_button:


                if (pickup_button.isSelected()) {

                    pickup_button.setSelected(false);
                } else {
                    pickup_button.setSelected(true);
                }
                break;

            case R.id.driving_button:

                if (driving_button.isSelected()) {
                    driving_button.setSelected(false);
                } else {
                    driving_button.setSelected(true);
                }
                break;

            case R.id.comfort_button:

                if (comfort_button.isSelected()) {
                    comfort_button.setSelected(false);
                } else {
                    comfort_button.setSelected(true);
                }
                break;

            case R.id.quality_button:

                if (quality_button.isSelected()) {
                    quality_button.setSelected(false);
                } else {
                    quality_button.setSelected(true);
                }
                break;

            // Selecting "other" shows its text field and forces the keyboard open. Deselecting
            // hides the field but keeps its text, which is sent only if the chip is selected again
            // before submitting.
            case R.id.other_button:
                if (other_button.isSelected()) {
                    til_invoice_other.setVisibility(View.GONE);
                    other_button.setSelected(false);
                } else {
                    til_invoice_other.setVisibility(View.VISIBLE);
                    other_button.setSelected(true);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(til_invoice_other.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
                break;

            // The card's listener is set only in showInvoice, so the dialog always receives the
            // invoice JSON that was parsed there.
            case R.id.cv_receipt_detail_layout:
                Dialog dailog=new ReceiptDialog(InvoiceActivity.this,invoiceJson);
                // The transparent window background lets the dialog layout's own shape show, and
                // the style sets the window's enter and exit animations.
                dailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dailog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                dailog.show();
                break;

        }
    }

    /***
     * When the rating is 2 or less,
     * fetch the list of issues the user can report
     */
    private void getIssues(){
        pb_invoice_less_rating.setVisibility(View.VISIBLE);

        // The request body carries the session id, language, booking id, session token and device
        // id. The catch only logs, so after a failure the request still goes out with whatever
        // keys were added.
        JSONObject params = new JSONObject();
        try {
            params.put("ent_sid",session.getSid());
            params.put("ent_lan",session.getLanguage());
            params.put("ent_bookingId",session.getBookingId());
            params.put("ent_sess_token",session.getSessionToken());
            params.put("ent_dev_id",session.getDeviceId());
            Utility.printLog("params to help text in invoice" + params);
        } catch (JSONException e) {
            Utility.printLog("params catch reason text " + e);
            e.printStackTrace();
        }

        // Posted to the "helptext" path appended to the base url resource, and both callbacks
        // update the issues panel views directly.
        OkHttpRequestObject.postRequest(getString(R.string.url) + "helptext", params, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                Utility.printLog("result for get issues  " + result);

                if (result != null) {
                    pb_invoice_less_rating.setVisibility(View.GONE);

                    final NeedHelpPojo needHelpPojo = new Gson().fromJson(result, NeedHelpPojo.class);
                    // errFlag "0" builds the list, "1" shows the server's message as a toast, and
                    // any other value changes nothing.
                    switch (needHelpPojo.getErrFlag()) {
                        case "0":
                            if (needHelpPojo.getHelpedTextArray().size() > 0) {

                                final LayoutInflater inflater = LayoutInflater.from(InvoiceActivity.this);
                                // One category row is appended per entry in list order, so before
                                // any expansion category i sits at index i of
                                // ll_invoice_issues_parent.
                                for (int i = 0; i < needHelpPojo.getHelpedTextArray().size(); i++) {
                                    View itemView = inflater.inflate(R.layout.row_issues_parent, ll_invoice_issues_parent, false);
                                    Utility.printLog("tags for need help "+needHelpPojo.getHelpedTextArray().get(i).getTag());

                                    TextView tvIssuesParentTag = (TextView)itemView.findViewById(R.id.tvIssuesParentTag);
                                    final ImageView right_arrow = (ImageView)itemView.findViewById(R.id.right_arrow);
                                    ImageView no_child = (ImageView)itemView.findViewById(R.id.no_child);
                                    RelativeLayout rl_row_mainview = (RelativeLayout)itemView.findViewById(R.id.rl_row_mainview);
                                    if(session.getLanguageCode().equals("en"))
                                    {
                                        Utility.setTypefaceHindSemiBold(InvoiceActivity.this, tvIssuesParentTag);
                                    }
                                    rightArrowImages.clear();
                                    rightArrowImages.add(right_arrow);

                                    // For Arabic the arrow is mirrored horizontally to point the
                                    // right-to-left way.
                                    if (session.getLanguageCode().equals("ar")) {
                                        right_arrow.setScaleX(-1);
                                    }


                                    // A category with no children hides its arrow and shows the
                                    // no-child icon instead, and tapping it takes the direct
                                    // feedback path below.
                                    if (needHelpPojo.getHelpedTextArray().get(i).getChilds().isEmpty())
                                    {
                                        right_arrow.setVisibility(View.INVISIBLE);
                                        no_child.setVisibility(View.VISIBLE);
                                    }

                                    tvIssuesParentTag.setText(needHelpPojo.getHelpedTextArray().get(i).getTag());
                                    ll_invoice_issues_parent.addView(itemView);
                                    // Copied to a final local so the click listener can capture
                                    // this loop index.
                                    final int finalI = i;

                                    // Parent tag on click listener
                                    rl_row_mainview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // previousView is the expanded category's index plus
                                            // one (0 means none open), which is also where its
                                            // first child row sits, and totalCount is its child
                                            // count. Tapping another category removes the open
                                            // rows, restoring category positions, then inserts the
                                            // new children after it. For example, with category
                                            // 1's three children open at rows 2 to 4, tapping
                                            // category 0 removes those rows and inserts its
                                            // children from row 1.
                                            if (!needHelpPojo.getHelpedTextArray().get(finalI).getChilds().isEmpty()) {

                                                    if (previousView!=(finalI+1))
                                                    {
                                                        if (previousView!=0)
                                                        {
                                                            ll_invoice_issues_parent.removeViews(previousView,totalCount);
                                                        }
                                                        Utility.resetAll(rightArrowImages,InvoiceActivity.this);
                                                        right_arrow.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow_icon));
                                                        previousView=finalI+1;
                                                        totalCount=needHelpPojo.getHelpedTextArray().get(finalI).getChilds().size();

                                                        for (int j = 0; j < needHelpPojo.getHelpedTextArray().get(finalI).getChilds().size(); j++) {

                                                            View childView = inflater.inflate(R.layout.row_feedback_main_item, ll_invoice_issues_child, false);

                                                            TextView tvFeedBackMainTag = (TextView)childView.findViewById(R.id.tvFeedBackMainTag);
                                                            RelativeLayout rl_row_sub_mainview = (RelativeLayout)childView.findViewById(R.id.rl_row_sub_mainview);
                                                            if(session.getLanguageCode().equals("en"))
                                                            {
                                                                Utility.setTypefaceMuliRegular(InvoiceActivity.this, tvFeedBackMainTag);

                                                            }

                                                            final int finalJ = j;
                                                            rl_row_sub_mainview.setOnClickListener(new View.OnClickListener()
                                                            {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // The feedback screen gets the child's tag and
                                                                    // description, the current rating, the parent's tag
                                                                    // as category, and the child's tag again as
                                                                    // sub-category.
                                                                    Intent feedbackIntent = new Intent(InvoiceActivity.this, FeedbackActivity.class);
                                                                    feedbackIntent.putExtra("TAG", needHelpPojo.getHelpedTextArray().get(finalI).getChilds().get(finalJ).getTag());
                                                                    feedbackIntent.putExtra("DESC", needHelpPojo.getHelpedTextArray().get(finalI).getChilds().get(finalJ).getDesc());
                                                                    feedbackIntent.putExtra("RATING", ratings);
                                                                    feedbackIntent.putExtra("CATEGORY", needHelpPojo.getHelpedTextArray().get(finalI).getTag());
                                                                    feedbackIntent.putExtra("SUB_CATEGORY", needHelpPojo.getHelpedTextArray().get(finalI).getChilds().get(finalJ).getTag());
                                                                    startActivity(feedbackIntent);
                                                                }
                                                            });
                                                            tvFeedBackMainTag.setText(needHelpPojo.getHelpedTextArray().get(finalI).getChilds().get(j).getTag());
                                                            // Each child is inserted under the one before it, so
                                                            // the rows keep the list order.
                                                            ll_invoice_issues_parent.addView(childView, finalI + 1 + j);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // Tapping the open category again collapses it and
                                                        // sets previousView to 0. totalCount keeps its old
                                                        // value but is not used until the next expansion
                                                        // sets it.
                                                        Utility.resetAll(rightArrowImages, InvoiceActivity.this);
                                                        ll_invoice_issues_parent.removeViews(previousView,totalCount);
                                                        previousView=0;
                                                    }

                                            } else {
                                                // A childless category opens feedback only when its
                                                // description is non-empty and sends no sub-category
                                                // extra. An empty description makes the tap do
                                                // nothing.
                                                if (!needHelpPojo.getHelpedTextArray().get(finalI).getDesc().equals("")) {
                                                    Intent feedbackIntent = new Intent(InvoiceActivity.this, FeedbackActivity.class);
                                                    feedbackIntent.putExtra("TAG", needHelpPojo.getHelpedTextArray().get(finalI).getTag());
                                                    feedbackIntent.putExtra("DESC", needHelpPojo.getHelpedTextArray().get(finalI).getDesc());
                                                    feedbackIntent.putExtra("RATING", ratings);
                                                    feedbackIntent.putExtra("CATEGORY", needHelpPojo.getHelpedTextArray().get(finalI).getTag());
                                                    startActivity(feedbackIntent);
                                                }

                                            }
                                        }
                                    });
                                }
                            }
                            break;

                        case "1":
                            Utility.showToast(InvoiceActivity.this, needHelpPojo.getErrMsg());
                            break;
                    }

                } else {
                    Utility.showToast(InvoiceActivity.this, getResources().getString(R.string.cannot_connect_to_internet));
                }
            }


            @Override
            public void onError(String error) {
                // On a request error the spinner is hidden and the connection toast shown, leaving
                // the issues panel empty until the rating drops past 2 again.
                pb_invoice_less_rating.setVisibility(View.GONE);
                Utility.showToast(InvoiceActivity.this, getResources().getString(R.string.cannot_connect_to_internet));
                Utility.printLog("Error for volley");
            }
        });
    }

}
