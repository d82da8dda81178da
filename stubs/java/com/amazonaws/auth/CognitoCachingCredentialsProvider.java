// Stand-in for the AWS SDK for Android: Amazon Cognito credentials (a sign-in service). It only keeps
// the identity pool and region; the uploads it would sign go unsigned to the stand-in S3 store.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {
    private final String identityPoolId;
    private final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
