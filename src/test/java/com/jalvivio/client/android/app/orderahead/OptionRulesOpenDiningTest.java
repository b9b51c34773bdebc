package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The Open Dining option rules: conditional groups, out-of-stock and +/- rows, on a product opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OptionRulesOpenDiningTest extends BasketTestSupport {

    /** Choosing the condition's option shows its group, another choice hides it; later groups keep their checks. */
    @Test
    public void conditionalGroupComesAndGoes() throws Exception {
        AddItemQuantityActivity item = item(startOrder("Main Street"), "Cheeseburger  $6.50");
        checkBox(item, "Beef patty").performClick();
        checkBox(item, "Add fries").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(listShows(item, "Fries size"));
        assertTrue(checkBox(item, "Beef patty").isChecked());
        checkBox(item, "Large").performClick();
        checkBox(item, "Add salad").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(listShows(item, "Fries size"));
        assertTrue(checkBox(item, "Beef patty").isChecked());
        assertTrue(checkBox(item, "Add salad").isChecked());
    }

    /** Binding an out-of-stock option keeps the choice made in its group. */
    @Test
    public void outOfStockOptionKeepsTheGroupsChoice() throws Exception {
        AddItemQuantityActivity item = item(startOrder("Main Street"), "Cheeseburger  $6.50");
        checkBox(item, "Sesame").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(checkBox(item, "Sesame").isChecked());
        assertFalse(checkBox(item, "Brioche").isChecked());
    }

    /** Scrolled away and back, the +/- rows show their own counts in the recycled views. */
    @Test
    public void recycledQuantityRowShowsItsOwnCount() throws Exception {
        AddItemQuantityActivity item = item(startOrder("Main Street"), "Cheeseburger  $6.50");
        tapIn(item, "Ranch", R.id.plusButtonImageView);
        tapIn(item, "Ranch", R.id.plusButtonImageView);
        row(item, "Choose your bun");
        assertTrue(texts(row(item, "Ranch")).contains("2"));
        assertTrue(texts(row(item, "BBQ")).contains("0"));
    }

    /** With groups collapsed, the +/- rows scroll into views that showed the out-of-stock bun: in stock, they say so. */
    @Test
    public void inStockQuantityRowAfterScrolling() throws Exception {
        AddItemQuantityActivity item = item(startOrder("Main Street"), "Cheeseburger  $6.50");
        tapRow(item, "Add toppings");
        tapRow(item, "Make it a combo");
        tapRow(item, "Extra patties");
        assertFalse(texts(row(item, "Ranch")).contains("Out of stock"));
        assertFalse(texts(row(item, "BBQ")).contains("Out of stock"));
    }

    /** Whether the options list shows text on any of its screens, scrolled through from its top. */
    private static boolean listShows(AddItemQuantityActivity item, String text) {
        ExpandableListView list = item.findViewById(R.id.addItemListView);
        for (int first = 0; first < list.getCount(); first = list.getLastVisiblePosition() + 1) {
            list.setSelection(first);
            ShadowLooper.idleMainLooper();
            if (texts(list).contains(text)) {
                return true;
            }
        }
        return false;
    }
}
