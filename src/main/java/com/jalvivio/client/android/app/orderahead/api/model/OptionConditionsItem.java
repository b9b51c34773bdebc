package com.jalvivio.client.android.app.orderahead.api.model;

/** A condition of an option group: the name of the option whose choice shows the group. */
public class OptionConditionsItem {
    private String optionValue;

    public String getOptionValue() { return optionValue; }
}
