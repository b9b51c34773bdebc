package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

/** One product line of a basket or an order: quantity, chosen options and the line's cost (numeric text). */
public class BasketProduct implements Serializable {
    private long id, quantity;
    private String itemId, name, totalCost, specialInstructions, recipient;
    private boolean alcoholContent;
    private List<Choice> choices;

    public long getId() { return id; }
    public String getItemId() { return itemId; }
    public String getName() { return name; }
    public long getQuantity() { return quantity; }
    public String getTotalCost() { return totalCost; }
    public String getSpecialInstructions() { return specialInstructions; }
    public String getRecipient() { return recipient; }
    public boolean isAlcoholContent() { return alcoholContent; }
    public List<Choice> getChoices() { return choices; }
    private String productId;

    /** The menu product of this line. */
    public String getProductId() { return productId; }
}
