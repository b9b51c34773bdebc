package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The basket jobs in the opendining configuration: its own rows, the pizza item and the Open Dining delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class BasketJobsOpenDiningTest extends BasketTestSupport {

    /**
     * B1 (Open Dining): out-of-stock text, +/- quantity rows and pizza rows with their three sides; drawn (native
     * graphics), the minus has one bar, the plus two, and the sides show the left half, the whole and the right half.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void optionRowsOfOpenDining() {
        AddItemQuantityActivity item = openProduct("Cheeseburger  $6.50");
        assertTrue(texts(item).containsAll(List.of("Choose your bun", "Gluten-free", "+$1.00  ", "Out of stock")));
        assertFalse(texts(item).contains("Fries size"));
        View ranch = row(item, "Ranch");
        assertEquals(View.VISIBLE, ranch.findViewById(R.id.quantityLayout).getVisibility());
        ranch.findViewById(R.id.plusButtonImageView).performClick();
        ranch.findViewById(R.id.plusButtonImageView).performClick();
        assertTrue(texts(ranch).contains("2"));
        View minus = ranch.findViewById(R.id.minusButtonImageView), plus = ranch.findViewById(R.id.plusButtonImageView);
        assertEquals(List.of(Color.WHITE, Color.WHITE), List.of(pixel(minus, .5, .5), pixel(plus, .5, .3)));
        assertTrue(pixel(minus, .5, .3) != Color.WHITE);

        AddItemQuantityActivity pizza = openProduct("Build Your Pizza  $11.00");
        View pepperoni = row(pizza, "Pepperoni");
        assertEquals(View.VISIBLE, pepperoni.findViewById(R.id.pizzaLayout).getVisibility());
        assertEquals(View.VISIBLE, pepperoni.findViewById(R.id.leftImageview).getVisibility());
        List<Boolean> filled = new ArrayList<>();
        for (int id : new int[] {R.id.leftImageview, R.id.fullImageView, R.id.rightImageView}) {
            filled.addAll(List.of(opaque(pepperoni.findViewById(id), .3), opaque(pepperoni.findViewById(id), .7)));
        }
        assertEquals(List.of(true, false, true, true, false, true), filled);
        assertEquals(View.GONE, pepperoni.findViewById(R.id.doublingLayout).getVisibility());
    }

    /**
     * B3 (Open Dining): a whole doubled topping (the whole drawn in the selected colour); the collapsed header sums it
     * up, its arrow turned from up to down; the stub prices the line.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pizzaItemReachesTheBasket() throws Exception {
        AddItemQuantityActivity pizza = openProduct("Build Your Pizza  $11.00");
        tapIn(pizza, "Pepperoni", R.id.fullImageView);
        tapIn(pizza, "Pepperoni", R.id.doubleTextView);
        View pepperoni = row(pizza, "Pepperoni");
        assertTrue(pixel(pepperoni.findViewById(R.id.fullImageView), .7, .5) != pixel(pepperoni.findViewById(R.id.rightImageView), .7, .5));
        assertEquals(List.of(false, true), arrow(pizza, "Toppings"));
        tapRow(pizza, "Toppings");
        assertEquals(List.of(true, false), arrow(pizza, "Toppings"));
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

    /** B5 (Open Dining): the delete icon deletes the item by its item id at once; the screen redraws. */
    @Test
    public void openDiningDeleteRemovesTheItem() throws Exception {
        savedBasket("/od/", "{\"productId\":\"503\",\"quantity\":1}", "{\"productId\":\"502\",\"quantity\":1}");
        Store store = new Gson().fromJson(server.seed.getAsJsonArray("stores").get(0), Store.class);
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), BasketActivity.class).putExtra("store", store)
                .putExtra("storeId", "1001")).setup().get();
        tapIn(basket, "1 x Lemonade", R.id.deleteItemImageView);
        assertNull(ShadowAlertDialog.getLatestDialog());
        waitFor(() -> !texts(basket).contains("1 x Lemonade"));
        assertTrue(texts(basket).contains("1 x Build Your Pizza"));
        assertEquals(1, basketAtStub().getAsJsonArray("products").size());
    }

    /** The view's colour at (fx, fy), fractions of its size, as drawn on screen. */
    private static int pixel(View view, double fx, double fy) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (fx * view.getWidth()), (int) (fy * view.getHeight()));
    }

    /** Whether the view is drawn at fx across its middle. */
    private static boolean opaque(View view, double fx) {
        return Color.alpha(pixel(view, fx, .5)) > 128;
    }

    /** The header's arrow: drawn at the left of its upper and of its lower part ([true, false]: pointing down). */
    private static List<Boolean> arrow(AddItemQuantityActivity item, String header) {
        View arrow = row(item, header).findViewById(R.id.odModifierUpArrow);
        return List.of(Color.alpha(pixel(arrow, .3, .35)) > 128, Color.alpha(pixel(arrow, .3, .65)) > 128);
    }

    private JsonObject basketAtStub() throws Exception {
        String id = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("BasketID", "");
        return stub("GET", "/od/baskets/" + id, null);
    }
}
