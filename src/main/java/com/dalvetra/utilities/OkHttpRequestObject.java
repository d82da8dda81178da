package com.dalvetra.utilities;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.IOException;

/**
 * POSTs a JSON body to the backend. The call runs on OkHttp's own threads; the callback runs on
 * the main thread, since the callers touch views from it.
 */
public class OkHttpRequestObject {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public interface JsonRequestCallback {
        void onSuccess(String result);

        void onError(String error);
    }

    public static void postRequest(String url, JSONObject body, final JsonRequestCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON, body.toString()))
                    .build();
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
