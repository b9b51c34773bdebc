package com.elvetro.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The SDK's HTTP client: every call to the tracking server is a JSON POST to baseUrl + path with the session's usage
 * token in the X-Usage-Token header, logged by LoggingInterceptor. Calls run one at a time in the order made, and each answer reaches its Answer on the main thread.
 */
public class TrackingApi {
    /** The tracking server's address, e.g. "http://127.0.0.1:8585/elvetro/". */
    public static String baseUrl;

    static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    static {
        CLIENT.interceptors().add(new LoggingInterceptor());
        CLIENT.getDispatcher().setMaxRequests(1);
    }

    interface Answer {
        /** body of a 2xx answer and error null, or error set. */
        void onAnswer(String body, CSErrorCode error);
    }

    static void post(String path, Object body, final Answer answer) {
        Request request = new Request.Builder().url(baseUrl + path)
                .header("X-Usage-Token", CSUserSession.getImpl().getSubscription()).post(RequestBody.create(JSON, GSON.toJson(body))).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                onMain(answer, null, CSErrorCode.NETWORK_ERROR);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String text = response.body().string();
                onMain(answer, text, response.isSuccessful() ? null : CSErrorCode.of(text));
            }
        });
    }

    private static void onMain(final Answer answer, final String body, final CSErrorCode error) {
        new Handler(Looper.getMainLooper()).post(() -> answer.onAnswer(body, error));
    }
}
