package com.jalvivio.client.android.app.common;

/** One configured third-party SSO: its client id and the addresses for signed-in and signed-out users. */
public class MultiThirdPartySSOModel {
    private final String clientId;
    private final String loggedUrl;
    private final String nonLoggedUrl;

    public MultiThirdPartySSOModel(String clientId, String loggedUrl, String nonLoggedUrl) {
        this.clientId = clientId;
        this.loggedUrl = loggedUrl;
        this.nonLoggedUrl = nonLoggedUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getLoggedUrl() {
        return loggedUrl;
    }

    public String getNonLoggedUrl() {
        return nonLoggedUrl;
    }
}
