package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The Open Dining option rules: conditional groups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OptionRulesOpenDiningTest extends BasketTestSupport {

    /** Choosing the condition's option shows its group, another choice hides it; later groups keep their checks. */
    @Test
    public void conditionalGroupComesAndGoes() {
        AddItemQuantityActivity item = openProduct("Cheeseburger  $6.50");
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
}
