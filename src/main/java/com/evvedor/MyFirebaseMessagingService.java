/*
 * Handles Firebase Cloud Messaging data messages for a logged-in session and turns each one into
 * session updates plus an in-app reaction that depends on how visible the app is.
 * onMessageReceived copies the action, payload, r and walletAmt keys into fields and dispatches on
 * the action code. It then calls sendNotification with the payload and action for every data
 * message it handles. For most codes the reaction is one of three: a broadcast when
 * HomePageFragment reports itself visible, a MainActivity restart when the app is in the
 * foreground without that fragment shown, or only stored session state. Codes 12 and 111 clear the
 * login flag and open SplashActivity.
 */
package com.evvedor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.main.HomePageFragment;
import com.teltelix.passenger.main.SplashActivity;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;
import com.dalvetra.utilities.VariableConstants;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    
    /**
     * Rebuilt at the start of each onMessageReceived call and read again by sendNotification, so
     * sendNotification relies on onMessageReceived having run first.
     */
    private SessionManager session;
    /**
     * Filled from the data map only when the matching key is present; each is otherwise left as it
     * was.
     */
    private String action, message,reason,walletAmt;


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        session=new SessionManager(this);
        // With no logged-in session the message is dropped entirely: no session writes, no
        // broadcast and no notification.
        if(!session.isLoggedIn())
        {

        }else{
            // A message with an empty data map skips the dispatch and sendNotification, and only
            // its notification part is logged below.
            if (remoteMessage.getData().size() > 0) {

                Utility.printLog("MyFirebaseMsgServiceMessagedata: "+ remoteMessage.getData());

                Map<String, String> data = remoteMessage.getData();

                // Keys are read one by one, so a message may carry any subset, and the dispatch
                // below checks for null where a value is required.
                if (data.containsKey("action")) {

                    action = data.get("action");

                }

                if (data.containsKey("payload")) {
                    message = data.get("payload");

                }

                if (data.containsKey("r")) {
                    reason = data.get("r");

                }

                if (data.containsKey("walletAmt")) {
                    walletAmt = data.get("walletAmt");

                }

                //this method is for checking specifically whether app is forground or not
                boolean isApplicationSentToBackground = Utility.isApplicationSentToBackground(MyFirebaseMessagingService.this);
                Utility.printLog("isApplicationSentToBackground "+isApplicationSentToBackground);


                // Code 10 is a standalone if, so after it runs, evaluation still continues into
                // the if/else chain that starts at code 4.
                if ("10".equals(action)) {
                    // Session state changes only when both r and walletAmt arrived. Without them
                    // only the notification is posted.
                    if (reason != null && walletAmt!=null) {
                        session.setCancellationType(reason);
                        session.setBookingReponseFromPubnub("");
                        // Replaces the current stored response with the stored non-booking
                        // response, alongside clearing the booking response above.
                        session.setPubnubResponse(session.getPubnubResponseForNonbooking());
                        session.setWalletBal(walletAmt);

                        // Three tiers, checked in order: home page visible means broadcast,
                        // foreground means restart MainActivity, and background means only storing
                        // the text for later display.
                        if (HomePageFragment.visibleStatus()) {
                            Intent intent = new Intent("com.pinkdriver.passenger.push");
                            intent.putExtra("ACTION_FOR_CANCELLED", action);
                            intent.putExtra("REASON_FOR_CANCELLED", message);
                            sendBroadcast(intent);
                        }else if(!isApplicationSentToBackground){
                                 session.setDriverCancellationMesssage(message);
                                 Intent intent = new Intent();
                                 // Targets MainActivity by package and class name strings rather
                                 // than by class reference.
                                 intent.setClassName("com.pinkdriver.passenger", "com.teltelix.passenger.main.MainActivity");
                                 // NEW_TASK is required to start an activity from a Service
                                 // context, and CLEAR_TASK discards the existing back stack so
                                 // MainActivity becomes the only activity.
                                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                 startActivity(intent);
                             }
                        else{
                            session.setDriverCancellationMesssage(message);
                        }
                      }

                    }

                // Starts the if/else chain for the remaining codes, so at most one of them runs
                // per message.
                if ("4".equals(action)){

                    if (HomePageFragment.visibleStatus())//app is in forground
                    {
                        Intent intent = new Intent("com.pinkdriver.passenger.push");
                        intent.putExtra("ACTION_FOR_CARD_FAILED",action);
                        intent.putExtra("REASON_FOR_CARD_FAILED", message);
                        sendBroadcast(intent);
                    }

                        else if(!isApplicationSentToBackground){
                            // The foreground and background branches here are identical. Both
                            // store the card-failure text and restart MainActivity even when the
                            // app is in the background.
                            session.setCardFailedMesssage(message);
                            Intent intent = new Intent();
                            intent.setClassName("com.pinkdriver.passenger", "com.teltelix.passenger.main.MainActivity");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                        else{  //app is in background
                            session.setCardFailedMesssage(message);
                            Intent intent = new Intent();
                            intent.setClassName("com.pinkdriver.passenger", "com.teltelix.passenger.main.MainActivity");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                }
                else if ("420".equals(action)) {
                    // "420" and "425" only store the admin message, which the home page shows
                    // when it resumes. "420" also selects the custom-sound notification in
                    // sendNotification.
                    session.setPushNotificationFromAdmin(true);
                    // PUSH_MESSAGE keeps a static in-memory copy beside the persisted one.
                    session.setPushMessageFromAdmin(message);
                    VariableConstants.PUSH_MESSAGE = message;
                }
                else if ("425".equals(action)) {
                    session.setPushNotificationFromAdmin(true);
                    session.setPushMessageFromAdmin(message);
                    VariableConstants.PUSH_MESSAGE = message;
                    // The wallet balance is updated only when the push carried walletAmt.
                    if(walletAmt!=null){
                        session.setWalletBal(walletAmt);
                    }
                }
                else if ("500".equals(action)) {

                    // Code 500 stores nothing. In the background it produces only the
                    // notification.
                    if (HomePageFragment.visibleStatus()) {//app is in forground
                        Intent intent = new Intent("com.pinkdriver.passenger.push");
                        intent.putExtra("ACTION_FOR_TOWING",action);
                        sendBroadcast(intent);
                    }
                    else if(!isApplicationSentToBackground){

                        Intent intent = new Intent();
                        intent.setClassName("com.pinkdriver.passenger", "com.teltelix.passenger.main.MainActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                }

                else if ("421".equals(action)) {

                    // Code 421 has no HomePageFragment check, and its broadcast uses a different
                    // action string from the other codes, so only a receiver registered for that
                    // string gets it.
                    if (!isApplicationSentToBackground) {
                        session.setAllBusyPushMessage(message);
                        Intent intent = new Intent("com.pqtaxi.dev.push");
                        intent.putExtra("ACTION", "421");
                        sendBroadcast(intent);
                    }
                    else{
                        session.setAllBusyPushMessage(message);
                        Intent intent = new Intent();
                        intent.setClassName("com.pinkdriver.passenger", "com.teltelix.passenger.main.MainActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }

                else if ("12".equals(action)) {
                    // Code 12 marks the session logged out before SplashActivity opens, so later
                    // pushes fail the isLoggedIn check at the top.
                    session.setIsLogin(false);
                    Intent intent = new Intent(MyFirebaseMessagingService.this,SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }

                else if ("7".equals(action)) {
                    // The guard makes a repeated arrival push a no-op. For example, a second code
                    // 7 finds isDriverOnArrived true and skips both the flag writes and the
                    // broadcast.
                    if (!session.isDriverOnArrived())
                    {
                        // The four trip-stage flags are written together so that exactly one
                        // stage, arrived, is true.
                        session.setDriverOnWay(false);
                        session.setDriverArrived(true);
                        session.setTripBegin(false);
                        session.setInvoiceRaised(false);
                        if (HomePageFragment.visibleStatus()) {

                            Intent intent = new Intent("com.pinkdriver.passenger.push");
                            intent.putExtra("ACTION", "REACHED");
                            sendBroadcast(intent);
                        }
                        else if(!isApplicationSentToBackground){

                            Intent intent = new Intent();
                            intent.setClassName("com.pinkdriver.passenger", "com.teltelix.passenger.main.MainActivity");
                            // Adds only NEW_TASK, without CLEAR_TASK, so an existing back stack is
                            // kept rather than discarded as in the cancellation paths.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                    }
                }

                else if ("8".equals(action)) {
                    // Guarded like code 7, so a duplicate trip-begin push changes nothing. The
                    // broadcast sends the same COMPLETE value as code 9, and the receiver must
                    // tell the two apart through the session flags.
                    if (!session.isTripBegin())
                    {
                        session.setDriverOnWay(false);
                        session.setDriverArrived(false);
                        session.setTripBegin(true);

                        session.setInvoiceRaised(false);

                        if (HomePageFragment.visibleStatus()) { //app is in forground
                            Intent intent = new Intent("com.pinkdriver.passenger.push");
                            intent.putExtra("ACTION", "COMPLETE");
                            sendBroadcast(intent);
                        }

                        else if(!isApplicationSentToBackground){
                            Intent intent = new Intent();
                            intent.setClassName("com.pinkdriver.passenger", "com.teltelix.passenger.main.MainActivity");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                    }
                }

                else if ("9".equals(action)) {
                        // Code 9 has no duplicate guard, so each invoice push rewrites the flags
                        // and broadcasts again.
                        session.setDriverOnWay(false);
                        session.setDriverArrived(false);
                        session.setTripBegin(false);

                        session.setInvoiceRaised(true);
                    if (HomePageFragment.visibleStatus())//app is in forground
                    {
                        Intent intent = new Intent("com.pinkdriver.passenger.push");
                        intent.putExtra("ACTION", "COMPLETE");
                        sendBroadcast(intent);
                    }
                    else if(!isApplicationSentToBackground){

                        Intent intent = new Intent();
                        intent.setClassName("com.pinkdriver.passenger", "com.teltelix.passenger.main.MainActivity");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

                else if(action != null && action.equals("111")) {
                    session.setIsLogin(false);
                    Intent intent = new Intent(MyFirebaseMessagingService.this, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                // Runs for every handled data message, including unknown action codes. msg is null
                // if no payload key has been received.
                sendNotification(message,action);

            }

            if (remoteMessage.getNotification() != null) {
                // The notification part is only logged. Its body is never shown by this service.
                Log.d("MyFirebaseMsgService", "MessageNotification Body: " + remoteMessage.getNotification().getBody());

            }
        }
    }

    /**
     * Posts a high-priority notification showing msg in big-text style that opens SplashActivity
     * with the action as an extra. Action 420 uses the bundled raw sound, and every other action
     * uses the default sound.
     */
    private void sendNotification(String msg,String action) {
        Log.i("MyFirebaseMsgService","sendNotification  msg "+msg);
        final NotificationManager notificationManager =(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent=null;
        Intent notificationIntent=null;

            notificationIntent = new Intent(MyFirebaseMessagingService.this,SplashActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity at the top of the stack
            // instead of stacking a new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("action",action);
            // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing pending intent has
            // its extras replaced, so tapping any posted notification delivers the latest action.
            pendingIntent=PendingIntent.getActivity(MyFirebaseMessagingService.this,0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);


        // Builds an android.resource URI to the raw notification_sound file inside this package.
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_sound);

        NotificationCompat.Builder mBuilder =null;
        if("420".equals(action)){
            String NOTIFICATION_CHANNEL_ID = "10001";
            // The builder is created only on API 16 and above. The null check that follows depends
            // on this.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(com.pinkdriver.passenger.R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSound(soundUri)
                        .setContentText(msg);

            }
            if (mBuilder != null) {
                mBuilder.setContentIntent(pendingIntent);
            }

            // Channels exist only from Android O. There the channel ID must be set on the builder
            // and the channel registered before notify, or the notification is not shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                // Values alternate between off and on durations in milliseconds, starting with the
                // initial delay.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Fixed notification ID 1, so each new push replaces the previous notification instead
            // of adding another.
            notificationManager.notify(1, mBuilder.build());
        }else{
            // This branch always builds the notification, since it has no API-level guard, and
            // uses the device's default sound.
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(com.pinkdriver.passenger.R.drawable.ic_launcher)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentText(msg);

            mBuilder.setContentIntent(pendingIntent);

            String NOTIFICATION_CHANNEL_ID = "10001";

            // Shares channel ID 10001 with the 420 branch, so both branches post into the same
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                notificationManager.createNotificationChannel(notificationChannel);
            }


            // Uses the same fixed ID 1 as the 420 branch, so custom-sound and default
            // notifications also replace each other.
            notificationManager.notify(1, mBuilder.build());
        }


        if (action != null ) {
            // Reuses the session field set in onMessageReceived. Null here would mean
            // sendNotification was reached without that method running first.
            if (session != null && session.isLoggedIn()) {
                Intent intent = new Intent(this, SplashActivity.class);
                notificationIntent.putExtra("action",action);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent.getActivity(this, 0, intent, 0);
            }
        }
    }
}
