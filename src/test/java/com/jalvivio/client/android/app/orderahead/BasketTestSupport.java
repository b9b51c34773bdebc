package com.jalvivio.client.android.app.orderahead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvivio.client.android.app.HomeTestSupport;
import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.NewOrderActivity;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** The stub server for the basket tests, and a user's view of the screens: texts, taps, waiting for answers. */
public abstract class BasketTestSupport {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        ApiBase.OLO_BASE_URL = server.url("/olo/");
        ApiBase.OD_BASE_URL = server.url("/od/");
        ApiBase.LOYALTY_BASE_URL = server.url("/loyalty/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until condition holds (the server answers on OkHttp's threads), at most 5 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** The texts of the shown TextViews (buttons and check boxes too) under root, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown view with exactly this text, or null. */
    protected static TextView textView(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a list shows text and gives the list row (the AdapterView's child) that holds it. */
    protected static View row(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        waitFor(() -> textView(root, text) != null || scrollOn(root));
        View view = textView(root, text);
        while (!(view.getParent() instanceof AdapterView || view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Scrolls each list under root one screen on (back to its top at the end), as a user looking for a row. */
    private static boolean scrollOn(View root) {
        if (root instanceof AbsListView) {
            AbsListView list = (AbsListView) root;
            list.setSelection(list.getLastVisiblePosition() + 1 >= list.getCount() ? 0 : list.getLastVisiblePosition());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                scrollOn(((ViewGroup) root).getChildAt(i));
            }
        }
        return false;
    }

    /** Taps the list row that shows text. */
    public static void tapRow(Activity activity, String text) {
        View view = row(activity, text);
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the view with this id in the list row that shows text. */
    protected static void tapIn(Activity activity, String text, int id) {
        row(activity, text).findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The check box of the option row that shows name. */
    protected static CheckBox checkBox(Activity activity, String name) {
        return row(activity, name).findViewById(R.id.checkBox);
    }

    /** The activity that activity started last, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity activity, Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen a home grid tile opens (olo configuration), created and shown. */
    protected static <T extends Activity> T fromHomeTile(String page, Class<T> type) throws Exception {
        Activity home = HomeTestSupport.launch();
        Thread.sleep(1100); // the locations tile ignores taps within a second of the grid's start
        HomeTestSupport.tap(home, page);
        return next(home, type);
    }

    /**
     * The order jobs' common start, as a user makes it (both configurations): the launcher (HomeTestSupport.launch),
     * its locations tile (NewOrderActivity), then the row of that store (e.g. "Main Street"). Gives the new-order
     * screen showing the store's menu; from there item(menu, product) opens a product, addToBasket(item, total) adds
     * it and gives the basket, whose Checkout opens the payment options. Back from the basket is this same menu, so
     * item(menu, …) again adds another product. Sign in first (HomeTestSupport.signIn) for a signed-in order.
     */
    public static NewOrderActivity startOrder(String store) throws Exception {
        NewOrderActivity menu = fromHomeTile("locations", NewOrderActivity.class);
        tapRow(menu, store);
        return menu;
    }

    /** Taps the menu row product (as the menu shows it, e.g. "Lemonade  $2.25"); gives its options screen. */
    public static AddItemQuantityActivity item(NewOrderActivity menu, String product) {
        tapRow(menu, product);
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        return next(menu, AddItemQuantityActivity.class);
    }

    /** Taps Add to basket; gives the basket screen it opens, once that shows the stub's total (e.g. "$8.10"). */
    public static BasketActivity addToBasket(AddItemQuantityActivity item, String total) {
        item.findViewById(R.id.addToBasketButton).performClick();
        waitFor(() -> shadowOf(item).peekNextStartedActivity() != null);
        BasketActivity basket = next(item, BasketActivity.class);
        waitFor(() -> texts(basket).contains("Total: " + total));
        return basket;
    }

    /** Opens the basket's line at position for a change, as the line's edit icon does; gives its options screen. */
    public static AddItemQuantityActivity edit(BasketActivity basket, int position) {
        basket.callMenuAPIForEdit(position + 1, position);
        waitFor(() -> shadowOf(basket).peekNextStartedActivity() != null);
        return next(basket, AddItemQuantityActivity.class);
    }

    /** From the launcher (startOrder) at store: its Cheeseburger with Bacon added; gives the basket ($8.10). */
    protected static BasketActivity burgerWithBacon(String store) throws Exception {
        AddItemQuantityActivity burger = item(startOrder(store), "Cheeseburger  $6.50");
        checkBox(burger, "Bacon").performClick();
        return addToBasket(burger, "$8.10");
    }

    /** Calls the stub server directly (to read or set up its state) and gives its JSON answer. */
    protected JsonObject stub(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url(path)).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
