/*
 * Edits one basket item before it is sent to the ordering service. start hands over the product's
 * modifiers body through LargeDataHandler, and onCreate parses its option groups into the adapter,
 * prefilling them when a basket line was passed. addToBasket validates the groups, then either
 * creates a basket first or sends the product at once. A create response stores "BasketID" and
 * "StoreId" in preferences and then sends the product. The add or update response saves the basket
 * count and cost, opens BasketActivity for a new item and closes this screen.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.AddItemQuantityAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.BasketAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.Choice;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.Option;
import com.jalvivio.client.android.app.orderahead.api.model.OptionGroup;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.LargeDataHandler;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A product's options (AddItemQuantityAdapter), quantity, recipient and special instructions; adds the item to the
 * store's basket (creating the basket when there is none) and opens the basket. Given a basket line
 * (BasketAdapter.BASKET_ADAPTER_PRODUCT), it shows that line's choices and changes the line instead.
 */
public class AddItemQuantityActivity extends BaseActivity implements NetworkListener,
        AddItemQuantityAdapter.OnItemSelectedListener {
    /**
     * Extra keys written by start and read back in onCreate; the line being edited travels under
     * BasketAdapter.BASKET_ADAPTER_PRODUCT instead.
     */
    private static final String STORE_ARG = "Store";
    private static final String PRODUCT_ID_ARG = "ProductId";
    private static final String PRODUCT_NAME_ARG = "ProductName";
    private static final String MENU_OPTIONS_ARG = "MenuOptions";
    private PreferencesManager preferencesManager;
    private ApiService apiService;
    private AddItemQuantityAdapter adapter;
    private Store store;
    private String productId;
    /**
     * Null when adding. When set, the screen is prefilled from it, the button reads as update, and
     * sendProduct changes this line instead of adding a new one.
     */
    private BasketProduct editProduct;
    private TextView quantityValueTextView;
    private EditText recipientNameEditText, specialInstructionEditText;

    /** Opens the product's options; body is the answer of ApiService.getProductModifiers. */
    public static void start(Activity from, Store store, String productId, String name, String body,
                             BasketProduct editProduct) {
        Intent intent = new Intent(from, AddItemQuantityActivity.class);
        intent.putExtra(STORE_ARG, store);
        intent.putExtra(PRODUCT_ID_ARG, productId);
        intent.putExtra(PRODUCT_NAME_ARG, name);
        // The body itself is not put in the intent: LargeDataHandler keeps it, and the intent
        // carries the returned value, which onCreate passes back to getLargeData.
        intent.putExtra(MENU_OPTIONS_ARG, LargeDataHandler.get().setLargeData(body));
        intent.putExtra(BasketAdapter.BASKET_ADAPTER_PRODUCT, editProduct);
        from.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item_quantity);
        preferencesManager = new PreferencesManager(this);
        // This activity is the listener, so every basket and create answer arrives in onResponse
        // or onError, told apart by tag.
        apiService = new ApiService(this, this, AddItemQuantityActivity.class.getSimpleName());
        store = (Store) getIntent().getSerializableExtra(STORE_ARG);
        productId = getIntent().getStringExtra(PRODUCT_ID_ARG);
        editProduct = (BasketProduct) getIntent().getSerializableExtra(BasketAdapter.BASKET_ADAPTER_PRODUCT);
        ((TextView) findViewById(R.id.productNameTextView)).setText(getIntent().getStringExtra(PRODUCT_NAME_ARG));
        quantityValueTextView = findViewById(R.id.quantityValueTextView);
        recipientNameEditText = findViewById(R.id.recipientNameEditText);
        specialInstructionEditText = findViewById(R.id.specialInstructionEditText);
        // Minus never goes below 1 (1 stays 1, 3 becomes 2); plus has no upper limit.
        findViewById(R.id.quantityMinusImageView).setOnClickListener(v ->
                quantityValueTextView.setText(String.valueOf(Math.max(1, getQuantityValue() - 1))));
        findViewById(R.id.quantityPlusImageView).setOnClickListener(v ->
                quantityValueTextView.setText(String.valueOf(getQuantityValue() + 1)));
        Button addToBasketButton = findViewById(R.id.addToBasketButton);
        addToBasketButton.setOnClickListener(v -> addToBasket());

        JSONObject menu;
        try {
            // If the body cannot be fetched or parsed, the error is shown and onCreate stops here,
            // so no options list is built.
            String body = LargeDataHandler.get().getLargeData(getIntent().getStringExtra(MENU_OPTIONS_ARG));
            menu = new JSONObject(body);
        } catch (Exception e) {
            Utils.showServiceErrorMessage(this, e);
            return;
        }
        // The "optiongroups" array becomes the OptionGroup list shown; the adapter, the validation
        // and addChoices all work on these groups.
        ArrayList<OptionGroup> groups = new Gson().fromJson(menu.optJSONArray("optiongroups").toString(),
                new TypeToken<ArrayList<OptionGroup>>() { }.getType());
        // String.valueOf turns a missing "pizzaGroups" object into the text "null" before Gson
        // reads it.
        HashMap<String, List<String>> pizzaGroups = new Gson().fromJson(String.valueOf(menu.optJSONObject(
                "pizzaGroups")), new TypeToken<HashMap<String, List<String>>>() { }.getType());
        adapter = new AddItemQuantityAdapter(this, groups, true, true, true, getWidth(), getHeight());
        adapter.setOnItemSelectedListener(this);
        adapter.updatePizzaGroupNames(pizzaGroups);
        ExpandableListView listView = findViewById(R.id.addItemListView);
        listView.setAdapter(adapter);
        adapter.notifyDataChanged(groups);
        // Prefilling runs after the adapter is attached, because showEditedProduct reads its
        // groups and check-state map.
        if (editProduct != null) {
            showEditedProduct();
            addToBasketButton.setText(R.string.update_item_label);
        }
        // Every group is expanded, so all options are visible without tapping.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Shows the basket line being changed: its quantity, recipient, instructions and chosen options (by option id),
     * with their seek-bar or +/- amounts and pizza sides and doubling. Open Dining's +/- and pizza rows have no check.
     */
    private void showEditedProduct() {
        quantityValueTextView.setText(String.valueOf(editProduct.getQuantity()));
        recipientNameEditText.setText(editProduct.getRecipient());
        specialInstructionEditText.setText(editProduct.getSpecialInstructions());
        // Choices are keyed by option id; if two share an id, the later one wins.
        Map<String, Choice> chosen = new HashMap<>();
        for (Choice choice : editProduct.getChoices()) {
            chosen.put(choice.getId(), choice);
        }
        // Determines below whether a chosen option is drawn as checked.
        boolean isOpenDining = getResources().getBoolean(R.bool.is_open_dining_enabled);
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            OptionGroup group = adapter.getGroup(g);
            boolean[] checked = new boolean[group.getOptions().size()];
            for (int c = 0; c < checked.length; c++) {
                Option option = group.getOptions().get(c);
                Choice choice = chosen.get(option.getId());
                if (choice != null) {
                    // A stored quantity of 0 becomes 1, and 3 stays 3. Both quantity fields are
                    // set because addChoices reads currentQuantity for quantities groups and
                    // choiceQuantity for all other groups.
                    int quantity = Math.max(1, Utils.parseInt(choice.getQuantity()));
                    option.setChoiceQuantity(quantity);
                    option.setCurrentQuantity(quantity);
                    option.setPizzaCustomizationSide(choice.getPizzaCustomizationSide());
                    option.setDoublingOption(choice.getDoublingOption());
                    // Outside Open Dining, every chosen option is checked. With Open Dining, a
                    // chosen option in a quantities group, or one with a pizza side, stays
                    // unchecked and is kept only through its quantity or side.
                    checked[c] = !isOpenDining || !group.isQuantities()
                            && TextUtils.isEmpty(choice.getPizzaCustomizationSide());
                }
                // Every option gets an explicit "true" or "false", so options that are not in the
                // line are cleared as well.
                option.setChecked(String.valueOf(checked[c]));
                // A sub-option is checked whenever its id appears among the line's choices,
                // whatever the state of its parent.
                for (OptionGroup modifiers : option.getModifiers()) {
                    for (Option sub : modifiers.getOptions()) {
                        sub.setChecked(String.valueOf(chosen.containsKey(sub.getId())));
                    }
                }
            }
            group.setChildClicked(true);
            // The checked array is stored under the group's position, the same index that
            // getGroup(g) used.
            adapter.getChildCheckStates().put(g, checked);
        }
    }

    /**
     * Both +/- buttons and sendProduct read the quantity back from the shown text.
     */
    public int getQuantityValue() {
        return Utils.parseInt(quantityValueTextView.getText().toString());
    }

    public String getRecipientNameEditText() {
        return recipientNameEditText.getText().toString();
    }

    public String getSpecialInstructionEditText() {
        return specialInstructionEditText.getText().toString();
    }

    /**
     * Kept in preferences, so onActivityResult can put the field back after request 1 returns.
     */
    public void saveQuantity(String quantity) {
        preferencesManager.setStringValue("itemQuantity", quantity);
    }

    public void saveRecipient(String recipient) {
        preferencesManager.setStringValue("itemRecipient", recipient);
    }

    public void saveSpecialInstruction(String specialInstruction) {
        preferencesManager.setStringValue("itemSpecialInstruction", specialInstruction);
    }

    public Store getStore() {
        return store;
    }

    /** The option (group, child) was unchecked: its sub-options are no longer chosen. */
    public void clearExistingItem(int groupPosition, int childPosition) {
        Utils.clearSelectedItem(adapter.getChild(groupPosition, childPosition).getModifiers());
    }

    /** SubCategoryActivity (request 1) answers: RESULT_OK checks the option whose sub-options were chosen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sub-option screen's answer is handled here.
        if (requestCode != 1) {
            return;
        }
        // The three fields are restored for every request-1 answer, cancelled ones included.
        quantityValueTextView.setText(preferencesManager.getStringValue("itemQuantity"));
        recipientNameEditText.setText(preferencesManager.getStringValue("itemRecipient"));
        specialInstructionEditText.setText(preferencesManager.getStringValue("itemSpecialInstruction"));
        if (resultCode == RESULT_OK && data != null) {
            // The group and child positions default to 0 when the answer lacks them.
            adapter.updateChildCheckBoxView(data.getIntExtra("OptionsGroupPosition", 0),
                    data.getIntExtra("OptionsGroupChildPosition", 0), false);
        }
    }

    @Override
    public void onInitialDefault() {
        // The basket's prices come from the ordering service; nothing is priced on this screen.
    }

    @Override
    public void onItemsChanged() {
        // As onInitialDefault.
    }

    @Override
    public void onSingleItemChanged(Option item, boolean isChecked) {
        // As onInitialDefault.
    }

    /** Checks every shown group against its mandatory, min and max rules; the first that fails is shown. */
    private boolean isSelectionValid() {
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            OptionGroup group = adapter.getGroup(g);
            int count = adapter.getSelectedItemCount(g);
            // A mandatory group needs at least 1 option. For example, mandatory with minSelects
            // "0" gives min 1, and optional with "2" gives min 2.
            int min = Math.max(group.isMandatory() ? 1 : 0, Utils.parseInt(group.getMinSelects()));
            // A max of 0 or less means no upper limit, so the max > 0 test below skips it.
            int max = Utils.parseInt(group.getMaxSelects());
            if (group.isMandatory() && !adapter.isAnyItemSelected(g) || count < min || max > 0 && count > max) {
                // The message shows a lower bound of at least 1, and the option count when there
                // is no max. For example, min 0, no max and 5 options gives the range 1 to 5.
                Utils.showValidSelectionDialog(this, getString(R.string.select_range_alert_text, Math.max(min, 1),
                        max > 0 ? max : group.getOptions().size(), group.getDescription()));
                return false;
            }
        }
        return true;
    }

    private void addToBasket() {
        if (!isSelectionValid()) {
            return;
        }
        String basketId = preferencesManager.getStringValue("BasketID");
        // A basket is created only when adding while none is saved, or while the saved one belongs
        // to another store. An edit always uses the saved basket. The create answer continues the
        // flow in onResponse.
        if (editProduct == null && (TextUtils.isEmpty(basketId)
                || !store.getId().equals(preferencesManager.getStringValue("StoreId")))) {
            apiService.makeCreateBasketRequest(store.getId());
        } else {
            sendProduct(basketId);
        }
    }

    /** The item as the basket calls take it: {productId, quantity, specialInstructions, recipient, choices}. */
    private void sendProduct(String basketId) {
        try {
            JSONArray choices = new JSONArray();
            addChoices(adapter.getUpdatedOptionGroupList(), choices);
            // The quantity comes from the shown text, and the recipient and instructions come from
            // the fields as typed, empty strings included.
            JSONObject product = new JSONObject().put("productId", productId).put("quantity", getQuantityValue())
                    .put("specialInstructions", getSpecialInstructionEditText())
                    .put("recipient", getRecipientNameEditText()).put("choices", choices);
            if (editProduct != null) {
                apiService.updateBasketProduct(basketId, editProduct, product);
            } else {
                apiService.addProductToBasket(basketId, product);
            }
        } catch (JSONException e) {
            Utils.showServiceErrorMessage(this, e);
        }
    }

    /** The chosen options of groups, sub-options too: checked ones, pizza sides and +/- or seek-bar quantities. */
    private void addChoices(List<OptionGroup> groups, JSONArray choices) throws JSONException {
        for (OptionGroup group : groups) {
            for (Option option : group.getOptions()) {
                int quantity = group.isQuantities() ? option.getCurrentQuantity() : option.getChoiceQuantity();
                // An option with a pizza side is sent as id, side and doubling with no quantity,
                // and its sub-options are not visited.
                if (!TextUtils.isEmpty(option.getPizzaCustomizationSide())) {
                    choices.put(new JSONObject().put("id", option.getId()).put("side",
                            option.getPizzaCustomizationSide()).put("doubling", option.getDoublingOption()));
                } else if ("true".equalsIgnoreCase(option.getChecked()) || group.isQuantities() && quantity > 0) {
                    // Reached for a checked option, or for any option of a quantities group with a
                    // quantity above 0. The quantity sent is at least 1, so a checked option with
                    // choiceQuantity 0 sends 1. Its sub-options follow it in the same flat array.
                    choices.put(new JSONObject().put("id", option.getId()).put("quantity", Math.max(quantity, 1)));
                    addChoices(option.getModifiers(), choices);
                }
            }
        }
    }

    @Override
    public <T> void onResponse(T response, String tag) {
        CreateBasket basket;
        try {
            // Create, add and update answers all have the basket's shape, so one parse serves
            // every tag.
            basket = CreateBasketJSON.fromJSON(new JSONObject(response.toString()));
        } catch (JSONException e) {
            Utils.showServiceErrorMessage(this, e);
            return;
        }
        boolean isOpenDining = getResources().getBoolean(R.bool.is_open_dining_enabled);
        if ("post_create_basket_tag".equals(tag)) {
            // Open Dining keys the basket by its POS order id. StoreId takes the vendor id, which
            // addToBasket compares with store.getId() on the next add.
            preferencesManager.setStringValue("BasketID", isOpenDining ? basket.getPosOrderId() : basket.getId());
            preferencesManager.setStringValue("StoreId", basket.getVendorId());
            saveStoreObject(store);
            // The id is read back from preferences, so the product goes into the basket just
            // created.
            sendProduct(preferencesManager.getStringValue("BasketID"));
            return;
        }
        // This is an add or update answer, so the saved product count and cost now follow the
        // service's basket.
        Utils.saveBasketProductListCount(this, basket.getProducts().size());
        preferencesManager.setStringValue("basketCost", basket.getTotal());
        // An edited item goes back to the screen that opened it; BasketActivity reloads the basket
        // in onResume.
        if (editProduct == null) {
            Intent intent = new Intent(this, BasketActivity.class);
            intent.putExtra("store", store);
            intent.putExtra("storeId", store.getId());
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onError(Object error, String tag) {
        Utils.showServiceErrorMessage(this, error);
    }
}
