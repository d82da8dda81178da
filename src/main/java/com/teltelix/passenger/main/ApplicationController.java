/*
 * Sets up app-wide services when the process starts: multidex, vector drawable support, Google
 * Analytics, the Firebase push token kept in the session, and Branch.
 */
package com.teltelix.passenger.main;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dalvetra.utilities.SessionManager;
import com.pinkdriver.passenger.R;

import io.branch.referral.Branch;

public class ApplicationController extends Application {

    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so that everything that follows can load classes from
        // secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate();
        sAnalytics = GoogleAnalytics.getInstance(this);
        SessionManager session = new SessionManager(this);

        // When no registration id is stored, a token refresh is triggered first. The current
        // Firebase token is then stored on every launch.
        if (session.getRegistrationId() == null) {

            new FirebaseInstanceIdService().onTokenRefresh();
        }
        session.storeRegistrationId(FirebaseInstanceId.getInstance().getToken());
        Branch.getAutoInstance(this);
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Created on the first call, and synchronized so concurrent callers share one tracker. It
        // needs sAnalytics, which onCreate sets.
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }

}
