package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

/** A basket of the ordering service; posOrderId is Open Dining's own number for it. */
public class CreateBasket implements Serializable {
    private String id, vendorId, posOrderId;
    private List<BasketProduct> products;

    public String getId() { return id; }
    public String getVendorId() { return vendorId; }
    public String getPosOrderId() { return posOrderId; }
    public List<BasketProduct> getProducts() { return products; }
    private String subTotal, salesTax, total;

    public String getSubTotal() { return subTotal; }
    public String getSalesTax() { return salesTax; }
    public String getTotal() { return total; }
}
