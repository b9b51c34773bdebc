/*
 * Holds the chosen ordering backend in a single static field that the whole process shares, and
 * Olo is the default.
 */
package com.jalvivio.client.android.app.orderahead.api.apiservice;

/** The ordering backend that the next ApiService calls go to. */
public class ApiProvider {
    public enum Provider { OlO, OPENDINING, MM }

    private static final ApiProvider INSTANCE = new ApiProvider();
    private static Provider currentProvider = Provider.OlO;

    public static ApiProvider getInstance() {
        return INSTANCE;
    }

    public static Provider getApiCurrentProvider() {
        return currentProvider;
    }

    public static void setApiCurrentProvider(Provider provider) {
        currentProvider = provider;
    }

    /**
     * Instance checks read the same static field, so every instance sees the same value and
     * setApiCurrentProvider changes it for all of them.
     */
    public boolean isMMProvider() {
        return currentProvider == Provider.MM;
    }

    public boolean isOpenDiningProvider() {
        return currentProvider == Provider.OPENDINING;
    }
}
