// Stand-in for Firebase Instance ID: the service told when the token changes. Here the token is
// made on first use and never changes, so a refresh only makes sure it exists.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
