package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

/** A loyalty reward applied to an order or basket. */
public class RewardItem implements Serializable {
    private double amount;

    public double getAmount() { return amount; }
}
