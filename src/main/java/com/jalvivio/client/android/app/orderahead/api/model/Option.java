/*
 * Holds one selectable choice of a modifier group. Its defaults describe a fresh, unselected
 * option: unchecked, no pizza side, normal doubling, zero quantities, always available and no
 * nested groups. Utils.clearSelectedItem resets checked and choiceQuantity recursively through
 * getModifiers, but it leaves the side, the doubling and currentQuantity as they were.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.util.ArrayList;

/**
 * A choice of a modifier group, with its nested modifier groups. checked ("true"/"false"), the pizza side
 * ("", "whole" or a side name), the doubling ("normal"/"double") and the quantities are the user's selection.
 */
public class Option {
    private String id, name, baseCalories, maxCalories, caloriesSeparator = "-";
    /**
     * checked holds the text "true" or "false", not a boolean, so compare it with equals; a plain
     * test of the text does not give its truth.
     */
    private String checked = "false", pizzaCustomizationSide = "", doublingOption = "normal";
    private double cost, price;
    private boolean isDefault;
    private int choiceQuantity, currentQuantity;
    /**
     * Both start non-null. Callers can use getAvailability and getModifiers without a null check,
     * and the recursion in clearSelectedItem ends at an empty list.
     */
    private Availability availability = new Availability();
    private ArrayList<OptionGroup> modifiers = new ArrayList<>();

    /** Whether the option is in stock. */
    public static class Availability {
        /**
         * Defaults to true, so an option counts as always available unless it is filled otherwise.
         */
        private boolean always = true;

        public boolean isAlways() { return always; }
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getBaseCalories() { return baseCalories; }
    public String getMaxCalories() { return maxCalories; }
    public String getCaloriesSeparator() { return caloriesSeparator; }
    public String getChecked() { return checked; }
    public void setChecked(String checked) { this.checked = checked; }
    public String getPizzaCustomizationSide() { return pizzaCustomizationSide; }
    public void setPizzaCustomizationSide(String side) { pizzaCustomizationSide = side; }
    public String getDoublingOption() { return doublingOption; }
    public void setDoublingOption(String doublingOption) { this.doublingOption = doublingOption; }
    public double getCost() { return cost; }
    public double getPrice() { return price; }
    public boolean isDefault() { return isDefault; }
    public int getChoiceQuantity() { return choiceQuantity; }
    public void setChoiceQuantity(int choiceQuantity) { this.choiceQuantity = choiceQuantity; }
    public int getCurrentQuantity() { return currentQuantity; }
    public void setCurrentQuantity(int currentQuantity) { this.currentQuantity = currentQuantity; }
    public Availability getAvailability() { return availability; }
    /**
     * Returns the option's own list, so any change made through it changes this option's nested
     * groups.
     */
    public ArrayList<OptionGroup> getModifiers() { return modifiers; }
}
