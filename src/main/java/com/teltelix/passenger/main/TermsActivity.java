/*
 * Sets up the shared title bar and then loads the terms page into a web view. Both back controls
 * finish the screen with the same exit animation.
 */
package com.teltelix.passenger.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

/**
 * Terms and conditions page (string setting terms_url) in a web view, opened from the sign-in
 * screen's terms link.
 */
public class TermsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        Utility.setLanguageSupport(this);
        Utility.setStatusBarColor(this);

        RelativeLayout backRly = (RelativeLayout) findViewById(R.id.rly_back);
        AppCompatImageView backImg = (AppCompatImageView) findViewById(R.id.img_back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.terms_and_conditions));
        backRly.setOnClickListener(this);
        backImg.setOnClickListener(this);

        SessionManager sessionManager = new SessionManager(this);
        // English gets the custom typeface on the title, and Arabic mirrors the back arrow
        // horizontally.
        if (sessionManager.getLanguageCode().equals("en")) {
            Utility.setTypefaceMuliRegular(this, title);
        }
        if (sessionManager.getLanguageCode().equals("ar")) {
            backImg.setScaleX(-1);
        }

        WebView webView = (WebView) findViewById(R.id.wv_terms);
        // Links inside the terms stay in this web view.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript is left at the WebView default, which is off.
        webView.loadUrl(getString(R.string.terms_url));
    }

    @Override
    public void onClick(View v) {
        // The tapped view is not checked, because only the two back views register this listener.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.right_to_left);
    }
}
