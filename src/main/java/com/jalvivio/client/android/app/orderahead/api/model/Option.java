package com.jalvivio.client.android.app.orderahead.api.model;

import java.util.ArrayList;

/**
 * One choice of a modifier group: its price (cost, Open Dining price), calories text, availability, default flag,
 * nested modifier groups, and the screen's selection state (checked "true"/"false", quantities, pizza side and
 * doubling "normal"/"double").
 */
public class Option {
    private String id, name, baseCalories, maxCalories, caloriesSeparator, checked = "false";
    private String pizzaCustomizationSide = "", doublingOption = "normal";
    private double cost, price;
    private boolean isDefault;
    private int choiceQuantity, currentQuantity;
    private Availability availability = new Availability();
    private ArrayList<OptionGroup> modifiers;

    /** Whether the option can be had. */
    public static class Availability {
        private boolean always = true;

        public boolean isAlways() { return always; }
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getBaseCalories() { return baseCalories; }
    public String getMaxCalories() { return maxCalories; }
    public String getCaloriesSeparator() { return caloriesSeparator; }
    public double getCost() { return cost; }
    public double getPrice() { return price; }
    public boolean isDefault() { return isDefault; }
    public Availability getAvailability() { return availability; }
    public ArrayList<OptionGroup> getModifiers() { return modifiers; }
    public String getChecked() { return checked; }
    public void setChecked(String checked) { this.checked = checked; }
    public int getChoiceQuantity() { return choiceQuantity; }
    public void setChoiceQuantity(int choiceQuantity) { this.choiceQuantity = choiceQuantity; }
    public void setCurrentQuantity(int currentQuantity) { this.currentQuantity = currentQuantity; }
    public String getPizzaCustomizationSide() { return pizzaCustomizationSide; }
    public void setPizzaCustomizationSide(String side) { this.pizzaCustomizationSide = side; }
    public String getDoublingOption() { return doublingOption; }
    public void setDoublingOption(String doublingOption) { this.doublingOption = doublingOption; }
}
