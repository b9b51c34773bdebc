/*
 * Shows the user's recent orders in a RecyclerView and, when fetchRestaurantsById is called for
 * one, resolves its store and opens OrderDetailsActivity. onCreate builds and sizes the views,
 * then functionality() shows a loading dialog and starts the order-list request through
 * ApiService, whose replies return through onResponse and onError keyed by a call tag. A resource
 * flag picks the OpenDining or the OLO backend: OpenDining must first obtain an authorization
 * grant, and CURRENT_API_CALL remembers which request to send once the grant arrives, while OLO
 * calls its endpoints directly. The picked order is kept in orderDetails, resolved to a
 * restaurant, then to a Store by a GetStoreDetails background task tracked in mTask, and runQueue
 * opens the details screen only after that task has cleared mTask.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.RecentOrdersAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.RecentOrderJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.OrderDetails;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.DividerItemDecoration;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.WorkQueue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/* Recent Orders Activity works as an activity that is used to show the list
 * of recent orders placed by the user. */
public class RecentOrdersActivity extends BaseActivity implements View.OnClickListener, NetworkListener {

    public static final String STORE = "store";
    public static final String STORE_ID = "storeId";
    public static final String BASKET_ID = "BasketID";
    public static final String IS_HOME_SCREEN_ARG_TAG = "IsHomeScreenTag";

    private static final String TAG = "Jalvivio";
    /**
     * Backing list handed to recentOrdersAdapter; getRecentOrderListResponse refills this same
     * instance and then calls notifyDataSetChanged rather than building a new adapter.
     */
    ArrayList<OrderDetails> recentOrderList = new ArrayList<>();
    RecentOrdersAdapter recentOrdersAdapter;
    /**
     * Set once in functionality() to the current time as full month name, day, and 12-hour time
     * with an AM/PM marker, using the default locale.
     */
    String recentDate;
    private boolean isOpenDiningEnabled = false;
    /**
     * Names the OpenDining request to send after an authorization grant succeeds: the recent-order
     * list tag set by functionality() or the restaurant-by-id tag set by fetchRestaurantsById; it
     * stays empty on the OLO path, where onResponse case 1 then sends nothing further.
     */
    private String CURRENT_API_CALL = "";
    /**
     * Screen dimensions read once in onCreate; setDynamicValues scales the header and list padding
     * from them, and they are also passed to the adapter.
     */
    int width, height;
    ApiService apiService;
    RelativeLayout slideMenuLayout;
    ImageView slideMenuImageView, slideMenuHomeImageView, slideMenuFilterImageView, slideMenuCartImageView;
    TextView slideMenuTitleTextView, slideMenuResetTextView, noRecentOrderFoundTextView;
    RecyclerView recentOrderRecyclerView;
    com.jalvivio.client.android.app.orderahead.helper.PreferencesManager myPref;
    /**
     * Created lazily by createProgressBar and set back to null by dismissProgressBar after a
     * dismiss, so the next show after a dismiss builds a new dialog.
     */
    private ProgressDialog mProgressDialog;
    boolean isgifavailable;
    boolean newDesignEnabled;
    /**
     * Animated loading dialog used instead of mProgressDialog when newDesignEnabled and
     * isgifavailable are both true; it is nulled after dismissal and rebuilt on the next show.
     */
    Dialog gifDialog;
    /**
     * The order last passed to fetchRestaurantsById; the OpenDining grant reply, the restaurant
     * reply and runQueue all read it from here rather than receiving it as an argument.
     */
    OrderDetails orderDetails;

    // work queue and the currently running store lookup task
    private WorkQueue<AsyncTask<?, ?, ?>> mQ;
    /**
     * Non-null while a GetStoreDetails lookup is pending; each way the task finishes (cancelled,
     * failed, or found) sets it back to null.
     */
    private AsyncTask<?, ?, ?> mTask;

    Store mstore;
    private List<Store> storeLocations = null;
    private String storeId;

