/*
 * Collects a delivery address through setters only. With no getters, its values are read back only
 * by serializing the object, and Gson writes the snake_case field names as the JSON keys.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

/** An Open Dining delivery address, kept in the "DeliveryAddress" list preference. */
public class ODAddress {
    private String company, zip, address, address_line_2, special_instructions;

    public void setCompany(String company) { this.company = company; }
    public void setZip(String zip) { this.zip = zip; }
    public void setAddress(String address) { this.address = address; }
    public void setAddress_line_2(String addressLine2) { this.address_line_2 = addressLine2; }
    public void setSpecial_instructions(String specialInstructions) { this.special_instructions = specialInstructions; }
}
