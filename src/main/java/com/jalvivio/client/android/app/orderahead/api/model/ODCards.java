/*
 * Holds one saved card. The constructor sets every field, but only the digits and the token can be
 * read back; the rest reach other code only by serialization.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

/** An Open Dining account card, as the account answers it ({type,digits,month,year,zip,token}). */
public class ODCards implements Serializable {
    private String type, digits, zip, token;
    private int month, year;

    /**
     * Stores the arguments as given, with no checks: month and year are not range-checked, and any
     * text may be null.
     */
    public ODCards(String type, String digits, int month, int year, String zip, String token) {
        this.type = type;
        this.digits = digits;
        this.month = month;
        this.year = year;
        this.zip = zip;
        this.token = token;
    }

    public String getDigits() { return digits; }
    public String getToken() { return token; }
}