    // declare empty adapter data observe listener
    private RecyclerView.AdapterDataObserver emptyAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        // Only onChanged is overridden, so the empty-state swap reacts to notifyDataSetChanged,
        // which is what getRecentOrderListResponse calls; item-range notifications leave
        // visibility unchanged.
        @Override
        public void onChanged() {
            RecyclerView.Adapter adapter = recentOrderRecyclerView.getAdapter();
            if (adapter != null) {
                // With zero items the message is shown and the list hidden, with one or more the
                // reverse, so exactly one of the two is visible after each change.
                if (adapter.getItemCount() == 0) {
                    noRecentOrderFoundTextView.setVisibility(View.VISIBLE);
                    recentOrderRecyclerView.setVisibility(View.GONE);
                } else {
                    noRecentOrderFoundTextView.setVisibility(View.GONE);
                    recentOrderRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    // onCreate method of RecentOrdersActivity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQ = new WorkQueue<>();
        setContentView(R.layout.activity_recent_orders);
        myPref = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(this);
        // Width and height must be read before setDynamicValues, which sizes views from them.
        width = getWidth();
        height = getHeight();
        // This flag chooses between the OpenDining and OLO backends for the order list, the
        // restaurant lookup, the parsing of replies and the store lookup code.
        isOpenDiningEnabled = getResources().getBoolean(R.bool.is_open_dining_enabled);
        // initialize ApiService class variable
        apiService = new ApiService(this, this, getClass().getSimpleName());

        // method call for initialize the views
        setInitializeViews();
        // method call for set the view values
        setDynamicValues();
        // method call for set view clicks
        setOnClickListeners();
        // method call for change the font
        changeFontType();
        // method call for changed the slide menu visibility
        updatedMenuVisibility();
        // method call for developing the functionality
        functionality();
    }

    // This method is used to initialize all the views
    private void setInitializeViews() {
        Utils.setIsShowBackScreen(true);
        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        recentOrderRecyclerView = (RecyclerView) findViewById(R.id.recentOrderRecyclerView);
        noRecentOrderFoundTextView = (TextView) findViewById(R.id.noRecentOrderFoundTextView);

        slideMenuTitleTextView.setText(getString(R.string.recent_orders_title_text));
        // Both flags read here decide which loading dialog createProgressBar and
        // dismissProgressBar use, so this must run before functionality() first shows one.
        isgifavailable = AppUtil.isGifAvaialble(this);
        newDesignEnabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // The GIF dialog is built up front so the first createProgressBar call can show it
        // directly.
        gifDialog = AppUtil.showValidSelectionDialog(this);
    }

    // method call for set view values on views
    private void setDynamicValues() {
        // Sizes are fractions of the screen, truncated by the int cast; on a 1080 x 1920 screen
        // the header is 172 px tall, the home icon 93 px square with 39 px side margins, and the
        // list padding 67 px, which is taken from height, not width.
        int slideMenuLayoutHeight = (int) (height * 0.0899);
        int slideMenuImageViewWidthHeight = (int) (width * 0.0864);
        int slideMenuImageViewMarginHorizontal = (int) (width * 0.037);
        int recentOrderRecyclerViewPaddingHorizontal = (int) (height * 0.0349);

        // The casts need the parents of slideMenuLayout and slideMenuHomeImageView to be
        // LinearLayouts; any other parent type makes them throw ClassCastException.
        LinearLayout.LayoutParams slideMenuLayoutLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutLayoutParams.height = slideMenuLayoutHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutLayoutParams);

        LinearLayout.LayoutParams slideMenuHomeImageViewLayoutParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuHomeImageViewLayoutParams.setMargins(slideMenuImageViewMarginHorizontal, 0,
                slideMenuImageViewMarginHorizontal, 0);
        slideMenuHomeImageViewLayoutParams.width = slideMenuImageViewWidthHeight;
        slideMenuHomeImageViewLayoutParams.height = slideMenuImageViewWidthHeight;
        slideMenuHomeImageView.setLayoutParams(slideMenuHomeImageViewLayoutParams);

        recentOrderRecyclerView.setPadding(recentOrderRecyclerViewPaddingHorizontal, 0,
                recentOrderRecyclerViewPaddingHorizontal, 0);
    }

    // method call for set the on click listeners
    private void setOnClickListeners() {

        slideMenuImageView.setOnClickListener(this);
        slideMenuHomeImageView.setOnClickListener(this);
    }

    // method call for change the font type
    private void changeFontType() {
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, noRecentOrderFoundTextView);
    }

