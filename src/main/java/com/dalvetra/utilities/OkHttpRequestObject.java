package com.dalvetra.utilities;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

/**
 * POSTs a JSON body to the backend. The call runs on OkHttp's own threads; the callback runs on
 * the main thread, since the callers touch views from it.
 */
public class OkHttpRequestObject {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public interface JsonRequestCallback extends OkHttpRequest.JsonRequestCallback {
    }

    public static void postRequest(String url, JSONObject body, final JsonRequestCallback callback) {
        OkHttpRequest.send(new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())), callback);
    }
}
