/*
 * Holds a placed order for the history and details screens, in one shape for both providers. The
 * ids and times have separate fields per provider, so a reader picks the field and the date
 * pattern that match the order's source. Nothing here converts formats, and amounts are text,
 * except tip and odTip.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * A placed order as the ordering service reports it (recent orders and order details, Olo and Open Dining alike).
 * Times come in the provider's own format: Olo "yyyyMMdd HH:mm"; Open Dining placed "MM/dd/yyyy hh:mm:ss a",
 * ready "HH:mm a" and the day in orderDate "MM/dd/yyyy". Amounts that the screens parse are numeric text.
 */
public class OrderDetails implements Serializable {
    /**
     * These fields start null; the oloId and odId lookups below return whichever one was filled.
     */
    private String id, oloId, odId, orderRef, vendorId, vendorName, vendorExtRef, status, deliveryMode;
    private String timePlaced, readyTime, orderDate, asapLeadTime;
    private String subTotal, salesTax, total, discount, customerHandOffCharge, deliveryFee;
    /**
     * tip and odTip are doubles that default to 0.0, so a missing tip reads as zero, not null like
     * the text amounts.
     */
    private double tip, odTip;
    private String deliveryStreetaddress, deliveryBuilding, deliveryCity, deliveryZipcode, deliverySpecialinstructions;
    /**
     * Defaults to false until it is filled.
     */
    private boolean feedbackGiven;
    private List<BasketProduct> products;
    private List<Coupon> coupons;
    private List<RewardItem> appliedRewards;
    private List<Tax> totalFees;
    /**
     * The elements are whatever the deserializer made of them, so check each one's type before
     * casting.
     */
    private List<Object> fieldODS;

    public String getId() { return id; }
    public String getOloId() { return oloId; }
    /**
     * Returns odId.
     */
    public String getODid() { return odId; }
    public String getOrderRef() { return orderRef; }
    public String getVendorId() { return vendorId; }
    public String getVendorName() { return vendorName; }
    public String getVendorExtRef() { return vendorExtRef; }
    public String getStatus() { return status; }
    public String getDeliveryMode() { return deliveryMode; }
    public String getTimePlaced() { return timePlaced; }
    public String getReadyTime() { return readyTime; }
    public String getOrderDate() { return orderDate; }
    /**
     * Returns the lead time as text here, while SubmitOrder keeps it as an int.
     */
    public String getAsap_lead_time() { return asapLeadTime; }
    public String getSubTotal() { return subTotal; }
    public String getSalesTax() { return salesTax; }
    public String getTotal() { return total; }
    public String getDiscount() { return discount; }
    public String getCustomerHandOffCharge() { return customerHandOffCharge; }
    public String getDeliveryFee() { return deliveryFee; }
    public double getTip() { return tip; }
    public double getOdTip() { return odTip; }
    public String getDeliveryStreetaddress() { return deliveryStreetaddress; }
    public String getDeliveryBuilding() { return deliveryBuilding; }
    public String getDeliveryCity() { return deliveryCity; }
    public String getDeliveryZipcode() { return deliveryZipcode; }
    public String getDeliverySpecialinstructions() { return deliverySpecialinstructions; }
    public boolean isFeedbackGiven() { return feedbackGiven; }
    public List<BasketProduct> getProducts() { return products; }
    public List<Coupon> getCoupons() { return coupons; }
    public List<RewardItem> getAppliedRewards() { return appliedRewards; }
    public List<Tax> getTotalFees() { return totalFees; }
    public List<Object> getFieldODS() { return fieldODS; }
}
