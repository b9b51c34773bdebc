package com.jalvivio.client.android.app.orderahead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.elvetro.sdk.TrackingApi;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.HomeTestSupport;
import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.activity.CardDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.NewOrderActivity;
import com.jalvivio.client.android.app.orderahead.activity.PaymentOptionActivity;
import com.jalvivio.client.android.app.orderahead.activity.PhoneNumberActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

/**
 * Checkout as the user reaches it (the saved basket's Checkout, a payment tile, a guest's contact) or as the payment
 * screens open it (their launchers called as they call them): a basket at the stub, the store chosen, the extras.
 */
public abstract class PlaceOrderTestSupport extends PaymentTestSupport {
    protected ActivityController<PlaceOrderActivity> checkoutController;
    protected static final String BURGER = "{\"productId\":\"501\",\"quantity\":1,\"choices\":[{\"id\":\"111\"}]}";
    protected static final String LEMONADE = "{\"productId\":\"503\",\"quantity\":2}";

    @Before
    public void pointAtStubs() {
        ApiBase.GEOCODE_BASE_URL = server.url("/geocode/");
        TrackingApi.baseUrl = server.url("/elvetro/");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
    }

    protected Store store() {
        return new Gson().fromJson(server.seed.getAsJsonArray("stores").get(0), Store.class);
    }

    /** The restaurant chosen before checkout (as the order screens keep it) and the payment choice made (as the options keep it). */
    protected void chooseStoreAsGuest(String prefix) throws Exception {
        JsonObject restaurant = stub("GET", prefix + "restaurants/" + (prefix.equals("/od/") ? "5501" : "1001"), null);
        PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
        prefs.setStringValue(BaseActivity.RESTAURANT_OBJECT, restaurant.toString());
        prefs.setBooleanValue("payment_type_selected", true);
    }

    /** Checkout from the saved basket at Main Street: Checkout, the tile and, for a guest (not signed in), the contact (Sam Guest). */
    protected PlaceOrderActivity payBy(String tile) {
        PaymentOptionActivity options = options(store());
        tapTile(options, tile);
        return AppUtil.sPxAPI.isSignedIn() ? checkoutStartedBy(options) : checkout(contact(options));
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
        NewOrderActivity menu = startOrder("Main Street");
        addToBasket(item(menu, "Cheeseburger  $6.50"), "$7.02");
        AddItemQuantityActivity lemonade = item(menu, "Lemonade  $2.25");
        lemonade.findViewById(R.id.quantityPlusImageView).performClick();
        CardDetailsActivity card = cardDetails(checkout(addToBasket(lemonade, "$11.88")), "Credit Card");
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
