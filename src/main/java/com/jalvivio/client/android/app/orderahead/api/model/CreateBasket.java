/*
 * Carries a basket's state between the basket and checkout screens: text for its ids, timing,
 * amounts and delivery address, a tip flag, and lists of products, coupons, rewards, taxes and
 * fees. Only the tip and the total have setters, so a screen can change those two and keep
 * everything else as received. Nothing here recomputes one value from another.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * A basket of the ordering service (Olo, Open Dining or catering). Amounts are numeric text; posOrderId is Open
 * Dining's own number for it. Olo times: timeMode "asap"/"advance", timeWanted "yyyyMMdd HH:mm"; Open Dining:
 * orderType, orderingFor "now"/"later", orderDate "MM/dd/yyyy", eta "hh:mm a".
 */
public class CreateBasket implements Serializable {
    /**
     * No constructor or initializer sets these fields, so each one stays null until it is filled.
     * Guard any parse or comparison of them.
     */
    private String id, vendorId, posOrderId, deliveryMode, orderType, orderingFor, timeMode, timeWanted, time;
    /**
     * Amounts are kept as text, so any arithmetic needs a parse first; a null amount makes
     * Double.parseDouble throw NullPointerException, and an empty one makes it throw
     * NumberFormatException.
     */
    private String subTotal, salesTax, discount, tip, total, customerHandOffCharge, leadTimeEstimateMinutes, asapLeadTime;
    private String orderDate, eta, numberOfGuests;
    private String deliveryAddress, addressLine2, deliveryStreetaddress, deliveryBuilding, deliveryCity, deliveryZipcode,
            deliverySpecialinstructions;
    /**
     * Defaults to false until it is filled.
     */
    private boolean allowsTip;
    /**
     * Every list here stays null until it is filled, so check for null before you loop over one.
     */
    private List<BasketProduct> products;
    private List<Coupon> coupons;
    private List<RewardItem> appliedRewards;
    /**
     * Both lists hold Tax rows, so either one can go to Utils.getFeesBasedOnConfiguration, which
     * keeps only the rows with a positive amount.
     */
    private List<Tax> taxes, totalFees;

    public String getId() { return id; }
    public String getVendorId() { return vendorId; }
    public String getPosOrderId() { return posOrderId; }
    public String getDeliveryMode() { return deliveryMode; }
    public String getOrderType() { return orderType; }
    public String getOrderingFor() { return orderingFor; }
    public String getTimeMode() { return timeMode; }
    public String getTimeWanted() { return timeWanted; }
    public String getTime() { return time; }
    public String getSubTotal() { return subTotal; }
    public String getSalesTax() { return salesTax; }
    public String getDiscount() { return discount; }
    public String getTip() { return tip; }
    /**
     * Changing the tip leaves the total as it was; a caller that changes one must set the other
     * itself.
     */
    public void setTip(String tip) { this.tip = tip; }
    public String getTotal() { return total; }
    public void setTotal(String total) { this.total = total; }
    public String getCustomerHandOffCharge() { return customerHandOffCharge; }
    public String getLeadTimeEstimateMinutes() { return leadTimeEstimateMinutes; }
    /**
     * Returns the asapLeadTime text unchanged.
     */
    public String getAsap_lead_time() { return asapLeadTime; }
    public String getOrderDate() { return orderDate; }
    public String getEta() { return eta; }
    public String getNumberOfGuests() { return numberOfGuests; }
    public String getDeliveryAddress() { return deliveryAddress; }
    public String getAddressLine2() { return addressLine2; }
    public String getDeliveryStreetaddress() { return deliveryStreetaddress; }
    public String getDeliveryBuilding() { return deliveryBuilding; }
    public String getDeliveryCity() { return deliveryCity; }
    public String getDeliveryZipcode() { return deliveryZipcode; }
    public String getDeliverySpecialinstructions() { return deliverySpecialinstructions; }
    public boolean isAllowsTip() { return allowsTip; }
    public List<BasketProduct> getProducts() { return products; }
    public List<Coupon> getCoupons() { return coupons; }
    public List<RewardItem> getAppliedRewards() { return appliedRewards; }
    public List<Tax> getTaxes() { return taxes; }
    public List<Tax> getTotalFees() { return totalFees; }
}
