/*
 * Robolectric tests run the order-ahead screens in the opendining configuration, each starting an
 * order at "Main Street" through BasketTestSupport helpers. The tests check both what the item and
 * basket screens show and what the stub stored, which basketAtStub reads back. The 2000dp tall
 * screen keeps more option rows laid out at once for row lookups.
 */
package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.NewOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The basket jobs in the opendining configuration: its own rows, the pizza item and the Open Dining delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class BasketJobsOpenDiningTest extends BasketTestSupport {

    /** From the launcher: out-of-stock text, +/- quantity rows and pizza rows with their three sides. */
    @Test
    public void optionRowsOfOpenDining() throws Exception {
        NewOrderActivity menu = startOrder("Main Street");
        AddItemQuantityActivity item = item(menu, "Cheeseburger  $6.50");
        // The "+$1.00  " label is compared with its two trailing spaces, exactly as the row shows
        // it.
        assertTrue(texts(item).containsAll(List.of("Choose your bun", "Gluten-free", "+$1.00  ", "Out of stock")));
        // Fries size is one choice group this configuration's rows do not show.
        assertFalse(texts(item).contains("Fries size"));
        View ranch = row(item, "Ranch");
        assertEquals(View.VISIBLE, ranch.findViewById(R.id.quantityLayout).getVisibility());
        ranch.findViewById(R.id.plusButtonImageView).performClick();
        ranch.findViewById(R.id.plusButtonImageView).performClick();
        // Two plus taps on Ranch must leave the row showing a quantity of 2.
        assertTrue(texts(ranch).contains("2"));

        AddItemQuantityActivity pizza = item(menu, "Build Your Pizza  $11.00");
        View pepperoni = row(pizza, "Pepperoni");
        assertEquals(View.VISIBLE, pepperoni.findViewById(R.id.pizzaLayout).getVisibility());
        assertEquals(View.VISIBLE, pepperoni.findViewById(R.id.leftImageview).getVisibility());
        // The doubling controls stay hidden while no side of the topping is chosen.
        assertEquals(View.GONE, pepperoni.findViewById(R.id.doublingLayout).getVisibility());
    }

    /** A side tapped in the first of two pizza groups, named by that group's columns, shows chosen. */
    @Test
    public void pizzaSideOfTheFirstGroupShowsChosen() throws Exception {
        AddItemQuantityActivity pizza = item(startOrder("Main Street"), "Build Your Pizza  $11.00");
        tapIn(pizza, "Pepperoni", R.id.leftImageview);
        // Choosing the left side makes the doubling controls appear for that topping.
        assertEquals(View.VISIBLE, row(pizza, "Pepperoni").findViewById(R.id.doublingLayout).getVisibility());
    }

    /** A whole doubled topping; the collapsed header sums it up; the stub prices the line. */
    @Test
    public void pizzaItemReachesTheBasket() throws Exception {
        AddItemQuantityActivity pizza = item(startOrder("Main Street"), "Build Your Pizza  $11.00");
        tapIn(pizza, "Pepperoni", R.id.fullImageView);
        // The whole side is picked first, because the double control only shows once a side is
        // chosen.
        tapIn(pizza, "Pepperoni", R.id.doubleTextView);
        // Tapping the group header collapses Toppings, so its summary text shows.
        tapRow(pizza, "Toppings");
        assertTrue(texts(pizza).contains("Pepperoni"));
        // The header's second text sums up the chosen toppings.
        assertEquals("Pepperoni", texts(row(pizza, "Toppings")).get(1));
        pizza.findViewById(R.id.addToBasketButton).performClick();
        // Adding waits for the stub's answer, which arrives on the main looper before the basket
        // opens.
        waitFor(() -> shadowOf(pizza).peekNextStartedActivity() != null);

        JsonObject line = basketAtStub().getAsJsonArray("products").get(0).getAsJsonObject();
        // The stub keeps side and doubling inside the choice name, "(whole, double)".
        assertEquals("Pepperoni (whole, double)", line.getAsJsonArray("choices").get(0).getAsJsonObject()
                .get("name").getAsString());
        BasketActivity basket = next(pizza, BasketActivity.class);
        // The total arrives after the basket is fetched, so the test waits for it before reading
        // the lines.
        waitFor(() -> texts(basket).contains("Total: $15.12"));
        assertTrue(texts(basket).containsAll(List.of("1 x Build Your Pizza", "Pepperoni (whole, double)", "$ 14.00")));
    }

    /**
     * Two items added from the menu; back home, the basket tile opens that basket; its delete icon
     * deletes the item by its item id at once; the screen redraws.
     */
    @Test
    public void basketTileOpensTheBasketWhoseDeleteRemovesTheItem() throws Exception {
        NewOrderActivity menu = startOrder("Main Street");
        // The second argument is the basket total after that add. The second add's total, $14.31,
        // is the one the reopened basket shows.
        addToBasket(item(menu, "Lemonade  $2.25"), "$2.43");
        addToBasket(item(menu, "Build Your Pizza  $11.00"), "$14.31");
        // The basket is reached again from the home grid's basket tile rather than from the item
        // screen.
        BasketActivity basket = fromHomeTile("basket", BasketActivity.class);
        waitFor(() -> texts(basket).contains("Total: $14.31"));
        tapIn(basket, "1 x Build Your Pizza", R.id.deleteItemImageView);
        // No confirmation dialog appears: the delete goes to the stub at once.
        assertNull(ShadowAlertDialog.getLatestDialog());
        waitFor(() -> !texts(basket).contains("1 x Build Your Pizza"));
        assertTrue(texts(basket).contains("1 x Lemonade"));
        // Only the lemonade line is left at the stub.
        assertEquals(1, basketAtStub().getAsJsonArray("products").size());
        assertEquals("Lemonade", basketAtStub().getAsJsonArray("products").get(0).getAsJsonObject()
                .get("name").getAsString());
    }

    /**
     * A burger with 2 x Ranch and a pizza with Pepperoni on the right half doubled, two of each,
     * changed by the basket's edit in one other choice each: the stub's lines keep the rest.
     */
    @Test
    public void editKeepsAmountsAndSides() throws Exception {
        NewOrderActivity menu = startOrder("Main Street");
        AddItemQuantityActivity burger = item(menu, "Cheeseburger  $6.50");
        tapIn(burger, "Ranch", R.id.plusButtonImageView);
        tapIn(burger, "Ranch", R.id.plusButtonImageView);
        // This plus raises the item quantity to 2, apart from the Ranch amount.
        burger.findViewById(R.id.quantityPlusImageView).performClick();
        addToBasket(burger, "$16.20");
        AddItemQuantityActivity pizza = item(menu, "Build Your Pizza  $11.00");
        tapIn(pizza, "Pepperoni", R.id.rightImageView);
        tapIn(pizza, "Pepperoni", R.id.doubleTextView);
        pizza.findViewById(R.id.quantityPlusImageView).performClick();
        BasketActivity basket = addToBasket(pizza, "$46.44");
        AddItemQuantityActivity edit = edit(basket, 0);
        checkBox(edit, "Cheddar").performClick();
        edit.findViewById(R.id.addToBasketButton).performClick();
        // The edit screen finishes only once the stub has taken the change.
        waitFor(edit::isFinishing);
        AddItemQuantityActivity editPizza = edit(basket, 1);
        tapIn(editPizza, "Mushrooms", R.id.fullImageView);
        editPizza.findViewById(R.id.addToBasketButton).performClick();
        waitFor(editPizza::isFinishing);

        JsonObject lines = basketAtStub();
        // The edit kept Ranch as the third choice of the burger line with quantity "2".
        assertEquals("{\"id\":\"161\",\"name\":\"Ranch\",\"quantity\":\"2\"}", lines.getAsJsonArray("products")
                .get(0).getAsJsonObject().getAsJsonArray("choices").get(2).toString());
        assertEquals("16.00", lines.getAsJsonArray("products").get(0).getAsJsonObject().get("totalCost").getAsString());
        JsonObject pizzaLine = lines.getAsJsonArray("products").get(1).getAsJsonObject();
        // The pizza line keeps Pepperoni on the right half doubled and adds Mushrooms whole.
        assertEquals("[Pepperoni (Right Half, double), Mushrooms (whole)]", pizzaLine.getAsJsonArray("choices")
                .asList().stream().map(c -> c.getAsJsonObject().get("name").getAsString()).toList().toString());
        assertEquals("30.00", pizzaLine.get("totalCost").getAsString());
    }

    private JsonObject basketAtStub() throws Exception {
        // The app keeps the current basket id under BasketID in the default preferences. The
        // stub's copy of that basket is fetched with it through stub().
        String id = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("BasketID", "");
        return stub("GET", "/od/baskets/" + id, null);
    }
}
