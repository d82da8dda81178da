// Stand-in for the Stripe Android SDK (a billing service): turns a card that passes the local checks
// into a token with an id made here, answering on the main thread; no card data leaves the device but
// the card's brand, which follows "tok_", and the last four digits, which end the token id (the
// stand-in backend reads them from there).
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
    public void createToken(final Card card, final String publishableKey, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (publishableKey == null || publishableKey.trim().isEmpty()) {
                    callback.onError(new Exception("Invalid Publishable Key"));
                } else if (!card.validateNumber()) {
                    callback.onError(new Exception("Your card's number is invalid."));
                } else if (!card.validateExpiryDate()) {
                    callback.onError(new Exception("Your card's expiration date is invalid."));
                } else if (!card.validateCVC()) {
                    callback.onError(new Exception("Your card's security code is invalid."));
                } else {
                    callback.onSuccess(new Token("tok_" + card.getBrand().replace(' ', '-') + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 20) + card.getLast4()));
                }
            }
        });
    }
}
