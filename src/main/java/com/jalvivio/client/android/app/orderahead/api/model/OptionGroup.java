package com.jalvivio.client.android.app.orderahead.api.model;

import java.util.List;

/**
 * A product's modifier group: its options and selection rules (min/max as text, may be empty), Olo seek-bar
 * choice quantities, Open Dining +/- quantities, pizza groups (categoryType "pizzaCustomisation"), and the
 * conditions (sets of option names) under which it shows. childClicked is the screen's own state.
 */
public class OptionGroup {
    private String id, description, categoryType, minSelects, maxSelects, minChoiceQuantity, maxChoiceQuantity,
            choicequantityincrement;
    private boolean mandatory, quantities, supportsChoiceQuantities, pizzaAllowDoubling, childClicked;
    private List<Option> options;
    private List<List<OptionConditionsItem>> optionConditions;

    public String getId() { return id; }
    public String getDescription() { return description; }
    public String getCategoryType() { return categoryType; }
    public String getMinSelects() { return minSelects; }
    public String getMaxSelects() { return maxSelects; }
    public String getMinChoiceQuantity() { return minChoiceQuantity; }
    public String getMaxChoiceQuantity() { return maxChoiceQuantity; }
    public String getChoicequantityincrement() { return choicequantityincrement; }
    public boolean isMandatory() { return mandatory; }
    public boolean isQuantities() { return quantities; }
    public boolean isSupportsChoiceQuantities() { return supportsChoiceQuantities; }
    public boolean isPizzaAllowDoubling() { return pizzaAllowDoubling; }
    public boolean isChildClicked() { return childClicked; }
    public void setChildClicked(boolean childClicked) { this.childClicked = childClicked; }
    public List<Option> getOptions() { return options; }
    public List<List<OptionConditionsItem>> getOptionConditionsItemList() { return optionConditions; }
}
