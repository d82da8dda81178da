// Stand-in for Firebase Instance ID: the device's push token, made once (a random UUID) and kept in
// the application's SharedPreferences. The application is found through ActivityThread; while none
// is reachable the token is kept in memory only.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;
    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        Context context = application();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY_TOKEN, null);
            if (stored != null) {
                token = stored;
            } else {
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
        }
        return token;
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
