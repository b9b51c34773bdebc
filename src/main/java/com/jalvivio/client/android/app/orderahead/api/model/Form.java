package com.jalvivio.client.android.app.orderahead.api.model;

/** An Open Dining custom form field sent with the submit ({form_name, form_value}). */
public class Form {
    private String form_name, form_value;

    public Form(String formName, String formValue) {
        this.form_name = formName;
        this.form_value = formValue;
    }

    public void setForm_name(String formName) { this.form_name = formName; }
    public void setForm_value(String formValue) { this.form_value = formValue; }
}
