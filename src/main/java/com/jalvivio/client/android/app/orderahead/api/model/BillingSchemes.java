package com.jalvivio.client.android.app.orderahead.api.model;

import java.util.List;

/** An Olo billing scheme ("creditcard", "giftcard"…) with the user's saved accounts of it ("accounts"). */
public class BillingSchemes {
    private String type;
    private List<Accounts> accounts;

    public String getType() { return type; }
    public List<Accounts> getAccountsList() { return accounts; }
}