    // method call for update the slide menu visibility
    private void updatedMenuVisibility() {
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);
    }

    // this method is used to development the functionality like set the API
    // observer, API request etc
    private void functionality() {
        // Without a network only a toast is shown and no request starts; the adapter setup below
        // still runs.
        if (Utils.isNetworkAvailable(this)) {
            createProgressBar();
            if (isOpenDiningEnabled) {
                // OpenDining needs an authorization grant first; CURRENT_API_CALL tells onResponse
                // case 1 to request the recent-order list once the grant has been saved.
                ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                CURRENT_API_CALL = "get_recent_order_list_tag";
                apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), myPref.getStringValue("emailaddress"));

            } else {
                // OLO requests the order list directly with the stored auth token, with no grant
                // step.
                ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OlO);
                apiService.makeListRecentOrderRequest(Utils.getAuthToken(this));
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        }

        SimpleDateFormat formattedDate = new SimpleDateFormat("MMMM dd, hh:mm a");
        Calendar currentDate = Calendar.getInstance();
        // recentDate is only set here; a formatting failure is logged and leaves it unset.
        try {
            recentDate = formattedDate.format(currentDate.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing before the adapter is built means it starts empty; rows appear only after
        // getRecentOrderListResponse fills the list and notifies.
        recentOrderList.clear();
        recentOrdersAdapter = new RecentOrdersAdapter(this, recentOrderList, width, height);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recentOrderRecyclerView.setLayoutManager(mLayoutManager);
        recentOrderRecyclerView.setAdapter(recentOrdersAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, R.drawable.order_take_out_list_dotted_line_divider);
        recentOrderRecyclerView.addItemDecoration(dividerItemDecoration);
        // Registering the observer is what ties later notifyDataSetChanged calls to the
        // empty-message toggle.
        recentOrdersAdapter.registerAdapterDataObserver(emptyAdapterDataObserver);
    }

    // implemented method of onClickListener
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.slideMenuImageView:
                onBackPressed();
                break;

            case R.id.slideMenuHomeImageView:
                Utils.showHomeScreen(this);
                break;
        }
    }

    // implemented method of NetworkListener
    @Override
    public <T> void onResponse(T response, String currentAPICall) {
        // The tag string is first mapped to a number and then dispatched; for example
        // "get_auth_grant_tag" gives n = 1, and any unknown tag gives -1, which matches no case
        // and is ignored.
        int n;
        switch (currentAPICall) {
            case "get_refresh_token_tag":
                n=0;
                break;
            case "get_auth_grant_tag":
                n=1;
                break;
            case "get_recent_order_list_tag":
                n=2;
                break;
            case "get_restaurants_by_id_tag":
                n=3;
                break;
            default:
                n = -1;
        }
        switch (n) {
            case 2: {
                getRecentOrderListResponse(response.toString(), false);
                break;
            }
            case 0: {
                // A refreshed token is stored in the shared API token info and the authorization
                // grant is requested again with the new access token; a parse failure is only
                // logged and the request still goes out.
                try {
                    JSONObject accessTokenObject = new JSONObject(response.toString());
                    AppUtil.sPxAPI.fillTokenInfo(accessTokenObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), myPref.getStringValue("emailaddress"));
                break;
            }

            case 1: {
                // The grant is saved under saveODAccessToken, then CURRENT_API_CALL picks the
                // follow-up: the OpenDining order list, or the restaurant lookup for the picked
                // order's vendor id.
                try {
                    JSONObject accessTokenObject = new JSONObject(response.toString());
                    String saveODAccessToken = accessTokenObject.getString("authorizationGrant");
                    myPref.setStringValue("saveODAccessToken", saveODAccessToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (CURRENT_API_CALL.equalsIgnoreCase("get_recent_order_list_tag")) {
                    apiService.getRecentOrderListForOpenDining();
                } else if (CURRENT_API_CALL.equalsIgnoreCase("get_restaurants_by_id_tag")) {
                    // fetchRestaurantsById set orderDetails before requesting the grant, so it is
                    // non-null when this branch is reached from there.
                    apiService.getRestaurantsById(orderDetails.getVendorId());
                }
                break;
            }
            // The restaurant reply is passed on as a success; failures of that call arrive through
            // onError case 3 instead.
            case 3:
                // Make a call to API to get store details
                getRestaurantsByRestaurantId(response.toString(), false);
                break;
        }
    }

    // implemented method of NetworkListener
    @Override
    public void onError(Object error, String currentApiCall) {
        // Uses the same tag-to-number mapping as onResponse, so the case numbers mean the same
        // calls in both methods.
        int n;
        switch (currentApiCall) {
            case "get_refresh_token_tag":
                n=0;
                break;
            case "get_auth_grant_tag":
                n=1;
                break;
            case "get_recent_order_list_tag":
                n=2;
                break;
            case "get_restaurants_by_id_tag":
                n=3;
                break;
            default:
                n = -1;
        }
        switch (n) {
            case 2: {
                getRecentOrderListResponse(error.toString(), true);
                break;
            }
            case 0: {
                // A failed token refresh ends the flow: the dialog is closed with no message.
                dismissProgressBar();
                break;
            }
            case 1: {
                // A failed grant falls back to a guest-token request built from the saved email,
                // the card number and the refresh token; the dialog stays up while it runs.
                apiService.makeRequestGuestToken(myPref.getStringValue("emailaddress"), AppUtil.sPxAPI.getCardNumber(), AppUtil.sPxAPI.getTokenInfo().getRefreshToken());
                break;
            }
            case 3:
                // Restaurant lookup failures close the dialog and let Utils show the service
                // error.
                dismissProgressBar();
                Utils.showServiceErrorMessage(this, error);
                break;
        }
    }

    // this method is used for handle the success and failure response of recent orders list API
    private void getRecentOrderListResponse(String RecentOrderListStoreResponse, boolean IsAPIError) {
        List<OrderDetails> mArrRecentOrdersList;
        // The dialog is closed first, so it goes away on success, on failure and on an empty reply
        // alike.
        dismissProgressBar();
        if (!IsAPIError) {
            if (!TextUtils.isEmpty(RecentOrderListStoreResponse)) {
                try {

                    if (isOpenDiningEnabled) {
                        // OpenDining replies are parsed as a JSON array and OLO replies as a JSON
                        // object; both raw strings are saved through Utils.saveRecentOrdersList,
                        // OpenDining's only after parsing succeeds and OLO's before parsing.
                        mArrRecentOrdersList = RecentOrderJSON.fromJSONARRAY(RecentOrderListStoreResponse);
                        Utils.saveRecentOrdersList(RecentOrderListStoreResponse);
                    } else {
                        Utils.saveRecentOrdersList(RecentOrderListStoreResponse);
                        final JSONObject favoriteListJSONObject = new JSONObject(RecentOrderListStoreResponse);
                        mArrRecentOrdersList = RecentOrderJSON.fromJSON(favoriteListJSONObject);
                    }
                    // A null or empty parsed list leaves recentOrderList as it was, but
                    // notifyDataSetChanged still runs so the observer updates the empty state; a
                    // parse exception skips the notification and is only logged.
                    if ((mArrRecentOrdersList != null) && !mArrRecentOrdersList.isEmpty()) {
                        recentOrderList.clear();
                        recentOrderList.addAll(mArrRecentOrdersList);
                    }

                    recentOrdersAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if ((RecentOrderListStoreResponse != null) && (RecentOrderListStoreResponse.length() > 0)) {
                try {
                    // Error bodies are read as JSON and their message field is toasted; optString
                    // gives an empty string when message is missing, and a non-JSON body is only
                    // logged with no toast.
                    final JSONObject detailedErrorObject = new JSONObject(RecentOrderListStoreResponse);
                    final String errorMessage = detailedErrorObject.optString("message");
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // This method is used for the shows the progress bar
    private void createProgressBar() {
        // The dialog is chosen by the same two flags as in dismissProgressBar, so the one shown
        // here is the one later dismissed.
        if (newDesignEnabled && isgifavailable) {
            if (gifDialog != null) {
                gifDialog.show();
            } else {
                // gifDialog is nulled on each dismiss, so a fresh one is built for the next show.
                gifDialog = AppUtil.showValidSelectionDialog(this);
                gifDialog.show();
            }
        } else {
            try {
                // The progress dialog cannot be closed by the back key or an outside touch; it
                // goes away only through dismissProgressBar.
                if (mProgressDialog == null) {
                    mProgressDialog = Utils.showProgressDialog(this, R.string.loading_title_label,
                            R.string.loading_text_label);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();
                } else {
                    mProgressDialog.show();
                }
            } catch (RuntimeException ex) {
                // Runtime exceptions while showing are only logged, so the request carries on
                // without a dialog.
                ex.printStackTrace();
            }
        }
    }

    // This method is used for the dismiss the progress bar
    private void dismissProgressBar() {
        // Each call also resets the adapter's static isClicked flag, even when no dialog is
        // showing.
        RecentOrdersAdapter.isClicked = false;
        if (newDesignEnabled && isgifavailable) {
            if (gifDialog != null && gifDialog.isShowing()) {
                gifDialog.dismiss();
                // Dropping the reference after dismissing makes createProgressBar build a new
                // dialog next time.
                gifDialog = null;
            }
        } else {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }

    // This method will be trigger, once the recent order item is clicked from the adapter.
    public void fetchRestaurantsById(OrderDetails recentOrderDetails) {
        // The order is stored before any request so the grant reply, the restaurant reply and
        // runQueue can read it later.
        orderDetails= recentOrderDetails;
        if (isOpenDiningEnabled) {
            // OpenDining needs a fresh authorization grant first; setting CURRENT_API_CALL to the
            // restaurant tag makes onResponse case 1 request the restaurant once the grant is
            // saved.
            createProgressBar();
            CURRENT_API_CALL = "get_restaurants_by_id_tag";
            apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), myPref.getStringValue("emailaddress"));

        }else {
            createProgressBar();
            apiService.getRestaurantsById(recentOrderDetails.getVendorId());
        }

    }

    /**
     * Handles the restaurant-by-id reply: on success it passes the parsed object to
     * setRestaurantObject and then starts the store lookup for orderDetails, leaving the dialog up
     * across that step since fetchExtStoreReference shows it again.
     */
    private void getRestaurantsByRestaurantId(String storeListResponse, boolean IsApiError) {
        if (!IsApiError) {
            if (!TextUtils.isEmpty(storeListResponse)) {
                try {
                    final JSONObject resultobject = new JSONObject(storeListResponse);
                    Log.d("Result", storeListResponse);
                    setRestaurantObject(resultobject);
                    fetchExtStoreReference(orderDetails);
                    }catch(Exception e){
                    // Parsing or hand-off failures end the flow here with the dialog closed and a
                    // generic error toast.
                    e.printStackTrace();
                    dismissProgressBar();
                    Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            dismissProgressBar();
            if ((storeListResponse != null) && (storeListResponse.length() > 0)) {
                try {
                    final JSONObject detailedErrorObject = new JSONObject(storeListResponse);
                    final String errorMessage = detailedErrorObject.optString("message");
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts the background store lookup for an order; the code sent is the vendor id under
     * OpenDining and the vendor external reference under OLO, matching the lookup GetStoreDetails
     * runs for each backend.
     */
    public void fetchExtStoreReference(OrderDetails recentOrderDetails) {
        orderDetails = recentOrderDetails;
        // With no network or a null order no task starts and only the connection alert is shown.
        if (Utils.isNetworkAvailable(this) && recentOrderDetails != null) {
            Log.d("VendorID:", String.valueOf(recentOrderDetails.getVendorExtRef()));
            JSONObject isStoreSelectedResponseObject = new JSONObject();
            try {
                createProgressBar();
                if(isOpenDiningEnabled){
                    // mTask keeps the running task so runQueue can tell whether a lookup is still
                    // pending.
                    mTask = new GetStoreDetails(recentOrderDetails.getVendorId()).execute();
                }else{
                    mTask = new GetStoreDetails(recentOrderDetails.getVendorExtRef()).execute();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    /**
     * Opens the order details only when no store lookup is pending, with mTask null. It is reached
     * only after a lookup that found the store has cleared mTask in onPostExecute.
     */
    private void runQueue() {
        if (mTask == null) {

            dismissProgressBar();
            // The vendor id is saved as StoreId in preferences and passed to OrderDetailsActivity
            // as an int through AppUtil.parseInt, alongside the found Store and the order id.
            Log.d(TAG, " The vendor id is: " +orderDetails.getVendorId() );
            myPref.setStringValue("StoreId", orderDetails.getVendorId());
            Intent orderDetailsActivity = new Intent(RecentOrdersActivity.this, OrderDetailsActivity.class);
            orderDetailsActivity.putExtra("store", mstore);
            orderDetailsActivity.putExtra("orderId",orderDetails.getId());
            orderDetailsActivity.putExtra("isClickedOrderDetails",true);
            orderDetailsActivity.putExtra("vendorId", AppUtil.parseInt(orderDetails.getVendorId()));
            startActivity(orderDetailsActivity);

        }
    }

    /**
     * Looks up the Store for one code on a background thread and returns either the Store or the
     * Exception it hit, so both outcomes are handled on the main thread in onPostExecute.
     */
    private class GetStoreDetails extends AsyncTask<Void, Void, Object> {

        /**
         * Vendor id or vendor external reference, chosen by fetchExtStoreReference to match the
         * backend.
         */
        private String code;

        GetStoreDetails(String code) {
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!AppUtil.isConnected(RecentOrdersActivity.this)) {
                AppUtil.notConnectedToast(RecentOrdersActivity.this);
                // A task cancelled here skips its background work; onCancelled clears mTask and
                // drops the dialog, and no order details open.
                cancel(true);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mTask = null;
            dismissProgressBar();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // The same isOpenDiningEnabled flag picks the lookup: by store external number for
                // OpenDining, by code number for OLO.
                if(isOpenDiningEnabled){
                    return AppUtil.sPxAPI.getStoresByStoreExternalNumber(RecentOrdersActivity.this, code);
                } else{
                    return AppUtil.sPxAPI.getStoresByCodeNumber(RecentOrdersActivity.this, code);
                }
            } catch (Exception e) {
                // Returning the exception instead of throwing keeps the failure off the background
                // thread; onPostExecute tells it apart by type.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The adapter's isClicked flag is reset on both outcomes, before dismissProgressBar
            // runs.
            RecentOrdersAdapter.isClicked = false;
            if (result instanceof Exception) {
                // A failure toasts the exception text, clears mTask and closes the dialog without
                // opening any screen.
                Toast.makeText(RecentOrdersActivity.this, result.toString(), Toast.LENGTH_LONG).show();
                mTask = null;
                dismissProgressBar();
                return;
            }
            // Any non-Exception result is cast to Store and saved through saveStoreObject before
            // the details screen opens.
            mstore = (Store) result;

            saveStoreObject(mstore);

            // mTask must be nulled before runQueue, which does nothing while a task is still
            // recorded.
            mTask = null;
            runQueue();
        }
    }
}
