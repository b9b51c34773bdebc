package com.jalvivio.client.android.app.orderahead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.app.HomeTestSupport;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.CardDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.ContactInfoActivity;
import com.jalvivio.client.android.app.orderahead.activity.GiftCardActivity;
import com.jalvivio.client.android.app.orderahead.activity.PaymentOptionActivity;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The payment jobs' path as a user takes it: the basket's checkout, the option grid, the card screens. */
public abstract class PaymentTestSupport extends BasketTestSupport {
    @Before
    public void pointAtVault() {
        ApiBase.VAULT_BASE_URL = server.url("/vault/");
    }

    /** Signs in as the seed account, as after an earlier sign-in (HomeTestSupport.signIn). */
    protected void signIn() throws Exception {
        HomeTestSupport.signIn(server);
    }

    /** The basket's Checkout, once the basket shows its total: the payment options, once their tiles show. */
    protected static PaymentOptionActivity checkout(BasketActivity basket) {
        waitFor(() -> texts(basket).stream().anyMatch(text -> text.startsWith("Total: ")));
        basket.findViewById(R.id.checkoutButton).performClick();
        PaymentOptionActivity options = next(basket, PaymentOptionActivity.class);
        waitFor(() -> tile(options, "Cash") != null);
        return options;
    }

    /** The card screen that the options' tile opens, its saved cards loaded. */
    protected CardDetailsActivity cardDetails(PaymentOptionActivity options, String tile) {
        tapTile(options, tile);
        CardDetailsActivity card = next(options, CardDetailsActivity.class);
        waitFor(() -> card.findViewById(R.id.continueButton).isShown() || card.findViewById(R.id.cardViewpager).isShown());
        return card;
    }

    /** Fills the new-card form; month 0 leaves the expiry empty, else it is picked in the month/year picker. */
    protected static void newCard(CardDetailsActivity card, String number, String cvv, String zip, int month, int year) {
        type(card, R.id.cardNoEditText, number);
        type(card, R.id.cvvEditText, cvv);
        type(card, R.id.zipEditText, zip);
        if (month > 0) {
            View expiry = card.findViewById(R.id.expiryEditText);
            long now = SystemClock.uptimeMillis();
            expiry.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            expiry.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            ShadowLooper.idleMainLooper();
            android.app.AlertDialog picker = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((android.widget.NumberPicker) picker.findViewById(R.id.pickerMonth)).setValue(month);
            ((android.widget.NumberPicker) picker.findViewById(R.id.pickerYear)).setValue(year);
            picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /** The contact screen that from opened, filled with a guest's contact (Sam Guest) and continued; gives what it starts. */
    protected static Intent contact(Activity from) {
        ContactInfoActivity contact = next(from, ContactInfoActivity.class);
        type(contact, R.id.firstNameEditText, "Sam");
        type(contact, R.id.lastNameEditText, "Guest");
        type(contact, R.id.emailEditText, "sam.guest@example.com");
        type(contact, R.id.contactNumberEditText, "2175550123");
        contact.findViewById(R.id.contactContinueButton).performClick();
        return shadowOf(contact).getNextStartedActivity();
    }

    /** The gift card screen of the options' Gift Card tile, the card's number and pin entered and Continue tapped. */
    protected static GiftCardActivity giftCard(PaymentOptionActivity options, String number, String pin) {
        tapTile(options, "Gift Card");
        GiftCardActivity gift = next(options, GiftCardActivity.class);
        type(gift, R.id.giftCardNumberEditText, number);
        type(gift, R.id.giftCardPinEditText, pin);
        gift.findViewById(R.id.giftCardContinueButton).performClick();
        return gift;
    }

    /** Continue on the card screen. */
    protected static void continueWith(CardDetailsActivity card) {
        card.findViewById(R.id.continueButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The grid tile showing label (the grid laid out as on screen), or null. */
    protected static View tile(Activity activity, String label) {
        RecyclerView grid = activity.findViewById(R.id.paymentOptionRecyclerView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.paymentTextView);
            if (text.getText().toString().equals(label)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the tile as a finger would (the grid catches the touch itself). */
    protected static void tapTile(Activity activity, String label) {
        RecyclerView grid = activity.findViewById(R.id.paymentOptionRecyclerView);
        View tile = tile(activity, label);
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The started activity's intent, without starting it. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Taps the view with id on the saved-card page that shows text. */
    protected static void tapOnPage(Activity activity, String text, int id) {
        View view = textView(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof androidx.viewpager.widget.ViewPager)) {
            view = (View) view.getParent();
        }
        view.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the view with id in the dialog shown last. */
    protected static void tapInDialog(int id) {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The checkout's payment rows as shown, e.g. [Cash, $8.10]. */
    protected static java.util.List<String> paymentRows(Activity checkout) {
        return texts(checkout.findViewById(R.id.placeOrderListView));
    }
}
