package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

/** A coupon applied to an order or basket. */
public class Coupon implements Serializable {
    private double discount;

    public double getDiscount() { return discount; }
}
