/*
 * Logs each outgoing OkHttp request's URL, headers, method and body to the debug log, then passes
 * the unchanged request down the chain and returns its response. Any failure, including one from
 * the network call itself, is logged and rethrown as an IOException.
 */
package com.elvetro.sdk;

import android.util.Log;

import com.elvetro.sdk.util.DebugLog;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import okio.Buffer;

class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;

        try {
            Request originalRequest = chain.request();

            Buffer buffer = new Buffer();
            // requests without a body (e.g. GET) are logged with an empty body
            if (originalRequest.body() != null) {
                // The body is copied into a separate buffer for logging; the request passed on is
                // the original.
                originalRequest.body().writeTo(buffer);
            }
            DebugLog.log(String.format("%n%n%s: URL: %s %nHeader: %s Method: %s %nBody: %s%n%n", "RequestInterceptor",
                    originalRequest.urlString(),
                    originalRequest.headers().toString(),
                    originalRequest.method(),
                    buffer.readUtf8()));

            response = chain.proceed(originalRequest);
        } catch (Exception e) {
            DebugLog.log(String.format("Error occurred while sending http request due to %s", e.toString()));
            Log.e("RequestInterceptor", "err", e);
            e.printStackTrace();
            // IOExceptions pass through unchanged; other exceptions are wrapped, so intercept only
            // ever throws IOException.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }

        return response;
    }
}
