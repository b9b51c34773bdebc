package com.elvetro.sdk;

/** A site the user has a trip to, with the user's status there as the server last told it. */
public class CSSite {
    static final String IN_TRANSIT = "in_transit";
    static final String APPROACHING = "approaching";
    static final String ARRIVED = "arrived";

    String siteIdentifier;
    String userStatus;

    CSSite(String siteIdentifier, String userStatus) {
        this.siteIdentifier = siteIdentifier;
        this.userStatus = userStatus;
    }

    public String getSiteIdentifier() {
        return siteIdentifier;
    }

    /** IN_TRANSIT, APPROACHING or ARRIVED. */
    public String getUserStatus() {
        return userStatus;
    }
}
