/*
 * Collects free-text feedback about an issue and submits it with a rating. initializeVariables
 * reads the category, sub-category, description, rating and screen title from the intent. When the
 * network is available, the submit button passes these and the typed text to
 * Utility.submitReviewAndRating. Back and overlay taps finish the activity.
 */
package com.teltelix.passenger.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.Utility;

/**
 * Activity class to submit feedback.
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_feedback_title;
    private EditText et_feedback_input;
    private Utility utility;
    private String issueCategory = "", issueSubCategory = "";
    private float rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_screen);
        initializeVariables();
    }//end of on create method

    private void initializeVariables() {
        Utility.setStatusBarColor(this);
        utility = new Utility();
        final TextView title = findViewById(R.id.title);
        final RelativeLayout overLay_effect = findViewById(R.id.overLay_effect);
        tv_feedback_title = findViewById(R.id.tv_feedback_title);
        et_feedback_input = findViewById(R.id.et_feedback_input);
        final AppCompatImageView back_btn = findViewById(R.id.back_btn);
        final Button submit_Btn = findViewById(R.id.submit_Btn);

        //collect data from intent
        final Intent intent = getIntent();
        // Defaulted to "" here only to choose the title; the raw extra is read again below for
        // submission.
        issueSubCategory = intent.getStringExtra("SUB_CATEGORY");
        if (issueSubCategory == null)
            issueSubCategory = "";
        // A "DESC" extra takes precedence. Otherwise the title is the category alone when there is
        // no sub-category, or category and sub-category joined by a space, for example "Payment
        // Refund".
        if (intent.getStringExtra("DESC") != null)
            tv_feedback_title.setText(intent.getStringExtra("DESC"));
        else if (issueSubCategory.equals(""))
            tv_feedback_title.setText(intent.getStringExtra("CATEGORY"));
        else
            tv_feedback_title.setText(intent.getStringExtra("CATEGORY") + " " + intent.getStringExtra("SUB_CATEGORY"));
        issueCategory = intent.getStringExtra("CATEGORY");
        issueSubCategory = intent.getStringExtra("SUB_CATEGORY");
        // The rating defaults to 0 when the extra is missing.
        rating = intent.getFloatExtra("RATING", 0);

        Utility.setTypefaceHindSemiBold(this, title);
        Utility.setTypefaceHindSemiBold(this, tv_feedback_title);
        Utility.setTypefaceHindMedium(this, et_feedback_input);
        Utility.setTypefaceHindSemiBold(this, submit_Btn);
        title.setText(intent.getStringExtra("TAG"));

        overLay_effect.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        submit_Btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                break;
            }//end of back button
            case R.id.overLay_effect: {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                break;
            }//end of over lay effect
            case R.id.submit_Btn: {
                if (Utility.isNetworkAvailable(this)) {
                    // Arguments in order: rating, category, typed text, an empty string,
                    // sub-category, and the title shown on screen.
                    utility.submitReviewAndRating(this, rating, issueCategory, et_feedback_input.getText().toString(), "", issueSubCategory, tv_feedback_title.getText().toString());
                } else
                    Utility.showToast(this, getString(R.string.msg_network_not_available));
                break;
            }//end of submit button
        }
    }//end of on click event
}
