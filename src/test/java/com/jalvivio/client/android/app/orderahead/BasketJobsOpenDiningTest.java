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

    /** B1 (Open Dining), from the launcher: out-of-stock text, +/- quantity rows and pizza rows with their three sides. */
    @Test
    public void optionRowsOfOpenDining() throws Exception {
        NewOrderActivity menu = startOrder("Main Street");
        AddItemQuantityActivity item = item(menu, "Cheeseburger  $6.50");
        assertTrue(texts(item).containsAll(List.of("Choose your bun", "Gluten-free", "+$1.00  ", "Out of stock")));
        assertFalse(texts(item).contains("Fries size"));
        View ranch = row(item, "Ranch");
        assertEquals(View.VISIBLE, ranch.findViewById(R.id.quantityLayout).getVisibility());
        ranch.findViewById(R.id.plusButtonImageView).performClick();
        ranch.findViewById(R.id.plusButtonImageView).performClick();
        assertTrue(texts(ranch).contains("2"));

        AddItemQuantityActivity pizza = item(menu, "Build Your Pizza  $11.00");
        View pepperoni = row(pizza, "Pepperoni");
        assertEquals(View.VISIBLE, pepperoni.findViewById(R.id.pizzaLayout).getVisibility());
        assertEquals(View.VISIBLE, pepperoni.findViewById(R.id.leftImageview).getVisibility());
        assertEquals(View.GONE, pepperoni.findViewById(R.id.doublingLayout).getVisibility());
    }

    /** B3 (Open Dining): a whole doubled topping; the collapsed header sums it up; the stub prices the line. */
    @Test
    public void pizzaItemReachesTheBasket() throws Exception {
        AddItemQuantityActivity pizza = item(startOrder("Main Street"), "Build Your Pizza  $11.00");
        tapIn(pizza, "Pepperoni", R.id.fullImageView);
        tapIn(pizza, "Pepperoni", R.id.doubleTextView);
        tapRow(pizza, "Toppings");
        assertTrue(texts(pizza).contains("Pepperoni"));
        assertEquals("Pepperoni", texts(row(pizza, "Toppings")).get(1));
        pizza.findViewById(R.id.addToBasketButton).performClick();
        waitFor(() -> shadowOf(pizza).peekNextStartedActivity() != null);

        JsonObject line = basketAtStub().getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals("Pepperoni (whole, double)", line.getAsJsonArray("choices").get(0).getAsJsonObject()
                .get("name").getAsString());
        BasketActivity basket = next(pizza, BasketActivity.class);
        waitFor(() -> texts(basket).contains("Total: $15.12"));
        assertTrue(texts(basket).containsAll(List.of("1 x Build Your Pizza", "Pepperoni (whole, double)", "$ 14.00")));
    }

    /**
     * B4/B5 (Open Dining): two items added from the menu; back home, the basket tile opens that basket; its delete icon
     * deletes the item by its item id at once; the screen redraws.
     */
    @Test
    public void basketTileOpensTheBasketWhoseDeleteRemovesTheItem() throws Exception {
        NewOrderActivity menu = startOrder("Main Street");
        addToBasket(item(menu, "Lemonade  $2.25"), "$2.43");
        addToBasket(item(menu, "Build Your Pizza  $11.00"), "$14.31");
        BasketActivity basket = fromHomeTile("basket", BasketActivity.class);
        waitFor(() -> texts(basket).contains("Total: $14.31"));
        tapIn(basket, "1 x Lemonade", R.id.deleteItemImageView);
        assertNull(ShadowAlertDialog.getLatestDialog());
        waitFor(() -> !texts(basket).contains("1 x Lemonade"));
        assertTrue(texts(basket).contains("1 x Build Your Pizza"));
        assertEquals(1, basketAtStub().getAsJsonArray("products").size());
    }

    private JsonObject basketAtStub() throws Exception {
        String id = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("BasketID", "");
        return stub("GET", "/od/baskets/" + id, null);
    }
}
