package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

/** An option chosen for a basket product; quantity is text (empty for a plain choice). */
public class Choice implements Serializable {
    private String name, quantity;

    public String getName() { return name; }
    public String getQuantity() { return quantity; }
}
