/*
 * Base receiver that, for the SMS-received broadcast, turns each PDU in the extras into a message
 * and passes the joined bodies to the subclass.
 */
package com.dalvetra.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Receiver for incoming SMS (android.provider.Telephony.SMS_RECEIVED): hands the message text,
 * all parts joined, to {@link #onSmsReceived(String)}.
 */
public abstract class ReadSms extends BroadcastReceiver {

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions that reach this receiver are ignored.
        if (!SMS_RECEIVED.equals(intent.getAction())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null) {
            return;
        }
        String format = bundle.getString("format");
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage message;
            // From API 23 the PDU format given in the extras is passed; older releases only offer
            // the method without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                message = SmsMessage.createFromPdu((byte[]) pdu, format);
            } else {
                message = SmsMessage.createFromPdu((byte[]) pdu);
            }
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        // Nothing is reported when no part had a body.
        if (body.length() > 0) {
            onSmsReceived(body.toString());
        }
    }

    /**
     * Called on the thread that onReceive runs on, once per broadcast; the parts of a multipart
     * message arrive already joined in PDU order.
     */
    protected abstract void onSmsReceived(String message);
}
