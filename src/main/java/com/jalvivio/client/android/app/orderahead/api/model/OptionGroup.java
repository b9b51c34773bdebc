package com.jalvivio.client.android.app.orderahead.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A modifier group of a menu product (the menu's "optiongroups"): its options and selection rules. A group with
 * option conditions shows only while an option named by one of them is chosen. childClicked is screen state.
 */
public class OptionGroup {
    private String id, description, categoryType = "", maxSelects, minSelects;
    private String maxChoiceQuantity, minChoiceQuantity, choicequantityincrement;
    private boolean mandatory, pizzaAllowDoubling, quantities, supportsChoiceQuantities, childClicked;
    private List<Option> options = new ArrayList<>();
    private List<List<OptionConditionsItem>> optionConditionsItemList;

    public String getId() { return id; }
    public String getDescription() { return description; }
    public String getCategoryType() { return categoryType; }
    public String getMaxSelects() { return maxSelects; }
    public String getMinSelects() { return minSelects; }
    public String getMaxChoiceQuantity() { return maxChoiceQuantity; }
    public String getMinChoiceQuantity() { return minChoiceQuantity; }
    public String getChoicequantityincrement() { return choicequantityincrement; }
    public boolean isMandatory() { return mandatory; }
    public boolean isPizzaAllowDoubling() { return pizzaAllowDoubling; }
    public boolean isQuantities() { return quantities; }
    public boolean isSupportsChoiceQuantities() { return supportsChoiceQuantities; }
    public boolean isChildClicked() { return childClicked; }
    public void setChildClicked(boolean childClicked) { this.childClicked = childClicked; }
    public List<Option> getOptions() { return options; }
    public List<List<OptionConditionsItem>> getOptionConditionsItemList() { return optionConditionsItemList; }
}
