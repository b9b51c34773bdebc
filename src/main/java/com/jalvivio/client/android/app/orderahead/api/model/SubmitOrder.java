/*
 * Holds the answer to a just-placed order, in one shape for both providers, read through getters
 * only. Unlike OrderDetails, tip and customerHandOffCharge are doubles, asapLeadTime is an int and
 * vendorId is a long, so these read as zero when unset instead of null. Times stay text in the
 * provider's own format.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

/** A just submitted order as the ordering service answers the submit (Olo) or the order display (Open Dining). */
public class SubmitOrder implements Serializable {
    /**
     * The text fields stay null until filled, so guard any parse or display of them.
     */
    private String id, oloId, shortId, status, deliveryMode, orderType, orderDate, eta, time, readyTime, timePlaced;
    private String subTotal, salesTax, total, discount, vendorName;
    private String deliveryStreetaddress, deliveryBuilding, deliveryCity, deliveryZipcode, deliverySpecialinstructions;
    /**
     * Both default to 0.0, so a zero may mean either no charge or no value given.
     */
    private double tip, customerHandOffCharge;
    /**
     * An int here, while CreateBasket and OrderDetails keep the same lead time as text.
     */
    private int asapLeadTime;
    /**
     * A long here, while CreateBasket and OrderDetails keep vendorId as text. Compare them after a
     * String.valueOf or a parse.
     */
    private long vendorId;
    /**
     * Defaults to false until it is filled.
     */
    private boolean editable;
    private List<Coupon> coupons;
    private List<RewardItem> appliedRewards;
    private List<Tax> taxes, totalFees;
    /**
     * The elements are whatever the deserializer made of them, so check each one's type before
     * casting.
     */
    private List<Object> fieldODS;

    public String getId() { return id; }
    public String getOloId() { return oloId; }
    /**
     * Returns shortId.
     */
    public String getShort_id() { return shortId; }
    public String getStatus() { return status; }
    public String getDeliveryMode() { return deliveryMode; }
    public String getOrderType() { return orderType; }
    public String getOrder_date() { return orderDate; }
    public String getEta() { return eta; }
    public String getTime() { return time; }
    public String getReadyTime() { return readyTime; }
    public String getTimePlaced() { return timePlaced; }
    public String getSubTotal() { return subTotal; }
    public String getSalesTax() { return salesTax; }
    public String getTotal() { return total; }
    public String getDiscount() { return discount; }
    /**
     * Returns vendorName.
     */
    public String getVendorNmae() { return vendorName; }
    public String getDeliveryStreetaddress() { return deliveryStreetaddress; }
    public String getDeliveryBuilding() { return deliveryBuilding; }
    public String getDeliveryCity() { return deliveryCity; }
    public String getDeliveryZipcode() { return deliveryZipcode; }
    public String getDeliverySpecialinstructions() { return deliverySpecialinstructions; }
    public double getTip() { return tip; }
    public double getCustomerHandOffCharge() { return customerHandOffCharge; }
    public int getAsap_lead_time() { return asapLeadTime; }
    public long getVendorId() { return vendorId; }
    public boolean isEditable() { return editable; }
    public List<Coupon> getCoupons() { return coupons; }
    public List<RewardItem> getAppliedRewards() { return appliedRewards; }
    public List<Tax> getTaxes() { return taxes; }
    public List<Tax> getTotalFees() { return totalFees; }
    public List<Object> getFieldODS() { return fieldODS; }
}
