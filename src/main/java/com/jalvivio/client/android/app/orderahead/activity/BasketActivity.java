/*
 * Displays the ordering service's saved basket and is refreshed on every resume. onResume fetches
 * the basket, or shows it as empty without a request. Fetch and delete answers are parsed into the
 * basket, which saves the count and cost and redraws the list and totals. An edit first loads the
 * product's modifiers, then opens AddItemQuantityActivity with the line stored in editProduct.
 * Checkout passes the store and the basket total to the payment options screen.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.BasketAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved basket ("BasketID") from the ordering service: its products (BasketAdapter, with delete and edit), the
 * service's totals and the checkout. Extras: "store", "storeId", "IsDashBoardScreenBasket", "IsBasketAvailable",
 * "DoesShowHomeScreenArg" (back goes home).
 */
public class BasketActivity extends BaseActivity implements NetworkListener {
    private PreferencesManager preferencesManager;
    private ApiService apiService;
    private RecyclerView basketRecyclerView;
    private TextView emptyBasketTextView, subTotalTextView, taxTextView, totalTextView;
    private View checkoutButton;
    private Store store;
    private List<BasketProduct> products = new ArrayList<>();
    private BasketProduct editProduct;
    private CreateBasket basket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket);
        preferencesManager = new PreferencesManager(this);
        // Open Dining selects its API provider before any basket call; otherwise the current
        // provider is left unchanged.
        if (getResources().getBoolean(R.bool.is_open_dining_enabled)) {
            ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
        }
        apiService = new ApiService(this, this, BasketActivity.class.getSimpleName());
        store = (Store) getIntent().getSerializableExtra("store");
        // With no store extra, the store is rebuilt from the JSON saved under STORE_OBJECT, if
        // any.
        if (store == null && !TextUtils.isEmpty(preferencesManager.getStringValue(STORE_OBJECT))) {
            store = new Gson().fromJson(preferencesManager.getStringValue(STORE_OBJECT), Store.class);
        }
        basketRecyclerView = findViewById(R.id.basketRecyclerView);
        basketRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        emptyBasketTextView = findViewById(R.id.emptyBasketTextView);
        subTotalTextView = findViewById(R.id.basketSubTotalTextView);
        taxTextView = findViewById(R.id.basketTaxTextView);
        totalTextView = findViewById(R.id.basketTotalTextView);
        checkoutButton = findViewById(R.id.checkoutButton);
        // The payment screen is opened by class name and given the total of the basket last
        // received.
        checkoutButton.setOnClickListener(v -> startActivity(new Intent()
                .setClassName(this, getPackageName() + ".orderahead.activity.PaymentOptionActivity")
                .putExtra("Store", store).putExtra("payableTotal", basket.getTotal())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on every return, so items added, edited or deleted on other screens appear
        // without a manual refresh.
        String basketId = preferencesManager.getStringValue("BasketID");
        boolean isDashBoard = getIntent().getBooleanExtra("IsDashBoardScreenBasket", false);
        // No request is made when there is no saved basket, or for a dashboard launch without
        // IsBasketAvailable; in both cases the basket is shown as empty, even if a "BasketID" is
        // saved.
        if (TextUtils.isEmpty(basketId) || isDashBoard && !getIntent().getBooleanExtra("IsBasketAvailable", false)) {
            showBasket(new ArrayList<>());
        } else {
            apiService.getBasket(basketId);
        }
    }

    @Override
    public void onBackPressed() {
        // With DoesShowHomeScreenArg, back opens the home screen instead of the previous one.
        if (getIntent().getBooleanExtra("DoesShowHomeScreenArg", false)) {
            Utils.showHomeScreen(this);
        } else {
            super.onBackPressed();
        }
    }

    private void showBasket(List<BasketProduct> basketProducts) {
        products = basketProducts;
        boolean isEmpty = products.isEmpty();
        emptyBasketTextView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        // An empty basket disables checkout and hides the totals, so the totals below never read
        // the basket in that case.
        checkoutButton.setEnabled(!isEmpty);
        // A new adapter is built on every redraw, so rows always match the latest list.
        basketRecyclerView.setAdapter(new BasketAdapter(this, products, true, getWidth(), getHeight(),
                BasketActivity.class.getSimpleName()));
        subTotalTextView.setText(isEmpty ? "" : getString(R.string.basket_subtotal_text,
                Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getSubTotal()))));
        taxTextView.setText(isEmpty ? "" : getString(R.string.basket_tax_text,
                Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getSalesTax()))));
        totalTextView.setText(isEmpty ? "" : getString(R.string.basket_total_text,
                Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getTotal()))));
    }

    /** Asks before deleting the row's product from the basket. */
    public void makeDeleteItemAlertPopup(int position) {
        // Deletes the product at the row's current position; the answer arrives in onResponse and
        // redraws the basket.
        new AlertDialog.Builder(this).setMessage(R.string.delete_item_alert_text)
                .setPositiveButton(R.string.delete_label, (dialog, which) -> apiService.deleteBasketProduct(
                        preferencesManager.getStringValue("BasketID"), products.get(position).getId()))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Open Dining: deletes the basket item with this item id. */
    public void makeDeleteItemOpenDining(String itemId) {
        apiService.deleteBasketItemOpenDining(preferencesManager.getStringValue("BasketID"), itemId);
    }

    /** Loads the options of the row's product and opens them to change that basket item. */
    public void callMenuAPIForEdit(int productId, int position) {
        // The line is remembered so that the modifiers answer can be opened as an edit of it; the
        // product id comes from the line.
        editProduct = products.get(position);
        apiService.getProductModifiers(editProduct.getProductId());
    }

    @Override
    public <T> void onResponse(T response, String tag) {
        // The modifiers answer is passed on unparsed as the body that
        // AddItemQuantityActivity.start expects.
        if ("get_product_modifiers_tag".equals(tag)) {
            AddItemQuantityActivity.start(this, store, editProduct.getProductId(), editProduct.getName(),
                    response.toString(), editProduct);
            return;
        }
        try {
            // Every other answer (the fetch and both deletes) is read as the whole basket.
            basket = CreateBasketJSON.fromJSON(new JSONObject(response.toString()));
        } catch (Exception e) {
            Utils.showServiceErrorMessage(this, e);
            return;
        }
        Utils.saveBasketProductListCount(this, basket.getProducts().size());
        preferencesManager.setStringValue("basketCost", basket.getTotal());
        showBasket(basket.getProducts());
    }

    @Override
    public void onError(Object error, String tag) {
        Utils.showServiceErrorMessage(this, error);
    }
}
