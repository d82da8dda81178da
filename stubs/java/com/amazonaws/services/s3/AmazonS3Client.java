// Stand-in for the AWS SDK for Android: an S3 client that keeps its credentials, region and
// endpoint; TransferUtility sends to its endpoint.
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonS3Client {
    private final AWSCredentialsProvider credentialsProvider;
    private Region region;
    private String endpoint;

    public AmazonS3Client(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public Region getRegion() {
        return region;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
