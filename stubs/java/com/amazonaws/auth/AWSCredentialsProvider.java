// Stand-in for the AWS SDK for Android: what gives an S3 client its credentials.
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
}
