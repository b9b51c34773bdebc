/*
 * Shows the confirmation screen for an order that has just been submitted. onCreate reads the
 * SubmitOrder, basket products, basket, store and basket id from the launching Intent and fills
 * the summary rows. It then offers follow-up actions: saving the basket as a favorite, editing or
 * cancelling the order, feedback, store info, a store review and an emailed receipt. Most methods
 * branch on the static isODEnabled flag. When it is true, the OD fields of SubmitOrder (short id,
 * order type, taxes, coupons, rewards) drive the screen; otherwise the delivery mode, OLO id,
 * discount and ready time do. Network calls go through ApiService, which answers in onResponse or
 * onError keyed by a purpose string, and CURRENT_API_CALL records which request should follow a
 * successful authorization grant.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

import com.elvetro.sdk.CSErrorCode;
import com.elvetro.sdk.CSUserSession;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.activity.HomeScreen;
import com.jalvivio.client.android.app.activity.SignInSignUpActivityDesign1;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.BasketAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.NeedSomeThingAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.ODActiveTaxAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.PlaceOrderCardDetailAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.Coupon;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.api.model.RewardItem;
import com.jalvivio.client.android.app.orderahead.api.model.SubmitOrder;
import com.jalvivio.client.android.app.orderahead.api.model.Tax;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.AlcoholAlertCall;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class OrderPlacedActivity extends BaseActivity implements View.OnClickListener, NetworkListener, AlcoholAlertCall {

    /**
     * Tag for most of this class's Log calls.
     */
    private static final String TAG = "Jalvivio";
    /**
     * Preference key for the store id; clearPreference blanks it, and the edit and cancel
     * responses write it again before the next screen opens.
     */
    private static final String STORE_ID = "StoreId";
    /**
     * Label shown in place of a "dispatch" order type; the OD branch of updateUI also compares the
     * OD order type against it.
     */
    public static final String DELIVERY = "Delivery";
    /**
     * Error text set on the favorite-name field when the trimmed name is empty.
     */
    public static final String REQUIRED_FIELD = "Required field";
    public static final String DISPATCH = "dispatch";
    /**
     * Extra key under which the order id is passed to FeedbackActivity.
     */
    public static final String ORDER_ID_ARG = "OrderIdArg";
    public static final String STORE_ARG = "store";
    public static final String BASKET_ARG = "basket";
    /**
     * Extra key for the SubmitOrder. functionality reads it, and the cancel response passes the
     * same object on to OrderDetailsActivity.
     */
    public static final String SUBMIT_ORDER_ARG = "SubmitOrderArg";
    public static final String BASKET_ID = "BasketID";
    public static final String BASKET_PRODUCT = "basketproduct";
    /**
     * Boolean extra, false when absent, that picks the error dialog over the tracking notice in
     * functionality.
     */
    public static final String IS_FLYBUY_ERROR = "isFlybuyError";
    public static final String FLYBUY_ERROR_MSG = "fluBuyErrorMsg";
    /**
     * Basket id from the launching Intent, sent as "basketid" when the basket is saved as a
     * favorite.
     */
    private String basketId = "";
    /**
     * Captured once in onCreate. It decides which action rows are shown and where back and home
     * navigation go; it is not refreshed if the session changes while the screen is open.
     */
    private boolean isSignedIn = false;
    /**
     * Set by the first product in the basket that carries alcohol content, and only in OD mode;
     * once true, the alcohol banner is shown.
     */
    private boolean isAlcoholContentIteminOD = false;
    /**
     * Names the request to send once an authorization grant arrives: "get_recent_order_list_tag"
     * or "resend_receipt_tag". An empty value means no request follows the grant. It is never
     * reset, so each later grant repeats the last follow-up.
     */
    private String CURRENT_API_CALL = "";
    RecyclerView placeOrderRecyclerView;
    private RecyclerView recyclerViewActiveTax;
    private BasketAdapter basketAdapter;
    /**
     * Animated loading dialog, built once in setInitializeViews. It replaces the ProgressDialog
     * whenever newDesignEnabled and isgifavailable are both true.
     */
    Dialog gifDialog;
    private View favNameDividerView, cancelOrderDividerView, feedbackDividerView, tipDividerView;
    View discountDividerView, deliveryChargeDividerView;
    private View orderTimeDividerView, timePlacedDividerView, reviewUsDividerView, emailReceiptDividerView;
    /**
     * Order shown by this screen, read from the SUBMIT_ORDER_ARG extra. updateUI, setThankMsg and
     * the click handlers dereference it without further checks.
     */
    private SubmitOrder submitOrder;
    private List<BasketProduct> basketProductList;
    private LinkedHashMap<String, List<String>> childList;
    private List<String> headerList;
    private CreateBasket createBasket;
    private Store store;
    /**
     * Plain loading dialog, used only when the animated dialog is not. It is set to null whenever
     * it is dismissed, so a non-null value means one may still be open.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Both preference managers are built on this activity. preferencesManager holds basket and
     * store keys, and myPref holds contact fields, the email address and the grant token.
     */
    private PreferencesManager preferencesManager;
    private PreferencesManager myPref;
    TextView totalValueTextView;
    TextView orderNumberValueTextView;
    TextView orderStatusValueTextView;
    TextView actionTotalTextView;
    TextView orderSummaryTextView;
    TextView orderNumberTitleTextView;
    TextView orderTypeTitleTextView;
    TextView orderTypeValueTextView;
    TextView timePlacedTitleTextView;
    TextView timePlacedValueTextView;
    TextView readyAtTitleTextView;
    TextView readyAtValueTextView;
    TextView orderStatusTitleTextView;
    TextView subTotalTitleTextView;
    TextView subTotalValueTextView;
    TextView tipTitleTextView;
    TextView tipValueTextView;
    TextView discountTitleTextView;
    TextView discountValueTextView;
    TextView deliveryChargeTitleTextView;
    TextView deliveryChargeValueTextView;
    TextView taxTitleTextView;
    TextView taxValueTextView;
    TextView totalTitleTextView;
    TextView storeInfoTitleTextView;
    TextView reviewUsTitleTextView;
    TextView giveFeedbackTitleTextView;
    TextView modifyOrderTitleTextView;
    TextView cancelOrderTitleTextView;
    TextView orderContentsTextView;
    TextView slideMenuTitleTextView;
    TextView saveAsFavoriteTextView;
    ImageView slideMenuHomeImageView, emailReceiptImageView;
    ImageView slideMenuImageView, cancelOrderImageView, modifyOrderImageView;
    ImageView storeInfoImage, reviewUsImageView, giveFeedbackImageView;
    RelativeLayout slideMenuLayout;
    RelativeLayout nameOfFavLayout;
    EditText nameOfFavTitleTextView;
    RelativeLayout orderNumberLayout;
    RelativeLayout orderTypeLayout;
    RelativeLayout timePlacedLayout;
    RelativeLayout readyAtLayout;
    RelativeLayout orderStatusLayout;
    RelativeLayout subTotalLayout;
    RelativeLayout tipLayout;
    RelativeLayout discountLayout;
    RelativeLayout deliveryChargeLayout;
    RelativeLayout taxLayout;
    RelativeLayout totalLayout;
    LinearLayout storeInfoLayout;
    LinearLayout reviewUsLayout, emailReceiptActionLayout;
    LinearLayout giveFeedbackLayout;
    LinearLayout modifyOrderLayout;
    LinearLayout cancelOrderLayout;
    LinearLayout billingAddressLayout;
    LinearLayout orderPlacedDetailsContainerLinearLayout;
    LinearLayout orderSpaceLinearLayout;
    LinearLayout modifyOrderContainerLayout, emailReceiptContainerLayout;
    private LinearLayout thankyouLayout;
    TextView billingAddressTextView;
    TextView streetBuildingTextView;
    TextView countryZipTextView;
    TextView otherInstructionTextView;
    NestedScrollView nestedScrollView;
    PlaceOrderCardDetailAdapter placeOrderCardDetailAdapter;
    private TextView thankyou, thankyouDescription;
    public FrameLayout cancelAlertMainLayout;
    public RelativeLayout cancelAlertLayout;
    public TextView cancelAlertTextView;
    public TextView cancelAlertMessageTextView;
    public TextView cancelAlertNoTextView;
    public TextView cancelAlertYesTextView;
    public FrameLayout savedFavAlertLayout;
    public RelativeLayout savedAlertLayout;
    public TextView savedFavAlertTextView;
    public TextView okAlertTextView;

    TextView emailReceiptTitleTextView;
    FrameLayout emailReceiptAlertFrameLayout;
    RelativeLayout emailReceiptLayout;
    EditText emailReceiptAlertEditText;
    TextView emailReceiptAlertTitleTextView;
    Button emailReceiptSendAlertTextView;
    Button emailReceiptCancelAlertTextView;
    private TextView alocoholContentAlertTextView;
    /**
     * Resource-driven switches read in setInitializeViews; when both are true, every loading
     * indicator uses gifDialog.
     */
    boolean isgifavailable, newDesignEnabled;
    /**
     * Screen size in pixels from the base class. setDynamicValues derives every margin, padding
     * and size from these two numbers.
     */
    int width, height;


    private NeedSomeThingAdapter needSomeThingAdapter;
    private RecyclerView needSomethingRecyclerView;
    private TextView needSomethingTextView;

    /**
     * Static, so it is shared by every instance and can be set from outside this class. onCreate
     * resets it to false; while it is true in OD mode, the feedback tap shows a toast and does not
     * open the feedback screen.
     */
    public static boolean isODFeedbackGiven = false;
    /**
     * Static copy of the is_open_dining_enabled resource, assigned in setInitializeViews before
     * anything else reads it.
     */
    public static boolean isODEnabled = false;
    ApiService apiService;
    private Restaurant restaurant;
    /**
     * True only when the restaurant reports feedback support; a null Boolean counts as false. It
     * decides the feedback row in non-OD mode.
     */
    private boolean isRestaurantSupportFeedback;
    private boolean isOlOEnabled = false;
    /**
     * Vendor id of the order, set in updateUI. It is the store id sent to StoreInfoActivity
     * outside OD mode, and it is written to STORE_ID after a cancel.
     */
    long vendorId;
    String vendorName;
    /**
     * Resource switch that shows the cancel-order row outside OD mode; OD mode always hides it.
     */
    public boolean isCancelOrderEnabled = false;


    /**
     * The call order matters. Views must be bound before sizing, listeners and fonts.
     * functionality must load submitOrder, restaurant and the feedback flag before
     * updatedMenuVisibility and updateUI read them. clearPreference runs last, so the grant
     * request started from functionality has already read the stored email before it may be
     * blanked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_placed);
        preferencesManager = new PreferencesManager(this);
        myPref = new PreferencesManager(this);
        isOlOEnabled = getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
        width = getWidth();
        height = getHeight();
        // ApiService receives this activity both as context and as the NetworkListener that gets
        // onResponse and onError.
        apiService = new ApiService(this, this, getClass().getSimpleName());
        // A missing API object is treated as signed out, not as an error.
        isSignedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
        setInitializeViews();
        setDynamicValues();
        setOnClickListeners();
        changeFontType();
        functionality();
        updatedMenuVisibility();
        updateUI();
        clearPreference();
        // Each new confirmation screen starts with OD feedback not yet given.
        isODFeedbackGiven = false;
    }

    /**
     * Binds every view used later and reads four resource switches: gif support, new design, OD
     * mode and cancel enabled. Every other set-up step dereferences these fields, so this must run
     * right after setContentView.
     */
    private void setInitializeViews() {
        headerList = new ArrayList<>();
        childList = new LinkedHashMap<>();
        slideMenuLayout = (RelativeLayout) findViewById(R.id.slideMenuLayout);
        slideMenuImageView = (ImageView) findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = (TextView) findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = (ImageView) findViewById(R.id.slideMenuHomeImageView);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        saveAsFavoriteTextView = (TextView) findViewById(R.id.saveAsFavoriteTextView);
        nameOfFavLayout = (RelativeLayout) findViewById(R.id.nameOfFavLayout);
        nameOfFavTitleTextView = (EditText) findViewById(R.id.nameOfFavTitleTextView);
        favNameDividerView = (View) findViewById(R.id.favNameDividerView);
        orderSummaryTextView = (TextView) findViewById(R.id.orderSummaryTextView);
        orderNumberLayout = (RelativeLayout) findViewById(R.id.orderNumberLayout);
        orderNumberTitleTextView = (TextView) findViewById(R.id.orderNumberTitleTextView);
        orderNumberValueTextView = (TextView) findViewById(R.id.orderNumberValueTextView);
        orderTypeLayout = (RelativeLayout) findViewById(R.id.orderTypeLayout);
        orderTypeTitleTextView = (TextView) findViewById(R.id.orderTypeTitleTextView);
        orderTypeValueTextView = (TextView) findViewById(R.id.orderTypeValueTextView);
        billingAddressLayout = (LinearLayout) findViewById(R.id.billingAddressLayout);
        billingAddressTextView = (TextView) findViewById(R.id.billingAddressTextView);
        streetBuildingTextView = (TextView) findViewById(R.id.streetBuildingTextView);
        countryZipTextView = (TextView) findViewById(R.id.countryZipTextView);
        otherInstructionTextView = (TextView) findViewById(R.id.otherInstructionTextView);
        timePlacedLayout = (RelativeLayout) findViewById(R.id.timePlacedLayout);
        timePlacedTitleTextView = (TextView) findViewById(R.id.timePlacedTitleTextView);
        timePlacedValueTextView = (TextView) findViewById(R.id.timePlacedValueTextView);
        readyAtLayout = (RelativeLayout) findViewById(R.id.readyAtLayout);
        readyAtTitleTextView = (TextView) findViewById(R.id.readyAtTitleTextView);
        readyAtValueTextView = (TextView) findViewById(R.id.readyAtValueTextView);
        orderStatusLayout = (RelativeLayout) findViewById(R.id.orderStatusLayout);
        orderStatusTitleTextView = (TextView) findViewById(R.id.orderStatusTitleTextView);
        orderStatusValueTextView = (TextView) findViewById(R.id.orderStatusValueTextView);
        subTotalLayout = (RelativeLayout) findViewById(R.id.subTotalLayout);
        subTotalTitleTextView = (TextView) findViewById(R.id.subTotalTitleTextView);
        subTotalValueTextView = (TextView) findViewById(R.id.subTotalValueTextView);

        discountLayout = (RelativeLayout) findViewById(R.id.discountLayout);
        discountTitleTextView = (TextView) findViewById(R.id.discountTitleTextView);
        discountValueTextView = (TextView) findViewById(R.id.discountValueTextView);
        discountDividerView =  findViewById(R.id.discountDividerView);

        deliveryChargeLayout = (RelativeLayout) findViewById(R.id.deliveryChargeLayout);
        deliveryChargeTitleTextView = (TextView) findViewById(R.id.deliveryChargeTitleTextView);
        deliveryChargeValueTextView = (TextView) findViewById(R.id.deliveryChargeValueTextView);
        deliveryChargeDividerView = (View) findViewById(R.id.deliveryChargeDividerView);

        taxLayout = (RelativeLayout) findViewById(R.id.taxLayout);
        tipLayout = (RelativeLayout) findViewById(R.id.tiplayout);
        taxTitleTextView = (TextView) findViewById(R.id.taxTitleTextView);
        taxValueTextView = (TextView) findViewById(R.id.taxValueTextView);
        tipTitleTextView = (TextView) findViewById(R.id.tipLayoutTitleTextView);
        tipValueTextView = (TextView) findViewById(R.id.tipLayoutValueTextView);
        totalLayout = (RelativeLayout) findViewById(R.id.totalLayout);
        totalTitleTextView = (TextView) findViewById(R.id.totalTitleTextView);
        totalValueTextView = (TextView) findViewById(R.id.totalValueTextView);
        actionTotalTextView = (TextView) findViewById(R.id.actionTotalTextView);
        storeInfoLayout = (LinearLayout) findViewById(R.id.storeInfoLayout);
        storeInfoTitleTextView = (TextView) findViewById(R.id.storeInfoTitleTextView);
        reviewUsLayout = (LinearLayout) findViewById(R.id.reviewUsLayout);
        reviewUsTitleTextView = (TextView) findViewById(R.id.reviewUsTitleTextView);
        giveFeedbackLayout = (LinearLayout) findViewById(R.id.giveFeedbackLayout);
        giveFeedbackTitleTextView = (TextView) findViewById(R.id.giveFeedbackTitleTextView);
        modifyOrderLayout = (LinearLayout) findViewById(R.id.modifyOrderLayout);
        modifyOrderContainerLayout = (LinearLayout) findViewById(R.id.modifyOrderContainerLayout);
        modifyOrderTitleTextView = (TextView) findViewById(R.id.modifyOrderTitleTextView);
        cancelOrderLayout = (LinearLayout) findViewById(R.id.cancelOrderLayout);
        cancelOrderTitleTextView = (TextView) findViewById(R.id.cancelOrderTitleTextView);
        orderContentsTextView = (TextView) findViewById(R.id.orderContentsTextView);
        storeInfoImage = (ImageView) findViewById(R.id.storeInfoImage);
        reviewUsImageView = (ImageView) findViewById(R.id.reviewUsImageView);
        giveFeedbackImageView = (ImageView) findViewById(R.id.giveFeedbackImageView);
        modifyOrderImageView = (ImageView) findViewById(R.id.modifyOrderImageView);
        cancelOrderImageView = (ImageView) findViewById(R.id.cancelOrderImageView);
        emailReceiptImageView = (ImageView) findViewById(R.id.emailReceiptImageView);
        placeOrderRecyclerView = (RecyclerView) findViewById(R.id.placeOrderRecyclerView);
        orderPlacedDetailsContainerLinearLayout = (LinearLayout) findViewById(R.id.orderPlacedDetailsContainerLinearLayout);
        orderSpaceLinearLayout = (LinearLayout) findViewById(R.id.orderSpaceLinearLayout);
        emailReceiptContainerLayout = (LinearLayout) findViewById(R.id.emailReceiptContainerLayout);
        emailReceiptActionLayout = (LinearLayout) findViewById(R.id.emailReceiptActionLayout);
        emailReceiptTitleTextView = (TextView) findViewById(R.id.emailReceiptTitleTextView);
        emailReceiptDividerView =  findViewById(R.id.emailReceiptDividerView);
        cancelAlertMainLayout = (FrameLayout) findViewById(R.id.cancelAlertMainLayout);
        cancelAlertLayout = (RelativeLayout) findViewById(R.id.cancelAlertLayout);
        cancelAlertTextView = (TextView) findViewById(R.id.cancelAlertTextView);
        cancelAlertMessageTextView = (TextView) findViewById(R.id.cancelAlertMessageTextView);
        cancelAlertNoTextView = (TextView) findViewById(R.id.cancelAlertNoTextView);
        cancelAlertYesTextView = (TextView) findViewById(R.id.cancelAlertYesTextView);
        savedFavAlertLayout = (FrameLayout) findViewById(R.id.savedFavAlertLayout);
        savedAlertLayout = (RelativeLayout) findViewById(R.id.savedAlertLayout);
        savedFavAlertTextView = (TextView) findViewById(R.id.savedFavAlertTextView);
        okAlertTextView = (TextView) findViewById(R.id.okAlertTextView);
        feedbackDividerView = (View) findViewById(R.id.feedbackDividerView);
        reviewUsDividerView = (View) findViewById(R.id.reviewUsDividerView);

        emailReceiptAlertFrameLayout = (FrameLayout) findViewById(R.id.emailReceiptLayout);
        emailReceiptLayout = (RelativeLayout) findViewById(R.id.emailReceiptRelativeLayout);
        emailReceiptSendAlertTextView = (Button) findViewById(R.id.emailReceiptSendAlertTextView);
        emailReceiptCancelAlertTextView = (Button) findViewById(R.id.emailReceiptAlertCancelTextView);
        emailReceiptAlertEditText = (EditText) findViewById(R.id.emailReceiptAlertEditText);
        emailReceiptAlertTitleTextView = (TextView) findViewById(R.id.emailReceiptAlertTitleTextView);

        slideMenuTitleTextView.setText(getString(R.string.order_placed_title_text));
        isgifavailable = AppUtil.isGifAvaialble(this);
        newDesignEnabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // The animated dialog is built once here, so createProgressDialog and
        // dismissProgressDialog only have to show and hide it.
        gifDialog = AppUtil.showValidSelectionDialog(this);
        cancelOrderDividerView = (View) findViewById(R.id.cancelOrderDividerView);
        recyclerViewActiveTax = findViewById(R.id.recyclerViewActiveTax);
        timePlacedDividerView = (View) findViewById(R.id.timePlacedDividerView);
        orderTimeDividerView = (View) findViewById(R.id.orderTimeDividerView);
        tipDividerView = (View) findViewById(R.id.tipDividerView);
        // OD mode is fixed here from resources. updatedMenuVisibility, functionality and updateUI
        // all branch on it later in onCreate.
        isODEnabled = getResources().getBoolean(R.bool.is_open_dining_enabled);
        alocoholContentAlertTextView = (TextView) findViewById(R.id.alocoholContentAlertTextView);
        thankyou = (TextView) findViewById(R.id.thankyou);
        thankyouDescription = (TextView) findViewById(R.id.thankyouDescription);
        thankyouLayout = (LinearLayout) findViewById(R.id.thankyouLayout);
        isCancelOrderEnabled = getResources().getBoolean(R.bool.is_cancel_order_enabled);


        needSomethingTextView = (TextView) findViewById(R.id.needSomethingTextView);
        needSomethingRecyclerView = (RecyclerView) findViewById(R.id.needSomethingRecyclerView);
    }

    /**
     * Sizes views in pixels as fixed fractions of the screen, truncating each product toward zero.
     * On a 1080 x 1920 screen, menuLayoutHeight = (int)(1920 * 0.0899) = 172, marginDynamic =
     * (int)(1080 * 0.0370) = 39, actionImageHeightWidthDynamic = (int)(1080 * 0.0617) = 66 and
     * miniMarginDynamic = (int)(1920 * 0.0149) = 28.
     */
    private void setDynamicValues() {
        int menuLayoutHeight = (int) (height * 0.0899);
        int marginDynamic = (int) (width * 0.0370);
        int menuImageHeightWidthDynamic = (int) (width * 0.0864);
        int actionImageHeightWidthDynamic = (int) (width * 0.0617);
        int miniMarginDynamic = (int) (height * 0.0149);
        int paddingDynamic = (int) (height * 0.0223);
        int miniPaddingDynamic = (int) (height * 0.0149);
        int margin17dynamic = (int) (width * 0.0247);
        int margin20dynamic = (int) (width * 0.0741);
        int dialogMargin = (int) (height * 0.0149);
        int editTextMargin = (int) (width * 0.0988);
        int displayMargin = (int) (height * 0.0149);
        int margin24dynamic = (int) (width * 0.0494);
        int alcoholMsg = (int) (height * 0.04);

        int cancelheight = (int) (height * 0.1892);
        int buttonWidthDynamic = (int) (width * 0.1481);
        int buttonmarginDynamic = (int) (width * 0.1605);
        int height85 = (int) (height * 0.1392);
        int buttonpaddingDynamic = (int) (height * 0.0109);

        // Each cast names the parent layout type in activity_order_placed. If a view is moved
        // under a different parent type, the cast throws ClassCastException here during onCreate.
        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = menuLayoutHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);
        LinearLayout.LayoutParams slideMenuHomeImageViewlayoutParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuHomeImageViewlayoutParams.setMargins(marginDynamic, 0, marginDynamic, 0);
        slideMenuHomeImageViewlayoutParams.width = menuImageHeightWidthDynamic;
        slideMenuHomeImageViewlayoutParams.height = menuImageHeightWidthDynamic;
        slideMenuHomeImageView.setLayoutParams(slideMenuHomeImageViewlayoutParams);


        // This container sits in a FrameLayout, so its params are FrameLayout params, unlike the
        // rows below.
        FrameLayout.LayoutParams orderPlacedDetailsContainerLinearLayoutParams = (FrameLayout.LayoutParams) orderPlacedDetailsContainerLinearLayout.getLayoutParams();
        orderPlacedDetailsContainerLinearLayoutParams.setMargins(marginDynamic, miniMarginDynamic, marginDynamic, 0);
        orderPlacedDetailsContainerLinearLayout.setLayoutParams(orderPlacedDetailsContainerLinearLayoutParams);

        LinearLayout.LayoutParams nameOfFavLayoutParams = (LinearLayout.LayoutParams) nameOfFavLayout.getLayoutParams();
        nameOfFavLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        nameOfFavLayout.setLayoutParams(nameOfFavLayoutParams);

        // Section headings get vertical padding instead of margins. On a 1920-pixel-high screen
        // that is (int)(1920 * 0.0223) = 42 on top and 28 below.
        orderSummaryTextView.setPadding(0, paddingDynamic, 0, miniPaddingDynamic);

        LinearLayout.LayoutParams orderNumberLayoutParams = (LinearLayout.LayoutParams) orderNumberLayout.getLayoutParams();
        orderNumberLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        orderNumberLayout.setLayoutParams(orderNumberLayoutParams);

        LinearLayout.LayoutParams orderTypeLayoutParams = (LinearLayout.LayoutParams) orderTypeLayout.getLayoutParams();
        orderTypeLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        orderTypeLayout.setLayoutParams(orderTypeLayoutParams);

        LinearLayout.LayoutParams billingAddresLayoutParams = (LinearLayout.LayoutParams) billingAddressLayout.getLayoutParams();
        billingAddresLayoutParams.setMargins(0, 0, 0, miniMarginDynamic);
        billingAddressLayout.setLayoutParams(billingAddresLayoutParams);

        LinearLayout.LayoutParams timePlacedLayoutParams = (LinearLayout.LayoutParams) timePlacedLayout.getLayoutParams();
        timePlacedLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        timePlacedLayout.setLayoutParams(timePlacedLayoutParams);

        LinearLayout.LayoutParams readyAtLayoutParams = (LinearLayout.LayoutParams) readyAtLayout.getLayoutParams();
        readyAtLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        readyAtLayout.setLayoutParams(readyAtLayoutParams);

        LinearLayout.LayoutParams orderStatusLayoutParams = (LinearLayout.LayoutParams) orderStatusLayout.getLayoutParams();
        orderStatusLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        orderStatusLayout.setLayoutParams(orderStatusLayoutParams);

        LinearLayout.LayoutParams subTotalLayoutParams = (LinearLayout.LayoutParams) subTotalLayout.getLayoutParams();
        subTotalLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        subTotalLayout.setLayoutParams(subTotalLayoutParams);

        LinearLayout.LayoutParams tipLayoutParams = (LinearLayout.LayoutParams) tipLayout.getLayoutParams();
        tipLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        tipLayout.setLayoutParams(tipLayoutParams);

        LinearLayout.LayoutParams discountLayoutParams = (LinearLayout.LayoutParams) discountLayout.getLayoutParams();
        discountLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        discountLayout.setLayoutParams(discountLayoutParams);

        LinearLayout.LayoutParams deliveryChargeLayoutParams = (LinearLayout.LayoutParams) deliveryChargeLayout.getLayoutParams();
        deliveryChargeLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        deliveryChargeLayout.setLayoutParams(deliveryChargeLayoutParams);

        LinearLayout.LayoutParams taxLayoutParams = (LinearLayout.LayoutParams) taxLayout.getLayoutParams();
        taxLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        taxLayout.setLayoutParams(taxLayoutParams);

        LinearLayout.LayoutParams totalLayoutParams = (LinearLayout.LayoutParams) totalLayout.getLayoutParams();
        totalLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        totalLayout.setLayoutParams(totalLayoutParams);

        actionTotalTextView.setPadding(0, paddingDynamic, 0, miniPaddingDynamic);

        LinearLayout.LayoutParams storeInfoLayoutParams = (LinearLayout.LayoutParams) storeInfoLayout.getLayoutParams();
        storeInfoLayoutParams.setMargins(0, 0, 0, miniMarginDynamic);
        storeInfoLayout.setLayoutParams(storeInfoLayoutParams);

        // Every action icon is a square of actionImageHeightWidthDynamic with a right margin of
        // marginDynamic, which keeps the icon column aligned across rows.
        LinearLayout.LayoutParams storeInfoImageParams = (LinearLayout.LayoutParams) storeInfoImage.getLayoutParams();
        storeInfoImageParams.setMargins(0, 0, marginDynamic, 0);
        storeInfoImageParams.width = actionImageHeightWidthDynamic;
        storeInfoImageParams.height = actionImageHeightWidthDynamic;
        storeInfoImage.setLayoutParams(storeInfoImageParams);


        LinearLayout.LayoutParams reviewUsLayoutParams = (LinearLayout.LayoutParams) reviewUsLayout.getLayoutParams();
        reviewUsLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        reviewUsLayout.setLayoutParams(reviewUsLayoutParams);

        LinearLayout.LayoutParams reviewUsImageViewParams = (LinearLayout.LayoutParams) reviewUsImageView.getLayoutParams();
        reviewUsImageViewParams.setMargins(0, 0, marginDynamic, 0);
        reviewUsImageViewParams.width = actionImageHeightWidthDynamic;
        reviewUsImageViewParams.height = actionImageHeightWidthDynamic;
        reviewUsImageView.setLayoutParams(reviewUsImageViewParams);

        LinearLayout.LayoutParams giveFeedbackLayoutParams = (LinearLayout.LayoutParams) giveFeedbackLayout.getLayoutParams();
        giveFeedbackLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        giveFeedbackLayout.setLayoutParams(giveFeedbackLayoutParams);

        LinearLayout.LayoutParams giveFeedbackImageViewParams = (LinearLayout.LayoutParams) giveFeedbackImageView.getLayoutParams();
        giveFeedbackImageViewParams.setMargins(0, 0, marginDynamic, 0);
        giveFeedbackImageViewParams.width = actionImageHeightWidthDynamic;
        giveFeedbackImageViewParams.height = actionImageHeightWidthDynamic;
        giveFeedbackImageView.setLayoutParams(giveFeedbackImageViewParams);

        LinearLayout.LayoutParams modifyOrderLayoutParams = (LinearLayout.LayoutParams) modifyOrderLayout.getLayoutParams();
        modifyOrderLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        modifyOrderLayout.setLayoutParams(modifyOrderLayoutParams);

        LinearLayout.LayoutParams emailAction = ( LinearLayout.LayoutParams) emailReceiptActionLayout.getLayoutParams();
        emailAction.setMargins(0,miniMarginDynamic,0,miniMarginDynamic);
        emailReceiptActionLayout.setLayoutParams(emailAction);

        LinearLayout.LayoutParams modifyOrderImageViewParams = (LinearLayout.LayoutParams) modifyOrderImageView.getLayoutParams();
        modifyOrderImageViewParams.setMargins(0, 0, marginDynamic, 0);
        modifyOrderImageViewParams.width = actionImageHeightWidthDynamic;
        modifyOrderImageViewParams.height = actionImageHeightWidthDynamic;
        modifyOrderImageView.setLayoutParams(modifyOrderImageViewParams);
        modifyOrderImageViewParams.height = actionImageHeightWidthDynamic;
        modifyOrderImageView.setLayoutParams(modifyOrderImageViewParams);

        LinearLayout.LayoutParams cancelOrderLayoutParams = (LinearLayout.LayoutParams) cancelOrderLayout.getLayoutParams();
        cancelOrderLayoutParams.setMargins(0, miniMarginDynamic, 0, miniMarginDynamic);
        cancelOrderLayout.setLayoutParams(cancelOrderLayoutParams);

        LinearLayout.LayoutParams cancelOrderImageViewParams = (LinearLayout.LayoutParams) cancelOrderImageView.getLayoutParams();
        cancelOrderImageViewParams.setMargins(0, 0, marginDynamic, 0);
        cancelOrderImageViewParams.width = actionImageHeightWidthDynamic;
        cancelOrderImageViewParams.height = actionImageHeightWidthDynamic;
        cancelOrderImageView.setLayoutParams(cancelOrderImageViewParams);

        orderContentsTextView.setPadding(0, paddingDynamic, 0, miniPaddingDynamic);

        // The spacer gets no padding, whatever the layout file gives it.
        orderSpaceLinearLayout.setPadding(0,0,0,0);

        // Cancel confirmation box. On 1080 x 1920 it is (int)(1920 * 0.1892) = 363 pixels high,
        // with side margins of 53 * 2 = 106, where 53 = (int)(1080 * 0.0494).
        RelativeLayout.LayoutParams cancelAlertMainLayoutParams = (RelativeLayout.LayoutParams) cancelAlertMainLayout.getLayoutParams();
        cancelAlertMainLayoutParams.setMargins(margin20dynamic, displayMargin, margin20dynamic, displayMargin);
        cancelAlertMainLayout.setLayoutParams(cancelAlertMainLayoutParams);

        FrameLayout.LayoutParams cancelAlertLayoutParams = (FrameLayout.LayoutParams) cancelAlertLayout.getLayoutParams();
        cancelAlertLayoutParams.height = cancelheight;
        cancelAlertLayoutParams.setMargins(margin24dynamic * 2, dialogMargin * 2, margin24dynamic * 2, dialogMargin * 2);
        cancelAlertLayout.setLayoutParams(cancelAlertLayoutParams);

        RelativeLayout.LayoutParams cancelAlertTextViewParams = (RelativeLayout.LayoutParams) cancelAlertTextView.getLayoutParams();
        cancelAlertTextViewParams.setMargins(0, dialogMargin * 2, margin24dynamic, 0);
        cancelAlertTextView.setLayoutParams(cancelAlertTextViewParams);

        RelativeLayout.LayoutParams cancelAlertMessageTextViewParams = (RelativeLayout.LayoutParams) cancelAlertMessageTextView.getLayoutParams();
        cancelAlertMessageTextViewParams.setMargins(margin24dynamic, 0, margin24dynamic, displayMargin);
        cancelAlertMessageTextView.setLayoutParams(cancelAlertMessageTextViewParams);

        // Yes and No buttons are each (int)(1080 * 0.1481) = 159 pixels wide on a 1080-wide
        // screen, inset by (int)(1080 * 0.1605) = 173 from opposite sides.
        RelativeLayout.LayoutParams cancelAlertYesTextViewParams = (RelativeLayout.LayoutParams) cancelAlertYesTextView.getLayoutParams();
        cancelAlertYesTextViewParams.setMargins(buttonmarginDynamic, 0, 0, 0);
        cancelAlertYesTextViewParams.width = buttonWidthDynamic;
        cancelAlertYesTextView.setLayoutParams(cancelAlertYesTextViewParams);

        cancelAlertNoTextView.setPadding(0, buttonpaddingDynamic, 0, buttonpaddingDynamic);
        RelativeLayout.LayoutParams cancelAlertNoTextViewParams = (RelativeLayout.LayoutParams) cancelAlertNoTextView.getLayoutParams();
        cancelAlertNoTextViewParams.setMargins(0, 0, buttonmarginDynamic, 0);
        cancelAlertNoTextViewParams.width = buttonWidthDynamic;
        cancelAlertNoTextView.setLayoutParams(cancelAlertNoTextViewParams);

        cancelAlertYesTextView.setPadding(0, buttonpaddingDynamic, 0, buttonpaddingDynamic);

        RelativeLayout.LayoutParams savedFavAlertLayoutParams = (RelativeLayout.LayoutParams) savedFavAlertLayout.getLayoutParams();
        savedFavAlertLayoutParams.setMargins(margin20dynamic, 0, margin20dynamic, 0);
        savedFavAlertLayout.setLayoutParams(savedFavAlertLayoutParams);
        // Saved-favorite box. On 1080 x 1920 it is (int)(1920 * 0.1392) = 267 pixels high with
        // side margins of 53 * 3 = 159.
        FrameLayout.LayoutParams savedAlertLayoutParams = (FrameLayout.LayoutParams) savedAlertLayout.getLayoutParams();
        savedAlertLayoutParams.height = height85;
        savedAlertLayoutParams.setMargins(margin24dynamic * 3, 0, margin24dynamic * 3, 0);
        savedAlertLayout.setLayoutParams(savedAlertLayoutParams);
        RelativeLayout.LayoutParams savedFavAlertTextViewlayoutParams = (RelativeLayout.LayoutParams) savedFavAlertTextView.getLayoutParams();
        savedFavAlertTextViewlayoutParams.setMargins(0, dialogMargin, margin24dynamic, 0);
        savedFavAlertTextView.setLayoutParams(savedFavAlertTextViewlayoutParams);
        RelativeLayout.LayoutParams okAlertTextViewLayoutParams = (RelativeLayout.LayoutParams) okAlertTextView.getLayoutParams();
        okAlertTextViewLayoutParams.setMargins(buttonmarginDynamic, dialogMargin, buttonmarginDynamic, 0);
        okAlertTextViewLayoutParams.width = buttonWidthDynamic;
        okAlertTextView.setLayoutParams(okAlertTextViewLayoutParams);
        okAlertTextView.setPadding(0, buttonpaddingDynamic, 0, buttonpaddingDynamic);


        // The receipt dialog is inset (int)(1080 * 0.0988) = 106 pixels on each side on a
        // 1080-wide screen, and padded inside by twice marginDynamic, 78.
        FrameLayout.LayoutParams emailReceiptFrameParams = (FrameLayout.LayoutParams) emailReceiptLayout.getLayoutParams();
        emailReceiptFrameParams.setMargins(editTextMargin, 0, editTextMargin, 0);
        emailReceiptLayout.setLayoutParams(emailReceiptFrameParams);
        emailReceiptLayout.setPadding(marginDynamic*2,0,marginDynamic*2,0);

        RelativeLayout.LayoutParams emailAlertTitle = ( RelativeLayout.LayoutParams) emailReceiptAlertTitleTextView.getLayoutParams();
        emailAlertTitle.setMargins(0,miniMarginDynamic*2,0,0);
        emailReceiptAlertTitleTextView.setLayoutParams(emailAlertTitle);

        RelativeLayout.LayoutParams emailAlertedittext = ( RelativeLayout.LayoutParams) emailReceiptAlertEditText.getLayoutParams();
        emailAlertedittext.setMargins(0,miniMarginDynamic*2,0,miniMarginDynamic*2);
        emailReceiptAlertEditText.setLayoutParams(emailAlertedittext);

        // The right padding scales with width, but the bottom padding is a fixed 10 pixels.
        emailReceiptAlertEditText.setPadding(0,0,margin17dynamic,10);

        LinearLayout.LayoutParams emailReceiptImageViewParams = ( LinearLayout.LayoutParams) emailReceiptImageView.getLayoutParams();
        emailReceiptImageViewParams.setMargins(0,0,marginDynamic,0);
        emailReceiptImageViewParams.width = actionImageHeightWidthDynamic;
        emailReceiptImageViewParams.height = actionImageHeightWidthDynamic;
        emailReceiptImageView.setLayoutParams(emailReceiptImageViewParams);

        emailReceiptImageViewParams.height = actionImageHeightWidthDynamic;
        emailReceiptImageView.setLayoutParams(emailReceiptImageViewParams);

        // The alcohol banner is 4 percent of the screen height, for example (int)(1920 * 0.04) =
        // 76 pixels.
        RelativeLayout.LayoutParams alertContentTextViewParams = (RelativeLayout.LayoutParams) alocoholContentAlertTextView.getLayoutParams();
        alertContentTextViewParams.height = alcoholMsg;
        alocoholContentAlertTextView.setLayoutParams(alertContentTextViewParams);
    }

    /**
     * Every clickable view goes to onClick, which dispatches on the view id. The favorite-name
     * field is the one exception and submits through its own editor action.
     */
    private void setOnClickListeners() {
        slideMenuImageView.setOnClickListener(this);
        slideMenuHomeImageView.setOnClickListener(this);
        storeInfoLayout.setOnClickListener(this);
        modifyOrderContainerLayout.setOnClickListener(this);
        cancelOrderLayout.setOnClickListener(this);
        cancelAlertNoTextView.setOnClickListener(this);
        cancelAlertYesTextView.setOnClickListener(this);
        giveFeedbackLayout.setOnClickListener(this);
        reviewUsLayout.setOnClickListener(this);
        okAlertTextView.setOnClickListener(this);
        emailReceiptContainerLayout.setOnClickListener(this);
        emailReceiptSendAlertTextView.setOnClickListener(this);
        emailReceiptCancelAlertTextView.setOnClickListener(this);
        alocoholContentAlertTextView.setOnClickListener(this);

        // The favorite name is submitted from the keyboard; the screen has no separate save
        // button.
        nameOfFavTitleTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent out) {
                // The KeyEvent is null for IME actions, so it is checked for null before its key
                // code is read. Either the Enter key or the Done action triggers the save.
                if ((out != null && (out.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    Log.i(TAG, "Enter pressed");
                    if (Utils.isNetworkAvailable(OrderPlacedActivity.this)) {
                        if (isValidAllFields()) {
                            orderItemNameRequest();
                        }
                    } else {
                        Utils.showInternetConnectionAlertMsg(OrderPlacedActivity.this);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the request is sent.
                return false;
            }
        });
    }

    /**
     * Applies three typefaces from Utils: regular sub-headline text for rows and dialog bodies,
     * headline text for the title and dialog buttons, and bold sub-headline text for section
     * titles and totals.
     */
    private void changeFontType() {
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, nameOfFavTitleTextView, orderNumberTitleTextView, orderNumberValueTextView,
                orderTypeTitleTextView, orderTypeValueTextView, timePlacedTitleTextView, timePlacedValueTextView, readyAtTitleTextView, readyAtValueTextView,
                orderStatusTitleTextView, orderStatusValueTextView, subTotalTitleTextView, subTotalValueTextView, tipTitleTextView, tipValueTextView, discountTitleTextView,discountValueTextView,
                deliveryChargeTitleTextView, deliveryChargeValueTextView, taxTitleTextView, taxValueTextView, storeInfoTitleTextView,reviewUsTitleTextView,giveFeedbackTitleTextView,modifyOrderTitleTextView,
                cancelOrderTitleTextView, cancelAlertTextView,cancelAlertMessageTextView, savedFavAlertTextView, billingAddressTextView,streetBuildingTextView,countryZipTextView,
                otherInstructionTextView, emailReceiptTitleTextView,alocoholContentAlertTextView, emailReceiptAlertEditText , thankyouDescription);
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, cancelAlertYesTextView, cancelAlertNoTextView, okAlertTextView,emailReceiptSendAlertTextView,
               emailReceiptCancelAlertTextView, emailReceiptAlertTitleTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, saveAsFavoriteTextView, orderSummaryTextView, actionTotalTextView, orderContentsTextView, totalTitleTextView, totalValueTextView
        ,thankyou, needSomethingTextView);
    }

    /**
     * Decides which action rows appear. It must run after functionality, which sets submitOrder
     * and isRestaurantSupportFeedback. The email-receipt row is changed only in OD mode, and the
     * modify row is set in functionality.
     */
    private void updatedMenuVisibility() {
        // The back arrow is hidden and the home icon shown, so the top bar only leads home.
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);
        // Reviewing the store is offered only to signed-in users, in both modes.
        reviewUsLayout.setVisibility(isSignedIn  ? View.VISIBLE : View.GONE);
        reviewUsDividerView.setVisibility(isSignedIn  ? View.VISIBLE : View.GONE);

        if (isODEnabled) {
            saveAsFavoriteTextView.setVisibility(View.GONE);
            nameOfFavLayout.setVisibility(View.GONE);
            favNameDividerView.setVisibility(View.GONE);

            // In OD mode, feedback and emailed receipts need a non-empty card number from the API.
            // Without one, both rows and the feedback divider are hidden.
            if (AppUtil.sPxAPI.getCardNumber() != null && !TextUtils.isEmpty(AppUtil.sPxAPI.getCardNumber())) {
                giveFeedbackLayout.setVisibility(View.VISIBLE);
                feedbackDividerView.setVisibility(View.VISIBLE);
                emailReceiptContainerLayout.setVisibility(View.VISIBLE);
            } else {
                giveFeedbackLayout.setVisibility(View.GONE);
                feedbackDividerView.setVisibility(View.GONE);
                emailReceiptContainerLayout.setVisibility(View.GONE);
            }
            cancelOrderLayout.setVisibility(View.GONE);
            cancelOrderDividerView.setVisibility(View.GONE);

            // The "need something" list appears only when the order carries at least one
            // getFieldODS entry; the adapter itself is bound in functionality.
            if (submitOrder!=null && submitOrder.getFieldODS()!=null && submitOrder.getFieldODS().size() > 0){
                needSomethingTextView.setVisibility(View.VISIBLE);
                needSomethingRecyclerView.setVisibility(View.VISIBLE);
            } else {
                needSomethingTextView.setVisibility(View.GONE);
                needSomethingRecyclerView.setVisibility(View.GONE);
            }
        } else {
            // Outside OD mode, feedback needs restaurant support and a signed-in user. Saving as a
            // favorite needs only the sign-in.
            giveFeedbackLayout.setVisibility(isRestaurantSupportFeedback && isSignedIn ? View.VISIBLE : View.GONE);
            feedbackDividerView.setVisibility(isRestaurantSupportFeedback && isSignedIn ? View.VISIBLE : View.GONE);
            saveAsFavoriteTextView.setVisibility(isSignedIn ? View.VISIBLE : View.GONE);
            nameOfFavLayout.setVisibility(isSignedIn ? View.VISIBLE : View.GONE);
            favNameDividerView.setVisibility(isSignedIn ? View.VISIBLE : View.GONE);
            cancelOrderLayout.setVisibility(isCancelOrderEnabled ? View.VISIBLE : View.GONE);
            cancelOrderDividerView.setVisibility(isCancelOrderEnabled ? View.VISIBLE : View.GONE);

        }

    }

    /**
     * Reads the restaurant and the Intent extras, may show the tracking dialog, and binds the
     * basket list. It then starts the recent-order request and, in OD mode, the alcohol banner and
     * the "need something" adapter. The fields it sets feed updatedMenuVisibility and updateUI.
     */
    private void functionality() {
        boolean isFlybuyError = false;
        String flybuyerror = "";
        String deliveryMode = "";
        // Without a restaurant, the feedback flag stays false and no restaurantId preference is
        // written.
        restaurant = getRestaurantObject();
        if (restaurant != null){
            isRestaurantSupportFeedback = restaurant.getSupportsFeedback() != null && restaurant.getSupportsFeedback();
            AppUtil.saveStringToPrefs(this, "restaurantId", restaurant.getExtRef());
        }

        if (getIntent() != null) {
            // Missing extras come back as null. basketProductList then stays null, and the adapter
            // below receives that null.
            submitOrder = (SubmitOrder) getIntent().getSerializableExtra(SUBMIT_ORDER_ARG);
            basketProductList = (List<BasketProduct>) getIntent().getSerializableExtra(BASKET_PRODUCT);
            createBasket = (CreateBasket) getIntent().getSerializableExtra(BASKET_ARG);
            store = (Store) getIntent().getSerializableExtra(STORE_ARG);
            basketId = getIntent().getStringExtra(BASKET_ID);
            isFlybuyError = getIntent().getBooleanExtra(IS_FLYBUY_ERROR,false);
            flybuyerror = getIntent().getStringExtra(FLYBUY_ERROR_MSG);
        } else {
            basketProductList = new ArrayList<>();
        }
        // The delivery mode selects the tracking dialog below. The match on "elvetro" ignores
        // case.
        deliveryMode = submitOrder.getDeliveryMode();
        // The elvetro notice is shown only when elvetro tracking through the arrive SDK or
        // Flybuy is enabled. After a Flybuy error, the error text is shown instead, and nothing at
        // all if that text is blank.
        if ( !TextUtils.isEmpty(deliveryMode) && deliveryMode.equalsIgnoreCase("elvetro")) {
            if (getResources().getBoolean(R.bool.olo_arrive_sdk_elvetro_tracking_enable) ||
                    getResources().getBoolean(R.bool.olo_flybuy_elvetro_tracking_enable)) {
                // Show the elvetro message unless Flybuy reported an error
                if (!isFlybuyError) {
                    Utils.showAppDialog(this, getString(R.string.elvetro_order_title_text),
                            getString(R.string.elvetro_message_content_text), getHeight(), getWidth(), false, null);
                } else {
                    // Flybuy error: show the server's error message if there is one
                    if (flybuyerror != null && !flybuyerror.trim().isEmpty()){
                        Utils.showAppDialog(this, "", flybuyerror, getHeight(), getWidth(), false, null);
                    }
                }
            }
        }

        // Editing is offered only for an editable order while signed in; a null order hides the
        // row.
        if (submitOrder != null && submitOrder.isEditable()  && isSignedIn) {
            modifyOrderContainerLayout.setVisibility(View.VISIBLE);
        } else {
            modifyOrderContainerLayout.setVisibility(View.GONE);
        }

        // Lists the ordered products from the Intent.
        basketAdapter = new BasketAdapter(this, basketProductList,false, width, height,OrderPlacedActivity.class.getSimpleName());
        placeOrderRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        placeOrderRecyclerView.setAdapter(basketAdapter);
        if (submitOrder != null) {
            // Stores the order's OLO id under "orderId" for later screens.
            AppUtil.saveStringToPrefs(this, "orderId", String.valueOf(submitOrder.getOloId()));
        }
        // Starts the recent-orders fetch, which may open a loading dialog right away.
        getRecentOrderList();
        if (isODEnabled) {
            if (basketProductList != null && basketProductList.size() > 0) {
                // The scan stops at the first product with alcohol content; the banner needs only
                // one.
                for (int i = 0; i < basketProductList.size(); i++) {
                    if (basketProductList.get(i).isAlcoholContent()) {
                        isAlcoholContentIteminOD = true;
                        break;
                    }
                }
                // The banner stays hidden until here. Tapping it hides it and opens the alcohol
                // dialog, and ShowAlcoholAlert can show it again.
                if (isAlcoholContentIteminOD) {
                    alocoholContentAlertTextView.setVisibility(View.VISIBLE);
                }
            }

            if (submitOrder!=null) {
                // Bound whenever there is an order; updatedMenuVisibility decides whether the list
                // is visible.
                needSomeThingAdapter = new NeedSomeThingAdapter(this, submitOrder.getFieldODS());
                needSomethingRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                needSomethingRecyclerView.setAdapter(needSomeThingAdapter);
            }
        }
    }


    /**
     * Fills every summary row from submitOrder. Rows such as tip, discount and delivery charge are
     * made visible only when their amount is positive; otherwise they keep the layout's default
     * visibility. OD mode also fills the thank-you text and the tax list from the order.
     */
    private void updateUI() {
        String orderType = "";

        // The OD order type is shown with "takeout" renamed to "Pickup". Outside OD mode the
        // delivery mode is shown instead.
        if(isODEnabled) {
             orderType = submitOrder.getOrderType();
             if(orderType.equalsIgnoreCase("takeout")){
                 orderType ="Pickup";
             }
        }
        else {
             orderType = submitOrder.getDeliveryMode();
        }
        // Upper-cases only the first letter: "elvetro" becomes "Elvetro". A type of length 0 or
        // 1 is shown as empty text.
        if (!TextUtils.isEmpty(orderType) && orderType.length() > 1) {
            // The rest of the text keeps its case, so "pickup" becomes "Pickup" and "curbside"
            // becomes "Curbside".
            orderType = orderType.substring(0, 1).toUpperCase() + orderType.substring(1);
        } else {
            orderType = "";
        }
        // Runs after capitalisation and ignores case. "dispatch" becomes "Dispatch" here and is
        // then shown as "Delivery".
        if (!TextUtils.isEmpty(orderType) && orderType.equalsIgnoreCase(DISPATCH)) {
            orderType = DELIVERY;
        }
        orderTypeValueTextView.setText(orderType);

        if (isODEnabled){

            // An OD delivery shows the street and "city zip" separated by one space; special
            // instructions are not shown in this branch.
            if(submitOrder.getOrderType().equalsIgnoreCase(DELIVERY)) {
                billingAddressLayout.setVisibility(View.VISIBLE);
                streetBuildingTextView.setText(submitOrder.getDeliveryStreetaddress());
                String cityZip = submitOrder.getDeliveryCity() + " " + submitOrder.getDeliveryZipcode();
                countryZipTextView.setText(cityZip);
            } else {
                billingAddressLayout.setVisibility(View.GONE);
            }
            // The thank-you block is shown only in OD mode.
            thankyouLayout.setVisibility(View.VISIBLE);
            setThankMsg();

        } else {

            // Because "dispatch" was already turned into "Delivery", the first test catches both.
            // For a street of "12 Main St" with no building, the line reads "12 Main St,"; with
            // building "Apt 4", it reads "12 Main St, Apt 4,".
            if (orderType.equalsIgnoreCase(DELIVERY) || orderType.equalsIgnoreCase(DISPATCH)) {
                billingAddressLayout.setVisibility(View.VISIBLE);

                String streetBuilding = "";
                if (TextUtils.isEmpty(submitOrder.getDeliveryBuilding())) {
                    streetBuilding = submitOrder.getDeliveryStreetaddress() + ",";
                } else {
                    streetBuilding = submitOrder.getDeliveryStreetaddress() + ", " + submitOrder.getDeliveryBuilding() + ",";
                }
                streetBuildingTextView.setText(streetBuilding);
                String cityZip = submitOrder.getDeliveryCity() + ", " + submitOrder.getDeliveryZipcode();
                countryZipTextView.setText(cityZip);

                // The instructions line is hidden when the order has none.
                if (TextUtils.isEmpty(submitOrder.getDeliverySpecialinstructions())) {
                    otherInstructionTextView.setVisibility(View.GONE);
                } else {
                    otherInstructionTextView.setVisibility(View.VISIBLE);
                    otherInstructionTextView.setText(submitOrder.getDeliverySpecialinstructions());
                }
            }
        }
        // Each amount is turned into text and parsed back to a double before formatting. Text that
        // is not a number would throw NumberFormatException here.
        subTotalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble("" + submitOrder.getSubTotal())));
        orderStatusValueTextView.setText(submitOrder.getStatus());
        totalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble("" + submitOrder.getTotal())));
        taxValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble("" + submitOrder.getSalesTax())));

        // A zero or negative tip leaves the tip row as the layout has it.
        if (submitOrder.getTip() > 0.0) {
            tipLayout.setVisibility(View.VISIBLE);
            tipDividerView.setVisibility(View.VISIBLE);
            tipValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble("" + submitOrder.getTip())));
        }

        // The order number is parsed to an int and printed back, which drops any leading zeros:
        // "0042" is shown as "42". OD mode uses the short id; otherwise the OLO id is used.
        if(isODEnabled){
            int num = Integer.parseInt(""+submitOrder.getShort_id());
            orderNumberValueTextView.setText(""+num);
        } else {
            int num = Integer.parseInt(""+submitOrder.getOloId());
            orderNumberValueTextView.setText(""+num);
        }
        // Kept for the store-info screen and for the STORE_ID write after a cancel.
        vendorId = submitOrder.getVendorId();
        vendorName = submitOrder.getVendorNmae();

        if (!isODEnabled) {
            // Outside OD mode the discount is a string; it is shown only when it parses above
            // zero, prefixed "- ", for example "- " plus the formatted 2.5.
            if (!TextUtils.isEmpty(submitOrder.getDiscount()) && Double.parseDouble(submitOrder.getDiscount()) > 0) {
                discountLayout.setVisibility(View.VISIBLE);
                discountDividerView.setVisibility(View.VISIBLE);
                discountValueTextView.setText("- "+Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(submitOrder.getDiscount())));
            }
        } else {
              // In OD mode, the discount is the sum of each coupon discount whose text is not "0",
              // plus reward amounts.
              double totCouponAmt = 0.0;
            List<Coupon> appliedCoupons = submitOrder.getCoupons();
            if (appliedCoupons!=null && appliedCoupons.size() > 0){
                for (int i = 0 ; i < appliedCoupons.size();i++){
                    if (!TextUtils.isEmpty(String.valueOf(appliedCoupons.get(i).getDiscount())) &&
                            String.valueOf(appliedCoupons.get(i).getDiscount())!=null && !String.valueOf(appliedCoupons.get(i).getDiscount()).equalsIgnoreCase("0")){
                        totCouponAmt += appliedCoupons.get(i).getDiscount();
                    }
                }
            }

            double rewardCouponDisVal = 0.0;
            List<RewardItem> lstRewardItem = submitOrder.getAppliedRewards();
            if (lstRewardItem!=null && lstRewardItem.size() > 0){
                // applied rewards replace the coupon discount
                totCouponAmt = 0.0;
                for (int i = 0; i < lstRewardItem.size() ; i++){
                    rewardCouponDisVal += lstRewardItem.get(i).getAmount();
                }
            }

            // For example, coupons of 2.00 and 1.50 give 3.50. If rewards of 5.00 are also
            // applied, the coupon total is reset, so 5.00 is shown. When the total is zero, the
            // row is hidden.
            double totalDiscounounts = totCouponAmt + rewardCouponDisVal;
            if (totalDiscounounts>0){
                discountLayout.setVisibility(View.VISIBLE);
                discountDividerView.setVisibility(View.VISIBLE);
                discountValueTextView.setText(" "+Utils.convertToTwoDecimalWithDollarSymbolWithDiscount(Double.parseDouble(String.valueOf(totalDiscounounts))));
            } else {
                discountLayout.setVisibility(View.GONE);
                discountDividerView.setVisibility(View.GONE);
            }

        }

        Log.e("CustomerHandOffCharge", ""+submitOrder.getCustomerHandOffCharge());

        // The hand-off charge row appears only for a positive charge.
        if (submitOrder.getCustomerHandOffCharge() > 0) {
            deliveryChargeLayout.setVisibility(View.VISIBLE);
            deliveryChargeDividerView.setVisibility(View.VISIBLE);
            deliveryChargeValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble("" + submitOrder.getCustomerHandOffCharge())));
        }

        // Outside OD mode, the ready time arrives as "yyyyMMdd HH:mm" and is shown as a month
        // abbreviation and day, then " @ " and a 12-hour time, so 18:30 prints as 06:30 PM. The
        // formats use the device locale. On a parse failure the row keeps its previous text.
        if (!isODEnabled) {
            String readyTime = submitOrder.getReadyTime();
            String readyDate = null, readyTimeValue = null;
            SimpleDateFormat readyInputFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
            SimpleDateFormat readyDateformatDate = new SimpleDateFormat("MMM dd");
            SimpleDateFormat readyDateformatTime = new SimpleDateFormat("hh:mm a");
            Date readyinputDate;

            try {
                readyinputDate = readyInputFormat.parse(readyTime);
                readyDate = readyDateformatDate.format(readyinputDate);
                readyTimeValue = readyDateformatTime.format(readyinputDate);
                readyAtValueTextView.setText(readyDate + " @ " + readyTimeValue);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        // Time placed uses the same formats outside OD mode. OD mode parses the same string with
        // its own pattern below.
        String timePlaced = submitOrder.getTimePlaced();
        String date = null, server_time = null;
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
        SimpleDateFormat dateformatDate = new SimpleDateFormat("MMM dd");
        SimpleDateFormat dateformatTime = new SimpleDateFormat("hh:mm a");
        Date inputDate = null;
        if(!isODEnabled) {
            try {
                inputDate = inputFormat.parse(timePlaced);
                date = dateformatDate.format(inputDate);
                server_time = dateformatTime.format(inputDate);
                timePlacedValueTextView.setText(date + " @ " + server_time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The OD placed time is parsed as "MM/dd/yyyy hh:mm:ss a" in US locale, and the ready time
        // is that time plus eta minutes. For example, 11:50 AM with eta "25" gives 12:15 PM. eta
        // must be integer text, or parseInt throws NumberFormatException.
        if (isODEnabled){
            String eta = submitOrder.getTime();
            System.out.println("the time places is "+timePlaced);
            String odResMsg = "";
            SimpleDateFormat odInputFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
            if (timePlaced != null && !TextUtils.isEmpty(timePlaced) && eta != null && !TextUtils.isEmpty(eta)) {
                try {
                    inputDate = odInputFormat.parse(timePlaced);
                    date = dateformatDate.format(inputDate);
                    server_time = dateformatTime.format(inputDate);
                    timePlacedValueTextView.setText(date + " @ " + server_time);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(inputDate);
                    cal.add(Calendar.MINUTE, Integer.parseInt(eta));
                    String readydate = dateformatTime.format(cal.getTime());

                    odResMsg = readydate;
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                // Without both a placed time and an eta, the placed and ready rows and their
                // dividers are hidden.
                timePlacedLayout.setVisibility(View.GONE);
                timePlacedDividerView.setVisibility(View.GONE);
                readyAtLayout.setVisibility(View.GONE);
                orderTimeDividerView.setVisibility(View.GONE);

            }


            // A scheduled OD order joins order_date and eta as "MM/dd/yyyy hh:mm a".
            // setLaterTimeFormatOD converts that to "yyyyMMdd HH:mm", and setLaterTimeFormat
            // writes it to the ready row. An unparsable value returns null and is skipped.
            if (submitOrder.getOrder_date() != null && submitOrder.getEta() != null && !submitOrder.getOrder_date().equals("") && !submitOrder.getEta().equals("")) {
                String orderPlaceDate;
                orderPlaceDate = submitOrder.getOrder_date() + " " + submitOrder.getEta();
                String modifiedOrderPlaceTime = setLaterTimeFormatOD(orderPlaceDate);
                if (!TextUtils.isEmpty(modifiedOrderPlaceTime) && modifiedOrderPlaceTime.length() > 0) {
                    setLaterTimeFormat(modifiedOrderPlaceTime);
                }

            } else {
                // Otherwise the ready row shows the placed date with the computed ready time. If
                // the placed time failed to parse, inputDate is still null and the row is left
                // alone.
                if (inputDate != null) {
                    date = dateformatDate.format(inputDate);
                    readyAtValueTextView.setText(date + " @ " + odResMsg);
                }
            }

            // OD taxes are listed in their own recycler; with none, the list is hidden.
            if (submitOrder.getTaxes()!=null && submitOrder.getTaxes().size()>0) {
                recyclerViewActiveTax.setVisibility(View.VISIBLE);
                ODActiveTaxAdapter odActiveTaxAdapter = new ODActiveTaxAdapter(this, submitOrder.getTaxes(), width, height,false);
                LinearLayoutManager layoutManager =
                        new LinearLayoutManager(getApplicationContext());
                recyclerViewActiveTax.setLayoutManager(layoutManager);
                recyclerViewActiveTax.setAdapter(odActiveTaxAdapter);
                // Nested scrolling is off, so the tax list scrolls with the outer NestedScrollView
                // instead of on its own.
                recyclerViewActiveTax.setNestedScrollingEnabled(false);
            } else {
                recyclerViewActiveTax.setVisibility(View.GONE);
            }
        }

        // This block runs after the OD block. If both switches are on, the configured fee list or
        // GONE replaces whatever the OD branch set.
        if (isOlOEnabled){
            if (submitOrder != null) {
                List<Tax> lstActiveTax = Utils.getFeesBasedOnConfiguration(submitOrder.getTotalFees(),this);
                if (lstActiveTax != null && lstActiveTax.size() > 0) {
                    recyclerViewActiveTax.setVisibility(View.VISIBLE);
                    ODActiveTaxAdapter odActiveTaxAdapter = new ODActiveTaxAdapter(this, lstActiveTax, width, height, false);
                    LinearLayoutManager layoutManager =
                            new LinearLayoutManager(getApplicationContext());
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
     * Reformats a "MM/dd/yyyy hh:mm a" string (US locale) to "yyyyMMdd HH:mm", turning 06:30 PM
     * into 18:30 and reordering the date into year, month and day digits. It returns null when the
     * input does not parse.
     */
    public String setLaterTimeFormatOD(String timePlaced) {
        String server_time = null;
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        SimpleDateFormat dateformatTime = new SimpleDateFormat("yyyyMMdd HH:mm");
        Date inputDate = null;
        try {
            inputDate = inputFormat.parse(timePlaced);
            server_time = dateformatTime.format(inputDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return server_time;
    }

    /**
     * Null category or label is replaced with "clicked" or "label" before the event is sent. The
     * literal 3 is passed through unchanged.
     */
    public void setEventTracking(String category, String label) {
        if (category == null){
            category = "clicked";
        }
        if (label== null){
            label = "label";
        }
        AppUtil.setGoogleAnalyticsEventTracking(this, 3, category,label);
    }


    /**
     * Dispatches every click by view id. Overlay buttons (cancel yes/no, saved OK, receipt
     * send/cancel) only show or hide their FrameLayout, plus any request they start.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.slideMenuImageView) {
            onBackPressed();
        } else if (id == R.id.slideMenuHomeImageView) {
            // Going home clears the basket item count. An OLO guest's info is cleared too;
            // signed-in users keep theirs.
            Utils.clearBasketProductListCount(this);
            if (isOlOEnabled && !isSignedIn){
                Utils.clearGuestinfo();
            }
            Utils.showHomeScreen(this);
        } else if (id == R.id.storeInfoLayout) {
            // Store info clears guest info for any signed-out user, whether or not OLO is enabled.
            setEventTracking(getResources().getString(com.jalvivio.client.android.app.R.string.may_we_suggest_continue_action),storeInfoTitleTextView.getText().toString());
            Utils.clearBasketProductListCount(this);
            if (!isSignedIn){
                Utils.clearGuestinfo();
            }
            storeInfoRequest();
        } else if (id == R.id.modifyOrderContainerLayout) {
            setEventTracking(getResources().getString(com.jalvivio.client.android.app.R.string.modify_order_action),modifyOrderTitleTextView.getText().toString());
            postEditOrderRequest();
        } else if (id == R.id.cancelOrderLayout) {
            setEventTracking(getResources().getString(com.jalvivio.client.android.app.R.string.cancel_order_action),cancelOrderTitleTextView.getText().toString());
            // Cancelling first asks for confirmation in an overlay. Yes sends the request and
            // hides the overlay at once, before any response arrives.
            cancelAlertMainLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.cancelAlertNoTextView) {
            cancelAlertMainLayout.setVisibility(View.GONE);
        } else if (id == R.id.cancelAlertYesTextView) {
            postCancelOrderRequest();
            cancelAlertMainLayout.setVisibility(View.GONE);
        } else if (id == R.id.giveFeedbackLayout) {
            setEventTracking(getResources().getString(com.jalvivio.client.android.app.R.string.feedback_action),giveFeedbackTitleTextView.getText().toString());
            // In OD mode, feedback opens once per screen; while isODFeedbackGiven is true, a toast
            // is shown instead. Outside OD mode, FeedbackActivity opens every time.
            if (isODEnabled && !isODFeedbackGiven) {
                Intent odFeedbackIntent = new Intent(this, ODFeedbackActivity.class);
                odFeedbackIntent.putExtra(ODFeedbackActivity.OD_Order_ID, submitOrder.getId());
                startActivity(odFeedbackIntent);
            } else if (isODEnabled && isODFeedbackGiven) {
                Utils.showToastMessage(this, getString(R.string.od_feedback_already_submitted_text));
            }
            else {
                Intent intent = new Intent(this, FeedbackActivity.class);
                intent.putExtra(ORDER_ID_ARG, submitOrder.getId());
                startActivity(intent);
            }
        } else if (id == R.id.okAlertTextView) {
            savedFavAlertLayout.setVisibility(View.GONE);
        } else if (id == R.id.reviewUsLayout) {
            setEventTracking(getResources().getString(com.jalvivio.client.android.app.R.string.review_play_store_action),reviewUsTitleTextView.getText().toString());
            if (isODEnabled) {
                Toast.makeText(getApplicationContext(), getString(R.string.od_inprogress), Toast.LENGTH_SHORT).show();
            } else {
                // The store page address is the review_in_play_store string with this app's
                // package name appended.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.review_in_play_store) + getPackageName()));
                startActivity(browserIntent);
            }
        } else if (id == R.id.emailReceiptContainerLayout) {
            emailReceiptAlertFrameLayout.setVisibility(View.VISIBLE);
            // The box is prefilled with the stored email, which clearPreference may already have
            // blanked.
            emailReceiptAlertEditText.setText(myPref.getStringValue("emailaddress"));
        } else if (id == R.id.emailReceiptSendAlertTextView) {
            // The typed address must be non-empty and match emailValidator. The send then happens
            // in two steps: a grant request here, and the receipt request in onResponse once
            // "get_auth_grant_tag" arrives with CURRENT_API_CALL set to "resend_receipt_tag". The
            // grant uses the stored email; the receipt uses the typed one.
            if (Utils.isNetworkAvailable(this)) {
                if (emailReceiptAlertEditText.getText().toString().length() > 0) {
                    if (emailValidator(emailReceiptAlertEditText.getText().toString())) {
                        createProgressDialog();
                        CURRENT_API_CALL = "resend_receipt_tag";
                        apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(),
                                myPref.getStringValue("emailaddress"));
                    } else {
                        AppUtil.showToast(this, getResources().getString(com.jalvivio.client.android.app.R.string.email_validation_text), false);
                    }
                } else {
                    AppUtil.showToast(this, getResources().getString(com.jalvivio.client.android.app.R.string.validate_email_required), false);
                }
            } else {
                Utils.showToastMessage(this, getString(R.string.not_connected));
            }
        } else if (id == R.id.emailReceiptAlertCancelTextView) {
            emailReceiptAlertFrameLayout.setVisibility(View.GONE);
        } else if (id == R.id.alocoholContentAlertTextView) {
            // The banner hides itself and opens the alcohol dialog in its place.
            alocoholContentAlertTextView.setVisibility(View.GONE);
            Utils.showAlcoholContentdialog(this);
        }
    }

    /**
     * Writes a "yyyyMMdd HH:mm" string to the ready row as date " @ " time. The date uses the
     * device locale; the 12-hour time uses US locale, so AM/PM are always in English. Empty or
     * null input, or a parse failure, leaves the row unchanged.
     */
    public void setLaterTimeFormat(String orderPlacedTime){

        if (!TextUtils.isEmpty(orderPlacedTime)) {
            String date = null, server_time = null;
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
            SimpleDateFormat dateformatDate = new SimpleDateFormat("MMM dd");
            SimpleDateFormat dateformatTime = new SimpleDateFormat("hh:mm a", Locale.US);
            Date inputDate;

            try {
                inputDate = inputFormat.parse(orderPlacedTime);
                date = dateformatDate.format(inputDate);
                server_time = dateformatTime.format(inputDate);
                readyAtValueTextView.setText(date + " @ " + server_time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a network. The answer comes back as "post_edit_order_tag" and is handled by
     * getPostEditOrderResponse.
     */
    public void postEditOrderRequest() {
        if (Utils.isNetworkAvailable(this)) {
            createProgressDialog();
            apiService.postEditItemRequest(ApiBase.APP_API_KEY, submitOrder.getId());
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    /**
     * The answer comes back as "post_cancel_order_tag". onResponse may then stop arrival tracking
     * before it opens the order details.
     */
    public void postCancelOrderRequest() {
        if (Utils.isNetworkAvailable(this)) {
            createProgressDialog();
            apiService.postCancelItemRequest(ApiBase.APP_API_KEY, submitOrder.getId());
        } else {
            Utils.showInternetConnectionAlertMsg(this);
        }
    }

    /**
     * Opens store info only when online. OD mode passes the restaurant id as "storeId"; otherwise
     * it passes vendorId, both as strings.
     */
    private void storeInfoRequest() {
        if (Utils.isNetworkAvailable(this)) {
            Utils.saveDoesShowStoreInfoScreen(false);
            Intent intentStoreInfo = new Intent(this, StoreInfoActivity.class);
            intentStoreInfo.putExtra(STORE_ARG, store);
            intentStoreInfo.putExtra("isClickedStoreInfo", true);
            if (isODEnabled) {
                intentStoreInfo.putExtra("storeId", ""+restaurant.getId());
            } else {
                intentStoreInfo.putExtra("storeId", ""+vendorId);
            }
            startActivity(intentStoreInfo);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the basket id and the favorite name as a JSON body with the user's auth token. The
     * name is sent as typed; only the emptiness check trims it. Success shows the saved-favorite
     * overlay.
     */
    private void orderItemNameRequest() {
        final JSONObject object = new JSONObject();
        try {
            object.put("basketid", basketId);
            object.put("description", nameOfFavTitleTextView.getText().toString());
            createProgressDialog();
            apiService.postFavoriteItemRequest(ApiBase.APP_API_KEY, object, Utils.getAuthToken(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Trimming makes a name of only spaces count as empty.
     */
    private String getItemName() {
        return nameOfFavTitleTextView.getText().toString().trim();
    }

    // Checks whether all fields are valid
    private boolean isValidAllFields() {

        // A name like "   " trims to "", so the field shows REQUIRED_FIELD and no request is sent.
        if (TextUtils.isEmpty(getItemName())) {
            nameOfFavTitleTextView.setError(REQUIRED_FIELD);
            return false;
        }
        return true;
    }

    /**
     * Stops arrival tracking for the given OLO order in two steps: it cancels the trip to the
     * site, then unregisters the tracking identifier. The site identifier is the
     * olo_elvetro_site_prefix_value string, "_" and the restaurant's extRef, with an empty extRef
     * when no restaurant is stored.
     */
    private void cancelElveTroTracking(String  oloId ) {
        PreferencesManager preferencesManager = new PreferencesManager(this);
        Restaurant restaurant = getRestaurantObject();
        String siteIdentifier = "";
        if (restaurant != null){
            siteIdentifier = restaurant.getExtRef();
        }

        // Failures carry a CSErrorCode in the event object; it is logged and shown as a toast.
        // Success is only logged.
        Action1<Event> cancelTripSiteListener = new Action1<Event>() {
            @Override
            public void call(Event event) {
                if (event.status == Status.SUCCESS) {
                    Log.d(TAG, String.format("Cancel Trip to Site successful"));
                } else if (event.status == Status.FAILURE) {
                    String str = String.format("Failure in Cancel Trip to site due to: %s", (CSErrorCode) event.object);
                    Log.d(TAG, str);
                    Utils.showToastMessage(OrderPlacedActivity.this, str);
                }
            }
        };
        // The listener subscribes before the cancel call, so the result event from that call is
        // not missed.
        CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.CANCEL_TRIP).subscribe(cancelTripSiteListener);
        CSUserSession.getInstance().cancelTripToSiteWithIdentifier(getString(R.string.olo_elvetro_site_prefix_value) + "_" + siteIdentifier, oloId);

        Action1<Event> unregisterListener = new Action1<Event>() {
            @Override
            public void call(Event event) {
                if (event.status == Status.SUCCESS) {
                    Log.d(TAG, String.format("Unregister Tracking Identifier successful"));
                } else if (event.status == Status.FAILURE) {
                    String str = String.format("Failure in Unregistering Tracking Identifier due to: %s", (CSErrorCode) event.object);
                    Log.d(TAG, str);
                    Utils.showToastMessage(OrderPlacedActivity.this, str);
                }
            }
        };

        // Same pattern: subscribe to UNREGISTER_TRACKING_ID, then issue the request.
        CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.UNREGISTER_TRACKING_ID).subscribe(unregisterListener);
        CSUserSession.getInstance().unregisterTrackingIdentifier();

    }

    /**
     * Routes every successful reply by its purpose string. Most cases close the loading dialog and
     * update the screen. The grant and refresh-token cases instead start the next request, so
     * their dialog stays open.
     */
    @Override
    public <T> void onResponse(T response, String purpose) {
        switch (purpose) {
            case "post_edit_order_tag":
                Log.d(TAG, " Posting success response: " + response.toString());
                dismissProgressDialog();
                // On success the basket is reopened for editing, and this screen finishes.
                getPostEditOrderResponse(response);
                break;
            case "post_cancel_order_tag":
                dismissProgressDialog();
                Log.d(TAG, " Posting success response: " + response.toString());
                // Elvetro tracking is cancelled only when the arrive SDK flag is on, a usage
                // token is configured and the order's delivery mode is "elvetro". In every other
                // case the cancel response alone drives the screen.
                if (getResources().getBoolean(R.bool.olo_arrive_sdk_elvetro_tracking_enable) && !TextUtils.isEmpty(getString(R.string.olo_elvetro_usage_token)) &&
                        !TextUtils.isEmpty(submitOrder.getDeliveryMode()) && submitOrder.getDeliveryMode().equalsIgnoreCase("elvetro")) {
                    if (submitOrder != null) {
                        // The order's OLO id identifies the trip to cancel.
                        cancelElveTroTracking(String.valueOf(submitOrder.getOloId()));
                    }
                }
                // Runs whether or not tracking was cancelled.
                getPostCancelOrderResponse(response.toString());
                break;
            case "post_favorite_item_name_tag":
                dismissProgressDialog();
                Log.d(TAG, " Posting success response: " + response.toString());
                // The saved-favorite overlay stays until OK is tapped; back is ignored while it
                // shows.
                savedFavAlertLayout.setVisibility(View.VISIBLE);
                break;
            case "get_recent_order_list_tag":
                dismissProgressDialog();
                // The raw reply is stored for later screens.
                Utils.saveRecentOrdersList(response.toString());
                break;

            case "get_refresh_token_tag":
                try {
                    // The renewed tokens are loaded into sPxAPI first, so the grant retry below
                    // uses the new access token.
                    AppUtil.sPxAPI.fillTokenInfo(new JSONObject(response.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(),
                        myPref.getStringValue("emailaddress"));
                break;
            case "get_auth_grant_tag":
                try {
                    // The grant is stored under "saveODAccessToken" before the follow-up request
                    // is sent. If the reply lacks "authorizationGrant", the JSONException is
                    // logged and the follow-up still runs.
                    myPref.setStringValue("saveODAccessToken", new JSONObject(response.toString()).getString("authorizationGrant"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (CURRENT_API_CALL.equalsIgnoreCase("get_recent_order_list_tag")) {
                    apiService.getRecentOrderListForOpenDining();
                } else if (CURRENT_API_CALL.equalsIgnoreCase("resend_receipt_tag")) {
                    apiService.resendReceiptinOpenDining(emailReceiptAlertEditText.getText().toString(),submitOrder.getId());
                }
                break;
            case "resend_receipt_tag":
                dismissProgressDialog();
                // On success the receipt overlay closes and a toast confirms.
                emailReceiptAlertFrameLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.order_placed_email_receipt_success_text), Toast.LENGTH_SHORT).show();
                Log.d(TAG, " Posting success response: RESEND_RECEIPT_TAG" + response.toString());
                break;
            default:
                break;
        }

        // Every response but a grant or token renewal, whose follow-up request is still running,
        // also drops a ProgressDialog left open, including the one getRecentOrderList() creates
        // directly.
        if (mProgressDialog != null && !purpose.equals("get_auth_grant_tag") && !purpose.equals("get_refresh_token_tag")) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Failure handling mirrors onResponse. Most purposes close the loading dialog, and
     * user-started actions also show the service error.
     */
    @Override
    public void onError(Object response, String purpose) {

        switch (purpose) {
            // A refresh-token failure ends the chain and drops the loading dialog.
            case "get_refresh_token_tag":
                dismissProgressDialog();
                break;
            case "get_auth_grant_tag":

                // A failed grant asks for a guest token with the stored email, card number and
                // refresh token; the loading dialog stays open.
                apiService.makeRequestGuestToken(myPref.getStringValue("emailaddress"),AppUtil.sPxAPI.getCardNumber(),
                        AppUtil.sPxAPI.getTokenInfo().getRefreshToken());
                break;
            case "post_edit_order_tag":
                dismissProgressDialog();
                Utils.showServiceErrorMessage(this, response);
                break;
            case "post_cancel_order_tag":
                dismissProgressDialog();
                Utils.showServiceErrorMessage(this, response);
                break;
            case "post_favorite_item_name_tag":
                dismissProgressDialog();
                Utils.showServiceErrorMessage(this, response);
                break;
            case "get_recent_order_list_tag":
                // A failed recent-order fetch is silent; only the dialog closes.
                dismissProgressDialog();
                break;

            case "resend_receipt_tag":
                dismissProgressDialog();
                Utils.showServiceErrorMessage(this, response);
                break;
            default:
                break;
        }
    }

    /**
     * Saves the returned "id" as the basket id ("" when absent) and, when a restaurant is stored,
     * its id as STORE_ID. It then opens BasketActivity and finishes this screen. The basket screen
     * opens even if the reply is not valid JSON.
     */
    private <T> void getPostEditOrderResponse(Object response) {
        dismissProgressDialog();
        Log.d(TAG, " Posting failed rsponse: " + response.toString());
        try {
            saveBasketId(new JSONObject(response.toString()).optString("id"));
            if (getRestaurantObject()!=null) {
                preferencesManager.setStringValue(STORE_ID, getRestaurantObject().getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent basketIntent = new Intent(this, BasketActivity.class);
        basketIntent.putExtra("DoesShowHomeScreenArg", true);
        startActivity(basketIntent);
        finish();
    }

    /**
     * For a non-empty reply, stores vendorId as STORE_ID and opens OrderDetailsActivity with the
     * order, the returned "id", the home-screen flag and the store. This screen stays on the back
     * stack. Any exception, including a JSON error, is only logged.
     */
    private <T> void getPostCancelOrderResponse(final String result) {
        dismissProgressDialog();

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                Log.d("Result", result);
                myPref.setStringValue(STORE_ID, ""+vendorId);
                String orderId = object.optString("id");
                Intent intent = new Intent(this, OrderDetailsActivity.class);
                intent.putExtra(SUBMIT_ORDER_ARG, submitOrder);
                intent.putExtra("orderId", orderId);
                intent.putExtra("IsHomeScreen", true);
                intent.putExtra(STORE_ARG, store);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the animated dialog when both design switches allow it; otherwise it builds a new
     * non-cancelable ProgressDialog into mProgressDialog. dismissProgressDialog must follow on the
     * same path.
     */
    private void createProgressDialog() {
        if (newDesignEnabled && isgifavailable) {
            if(gifDialog !=null) {
                gifDialog.show();
            }
        } else {
            mProgressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    /**
     * Closes whichever dialog createProgressDialog would have opened, and only if it is showing.
     * The ProgressDialog reference is cleared so later checks see no open dialog.
     */
    private void dismissProgressDialog() {
        if (newDesignEnabled && isgifavailable) {
            if(gifDialog !=null && gifDialog.isShowing()) {
                gifDialog.dismiss();
            }
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Blanks the basket, store and contact keys now that the order is placed. It runs at the end
     * of onCreate, so saveBasketId in the edit response can still write a new basket id later.
     */
    private void clearPreference() {
        preferencesManager.setStringValue(BASKET_ID, "");
        preferencesManager.setStringValue("basketCost", "");
        preferencesManager.setStringValue(STORE_ID, "");
        myPref.setStringValue("firstname", "");
        myPref.setStringValue("lastname", "");
        if (isODEnabled){
           // Open Dining users with a card keep the stored email, because the authorization-grant
           // and receipt calls send it. Without a card number (null or empty) it is cleared as in OLO.
           if (AppUtil.sPxAPI.getCardNumber() == null || TextUtils.isEmpty(AppUtil.sPxAPI.getCardNumber())){
               myPref.setStringValue("emailaddress", "");
           }
        } else {
            myPref.setStringValue("emailaddress", "");
        }
        myPref.setStringValue("contactnumber", "");
    }

    /**
     * Reads the stored preference, not the basketId field from the Intent.
     */
    public String getBasketId() {
        return preferencesManager.getStringValue(BASKET_ID);
    }

    public void saveBasketId(String basketId) {
        preferencesManager.setStringValue(BASKET_ID, basketId);
    }

    /**
     * Back is ignored while the cancel or saved-favorite overlay shows; only their buttons close
     * them. A signed-in user returns to HomeActivity with CLEAR_TOP, and this screen finishes. A
     * signed-out user goes to HomeScreen or the sign-in screen, depending on a resource switch,
     * and this screen stays.
     */
    @Override
    public void onBackPressed() {
        if (!cancelAlertMainLayout.isShown() && !savedFavAlertLayout.isShown()) {
            Utils.clearBasketProductListCount(this);
            if (isSignedIn) {
                if (isOlOEnabled && !isSignedIn) {
                    Utils.clearGuestinfo();
                }
                Intent intentHomeScreen = new Intent(this, HomeActivity.class);
                intentHomeScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentHomeScreen);
                finish();
            } else {


        if(getResources().getBoolean(com.jalvivio.client.android.app.R.bool.is_Signin_refresh_enabled)){

            startActivity(new Intent(this, HomeScreen.class));
        }else{

            startActivity(new Intent(this, SignInSignUpActivityDesign1.class));

        }

            }
        }
    }

    /**
     * The favorite name is cleared every time the screen resumes, including the first time it is
     * shown.
     */
    @Override
    protected void onResume() {
        nameOfFavTitleTextView.setText(null);
        super.onResume();
    }

    /**
     * Runs only when the reorder popup or menu recommendation switch is on, and only online. An OD
     * user with a card first requests a grant, tagging the follow-up in CURRENT_API_CALL. An OD
     * user without a card fetches directly, and OLO fetches with the auth token. The
     * ProgressDialog here uses the loading title for both its title and its message.
     */
    private void getRecentOrderList() {
        Boolean isOLOReorderPopup = getResources().getBoolean(R.bool.is_olo_reorder_popup_enabled);
        Boolean isOLOMenuRecommendation = getResources().getBoolean(R.bool.is_menu_recommendation_enabled);
        if (isOLOReorderPopup || isOLOMenuRecommendation) {
            if (Utils.isNetworkAvailable(this)) {
                if (newDesignEnabled && isgifavailable) {
                    gifDialog.show();
                } else {
                    mProgressDialog = ProgressDialog.show(this, getString(com.jalvivio.client.android.app.R.string.loading_title_label), getString(com.jalvivio.client.android.app.R.string.loading_title_label), false, false);
                    mProgressDialog.show();
                }
                if (isODEnabled) {
                    if (AppUtil.sPxAPI.getCardNumber() != null && !TextUtils.isEmpty(AppUtil.sPxAPI.getCardNumber())) {
                        CURRENT_API_CALL = "get_recent_order_list_tag";
                        apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(),
                                myPref.getStringValue("emailaddress"));
                    } else {
                        apiService.getRecentOrderListForOpenDining();
                    }
                } else {
                    apiService.makeListRecentOrderRequest(Utils.getAuthToken(this));
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Accepts a local part of letters, digits, "_" and "-" in dot-separated groups, then "@" and a
     * domain that ends in a dot and a label of letters and digits. A local part containing "+"
     * fails, and so does a domain with no dot.
     */
    private boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z0-9]+)$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Callback for AlcoholAlertCall that shows the alcohol banner again.
     */
    @Override
    public void ShowAlcoholAlert() {
        alocoholContentAlertTextView.setVisibility(View.VISIBLE);
    }


    /**
     * Builds the OD thank-you text from two templates. For a Delivery order with no scheduled date
     * and an ASAP lead time of 20, it reads "Your Delivery order has been submitted it will be
     * ready in about 20 minutes.". With a lead time of 1 or less and no schedule, only the first
     * sentence is shown.
     */
    public void setThankMsg(){
        String readyMsg="";
        String thankMsg="";
        thankMsg=getThankMsg();
        readyMsg=getReadyMsg();
        // A scheduled order shows "at" followed by its order_date and eta instead of a lead time.
        if(submitOrder.getOrder_date()!=null && submitOrder.getEta()!=null && !submitOrder.getOrder_date().equals("") && !submitOrder.getEta().equals("")) {
            readyMsg=readyMsg.replace("readytime", "at " + submitOrder.getOrder_date() + " " + submitOrder.getEta());
        }else{
            if(submitOrder.getAsap_lead_time()>1) {
                readyMsg = readyMsg.replace("readytime", "in about " + submitOrder.getAsap_lead_time() + " minutes.");
            }
        }
        // Any order type other than "Delivery", ignoring case, reads as "Pick-Up".
        thankMsg=thankMsg.replace("order_type",!submitOrder.getOrderType().equalsIgnoreCase("Delivery") ? "Pick-Up" : "Delivery");
        // append the ready message only when its placeholder was filled in
        if(!readyMsg.contains("readytime")) {
            thankMsg = thankMsg + " " + readyMsg;
        }

        thankyouDescription.setText(thankMsg);

    }

    /**
     * Template whose "readytime" placeholder setThankMsg replaces; renaming the placeholder means
     * changing both places.
     */
    public String getReadyMsg(){
        return "it will be ready readytime";
    }

    /**
     * Template whose "order_type" placeholder setThankMsg fills with "Delivery" or "Pick-Up".
     */
    public String getThankMsg(){
        return "Your order_type order has been submitted";
    }

}
