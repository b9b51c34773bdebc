package com.jalvivio.client.android.app.orderahead;

import static com.jalvivio.client.android.app.orderahead.BasketTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.app.HomeTestSupport;
import com.jalvivio.client.android.app.orderahead.activity.OrderDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.RecentOrdersActivity;
import com.jalvivio.client.android.app.orderahead.adapter.RecentOrdersAdapter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;


import stubs.StubServer;

/** Starts the stub servers in-process, points the app at them, and drives the order screens as a user would. */
public abstract class OrderScreens {
    protected StubServer server;

    @Before
    public void startServers() throws Exception {
        server = HomeTestSupport.startServer();
        RecentOrdersAdapter.isClicked = false;
    }

    @After
    public void stopServers() {
        server.stop();
    }

    /** A signed-in session as after an earlier sign-in: the loyalty stub's token answer, through fillTokenInfo. */
    protected void signIn() throws Exception {
        HomeTestSupport.signIn(server);
    }

    /** Recent orders, opened from the home grid's tile as a user would. */
    protected static RecentOrdersActivity openRecentOrders() throws Exception {
        Activity home = HomeTestSupport.launch();
        HomeTestSupport.tap(home, "recentorder");
        return Robolectric.buildActivity(RecentOrdersActivity.class, started(home)).setup().get();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row views of a list, once it shows count rows. */
    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static RecyclerView shownList(Activity activity, int id, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(count - 1) != null);
        return list;
    }

    /** The activity that activity started last (waits for it). */
    protected static Intent started(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Recent orders, then the tap on row position: the intent of the order details screen it opens. */
    protected static Intent tapRecentOrder(int count, int position) throws Exception {
        RecentOrdersActivity recent = openRecentOrders();
        row(shownList(recent, R.id.recentOrderRecyclerView, count), position).findViewById(R.id.contentLayout).performClick();
        return started(recent);
    }

    /** Order details opened from recent orders, once the order's products show. */
    protected static OrderDetailsActivity openOrderDetails(int count, int position, int products) throws Exception {
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, tapRecentOrder(count, position)).setup().get();
        shownList(details, R.id.contentListRecyclerView, products);
        return details;
    }
}
