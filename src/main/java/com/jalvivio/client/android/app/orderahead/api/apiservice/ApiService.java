package com.jalvivio.client.android.app.orderahead.api.apiservice;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import com.jalvivio.client.android.app.orderahead.api.model.Form;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calls that the screens make to the ordering, loyalty, card-vault and geocoding services. Each answers its
 * listener asynchronously, on the main thread, under the tag that the screen's switch expects.
 */
public class ApiService extends ApiBase {
    private final Context context;
    private final NetworkListener listener;
    private final String caller;
    private Map<String, String> params = new HashMap<>();

    public ApiService(Context context, NetworkListener listener, String caller) {
        this.context = context;
        this.listener = listener;
        this.caller = caller;
    }

    /** The ordering service of the current provider. */
    private static String orderingBase() {
        return ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.OPENDINING ? OD_BASE_URL : OLO_BASE_URL;
    }

    /** The Open Dining authorization grant stored by the last grant answer. */
    private String grant() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("saveODAccessToken", "");
    }

    /** A JSON object text of the given name, value pairs. */
    private static String json(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return new JSONObject(map).toString();
    }

    /** Open Dining: exchanges the loyalty access token and the user's email for an authorization grant. */
    public void makeRequestAuthorizationGrant(String accessToken, String email) {
        String body = json("accessToken", accessToken, "email", email);
        send("POST", OD_BASE_URL + "auth/grant", body, null, listener, "get_auth_grant_tag");
    }

    /** Loyalty: new access and refresh tokens for the refresh token (the token answer that fillTokenInfo takes). */
    public void makeRequestGuestToken(String email, String cardNumber, String refreshToken) {
        String body = json("grant_type", "refresh_token", "refresh_token", refreshToken, "username", email,
                "card_number", cardNumber);
        send("POST", LOYALTY_BASE_URL + "oauth/token", body, null, listener, "get_refresh_token_tag");
    }

    /** Olo: the user's recent orders, {"orders":[…]}. */
    public void makeListRecentOrderRequest(String authToken) {
        send("GET", OLO_BASE_URL + "users/" + authToken + "/recentorders", null, null, listener, "get_recent_order_list_tag");
    }

    /** Open Dining: the granted user's recent orders, a JSON array. */
    public void getRecentOrderListForOpenDining() {
        send("GET", OD_BASE_URL + "orders", null, grant(), listener, "get_recent_order_list_tag");
    }

    /** The restaurant with this id at the current provider. */
    public void getRestaurantsById(String restaurantId) {
        send("GET", orderingBase() + "restaurants/" + restaurantId, null, null, listener, "get_restaurants_by_id_tag");
    }

    /** One order at the current provider. */
    public void makeOrderDetailsRequest(String orderId) {
        send("GET", orderingBase() + "orders/" + orderId, null, grant(), listener, "get_order_details_tag");
    }

    /** Olo: a new basket from a past order ({"orderref","id"}). */
    public void makeOrderAgainRequest(String authToken, JSONObject body) {
        send("POST", OLO_BASE_URL + "baskets/createfromorder?authtoken=" + authToken, body.toString(), null, listener,
                "post_create_from_order_tag");
    }

    /** Open Dining: a new basket from a past order. */
    public void orderThisAgainInOpenDining(String vendorId, String deliveryMode, String orderId) {
        String body = json("vendorId", vendorId, "deliveryMode", deliveryMode, "orderId", orderId);
        send("POST", OD_BASE_URL + "baskets/fromorder", body, grant(), listener, "post_create_from_order_tag");
    }

    /** The body of the next request that takes parameters. */
    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    /** Olo: sets the basket's delivery mode from the parameters set before ({"deliverymode": …}). */
    public void makeAddDeliveryModeRequest(String basketId) {
        send("PUT", OLO_BASE_URL + "baskets/" + basketId + "/deliverymode", new JSONObject(params).toString(), null,
                listener, "put_add_delivery_mode_tag");
    }

    /** Olo: saves a basket as the user's favourite ({"basketid","description"}). */
    public void postFavoriteItemRequest(String apiKey, JSONObject body, String authToken) {
        send("POST", OLO_BASE_URL + "users/" + authToken + "/faves?key=" + apiKey, body.toString(), null, listener,
                "post_favorite_item_name_tag");
    }

    /** Open Dining: e-mails the order's receipt again. */
    public void resendReceiptinOpenDining(String email, String orderId) {
        String body = json("email", email);
        send("POST", OD_BASE_URL + "orders/" + orderId + "/receipt", body, grant(), listener, "resend_receipt_tag");
    }

    /** The restaurants of the current provider, {"restaurants":[…]}. */
    public void getRestaurants() {
        send("GET", orderingBase() + "restaurants", null, null, listener, "get_restaurants_tag");
    }

    /** The store's menu products, {"products":[…]}. */
    public void getMenuProducts(String storeId) {
        send("GET", orderingBase() + "menu/" + storeId, null, null, listener, "get_menu_products_tag");
    }

    /** A product's option groups, {"optiongroups":[…], "pizzaGroups":{…}}. */
    public void getProductModifiers(String productId) {
        send("GET", orderingBase() + "menu/products/" + productId, null, null, listener, "get_product_modifiers_tag");
    }

    /** A new empty basket for the store. */
    public void makeCreateBasketRequest(String storeId) {
        send("POST", orderingBase() + "baskets/create", json("vendorId", storeId), null, listener, "post_create_basket_tag");
    }

    /** The basket with its products and totals. */
    public void getBasket(String basketId) {
        send("GET", orderingBase() + "baskets/" + basketId, null, null, listener, "get_basket_tag");
    }

    /** Adds a product line ({productId, quantity, specialInstructions, recipient, choices}); answers the basket. */
    public void addProductToBasket(String basketId, JSONObject product) {
        send("POST", orderingBase() + "baskets/" + basketId + "/products", product.toString(), null, listener,
                "post_add_product_tag");
    }

    /** Replaces the basket's line (Olo: by its number, Open Dining: by its item id); answers the basket. */
    public void updateBasketProduct(String basketId, BasketProduct line, JSONObject product) {
        String path = ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.OPENDINING
                ? "/items/" + line.getItemId() : "/products/" + line.getId();
        send("PUT", orderingBase() + "baskets/" + basketId + path, product.toString(), null, listener,
                "put_update_product_tag");
    }

    /** Olo: deletes the basket's product line lineId; answers the basket. */
    public void deleteBasketProduct(String basketId, long lineId) {
        send("DELETE", OLO_BASE_URL + "baskets/" + basketId + "/products/" + lineId, null, null, listener,
                "delete_basket_product_tag");
    }

    /** Open Dining: deletes the basket's item itemId; answers the basket. */
    public void deleteBasketItemOpenDining(String basketId, String itemId) {
        send("DELETE", OD_BASE_URL + "baskets/" + basketId + "/items/" + itemId, null, null, listener,
                "delete_basket_product_tag");
    }

    /** The basket's billing schemes at the current provider, with the user's saved accounts ({"billingSchemes":[…]}). */
    public void makeBillingSchemesRequest(String basketId) {
        send("GET", orderingBase() + "billing/schemes/" + basketId + "?authtoken=" + Utils.getAuthToken(context), null,
                null, listener, "billings_schemes_tag");
    }

    /** Olo: deletes the user's saved billing account. */
    public void deleteBillingAccountRequest(String authToken, String accountId) {
        send("DELETE", OLO_BASE_URL + "billing/accounts/" + accountId + "?authtoken=" + authToken, null, null, listener,
                "delete_billing_account_tag");
    }

    /** Open Dining: the granted user's account, {"email", "cards":[{type, digits, month, year, zip, token}]}. */
    public void makeGetAccountInfoOpenDining(String email, String authorizationGrant) {
        send("GET", OD_BASE_URL + "account/info?email=" + email, null, authorizationGrant, listener, "get_od_account_info_tag");
    }

    /** Open Dining: saves a card the vault tokenized to the granted user's account. */
    public void addCardOpenDining(String cardType, String lastFourDigits, String month, String year, String token) {
        String body = json("type", cardType, "digits", lastFourDigits, "month", month, "year", year, "token", token);
        send("POST", OD_BASE_URL + "account/cards", body, grant(), listener, "add_card_tag");
    }

    /** Open Dining: deletes the card with this vault token from the granted user's account. */
    public void makeDeleteCardRequest(String cardToken) {
        send("DELETE", OD_BASE_URL + "account/cards/" + cardToken, null, grant(), listener, "delete_coupon_tag");
    }

    /** Card vault: tokenizes a card ({"status", "transaction":{"payment_method":{token, card_type, …}}}). */
    public void callSpreedlyAPI(String type, String cardNumber, String cvv, String month, String year, String firstName,
                                String lastName, String email) {
        try {
            JSONObject card = new JSONObject().put("first_name", firstName).put("last_name", lastName)
                    .put("number", cardNumber).put("verification_value", cvv).put("month", month).put("year", year);
            JSONObject body = new JSONObject().put("payment_method", new JSONObject().put(type, card).put("email", email));
            sendWithStatus(VAULT_BASE_URL + "payment_methods", body.toString(), listener, "update_delivery_address");
        } catch (JSONException e) {
            listener.onError(e, "update_delivery_address");
        }
    }

    /** Loyalty: a gift card's balance by its number and pin ({"balance", "cardSuffix"}). */
    public void makeGiftCardBalanceRequest(String cardNumber, String pin) {
        send("POST", LOYALTY_BASE_URL + "giftcards/balance", json("cardNumber", cardNumber, "pin", pin), null, listener,
                "get_gift_card_balance_tag");
    }

    /** Geocoder: the places matching a zip code, {"results":[{"address_components":[…]}]}. */
    public void makeGooglePlaceGeocodeRequest(String zipCode, String mapKey) {
        send("GET", GEOCODE_BASE_URL + "json?address=" + zipCode + "&key=" + mapKey, null, null, listener, "google_geocode_address");
    }

    /** Olo: the basket with its totals (checkout). */
    public void makeBasketListRequest(String basketId) {
        send("GET", OLO_BASE_URL + "baskets/" + basketId, null, null, listener, "get_basket_list_tag");
    }

    /** Open Dining: the basket with its totals and taxes (checkout). */
    public void makeBasketListRequestOD(String basketId) {
        send("GET", OD_BASE_URL + "baskets/" + basketId, null, grant(), listener, "post_orders_list_tag");
    }

    /** Olo: sets the basket's tip ({"amount"}); answers the basket. */
    public void makeAddTipRequest(String basketId, JSONObject body) {
        send("PUT", OLO_BASE_URL + "baskets/" + basketId + "/tip", body.toString(), null, listener, "add_tip_tag");
    }

    /** Catering: sends the basket's item request again (with its gratuity); answers the basket. */
    public void makeDeleteItemFromBasketRequest(String basketId, JSONObject body) {
        send("DELETE", orderingBase() + "baskets/" + basketId + "/items", String.valueOf(body), null, listener,
                "delete_basket_item_tag");
    }

    /** Olo: submits the basket with one payment; answers the order. */
    public void postBasketSubmitRequest(String basketId, JSONObject body) {
        send("POST", OLO_BASE_URL + "baskets/" + basketId + "/submit", body.toString(), null, listener, "submit_basket_tag");
    }

    /** Olo: submits the basket with its billing accounts ({authtoken, usertype, …, billingaccounts}); answers the order. */
    public void postBasketSubmitMultipleRequest(String basketId, JSONObject body) {
        send("POST", OLO_BASE_URL + "baskets/" + basketId + "/submit/multiple", body.toString(), null, listener,
                "submit_basket_multiple_tag");
    }

    /** Open Dining: submits the basket; answers {"token"} that fetches the order made. */
    public void postBasketSubmitMultipleRequestOD(String basketId, String clientId, String orderType, String firstName,
            String lastName, String phone, String email, String paymentType, String orderDate, String eta,
            String deliveryAddress, String addressLine2, String deliveryZip, String tip, String authorizationGrant,
            String countryCode, String cardToken, List<Form> fields, String instructions) {
        JsonObject body = new JsonObject();
        String[] pairs = {"clientId", clientId, "orderType", orderType, "firstName", firstName, "lastName", lastName,
                "phone", phone, "email", email, "paymentType", paymentType, "orderDate", orderDate, "eta", eta,
                "deliveryAddress", deliveryAddress, "addressLine2", addressLine2, "deliveryZip", deliveryZip, "tip", tip,
                "countryCode", countryCode, "cardToken", cardToken, "instructions", instructions};
        for (int i = 0; i < pairs.length; i += 2) {
            body.addProperty(pairs[i], pairs[i + 1]);
        }
        body.add("fields", new Gson().toJsonTree(fields));
        String bearer = TextUtils.isEmpty(authorizationGrant) ? null : authorizationGrant;
        send("POST", OD_BASE_URL + "baskets/" + basketId + "/submit", body.toString(), bearer, listener,
                "submit_orders_multiple_tag");
    }

    /** Open Dining: the order the submit made, by the basket and the submit's token. */
    public void makeGetOrderDetilsListOD(String basketId, String token) {
        send("GET", OD_BASE_URL + "baskets/" + basketId + "/order?token=" + token, null, null, listener,
                "post_orders_display_tag");
    }

    /** Olo: reopens the order as a basket to change it; answers the basket ({"id"}). */
    public void postEditItemRequest(String apiKey, String orderId) {
        send("POST", OLO_BASE_URL + "orders/" + orderId + "/edit?key=" + apiKey, null, null, listener, "post_edit_order_tag");
    }

    /** Olo: cancels the order; answers the order ({"id", "status"}). */
    public void postCancelItemRequest(String apiKey, String orderId) {
        send("POST", OLO_BASE_URL + "orders/" + orderId + "/cancel?key=" + apiKey, null, null, listener, "post_cancel_order_tag");
    }

    /** Feedback on an order ({"rating", "comment"}) at the current provider. */
    public void postOrderFeedback(String orderId, JSONObject body) {
        send("POST", orderingBase() + "orders/" + orderId + "/feedback", body.toString(), grant(), listener, "post_feedback_tag");
    }
}
