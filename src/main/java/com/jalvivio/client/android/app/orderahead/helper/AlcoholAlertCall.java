package com.jalvivio.client.android.app.orderahead.helper;

/** A screen that shows the alcohol notice link again once the alcohol dialog (Utils.showAlcoholContentdialog) closes. */
public interface AlcoholAlertCall {
    void ShowAlcoholAlert();
}
