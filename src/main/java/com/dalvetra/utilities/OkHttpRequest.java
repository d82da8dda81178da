package com.dalvetra.utilities;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * GETs a URL (geocoding, distance matrix, routing) and hands back the body. The call runs on
 * OkHttp's own threads; the callback runs on the main thread, since the callers touch views
 * from it.
 */
public class OkHttpRequest {

    private static final OkHttpClient client = new OkHttpClient();

    public interface JsonRequestCallback {
        void onSuccess(String result);

        void onError(String error);
    }

    public static void doJsonRequest(String url, final JsonRequestCallback callback) {
        send(new Request.Builder().url(url).get(), callback);
    }

    /** Sends the request built so far and hands the body, or the error, to the main thread. */
    static void send(Request.Builder builder, final JsonRequestCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = builder.build();
        } catch (IllegalArgumentException e) {
            deliverError(handler, callback, e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliverError(handler, callback, e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String result = response.body().string();
                if (!response.isSuccessful()) {
                    deliverError(handler, callback, "HTTP " + response.code() + " " + result);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    private static void deliverError(Handler handler, final JsonRequestCallback callback, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(message);
            }
        });
    }
}
