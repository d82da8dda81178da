/*
 * Shows a vertical list of languages handed in through the "LANGUAGES_LIST" intent extra and
 * closes with a slide-down animation when the user taps back or done. The list rows and what
 * happens when one is picked live in AdapterLanguages; this screen only wires up the list, the
 * header and the click handlers. The stored session language code mirrors the back arrow for "ar",
 * picks fonts for "en" and decides which analytics item the done tap reports.
 */
package com.teltelix.passenger.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.adapter.AdapterLanguages;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;

/**
 *Select language home screen
 */
public class SelectLanguageActivity extends AppCompatActivity implements View.OnClickListener
{


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.languages_select_activity);
        // Must run after setContentView, since every findViewById inside it looks up views of the
        // inflated languages layout.
        initializations();
    }


    /**
     * <p>
     *     intialize the layout variables for the languages_select_activity.xml layout.
     * </p>
     *
     */
    private void initializations()
    {
        Utility.setLanguageSupport(this);
        Utility.setStatusBarColor(this);

        final ArrayList mLanguagesList;
        // The extra is read as a raw ArrayList and passed straight to the adapter; if the
        // launching intent leaves out "LANGUAGES_LIST" this is null.
        mLanguagesList = (ArrayList) getIntent().getSerializableExtra("LANGUAGES_LIST");

        final AppCompatImageView backButton;
        final RelativeLayout DoneLay;
        final TextView DoneButton,mTitle;
        final RecyclerView mRecyclerView;


        backButton = findViewById(R.id.backButtonLay);
        DoneLay = findViewById(R.id.doneLay);
        DoneButton = findViewById(R.id.Done);
        mTitle =  findViewById(R.id.title);
        // Stretching the title over the whole header lets the CENTER gravity set below center the
        // text across the full bar rather than within the view's own width.
        mTitle.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mRecyclerView = findViewById(R.id.languagesListRecyclerView);

        // The adapter receives this activity as its context along with the list.
        final AdapterLanguages mLanguagesAdapter = new AdapterLanguages(mLanguagesList,this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        if (mRecyclerView!=null)
        mRecyclerView.setLayoutManager(linearLayoutManager);
        if (mRecyclerView!=null)
        mRecyclerView.setAdapter(mLanguagesAdapter);

        if (mTitle!=null) {
            mTitle.setGravity(Gravity.CENTER);
            mTitle.setText(getString(R.string.languages));
        }

        if (DoneButton!=null) {
            DoneButton.setOnClickListener(this);
            DoneButton.setVisibility(View.VISIBLE);
            // The done control shows only its drawable background, so any text from the layout is
            // cleared.
            DoneButton.setText("");
            DoneButton.setBackgroundResource(R.drawable.languagedone);
        }

        if (DoneLay!=null)
        DoneLay.setOnClickListener(this);

        if (backButton!=null)
        backButton.setOnClickListener(this);

        SessionManager mSessionManager = new SessionManager(this);
        if (mSessionManager != null) {

            // For Arabic the back arrow is mirrored horizontally with a negative X scale so it
            // points the other way for right-to-left reading.
            if (mSessionManager.getLanguageCode().equals("ar")) {
                if (backButton != null)
                    backButton.setScaleX(-1);
            }


            // Only English gets the Muli typeface; other languages keep the font from the layout.
            if (mSessionManager.getLanguageCode().equals("en")) {

                Utility.setTypefaceMuliRegular(this, DoneButton);
                Utility.setTypefaceMuliRegular(this, mTitle);
            }

        }

    }

    @Override
    public void onClick(View view)
    {
        // Both the doneLay container and the Done text inside it are registered with this
        // listener, so a tap on either ends here; only the container logs analytics first.
        int id = view.getId();
        switch (id) {
            case R.id.backButtonLay:
                finish();
                // Called right after finish so the screen closes with the slide-down animations
                // instead of the default transition.
                overridePendingTransition(R.anim.slide_in_down_animation, R.anim.slide_out_down_animation);
                break;

            case R.id.doneLay:
                try
                {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    Bundle params = new Bundle();
                    SessionManager sessionManager=new SessionManager(this);
                    // Any code other than "en" is logged as Arabic: "ar" and an unrecognised code
                    // alike give the item name language_setting_arabic.
                    if(sessionManager.getLanguageCode().equals("en")) {
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "language_setting");
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "language_setting_english");
                    }
                    else {
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "language_setting");
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "language_setting_arabic");
                    }
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                // after logging, closes the screen like the done button

            case R.id.Done:
                finish();
                overridePendingTransition(R.anim.slide_in_down_animation, R.anim.slide_out_down_animation);
                break;
        }

    }
}
