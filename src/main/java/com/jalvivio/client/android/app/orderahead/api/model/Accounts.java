package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

/** A saved Olo billing account (card): id, brand, last digits, expiration "YYYY-MM…". */
public class Accounts implements Serializable {
    private long accountId;
    private String cardType, cardSuffix, expiration;

    public long getAccountId() { return accountId; }
    public String getCardType() { return cardType; }
    public String getCardSuffix() { return cardSuffix; }
    public String getExpiration() { return expiration; }
}
