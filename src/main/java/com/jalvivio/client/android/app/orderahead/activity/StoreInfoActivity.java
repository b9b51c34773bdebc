/*
 * Builds one text block from the Store extra and a store id read untyped from the extras, with
 * back and home actions in the title bar.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

/** Shows the store it is sent ("store"): name, address, phone and the store id ("storeId", int or text). */
public class StoreInfoActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_info);
        ((TextView) findViewById(R.id.slideMenuTitleTextView)).setText(R.string.store_info_title_text);
        findViewById(R.id.slideMenuImageView).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.slideMenuHomeImageView).setOnClickListener(v -> Utils.showHomeScreen(this));
        // With no store the text is left empty, and the title bar still works.
        Store store = (Store) getIntent().getSerializableExtra("store");
        // Bundle.get returns the id whatever its type, so both an int and a String print the same
        // way; when it is missing, the text ends with "Store #null".
        Object storeId = getIntent().getExtras() == null ? null : getIntent().getExtras().get("storeId");
        ((TextView) findViewById(R.id.storeInfoTextView)).setText(store == null ? "" : store.getName() + "\n"
                + store.getStreetAddress() + "\n" + store.getCity() + ", " + store.getState() + " " + store.getZip() + "\n"
                + store.getPhone() + "\nStore #" + storeId);
    }
}
