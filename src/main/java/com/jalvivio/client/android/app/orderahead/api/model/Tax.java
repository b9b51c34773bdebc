package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

/** A tax or fee line: its label and amount. */
public class Tax implements Serializable {
    private String name;
    private double amount;

    public String getName() { return name; }
    public double getAmount() { return amount; }
}
