// Stand-in for the AWS SDK for Android: an S3 client that keeps its credentials and endpoint;
// TransferUtility sends to its endpoint (the stand-in S3 has one region).
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonS3Client {
    private final AWSCredentialsProvider credentialsProvider;
    private String endpoint;

    public AmazonS3Client(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setRegion(Region region) {
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
