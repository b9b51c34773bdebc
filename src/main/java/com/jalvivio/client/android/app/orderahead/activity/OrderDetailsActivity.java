/*
 * Shows one past order and lets the user act on it: reorder it, save it as a favorite, or email
 * its receipt. onCreate binds and sizes the views, then functionality reads the order id from the
 * intent and asks ApiService for the order details. Every server reply comes back through
 * onResponse or onError, which pick their branch from the request tag. On the OD path with a
 * stored card number, each request first fetches an authorization grant, and CURRENT_API_CALL
 * records which request to resume when the grant arrives. Parsed results land in the shared fields
 * orderDetails and basket and in PreferencesManager keys, and setUIValues turns orderDetails into
 * the visible rows.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.NeedSomeThingAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.ODActiveTaxAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.OrderDetailActionAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.OrderDetailContentAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.json.OrderDetailsJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.Coupon;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.ODAddress;
import com.jalvivio.client.android.app.orderahead.api.model.OrderDetails;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.api.model.RewardItem;
import com.jalvivio.client.android.app.orderahead.api.model.Tax;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.DividerItemDecoration;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order Details screen related actions handled in this activity
 */
public class OrderDetailsActivity extends BaseActivity implements NetworkListener,
        View.OnClickListener {
    private static final String TAG = "Jalvivio";
    //Order Details Action ListView Item Click Positions
    private static final int ORDER_DETAILS_CLICK_POSITION_INDEX = 1;
    /**
     * Positions inside each TypedArray entry of the action list: the name is at 0, the click
     * position at 1 and the icon name at 2.
     */
    private static final int ORDER_DETAILS_ICON_NAME = 2;
    private static final int ORDER_DETAILS_NAME_INDEX = 0;
    // ArrayList which holds the order details actions
    private List<OrderDetailsActionInfo> orderDetailsActionInfos;
    // Order Details List Action and Content Item TypedArray saved in xml
    private static final String ORDER_DETAILS_LIST_KEY = "order_details_action";
// -----------------------Views for layout ----------------------------------

    RelativeLayout slideMenuLayout, readyAtLayout, statusLayout, orderNumberLayout, tipsLayout;

    ImageView slideMenuImageView, slideMenuCartImageView, slideMenuHomeImageView, slideMenuFilterImageView, storeNameImageView;
    TextView slideMenuTitleTextView, slideMenuResetTextView, storeNameTextView, summaryTextView, orderNumberTextView,
            orderNumberValueTextView, typeTextView, typeValueTextView, timePlacedTextView, timePlacedValueTextView,
            readyAtTextView, readyAtValueTextView, statusTextView, statusValueTextView, subtotalTextView, subtotalValueTextView,
            discountTextView, discountValueTextView, deliveryChargeTextView, deliveryChargeValueTextView, taxTextView,
            taxValueTextView, totalTextView, totalValueTextView, actionTextView, tipsTextView, tipsValueTextView,
            favoriteAlertTitleTextView, otherInstructionTextView, orderNumberDividerTextView, typeDividerTextView, timePlacedDividerTextView,
            countryZipTextView, billingAddressTextView, streetBuildingTextView, favoriteAlertApplyTextView,
            favoriteAlertCancelTextView, readyDividerTextView, statusDividerTextView, subtotalDividerTextView,
            discountDividerTextView, deliveryChargeDividerTextView, taxDividerTextView, totalDividerTextView,
            tipsDividerTextView, contentTextView;


    /**
     * Overlay for naming a favorite order. makeSaveFavoritePopup shows it, and both its apply and
     * cancel buttons hide it again.
     */
    FrameLayout favoriteAlertLayout;
    RelativeLayout favoriteAlertRelativeLayout, favoriteAlertButtonLayout, orderTextLayout;
    EditText favoriteAlertEditText;

    LinearLayout storeNameLayout, billingAddressLayout;
    NestedScrollView scrollView;
    LinearLayout scrollLayout;

    RelativeLayout subTotalLayout, discountLayout, deliveryChargeLayout, taxLayout, totalLayout, typeLayout, timePlacedLayout;

    /**
     * Intent extra key for the Store object. The same key passes the store on to StoreInfoActivity
     * and BasketActivity.
     */
    public static final String STROE_ARG = "store";
    /**
     * Preference key holding the current basket id. A non-empty value lets the favorite flow save
     * that basket directly instead of first creating one from this order.
     */
    private static final String BASKET_ID = "BasketID";
    /**
     * DELIVERY is the display label for both delivery and dispatch orders. DISPATCH is compared
     * case-insensitively in setUIValues and rewritten to DELIVERY.
     */
    private static final String DELIVERY = "Delivery";
    private static final String DISPATCH = "dispatch";

    /**
     * Store read from the intent; it may be null. Only its name is used here, for the header, and
     * it is forwarded to the next screens.
     */
    private Store store;
    /**
     * Created with this activity as both context and NetworkListener, so every request made
     * through it reports back to onResponse or onError.
     */
    ApiService apiService;
    /**
     * Stays null until an order details response has been parsed. The OD reorder and receipt paths
     * read it, so they need the details to be loaded first.
     */
    OrderDetails orderDetails;
    /**
     * Created lazily by createProgressBar and set back to null by dismissProgressBar, so the next
     * show builds a fresh dialog.
     */
    private ProgressDialog mProgressDialog;

    private RecyclerView.LayoutManager actionLayoutManager, contentLayoutManager;
    OrderDetailActionAdapter actionListAdapter;
    OrderDetailContentAdapter contentListAdapter;
    RecyclerView actionsListRecyclerView, contentListRecyclerView;

    PreferencesManager myPref;
    // Icons of the order details action list
    int[] actionListImages = {R.drawable.order_details_order_again_icon,
            R.drawable.order_details_save_favorite_icon,
            R.drawable.order_details_review_icon,
            R.drawable.order_details_feedback_icon};
    /**
     * Screen size read from preferences in onCreate. It drives every proportional margin in
     * setDynamicValues and is also passed to the list adapters.
     */
    int width, height;
    /**
     * Starts as the intent extra, then is replaced by the id in the details response. The non-OD
     * reorder request sends it as "id".
     */
    String orderId = "";
    /**
     * Empty until the details response sets it. It is sent as "orderref" in the non-OD reorder
     * request.
     */
    String orderRef = "";

    /**
     * Set true when the favorite apply button is pressed. While it is true, a
     * post_create_from_order_tag response continues into saving the favorite instead of opening
     * the basket. Every favorite success or failure clears it.
     */
    boolean isOrderFavorite = false;
    /**
     * False when AppUtil.sPxAPI is null or reports not signed in. It hides the action section and
     * decides whether guest info is cleared.
     */
    private boolean isSignedIn = false;
    public static final String STORE_NAME = "storeName";
    private static final String STORE_ID = "StoreId";
    /**
     * Basket parsed from the latest create-from-order response. navigateToBasketScreen reads its
     * vendor id, so it must be set before that call.
     */
    CreateBasket basket;
    public static final String IS_HOME_SCREEN = "IsHomeScreen";
    // When this value is true, the screen was opened from Home screen
    private boolean isHomeScreen;
    /**
     * Read from the intent extras; it is 0 when the extra is absent. It is passed to
     * StoreInfoActivity as "storeId".
     */
    int vendorId;
    // Intent extra key for the order Id
    public static final String ORDER_ID = "orderId";

    public static final String SUBMIT_ORDER_ARG = "SubmitOrderArg";

    // true when Open Dining is enabled
    public static boolean isODEnabled = false;

    // true when feedback was already given for the order
    public static boolean isODFeedbackGiven = false;
    /**
     * Holds the tag of the request waiting behind an authorization grant. The get_auth_grant_tag
     * response branches on it, and an empty value means no follow-up. The value is not reset after
     * use.
     */
    private String CURRENT_API_CALL = "";

    private boolean isOlOEnabled = false;
    /**
     * createProgressBar and dismissProgressBar use gifDialog only when this flag and
     * newDesignEnabled are both true; otherwise they use the ProgressDialog.
     */
    boolean isgifavailable;
    boolean newDesignEnabled;

    /**
     * Created once in initializeView and then shown and dismissed repeatedly, never rebuilt.
     */
    Dialog gifDialog;

    //---------- Email Receipt
    public TextView okAlertTextView;
    public RelativeLayout savedAlertLayout;
    public FrameLayout savedFavAlertLayout;
    public TextView savedFavAlertTextView;
    /**
     * Email receipt overlay. makeEmailReceiptPopup shows it, and a successful resend or the cancel
     * button hides it.
     */
    FrameLayout emailReceiptAlertFrameLayout;
    RelativeLayout emailReceiptLayout;
    Button emailReceiptSendAlertTextView, emailReceiptCancelAlertTextView;
    EditText emailReceiptAlertEditText;
    TextView emailReceiptAlertTitleTextView;

    private NeedSomeThingAdapter needSomeThingAdapter;
    private RecyclerView recyclerViewActiveTax, needSomethingRecyclerView;
    /**
     * Comes from getRestaurantObject and may be null. It supplies the feedback and elvetro support
     * flags.
     */
    private Restaurant restaurant;
    /**
     * Intent flag. When it is true, onBackPressed opens the home screen without finishing this
     * activity.
     */
    boolean isClickedOrderDetails;
    /**
     * True only when the restaurant reports a non-null true. It lets feedback actions into the
     * list even when OD is off.
     */
    private boolean isRestaurantSupportFeedback;
    private TextView needSomethingTextView;

    /**
     * onCreate() of Order Details screen activity
     * Intialze values and set variables
     *
     * @param savedInstanceState - Bundle instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // Get instance from PreferenceManager class
        myPref = new PreferencesManager(this);
        // Get width and height values of device from PreferenceManager
        width = myPref.getIntValue("ScreenWidth");
        height = myPref.getIntValue("ScreenHeight");

        // The third argument is this class's simple name.
        apiService = new ApiService(this, this, getClass().getSimpleName());

        // Read once here. A later sign-in or sign-out does not update it while the screen stays
        // open.
        isSignedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
        isOlOEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
        isODEnabled = getResources().getBoolean(R.bool.is_open_dining_enabled);
        // The order of these calls matters: initializeView binds every view field the next four
        // methods use. functionality runs last because it may start a request and show progress,
        // which needs the dialogs and views in place.
        initializeView();
        setDynamicValues();
        setOnClickListeners();
        updateFontUI();
        functionality();
    }


    /**
     * Binds every view field from the layout and sets the header title. The action list is created
     * only when it is still null, so a repeat call keeps its existing rows.
     */
    private void initializeView() {
        //Initialize list for order details view
        if (orderDetailsActionInfos == null)
            orderDetailsActionInfos = new ArrayList<>();
        //-----------------------------------------------   Order Details View  ----------------------------------------
        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        slideMenuCartImageView = (ImageView) findViewById(R.id.slideMenuCartImageView);
        slideMenuResetTextView = (TextView) findViewById(R.id.slideMenuResetTextView);
        slideMenuFilterImageView = (ImageView) findViewById(R.id.slideMenuFilterImageView);

        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);

        storeNameLayout = (LinearLayout) findViewById(R.id.storeNameLayout);
        storeNameImageView = (ImageView) findViewById(R.id.storeNameImageView);
        storeNameTextView = (TextView) findViewById(R.id.storeNameTextView);
        summaryTextView = (TextView) findViewById(R.id.summaryTextView);
        orderTextLayout = (RelativeLayout) findViewById(R.id.orderTextLayout);
        orderNumberLayout = (RelativeLayout) findViewById(R.id.orderNumberLayout);
        orderNumberTextView = (TextView) findViewById(R.id.orderNumberTextView);
        orderNumberValueTextView = (TextView) findViewById(R.id.orderNumberValueTextView);
        orderNumberDividerTextView = (TextView) findViewById(R.id.orderNumberDividerTextView);
        typeLayout = (RelativeLayout) findViewById(R.id.typeLayout);
        typeTextView = (TextView) findViewById(R.id.typeTextView);
        typeValueTextView = (TextView) findViewById(R.id.typeValueTextView);
        typeDividerTextView = (TextView) findViewById(R.id.typeDividerTextView);
        billingAddressLayout = (LinearLayout) findViewById(R.id.billingAddressLayout);
        billingAddressTextView = (TextView) findViewById(R.id.billingAddressTextView);
        streetBuildingTextView = (TextView) findViewById(R.id.streetBuildingTextView);
        countryZipTextView = (TextView) findViewById(R.id.countryZipTextView);
        otherInstructionTextView = (TextView) findViewById(R.id.otherInstructionTextView);
        timePlacedLayout = (RelativeLayout) findViewById(R.id.timePlacedLayout);
        timePlacedTextView = (TextView) findViewById(R.id.timePlacedTextView);
        timePlacedValueTextView = (TextView) findViewById(R.id.timePlacedValueTextView);
        timePlacedDividerTextView = (TextView) findViewById(R.id.timePlacedDividerTextView);
        readyAtLayout = (RelativeLayout) findViewById(R.id.readyAtLayout);
        readyAtTextView = (TextView) findViewById(R.id.readyAtTextView);
        readyAtValueTextView = (TextView) findViewById(R.id.readyAtValueTextView);
        readyDividerTextView = (TextView) findViewById(R.id.readyDividerTextView);
        statusLayout = (RelativeLayout) findViewById(R.id.statusLayout);
        statusTextView = (TextView) findViewById(R.id.statusTextView);
        statusValueTextView = (TextView) findViewById(R.id.statusValueTextView);
        statusDividerTextView = (TextView) findViewById(R.id.statusDividerTextView);
        subTotalLayout = (RelativeLayout) findViewById(R.id.subTotalLayout);
        subtotalTextView = (TextView) findViewById(R.id.subtotalTextView);
        subtotalValueTextView = (TextView) findViewById(R.id.subtotalValueTextView);
        subtotalDividerTextView = (TextView) findViewById(R.id.subtotalDividerTextView);
        discountLayout = (RelativeLayout) findViewById(R.id.discountLayout);
        discountTextView = (TextView) findViewById(R.id.discountTextView);
        discountValueTextView = (TextView) findViewById(R.id.discountValueTextView);
        discountDividerTextView = (TextView) findViewById(R.id.discountDividerTextView);
        deliveryChargeLayout = (RelativeLayout) findViewById(R.id.deliveryChargeLayout);
        deliveryChargeTextView = (TextView) findViewById(R.id.deliveryChargeTextView);
        deliveryChargeValueTextView = (TextView) findViewById(R.id.deliveryChargeValueTextView);
        deliveryChargeDividerTextView = (TextView) findViewById(R.id.deliveryChargeDividerTextView);
        taxLayout = (RelativeLayout) findViewById(R.id.taxLayout);
        taxTextView = (TextView) findViewById(R.id.taxTextView);
        taxValueTextView = (TextView) findViewById(R.id.taxValueTextView);
        taxDividerTextView = (TextView) findViewById(R.id.taxDividerTextView);
        totalLayout = (RelativeLayout) findViewById(R.id.totalLayout);
        totalTextView = (TextView) findViewById(R.id.totalTextView);
        totalValueTextView = (TextView) findViewById(R.id.totalValueTextView);
        totalDividerTextView = (TextView) findViewById(R.id.totalDividerTextView);
        tipsLayout = (RelativeLayout) findViewById(R.id.tipsLayout);
        tipsTextView = (TextView) findViewById(R.id.tipsTextView);
        tipsValueTextView = (TextView) findViewById(R.id.tipsValueTextView);
        tipsDividerTextView = (TextView) findViewById(R.id.tipsDividerTextView);
        actionTextView = (TextView) findViewById(R.id.actionTextView);
        actionsListRecyclerView = (RecyclerView) findViewById(R.id.actionsListRecyclerView);
        contentTextView = (TextView) findViewById(R.id.contentTextView);
        contentListRecyclerView = (RecyclerView) findViewById(R.id.contentListRecyclerView);

        //------------------------------------------      Favorite Popup View     --------------------------------
        favoriteAlertLayout = (FrameLayout) findViewById(R.id.favoriteAlertLayout);
        favoriteAlertRelativeLayout = (RelativeLayout) findViewById(R.id.favoriteAlertRelativeLayout);
        favoriteAlertTitleTextView = (TextView) findViewById(R.id.favoriteAlertTitleTextView);
        favoriteAlertEditText = (EditText) findViewById(R.id.favoriteAlertEditText);
        favoriteAlertButtonLayout = (RelativeLayout) findViewById(R.id.favoriteAlertButtonLayout);
        favoriteAlertApplyTextView = (TextView) findViewById(R.id.favoriteAlertApplyTextView);
        favoriteAlertCancelTextView = (TextView) findViewById(R.id.favoriteAlertCancelTextView);
        savedFavAlertLayout = (FrameLayout) findViewById(R.id.savedFavAlertLayout);
        savedAlertLayout = (RelativeLayout) findViewById(R.id.savedAlertLayout);
        savedFavAlertTextView = (TextView) findViewById(R.id.savedFavAlertTextView);
        okAlertTextView = (TextView) findViewById(R.id.okAlertTextView);

        // The header shows the title and the home icon; the slide menu icon is hidden because this
        // screen returns home instead.
        slideMenuTitleTextView.setText(getString(R.string.order_details_title_text));
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);

        // Both progress-style flags are read here, before setDynamicValues or any request can run.
        isgifavailable = AppUtil.isGifAvaialble(this);
        newDesignEnabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // The GIF loading dialog is created up front so createProgressBar only has to show it.
        gifDialog = AppUtil.showValidSelectionDialog(this);

        emailReceiptAlertFrameLayout = (FrameLayout) findViewById(R.id.emailReceiptLayout);
        emailReceiptLayout = (RelativeLayout) findViewById(R.id.emailReceiptRelativeLayout);
        emailReceiptSendAlertTextView = (Button) findViewById(R.id.emailReceiptSendAlertTextView);
        emailReceiptCancelAlertTextView = (Button) findViewById(R.id.emailReceiptAlertCancelTextView);
        emailReceiptAlertEditText = (EditText) findViewById(R.id.emailReceiptAlertEditText);
        emailReceiptAlertTitleTextView = (TextView) findViewById(R.id.emailReceiptAlertTitleTextView);
        // OD changes
        needSomethingRecyclerView = (RecyclerView) findViewById(R.id.needSomethingRecyclerView);
        needSomethingTextView = (TextView) findViewById(R.id.needSomethingTextView);
        recyclerViewActiveTax = (RecyclerView) findViewById(R.id.recyclerViewActiveTax);
    }

    /**
     * Method to set dynamic values/sizes for required views
     */
    private void setDynamicValues() {
        // Every size is a fraction of the stored screen width or height, truncated to int. For
        // example, width 1080 gives marginDynamic (int)39.96 = 39 and slideMenuImageWidth
        // (int)93.31 = 93, and height 1920 gives slideMenuLayoutHeight (int)172.6 = 172 and
        // miniMarginDynamic (int)28.6 = 28.
        int slideMenuLayoutHeight = (int) (height * 0.0899);
        int marginDynamic = (int) (width * 0.037);
        int slideMenuImageWidth = (int) (width * 0.0864);
        int dialogMargin = (int) (height * 0.0149);
        int miniMarginDynamic = (int) (height * 0.0149);
        int titleMargin = (int) (height * 0.0224);

        int contentMargin = (int) (width * 0.049);
        int popupMargin = (int) (width * 0.0988);
        int actionMargin = (int) (width * 0.1605);
        int alertMargin = (int) (height * 0.0224);
        int buttonWidth = (int) (width * 0.1481);

        int buttonPadding = (int) (height * 0.0109);
        int alertEditPaddingRight = (int) (width * 0.0247);

        //------------------------------------------      Order Details View     --------------------------------
        // set height for slide menu
        LinearLayout.LayoutParams slideMenuLayoutParam = (LinearLayout.LayoutParams)
                slideMenuLayout.getLayoutParams();
        // Each block casts the view's LayoutParams to its parent's layout type, changes it, and
        // then calls setLayoutParams so the change takes effect. The cast has to match the parent
        // container in the xml, or it throws ClassCastException.
        slideMenuLayoutParam.height = slideMenuLayoutHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParam);

        LinearLayout.LayoutParams slideMenuHomeImage = (LinearLayout.LayoutParams)
                slideMenuHomeImageView.getLayoutParams();
        slideMenuHomeImage.setMargins(marginDynamic, 0, marginDynamic, 0);
        slideMenuHomeImage.width = slideMenuImageWidth;
        slideMenuHomeImage.height = slideMenuImageWidth;
        slideMenuHomeImageView.setLayoutParams(slideMenuHomeImage);

        LinearLayout.LayoutParams storeName = (LinearLayout.LayoutParams)
                storeNameLayout.getLayoutParams();
        // The left margin is half the content margin, so the store icon sits further left than the
        // text blocks below it.
        storeName.setMargins(contentMargin / 2, dialogMargin, contentMargin, 0);
        storeNameLayout.setLayoutParams(storeName);

        LinearLayout.LayoutParams storeNameImage = (LinearLayout.LayoutParams)
                storeNameImageView.getLayoutParams();
        storeNameImage.setMargins(0, 0, marginDynamic, 0);
        storeNameImage.width = slideMenuImageWidth;
        storeNameImage.height = slideMenuImageWidth;
        storeNameImageView.setLayoutParams(storeNameImage);

        LinearLayout.LayoutParams summary = (LinearLayout.LayoutParams)
                summaryTextView.getLayoutParams();
        summary.setMargins(contentMargin, titleMargin, contentMargin, titleMargin);
        summaryTextView.setLayoutParams(summary);

        LinearLayout.LayoutParams orderLayout = (LinearLayout.LayoutParams)
                orderTextLayout.getLayoutParams();
        orderLayout.setMargins(contentMargin, 0, contentMargin, 0);
        orderTextLayout.setLayoutParams(orderLayout);

        RelativeLayout.LayoutParams orderNumber = (RelativeLayout.LayoutParams)
                orderNumberLayout.getLayoutParams();
        // Only a bottom margin here; the rows below add equal top and bottom margins, so each gap
        // between rows is twice miniMarginDynamic.
        orderNumber.setMargins(0, 0, 0, miniMarginDynamic);
        orderNumberLayout.setLayoutParams(orderNumber);

        RelativeLayout.LayoutParams type = (RelativeLayout.LayoutParams)
                typeLayout.getLayoutParams();
        type.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        typeLayout.setLayoutParams(type);

        RelativeLayout.LayoutParams billing = (RelativeLayout.LayoutParams)
                billingAddressLayout.getLayoutParams();
        billing.setMargins(0, 0, 0, miniMarginDynamic);
        billingAddressLayout.setLayoutParams(billing);

        RelativeLayout.LayoutParams timePlaced = (RelativeLayout.LayoutParams)
                timePlacedLayout.getLayoutParams();
        timePlaced.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        timePlacedLayout.setLayoutParams(timePlaced);

        RelativeLayout.LayoutParams readyAt = (RelativeLayout.LayoutParams)
                readyAtLayout.getLayoutParams();
        readyAt.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        readyAtLayout.setLayoutParams(readyAt);

        RelativeLayout.LayoutParams statusParam = (RelativeLayout.LayoutParams)
                statusLayout.getLayoutParams();
        statusParam.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        statusLayout.setLayoutParams(statusParam);

        RelativeLayout.LayoutParams subTotal = (RelativeLayout.LayoutParams)
                subTotalLayout.getLayoutParams();
        subTotal.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        subTotalLayout.setLayoutParams(subTotal);

        RelativeLayout.LayoutParams discount = (RelativeLayout.LayoutParams)
                discountLayout.getLayoutParams();
        discount.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        discountLayout.setLayoutParams(discount);

        RelativeLayout.LayoutParams deliveryCharge = (RelativeLayout.LayoutParams)
                deliveryChargeLayout.getLayoutParams();
        deliveryCharge.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        deliveryChargeLayout.setLayoutParams(deliveryCharge);

        RelativeLayout.LayoutParams tax = (RelativeLayout.LayoutParams)
                taxLayout.getLayoutParams();
        tax.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        taxLayout.setLayoutParams(tax);

        RelativeLayout.LayoutParams tips = (RelativeLayout.LayoutParams)
                tipsLayout.getLayoutParams();
        tips.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        tipsLayout.setLayoutParams(tips);

        RelativeLayout.LayoutParams total = (RelativeLayout.LayoutParams)
                totalLayout.getLayoutParams();
        total.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        totalLayout.setLayoutParams(total);

        LinearLayout.LayoutParams action = (LinearLayout.LayoutParams)
                actionTextView.getLayoutParams();
        // The section title gets a double top margin and a half bottom margin, which places it
        // closer to its list than to the block above.
        action.setMargins(contentMargin, titleMargin * 2, contentMargin, titleMargin / 2);
        actionTextView.setLayoutParams(action);

        LinearLayout.LayoutParams actionList = (LinearLayout.LayoutParams)
                actionsListRecyclerView.getLayoutParams();
        actionList.setMargins(contentMargin, 0, contentMargin, 0);
        actionsListRecyclerView.setLayoutParams(actionList);
        // The dotted divider is added here and not in functionality. setDynamicValues runs once
        // per onCreate, so each list gets exactly one decoration.
        actionsListRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.order_take_out_list_dotted_line_divider));

        LinearLayout.LayoutParams content = (LinearLayout.LayoutParams)
                contentTextView.getLayoutParams();
        content.setMargins(contentMargin, titleMargin * 2, contentMargin, titleMargin / 2);
        contentTextView.setLayoutParams(content);

        LinearLayout.LayoutParams contentList = (LinearLayout.LayoutParams)
                contentListRecyclerView.getLayoutParams();
        contentList.setMargins(contentMargin, 0, contentMargin, 0);
        contentListRecyclerView.setLayoutParams(contentList);
        contentListRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.order_take_out_list_dotted_line_divider));
        //-----------------------------------     Favorite Popup View     --------------------------------

        //Set dynamic width & height
        FrameLayout.LayoutParams favoriteRelative = (FrameLayout.LayoutParams) favoriteAlertRelativeLayout.getLayoutParams();
        // The favorite dialog is inset by popupMargin from both screen edges, and its contents are
        // padded by twice marginDynamic.
        favoriteRelative.setMargins(popupMargin, 0, popupMargin, 0);
        favoriteAlertRelativeLayout.setLayoutParams(favoriteRelative);
        favoriteAlertRelativeLayout.setPadding(marginDynamic * 2, 0, marginDynamic * 2, 0);

        RelativeLayout.LayoutParams favoriteAlert = (RelativeLayout.LayoutParams) favoriteAlertTitleTextView.getLayoutParams();
        favoriteAlert.setMargins(0, miniMarginDynamic * 2, 0, 0);
        favoriteAlertTitleTextView.setLayoutParams(favoriteAlert);

        RelativeLayout.LayoutParams favoriteAlertEdit = (RelativeLayout.LayoutParams) favoriteAlertEditText.getLayoutParams();
        favoriteAlertEdit.setMargins(0, dialogMargin * 2, 0, dialogMargin * 2);
        favoriteAlertEditText.setLayoutParams(favoriteAlertEdit);

        RelativeLayout.LayoutParams favoriteAlertApply = (RelativeLayout.LayoutParams) favoriteAlertApplyTextView.getLayoutParams();
        // Apply and cancel are both buttonWidth wide and inset by actionMargin from opposite
        // sides, which keeps the pair centred.
        favoriteAlertApply.setMargins(actionMargin, dialogMargin, 0, alertMargin);
        favoriteAlertApply.width = buttonWidth;
        favoriteAlertApplyTextView.setLayoutParams(favoriteAlertApply);
        favoriteAlertApplyTextView.setPadding(0, buttonPadding, 0, buttonPadding);

        RelativeLayout.LayoutParams favoriteAlertCancel = (RelativeLayout.LayoutParams) favoriteAlertCancelTextView.getLayoutParams();
        favoriteAlertCancel.setMargins(0, dialogMargin, actionMargin, alertMargin);
        favoriteAlertCancel.width = buttonWidth;
        favoriteAlertCancelTextView.setLayoutParams(favoriteAlertCancel);
        favoriteAlertCancelTextView.setPadding(0, buttonPadding, 0, buttonPadding);


        //-----------------------------------     OK Popup View     --------------------------------

        //Set dynamic width & height
        RelativeLayout.LayoutParams savedFavAlert = (RelativeLayout.LayoutParams) savedFavAlertLayout.getLayoutParams();
        savedFavAlert.setMargins(marginDynamic * 2, 0, marginDynamic * 2, 0);
        savedFavAlertLayout.setLayoutParams(savedFavAlert);

        FrameLayout.LayoutParams savedAlert = (FrameLayout.LayoutParams) savedAlertLayout.getLayoutParams();
        // The saved-confirmation card is inset three content margins from each side, narrower than
        // the favorite dialog.
        savedAlert.setMargins(contentMargin * 3, 0, contentMargin * 3, 0);
        savedAlertLayout.setLayoutParams(savedAlert);

        RelativeLayout.LayoutParams savedFavAlertText = (RelativeLayout.LayoutParams) savedFavAlertTextView.getLayoutParams();
        savedFavAlertText.setMargins(0, buttonPadding * 2, contentMargin, 0);
        savedFavAlertTextView.setLayoutParams(savedFavAlertText);

        RelativeLayout.LayoutParams okAlert = (RelativeLayout.LayoutParams) okAlertTextView.getLayoutParams();
        okAlert.setMargins(0, dialogMargin, actionMargin, alertMargin);
        okAlert.width = buttonWidth;
        okAlertTextView.setLayoutParams(okAlert);
        okAlertTextView.setPadding(0, buttonPadding, 0, buttonPadding);

        //-----------------------------------     Email    Receipt Popup View     --------------------------------

        //Set dynamic width & height
        FrameLayout.LayoutParams emailReceipt = (FrameLayout.LayoutParams) emailReceiptLayout.getLayoutParams();
        emailReceipt.setMargins(popupMargin, 0, popupMargin, 0);
        emailReceiptLayout.setLayoutParams(emailReceipt);
        emailReceiptLayout.setPadding(marginDynamic * 2, 0, marginDynamic * 2, 0);

        RelativeLayout.LayoutParams emailReceiptAlertTitle = (RelativeLayout.LayoutParams) emailReceiptAlertTitleTextView.getLayoutParams();
        emailReceiptAlertTitle.setMargins(0, miniMarginDynamic * 2, 0, 0);
        emailReceiptAlertTitleTextView.setLayoutParams(emailReceiptAlertTitle);

        RelativeLayout.LayoutParams emailReceiptAlert = (RelativeLayout.LayoutParams) emailReceiptAlertEditText.getLayoutParams();
        emailReceiptAlert.setMargins(0, dialogMargin * 2, 0, dialogMargin * 2);
        emailReceiptAlertEditText.setLayoutParams(emailReceiptAlert);
        // The right padding scales with width, while the bottom padding is a fixed 10 pixels.
        emailReceiptAlertEditText.setPadding(0, 0,
                alertEditPaddingRight, 10);

    }

    /**
     * Applies the three font groups: headlines, bold sub-headlines, and regular sub-headlines for
     * the value rows and edit fields.
     */
    private void updateFontUI() {
        // When letter spacing is configured, the title is stretched horizontally to 1.2 times its
        // width.
        if (getResources().getBoolean(R.bool.is_letter_spacing_applied))
            slideMenuTitleTextView.setTextScaleX(1.2f);
        //Convert font type for textView
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView,
                storeNameTextView, favoriteAlertTitleTextView, favoriteAlertApplyTextView,
                favoriteAlertCancelTextView, okAlertTextView, emailReceiptAlertTitleTextView, emailReceiptSendAlertTextView, emailReceiptCancelAlertTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, summaryTextView,
                actionTextView, contentTextView, totalTextView, totalValueTextView, needSomethingTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, orderNumberTextView,
                orderNumberValueTextView, typeTextView, typeValueTextView, timePlacedTextView, timePlacedValueTextView,
                readyAtTextView, readyAtValueTextView, statusTextView, statusValueTextView, subtotalTextView, subtotalValueTextView,
                discountTextView, discountValueTextView, deliveryChargeTextView, deliveryChargeValueTextView, taxTextView, taxValueTextView,
                tipsTextView, tipsValueTextView, favoriteAlertEditText, savedFavAlertTextView, billingAddressTextView, streetBuildingTextView,
                countryZipTextView, otherInstructionTextView, emailReceiptAlertEditText);
    }

    /**
     * Method to assign click events for required views
     */
    private void setOnClickListeners() {
        // All of these clicks go to onClick. Taps on rows in the action list are not registered
        // here.
        slideMenuHomeImageView.setOnClickListener(this);
        storeNameLayout.setOnClickListener(this);
        favoriteAlertApplyTextView.setOnClickListener(this);
        favoriteAlertCancelTextView.setOnClickListener(this);
        okAlertTextView.setOnClickListener(this);
        emailReceiptSendAlertTextView.setOnClickListener(this);
        emailReceiptCancelAlertTextView.setOnClickListener(this);
    }

    /**
     * Method to do basic functionality for Order Details screen
     */
    private void functionality() {
        // The whole action section is hidden for users who are not signed in.
        actionTextView.setVisibility(isSignedIn ? View.VISIBLE : View.GONE);
        actionsListRecyclerView.setVisibility(isSignedIn ? View.VISIBLE : View.GONE);
        restaurant = getRestaurantObject();
        if (restaurant != null) {
            // A null feedback flag counts as false.
            isRestaurantSupportFeedback = restaurant.getSupportsFeedback() != null && restaurant.getSupportsFeedback();
        }
        // get intent values from bundle
        Intent intent = getIntent();
        // The extras are read only when an intent exists. A missing vendorId extra gives 0, and a
        // missing boolean extra gives false.
        if (intent != null) {
            orderId = intent.getStringExtra(ORDER_ID);
            store = (Store) getIntent().getSerializableExtra(STROE_ARG);
            isHomeScreen = getIntent().getBooleanExtra(IS_HOME_SCREEN, false);
            vendorId = intent.getExtras().getInt("vendorId");
            isClickedOrderDetails = intent.getBooleanExtra("isClickedOrderDetails", false);
        }
        // With no network, only the alert is shown; the action list below is still built. A null
        // or empty orderId sends no request and shows no progress.
        if (Utils.isNetworkAvailable(this)) {
            if (isODEnabled) {
                if (orderId != null && orderId.length() > 0) {
                    ApiProvider.getInstance();
                    // The provider is switched to OPENDINING globally. setUIValues later reads
                    // this provider setting, not isODEnabled, to choose which fields to fill.
                    ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                    // create progress bar instance and show it
                    createProgressBar();
                    // With a stored card number, the details fetch waits behind an authorization
                    // grant. CURRENT_API_CALL tells the grant response to fetch the details next;
                    // without a card number the details are requested directly.
                    if (AppUtil.sPxAPI.getCardNumber() != null && !TextUtils.isEmpty(AppUtil.sPxAPI.getCardNumber())) {
                        apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), myPref.getStringValue("emailaddress"));
                        CURRENT_API_CALL = "get_order_details_tag";
                    } else
                        // make api request to get order details
                        apiService.makeOrderDetailsRequest(orderId);
                }
            } else {
                if (orderId != null && orderId.length() > 0) {
                    // create progress bar instance and show it
                    createProgressBar();
                    // make api request to get order details
                    apiService.makeOrderDetailsRequest(orderId);
                }
            }

        } else {
            // called when network not available
            Utils.showInternetConnectionAlertMsg(this);
        }
        // When opened from home, the saved basket cost and product count are reset, and guest info
        // is dropped for guests when OlO is enabled.
        if (isHomeScreen) {
            AppUtil.saveStringToPrefs(getApplicationContext(), "basketCost", "");
            // called to clear the basket product list count value
            Utils.clearBasketProductListCount(this);
            if (isOlOEnabled && !isSignedIn) {
                Utils.clearGuestinfo();
            }
        }

        // Get order details list from typed array view
        List<TypedArray> multiTypedArray = Utils.getMultiTypedArray(this, ORDER_DETAILS_LIST_KEY);
        // Each TypedArray is recycled right after its three values are read, so it must not be
        // used after this loop.
        for (int i = 0; i < multiTypedArray.size(); i++) {
            TypedArray typedArray = multiTypedArray.get(i);
            int clickPosition = typedArray.getInt(ORDER_DETAILS_CLICK_POSITION_INDEX, -1);
            String name = typedArray.getString(ORDER_DETAILS_NAME_INDEX);
            String iconname = typedArray.getString(ORDER_DETAILS_ICON_NAME);
            typedArray.recycle();
            // contains is case-sensitive, and an empty name passes all three checks. "feedback"
            // rows are kept only with OD or restaurant feedback support; "Receipt" rows only with
            // OD; "favorite" rows only without OD. For example, with OD off and no feedback
            // support, only non-feedback, non-receipt rows remain, favorites included.
            if (TextUtils.isEmpty(name) || !name.contains("feedback") || isODEnabled || isRestaurantSupportFeedback) {
                if (TextUtils.isEmpty(name) || !name.contains("Receipt") || isODEnabled)
                    if (TextUtils.isEmpty(name) || !name.contains("favorite") || !isODEnabled)
                        orderDetailsActionInfos.add(new OrderDetailsActionInfo(clickPosition, name, iconname));
            }
        }
        // get Layout manager instance
        actionLayoutManager = new LinearLayoutManager(this);
        // assign it to recyclerview
        actionsListRecyclerView.setLayoutManager(actionLayoutManager);
        // get adapter instance
        actionListAdapter = new OrderDetailActionAdapter(this, orderDetailsActionInfos, width, height);
        // set adapter to recycler view
        actionsListRecyclerView.setAdapter(actionListAdapter);
        // Nested scrolling is turned off so the action list scrolls with the outer
        // NestedScrollView instead of on its own.
        actionsListRecyclerView.setNestedScrollingEnabled(false);

    }

    /**
     * Handle click events for all required views
     *
     * @param v - view
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Ids not listed here are ignored.
        int id = v.getId();
        if (id == R.id.slideMenuHomeImageView) {
            //Method call to get home screen
            if (isHomeScreen) {
                clearPreference();
            }
            // called to clear the basket product list count value
            Utils.clearBasketProductListCount(this);
            if (isOlOEnabled && !isSignedIn) {
                Utils.clearGuestinfo();
            }
            // called to go to home screen
            Utils.showHomeScreen(this);
        } else if (id == R.id.storeNameLayout) {
            storeInfoRequest();
        } else if (id == R.id.favoriteAlertApplyTextView) {
            // The flag is set before the request starts. If the flow has to create a basket first,
            // the post_create_from_order_tag response then carries on into saving the favorite.
            isOrderFavorite = true;
            makeSaveFavoriteRequest();
        } else if (id == R.id.favoriteAlertCancelTextView) {
            isOrderFavorite = false;
            favoriteAlertLayout.setVisibility(View.GONE);
        } else if (id == R.id.okAlertTextView) {
            savedFavAlertLayout.setVisibility(View.GONE);
        } else if (id == R.id.emailReceiptSendAlertTextView) {
            if (Utils.isNetworkAvailable(this)) {
                // The checks run in order: network, then non-empty text, then the email pattern.
                // Each failing check shows its own message and sends nothing.
                if (emailReceiptAlertEditText.getText().toString().length() > 0) {
                    if (emailValidator(emailReceiptAlertEditText.getText().toString())) {
                        // create progress bar instance and show it
                        createProgressBar();
                        // The receipt is sent only after the grant arrives. The get_auth_grant_tag
                        // response reads the email field again at that moment, so edits made in
                        // between are what gets sent.
                        apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), myPref.getStringValue("emailaddress"));
                        CURRENT_API_CALL = "resend_receipt_tag";
                    } else
                        AppUtil.showToast(this, getResources().getString(com.jalvivio.client.android.app.R.string.email_validation_text), false);

                } else
                    AppUtil.showToast(this, getResources().getString(com.jalvivio.client.android.app.R.string.validate_email_required), false);

            } else
                Utils.showToastMessage(this, getString(R.string.not_connected));
        } else if (id == R.id.emailReceiptAlertCancelTextView) {
            // Cancel only hides the overlay; the typed email stays until makeEmailReceiptPopup
            // refills it.
            emailReceiptAlertFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Method to make request to get Store information
     */
    private void storeInfoRequest() {
        // The "show store info" preference is saved as false before StoreInfoActivity opens with
        // the store, vendorId and a click flag. With no network, only the alert is shown.
        if (Utils.isNetworkAvailable(this)) {
            Utils.saveDoesShowStoreInfoScreen(false);
            Intent storeInfoScreenIntent = new Intent(this, StoreInfoActivity.class);
            storeInfoScreenIntent.putExtra(STROE_ARG, store);
            storeInfoScreenIntent.putExtra("isClickedStoreInfo", true);
            storeInfoScreenIntent.putExtra("storeId", vendorId);
            startActivity(storeInfoScreenIntent);
        } else {
            // called when network not available
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    /**
     * Method to make request to save favorite
     */
    private void makeSaveFavoriteRequest() {
        // The dialog is hidden first whatever happens next. A title that is empty after trimming
        // only shows a toast and sends nothing.
        favoriteAlertLayout.setVisibility(View.GONE);
        if (favoriteAlertEditText.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.order_detail_favorite_empty_alert_text), Toast.LENGTH_SHORT).show();
        } else {
            if (Utils.isNetworkAvailable(this)) {
                // With a basket id already stored, that basket is saved directly. Otherwise
                // makeOrderAgainRequest creates a basket, and the post_create_from_order_tag
                // response then calls makeFavoriteOrderRequest because isOrderFavorite is true.
                if (getBasketId().length() > 0) {
                    makeFavoriteOrderRequest();
                } else {
                    makeOrderAgainRequest();
                }
            } else {
                Utils.showInternetConnectionAlertMsg(this);
            }
        }
    }

    /**
     * Method to get value from preference
     */
    public String getBasketId() {
        // Reads the stored basket id. clearPreference sets it to an empty string, which sends the
        // favorite flow down the order-again path.
        return myPref.getStringValue(BASKET_ID);
    }

    /**
     * Method used to save the current basket as a favorite order
     */
    public void makeFavoriteOrderRequest() {
        // Sends {"basketid", "description"} with the app API key and auth token. The reply arrives
        // under post_favorite_item_name_tag. The title is read again from the edit field, so this
        // method relies on makeSaveFavoriteRequest having checked it.
        if (Utils.isNetworkAvailable(this)) {

            String favoriteOrderTitle = favoriteAlertEditText.getText().toString().trim();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("basketid", getBasketId());
                jsonObject.put("description", favoriteOrderTitle);
                // create progress bar instance and show it
                createProgressBar();
                // Api request made to make favorite request
                apiService.postFavoriteItemRequest(ApiBase.APP_API_KEY, jsonObject,
                        Utils.getAuthToken(this));
            } catch (JSONException e) {
                // Progress is shown only after both values are in the JSON, so a failure here
                // shows no dialog.
                e.printStackTrace();
            }
        } else {
            // called when network not available
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    @Override
    public <T> void onResponse(T response, String tag) {
        // Branches on the request tag; unknown tags do nothing. The grant and refresh branches
        // leave the progress dialog up for the request they chain into.
        switch (tag) {
            case "get_refresh_token_tag":
                try {
                    // Update token info
                    AppUtil.sPxAPI.fillTokenInfo(new JSONObject(response.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After a refresh the grant is requested again, and CURRENT_API_CALL is untouched,
                // so the request that was waiting still resumes.
                apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), myPref.getStringValue("emailaddress"));
                break;
            case "get_auth_grant_tag":
                try {
                    // The grant is stored under "saveODAccessToken" before the pending request is
                    // resumed. A parse failure skips the store but still resumes it.
                    myPref.setStringValue("saveODAccessToken", new JSONObject(response.toString()).getString("authorizationGrant"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (CURRENT_API_CALL.equalsIgnoreCase("get_order_details_tag")) {
                    // make api request to get order details
                    apiService.makeOrderDetailsRequest(orderId);
                } else if (CURRENT_API_CALL.equalsIgnoreCase("resend_receipt_tag")) {
                    // The receipt goes to the address currently in the field, for the loaded
                    // order, so orderDetails must not be null here.
                    apiService.resendReceiptinOpenDining(emailReceiptAlertEditText.getText().toString(), orderDetails.getId());
                } else if (CURRENT_API_CALL.equalsIgnoreCase("post_create_from_order_tag"))
                    apiService.orderThisAgainInOpenDining(orderDetails.getVendorId(), orderDetails.getDeliveryMode(), orderDetails.getId());
                break;
            // The response is parsed and shown before the progress dialog is dismissed.
            case "get_order_details_tag":
                // get order details service repsonse
                getOrderDetailsRespnse(response.toString(), false);
                // dismiss/cancel progressbar instance
                dismissProgressBar();
                break;

            case "post_favorite_item_name_tag":
                // dismiss/cancel progressbar instance
                dismissProgressBar();
                isOrderFavorite = false;
                // Success clears the favorite flag and shows the saved confirmation overlay.
                savedFavAlertLayout.setVisibility(View.VISIBLE);
                break;


            case "post_create_from_order_tag":
                dismissProgressBar();
                // In the favorite flow, the new basket's id and vendor id are stored (basket.getId
                // here on both paths) and the favorite is saved next. An empty body or a parse
                // failure skips the store, and makeFavoriteOrderRequest then uses whatever
                // BASKET_ID already holds.
                if (isOrderFavorite) {
                    if (!TextUtils.isEmpty((response
                            .toString()))) {
                        try {
                            JSONObject jsonObject = new JSONObject(response
                                    .toString());
                            Log.e("Result", response
                                    .toString());
                            basket = CreateBasketJSON
                                    .fromJSON(jsonObject);
                            Log.e("basket.getId()", basket.getId());
                            myPref.setStringValue(BASKET_ID, basket.getId());
                            myPref.setStringValue(STORE_ID, basket.getVendorId());
                            myPref.setStringValue("mayWeSuggestEnabledStore", "");
                            if (orderDetails != null) {
                                setUIValues(orderDetails);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    makeFavoriteOrderRequest();
                } else {
                    // Outside the favorite flow, getOrderAgainRespnse stores the basket and opens
                    // it.
                    getOrderAgainRespnse(response.toString(), false);
                }
                break;
            case "put_add_delivery_mode_tag":
                // dismiss/cancel progressbar instance
                dismissProgressBar();
                // Reached only after elvetro was set on a new basket.
                navigateToBasketScreen();
                break;
            case "resend_receipt_tag":
                // Success hides the receipt overlay and shows a toast; the full response is
                // written to the debug log.
                dismissProgressBar();
                emailReceiptAlertFrameLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.order_placed_email_receipt_success_text), Toast.LENGTH_SHORT).show();
                Log.d(TAG, " Posting success response: RESEND_RECEIPT_TAG" + response.toString());
                break;
        }
    }

    /**
     * @param error - Error returned from service
     * @param tag   - used as API request identifier
     */
    @Override
    public void onError(Object error, String tag) {
        // Failures mostly dismiss progress and show the service error. A grant failure instead
        // starts another request and leaves progress showing.
        switch (tag) {
            case "get_refresh_token_tag":
                dismissProgressBar();
                break;
            case "get_auth_grant_tag":
                // A failed grant asks for a guest token using the stored email, card number and
                // refresh token.
                apiService.makeRequestGuestToken(myPref.getStringValue("emailaddress"), AppUtil.sPxAPI.getCardNumber(),
                        AppUtil.sPxAPI.getTokenInfo().getRefreshToken());
                break;
            case "get_order_details_tag":
                // dismiss/cancel progressbar instance
                dismissProgressBar();
                // show error message via Alert dialog
                Utils.showServiceErrorMessage(this, error);
                break;
            case "post_favorite_item_name_tag":
                // dismiss/cancel progressbar instance
                dismissProgressBar();
                isOrderFavorite = false;
                // show error message via Alert dialog
                Utils.showServiceErrorMessage(this, error);
                break;
            case "resend_receipt_tag":
                dismissProgressBar();
                Utils.showServiceErrorMessage(this, error);
                break;
            case "post_create_from_order_tag":
            case "put_add_delivery_mode_tag":
                // Cleared as for a refused favorite, so a later order again opens the basket.
                isOrderFavorite = false;
                // The raw error text goes through the error branch of getOrderAgainRespnse, which
                // dismisses progress and toasts its "message" field.
                getOrderAgainRespnse(error.toString(), true);
                break;

        }
    }

    /**
     * Parse values from service response and assign it to required views
     *
     * @param response - API service response
     * @param isError  - used to identify whether error
     */
    private void getOrderDetailsRespnse(String response, boolean isError) {
        // On success, parses the order, replaces orderId and orderRef with the server's values,
        // and fills the screen. Any exception, including a bad number inside setUIValues, is only
        // printed, so the rows set before it stay and the rest keep their earlier text.
        if (!isError) {
            if (!TextUtils.isEmpty((response))) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("Result", response);

                    orderDetails = OrderDetailsJSON.fromJSON(jsonObject);

                    orderId = orderDetails.getId();
                    orderRef = orderDetails.getOrderRef();

                    if (isODEnabled) {
                        // The "need something" section is toggled only under OD. Without OD its
                        // visibility stays as in the layout.
                        if (orderDetails != null && orderDetails.getFieldODS() != null && orderDetails.getFieldODS().size() > 0) {
                            needSomethingTextView.setVisibility(View.VISIBLE);
                            needSomethingRecyclerView.setVisibility(View.VISIBLE);
                        } else {
                            needSomethingTextView.setVisibility(View.GONE);
                            needSomethingRecyclerView.setVisibility(View.GONE);
                        }
                    }

                    if (orderDetails != null) {
                        setUIValues(orderDetails);

                        // The adapter and layout manager are rebuilt on every successful response,
                        // replacing the earlier list.
                        needSomeThingAdapter = new NeedSomeThingAdapter(this, orderDetails.getFieldODS());
                        needSomethingRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                        needSomethingRecyclerView.setAdapter(needSomeThingAdapter);
                        needSomethingRecyclerView.setNestedScrollingEnabled(false);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            // On error, the body's "message" field is toasted; optString gives an empty toast when
            // the field is absent. An empty or null body shows the generic error string instead.
            if (response != null && response.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.optString("message");
                    Toast.makeText(getApplicationContext(), message,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parse values from service response and assign it to required views
     *
     * @param response - API service response
     * @param isError  - used to identify whether error
     */
    private void getOrderAgainRespnse(String response, boolean isError) {
        // Progress is dismissed first, so every outcome below ends with no dialog.
        dismissProgressBar();
        if (!isError) {
            if (!TextUtils.isEmpty((response))) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("Result", response);

                    basket = CreateBasketJSON
                            .fromJSON(jsonObject);

                    Log.e("basket.getId()", basket.getId());

                    if (isODEnabled) {
                        // The comparison is case-sensitive. A "delivery" order saves a one-entry
                        // DeliveryAddress list: zip, city in address_line_2 and street in address,
                        // with company and instructions empty.
                        if (orderDetails.getDeliveryMode().equals("delivery")) {
                            List<ODAddress> list = new ArrayList<>();

                            ODAddress address = new ODAddress();
                            address.setCompany("");
                            address.setZip(orderDetails.getDeliveryZipcode());
                            address.setAddress_line_2(orderDetails.getDeliveryCity());
                            address.setAddress(orderDetails.getDeliveryStreetaddress());
                            address.setSpecial_instructions("");
                            list.add(address);
                            myPref.setListValue("DeliveryAddress", list);

                        }
                        // OD stores the basket's POS order id and the order's vendor id. Other
                        // providers store the basket id and the basket's vendor id.
                        myPref.setStringValue(BASKET_ID, basket.getPosOrderId());
                        myPref.setStringValue(STORE_ID, orderDetails.getVendorId());
                    } else {
                        myPref.setStringValue(BASKET_ID, basket.getId());
                        myPref.setStringValue(STORE_ID, basket.getVendorId());
                    }
                    // The suggestion-store preference is reset to empty on every new basket.
                    myPref.setStringValue("mayWeSuggestEnabledStore", "");

                    if (isOlOEnabled) {
                        // When the restaurant supports elvetro and elvetro is the configured
                        // default, the basket's mode is set first and the basket screen opens from
                        // that call's response. Otherwise the basket opens at once.
                        if (restaurant != null && restaurant.getSupportsElvetro() && getResources().getBoolean(R.bool.is_elvetro_default)) {
                            HashMap<String, String> param = new HashMap<>();
                            param.put("deliverymode",
                                    "elvetro");
                            apiService.setParams(param);
                            apiService.makeAddDeliveryModeRequest(basket.getId());
                        } else {
                            navigateToBasketScreen();
                        }
                    } else {
                        navigateToBasketScreen();
                    }

                    // The screen is refilled after navigation starts, so it shows current values
                    // when the user comes back.
                    if (orderDetails != null) {
                        setUIValues(orderDetails);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            // Same error handling as getOrderDetailsRespnse: the "message" field, or the generic
            // error for an empty body.
            if (response != null && response.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.optString("message");
                    Toast.makeText(getApplicationContext(), message,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Method to assign values for required views
     *
     * @param orderDetails
     */
    private void setUIValues(OrderDetails orderDetails) {
        // Fills every order row from orderDetails. The parsing calls throw on bad input, and each
        // caller's try block then stops the update partway.
        if ((store != null) && (store.getName() != null)) {
            String storeName = store.getName().toUpperCase();
            storeNameTextView.setText(storeName);
        }
        String delivery = orderDetails.getDeliveryMode();
        // Mode text example: "takeout" becomes "pickup" and is shown as "Pickup"; "dispatch"
        // becomes "Dispatch", which matches DISPATCH and is shown as "Delivery"; "delivery" is
        // shown as "Delivery".
        if (delivery.equals("takeout")) {
            delivery = "pickup";
        }
        delivery = delivery.substring(0, 1).toUpperCase() + delivery.substring(1);
        if (!TextUtils.isEmpty(delivery) && delivery.equalsIgnoreCase(DISPATCH)) {
            delivery = DELIVERY;
        }
        typeValueTextView.setText(delivery);


        if (delivery.equalsIgnoreCase(DELIVERY) || delivery.equalsIgnoreCase(DISPATCH)) {
            billingAddressLayout.setVisibility(View.VISIBLE);
            // The street line ends with a comma and includes the building only when one is set:
            // street S with building B gives "S, B,". City C and zip Z give "C, Z".
            String deliveryStreetaddress;
            if (TextUtils.isEmpty(orderDetails.getDeliveryBuilding())) {
                deliveryStreetaddress = orderDetails.getDeliveryStreetaddress() + ",";
            } else {
                deliveryStreetaddress = orderDetails.getDeliveryStreetaddress() + ", " + orderDetails.getDeliveryBuilding() + ",";
            }
            streetBuildingTextView.setText(deliveryStreetaddress);

            String deliveryCityAndZipCode = orderDetails.getDeliveryCity() + ", " + orderDetails.getDeliveryZipcode();
            countryZipTextView.setText(deliveryCityAndZipCode);

            // The instructions line is hidden when there are none, so no empty row takes up space.
            if (TextUtils.isEmpty(orderDetails.getDeliverySpecialinstructions())) {
                otherInstructionTextView.setVisibility(View.GONE);
            } else {
                otherInstructionTextView.setVisibility(View.VISIBLE);
                otherInstructionTextView.setText(orderDetails.getDeliverySpecialinstructions());
            }
        } else {
            billingAddressLayout.setVisibility(View.GONE);
        }

        // These raw values are set first. The provider branches below overwrite time placed and
        // ready at with formatted text when parsing succeeds, so a parse failure leaves the raw
        // text.
        timePlacedValueTextView.setText(orderDetails.getTimePlaced());
        readyAtValueTextView.setText(orderDetails.getReadyTime());
        statusValueTextView.setText(orderDetails.getStatus());
        // Amount strings go through Double.parseDouble before formatting, so a non-numeric value
        // throws and ends the update at this row.
        subtotalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(orderDetails.getSubTotal())));
        taxValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(orderDetails.getSalesTax())));
        totalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(orderDetails.getTotal())));

        ApiProvider.getInstance();
        if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.OPENDINING) {
            if (delivery.equalsIgnoreCase(DELIVERY)) {
                // The fee is parsed as an integer and the row is shown only above zero. Nothing
                // here hides the row again.
                if (Integer.parseInt(orderDetails.getDeliveryFee()) > 0) {
                    deliveryChargeLayout.setVisibility(View.VISIBLE);
                    deliveryChargeDividerTextView.setVisibility(View.VISIBLE);
                    deliveryChargeValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(orderDetails.getDeliveryFee())));
                }
            }


            orderNumberValueTextView.setText(orderDetails.getODid());
            String timePlaced = orderDetails.getTimePlaced();
            String readyTime = orderDetails.getReadyTime();
            String orderDate = orderDetails.getOrderDate();
            String asap = orderDetails.getAsap_lead_time();

            // These formatters have no locale, so they use the device default. Only
            // timePlacedFormat and mySDF are pinned to Locale.US.
            SimpleDateFormat readyTimeFormat = new SimpleDateFormat("HH:mm a");
            SimpleDateFormat fromdate = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat todate = new SimpleDateFormat("MMM dd");
            SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat timePlacedFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
            SimpleDateFormat isoDateFormat = new SimpleDateFormat("MMM dd @ hh:mm a");


            try {
                // The placed time is read as "MM/dd/yyyy hh:mm:ss a" and shown as "MMM dd @ hh:mm
                // a". For example, a time part of "01:05:00 PM" is shown as "01:05 PM".
                timePlacedValueTextView.setText(isoDateFormat.format(timePlacedFormat.parse(timePlaced)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With an ASAP lead time, ready at is the placed time plus that many minutes: placed
            // 01:05 PM with lead "20" shows 01:25 PM. The sum is formatted, parsed back and
            // formatted again as "MMM dd @ hh:mm a".
            if (asap != null) {
                // ready time is the placed time plus the ASAP lead time in minutes
                SimpleDateFormat mySDF = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
                Date date = null;
                try {
                    date = mySDF.parse(timePlaced);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A placed time that does not parse leaves the ready-at row unset.
                if (date != null) {
                    Calendar now = Calendar.getInstance();
                    now.setTime(date);
                    now.add(Calendar.MINUTE, Integer.parseInt(asap));
                    String readyAt = mySDF.format(now.getTime());
                    SimpleDateFormat myDateFormat = new SimpleDateFormat(
                            "MMM dd @ hh:mm a");
                    try {

                        Date readyDate = mySDF.parse(readyAt);
                        readyAtValueTextView.setText(myDateFormat.format(readyDate));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {

                // Without a lead time, the ready time's clock is joined to the order date's "MMM
                // dd" to form "date @ hh:mm a". A failure in either parse keeps the raw ready time
                // set above.
                try {
                    Date date = readyTimeFormat.parse(readyTime);

                    Date parsedOrderDate = fromdate.parse(orderDate);
                    String dateText = todate.format(parsedOrderDate);
                    String timeText = timeformat.format(date);
                    readyAtValueTextView.setText(dateText + " @ " + timeText);

                } catch (ParseException e) {

                    e.printStackTrace();
                }


            }
            if (isODEnabled) {
                // Open Dining tips come from getOdTip; Olo tips come from getTip in the Olo branch
                // below. The row is shown only for a positive tip.
                if (orderDetails.getOdTip() > 0.0) {
                    tipsLayout.setVisibility(View.VISIBLE);
                    tipsDividerTextView.setVisibility(View.VISIBLE);
                    // The double tip is turned into a string and parsed back before formatting.
                    tipsValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(orderDetails.getOdTip() + "")));
                }
            }


            // The static flag is overwritten on every fill, so it always reflects the order loaded
            // last.
            if (orderDetails.isFeedbackGiven()) {
                isODFeedbackGiven = true;
            } else {
                isODFeedbackGiven = false;
            }

            double discount = 0.0;
            List<Coupon> couponList = orderDetails.getCoupons();
            if (couponList != null && couponList.size() > 0) {
                for (int i = 0; i < couponList.size(); i++) {
                    // Coupon discounts are summed, skipping any whose text form is "0". If rewards
                    // are applied, the total is reset and their amounts are summed instead:
                    // coupons 2 and 3 with one reward of 4 give 4, not 9.
                    if (!TextUtils.isEmpty(String.valueOf(couponList.get(i).getDiscount())) && String.valueOf(couponList.get(i).getDiscount()) != null && !String.valueOf(couponList.get(i).getDiscount()).equalsIgnoreCase("0")) {
                        discount = discount + couponList.get(i).getDiscount();
                    }
                }
            }
            // applied rewards replace the coupon discount
            List<RewardItem> rewardItemList = orderDetails.getAppliedRewards();
            if (rewardItemList != null && rewardItemList.size() > 0) {
                discount = 0.0;
                for (int i = 0; i < rewardItemList.size(); i++) {
                    discount = discount + rewardItemList.get(i).getAmount();
                }
            }
            // The discount row is shown above zero and hidden otherwise. Its text is a space
            // followed by the discount-style formatting.
            if ((discount > 0.0)) {
                discountLayout.setVisibility(View.VISIBLE);
                discountDividerTextView.setVisibility(View.VISIBLE);
                discountValueTextView.setText(" " + Utils.convertToTwoDecimalWithDollarSymbolWithDiscount(Double.parseDouble(String.valueOf(discount))));
            } else {
                discountLayout.setVisibility(View.GONE);
                discountDividerTextView.setVisibility(View.GONE);
            }
        } else {

            // Outside OD, the order number comes from getOloId and the tip from getTip. Each row
            // is only ever shown here, never hidden.
            orderNumberValueTextView.setText(orderDetails.getOloId());

            String timePlaced = orderDetails.getTimePlaced();
            String readyTime = orderDetails.getReadyTime();

            if (orderDetails.getTip() > 0) {
                tipsLayout.setVisibility(View.VISIBLE);
                tipsDividerTextView.setVisibility(View.VISIBLE);
                tipsValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(orderDetails.getTip() + "")));
            }

            // The Olo discount row appears only for a positive amount and is never hidden here.
            if (!TextUtils.isEmpty(orderDetails.getDiscount()) && Double.parseDouble(orderDetails.getDiscount()) > 0.0) {
                discountLayout.setVisibility(View.VISIBLE);
                discountDividerTextView.setVisibility(View.VISIBLE);
                // Here the discount text is "- " followed by the plain dollar formatting, not the
                // discount formatter used in the OD branch.
                discountValueTextView.setText("- " + Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(orderDetails.getDiscount())));
            }

            // A positive hand-off charge fills the delivery charge row.
            if (!TextUtils.isEmpty(orderDetails.getCustomerHandOffCharge()) && Double.parseDouble(orderDetails.getCustomerHandOffCharge()) > 0.0) {
                deliveryChargeLayout.setVisibility(View.VISIBLE);
                deliveryChargeDividerTextView.setVisibility(View.VISIBLE);
                deliveryChargeValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(orderDetails.getCustomerHandOffCharge())));
            }

            // Both times are read as "yyyyMMdd HH:mm" and shown as "MMM dd @ hh:mm a": a time part
            // of "13:30" is shown as "01:30 PM". A failed parse keeps the raw text set earlier.
            SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
            SimpleDateFormat todate = new SimpleDateFormat("MMM dd");
            SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm a");

            Date date = null;
            try {
                date = isoDateFormat.parse(timePlaced);
                String dateText = todate.format(date);
                String timeText = timeformat.format(date);
                timePlacedValueTextView.setText(dateText + " @ " + timeText);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                date = isoDateFormat.parse(readyTime);
                String dateText = todate.format(date);
                String timeText = timeformat.format(date);
                readyAtValueTextView.setText(dateText + " @ " + timeText);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A new adapter replaces the products list on every fill. With no products the adapter is
        // removed, which empties the list.
        if (orderDetails.getProducts() != null && orderDetails.getProducts().size() > 0) {
            // get Layout manager instance
            contentLayoutManager = new LinearLayoutManager(this);
            // assign it to recyclerview
            contentListRecyclerView.setLayoutManager(contentLayoutManager);
            // get adapter instance
            contentListAdapter = new OrderDetailContentAdapter(this, orderDetails.getProducts(), width, height);
            // set adapter to recycler view
            contentListRecyclerView.setAdapter(contentListAdapter);
            contentListRecyclerView.setNestedScrollingEnabled(false);
        } else {
            contentListRecyclerView.setAdapter(null);
        }
        // Fee rows appear only when OlO is enabled, using the list returned by
        // Utils.getFeesBasedOnConfiguration; the list is hidden when that list is empty or null.
        if (isOlOEnabled) {
            if (orderDetails != null) {
                List<Tax> taxes = Utils.getFeesBasedOnConfiguration(orderDetails.getTotalFees(), this);
                if (taxes != null && taxes.size() > 0) {
                    recyclerViewActiveTax.setVisibility(View.VISIBLE);
                    ODActiveTaxAdapter odActiveTaxAdapter = new ODActiveTaxAdapter(this, taxes, width, height, false);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerViewActiveTax.setLayoutManager(layoutManager);
                    recyclerViewActiveTax.setAdapter(odActiveTaxAdapter);
                    recyclerViewActiveTax.setNestedScrollingEnabled(false);
                } else {
                    recyclerViewActiveTax.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Method to display progressbar
     */
    private void createProgressBar() {
        // Shows the GIF dialog when both design flags are set; otherwise it reuses or builds a
        // non-cancelable ProgressDialog. A RuntimeException while showing is printed and the
        // screen continues without a dialog.
        if (newDesignEnabled && isgifavailable) {
            if (gifDialog != null)
                gifDialog.show();
        } else {
            try {
                if (mProgressDialog == null) {
                    // get progressbar instance
                    mProgressDialog = Utils.showProgressDialog(this,
                            R.string.loading_title_label, R.string.loading_text_label);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();
                } else {
                    mProgressDialog.show();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to Dismiss progressbar
     */
    private void dismissProgressBar() {
        // Each style is dismissed only if it is showing. The ProgressDialog reference is then
        // dropped, while gifDialog is kept for reuse.
        if (newDesignEnabled && isgifavailable) {
            if (gifDialog != null && gifDialog.isShowing())
                gifDialog.dismiss();
        } else {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * Method to remove values from preference
     */
    private void clearPreference() {
        // Empty strings reset the basket id, basket cost and store id, so the next favorite save
        // goes through order again.
        myPref.setStringValue(BASKET_ID, "");
        myPref.setStringValue("basketCost", "");
        myPref.setStringValue(STORE_ID, "");
    }


    /**
     * One row of the action list: a name, a click position and an icon name, read from the typed
     * array in functionality and handed to OrderDetailActionAdapter. Being a non-static inner
     * class, each instance holds a reference to this activity.
     */
    public class OrderDetailsActionInfo {
        int clickPosition;
        String actionName;
        String iconName;

        public int getClickPosition() {
            return clickPosition;
        }

        public String getActionName() {
            return actionName;
        }

        public String getIconName() {
            return iconName;
        }

        public OrderDetailsActionInfo(int clickPosition, String actionName, String iconName) {
            this.clickPosition = clickPosition;
            this.actionName = actionName;
            this.iconName = iconName;
        }
    }

    /**
     * Starts a reorder with progress showing. The reply arrives as post_create_from_order_tag,
     * either directly or after an authorization grant.
     */
    public void makeOrderAgainRequest() {

        if (Utils.isNetworkAvailable(this)) {

            createProgressBar();
            if (isODEnabled) {
                ApiProvider.getInstance();
                ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                // On OD with a card number, CURRENT_API_CALL is set before the grant request, so
                // the grant response resumes with orderThisAgainInOpenDining. Both OD calls read
                // orderDetails, so the details must be loaded.
                if (AppUtil.sPxAPI.getCardNumber() != null && !TextUtils.isEmpty(AppUtil.sPxAPI.getCardNumber())) {
                    CURRENT_API_CALL = "post_create_from_order_tag";
                    apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), myPref.getStringValue("emailaddress"));
                } else {
                    apiService.orderThisAgainInOpenDining(orderDetails.getVendorId(), orderDetails.getDeliveryMode(), orderDetails.getId());
                }

            } else {
                // Other providers post {"orderref", "id"} with the user's auth token. Both values
                // come from the last details response.
                String authToken = Utils.getAuthToken(this);
                // forming json object
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("orderref", orderRef);

                    jsonObject.put("id", orderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                apiService.makeOrderAgainRequest(authToken, jsonObject);

            }
        } else {
            // called when network not available
            Utils.showInternetConnectionAlertMsg(this);
        }


    }


    /**
     * Under OD only a toast is shown. Otherwise the name field is cleared and the favorite dialog
     * is shown.
     */
    public void makeSaveFavoritePopup() {
        if (isODEnabled) {
            Utils.showToastMessage(this, "Development in Progress");
        } else {
            // To clear edittext
            favoriteAlertEditText.setText("");
            favoriteAlertLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the receipt overlay prefilled with the email saved in preferences, which the user may
     * edit before sending.
     */
    public void makeEmailReceiptPopup() {

        emailReceiptAlertFrameLayout.setVisibility(View.VISIBLE);
        emailReceiptAlertEditText.setText(myPref.getStringValue("emailaddress"));


    }


    /**
     * Returns the order id, which becomes the server's id once details have loaded.
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Handles onBackPressed() for Order Details screen activity
     */
    @Override

    public void onBackPressed() {
        // From home, back clears the basket preferences and opens the home screen, then finishes
        // this screen unless isClickedOrderDetails is true. Otherwise back behaves normally.
        if (isHomeScreen) {
            clearPreference();
            Utils.showHomeScreen(this);
            if (!isClickedOrderDetails)
                finish();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Opens BasketActivity with the store, the basket's vendor id and two flags. basket must
     * already be set, so this runs only after a create-from-order response.
     */
    private void navigateToBasketScreen() {
        Utils.saveDoesShowStoreInfoScreen(false);
        Intent intent = new Intent(this, BasketActivity.class);
        intent.putExtra(STROE_ARG, store);
        intent.putExtra("storeId", basket.getVendorId());
        intent.putExtra("DoesShowHomeScreenArg", true);
        intent.putExtra("isClickedBasket", true);
        startActivity(intent);
    }

    /**
     * The pattern allows letters, digits, underscores and hyphens in dot-separated local and
     * domain parts, and the domain must end in a dot and a letters-or-digits label. A plus sign in
     * the local part fails, and so does a domain with no dot. The pattern is compiled on every
     * call.
     */
    private boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z0-9]+)$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
