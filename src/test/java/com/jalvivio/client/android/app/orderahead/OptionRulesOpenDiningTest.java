package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.adapter.AddItemQuantityAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The Open Dining option rules: conditional groups, out-of-stock and +/- rows, on a product opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OptionRulesOpenDiningTest extends BasketTestSupport {

    /** Choosing the condition's option shows its group, another choice hides it; later groups keep their checks. */
    @Test
    public void conditionalGroupComesAndGoes() throws Exception {
        AddItemQuantityActivity item = item(startOrder("Main Street"), "Cheeseburger  $6.50");
        checkBox(item, "Beef patty").performClick();
        checkBox(item, "Add fries").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(texts(item).contains("Fries size"));
        assertTrue(checkBox(item, "Beef patty").isChecked());
        checkBox(item, "Large").performClick();
        checkBox(item, "Add salad").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(texts(item).contains("Fries size"));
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

    /** A +/- row view reused for another option shows that option's own count. */
    @Test
    public void recycledQuantityRowShowsItsOwnCount() throws Exception {
        AddItemQuantityActivity item = item(startOrder("Main Street"), "Cheeseburger  $6.50");
        ExpandableListView list = item.findViewById(R.id.addItemListView);
        AddItemQuantityAdapter adapter = (AddItemQuantityAdapter) list.getExpandableListAdapter();
        int dips = adapter.getGroupCount() - 1;
        View row = adapter.getChildView(dips, 0, false, null, list);
        row.findViewById(R.id.plusButtonImageView).performClick();
        row = adapter.getChildView(dips, 1, false, row, list);
        assertEquals("0", ((TextView) row.findViewById(R.id.quantityValueTextView)).getText().toString());
    }
}
