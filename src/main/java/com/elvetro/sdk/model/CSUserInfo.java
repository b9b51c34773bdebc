package com.elvetro.sdk.model;

/** The user and the vehicle the site's staff look out for; sent to the server with the registered tracking id. */
public class CSUserInfo {
    final String fullName;
    final String email;
    final String phone;
    final String vehicleColor;
    final String vehicleMake;
    final String vehicleModel;

    public CSUserInfo(String fullName, String email, String phone, String vehicleColor, String vehicleMake, String vehicleModel) {
        this.fullName = fullName;
        this.email = email;
        this.phone = phone;
        this.vehicleColor = vehicleColor;
        this.vehicleMake = vehicleMake;
        this.vehicleModel = vehicleModel;
    }
}
