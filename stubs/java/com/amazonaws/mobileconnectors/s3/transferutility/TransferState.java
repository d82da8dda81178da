// Stand-in for the AWS SDK for Android: the states of an S3 transfer.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
