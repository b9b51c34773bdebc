/*
 * Checks the option-group rules of the olo configuration on the Cheeseburger's options screen,
 * which is reached through the launcher with the BasketTestSupport helpers. The tests cover one
 * choice versus several choices, the refusal of a mandatory group left empty, and a reused row
 * view that must not carry an earlier tap. The last test calls the options adapter directly and
 * reads its check states.
 */
package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;

import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.adapter.AddItemQuantityAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The option rules the basket jobs rest on (olo configuration). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OptionRulesTest extends BasketTestSupport {

    /** A mandatory or max-one group keeps one choice; a group allowing several keeps them all. */
    @Test
    public void selectOneAndSelectMany() throws Exception {
        AddItemQuantityActivity item = item(startOrder("Main Street"), "Cheeseburger  $6.50");
        // Sesame replaces the preselected Brioche, because the bun group keeps only one choice.
        checkBox(item, "Sesame").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(checkBox(item, "Sesame").isChecked());
        assertFalse(checkBox(item, "Brioche").isChecked());
        // The toppings group allows several choices, so both Bacon and Cheddar stay checked.
        checkBox(item, "Bacon").performClick();
        checkBox(item, "Cheddar").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(checkBox(item, "Bacon").isChecked());
        assertTrue(checkBox(item, "Cheddar").isChecked());
    }

    /** A mandatory group left empty is refused with the message, and nothing reaches the stub. */
    @Test
    public void mandatoryGroupLeftEmptyIsRefused() throws Exception {
        AddItemQuantityActivity item = item(startOrder("Main Street"), "Cheeseburger  $6.50");
        // Tapping the checked Brioche clears it and leaves the bun group empty.
        checkBox(item, "Brioche").performClick();
        ShadowLooper.idleMainLooper();
        item.findViewById(R.id.addToBasketButton).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The message gives the group's minimum and maximum, which are both 1 here.
        assertEquals("Please select between 1 and 1 options for Choose your bun",
                shadowOf(dialog).getMessage().toString());
        // Nothing was started and no basket id was saved, so no request created a basket at the
        // stub.
        assertNull(shadowOf(item).peekNextStartedActivity());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("BasketID", ""));
    }

    /** A row view reused for an out-of-stock option does not keep the tap of the option it showed before. */
    @Test
    public void recycledRowDropsTheEarlierOptionsTap() throws Exception {
        AddItemQuantityActivity item = item(startOrder("Main Street"), "Cheeseburger  $6.50");
        ExpandableListView list = item.findViewById(R.id.addItemListView);
        AddItemQuantityAdapter adapter = (AddItemQuantityAdapter) list.getExpandableListAdapter();
        // Binds child 1 of group 0 fresh, then passes that view back as convertView for child 2,
        // as a scrolling list does when it reuses rows.
        View row = adapter.getChildView(0, 1, false, null, list);
        row = adapter.getChildView(0, 2, false, row, list);
        // Taps the reused row, which now shows child 2.
        row.performClick();
        ShadowLooper.idleMainLooper();
        // Child 0 stays checked, and child 1, which the view showed earlier, is not checked by the
        // tap.
        assertTrue(adapter.getChildCheckStates().get(0)[0]);
        assertFalse(adapter.getChildCheckStates().get(0)[1]);
    }
}
