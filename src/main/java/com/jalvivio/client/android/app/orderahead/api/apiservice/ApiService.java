package com.jalvivio.client.android.app.orderahead.api.apiservice;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;

import org.json.JSONObject;

import java.util.HashMap;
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

    /** Loyalty: new access and refresh tokens for the refresh token. */
    public void makeRequestGuestToken(String email, String cardNumber, String refreshToken) {
        String body = json("email", email, "cardNumber", cardNumber, "refreshToken", refreshToken);
        send("POST", LOYALTY_BASE_URL + "token/refresh", body, null, listener, "get_refresh_token_tag");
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
}
