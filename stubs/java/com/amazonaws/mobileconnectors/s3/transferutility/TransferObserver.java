// Stand-in for the AWS SDK for Android: one S3 transfer, reporting to its listener on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {
    private final int id;
    private TransferListener listener;

    TransferObserver(int id) {
        this.id = id;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    /** Called on the main thread when the bytes are sent. */
    void completed(long bytes) {
        if (listener != null) {
            listener.onProgressChanged(id, bytes, bytes);
            listener.onStateChanged(id, TransferState.COMPLETED);
        }
    }

    /** Called on the main thread when the upload failed. */
    void failed(Exception error) {
        if (listener != null) {
            listener.onError(id, error);
            listener.onStateChanged(id, TransferState.FAILED);
        }
    }
}
