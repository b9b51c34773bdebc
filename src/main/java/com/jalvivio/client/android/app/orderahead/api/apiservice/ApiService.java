package com.jalvivio.client.android.app.orderahead.api.apiservice;

import android.content.Context;

import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;

/**
 * The calls that the screens make to the ordering, loyalty, card-vault and geocoding services. Each answers its
 * listener asynchronously, on the main thread, under the tag that the screen's switch expects.
 */
public class ApiService extends ApiBase {
    private final Context context;
    private final NetworkListener listener;
    private final String caller;

    public ApiService(Context context, NetworkListener listener, String caller) {
        this.context = context;
        this.listener = listener;
        this.caller = caller;
    }
}
