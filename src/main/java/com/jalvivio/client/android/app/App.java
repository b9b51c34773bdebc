package com.jalvivio.client.android.app;

import android.app.Application;

import com.jalvivio.client.android.api.PxAPI;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

/** The app's process: sets up what every screen needs before the first one starts. */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ApiBase.init(this);
        Utils.init(this);
        AppUtil.sPxAPI = new PxAPI();
        MultiThirdPartApiDataHandler.init(this);
    }
}
