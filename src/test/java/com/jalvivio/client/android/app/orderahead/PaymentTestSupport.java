package com.jalvivio.client.android.app.orderahead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.HomeTestSupport;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.PaymentOptionActivity;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The payment jobs' path as a user takes it: the basket's checkout, the option grid, the card screens. */
public abstract class PaymentTestSupport extends BasketTestSupport {
    protected static final String BURGER_WITH_BACON = "{\"productId\":\"501\",\"quantity\":1,\"choices\":[{\"id\":\"111\"},{\"id\":\"121\"}]}";

    @Before
    public void pointAtVault() {
        ApiBase.VAULT_BASE_URL = server.url("/vault/");
    }

    /** Signs in as the seed account, as after an earlier sign-in (its email kept as the app keeps it). */
    protected void signIn() throws Exception {
        HomeTestSupport.signIn(server);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("emailaddress", server.seed.getAsJsonObject("account").get("email").getAsString()).apply();
    }

    /** The saved basket (prefix "/olo/" or "/od/", a burger: $8.10) at the basket screen; Checkout opens the options. */
    protected PaymentOptionActivity checkout(String prefix) throws Exception {
        savedBasket(prefix, BURGER_WITH_BACON);
        Store store = new com.google.gson.Gson().fromJson(server.seed.getAsJsonArray("stores").get(0), Store.class);
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BasketActivity.class).putExtra("store", store)).setup().get();
        waitFor(() -> texts(basket).contains("Total: $8.10"));
        basket.findViewById(R.id.checkoutButton).performClick();
        PaymentOptionActivity options = next(basket, PaymentOptionActivity.class);
        waitFor(() -> tile(options, "Cash") != null);
        return options;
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
}
