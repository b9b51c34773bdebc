package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvivio.client.android.app.orderahead.activity.CardDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.ContactInfoActivity;
import com.jalvivio.client.android.app.orderahead.activity.GiftCardActivity;
import com.jalvivio.client.android.app.orderahead.activity.PaymentOptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The rules the payment jobs rest on (olo): the card form's checks, the expiry rule, a gift card short of the total. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PaymentRulesTest extends PaymentTestSupport {
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    private static final int MONTH = Calendar.getInstance().get(Calendar.MONTH) + 1;

    /** Each empty field is named in turn, and nothing opens until the form is complete. */
    @Test
    public void emptyFieldsAreRefusedInOrder() throws Exception {
        CardDetailsActivity card = cardDetails(checkout(burgerWithBacon("Main Street")), "Credit Card");
        String[][] steps = {{"", "", "", "Card number is Required field"}, {"4111111111111111", "", "", "Cvv number is Required field"},
                {"4111111111111111", "123", "", "Zip code is Required field"},
                {"4111111111111111", "123", "62701", "Expiry date is Required field"}};
        for (String[] step : steps) {
            newCard(card, step[0], step[1], step[2], 0, 0);
            continueWith(card);
            assertEquals(step[3], toast());
        }
        assertNull(started(card));
    }

    /** A month before the current one in the current year is refused; the current month is taken. */
    @Test
    public void pastExpiryIsRefusedAndTheCurrentMonthTaken() throws Exception {
        CardDetailsActivity card = cardDetails(checkout(burgerWithBacon("Main Street")), "Credit Card");
        newCard(card, "4111111111111111", "123", "62701", Math.max(1, MONTH - 1), YEAR);
        continueWith(card);
        if (MONTH > 1) {
            assertEquals("Invalid expiry date", toast());
            assertNull(started(card));
        }
        newCard(card, "4111111111111111", "123", "62701", MONTH, YEAR);
        continueWith(card);
        assertEquals(ContactInfoActivity.class.getName(), started(card).getComponent().getClassName());
    }

    /** The month/year picker left open while the screen turns (is recreated) still fills the expiry on OK. */
    @Test
    public void theExpiryPickerOpenWhileTheScreenTurnsStillFillsTheExpiry() throws Exception {
        PaymentOptionActivity options = checkout(burgerWithBacon("Main Street"));
        tapTile(options, "Credit Card");
        ActivityController<CardDetailsActivity> card = Robolectric.buildActivity(CardDetailsActivity.class,
                org.robolectric.Shadows.shadowOf(options).getNextStartedActivity()).setup();
        waitFor(() -> card.get().findViewById(R.id.continueButton).isShown());
        android.view.View expiry = card.get().findViewById(R.id.expiryEditText);
        expiry.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        card.recreate();
        android.app.AlertDialog picker = (android.app.AlertDialog) ((androidx.fragment.app.DialogFragment) card.get()
                .getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog")).getDialog();
        ((android.widget.NumberPicker) picker.findViewById(R.id.pickerYear)).setValue(YEAR + 1);
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(String.format("%02d/%d", MONTH, YEAR + 1),
                ((android.widget.EditText) card.get().findViewById(R.id.expiryEditText)).getText().toString());
    }

    /** An entered gift card short of the total is refused with its balance; checkout does not open. */
    @Test
    public void aGiftCardShortOfTheTotalIsRefused() throws Exception {
        GiftCardActivity gift = giftCard(checkout(burgerWithBacon("Main Street")), "7770009998887776", "4321");
        waitFor(() -> toast() != null);
        assertEquals("This gift card has $5.00, less than the total of $8.10.", toast());
        assertNull(started(gift));
    }
}
