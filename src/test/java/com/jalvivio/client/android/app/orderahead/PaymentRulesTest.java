package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.jalvivio.client.android.app.orderahead.activity.CardDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.ContactInfoActivity;
import com.jalvivio.client.android.app.orderahead.activity.PhoneNumberActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;
import com.jalvivio.client.android.app.orderahead.api.model.Accounts;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The rules the payment jobs rest on (olo): the card form's checks, the expiry rule, the routing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PaymentRulesTest extends PaymentTestSupport {
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    private static final int MONTH = Calendar.getInstance().get(Calendar.MONTH) + 1;

    /** Each empty field is named in turn, and nothing opens until the form is complete. */
    @Test
    public void emptyFieldsAreRefusedInOrder() throws Exception {
        CardDetailsActivity card = cardDetails(checkout("/olo/"), "Credit Card");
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
        CardDetailsActivity card = cardDetails(checkout("/olo/"), "Credit Card");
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

    /** Signed in: a restaurant that requires a phone number goes through the phone screen, another straight on. */
    @Test
    public void signedInCardsGoThroughThePhoneScreenOnlyWhereRequired() throws Exception {
        signIn();
        CardDetailsActivity lakeside = cardDetails(checkout("/olo/", 1), "Credit Card");
        tapOnPage(lakeside, "Ending with ****4444", R.id.payButton);
        PhoneNumberActivity phone = next(lakeside, PhoneNumberActivity.class);
        type(phone, R.id.phoneNumberEditText, "2175550123");
        phone.findViewById(R.id.phoneContinueButton).performClick();
        Intent checkout = started(phone);
        assertEquals(7002L, ((Accounts) checkout.getSerializableExtra("Account")).getAccountId());
        assertEquals("2175550123", new PreferencesManager(phone).getStringValue("MobileNumber"));

        CardDetailsActivity mainStreet = cardDetails(checkout("/olo/"), "Credit Card");
        mainStreet.findViewById(R.id.addNewCardTextView).performClick();
        newCard(mainStreet, "4111111111111111", "123", "62701", 12, YEAR + 1);
        continueWith(mainStreet);
        assertEquals(PlaceOrderActivity.class.getName(), started(mainStreet).getComponent().getClassName());
    }
}
