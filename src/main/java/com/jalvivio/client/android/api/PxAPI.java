package com.jalvivio.client.android.api;

import android.content.Context;

import com.google.gson.Gson;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The loyalty session (AppUtil.sPxAPI): the tokens and card number of the signed-in user, and the loyalty service's
 * calls. The calls block: run them off the main thread.
 */
public class PxAPI {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient client = new OkHttpClient();
    private final TokenInfo tokenInfo = new TokenInfo();
    private String cardNumber;

    /** The tokens of the loyalty session. */
    public static class TokenInfo {
        private String accessToken;
        private String refreshToken;

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }

    public boolean isSignedIn() {
        return tokenInfo.accessToken != null && !tokenInfo.accessToken.isEmpty();
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /** Takes the tokens (and the card number, when sent) of a token answer. */
    public void fillTokenInfo(JSONObject token) throws JSONException {
        tokenInfo.accessToken = token.getString("access_token");
        tokenInfo.refreshToken = token.optString("refresh_token", tokenInfo.refreshToken);
        cardNumber = token.optString("printed_card_number", cardNumber);
    }

    public Store getStoresByCodeNumber(Context context, String code) throws IOException {
        return new Gson().fromJson(call("GET", "stores?code=" + code, null), Store.class);
    }

    public Store getStoresByStoreExternalNumber(Context context, String externalNumber) throws IOException {
        return new Gson().fromJson(call("GET", "stores?extRef=" + externalNumber, null), Store.class);
    }

    /** The signed-in account's details (JSON). */
    public JSONObject getAccountInformation() throws IOException, JSONException {
        return new JSONObject(call("GET", "account", null));
    }

    /** A new check-in code for the signed-in account: {"code", "expiresIn" (s), "expirationTime"}. */
    public JSONObject getCheckInCode() throws IOException, JSONException {
        return new JSONObject(call("POST", "checkin", "{}"));
    }

    /** Ends the session on the service, then forgets it here. */
    public void logout() throws IOException {
        try {
            call("POST", "oauth/revoke", "{}");
        } finally {
            tokenInfo.accessToken = null;
            tokenInfo.refreshToken = null;
            cardNumber = null;
        }
    }

    private String call(String method, String path, String body) throws IOException {
        Request.Builder builder = new Request.Builder().url(ApiBase.LOYALTY_BASE_URL + path)
                .method(method, body == null ? null : RequestBody.create(JSON, body));
        if (isSignedIn()) {
            builder.header("Authorization", "Bearer " + tokenInfo.accessToken);
        }
        Response response = client.newCall(builder.build()).execute();
        String text = response.body().string();
        if (!response.isSuccessful()) {
            throw new IOException(text);
        }
        return text;
    }
}
