package com.jalvivio.client.android.app.orderahead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.elvetro.sdk.TrackingApi;
import com.jalvivio.client.android.app.HomeTestSupport;
import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.activity.AddTipActivity;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.CardDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.NewOrderActivity;
import com.jalvivio.client.android.app.orderahead.activity.PaymentOptionActivity;
import com.jalvivio.client.android.app.orderahead.activity.PhoneNumberActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

/**
 * Checkout as the user reaches it from the launcher (the basket's Checkout, a payment tile, a guest's contact, the tip
 * screen) or, where no screen leads, as the payment screens open it (their launchers called as they call them).
 */
public abstract class PlaceOrderTestSupport extends PaymentTestSupport {
    protected ActivityController<PlaceOrderActivity> checkoutController;

    @Before
    public void pointAtStubs() {
        ApiBase.GEOCODE_BASE_URL = server.url("/geocode/");
        TrackingApi.baseUrl = server.url("/elvetro/");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
    }

    /** The basket's Checkout, the tile and, for a guest (not signed in), the contact (Sam Guest): gives the checkout screen. */
    protected PlaceOrderActivity payBy(BasketActivity basket, String tile) {
        PaymentOptionActivity options = checkout(basket);
        tapTile(options, tile);
        return AppUtil.sPxAPI.isSignedIn() ? checkoutStartedBy(options) : checkout(contact(options));
    }

    /** From the launcher (startOrder): Main Street's Cheeseburger ($7.02), with lemonades two Lemonades ($11.88); gives the basket. */
    protected static BasketActivity burger(boolean lemonades) throws Exception {
        NewOrderActivity menu = startOrder("Main Street");
        BasketActivity basket = addToBasket(item(menu, "Cheeseburger  $6.50"), "$7.02");
        if (!lemonades) {
            return basket;
        }
        AddItemQuantityActivity lemonade = item(menu, "Lemonade  $2.25");
        lemonade.findViewById(R.id.quantityPlusImageView).performClick();
        return addToBasket(lemonade, "$11.88");
    }

    /**
     * Add Tip at checkout, on the tip screen the tap on the choice shown (e.g. "15% $1.65") or else that custom amount
     * (e.g. "2") and Apply, then back at checkout once its total changed; gives the tip screen's intent.
     */
    protected Intent tip(PlaceOrderActivity checkout, String choice) {
        String total = text(checkout, R.id.estimateTotalValueTextView);
        checkout.findViewById(R.id.addTipTextView).performClick();
        Intent sent = shadowOf(checkout).peekNextStartedActivityForResult().intent;
        AddTipActivity tip = next(checkout, AddTipActivity.class);
        TextView shown = textView(tip.getWindow().getDecorView(), choice);
        if (shown == null) {
            type(tip, R.id.customTipEditText, choice);
            shown = tip.findViewById(R.id.applyTipTextView);
        }
        shown.performClick();
        waitFor(tip::isFinishing);
        shadowOf(checkout).receiveResult(sent, Activity.RESULT_OK, null);
        checkoutController.pause().resume();
        waitFor(() -> !text(checkout, R.id.estimateTotalValueTextView).equals(total));
        return sent;
    }

    /** The checkout screen that launcher (one of PlaceOrderActivity's startFrom… with the payment screen) opens. */
    protected PlaceOrderActivity checkout(Consumer<Activity> launcher) {
        Activity payment = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.accept(payment);
        return checkout(shadowOf(payment).getNextStartedActivity());
    }

    /** The checkout screen of that intent (started by a payment screen), its basket loaded. */
    protected PlaceOrderActivity checkout(Intent intent) {
        org.junit.Assert.assertEquals(PlaceOrderActivity.class.getName(), intent.getComponent().getClassName());
        checkoutController = Robolectric.buildActivity(PlaceOrderActivity.class, intent).setup();
        PlaceOrderActivity checkout = checkoutController.get();
        waitFor(() -> !text(checkout, R.id.estimateTotalValueTextView).isEmpty());
        return checkout;
    }

    /** The checkout screen that activity started (its controller kept in checkoutController), once it shows a total. */
    protected PlaceOrderActivity checkoutStartedBy(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return checkout(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Open Dining, signed in (HomeTestSupport.signIn), from the launcher (startOrder): Main Street's Cheeseburger and
     * two Lemonades ($11.88), Checkout, the Credit Card tile, Pay on the saved card ending 1111, Continue on the phone
     * screen (the number the sign-in left): gives the checkout screen (PlaceOrderActivity).
     */
    protected PlaceOrderActivity savedCardCheckout() throws Exception {
        HomeTestSupport.signIn(server);
        CardDetailsActivity card = cardDetails(checkout(burger(true)), "Credit Card");
        waitFor(() -> texts(card).contains("Ending with ****1111"));
        tapOnPage(card, "Ending with ****1111", R.id.payButton);
        PhoneNumberActivity phone = started(card, PhoneNumberActivity.class);
        phone.findViewById(R.id.phoneContinueButton).performClick();
        return checkoutStartedBy(phone);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    protected static <T extends Activity> T started(Activity activity, Class<T> type) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return next(activity, type);
    }
}
