package com.jalvivio.client.android.app.orderahead.api.apiservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The services' addresses (string resources, read at the app's start) and the HTTP plumbing that ApiService uses:
 * every request is asynchronous and its answer reaches the listener on the main thread under the call's tag.
 */
public class ApiBase {
    public static String APP_API_KEY = "orderahead-app";
    public static String OLO_BASE_URL;
    public static String OD_BASE_URL;
    public static String LOYALTY_BASE_URL;
    public static String VAULT_BASE_URL;
    public static String GEOCODE_BASE_URL;

    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Reads the services' addresses from the app's configuration. */
    public static void init(Context context) {
        OLO_BASE_URL = context.getString(R.string.olo_base_url);
        OD_BASE_URL = context.getString(R.string.od_base_url);
        LOYALTY_BASE_URL = context.getString(R.string.loyalty_base_url);
        VAULT_BASE_URL = context.getString(R.string.vault_base_url);
        GEOCODE_BASE_URL = context.getString(R.string.geocode_base_url);
    }

    /** Sends method (GET, POST, PUT, DELETE) to url with a JSON body (null for none); answers listener under tag. */
    static void send(String method, String url, String jsonBody, String bearer, final NetworkListener listener, final String tag) {
        Request.Builder builder = new Request.Builder().url(url);
        if (bearer != null) {
            builder.header("Authorization", "Bearer " + bearer);
        }
        RequestBody body = jsonBody == null ? null : RequestBody.create(JSON, jsonBody);
        if (body == null && ("POST".equals(method) || "PUT".equals(method))) {
            body = RequestBody.create(JSON, "{}");
        }
        builder.method(method, body);
        enqueue(builder.build(), false, listener, tag);
    }

    /** POSTs the JSON body to url; every HTTP answer reaches onResponse as its JSON body with "status" (the HTTP code). */
    static void sendWithStatus(String url, String jsonBody, final NetworkListener listener, final String tag) {
        enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, jsonBody)).build(), true, listener, tag);
    }

    /**
     * Answers on the main thread: with withStatus every answer reaches onResponse as its JSON body with "status";
     * otherwise 2xx reaches onResponse and the rest onError. A failed request reaches onError.
     */
    private static void enqueue(Request request, final boolean withStatus, final NetworkListener listener, final String tag) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                MAIN.post(() -> listener.onError(e, tag));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String text = response.body().string();
                final int code = response.code();
                MAIN.post(() -> {
                    if (withStatus) {
                        try {
                            listener.onResponse(new JSONObject(text).put("status", String.valueOf(code)).toString(), tag);
                        } catch (JSONException e) {
                            listener.onError(text, tag);
                        }
                    } else if (response.isSuccessful()) {
                        listener.onResponse(text, tag);
                    } else {
                        listener.onError(text, tag);
                    }
                });
            }
        });
    }
}
