/*
 * Builds a read-only trip receipt entirely from intent extras, with no network call. Header fields
 * are set directly. The fare breakdown is then built row by row through addFareRow, which drops
 * blank, non-numeric and zero amounts, so only charges that apply appear, in a fixed order. The
 * rating, the two images and the services list are shown only when their data is present.
 */
package com.teltelix.passenger.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.squareup.picasso.Picasso;
import com.teltelix.passenger.adapter.ServicesInvoiceAdapter;
import com.teltelix.passenger.pojo.ServicesClass;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;

/**
 * Receipt of a past trip, opened from a row of the booking history. Everything shown comes from
 * the extras History_Adapter puts; the updated services come as SERVICES_LIST.
 */
public class TripHistoryInfo extends AppCompatActivity {

    /**
     * Must be assigned before the first addFareRow call, which inflates rows into it.
     */
    private LinearLayout llFare;
    /**
     * This instance supplies round for formatting amounts in addFareRow.
     */
    private Utility utility;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history_info);
        Utility.setLanguageSupport(this);
        Utility.setStatusBarColor(this);
        utility = new Utility();
        sessionManager = new SessionManager(this);

        RelativeLayout backRly = (RelativeLayout) findViewById(R.id.rly_back);
        AppCompatImageView backImg = (AppCompatImageView) findViewById(R.id.img_back);
        // One listener is shared by both back views.
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        backRly.setOnClickListener(back);
        backImg.setOnClickListener(back);
        if (sessionManager.getLanguageCode().equals("ar")) {
            backImg.setScaleX(-1);
        }

        Intent intent = getIntent();
        TextView title = (TextView) findViewById(R.id.title);
        // Extras are put straight into text views, and a missing one shows as empty text. A
        // TOWING_STATUS that is missing or anything but "2" shows Yes.
        title.setText(intent.getStringExtra("TITLE"));
        ((TextView) findViewById(R.id.tv_trip_booking_id)).setText(getString(R.string.receiptId) + intent.getStringExtra("BOOKING_ID"));
        ((TextView) findViewById(R.id.tv_trip_complete_time)).setText(intent.getStringExtra("COMPLETE_TIME"));
        ((TextView) findViewById(R.id.tv_trip_driver_name)).setText(intent.getStringExtra("FIRST_NAME"));
        ((TextView) findViewById(R.id.tv_trip_driver_email)).setText(intent.getStringExtra("EMAIL"));
        ((TextView) findViewById(R.id.tv_trip_pickup)).setText(intent.getStringExtra("PICK_ADD"));
        ((TextView) findViewById(R.id.tv_trip_drop)).setText(intent.getStringExtra("DROP_ADDR"));
        ((TextView) findViewById(R.id.tv_trip_towing_status)).setText(
                "2".equals(intent.getStringExtra("TOWING_STATUS")) ? getString(R.string.textNo) : getString(R.string.textYes));
        if (sessionManager.getLanguageCode().equals("en")) {
            Utility.setTypefaceMuliRegular(this, title);
        }

        String rating = intent.getStringExtra("RATING");
        // A missing or empty rating leaves the bar at its layout value.
        if (rating != null && !rating.equals("")) {
            ((RatingBar) findViewById(R.id.rb_trip_rating)).setRating(Float.parseFloat(rating));
        }
        // Each image is requested only when its URL is present; otherwise the view keeps its
        // layout image.
        loadImage(intent.getStringExtra("DRIVER_IMAGE"), (ImageView) findViewById(R.id.iv_trip_driver));
        loadImage(intent.getStringExtra("ROUTE_IMAGE"), (ImageView) findViewById(R.id.iv_trip_route));

        llFare = (LinearLayout) findViewById(R.id.ll_trip_fare);
        // A service type other than "1" is a road-side service: its own name and price replace
        // the base fare and the waiting fee, as on the invoice.
        if ("1".equals(intent.getStringExtra("SERVICETYPE"))) {
            addFareRow(getString(R.string.trip_base_fare), intent.getStringExtra("BASE_FARE"));
        } else {
            addFareRow(intent.getStringExtra("SERVICENAME"), intent.getStringExtra("SERVICEVALUE"));
        }
        // The label carries the quantity in brackets: a DISTANCE of "5.2" gives the distance text
        // followed by "(5.2 " plus the session's distance unit and ")". The row still drops out
        // when DISTANCE_FEE is zero.
        addFareRow(getString(R.string.textDistance) + "(" + intent.getStringExtra("DISTANCE") + " " + sessionManager.getDistanceParam() + ")",
                intent.getStringExtra("DISTANCE_FEE"));
        addFareRow(getString(R.string.textDuration) + "(" + intent.getStringExtra("TIME") + ")", intent.getStringExtra("TIME_FEE"));
        if ("1".equals(intent.getStringExtra("SERVICETYPE"))) {
            addFareRow(getString(R.string.textWaitingtime) + "(" + intent.getStringExtra("WAITING_TIME") + ")", intent.getStringExtra("WAITING_FEE"));
        }
        // The airport row also takes its label from the extras, and appears only when AIRPORT_FEE
        // is non-zero.
        addFareRow(intent.getStringExtra("AIRPORT_TITLE"), intent.getStringExtra("AIRPORT_FEE"));
        addFareRow(getString(R.string.trip_miscellaneous), intent.getStringExtra("MISCELLANEOUS"));
        addFareRow(getString(R.string.trip_subtotal), intent.getStringExtra("SUBTOTAL"));
        // The coupon row shows the code in brackets. With a zero or missing discount it is
        // dropped, even if a code came.
        addFareRow(getString(R.string.textAppliedCoupon) + " (" + intent.getStringExtra("CODE") + ")", intent.getStringExtra("DISCOUNT"));
        addFareRow(getString(R.string.trip_tip), intent.getStringExtra("TIP"));
        addFareRow(getString(R.string.trip_previous_due), intent.getStringExtra("PREVIOUS_DUE"));
        addFareRow(getString(R.string.trip_due_payment), intent.getStringExtra("DUE_PAYMENT"));
        addFareRow(getString(R.string.receiptWalletDeducted), intent.getStringExtra("WALLET_AMT"));
        addFareRow(getString(R.string.trip_added_to_wallet), intent.getStringExtra("ADDED_TO_WALLET"));
        // payType "2" is cash; otherwise the card with its last digits.
        if ("2".equals(intent.getStringExtra("PAY_TYPE"))) {
            // Only one payment row is added, and a missing PAY_TYPE takes the card branch.
            addFareRow(getString(R.string.cash), intent.getStringExtra("CASH_COLLECTED"));
        } else {
            addFareRow(getString(R.string.textCardDetails) + " *" + intent.getStringExtra("LAST_DIGITS"), intent.getStringExtra("CARD_DEDUCT"));
        }
        // The total is added last, so it is the bottom row.
        addFareRow(getString(R.string.trip_total), intent.getStringExtra("TOTAL_AMOUNT"));

        // The additional services are listed only when the first one carries a price.
        ArrayList<ServicesClass> servicesList = (ArrayList<ServicesClass>) intent.getSerializableExtra("SERVICES_LIST");
        // The checks run in order: null, empty, then the parsed value, so an empty price never
        // reaches parseDouble. A first price of "0.00" hides the whole list, while "15" shows
        // every entry.
        if (servicesList != null && !servicesList.isEmpty() && servicesList.get(0).getPrice() != null
                && !servicesList.get(0).getPrice().equals("") && Double.parseDouble(servicesList.get(0).getPrice()) != 0) {
            RecyclerView rvServices = (RecyclerView) findViewById(R.id.rv_trip_services);
            rvServices.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_trip_services_title).setVisibility(View.VISIBLE);
            // A RecyclerView lays out no rows without a layout manager.
            rvServices.setLayoutManager(new LinearLayoutManager(this));
            rvServices.setAdapter(new ServicesInvoiceAdapter(this, servicesList));
        }
    }

    private void loadImage(String url, ImageView imageView) {
        if (url != null && !url.equals("")) {
            // Picasso loads the image off the main thread and sets it into the view when it
            // arrives.
            Picasso.with(this).load(url).into(imageView);
        }
    }

    /**
     * Adds one "label  amount" row. Empty, non-numeric and zero amounts are left out.
     */
    private void addFareRow(String label, String amount) {
        if (amount == null || amount.equals(""))
            return;
        double value;
        try {
            // A plain number such as "12.50" parses. Text with a currency sign or other characters
            // makes the row vanish instead of throwing.
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return;
        }
        // The comparison is exact: "0.00" parses to 0 and is dropped, while "0.001" stays.
        if (value == 0)
            return;
        // llFare is passed only for layout params, with attachToRoot false. addView then appends
        // the row, so rows appear in call order.
        View row = getLayoutInflater().inflate(R.layout.trip_fare_row, llFare, false);
        ((TextView) row.findViewById(R.id.tv_fare_row_label)).setText(label);
        TextView tvAmount = (TextView) row.findViewById(R.id.tv_fare_row_amount);
        // The displayed amount comes from the parsed value through round, not from the raw extra
        // string.
        tvAmount.setText(utility.round(value));
        Utility.setCurrencyDirection(tvAmount, this, utility.round(value));
        llFare.addView(row);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Leaves with in_from_left and out_to_right instead of the default animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
