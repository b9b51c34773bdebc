package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

/**
 * An option chosen for a basket product: its option id, quantity as text (empty for a plain choice) and, for a pizza
 * topping, its side and doubling as Option holds them.
 */
public class Choice implements Serializable {
    private String id, name, quantity, pizzaCustomizationSide = "", doublingOption = "normal";

    public String getId() { return id; }
    public String getName() { return name; }
    public String getQuantity() { return quantity; }
    public String getPizzaCustomizationSide() { return pizzaCustomizationSide; }
    public String getDoublingOption() { return doublingOption; }
}
