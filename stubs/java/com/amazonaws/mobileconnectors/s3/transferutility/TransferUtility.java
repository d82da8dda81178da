// Stand-in for the AWS SDK for Android: uploads a file to S3 with one HTTP PUT of its bytes to
// endpoint + bucket + "/" + key (the stand-in S3 store), off the main thread, and reports the
// result to the observer's listener on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final AmazonS3Client s3;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TransferUtility(AmazonS3Client s3, Context context) {
        // The context is ignored in this stub; the SDK's TransferUtility uses it for its transfer
        // database and service.
        this.s3 = s3;
    }

    public TransferObserver upload(final String bucket, final String key, final File file) {
        final TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long sent = put(s3.getEndpoint() + bucket + "/" + key, file);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the final state reaches the listener here, whereas the SDK also
                            // reports IN_PROGRESS and progress while the bytes go out.
                            observer.completed(sent);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            observer.failed(e);
                        }
                    });
                }
            }
        }, "TransferUtility-upload").start();
        return observer;
    }

    private static long put(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            String type = URLConnection.guessContentTypeFromName(file.getName());
            connection.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; sent += n) {
                    out.write(buffer, 0, n);
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("S3 PUT " + url + " answered HTTP " + code);
            }
            return sent;
        } finally {
            connection.disconnect();
        }
    }
}
