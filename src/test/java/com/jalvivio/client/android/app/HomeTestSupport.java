package com.jalvivio.client.android.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.util.AppUtil;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Starts the stub servers for a test or a run, points the app at them, signs in as the seed account. */
public final class HomeTestSupport {
    private HomeTestSupport() {
    }

    /** Starts the stubs on a free port and points every service address of the (started) app at them. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        ApiBase.OLO_BASE_URL = server.url("/olo/");
        ApiBase.OD_BASE_URL = server.url("/od/");
        ApiBase.LOYALTY_BASE_URL = server.url("/loyalty/");
        ApiBase.VAULT_BASE_URL = server.url("/vault/");
        ApiBase.GEOCODE_BASE_URL = server.url("/geocode/");
        return server;
    }

    /** As after an earlier sign-in: the loyalty stub's token answer for the seed account, taken by fillTokenInfo. */
    public static void signIn(StubServer server) throws Exception {
        JsonObject account = server.seed.getAsJsonObject("account");
        JSONObject body = new JSONObject().put("grant_type", "password")
                .put("username", account.get("email").getAsString()).put("password", account.get("password").getAsString());
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url("/loyalty/oauth/token")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            AppUtil.sPxAPI.fillTokenInfo(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    /** Runs the main looper until condition holds (answers from the servers arrive on it), at most about 5 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the shown TextViews under view, in order. */
    public static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
