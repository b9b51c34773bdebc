package com.elvetro.sdk;

import com.google.gson.JsonParser;

/** Why a session call failed: the server's "code", or NETWORK_ERROR when no answer came. */
public enum CSErrorCode {
    NETWORK_ERROR,
    TRACKING_ID_NOT_REGISTERED,
    SITE_NOT_FOUND,
    TRIP_NOT_FOUND,
    SERVER_ERROR;

    /** The code of an error answer's body; SERVER_ERROR for one without a known code. */
    static CSErrorCode of(String body) {
        try {
            return valueOf(JsonParser.parseString(body).getAsJsonObject().get("code").getAsString());
        } catch (RuntimeException e) {
            return SERVER_ERROR;
        }
    }
}
