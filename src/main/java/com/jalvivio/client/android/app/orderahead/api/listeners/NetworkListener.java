package com.jalvivio.client.android.app.orderahead.api.listeners;

/** Answers of ApiService, on the main thread, under the tag of the call that asked. */
public interface NetworkListener {
    /** A success: response.toString() is the body the server sent. */
    <T> void onResponse(T response, String tag);

    /** A failure: error.toString() is the error body, or the exception when none came. */
    void onError(Object error, String tag);
}
