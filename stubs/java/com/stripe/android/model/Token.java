// Stand-in for the Stripe Android SDK: a card token handed back by Stripe.createToken.
package com.stripe.android.model;

public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
