/*
 * Shows the checkout summary for a basket and submits the order along one of three routes chosen
 * in onCreate: catering when the MM provider is active, OD when open dining is enabled, and a
 * default route otherwise. The static start methods put the chosen payments into launch extras as
 * JSON arrays, and functionality() turns them into display rows in cardDetailsList. The basket
 * fetch made in onResume feeds setUIValues, which redraws totals, tip, address and payment rows.
 * Place order sends a submit request whose answer arrives in onResponse or onError by tag name;
 * when AppUtil.sPxAPI reports a card number, OD calls first get an authorization grant and
 * CURRENT_API_CALL tells the grant's answer which call to resume. Back and home first remove an
 * added tip, and the isBackPressed and isHomePressed flags let the removal's answer or error
 * finish leaving the screen, while a successful default-route submit of an elvetro order starts
 * trip tracking through the elvetro SDK event bus.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvetro.sdk.CSErrorCode;
import com.elvetro.sdk.CSSite;
import com.elvetro.sdk.CSUserSession;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.model.CSUserInfo;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.BasketAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.CateringSavedCardsAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.ODActiveTaxAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.PaymentOptionGridAdapter;
import com.jalvivio.client.android.app.orderahead.adapter.PlaceOrderCardDetailAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.json.SubmitOrderJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.Accounts;
import com.jalvivio.client.android.app.orderahead.api.model.AddressComponentsItem;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.Coupon;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.api.model.Form;
import com.jalvivio.client.android.app.orderahead.api.model.GeocodeResponse;
import com.jalvivio.client.android.app.orderahead.api.model.ODCards;
import com.jalvivio.client.android.app.orderahead.api.model.OptionGroup;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.api.model.ResultsItem;
import com.jalvivio.client.android.app.orderahead.api.model.RewardItem;
import com.jalvivio.client.android.app.orderahead.api.model.SubmitOrder;
import com.jalvivio.client.android.app.orderahead.api.model.Tax;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.AddNewCardBottomSheet;
import com.jalvivio.client.android.app.orderahead.helper.AlcoholAlertCall;
import com.jalvivio.client.android.app.orderahead.helper.RemainderInterface;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.CustomDialogModal;
import com.jalvivio.client.android.app.util.DialogClickListner;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Implements NetworkListener so every ApiService answer comes back to onResponse or onError keyed
 * by a tag string, RemainderInterface so the add-card bottom sheet can ask this activity to open
 * the month/year picker, and AlcoholAlertCall so outside code can reveal the alcohol banner.
 */
public class PlaceOrderActivity extends BaseActivity implements View.OnClickListener, NetworkListener, RemainderInterface, AlcoholAlertCall {

    private static final String TAG = "CSUserSession";
    //View
    RelativeLayout slideMenuLayout;
    ImageView slideMenuImageView, slideMenuHomeImageView;
    TextView slideMenuTitleTextView;
    private TextView noOfGuestTextView, noOfGuestValueTextView, orderNoteTextView, selectPaymentTypeTextView, googlePayTextView, addNewCardTextView, savedCardAlertMessageTextView, savedCardYesTextView, savedCardNoTextView, alocoholContentAlertTextView;
    TextView tipValueTextView, placeOrderTextView, cancelTextView, cashTotalTextView, cashTotalValueTextView, discountValueTextView, settingTextView, tipTitleTextView, addTipTextView, locationAlertTextView, storeNameTextView, streetBuildingTextView, countryZipTextView, otherInstructionTextView, locationAlertMessageTextView, orderContentsTextView, orderSummaryTextView, orderTypeValueTextView, orderTimeValueTextView, subTotalValueTextView, discountTitleTextView, deliveryEstimateTitleTextView, deliveryEstimateValueTextView, taxTitleTextView, estimateTotalTextView, orderTypeTitleTextView, taxValueTextView, estimateTotalValueTextView, orderTimeTitleTextView, subTotalTitleTextView, billingAddressTextView;
    LinearLayout orderDetailsContainerLinerLayout, cashTotalLinearLayout;
    RecyclerView placeOrderListView, placeOrderRecyclerView;
    RelativeLayout orderTypeLayout, orderTimeLayout, subTotalLayout, discountLayout, deliveryEstimateLayout, taxLayout, tipLayout, estimateTotalLayout, cashTotalValueContainerRelativeLayout, locationAlertLayout;
    private RelativeLayout noOfGuestLayout;
    //View for divider
    View placeOrderDividerView, orderTimeDividerView, subTotalDividerView, discountDividerView, deliveryEstimateDividerView, taxDividerView, tipDividerView, estimateTotalDividerView;
    private View cashTotalDividerView, noOfGuestDividerView, googlePayDividerView;
    //Main Layout
    FrameLayout locationAlertMainLayout;
    NestedScrollView nestedScrollView;
    private RecyclerView paymentOptionRecyclerView;
    PlaceOrderCardDetailAdapter placeOrderCardDetailAdapter;
    private BasketAdapter basketAdapter;
    LinearLayout billingAddressLayout;
    private LinearLayout cateringDetailsLayout, addNewCardLayout, googlePayLayout;
    Dialog gifDialog;
    LinearLayout layoutOrderProgressBar;
    private RelativeLayout savedCardAlertLayout;
    /**
     * Card suffixes grouped under a "Credit Card" header; filled only on credit card launches,
     * where the same suffix list also becomes savedCardList for the add-tip screen.
     */
    private LinkedHashMap<String, List<String>> childList;
    private List<String> headerList;
    private List<OptionGroup> optionList;
    private EditText orderNoteEditText;
    private ImageView googlePayImageView, addNewCardImageView;
    private PaymentOptionGridAdapter paymentOptionGridAdapter;
    private RecyclerView recyclerViewActiveTax;
    /**
     * Read from resources; together with isgifavailable it decides whether createProgressBar and
     * dismissProgressBar use the GIF dialog or a ProgressDialog.
     */
    boolean newDesignEnabled;
    boolean isSoldoutEnabledForOpendining;
    BottomSheetDialog addNewCardBottomSheet;
    //Default values
    boolean isMMEnabled = false;
    String first_name = "";
    String last_name = "";
    String phone = "";
    String email = "";
    String payment_type = "pip";
    /**
     * Tip amount as a decimal string, where empty or any zero means no tip. The default route
     * copies it from the basket in setUIValues, OD sets it from the add-tip result, and the submit
     * requests send it as the tip portion.
     */
    String tipValue = "";
    /**
     * Basket subtotal string saved by setUIValues and handed to AddTipActivity, so it is only
     * meaningful after the first basket has been drawn.
     */
    String subTotal = "";
    /**
     * Passed to AddTipActivity: "creditCard" on card launches, "Cash" for cash screen launches,
     * and on the default route either "cash" or the gift card label built in functionality.
     */
    String paymentType = "";
    /**
     * OD only: the tip that addTipFunctionality removed locally, subtracted from the basket total
     * by the next setUIValues and then reset to "0.0", so a redraw without a pending removal
     * subtracts nothing.
     */
    String tipRemoveValue = "0.0";
    private Accounts account;
    private boolean isNewCard;
    private Store store;
    private boolean isCreditCard;
    private String NewCreditCardDetails;
    private String OldCreditCardDetails;
    private CreateBasket basket;
    private List<BasketProduct> basketProductList;
    private CardDetailsActivity.CardInfo cardInfo;
    private GiftCardActivity.GiftCardInfo giftCradInfo;
    private boolean isOnlyCash;
    private boolean IsOnlyGift;
    private String screenType;
    /**
     * JSON arrays of billing accounts taken from launch extras; which of them is non-null decides
     * both the rows built in functionality and the request shape chosen in
     * basketSubmitMultipleRequest.
     */
    private String multiplePaymentDetails;
    private String SinglePaymentDetails;
    private String GiftCardDetails;
    private String multiplePaymentDetails2;
    private String giftCardSuffixValue = "";
    private String creditCardSuffixValue = "";
    int width;
    int height;
    private boolean isNewGiftCard;
    /**
     * On the default gift route totalBalance is the payable total, giftbalance the card balance
     * and creditCardBalance their difference; on OD card launches totalBalance is the amount shown
     * on the card row.
     */
    private double giftbalance,
            creditCardBalance,
            totalBalance;
    /**
     * Tip visibility switch: from catering config on the MM route, otherwise from the restaurant's
     * tip support when a restaurant is known.
     */
    boolean isTipEnabled;
    private String giftCardNumber;
    boolean isgifavailable;
    private ProgressDialog mProgressDialog;
    private static final String BASKET_ID = "BasketID";
    private static final String EMAIL_ID = "EmailId";
    private static final String STORE_ID = "StoreId";
    private static final String MOBILE_NUMBER = "MobileNumber";
    ApiService apiService;
    private boolean isBasketSubmitServiceCalled = false;
    private ODCards ODCardInfo;
    private Restaurant restaurant;
    private com.jalvivio.client.android.app.orderahead.helper.PreferencesManager myPref;
    public static final String STORE_ARG = "Store";
    public static final String IS_NEW_CARD_ARG = "IsNewCard";
    public static final String IS_CREDIT_CARD = "IsCreditCard";
    public static final String ACCOUNT_ARG = "Account";
    public static final String CARD_INFO_ARG = "CardInfo";
    public static final String GIFT_CARD_INFO_ARG = "GiftCardInfo";
    public static final String SCREEN_TYPE = "ScreenType";
    private static final String NEW_CREDIT_CARD_DETAILS_ARG = "NewCreditCardDetails";
    public static final String IS_NEW_GIFT_CARD = "IsNewGiftCard";
    public static final String GIFT_CARD_NUMBER = "GiftCardNumber";
    public static final String GIFT_CARD_PIN_NUMBER = "GiftCardPinNumber";
    public static final String GIFT_BALANCE_ARG = "giftBalance";
    public static final String BASKET_ARG = "basket";
    public static final String BASKET_PRODUCT = "basketproduct";
    public static final String CASH = "Cash";
    public static final String SAVE_ON_FILE = "saveonfile";
    public static final String EMAIL_ADDRESS = "emailaddress";
    public static final String CONTACT_NUMBER = "contactnumber";
    public static final String BILLING_METHOD = "billingmethod";
    public static final String BILLING_ACCOUNT_ID = "billingaccountid";
    public static final String CARD_NUMBER = "cardnumber";
    public static final String CVV = "cvv";
    public static final String ZIP = "zip";
    public static final String EXPIRY_YEAR = "expiryyear";
    public static final String EXPIRY_MONTH = "expirymonth";
    public static final String CREDIT_CARD_SUFFIX_VALUE = "creditCardSuffixValue";
    public static final String GIFT_CARD_SUFFIX_VALUE = "giftCardSuffixValue";
    public static final String AUTH_TOKEN = "authtoken";
    public static final String USER_TYPE = "usertype";
    public static final String AMOUNT = "amount";
    public static final String MULTIPLE_PAYMENT_DETAILS = "multiplePaymentDetails";
    public static final String FIRST_NAME = "firstname";
    public static final String LAST_NAME = "lastname";
    public static final String COUNTRY = "country";
    public static final String OD_CARD_TOKEN = "odCardToken";
    /**
     * Only permission results with this request code are handled in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 256;
    public static final String SUBMIT_ORDER_ARG = "SubmitOrderArg";
    public static final String PAYABLE_TOTAL = "payableTotal";
    /**
     * Kept from the default-route submit answer so that a location permission granted later can
     * still start tracking for that same order.
     */
    private SubmitOrder submitOrder;
    /**
     * Set before a tip removal started by home or back; whichever of the removal's answer, its
     * error or the no-tip shortcut runs next clears the flag and finishes the navigation.
     */
    boolean isHomePressed = false;
    boolean isBackPressed = false;
    /**
     * Payment rows drawn by PlaceOrderCardDetailAdapter, each a JSONObject with cardType,
     * cardNumber and amount. Code changes this list in place and notifies, except
     * updateCashInPaymentTypeList, which also sets a fresh adapter on it.
     */
    ArrayList<JSONObject> cardDetailsList = new ArrayList<>();
    /**
     * Static, so it holds the view found by whichever instance ran setInitializeViews last and can
     * be reached without an activity reference.
     */
    public static FrameLayout savedCardAlertMainLayout;
    /**
     * Capitalized order type set by setUIValues from the basket; the place order tap and the
     * elvetro checks compare it without regard to case.
     */
    private String deliveryMode = null;
    /**
     * Event bus subscriptions for elvetro trip events: the arrival, approach and monitoring ones
     * are reused while still live, and the complete-trip, registration and trip-start ones
     * unsubscribe themselves after their first answer.
     */
    private Subscription completeTripSubscription;
    private Subscription userArrivedAtSiteSubscription = null;
    private Subscription userApproachingSiteSubscription = null;
    private Subscription notifyMonitoringSessionUserSubscription = null;
    private Subscription registerTrackingIdSubscription;
    private Subscription startTripSubscription;
    String localCurbStoreCode = "";
    /**
     * Read once in onCreate; decides the user type sent with default-route submits and whether
     * names, email and phone come from signed-in prefs or the guest checkout prefs.
     */
    private boolean isSignedIn = false;
    /**
     * Names the OD call an authorization grant was requested for, so the get_auth_grant_tag answer
     * knows whether to submit the order, fetch the placed order's details or fetch the basket.
     */
    private String CURRENT_API_CALL = "";
    /**
     * Set when a failed grant has refreshed the token, so a grant that fails again shows its error
     * instead of refreshing once more. A grant's answer or the chain's error clears it.
     */
    private boolean isGrantRefreshed = false;
    /**
     * Token returned by the OD submit answer; the placed order details are fetched with it,
     * directly or after a fresh grant.
     */
    String tokenValue = "";
    /**
     * Country short name from geocoding the billing zip; it is added as country to new credit card
     * billing accounts and stays "" until a lookup answers.
     */
    private String ccCountryCode = "";
    /**
     * Zip of the last billing entry parsed by updatePaymentTypeList or updatePaymentODTypeList;
     * when non-empty the default route geocodes it before submitting.
     */
    String zipCode = null;
    public static final String REQUIRED_FIELD = "Required field";
    String deliveryAddress;
    String deliveryAddressLine;
    String deliveryZipCode;
    /**
     * Set when any OD basket product has alcohol content; this class only ever sets it to true, so
     * the banner keeps reappearing on later redraws once seen.
     */
    private boolean isAlcoholContentIteminOD = false;
    String itemSoldOutErrorMessage;
    /**
     * Static so setUIValues and updateCashInPaymentTypeList read it as
     * PlaceOrderActivity.isODEnabled; each onCreate rewrites it from resources.
     */
    public static boolean isODEnabled;

    /**
     * Card suffixes passed to AddTipActivity; empty unless a credit card launch replaced it with
     * its one-entry suffix list.
     */
    ArrayList<String> savedCardList = new ArrayList<>();

    /**
     * Launches checkout after a card was chosen on the default route. A new card sends its
     * CardInfo and its billing JSON, a saved card sends the Accounts entry and its billing JSON,
     * and in both cases a split's earlier parts go in MULTIPLE_PAYMENT_DETAILS only when non-null;
     * functionality reads the matching pair by IS_NEW_CARD_ARG.
     */
    public static void startFromCreditCardScreen(Context context, Store store, CardDetailsActivity.CardInfo cardInfo, boolean isNewCard, String giftCardSuffixValue, String creditCardSuffixValue, String NewCreditCardDetails, String multiplePaymentDetails, Accounts account, String OldCreditCardDetails) {
        Intent intent = new Intent(context, PlaceOrderActivity.class);
        intent.putExtra(STORE_ARG, store);
        intent.putExtra(IS_NEW_CARD_ARG, isNewCard);
        intent.putExtra(IS_CREDIT_CARD, true);
        intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
        intent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
        if (isNewCard) {
            intent.putExtra(CARD_INFO_ARG, cardInfo);
            intent.putExtra(NEW_CREDIT_CARD_DETAILS_ARG, NewCreditCardDetails);
            if (multiplePaymentDetails != null) {
                intent.putExtra(MULTIPLE_PAYMENT_DETAILS, multiplePaymentDetails);
            }
        } else {

            intent.putExtra(ACCOUNT_ARG, account);
            intent.putExtra("OldCreditCardDetails", OldCreditCardDetails);
            if (multiplePaymentDetails != null) {
                intent.putExtra(MULTIPLE_PAYMENT_DETAILS, multiplePaymentDetails);
            }
        }
        context.startActivity(intent);

    }

    /**
     * OD card launch: the ODCards object travels under CARD_INFO_ARG, where functionality reads it
     * back as ODCards, and the payable total becomes the amount on the card row; split details are
     * added only when non-empty.
     */
    public static void startFromCreditCardScreenOD(Context context, Store store, ODCards ODCardInfo, boolean isNewCard, String giftCardSuffixValue, double payableTotal, String multiplePaymentDetails, double giftbalance) {
        Intent intent = new Intent(context, PlaceOrderActivity.class);
        intent.putExtra(STORE_ARG, store);
        intent.putExtra(IS_NEW_CARD_ARG, isNewCard);
        intent.putExtra(IS_CREDIT_CARD, true);
        intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
        intent.putExtra(CARD_INFO_ARG, ODCardInfo);
        intent.putExtra(PAYABLE_TOTAL, payableTotal);
        intent.putExtra(GIFT_BALANCE_ARG, giftbalance);
        if (!TextUtils.isEmpty(multiplePaymentDetails)) {
            intent.putExtra(MULTIPLE_PAYMENT_DETAILS, multiplePaymentDetails);
        }
        context.startActivity(intent);
    }

    /**
     * Gift-only launch: IsOnlyGift makes functionality list GiftCardDetails, and IS_CREDIT_CARD
     * false sends it to the branch that reads the gift balance, card number and payable total.
     */
    public static void startFromGiftCardScreen(Context context, Store store, GiftCardActivity.GiftCardInfo giftCardInfo, String giftCardNumber, String giftCardSuffixValue, String creditCardSuffixValue, String giftCardDetails, double paybleTotal, double giftcardBalance, boolean isNewGiftCard, String giftCardPin) {
        Intent intent = new Intent(context, PlaceOrderActivity.class);
        intent.putExtra(PAYABLE_TOTAL, paybleTotal);
        intent.putExtra(STORE_ARG, store);
        intent.putExtra(IS_NEW_GIFT_CARD, isNewGiftCard);
        intent.putExtra(GIFT_CARD_INFO_ARG, giftCardInfo);
        intent.putExtra(IS_CREDIT_CARD, false);
        intent.putExtra(GIFT_BALANCE_ARG, giftcardBalance);
        intent.putExtra(GIFT_CARD_NUMBER, giftCardNumber);
        intent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
        intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
        intent.putExtra("IsOnlyGift", true);
        intent.putExtra("GiftCardDetails", giftCardDetails);
        intent.putExtra(GIFT_CARD_PIN_NUMBER, giftCardPin);
        context.startActivity(intent);
    }

    /**
     * Gift-only launch without balances or card number; the payable total is put in as a String
     * rather than a double.
     */
    public static void startFromPaymentOptionScreen(Context context, Store store, String paybleTotal, String giftCardDetails, String giftCardSuffixValue) {
        Intent intent = new Intent(context, PlaceOrderActivity.class);
        intent.putExtra(PAYABLE_TOTAL, paybleTotal);
        intent.putExtra(STORE_ARG, store);
        intent.putExtra(IS_CREDIT_CARD, false);
        intent.putExtra("IsOnlyGift", true);
        intent.putExtra("GiftCardDetails", giftCardDetails);
        intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
        context.startActivity(intent);
    }

    /**
     * Single payment launch: it sets both the Cash screen type and isOnlyCash, but no split
     * arrays, so the Cash branch in functionality adds nothing and the rows come from
     * SinglePaymentDetails alone.
     */
    public static void startFromSinglePaymentOptionScreen(Context context, Store store, String singlePaymentDetails, String giftCardSuffixValue) {
        Intent intent = new Intent(context, PlaceOrderActivity.class);
        intent.putExtra(STORE_ARG, store);
        intent.putExtra(SCREEN_TYPE, CASH);
        intent.putExtra("SinglePaymentDetails", singlePaymentDetails);
        intent.putExtra("isOnlyCash", true);
        intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
        context.startActivity(intent);
    }


    /**
     * Split payment launch: the first array is shown and sent first and the second is appended
     * after it, and basketSubmitMultipleRequest then gives the last part whatever the total
     * leaves.
     */
    public static void startFromMultiplePaymentOptionScreen(Context context, Store store, String multiplePaymentDetails, String multiplePaymentDetails2, String giftCardSuffixValue) {
        Intent intent = new Intent(context, PlaceOrderActivity.class);
        intent.putExtra(STORE_ARG, store);
        intent.putExtra(SCREEN_TYPE, CASH);
        intent.putExtra(MULTIPLE_PAYMENT_DETAILS, multiplePaymentDetails);
        intent.putExtra("multiplePaymentDetails2", multiplePaymentDetails2);
        intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);
        setTheme(R.style.AppCompatTheme);
        myPref = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(this);
        width = getWidth();
        height = getHeight();
        apiService = new ApiService(this, this, getClass().getSimpleName());

        // A null AppUtil.sPxAPI counts as signed out.
        isSignedIn = (AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn()) ? true : false;

        // functionality and both tip methods test isMMEnabled before isODEnabled, so with both on
        // the catering route is taken there.
        isMMEnabled = ApiProvider.getInstance().isMMProvider();
        isSoldoutEnabledForOpendining = getResources().getBoolean(R.bool.is_sold_out_enabled_for_open_dining);

        isODEnabled = getResources().getBoolean(R.bool.is_open_dining_enabled);
        // May be null; it feeds OD tip visibility, isTipEnabled and the elvetro site id.
        restaurant = getRestaurantObject();
        // Views are found first because sizing, listeners and fonts all use them, and
        // functionality needs the adapters created here.
        setInitializeViews();
        setDynamicValues();
        setOnClickListeners();
        changeFontType();

        updatedMenuVisibility();
        // Runs last, after the adapters exist, because it fills cardDetailsList and notifies the
        // card adapter.
        functionality();
    }

    //initialize the views
    private void setInitializeViews() {

        // These lists are created before the adapters below receive basketProductList and
        // cardDetailsList; later code clears and refills those same list objects and calls
        // notifyDataSetChanged instead of replacing them.
        optionList = new ArrayList<OptionGroup>();
        headerList = new ArrayList<String>();
        childList = new LinkedHashMap<String, List<String>>();
        basketProductList = new ArrayList<>();
        slideMenuLayout = findViewById(R.id.slideMenuLayout);
        slideMenuImageView = findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = findViewById(R.id.slideMenuHomeImageView);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        orderSummaryTextView = findViewById(R.id.orderSummaryTextView);
        orderTypeLayout = findViewById(R.id.orderTypeLayout);
        orderTypeTitleTextView = findViewById(R.id.orderTypeTitleTextView);
        orderTypeValueTextView = findViewById(R.id.orderTypeValueTextView);
        billingAddressLayout = findViewById(R.id.billingAddressLayout);
        billingAddressTextView = findViewById(R.id.billingAddressTextView);
        streetBuildingTextView = findViewById(R.id.streetBuildingTextView);
        countryZipTextView = findViewById(R.id.countryZipTextView);
        otherInstructionTextView = findViewById(R.id.otherInstructionTextView);
        placeOrderDividerView = findViewById(R.id.placeOrderDividerView);
        orderTimeLayout = findViewById(R.id.orderTimeLayout);
        orderTimeTitleTextView = findViewById(R.id.orderTimeTitleTextView);
        orderTimeValueTextView = findViewById(R.id.orderTimeValueTextView);
        orderTimeDividerView = findViewById(R.id.orderTimeDividerView);
        subTotalLayout = findViewById(R.id.subTotalLayout);
        subTotalTitleTextView = findViewById(R.id.subTotalTitleTextView);
        subTotalValueTextView = findViewById(R.id.subTotalValueTextView);
        subTotalDividerView = findViewById(R.id.subTotalDividerView);
        discountLayout = findViewById(R.id.discountLayout);
        discountTitleTextView = findViewById(R.id.discountTitleTextView);
        discountValueTextView = findViewById(R.id.discountValueTextView);
        discountDividerView = findViewById(R.id.discountDividerView);
        deliveryEstimateLayout = findViewById(R.id.deliveryEstimateLayout);
        deliveryEstimateTitleTextView = findViewById(R.id.deliveryEstimateTitleTextView);
        deliveryEstimateValueTextView = findViewById(R.id.deliveryEstimateValueTextView);
        deliveryEstimateDividerView = findViewById(R.id.deliveryEstimateDividerView);
        taxLayout = findViewById(R.id.taxLayout);
        taxTitleTextView = findViewById(R.id.taxTitleTextView);
        taxValueTextView = findViewById(R.id.taxValueTextView);
        taxDividerView = findViewById(R.id.taxDividerView);
        tipLayout = findViewById(R.id.tipLayout);
        tipTitleTextView = findViewById(R.id.tipTitleTextView);
        tipValueTextView = findViewById(R.id.tipValueTextView);
        addTipTextView = findViewById(R.id.addTipTextView);
        tipDividerView = findViewById(R.id.tipDividerView);
        estimateTotalLayout = findViewById(R.id.estimateTotalLayout);
        estimateTotalTextView = findViewById(R.id.estimateTotalTextView);
        estimateTotalValueTextView = findViewById(R.id.estimateTotalValueTextView);
        estimateTotalDividerView = findViewById(R.id.estimateTotalDividerView);
        placeOrderListView = findViewById(R.id.placeOrderListView);
        orderContentsTextView = findViewById(R.id.orderContentsTextView);
        placeOrderRecyclerView = findViewById(R.id.placeOrderRecyclerView);
        placeOrderTextView = findViewById(R.id.placeOrderTextView);
        storeNameTextView = findViewById(R.id.storeNameTextView);
        orderDetailsContainerLinerLayout = findViewById(R.id.orderDetailsContainerLinerLayout);
        cashTotalLinearLayout = findViewById(R.id.cashTotalLinearLayout);
        cashTotalTextView = findViewById(R.id.cashTotalTextView);
        cashTotalValueTextView = findViewById(R.id.cashTotalValueTextView);
        cashTotalValueContainerRelativeLayout = findViewById(R.id.cashTotalValueContainerRelativeLayout);
        alocoholContentAlertTextView = findViewById(R.id.alocoholContentAlertTextView);


        //location
        locationAlertMainLayout = (FrameLayout) findViewById(R.id.locationAlertMainLayout);
        locationAlertLayout = (RelativeLayout) findViewById(R.id.locationAlertLayout);
        locationAlertTextView = (TextView) findViewById(R.id.locationAlertTextView);
        locationAlertMessageTextView = (TextView) findViewById(R.id.locationAlertMessageTextView);
        settingTextView = (TextView) findViewById(R.id.settingTextView);
        cancelTextView = (TextView) findViewById(R.id.cancelTextView);

        //Catering in place order Layout
        noOfGuestLayout = findViewById(R.id.noOfGuestLayout);
        noOfGuestTextView = findViewById(R.id.noOfGuestTextView);
        noOfGuestValueTextView = findViewById(R.id.noOfGuestValueTextView);
        noOfGuestDividerView = findViewById(R.id.noOfGuestDividerView);

        cateringDetailsLayout = findViewById(R.id.cateringDetailsLayout);
        orderNoteTextView = findViewById(R.id.orderNoteTextView);
        orderNoteEditText = findViewById(R.id.orderNoteEditText);
        selectPaymentTypeTextView = findViewById(R.id.selectPaymentTypeTextView);
        googlePayLayout = findViewById(R.id.googlePayLayout);
        googlePayImageView = findViewById(R.id.googlePayImageView);
        googlePayTextView = findViewById(R.id.googlePayTextView);
        googlePayDividerView = findViewById(R.id.googlePayDividerView);
        paymentOptionRecyclerView = findViewById(R.id.paymentOptionRecyclerView);
        addNewCardLayout = findViewById(R.id.addNewCardLayout);
        addNewCardImageView = findViewById(R.id.addNewCardImageView);
        addNewCardTextView = findViewById(R.id.addNewCardTextView);

        savedCardAlertMainLayout = findViewById(R.id.savedCardAlertMainLayout);
        savedCardAlertLayout = findViewById(R.id.savedCardAlertLayout);
        savedCardAlertMessageTextView = findViewById(R.id.savedCardAlertMessageTextView);
        savedCardYesTextView = findViewById(R.id.savedCardYesTextView);
        savedCardNoTextView = findViewById(R.id.savedCardNoTextView);
        recyclerViewActiveTax = findViewById(R.id.recyclerViewActiveTax);

        slideMenuTitleTextView.setText(getString(R.string.place_order_title_text));

        // The card adapter is given the same cardDetailsList object that functionality and the
        // payment list methods fill later.
        placeOrderCardDetailAdapter = new PlaceOrderCardDetailAdapter(this, width, height, cardDetailsList);
        placeOrderListView.setLayoutManager(new LinearLayoutManager(this));
        placeOrderListView.setAdapter(placeOrderCardDetailAdapter);


        basketAdapter = new BasketAdapter(this, basketProductList, false, width, height, PlaceOrderActivity.class.getSimpleName());
        placeOrderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        placeOrderRecyclerView.setAdapter(basketAdapter);
        // Nested scrolling is off so the product list scrolls with the NestedScrollView instead of
        // on its own.
        placeOrderRecyclerView.setNestedScrollingEnabled(false);

        isgifavailable = AppUtil.isGifAvaialble(this);
        newDesignEnabled = getResources().getBoolean(R.bool.is_design1_enabled);
        // Built up front so createProgressBar can show it at once when the GIF design applies.
        gifDialog = AppUtil.showValidSelectionDialog(this);
        layoutOrderProgressBar = findViewById(R.id.layoutOrderProgressBar);

    }

    private void setDynamicValues() {

        // Every size here is a fraction of the screen size read in onCreate, truncated by the int
        // cast: with height 2000 and width 1080 the top bar is 179 px high, the side margin 66 px
        // and the home icon 93 px square.
        int slideMenuLayoutHeight = (int) (height * 0.0899);
        int slideMenuLayoutMarginLR = (int) (width * 0.0617);
        int slideMenuLayoutHomeImageSize = (int) (width * 0.0864);

        int orderSummaryMarginTB = (int) (height * 0.0149);
        int orderSummarySubviewsMargin = (int) (height * 0.0149);
        int placeOrderTextViewHeight = (int) (height * 0.085);
        int addTipTextViewHeight = (int) (height * 0.04);
        int locationAlertMainLayoutMarginLR = (int) (width * 0.0741);
        int locationAlertMargin = (int) (width * 0.0494);
        int locationAlertlayoutHeight = (int) (height * 0.276);
        int placeOrderMNInsideViewMargin = (int) (width * 0.0185);
        int orderNoteEditTextHeight = (int) (height * 0.2239);
        int orderNoteEditTextBottomPadding = (int) (height * 0.07);
        int addNewCardImageSize = (int) (width * 0.0494);

        int savedCardAlertMarginLR = (int) (width * 0.0988);
        int savedCardAlertTVInsideViewMargin = (int) (width * 0.0988);
        int savedCardAlertTVHeightWidth = (int) (width * 0.1481);
        int savedCardAlertTVInternalVerticalMargin = (int) (height * 0.0149);
        int savedCardAlertTVBottomMargin = (int) (height * 0.0224);


        //Slide menu layout
        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = slideMenuLayoutHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);

        LinearLayout.LayoutParams slideMenuLayoutHomeImageParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuLayoutHomeImageParams.setMargins(slideMenuLayoutMarginLR, 0, slideMenuLayoutMarginLR, 0);
        slideMenuLayoutHomeImageParams.width = slideMenuLayoutHomeImageSize;
        slideMenuLayoutHomeImageParams.height = slideMenuLayoutHomeImageSize;
        slideMenuHomeImageView.setLayoutParams(slideMenuLayoutHomeImageParams);

        //Order summary View
        RelativeLayout.LayoutParams orderSummaryScrollViewParams = (RelativeLayout.LayoutParams) nestedScrollView.getLayoutParams();
        orderSummaryScrollViewParams.setMargins(slideMenuLayoutMarginLR, 0, slideMenuLayoutMarginLR, 0);
        nestedScrollView.setLayoutParams(orderSummaryScrollViewParams);

        LinearLayout.LayoutParams orderTypeLayoutParams = (LinearLayout.LayoutParams) orderTypeLayout.getLayoutParams();
        orderTypeLayoutParams.setMargins(0, orderSummaryMarginTB, 0, orderSummaryMarginTB);
        orderTypeLayout.setLayoutParams(orderTypeLayoutParams);

        LinearLayout.LayoutParams billingAddressLayoutParams = (LinearLayout.LayoutParams) billingAddressLayout.getLayoutParams();
        billingAddressLayoutParams.setMargins(0, 0, 0, orderSummaryMarginTB);
        billingAddressLayout.setLayoutParams(billingAddressLayoutParams);

        LinearLayout.LayoutParams orderTimeLayoutParams = (LinearLayout.LayoutParams) orderTimeLayout.getLayoutParams();
        orderTimeLayoutParams.setMargins(0, orderSummaryMarginTB, 0, orderSummaryMarginTB);
        orderTimeLayout.setLayoutParams(orderTimeLayoutParams);

        LinearLayout.LayoutParams subTotalLayoutParams = (LinearLayout.LayoutParams) subTotalLayout.getLayoutParams();
        subTotalLayoutParams.setMargins(0, orderSummaryMarginTB, 0, orderSummaryMarginTB);
        subTotalLayout.setLayoutParams(subTotalLayoutParams);

        LinearLayout.LayoutParams discountLayoutParams = (LinearLayout.LayoutParams) discountLayout.getLayoutParams();
        discountLayoutParams.setMargins(0, orderSummaryMarginTB, 0, orderSummaryMarginTB);
        discountLayout.setLayoutParams(discountLayoutParams);

        LinearLayout.LayoutParams deliveryEstimateLayoutParams = (LinearLayout.LayoutParams) deliveryEstimateLayout.getLayoutParams();
        deliveryEstimateLayoutParams.setMargins(0, orderSummaryMarginTB, 0, orderSummaryMarginTB);
        deliveryEstimateLayout.setLayoutParams(deliveryEstimateLayoutParams);

        LinearLayout.LayoutParams taxLayoutParams = (LinearLayout.LayoutParams) taxLayout.getLayoutParams();
        taxLayoutParams.setMargins(0, orderSummaryMarginTB, 0, orderSummaryMarginTB);
        taxLayout.setLayoutParams(taxLayoutParams);

        LinearLayout.LayoutParams tipLayoutParams = (LinearLayout.LayoutParams) tipLayout.getLayoutParams();
        tipLayoutParams.setMargins(0, orderSummaryMarginTB, 0, orderSummaryMarginTB);
        tipLayout.setLayoutParams(tipLayoutParams);

        LinearLayout.LayoutParams estimateTotalLayoutParams = (LinearLayout.LayoutParams) estimateTotalLayout.getLayoutParams();
        estimateTotalLayoutParams.setMargins(0, orderSummaryMarginTB, 0, orderSummaryMarginTB);
        estimateTotalLayout.setLayoutParams(estimateTotalLayoutParams);

        LinearLayout.LayoutParams orderContentTextViewParams = (LinearLayout.LayoutParams) orderContentsTextView.getLayoutParams();
        orderContentTextViewParams.setMargins(0, orderSummaryMarginTB, 0, orderSummaryMarginTB);
        orderContentsTextView.setLayoutParams(orderContentTextViewParams);

        RelativeLayout.LayoutParams tipAddParams = (RelativeLayout.LayoutParams) tipValueTextView.getLayoutParams();
        // Twice the inside margin on both sides: with width 1080 that is 2 × 19 = 38 px around the
        // tip value.
        tipAddParams.setMargins(2 * placeOrderMNInsideViewMargin, 0, 2 * placeOrderMNInsideViewMargin, 0);
        tipValueTextView.setLayoutParams(tipAddParams);

        RelativeLayout.LayoutParams addTipParams = (RelativeLayout.LayoutParams) addTipTextView.getLayoutParams();
        addTipParams.height = addTipTextViewHeight;
        addTipTextView.setLayoutParams(addTipParams);
        addTipTextView.setPadding(placeOrderMNInsideViewMargin, 0, placeOrderMNInsideViewMargin, 0);

        RelativeLayout.LayoutParams placeOrderParams = (RelativeLayout.LayoutParams) placeOrderTextView.getLayoutParams();
        placeOrderParams.height = placeOrderTextViewHeight;
        placeOrderTextView.setLayoutParams(placeOrderParams);

        LinearLayout.LayoutParams cashTotalValueContainerRelativeLayoutParams = (LinearLayout.LayoutParams) cashTotalValueContainerRelativeLayout.getLayoutParams();
        cashTotalValueContainerRelativeLayoutParams.setMargins(0, orderSummarySubviewsMargin, 0, orderSummarySubviewsMargin);
        cashTotalValueContainerRelativeLayout.setLayoutParams(cashTotalValueContainerRelativeLayoutParams);

        LinearLayout.LayoutParams placeOrderListViewParams = (LinearLayout.LayoutParams) placeOrderListView.getLayoutParams();
        placeOrderListViewParams.setMargins(0, orderSummarySubviewsMargin, 0, 0);
        placeOrderListView.setLayoutParams(placeOrderListViewParams);

        //Location alert
        RelativeLayout.LayoutParams locationAlertMainLayoutLayoutParams = (RelativeLayout.LayoutParams) locationAlertMainLayout.getLayoutParams();
        locationAlertMainLayoutLayoutParams.setMargins(locationAlertMainLayoutMarginLR, orderSummarySubviewsMargin, locationAlertMainLayoutMarginLR, orderSummarySubviewsMargin);
        locationAlertMainLayout.setLayoutParams(locationAlertMainLayoutLayoutParams);

        FrameLayout.LayoutParams locationAlertLayoutParams = (FrameLayout.LayoutParams) locationAlertLayout.getLayoutParams();
        locationAlertLayoutParams.height = locationAlertlayoutHeight;
        locationAlertLayoutParams.setMargins(locationAlertMargin, 2 * orderSummarySubviewsMargin, locationAlertMargin, 2 * orderSummarySubviewsMargin);
        locationAlertLayout.setLayoutParams(locationAlertLayoutParams);

        RelativeLayout.LayoutParams locationAlertTextViewParams = (RelativeLayout.LayoutParams) locationAlertTextView.getLayoutParams();
        locationAlertTextViewParams.setMargins(0, 2 * (int) (height * 0.0120), locationAlertMargin, (int) (height * 0.0120));
        locationAlertTextView.setLayoutParams(locationAlertTextViewParams);

        RelativeLayout.LayoutParams locationAlertMessageTextViewParams = (RelativeLayout.LayoutParams) locationAlertMessageTextView.getLayoutParams();
        locationAlertMessageTextViewParams.setMargins(locationAlertMargin, 0, locationAlertMargin, orderSummarySubviewsMargin);
        locationAlertMessageTextView.setLayoutParams(locationAlertMessageTextViewParams);

        RelativeLayout.LayoutParams settingTextViewParams = (RelativeLayout.LayoutParams) settingTextView.getLayoutParams();
        settingTextViewParams.setMargins(locationAlertMargin, orderSummarySubviewsMargin, 3 * locationAlertMargin, 2 * orderSummarySubviewsMargin);
        int settingTextViewParamsHeight, settingTextViewParamsWidth;
        // The settings button is 20.5% of the width and 8% of the height, e.g. 221 by 160 px; the
        // cancel button copies both values so the two alert buttons match.
        settingTextViewParams.width = settingTextViewParamsWidth = (int) (width * 0.205);
        settingTextViewParams.height = settingTextViewParamsHeight = (int) (height * 0.0800);
        settingTextView.setLayoutParams(settingTextViewParams);
        settingTextView.setPadding(0, (int) (height * 0.0109 / 2), 0, (int) (height * 0.0109 / 2));

        RelativeLayout.LayoutParams cancelTextViewParams = (RelativeLayout.LayoutParams) cancelTextView.getLayoutParams();
        cancelTextViewParams.setMargins(3 * locationAlertMargin, orderSummarySubviewsMargin, locationAlertMargin, 2 * orderSummarySubviewsMargin);
        cancelTextViewParams.width = settingTextViewParamsWidth;
        cancelTextViewParams.height = settingTextViewParamsHeight;
        cancelTextView.setLayoutParams(cancelTextViewParams);
        cancelTextView.setPadding(0, (int) (height * 0.0109 / 2), 0, (int) (height * 0.0109 / 2));

        // Only the catering route gets the extra bottom margin under the store name.
        if (isMMEnabled) {
            LinearLayout.LayoutParams storeNameTextViewParams = (LinearLayout.LayoutParams) storeNameTextView.getLayoutParams();
            storeNameTextViewParams.setMargins(0, 0, 0, orderSummaryMarginTB);
            storeNameTextView.setLayoutParams(storeNameTextViewParams);
        }

        //Catering order summary Layout.
        LinearLayout.LayoutParams noOfGuestLayoutParams = (LinearLayout.LayoutParams) noOfGuestLayout.getLayoutParams();
        noOfGuestLayoutParams.setMargins(0, orderSummaryMarginTB, 0, orderSummaryMarginTB);
        noOfGuestLayout.setLayoutParams(noOfGuestLayoutParams);

        LinearLayout.LayoutParams orderNoteTextViewParams = (LinearLayout.LayoutParams) orderNoteTextView.getLayoutParams();
        orderNoteTextViewParams.setMargins(0, orderSummaryMarginTB, 0, orderSummaryMarginTB);
        orderNoteTextView.setLayoutParams(orderNoteTextViewParams);

        LinearLayout.LayoutParams orderNoteEditTextParams = (LinearLayout.LayoutParams) orderNoteEditText.getLayoutParams();
        orderNoteEditTextParams.setMargins(0, orderSummaryMarginTB, 0, orderSummaryMarginTB);
        orderNoteEditTextParams.height = orderNoteEditTextHeight;
        orderNoteEditText.setLayoutParams(orderNoteEditTextParams);
        // Half the side margin left and right, and half of 7% of the height at the bottom, e.g. 70
        // px with height 2000.
        orderNoteEditText.setPadding(slideMenuLayoutMarginLR / 2, orderSummaryMarginTB, slideMenuLayoutMarginLR / 2, orderNoteEditTextBottomPadding / 2);

        LinearLayout.LayoutParams selectPaymentTypeTextViewParams = (LinearLayout.LayoutParams) selectPaymentTypeTextView.getLayoutParams();
        selectPaymentTypeTextViewParams.setMargins(0, orderSummaryMarginTB, 0, orderSummaryMarginTB);
        selectPaymentTypeTextView.setLayoutParams(selectPaymentTypeTextViewParams);

        LinearLayout.LayoutParams googlePayLayoutLayoutParams = (LinearLayout.LayoutParams) googlePayLayout.getLayoutParams();
        googlePayLayoutLayoutParams.setMargins(0, 0, 0, orderSummaryMarginTB / 2);
        googlePayLayout.setLayoutParams(googlePayLayoutLayoutParams);

        LinearLayout.LayoutParams googlePayImageViewParams = (LinearLayout.LayoutParams) googlePayImageView.getLayoutParams();
        googlePayImageViewParams.width = slideMenuLayoutHomeImageSize;
        googlePayImageViewParams.height = slideMenuLayoutHomeImageSize;
        googlePayImageView.setLayoutParams(googlePayImageViewParams);

        LinearLayout.LayoutParams googlePayTextViewLayoutParams = (LinearLayout.LayoutParams) googlePayTextView.getLayoutParams();
        googlePayTextViewLayoutParams.setMargins(slideMenuLayoutMarginLR / 2, 0, slideMenuLayoutMarginLR, 0);
        googlePayTextView.setLayoutParams(googlePayTextViewLayoutParams);

        LinearLayout.LayoutParams addNewCardLayoutParams = (LinearLayout.LayoutParams) addNewCardLayout.getLayoutParams();
        addNewCardLayoutParams.setMargins(0, orderSummaryMarginTB, 0, orderSummaryMarginTB);
        addNewCardLayout.setLayoutParams(addNewCardLayoutParams);

        LinearLayout.LayoutParams addNewCardImageViewParams = (LinearLayout.LayoutParams) addNewCardImageView.getLayoutParams();
        addNewCardImageViewParams.width = addNewCardImageViewParams.height = addNewCardImageSize;
        addNewCardImageView.setLayoutParams(addNewCardImageViewParams);

        LinearLayout.LayoutParams addNewCardTextViewLayoutParams = (LinearLayout.LayoutParams) addNewCardTextView.getLayoutParams();
        addNewCardTextViewLayoutParams.setMargins(slideMenuLayoutMarginLR / 2, 0, slideMenuLayoutMarginLR, 0);
        addNewCardTextView.setLayoutParams(addNewCardTextViewLayoutParams);


        FrameLayout.LayoutParams savedCardAlertLayoutParams = (FrameLayout.LayoutParams) savedCardAlertLayout.getLayoutParams();
        savedCardAlertLayoutParams.setMargins(savedCardAlertMarginLR, 0, savedCardAlertMarginLR, 0);
        savedCardAlertLayout.setLayoutParams(savedCardAlertLayoutParams);
        savedCardAlertLayout.setPadding(slideMenuLayoutMarginLR * 2, 0, slideMenuLayoutMarginLR * 2, 0);

        RelativeLayout.LayoutParams savedCardAlertMessageTextViewParams = (RelativeLayout.LayoutParams) savedCardAlertMessageTextView.getLayoutParams();
        savedCardAlertMessageTextViewParams.setMargins(0, 2 * savedCardAlertTVInternalVerticalMargin, 0, 0);
        savedCardAlertMessageTextView.setLayoutParams(savedCardAlertMessageTextViewParams);
        savedCardAlertMessageTextView.setText("Are you sure you want pay ending in " + "4111" + "?");

        RelativeLayout.LayoutParams savedCardYesTextViewParams = (RelativeLayout.LayoutParams) savedCardYesTextView.getLayoutParams();
        savedCardYesTextViewParams.setMargins(savedCardAlertTVInsideViewMargin, 2 * savedCardAlertTVInternalVerticalMargin, 0, savedCardAlertTVBottomMargin);
        savedCardYesTextViewParams.width = savedCardAlertTVHeightWidth;
        savedCardYesTextView.setLayoutParams(savedCardYesTextViewParams);
        savedCardYesTextView.setPadding(0, (int) (height * 0.0109), 0, (int) (height * 0.0109));

        RelativeLayout.LayoutParams savedCardNoTextViewParams = (RelativeLayout.LayoutParams) savedCardNoTextView.getLayoutParams();
        savedCardNoTextViewParams.setMargins(0, 2 * savedCardAlertTVInternalVerticalMargin, savedCardAlertTVInsideViewMargin, savedCardAlertTVBottomMargin);
        savedCardNoTextViewParams.width = savedCardAlertTVHeightWidth;
        savedCardNoTextView.setLayoutParams(savedCardNoTextViewParams);
        savedCardNoTextView.setPadding(0, (int) (height * 0.0109), 0, (int) (height * 0.0109));
    }

    //set the click listener for views
    private void setOnClickListeners() {
        // Every listener is this activity, and onClick tells the views apart by id.
        slideMenuImageView.setOnClickListener(this);
        slideMenuHomeImageView.setOnClickListener(this);

        addTipTextView.setOnClickListener(this);
        placeOrderTextView.setOnClickListener(this);
        //location
        settingTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        googlePayLayout.setOnClickListener(this);
        addNewCardLayout.setOnClickListener(this);
        savedCardYesTextView.setOnClickListener(this);
        savedCardNoTextView.setOnClickListener(this);
        alocoholContentAlertTextView.setOnClickListener(this);
    }

    public void setEventTracking(String action, String label) {

        // Null action and label fall back to "clicked" and "label" before the event is passed to
        // the analytics helper along with the fixed value 3.
        if (action == null)
            action = "clicked";
        if (label == null)
            label = "label";
        AppUtil.setGoogleAnalyticsEventTracking(this, 3, action, label);
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        if (viewId == R.id.slideMenuImageView) {
            onBackPressed();
        } else if (viewId == R.id.slideMenuHomeImageView) {
            // Home goes through the same tip removal as back: with no tip it leaves at once,
            // otherwise when the removal answers or fails.
            isHomePressed = true;
            makeRemoveTipRequest();
        } else if (viewId == R.id.addTipTextView) {
            addTipFunctionality();
        } else if (viewId == R.id.placeOrderTextView) {
            // Tracked with the button's current text as label before any check, so taps without
            // network are counted too.
            setEventTracking(getResources().getString(com.jalvivio.client.android.app.R.string.place_order_action), placeOrderTextView.getText().toString());
            if (Utils.isNetworkAvailable(this)) {
                // Only the default route checks location here, and only for elvetro orders with a
                // elvetro tracking flag on. GPS off shows the in-screen alert; a missing location
                // permission ends the tap without submitting.
                if (!isODEnabled && deliveryMode.equalsIgnoreCase("elvetro") && (getResources().getBoolean(R.bool.olo_arrive_sdk_elvetro_tracking_enable) || getResources().getBoolean(R.bool.olo_flybuy_elvetro_tracking_enable))) {
                    //Show location alert for arrive popup
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        locationAlertMainLayout.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        if (!Utils.isLocationPermissionsEnabled(this)) {
                            return;
                        }
                    }
                }

                // Catering and OD submit at once; the default route first geocodes the billing zip
                // so a new card can carry its country, and both the geocode answer and its error
                // continue to basketSubmitMultipleRequest.
                if (isMMEnabled || isODEnabled) {
                    basketSubmitMultipleRequest();
                } else {
                    if (!TextUtils.isEmpty(zipCode)) {
                        String mapKey = getResources().getString(R.string.mapkey);
                        createProgressBar();
                        apiService.makeGooglePlaceGeocodeRequest(zipCode, mapKey);
                    } else
                        basketSubmitMultipleRequest();
                }

            } else {
                Utils.showInternetConnectionAlertMsg(this);
            }
        } else if (viewId == R.id.settingTextView) {
            // The alert is hidden before opening location settings, so coming back shows no stale
            // alert and a new tap rechecks GPS.
            locationAlertMainLayout.setVisibility(View.GONE);
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } else if (viewId == R.id.cancelTextView) {
            locationAlertMainLayout.setVisibility(View.GONE);
        } else if (viewId == R.id.googlePayLayout) {
            Utils.showDevelopmentInProgressMsg(this);
        } else if (viewId == R.id.addNewCardLayout) {
            // A new bottom sheet is built on every tap, with this activity passed both as context
            // and as the callback.
            addNewCardBottomSheet = new AddNewCardBottomSheet().addNewCardBottomSheet(this, width, height, this);
            addNewCardBottomSheet.show();
        } else if (viewId == R.id.savedCardYesTextView) {
            Utils.showDevelopmentInProgressMsg(this);
            savedCardAlertMainLayout.setVisibility(View.GONE);
        } else if (viewId == R.id.savedCardNoTextView) {
            savedCardAlertMainLayout.setVisibility(View.GONE);
        } else if (viewId == R.id.alocoholContentAlertTextView) {
            // The banner only leads to the full alcohol dialog, so it is hidden first.
            alocoholContentAlertTextView.setVisibility(View.GONE);
            Utils.showAlcoholContentdialog(this);
        }
    }

    /**
     * Asks for a curb store code, saves it under "CurbCode", then submits. For elvetro orders the
     * dialog stays open while GPS is off or location permission is missing.
     */
    private void showInputDialog_customize() {

        // inflate the custom message view
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View dialogView = layoutInflaterAndroid.inflate(com.jalvivio.client.android.app.R.layout.mail_cutomize_message, null);

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault));
        alertDialogBuilderUserInput.setView(dialogView);
        alertDialogBuilderUserInput.setCancelable(false);
        final EditText curbCodeEditText = dialogView.findViewById(com.jalvivio.client.android.app.R.id.edit_custommsg);
        TextView firstMessageTextView = dialogView.findViewById(com.jalvivio.client.android.app.R.id.textView);
        TextView secondMessageTextView = dialogView.findViewById(com.jalvivio.client.android.app.R.id.textView1);
        firstMessageTextView.setVisibility(View.GONE);
        secondMessageTextView.setVisibility(View.GONE);


        final AlertDialog alert = alertDialogBuilderUserInput.create();
        alert.show();

        Button yes = dialogView.findViewById(com.jalvivio.client.android.app.R.id.btn_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localCurbStoreCode = curbCodeEditText.getText().toString();
                myPref.setStringValue("CurbCode", localCurbStoreCode);
                if (deliveryMode.equalsIgnoreCase("elvetro")) {
                    //Show location alert for arrive popup
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        locationAlertMainLayout.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        if (!Utils.isLocationPermissionsEnabled(PlaceOrderActivity.this)) {
                            return;
                        }
                    }
                }
                basketSubmitMultipleRequest();
                alert.cancel();
            }
        });
        // set negative button: Cancel
        Button no = dialogView.findViewById(com.jalvivio.client.android.app.R.id.btn_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
    }


    /**
     * method to open the add tip screen or to remove an added tip
     */
    private void addTipFunctionality() {

        //checking the tip value to open the add tip screen
        if (TextUtils.isEmpty(tipValue) || Double.parseDouble(tipValue) == 0) {

            // Reached when no tip is set: tipValue is empty or any zero ("0", "0.0", "0.00").
            // Any other amount takes the removal branch below.
            Log.d(TAG, " Add tip payment type: " + Utils.getSelectedGiftCardAmount());

            //open the add tip screen, if no tip have been added before
            Intent addTipIntent = new Intent(this, AddTipActivity.class);
            // Request code 321 ties this launch to onActivityResult; subtotal, saved card suffixes
            // and payment type let AddTipActivity show the tip against the current payment choice.
            addTipIntent.putExtra("subTotal", subTotal);
            addTipIntent.putExtra("savedCardList", savedCardList);
            addTipIntent.putExtra("paymentType", paymentType);
            startActivityForResult(addTipIntent, 321);

        } else {

            // Removal needs the network on every route, even OD, where it only changes local
            // values.
            if (Utils.isNetworkAvailable(this)) {

                //removing the tip since it have been added before
                if (isMMEnabled) {

                    // do the tip deletion in catering
                    createProgressBar();
                    // send empty tip value in catering
                    String cateringRequestData = myPref.getStringValue("catering_item_request");
                    // Catering removal resends the saved catering item request with gratuity "0.0"
                    // as a delete-item call; its answer arrives as delete_basket_item_tag and
                    // addProductResponse redraws from the returned basket.
                    if (cateringRequestData != null && !cateringRequestData.isEmpty()) {

                        JSONObject deletionRequestParameter = null;
                        try {
                            deletionRequestParameter = new JSONObject(cateringRequestData);
                            deletionRequestParameter.put("gratuity", "0.0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        apiService.makeDeleteItemFromBasketRequest(getBasketId(), deletionRequestParameter);
                    }

                } else if (isODEnabled) {

                    // OD keeps the tip only in the local basket: the amount moves to
                    // tipRemoveValue, the tip becomes "0" and setUIValues takes it off the total,
                    // e.g. 23.00 with a 3.00 tip drops back to 20.00.
                    if (Double.parseDouble(basket.getTip()) > 0) {
                        tipRemoveValue = basket.getTip();
                        basket.setTip("0");
                        tipValue = "0";
                        // With tip_applied false the payment row methods add rows only while
                        // payment_type_selected is still set.
                        myPref.setBooleanValue("tip_applied", false);
                        setUIValues(basket);

                    } else {
                        // A non-zero tipValue with no tip on the basket opens the add-tip screen,
                        // as the empty tip case does.
                        Log.d(TAG, " Add tip payment type: " + Utils.getSelectedGiftCardAmount());

                        //open the add tip screen, if no tip have been added before
                        Intent addTipIntent = new Intent(this, AddTipActivity.class);
                        addTipIntent.putExtra("subTotal", subTotal);
                        addTipIntent.putExtra("savedCardList", savedCardList);
                        addTipIntent.putExtra("paymentType", paymentType);
                        startActivityForResult(addTipIntent, 321);
                    }

                } else {

                    // removing tip in LOOP routes

                    createProgressBar();
                    // The default route removes the tip by setting it to 0.0 on the server; the
                    // add_tip_tag answer is drawn by getAddTipResponse, or ends the pending back
                    // or home.
                    String basketId = myPref.getStringValue(BASKET_ID);
                    JSONObject removeTipRequestParam = new JSONObject();

                    try {
                        removeTipRequestParam.put("amount", "0.0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    apiService.makeAddTipRequest(basketId, removeTipRequestParam);
                }

            } else
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Callback method called once the tip amount is selected in add tip screen
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        intent data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The default route needs nothing here: onResume runs after this result and refetches the
        // basket, whose redraw reads the tip from it.
        super.onActivityResult(requestCode, resultCode, data);

        //result from the add tip screen
        if (requestCode == 321 && resultCode == RESULT_OK) {

            //get the result data for the catering routes
            if (isMMEnabled) {

                // Catering takes the saved catering basket, not the intent, and redraws only when
                // it has products.
                basket = Utils.retriveMnCreateBasket();
                if (basket != null && basket.getProducts() != null && basket.getProducts().size() > 0) {

                    setUIValues(basket);
                }

            } else if (isODEnabled) {

                // OD copies OdTipValue into tipValue and the basket without redrawing; the
                // onResume fetch that follows ends in setUIValues, which adds tipValue to the
                // total.
                if (data.getExtras() != null) {
                    tipValue = data.getStringExtra("OdTipValue");
                    basket.setTip(tipValue);
                }
            }
        }
    }

    private void updatedMenuVisibility() {
        // The back arrow is hidden and home shown, and the step bar marks the checkout step.
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);
        Utils.showOrderProgressBar(this, layoutOrderProgressBar, "Checkout");
    }

    private void functionality() {
        // Reads the launch extras for the active route; each route builds cardDetailsList its own
        // way.
        Intent bundle = getIntent();

        if (isMMEnabled) {

            if (bundle != null) {
                store = (Store) bundle.getSerializableExtra(STORE_ARG);
            }

            // Catering draws its saved basket at once, while the other routes draw only after the
            // fetch in onResume answers.
            basket = Utils.retriveMnCreateBasket();

            setUIValues(basket);

            //Add the selected payment option in the Catering order summery
            int[] iconarray = {R.drawable.catering_master_card_icon};
            ArrayList<String> selectedcarddetailslist = new ArrayList<>();
            selectedcarddetailslist.add("Master Card Ending with " + "4111");
            CateringSavedCardsAdapter cardsAdapter = new CateringSavedCardsAdapter(this, width, height, iconarray, selectedcarddetailslist);
            paymentOptionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            paymentOptionRecyclerView.setAdapter(cardsAdapter);
            paymentOptionRecyclerView.setNestedScrollingEnabled(false);
            paymentOptionRecyclerView.setVisibility(View.VISIBLE);

        } else if (isODEnabled) {
            if (bundle != null) {
                store = (Store) bundle.getSerializableExtra(STORE_ARG);
                giftCardSuffixValue = bundle.getStringExtra(GIFT_CARD_SUFFIX_VALUE);
                // OD single payment: its array replaces any rows.
                isOnlyCash = bundle.getBooleanExtra("isOnlyCash", false);
                if (isOnlyCash) {
                    SinglePaymentDetails = bundle.getStringExtra("SinglePaymentDetails");
                    updatePaymentTypeList(SinglePaymentDetails);
                }
                screenType = bundle.getStringExtra(SCREEN_TYPE);
                // Cash split: the first array replaces the rows and the second is appended after
                // it.
                if (screenType != null && screenType.equalsIgnoreCase(CASH)) {
                    paymentType = screenType;
                    multiplePaymentDetails = bundle.getStringExtra(MULTIPLE_PAYMENT_DETAILS);
                    multiplePaymentDetails2 = bundle.getStringExtra("multiplePaymentDetails2");
                    updatePaymentTypeList(multiplePaymentDetails);
                    if (isODEnabled) {
                        updatePaymentODTypeList(multiplePaymentDetails2);
                    } else
                        updatePaymentTypeList(multiplePaymentDetails2);
                }


                // OD card: rows from MULTIPLE_PAYMENT_DETAILS come first, subject to the pref
                // check there, and the card row with the card's digits and the payable total is
                // always appended after them, e.g. a 5.00 gift row then a 15.00 card row.
                isCreditCard = bundle.getBooleanExtra(IS_CREDIT_CARD, false);
                if (isCreditCard) {
                    paymentType = "creditCard";
                    totalBalance = bundle.getDoubleExtra(PAYABLE_TOTAL, 0.0);
                    store = (Store) bundle.getSerializableExtra(STORE_ARG);
                    isNewCard = bundle.getBooleanExtra(IS_NEW_CARD_ARG, false);
                    account = (Accounts) bundle.getSerializableExtra(ACCOUNT_ARG);
                    ODCardInfo = (ODCards) bundle.getSerializableExtra(CARD_INFO_ARG);
                    headerList.add("Credit Card");
                    List<String> cardList = new ArrayList<String>();
                    multiplePaymentDetails = bundle.getStringExtra(MULTIPLE_PAYMENT_DETAILS);
                    updatePaymentTypeList(multiplePaymentDetails);
                    try {
                        JSONObject creditCardObject = new JSONObject();
                        creditCardObject.put("cardType", "Credit Card");
                        creditCardObject.put("cardNumber", ODCardInfo.getDigits());
                        creditCardObject.put("amount", totalBalance);
                        cardDetailsList.add(creditCardObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A saved account shows its stored suffix; otherwise the last four of the
                    // card's digits are used.
                    if (account != null) {
                        cardList.add(account.getCardSuffix());
                    } else {
                        cardList.add(foundLastFourNumber(ODCardInfo.getDigits()));
                    }
                    childList.put(headerList.get(0), cardList);
                    // The cast holds because cardList was created as an ArrayList.
                    savedCardList = (ArrayList<String>) cardList;
                }

            }

        } else {

            if (bundle != null) {
                // Default route: every payment extra is read, and the cash, single, gift and card
                // sections each rebuild the rows when their extras are present.
                giftCardSuffixValue = bundle.getStringExtra(GIFT_CARD_SUFFIX_VALUE);
                creditCardSuffixValue = bundle.getStringExtra(CREDIT_CARD_SUFFIX_VALUE);
                screenType = bundle.getStringExtra(SCREEN_TYPE);
                isOnlyCash = bundle.getBooleanExtra("isOnlyCash", false);
                IsOnlyGift = bundle.getBooleanExtra("IsOnlyGift", false);
                // The first array replaces the list, the second is appended to it (as on OD).
                if (screenType != null && screenType.equalsIgnoreCase(CASH)) {
                    multiplePaymentDetails = bundle.getStringExtra(MULTIPLE_PAYMENT_DETAILS);
                    multiplePaymentDetails2 = bundle.getStringExtra("multiplePaymentDetails2");
                    updatePaymentTypeList(multiplePaymentDetails);
                    updatePaymentODTypeList(multiplePaymentDetails2);
                }
                if (isOnlyCash) {
                    SinglePaymentDetails = bundle.getStringExtra("SinglePaymentDetails");
                    updatePaymentTypeList(SinglePaymentDetails);
                }
                // Gift-only launches show their gift array, which replaces any rows built above.
                if (IsOnlyGift) {
                    GiftCardDetails = bundle.getStringExtra("GiftCardDetails");
                    updatePaymentTypeList(GiftCardDetails);
                }
                isCreditCard = bundle.getBooleanExtra(IS_CREDIT_CARD, false);
                // A card launch shows its card suffix under the header, while the billing rows
                // come from the split array and the new or saved card array.
                if (isCreditCard) {
                    paymentType = "creditCard";
                    store = (Store) bundle.getSerializableExtra(STORE_ARG);
                    isNewCard = bundle.getBooleanExtra(IS_NEW_CARD_ARG, false);
                    account = (Accounts) bundle.getSerializableExtra(ACCOUNT_ARG);
                    cardInfo = (CardDetailsActivity.CardInfo) bundle.getSerializableExtra(CARD_INFO_ARG);
                    headerList.add("Credit Card");
                    List<String> cardList = new ArrayList<String>();

                    // The split's gift part (if any) comes first and the new or saved card's
                    // details are appended after it, as in the cash split.
                    if (isNewCard) {
                        NewCreditCardDetails = bundle.getStringExtra(NEW_CREDIT_CARD_DETAILS_ARG);
                        multiplePaymentDetails = bundle.getStringExtra(MULTIPLE_PAYMENT_DETAILS);
                        updatePaymentTypeList(multiplePaymentDetails);
                        updatePaymentODTypeList(NewCreditCardDetails);
                    } else {
                        OldCreditCardDetails = bundle.getStringExtra("OldCreditCardDetails");
                        multiplePaymentDetails = bundle.getStringExtra(MULTIPLE_PAYMENT_DETAILS);
                        updatePaymentTypeList(multiplePaymentDetails);
                        updatePaymentODTypeList(OldCreditCardDetails);
                    }

                    // A saved account supplies its own suffix; a new card gives the last four of
                    // its number.
                    if (account != null) {
                        cardList.add(account.getCardSuffix());
                    } else {
                        cardList.add(foundLastFourNumber(cardInfo.getCardNumber()));
                    }
                    childList.put(headerList.get(0), cardList);
                    savedCardList = (ArrayList<String>) cardList;

                } else {
                    // Gift-only shows "Gift Card Ending with ****" plus the last four of the gift
                    // suffix as paymentType, anything else "cash".
                    paymentType = IsOnlyGift ? "Gift Card Ending with ****" + Utils.getLastFourNumber(giftCardSuffixValue) : "cash";
                    store = (Store) bundle.getSerializableExtra(STORE_ARG);
                    isNewGiftCard = bundle.getBooleanExtra(IS_NEW_GIFT_CARD, false);
                    giftCradInfo = (GiftCardActivity.GiftCardInfo) bundle.getSerializableExtra(GIFT_CARD_INFO_ARG);
                    isCreditCard = bundle.getBooleanExtra(IS_CREDIT_CARD, false);
                    totalBalance = bundle.getDoubleExtra(PAYABLE_TOTAL, 0.0);
                    giftbalance = bundle.getDoubleExtra(GIFT_BALANCE_ARG, 0.0);
                    giftCardNumber = bundle.getStringExtra(GIFT_CARD_NUMBER);
                    // What the gift card leaves to pay, e.g. 30.00 payable with a 12.00 balance
                    // leaves 18.00.
                    creditCardBalance = totalBalance - giftbalance;
                    account = (Accounts) bundle.getSerializableExtra(ACCOUNT_ARG);
                }
            }
            // Rows were added to the list the adapter already holds, so a notify is enough here.
            placeOrderCardDetailAdapter.notifyDataSetChanged();
        }
    }

    private void updatePaymentTypeList(String paymentDetails) {

        // A null or empty string changes nothing, not even the clear below.
        if (paymentDetails != null && !paymentDetails.isEmpty()) {
            try {
                if (cardDetailsList != null) {
                    // The list is cleared before parsing, so this call replaces the rows and a
                    // parse failure leaves it empty.
                    cardDetailsList.clear();
                }
                JSONArray jsonArray = new JSONArray(paymentDetails);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String type = jsonObject.optString(BILLING_METHOD);
                        String cardNumber = jsonObject.optString(CARD_NUMBER);
                        // Overwritten for each entry, so the last entry's zip wins; optString
                        // gives "" when the key is missing, which skips the geocode step.
                        zipCode = jsonObject.optString(ZIP);
                        // cardType mapping: "cash" becomes "Cash", "creditcard" keeps its
                        // spelling, the configured native credit card method becomes "Credit Card"
                        // with creditCardSuffixValue, and any other method, such as "storedvalue",
                        // becomes "Gift Card" with giftCardSuffixValue or "" when that suffix is
                        // unset.
                        if (type.equalsIgnoreCase("cash") || type.equalsIgnoreCase("creditcard") || type.equalsIgnoreCase(getResources().getString(R.string.native_olo_credit_card_billing_method))) {
                            if (type.equalsIgnoreCase(getResources().getString(R.string.native_olo_credit_card_billing_method))) {
                                type = "Credit Card";
                                if (creditCardSuffixValue != null && !creditCardSuffixValue.isEmpty()) {
                                    cardNumber = creditCardSuffixValue;
                                } else {
                                    cardNumber = "";
                                }
                            }
                        } else {
                            type = "Gift Card";
                            if (giftCardSuffixValue != null && !giftCardSuffixValue.isEmpty()) {
                                cardNumber = giftCardSuffixValue;
                            } else {
                                cardNumber = "";
                            }
                        }
                        if (type.equalsIgnoreCase("cash")) {
                            type = "Cash";
                        }
                        JSONObject cardDetailsObject = new JSONObject();
                        cardDetailsObject.put("cardType", type);
                        cardDetailsObject.put("cardNumber", cardNumber);
                        cardDetailsObject.put("amount", jsonObject.optString(AMOUNT));
                        // A row is kept only when the payment_type_selected or tip_applied pref is
                        // true; with both false the parsed rows are dropped and the list stays
                        // empty.
                        if (myPref.getBooleanValue("payment_type_selected") || myPref.getBooleanValue("tip_applied")) {
                            cardDetailsList.add(cardDetailsObject);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void updatePaymentODTypeList(String paymentDetails) {

        // Same mapping as updatePaymentTypeList but without the clear, so rows go after whatever
        // the list already holds; a null or empty string adds nothing.
        if (paymentDetails != null && !paymentDetails.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(paymentDetails);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String type = jsonObject.optString(BILLING_METHOD);
                        String cardNumber = jsonObject.optString(CARD_NUMBER);
                        // A later call overrides the zip from an earlier array, so with splits the
                        // geocode uses the last zip of the appended array.
                        zipCode = jsonObject.optString(ZIP);
                        if (type.equalsIgnoreCase("cash") || type.equalsIgnoreCase("creditcard") || type.equalsIgnoreCase(getResources().getString(R.string.native_olo_credit_card_billing_method))) {
                            if (type.equalsIgnoreCase(getResources().getString(R.string.native_olo_credit_card_billing_method))) {
                                type = "Credit Card";
                                if (creditCardSuffixValue != null && !creditCardSuffixValue.isEmpty()) {
                                    cardNumber = creditCardSuffixValue;
                                } else {
                                    cardNumber = "";
                                }
                            }
                        } else {
                            type = "Gift Card";
                            if (giftCardSuffixValue != null && !giftCardSuffixValue.isEmpty()) {
                                cardNumber = giftCardSuffixValue;
                            } else {
                                cardNumber = "";
                            }
                        }
                        if (type.equalsIgnoreCase("cash")) {
                            type = "Cash";
                        }
                        JSONObject cardDetailsObject = new JSONObject();
                        cardDetailsObject.put("cardType", type);
                        cardDetailsObject.put("cardNumber", cardNumber);
                        cardDetailsObject.put("amount", jsonObject.optString(AMOUNT));
                        if (myPref.getBooleanValue("payment_type_selected") || myPref.getBooleanValue("tip_applied")) {
                            cardDetailsList.add(cardDetailsObject);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private String foundLastFourNumber(String cardNumber) {

        // Up to three characters come back unchanged; longer strings give their last four, e.g.
        // "123456789" gives "6789" and a four-character string gives itself.
        if (cardNumber.length() <= 3)
            return cardNumber;

        int cardNumberLastIndex = cardNumber.length();
        int cardNumberFirstIndex = cardNumber.length() - 4;
        String lastFourNumber = cardNumber.substring(cardNumberFirstIndex, cardNumberLastIndex);
        return lastFourNumber;

    }

    private void setListViewHeight(ExpandableListView listView,
                                   int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


    /**
     * show the loading dialog
     */
    private void createProgressBar() {

        // dismissProgressBar makes the same test, so showing and dismissing always pick the same
        // kind of dialog.
        if (newDesignEnabled && isgifavailable) {
            if (gifDialog != null)
                gifDialog.show();
        } else {
            try {

                // A ProgressDialog is built only when none is held, as a non-cancelable dialog
                // that touches outside cannot close.
                if (mProgressDialog == null) {
                    mProgressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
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

    private void dismissProgressBar() {
        if (newDesignEnabled && isgifavailable) {
            if (gifDialog != null && gifDialog.isShowing())
                gifDialog.dismiss();
        } else {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    // Dropped after dismissing so the next createProgressBar builds a fresh
                    // dialog.
                    mProgressDialog = null;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public <T> void onResponse(T response, String tagName) {
        Log.d(TAG, " Place order response received, tagName: " + tagName);


        // Tags name the request that answered; an OD submit chains through
        // submit_orders_multiple_tag, an optional get_auth_grant_tag and post_orders_display_tag
        // before the placed screen opens.
        switch (tagName) {

            case "submit_basket_tag":

                dismissProgressBar();

                // Cached basket cost and split details are cleared before parsing, so they are
                // gone even when the answer fails to parse.
                myPref.setStringValue("basketCost", "");
                myPref.setStringValue("multiplePaymentDetails", "");
                SubmitOrder order = null;
                try {
                    order = SubmitOrderJSON.fromJSON(new JSONObject(response.toString()));
                    Intent i = new Intent(this, OrderPlacedActivity.class);
                    i.putExtra(SUBMIT_ORDER_ARG, order);
                    // The cast holds because basketProductList was created as an ArrayList.
                    i.putExtra(BASKET_PRODUCT, (Serializable) basketProductList);
                    i.putExtra(BASKET_ARG, basket);
                    i.putExtra("store", store);
                    i.putExtra(BASKET_ID, getBasketId());
                    startActivity(i);

                    // The basket id is read for the intent before clearPreference empties it;
                    // swapping these two steps would send an empty id.
                    clearPreference();

                } catch (JSONException e) {
                    // There was an error parsing the JSON

                    e.printStackTrace();
                }

                break;

            // Basket answer from the default-route onResume fetch; it refills the products and
            // redraws the summary.
            case "get_basket_list_tag":
                dismissProgressBar();
                getBasketListResponse(response.toString(), false);
                break;
            case "submit_basket_multiple_tag":
                dismissProgressBar();

                // The chosen gift card amount is cleared as soon as the order answer arrives,
                // before parsing.
                Utils.clearSelectedGiftCardAmount();

                myPref.setStringValue("basketCost", "");
                try {
                    submitOrder = SubmitOrderJSON.fromJSON(new JSONObject(response.toString()));

                    // Elvetro tracking starts only when a tracking flag is on, a usage token is
                    // configured and the order is elvetro. Without location permission this
                    // branch returns before the order placed screen opens.
                    // onRequestPermissionsResult starts tracking if the permission is granted
                    // later.
                    if ((getResources().getBoolean(R.bool.olo_arrive_sdk_elvetro_tracking_enable)
                            || getResources().getBoolean(R.bool.olo_flybuy_elvetro_tracking_enable))
                            && !TextUtils.isEmpty(getString(R.string.olo_elvetro_usage_token))) {
                        if (!TextUtils.isEmpty(deliveryMode) && deliveryMode.equalsIgnoreCase("elvetro")) {
                            if (!Utils.isLocationPermissionsEnabled(this)) {
                                return;
                            } else {
                                if (submitOrder != null) {
                                    if (getResources().getBoolean(R.bool.olo_arrive_sdk_elvetro_tracking_enable)) {
                                        startElveTroTracking(String.valueOf(submitOrder.getOloId()), submitOrder.getReadyTime());
                                    }
                                }

                            }
                        }
                    }

                    // Reached when tracking does not apply or has just been started; the
                    // permission branch above returns before this.
                    Intent i = new Intent(this, OrderPlacedActivity.class);
                    i.putExtra(SUBMIT_ORDER_ARG, submitOrder);
                    i.putExtra(BASKET_PRODUCT, (Serializable) basketProductList);
                    i.putExtra(BASKET_ARG, basket);
                    i.putExtra("store", store);
                    i.putExtra(BASKET_ID, getBasketId());
                    startActivity(i);

                    // Comes after the intent for the same reason as above: the basket id is read
                    // first.
                    clearPreference();


                } catch (JSONException e) {
                    // There was an error parsing the JSON

                    e.printStackTrace();
                }

                break;
            case "add_tip_tag":
                dismissProgressBar();
                getAddTipResponse(response.toString());
                break;

            case "delete_basket_item_tag":
                dismissProgressBar();
                addProductResponse(response.toString(), false);
                break;
            // OD basket answer from onResume or from a grant made for post_orders_list_tag.
            case "post_orders_list_tag":
                getBasketListResponse(response.toString(), false);
                dismissProgressBar();
                break;
            case "submit_orders_multiple_tag":
                JSONObject object = null;
                try {
                    object = new JSONObject(response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Kept for the order details fetch; with a card number a fresh grant comes first
                // and CURRENT_API_CALL makes its answer fetch the details.
                tokenValue = object.optString("token");
                if (AppUtil.sPxAPI.getCardNumber() != null && !TextUtils.isEmpty(AppUtil.sPxAPI.getCardNumber())) {
                    CURRENT_API_CALL = "post_orders_display_tag";
                    apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), myPref.getStringValue(EMAIL_ADDRESS));
                } else {
                    apiService.makeGetOrderDetilsListOD(getBasketId(), tokenValue);
                }
                break;
            case "post_orders_display_tag":
                dismissProgressBar();
                myPref.setStringValue("basketCost", "");
                myPref.setStringValue("multiplePaymentDetails", "");
                SubmitOrder placedOrder = null;
                try {
                    placedOrder = SubmitOrderJSON.fromJSON(new JSONObject(response.toString()));
                    Intent i = new Intent(this, OrderPlacedActivity.class);
                    i.putExtra(SUBMIT_ORDER_ARG, placedOrder);
                    i.putExtra(BASKET_PRODUCT, (Serializable) basketProductList);
                    i.putExtra(BASKET_ARG, basket);
                    i.putExtra("store", store);
                    i.putExtra(BASKET_ID, getBasketId());
                    startActivity(i);
                    clearPreference();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "get_refresh_token_tag":
                try {
                    // The refreshed token answer is stored in the shared session, and the grant
                    // below is retried with its access token.
                    AppUtil.sPxAPI.fillTokenInfo(new JSONObject(response.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A second grant failure is reported, since onError set isGrantRefreshed before
                // this refresh.
                apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), myPref.getStringValue(EMAIL_ADDRESS));
                break;
            case "get_auth_grant_tag":
                // Cleared on any grant answer so a later grant may refresh once again.
                isGrantRefreshed = false;
                JSONObject json = null;
                try {
                    json = new JSONObject(response.toString());
                    // Stored under saveODAccessToken, which callSubmitAPI sends with the order.
                    myPref.setStringValue("saveODAccessToken", json.getString("authorizationGrant"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Routes the chain by the call recorded before the grant was requested.
                if (CURRENT_API_CALL.equalsIgnoreCase("submit_orders_multiple_tag")) {
                    callSubmitAPI();
                } else {
                    if (CURRENT_API_CALL.equalsIgnoreCase("post_orders_display_tag")) {
                        // The provider is set to OD again before each follow-up call.
                        ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                        apiService.makeGetOrderDetilsListOD(getBasketId(), tokenValue);
                    } else if (CURRENT_API_CALL.equalsIgnoreCase("post_orders_list_tag")) {
                        ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                        apiService.makeBasketListRequestOD(getBasketId());
                    }
                }
                break;
            case "google_geocode_address":
                // Geocode answer for the billing zip: the first country component's short name
                // becomes ccCountryCode, then the default-route submit runs.
                Gson gson = new Gson();
                GeocodeResponse parserObj = gson.fromJson(response.toString(), GeocodeResponse.class);
                List<AddressComponentsItem> addressListObj = findAddressComponent(parserObj);
                ccCountryCode = findCountryFromAddress(addressListObj);
                Log.e(COUNTRY, "Response Country code: " + ccCountryCode);
                basketSubmitMultipleRequest();
                break;
        }
    }

    //Find the address components of the first result that has them
    private List<AddressComponentsItem> findAddressComponent(GeocodeResponse parserObj) {
        // Results are walked in order and the first non-null component list is returned, e.g.
        // results A with none and B with some give B's list; no results gives null.
        List<AddressComponentsItem> addressList = null;
        List<ResultsItem> resultList = parserObj.getResults();
        if (resultList != null && !resultList.isEmpty()) {
            int resultNumber = 0;
            do {
                addressList = resultList.get(resultNumber).getAddressComponents();
                resultNumber++;
            } while (addressList == null && resultList.size() > resultNumber);
            return addressList;
        }
        return null;
    }

    //	Find Country Name from address_components Array
    private String findCountryFromAddress(List<AddressComponentsItem> addressComponentList) {
        AddressComponentsItem filteredObject = null;
        // Stops at the first component whose types include "country" and returns its short name; a
        // null list or no match gives null.
        if (addressComponentList != null) {
            for (AddressComponentsItem address : addressComponentList) {
                List<String> typesList = address.getTypes();

                for (String type : typesList) {
                    if (type.equals("country")) {
                        filteredObject = address;
                        break;
                    }
                }
                if (filteredObject != null) {
                    break;
                }
            }
        }
        return filteredObject != null ? filteredObject.getShortName() : null;
    }

    private void callSubmitAPI() {
        // Builds the OD order submit from guest details in prefs and the drawn basket.
        first_name = myPref.getStringValue(FIRST_NAME);
        last_name = myPref.getStringValue(LAST_NAME);
        email = myPref.getStringValue(EMAIL_ADDRESS);
        String countryCode = myPref.getBooleanValue("") != null && myPref.getBooleanValue("") ? "false" : "true";
        String cardToken = "";

        // A card token is sent only when the stored OD payment type is "cc" and an OD card came
        // with the launch; otherwise it stays "".
        if (myPref.getStringValue("od_payment_type").equalsIgnoreCase("cc")) {
            if (ODCardInfo != null)
                cardToken = ODCardInfo.getToken();
        }

        // An empty MOBILE_NUMBER falls back to CONTACT_NUMBER.
        phone = myPref.getStringValue(MOBILE_NUMBER);
        if (phone.length() == 0) {
            phone = myPref.getStringValue(CONTACT_NUMBER);
        }

        // Extra form fields saved elsewhere; an empty list when none can be read.
        List<Form> fieldsForm = getDataFromSharedPreferences();

        // Delivery orders send the address fields and the last delivery instruction;
        // deliveryAddress, deliveryAddressLine and deliveryZipCode are set only by setUIValues, so
        // a basket must have been drawn first. Other order types send "" for all of them.
        if (basket.getOrderType().equalsIgnoreCase("delivery")) {
            String last_instruction = myPref.getStringValue("lastODInstruction");
            ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OPENDINING);

            apiService.postBasketSubmitMultipleRequestOD(getBasketId(), getResources().getString(R.string.od_client_id),
                    basket.getOrderType(), first_name, last_name, phone, email, myPref.getStringValue("od_payment_type"),
                    basket.getOrderDate(), basket.getEta(), deliveryAddress, deliveryAddressLine, deliveryZipCode, tipValue,
                    myPref.getStringValue("saveODAccessToken"), countryCode, cardToken, fieldsForm,
                    TextUtils.isEmpty(last_instruction) ? "" : last_instruction);
        } else {
            ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
            apiService.postBasketSubmitMultipleRequestOD(getBasketId(), getResources().getString(R.string.od_client_id),
                    basket.getOrderType(), first_name, last_name, phone, email, myPref.getStringValue("od_payment_type"),
                    basket.getOrderDate(), basket.getEta(), "", "", "", tipValue,
                    myPref.getStringValue("saveODAccessToken"), countryCode, cardToken, fieldsForm, "");
        }
    }

    private List<Form> getDataFromSharedPreferences() {

        try {
            // Reads the saved field form JSON array; a missing, malformed or non-array value ends
            // in the catch and gives an empty list, so the submit still goes out without form
            // fields.
            SharedPreferences appSharedPrefs = getApplicationContext()
                    .getSharedPreferences("FieldPreference", Context.MODE_PRIVATE);
            String json = appSharedPrefs.getString("fieldform", "");
            JsonParser jsonParser = new JsonParser();
            JsonArray jsonArray = jsonParser.parse(json).getAsJsonArray();

            return dataFromJSON(jsonArray);
        } catch (Exception e) {
            return new ArrayList<>();
        }

    }

    public List<Form> dataFromJSON(JsonArray jsonArray) {
        // Each element becomes a Form of form_name and form_value, with "" for missing keys, and
        // order is kept; a null or empty array gives an empty list.
        List<Form> fieldList = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                try {
                    // String.valueOf gives the element's JSON text for org.json to parse; an
                    // element that is not an object throws and is skipped.
                    JSONObject jsonObject = new JSONObject(String.valueOf(jsonArray.get(i)));
                    Form form = new Form(jsonObject.optString("form_name"), jsonObject.optString("form_value"));
                    form.setForm_name(jsonObject.optString("form_name"));
                    form.setForm_value(jsonObject.optString("form_value"));
                    fieldList.add(form);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return fieldList;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Sorting lets binarySearch look for PERMISSION_DENIED; any denied entry shows the
                // toast, while an empty result array counts as granted.
                Arrays.sort(grantResults);
                if (Arrays.binarySearch(grantResults, PackageManager.PERMISSION_DENIED) >= 0) {
                    // at least one permission was not granted
                    Utils.showToastMessage(this, "Location permission is needed to elvetro");
                } else {
                    // submitOrder is set only by the default-route submit answer, so a grant
                    // before any order starts nothing.
                    if (submitOrder != null) {
                        startElveTroTracking(String.valueOf(submitOrder.getOloId()), submitOrder.getReadyTime());
                    }

                }
                break;
        }
    }

    @Override
    public void onError(Object error, String tagName) {

        // A back or home in progress wins over every tag: whatever failed, the screen is left as
        // asked.
        if (isBackPressed) {
            dismissProgressBar();
            isBackPressed = false;
            super.onBackPressed();

        } else if (isHomePressed) {
            dismissProgressBar();
            isHomePressed = false;
            Utils.showHomeScreen(this);
        } else if (tagName.equalsIgnoreCase("post_orders_display_tag")) {
            dismissProgressBar();
            Utils.showServiceErrorMessage(this, error);
        } else if (tagName.equalsIgnoreCase("post_orders_list_tag")) {
            dismissProgressBar();
            Utils.showServiceErrorMessage(this, error);
        } else if (tagName.equalsIgnoreCase("get_refresh_token_tag")) {
            isGrantRefreshed = false;
            dismissProgressBar();
        } else if (tagName.equalsIgnoreCase("get_auth_grant_tag") && !isGrantRefreshed) {
            // The grant failed, so a token request is made with the stored refresh token, once:
            // a grant that fails again with the new token ends with the error below. The
            // progress dialog stays up.
            isGrantRefreshed = true;
            apiService.makeRequestGuestToken(myPref.getStringValue(EMAIL_ADDRESS), AppUtil.sPxAPI.getCardNumber(), AppUtil.sPxAPI.getTokenInfo().getRefreshToken());
        } else if (tagName.equalsIgnoreCase("submit_orders_multiple_tag")) {
            dismissProgressBar();
            // With OD sold-out handling on, the error body is read as JSON; a parse failure is
            // only logged.
            if (isODEnabled && isSoldoutEnabledForOpendining) {
                try {
                    JSONObject orderResultObject;
                    JSONArray displayMessageArray;
                    orderResultObject = new JSONObject(error.toString());
                    if (orderResultObject.has("error")) {
                        orderResultObject = orderResultObject.getJSONObject("error");
                        // A 400 error lists its display_message lines, e.g. ["Fries","Shake"]
                        // becomes "Fries\nShake\n", followed by a blank line and the checkout
                        // description in the alert.
                        if (orderResultObject.has("code") && orderResultObject.getString("code").equalsIgnoreCase("400")) {
                            displayMessageArray = orderResultObject.getJSONArray("display_message");
                            if (displayMessageArray.length() > 0) {
                                StringBuilder displayMessageValue = new StringBuilder();
                                for (int i = 0; i < displayMessageArray.length(); i++) {
                                    displayMessageValue.append(displayMessageArray.getString(i) + "\n");
                                }
                                itemSoldOutErrorMessage = displayMessageValue.toString();
                                String description = getResources().getString(R.string.item_sold_out_alert_description_for_checkout);
                                showDialog(getResources().getString(R.string.item_sold_out_alert_title), itemSoldOutErrorMessage + "\n" + description);
                            }
                        } else {
                            // Error bodies with any other code get the generic service message.
                            Utils.showServiceErrorMessage(this, error);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Utils.showServiceErrorMessage(this, error);
            }
        } else if (tagName.equalsIgnoreCase("google_geocode_address")) {
            // A failed geocode still submits, with ccCountryCode left at its previous value.
            basketSubmitMultipleRequest();
        } else {
            // This branch also takes a grant that fails after its one refresh, and clearing the
            // flag lets later grants refresh again.
            isGrantRefreshed = false;
            dismissProgressBar();
            Utils.showServiceErrorMessage(this, error);
        }
    }

    private void createObserverToCheckIfCanNotifyMonitoringSessionUser() {
        Action1 notifyMonitoringSessionUserObserver = new Action1<Event>() {
            @Override
            public void call(Event event) {
                // Only logs whether the session has sites where the monitoring user can be
                // notified; nothing else acts on this event.
                if (event.status == Status.TRUE) {
                    if (CSUserSession.getInstance().getSitesToNotifyMonitoringSessionUserOfArrival().size() > 0) {
                        Log.d(TAG, String.format("Can Notify Monitoring Session User Now!"));
                    } else {
                        Log.d(TAG, "User still in transit to the site");
                    }
                }
            }
        };

        // Subscribed only when not already live, so each trip start does not add another.
        if (notifyMonitoringSessionUserSubscription == null || notifyMonitoringSessionUserSubscription.isUnsubscribed()) {
            notifyMonitoringSessionUserSubscription = CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.CAN_NOTIFY_MONITORING_USER_AT_SITE).subscribe(notifyMonitoringSessionUserObserver);
        }
    }

    /**
     * Observer that will be notified when the user has arrived at the site.
     */
    private void createObserverToCheckIfUserArrived() {
        Action1 userArrivedAtSiteObserver = new Action1<Event>() {
            @Override
            public void call(Event event) {
                // Arrival shows an "Arrive" notification and completes the trip to that site.
                if (event.status == Status.TRUE) {
                    Log.d(TAG, "User has arrived at site");

                    // The event carries the site; a null site skips both the notification and the
                    // completion.
                    final CSSite site = (CSSite) event.object;
                    if (site != null) {
                        Utils.showNotification(PlaceOrderActivity.this, site.getSiteIdentifier(), "Arrive");

                        // Create an observer to check if the CSUserSession.completeTripToSiteWithIdentifier() is complete or not.
                        Action1 completeTripObserver = new Action1<Event>() {
                            @Override
                            public void call(Event event) {
                                if (event.status == Status.SUCCESS) {
                                    Log.d(TAG, String.format("Successfully completed trip"));
                                } else if (event.status == Status.FAILURE) {
                                    Log.d(TAG, String.format("Failure in completing trip due to: %s", (CSErrorCode) event.object));
                                }

                                // Unsubscribes after its one answer; each arrival makes a new
                                // complete-trip subscription before asking for completion.
                                if (completeTripSubscription != null) {
                                    completeTripSubscription.unsubscribe();
                                }
                            }
                        };

                        // Complete the trip to the site the user arrived at
                        completeTripSubscription = CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.COMPLETE_TRIP).subscribe(completeTripObserver);
                        CSUserSession.getInstance().completeTripToSiteWithIdentifier(site.getSiteIdentifier(), null);
                    }
                }
            }
        };

        // Create an Observer that will be notified when the user approaches the site
        Action1 userApproachingSiteObserver = new Action1<Event>() {
            @Override
            public void call(Event event) {
                // Check if there is a site that the user is approaching
                if (event.status == Status.TRUE) {
                    // Approach only logs the status and shows an "Approach" notification.
                    final CSSite site = (CSSite) event.object;
                    if (site != null) {
                        Log.d(TAG, "User site status: " + site.getUserStatus());
                        Utils.showNotification(PlaceOrderActivity.this, site.getSiteIdentifier(), "Approach");
                    }
                }
            }
        };

        // Subscribe the Observers if required
        if (userArrivedAtSiteSubscription == null || userArrivedAtSiteSubscription.isUnsubscribed()) {
            userArrivedAtSiteSubscription = CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.ARRIVED_AT_SITE).subscribe(userArrivedAtSiteObserver);
        }

        if (userApproachingSiteSubscription == null || userApproachingSiteSubscription.isUnsubscribed()) {
            userApproachingSiteSubscription = CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.APPROACHING_SITE).subscribe(userApproachingSiteObserver);
        }
    }

    /**
     * Registers the device, starts a trip to the store's elvetro site and sends the user's
     * contact details. The site id is the configured prefix, "_" and the restaurant's ext ref:
     * prefix P with ext ref 42 gives "P_42". Without a restaurant the id ends in "_".
     */
    private void startElveTroTracking(String orderId, final String estimatedReadyTime) {
        Log.d(TAG, "Order Id: " + orderId);
        // An empty ext ref is used when no restaurant is known.
        String storeExtRef = "";
        if (restaurant != null) {
            storeExtRef = restaurant.getExtRef();
        }
        Action1 registerTrackingIdentifierCallback = new Action1<Event>() {
            @Override
            public void call(Event event) {
                if (event.status == Status.SUCCESS) {
                    Log.d(TAG, String.format("Register Tracking Identifier successful"));

                } else if (event.status == Status.FAILURE) {
                    String errorMessage = String.format("Failure in Registering Tracking Identifier due to: %s", (CSErrorCode) event.object);
                    Log.d(TAG, errorMessage);
                    Utils.showToastMessage(PlaceOrderActivity.this, errorMessage);
                }
                // Unsubscribes after the registration's answer, so each tracked order leaves no
                // registration observer behind.
                if (registerTrackingIdSubscription != null) {
                    registerTrackingIdSubscription.unsubscribe();
                }
            }
        };
        // The device's ANDROID_ID is registered as the tracking identifier.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Subscribing before registerTrackingIdentifier lets the registration's answer event reach
        // the callback.
        registerTrackingIdSubscription = CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.REGISTER_TRACKING_ID).subscribe(registerTrackingIdentifierCallback);
        CSUserSession.getInstance().registerTrackingIdentifier(deviceId);
        CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.REGISTER_TRACKING_ID);

        // The order id is passed along with the site id when the trip starts.
        CSUserSession.getInstance().startTripToSiteWithIdentifier(getString(R.string.olo_elvetro_site_prefix_value) + "_" + storeExtRef, orderId);

        Action1 startTripCallback = new Action1<Event>() {
            @Override
            public void call(Event event) {
                if (event.status == Status.SUCCESS) {
                    Log.d(TAG, String.format("Start Trip to Site successful"));

                    // Only a successful trip start sets up the monitoring, arrival and approach
                    // observers and saves curbStart as true.
                    createObserverToCheckIfCanNotifyMonitoringSessionUser();
                    createObserverToCheckIfUserArrived();
                    AppUtil.saveBoolToPrefs(PlaceOrderActivity.this, "curbStart", true);

                } else if (event.status == Status.FAILURE) {
                    String errorMessage = String.format("Failure in Start Trip to site due to: %s", (CSErrorCode) event.object);
                    Log.d(TAG, errorMessage);
                    Utils.showToastMessage(PlaceOrderActivity.this, errorMessage);
                }
                // Unsubscribes after the trip start's answer, as the registration above.
                if (startTripSubscription != null) {
                    startTripSubscription.unsubscribe();
                }
            }
        };


        // Signed-in users' names come from AppUtil prefs and guests' from checkout prefs; a
        // missing part becomes "", so with no names the full name is a single space.
        String firstName = isSignedIn ? AppUtil.getStringToPrefs(this, "userFirstName") : myPref.getStringValue(FIRST_NAME);
        String lastName = isSignedIn ? AppUtil.getStringToPrefs(this, "userLastName") : myPref.getStringValue(LAST_NAME);
        String fullName = (TextUtils.isEmpty(firstName) ? "" : firstName) + " " + (TextUtils.isEmpty(lastName) ? "" : lastName);
        // Email and phone follow the same signed-in or guest split; the vehicle make and model
        // come from Utils.
        CSUserInfo userInfo = new CSUserInfo(fullName, isSignedIn ? getEmailID() : myPref.getStringValue(EMAIL_ADDRESS), isSignedIn ? getMobileNumber() : myPref.getStringValue(CONTACT_NUMBER), null, Utils.getVehicleMake(), Utils.getVehicleModel());
        CSUserSession.getInstance().setUserInfo(userInfo);

        Utils.convertDate(estimatedReadyTime);
        startTripSubscription = CSUserSession.getInstance().getEventBus().getObservable(Path.USER, Type.START_TRIP).subscribe(startTripCallback);
    }


    private void getBasketListResponse(String response, boolean isFromBasketList) {

        // Every call here passes false: the basket is parsed, basketProductList is refilled in
        // place and the summary redrawn, and any exception, such as a malformed total, is only
        // logged.
        if (!isFromBasketList) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject basketObject = new JSONObject(response);
                    Log.d("Result", response);
                    basket = CreateBasketJSON.fromJSON(basketObject);
                    // Cleared before adding so repeated onResume fetches do not duplicate
                    // products.
                    basketProductList.clear();

                    List<BasketProduct> products = basket.getProducts();
                    if (products != null && !products.isEmpty()) {

                        // place order UI values
                        storeNameTextView.setText(store.getName());
                        //Add all Basket products in the Basket list.
                        basketProductList.addAll(products);
                    }
                    // The product list is notified even when emptied, so an empty basket shows no
                    // stale products.
                    basketAdapter.notifyDataSetChanged();

                    setUIValues(basket);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            if (response != null && response.length() > 0) {
                String errorMessage = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    errorMessage = jsonObject.optString("message");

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
     * this method is called after the response for add tip service is recieved
     *
     * @param response server response
     */
    private void getAddTipResponse(String response) {
        dismissProgressBar();

        // When back or home started the removal the screen is left and the returned basket is not
        // drawn.
        if (isBackPressed) {
            isBackPressed = false;
            super.onBackPressed();
        } else if (isHomePressed) {
            isHomePressed = false;
            Utils.showHomeScreen(this);
        } else {

            if (!TextUtils.isEmpty(response)) {

                try {
                    JSONObject basketObject = new JSONObject(response);
                    Log.d("Result", response);

                    basket = CreateBasketJSON.fromJSON(basketObject);
                    setUIValues(basket);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    private void showDialog(String title, String message) {

        // One-button alert whose OK only dismisses it.
        CustomDialogModal.newInstance(this, title, message, getString(R.string.ok), CustomDialogModal.DialogType.ALERTTITLE, new DialogClickListner() {
            @Override
            public void onClick(int clickId, Dialog dialog, String errorText) {

                if (clickId == R.id.okButton) {
                    dialog.dismiss();
                }
            }
        });


    }

    private void addProductResponse(String response, boolean isFailure) {
        dismissProgressBar();

        // Catering delete-item answer: the returned basket is saved as the catering basket before
        // leaving for back or home.
        if (!isFailure) {
            if (!TextUtils.isEmpty(response)) {

                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Parsed into a local, so the basket field keeps its earlier value even when this
                // one is drawn.
                CreateBasket basket = CreateBasketJSON.fromJSON(object);


                Utils.saveMmCreateBasketResponse(this, basket);
                if (isBackPressed) {
                    isBackPressed = false;
                    super.onBackPressed();
                } else if (isHomePressed) {
                    isHomePressed = false;
                    Utils.showHomeScreen(this);

                } else {
                    // Drawn only while the MM provider is still current.
                    if (ApiProvider.getInstance().getApiCurrentProvider() == ApiProvider.Provider.MM) {
                        setUIValues(basket);
                    }
                }


            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lenient parse used for amounts: null, empty or non-numeric input gives 0.0 after logging.
     */
    private double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0;
        }
    }


    /**
     * updating the cash amount in payment type list, once tip is added
     *
     * @param basket created basket object
     */
    private void updateCashInPaymentTypeList(CreateBasket basket) {

        // Nothing to recompute without rows.
        if (cardDetailsList == null || cardDetailsList.isEmpty())
            return;

        // Works on a copy and refills the cleared list, so rows keep their order while their
        // amounts are rewritten.
        List<JSONObject> cardList = new ArrayList(cardDetailsList);
        cardDetailsList.clear();

        int listSize = cardList.size();
        double paymentTypeAmount = 0;
        for (JSONObject payment : cardList) {

            try {
                String paymentType = payment.optString("cardType");
                double paymentAmount = 0;
                String amount = payment.optString("amount");
                double basketTotal = parseDouble(basket.getTotal());

                // In a list of several rows, rows whose cardType is neither "Cash" nor "Credit
                // Card" keep their own amount and add it to the running sum; a missing amount
                // counts as 0.
                if (listSize != 1 && (TextUtils.isEmpty(paymentType) || !paymentType.equalsIgnoreCase("Cash")) && !paymentType.equalsIgnoreCase("Credit Card")) {

                    if (!TextUtils.isEmpty(amount)) {
                        paymentAmount = parseDouble(amount);
                    } else {
                        paymentAmount = 0;
                    }

                    // On OD such rows that are not gift cards take the total minus the saved gift
                    // balance, e.g. 20.00 less 5.00 gives 15.00.
                    if (PlaceOrderActivity.isODEnabled) {
                        if (!paymentType.equalsIgnoreCase("Gift Card")) {

                            paymentAmount = basketTotal - (!TextUtils.isEmpty(Utils.getGiftBalance()) ? Double.parseDouble(Utils.getGiftBalance()) : 0.0d);
                            payment.put("amount", paymentAmount);
                        }
                    }

                    // A gift row is capped at the basket total: 25.00 against a 20.00 total
                    // becomes 20.00, leaving 0 for a later cash row.
                    if (paymentType.equalsIgnoreCase("Gift Card")) {

                        if (paymentAmount > basketTotal) {
                            paymentAmount = basketTotal;
                            payment.put("amount", paymentAmount);
                        }
                    }

                    paymentTypeAmount += paymentAmount;

                } else {

                    // Cash and card rows, and a sole row of any type, take what the earlier rows
                    // left: total 20.00 after a 15.00 gift row gives 5.00, and a single row gets
                    // the full 20.00.
                    double cashAmount = basketTotal - paymentTypeAmount;
                    payment.put("amount", cashAmount);
                }

                // The same pref check as when the rows were built: with both prefs false the rows
                // are dropped.
                if (myPref.getBooleanValue("payment_type_selected") || myPref.getBooleanValue("tip_applied")) {
                    cardDetailsList.add(payment);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new adapter is set so the list draws the rewritten rows.
        placeOrderCardDetailAdapter = new PlaceOrderCardDetailAdapter(this, width, height, cardDetailsList);
        placeOrderListView.setLayoutManager(new LinearLayoutManager(this));
        placeOrderListView.setAdapter(placeOrderCardDetailAdapter);
    }

    /**
     * Fills the order summary views with the values of the basket.
     *
     * @param basket basket to display
     */
    private void setUIValues(CreateBasket basket) {

        String pickUp = "Pickup";
        // OD shows the order type, the other routes the delivery mode.
        deliveryMode = PlaceOrderActivity.isODEnabled ? basket.getOrderType() : basket.getDeliveryMode();

        // OD "takeout" is shown as Pickup.
        if (PlaceOrderActivity.isODEnabled && deliveryMode.equalsIgnoreCase("takeout")) {
            deliveryMode = "Pickup";
        }

        // The first letter is upper-cased, so "delivery" becomes "Delivery". A null, empty or
        // one-letter mode becomes "", and the elvetro checks then see no elvetro order.
        if (!TextUtils.isEmpty(deliveryMode) && deliveryMode.length() > 1) {
            deliveryMode = deliveryMode.substring(0, 1).toUpperCase() + deliveryMode.substring(1);
        } else {
            deliveryMode = "";
        }
        orderTypeValueTextView.setText(deliveryMode);

        // OD delivery fills the address fields that callSubmitAPI later sends; the basket's
        // special instructions win over the last saved OD instruction.
        if (PlaceOrderActivity.isODEnabled) {
            if (basket.getOrderType().equalsIgnoreCase("Delivery")) {
                billingAddressLayout.setVisibility(View.VISIBLE);

                deliveryAddress = basket.getDeliveryAddress();
                deliveryAddressLine = basket.getAddressLine2();
                deliveryZipCode = basket.getDeliveryZipcode();

                streetBuildingTextView.setText(deliveryAddress);
                countryZipTextView.setText(deliveryAddressLine + " " + deliveryZipCode);

                String lastODInstruction = myPref.getStringValue("lastODInstruction");
                if (!TextUtils.isEmpty(basket.getDeliverySpecialinstructions()) || !TextUtils.isEmpty(lastODInstruction)) {
                    otherInstructionTextView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(basket.getDeliverySpecialinstructions())) {
                        otherInstructionTextView.setText(basket.getDeliverySpecialinstructions());
                    } else if (!TextUtils.isEmpty(lastODInstruction)) {
                        otherInstructionTextView.setText(lastODInstruction);
                    }
                } else {
                    otherInstructionTextView.setVisibility(View.GONE);
                }
            } else {
                billingAddressLayout.setVisibility(View.GONE);
            }

        } else {
            // Default-route delivery shows street and building, then city and zip; with no
            // building only the street and a comma are shown.
            if (deliveryMode.equalsIgnoreCase("delivery")) {
                billingAddressLayout.setVisibility(View.VISIBLE);

                String addressFirstLine = TextUtils.isEmpty(basket.getDeliveryBuilding()) ? (basket.getDeliveryStreetaddress() + ",") : (basket.getDeliveryStreetaddress() + ", " + basket.getDeliveryBuilding() + ",");
                streetBuildingTextView.setText(addressFirstLine);

                String addressSecondLine = basket.getDeliveryCity() + ", " + basket.getDeliveryZipcode();
                countryZipTextView.setText(addressSecondLine);

                if (TextUtils.isEmpty(basket.getDeliverySpecialinstructions())) {
                    otherInstructionTextView.setVisibility(View.GONE);
                } else {
                    otherInstructionTextView.setVisibility(View.VISIBLE);
                    otherInstructionTextView.setText(basket.getDeliverySpecialinstructions());
                }
            } else if (deliveryMode.equalsIgnoreCase("dispatch")) {
                // Dispatch orders are labelled Delivery and show the same address layout.
                orderTypeValueTextView.setText("Delivery");
                billingAddressLayout.setVisibility(View.VISIBLE);

                String addressFirstLine = TextUtils.isEmpty(basket.getDeliveryBuilding()) ? (basket.getDeliveryStreetaddress() + ",") : (basket.getDeliveryStreetaddress() + ", " + basket.getDeliveryBuilding() + ",");
                streetBuildingTextView.setText(addressFirstLine);

                String addressSecondLine = basket.getDeliveryCity() + ", " + basket.getDeliveryZipcode();
                countryZipTextView.setText(addressSecondLine);

                if (TextUtils.isEmpty(basket.getDeliverySpecialinstructions())) {
                    otherInstructionTextView.setVisibility(View.GONE);
                } else {
                    otherInstructionTextView.setVisibility(View.VISIBLE);
                    otherInstructionTextView.setText(basket.getDeliverySpecialinstructions());
                }
            }
        }
        // Saved for the add-tip screen as well as shown.
        subTotal = basket.getSubTotal();
        subTotalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(subTotal)));
        estimateTotalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getTotal())));
        // The handoff charge line shows only for a non-empty, non-zero charge.
        if (!TextUtils.isEmpty(basket.getCustomerHandOffCharge()) && Double.parseDouble(basket.getCustomerHandOffCharge()) != Double.parseDouble("0") && Double.parseDouble(basket.getCustomerHandOffCharge()) != Double.parseDouble("0.00")) {
            deliveryEstimateLayout.setVisibility(View.VISIBLE);
            deliveryEstimateDividerView.setVisibility(View.VISIBLE);
            deliveryEstimateValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getCustomerHandOffCharge())));
        } else {
            deliveryEstimateLayout.setVisibility(View.GONE);
            deliveryEstimateDividerView.setVisibility(View.GONE);
        }
        //Save balance payable.
        if (PlaceOrderActivity.isODEnabled)
            Utils.saveBalancePayable("" + (Double.parseDouble(basket.getTotal()) - (!TextUtils.isEmpty(Utils.getGiftBalance()) ? Double.parseDouble(Utils.getGiftBalance()) : 0.0d)));

        // On OD the balance payable saved just above is the total minus the saved gift balance,
        // e.g. 20.00 with 5.00 saves "15.0"; on every route the payment option screen is then
        // flagged to refresh.
        Utils.saveIsNeedToRefreshPaymentOptionScreen(true);

        if (!PlaceOrderActivity.isODEnabled) {
            // Default-route discount shows with a "- " prefix when it is non-empty and non-zero.
            if (!TextUtils.isEmpty(basket.getDiscount()) && Double.parseDouble(basket.getDiscount()) != Double.parseDouble("0")) {
                discountLayout.setVisibility(View.VISIBLE);
                discountDividerView.setVisibility(View.VISIBLE);
                discountValueTextView.setText("- " + Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getDiscount())));
            } else {
                discountLayout.setVisibility(View.GONE);
                discountDividerView.setVisibility(View.GONE);
            }
        } else {
            // OD sums the coupon discounts, e.g. 2.00 and 3.00 give 5.00.
            double couponDiscount = 0.00;
            List<Coupon> couponArrayList = basket.getCoupons();
            for (int i = 0; i < couponArrayList.size(); i++) {
                if (!TextUtils.isEmpty(String.valueOf(couponArrayList.get(i).getDiscount())) && String.valueOf(couponArrayList.get(i).getDiscount()) != null && !String.valueOf(couponArrayList.get(i).getDiscount()).equalsIgnoreCase("0")) {
                    couponDiscount = couponDiscount + couponArrayList.get(i).getDiscount();
                }
            }
            // the reward discount replaces the coupon discount when rewards are applied
            double discountValue = couponDiscount;

            double rewardDiscount = 0.00;
            // Any applied rewards replace the coupon figure, so rewards worth 4.00 show 4.00
            // instead of 5.00.
            List<RewardItem> RewardArrayList = basket.getAppliedRewards();
            if (RewardArrayList != null && RewardArrayList.size() > 0) {
                for (int i = 0; i < RewardArrayList.size(); i++) {
                    rewardDiscount = rewardDiscount + RewardArrayList.get(i).getAmount();
                }
                discountValue = rewardDiscount;
            }
            // The discount line shows when either the coupon or the reward sum is positive.
            if (couponDiscount > 0 || rewardDiscount > 0) {
                discountLayout.setVisibility(View.VISIBLE);
                discountDividerView.setVisibility(View.VISIBLE);
                discountValueTextView.setText(" " + Utils.convertToTwoDecimalWithDollarSymbolWithDiscount(Double.parseDouble(String.valueOf(discountValue))));
            } else {
                discountLayout.setVisibility(View.GONE);
                discountDividerView.setVisibility(View.GONE);
            }
        }
        if (!PlaceOrderActivity.isODEnabled) {
            // The default route mirrors the basket's tip, toggles the button text and recomputes
            // the payment rows either way.
            tipValue = basket.getTip();
            if (Double.parseDouble(basket.getTip()) != Double.parseDouble("0")) {
                tipValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(tipValue)));
                addTipTextView.setText(getString(R.string.place_order_remove_tip_text));
                updateCashInPaymentTypeList(basket);
            } else {
                tipValueTextView.setText("");
                updateCashInPaymentTypeList(basket);
                addTipTextView.setText(getString(R.string.place_order_add_tip_text));
            }
        }


        if (isMMEnabled) {

            // "PickUp", as capitalized from "pickUp", is shown as "Pickup".
            deliveryMode = !deliveryMode.equals("PickUp") ? deliveryMode : pickUp;
            orderTypeValueTextView.setText(deliveryMode);

            // getting order details time and displaying it
            String orderTime = Utils.getCateringTimeDetails(this, PlaceOrderActivity.isODEnabled ? String.valueOf(basket.getTime()) : basket.getTimeWanted());
            // OD baskets give their time as a value, other routes use the wanted time.
            orderTimeValueTextView.setText(orderTime);

            //displaying number of guests
            String numberOfGuests = basket.getNumberOfGuests();
            // An empty guest count leaves the previous text, though the guest line is always
            // shown.
            if (numberOfGuests != null && !numberOfGuests.isEmpty())
                noOfGuestValueTextView.setText(numberOfGuests);

            noOfGuestLayout.setVisibility(View.VISIBLE);
            noOfGuestDividerView.setVisibility(View.VISIBLE);

            cateringDetailsLayout.setVisibility(View.VISIBLE);
            // The place order button is hidden on the catering route.
            placeOrderTextView.setVisibility(View.GONE);

            // The order note and the pay button follow their catering config switches.
            if (getResources().getBoolean(R.bool.is_catering_order_note_enabled)) {
                orderNoteTextView.setVisibility(View.VISIBLE);
                orderNoteEditText.setVisibility(View.VISIBLE);
            } else {
                orderNoteTextView.setVisibility(View.GONE);
                orderNoteEditText.setVisibility(View.GONE);
            }

            if (getResources().getBoolean(R.bool.is_catering_google_pay_enabled)) {
                googlePayLayout.setVisibility(View.VISIBLE);
                googlePayDividerView.setVisibility(View.VISIBLE);
            } else {
                googlePayLayout.setVisibility(View.GONE);
                googlePayDividerView.setVisibility(View.GONE);
            }

            // Catering tip visibility comes from config alone.
            isTipEnabled = getResources().getBoolean(R.bool.is_catering_tip_enabled);
            if (isTipEnabled) {
                tipLayout.setVisibility(View.VISIBLE);
                tipDividerView.setVisibility(View.VISIBLE);
            } else {
                tipLayout.setVisibility(View.GONE);
                tipDividerView.setVisibility(View.GONE);
            }
            //Add the Basket data to the basket adapter.
            List<BasketProduct> products = basket.getProducts();
            // Products replace the list only when present, so an empty catering basket keeps the
            // previous products.
            if (products != null && !products.isEmpty()) {
                // place order UI values
                storeNameTextView.setText(store.getName());
                //List cleared before adding data to avoid duplicate items display.
                basketProductList.clear();
                //Add all Basket products in the Basket list.
                basketProductList.addAll(products);
            }

            // Tax shows only when present and non-zero.
            if (basket.getSalesTax() != null && Double.parseDouble(basket.getSalesTax()) != Double.parseDouble("0")) {
                taxLayout.setVisibility(View.VISIBLE);
                taxDividerView.setVisibility(View.VISIBLE);
                taxValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getSalesTax())));
            } else {
                taxLayout.setVisibility(View.GONE);
                taxDividerView.setVisibility(View.GONE);
            }
            basketAdapter.notifyDataSetChanged();
        } else {

            noOfGuestLayout.setVisibility(View.GONE);
            noOfGuestDividerView.setVisibility(View.GONE);

            cateringDetailsLayout.setVisibility(View.GONE);
            googlePayLayout.setVisibility(View.GONE);
            googlePayDividerView.setVisibility(View.GONE);
            placeOrderTextView.setVisibility(View.VISIBLE);

            // Non-catering routes always show the tax value.
            taxValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getSalesTax())));

            String timeMode = basket.getTimeMode();

            // ASAP with a lead time shows, for example, "ASAP (15 mins estimated)".
            if (timeMode != null && timeMode.equalsIgnoreCase("asap")) {

                String leadtime = basket.getLeadTimeEstimateMinutes();
                if (leadtime != null && leadtime.length() > 0)
                    orderTimeValueTextView.setText("ASAP" + " (" + leadtime + " mins estimated)");
                else
                    orderTimeValueTextView.setText("ASAP");

            } else if (timeMode != null && (timeMode.equalsIgnoreCase("Later") || timeMode.equalsIgnoreCase("advance"))) {

                // Scheduled times arrive as "yyyyMMdd HH:mm", the pattern setLaterTimeFormat
                // parses; an empty one clears the time text.
                String scheduleTime = basket.getTimeWanted();
                if (scheduleTime != null && scheduleTime.length() > 0)
                    setLaterTimeFormat(scheduleTime);
                else
                    orderTimeValueTextView.setText("");
            } else if (PlaceOrderActivity.isODEnabled) {
                String scheduleTime = null;
                // OD has no time mode, so ordering-for decides: "now" shows the ASAP lead time and
                // "later" reformats the order date and eta.
                if (basket.getOrderingFor().equalsIgnoreCase("now")) {
                    String asapLeadTime = String.valueOf(basket.getAsap_lead_time());
                    if (asapLeadTime != null && asapLeadTime.length() > 0)
                        orderTimeValueTextView.setText("ASAP" + " (" + asapLeadTime + " mins estimated)");
                } else if (basket.getOrderingFor().equalsIgnoreCase("later")) {
                    // A parse failure returns null and the time text is left unchanged.
                    scheduleTime = setLaterTimeFormatOD(basket.getOrderDate() + " " + basket.getEta());
                    if (scheduleTime != null && !scheduleTime.equalsIgnoreCase("null") && scheduleTime.length() > 0)
                        setLaterTimeFormat(scheduleTime);
                }

                // OD taxes are listed line by line when there are any.
                if (basket.getTaxes().size() > 0) {
                    recyclerViewActiveTax.setVisibility(View.VISIBLE);
                    ODActiveTaxAdapter odActiveTaxAdapter = new ODActiveTaxAdapter(this, basket.getTaxes(), width, height, false);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerViewActiveTax.setLayoutManager(layoutManager);
                    recyclerViewActiveTax.setAdapter(odActiveTaxAdapter);
                    recyclerViewActiveTax.setNestedScrollingEnabled(false);
                } else
                    recyclerViewActiveTax.setVisibility(View.GONE);

                // OD shows the tip line only when the restaurant supports tips and its tip types
                // include this order type.
                if (restaurant != null && restaurant.getSupportsTip() && restaurant.getTipTypes().size() > 0) {
                    for (int i = 0; i < restaurant.getTipTypes().size(); i++) {
                        if (restaurant.getTipTypes().get(i).equals(basket.getOrderType())) {
                            tipLayout.setVisibility(View.VISIBLE);
                            tipDividerView.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }

                // A non-zero OD tip is added to the basket total here, e.g. 20.00 plus 3.00 gives
                // 23.00, and the button switches to remove.
                if (tipValue.length() > 0 && Double.parseDouble(tipValue) != Double.parseDouble("0")) {
                    basket.setTip(tipValue);
                    tipValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(tipValue)));
                    addTipTextView.setText(getString(R.string.place_order_remove_tip_text));

                    basket.setTotal(String.valueOf(Double.parseDouble(basket.getTotal()) + (Double.parseDouble(basket.getTip()))));

                    // Payment rows are rebuilt from the launch extras before the cash amounts are
                    // recomputed against the new total.
                    if (isOnlyCash) {
                        updatePaymentTypeList(SinglePaymentDetails);
                    }
                    if (screenType != null && screenType.equalsIgnoreCase(CASH)) {
                        paymentType = screenType;
                        updatePaymentTypeList(multiplePaymentDetails);
                        updatePaymentODTypeList(multiplePaymentDetails2);
                    }
                    // OD credit card checkout shows the split's gift rows (if any) from the launch
                    // extras, then the card row holding the payable total, as at launch.
                    if (isCreditCard) {
                        try {
                            JSONObject creditCardObject = new JSONObject();
                            creditCardObject.put("cardType", "Credit Card");
                            creditCardObject.put("cardNumber", ODCardInfo.getDigits());
                            creditCardObject.put("amount", totalBalance);
                            cardDetailsList.clear();
                            updatePaymentTypeList(multiplePaymentDetails);
                            cardDetailsList.add(creditCardObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    updateCashInPaymentTypeList(basket);
                } else {
                    // Without a tip the pending removed amount is taken off the total and reset to
                    // "0.0".
                    tipValueTextView.setText("");
                    basket.setTotal(String.valueOf(Double.parseDouble(basket.getTotal()) - Double.parseDouble(tipRemoveValue)));
                    tipRemoveValue = "0.0";
                    updateCashInPaymentTypeList(basket);
                    addTipTextView.setText(getString(R.string.place_order_add_tip_text));
                }

                estimateTotalValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getTotal())));
                // Any product with alcohol content reveals the alcohol banner.
                if (basket != null && basket.getProducts() != null && basket.getProducts().size() > 0) {
                    for (int i = 0; i < basket.getProducts().size(); i++) {
                        if (basket.getProducts().get(i).isAlcoholContent()) {
                            isAlcoholContentIteminOD = true;
                            break;
                        }
                    }
                    if (isAlcoholContentIteminOD) {
                        alocoholContentAlertTextView.setVisibility(View.VISIBLE);
                    }
                }


            }
            if (restaurant != null) {
                // A null supports-tip value counts as false.
                isTipEnabled = restaurant.getSupportsTip() != null && restaurant.getSupportsTip() ? true : false;
            }

            if (!PlaceOrderActivity.isODEnabled) {
                // The default route shows the tip line only when tips are enabled and the basket
                // allows one.
                if (isTipEnabled) {
                    if (basket.isAllowsTip()) {
                        tipLayout.setVisibility(View.VISIBLE);
                        tipDividerView.setVisibility(View.VISIBLE);
                    } else {
                        tipLayout.setVisibility(View.GONE);
                        tipDividerView.setVisibility(View.GONE);
                    }
                } else {
                    tipLayout.setVisibility(View.GONE);
                    tipDividerView.setVisibility(View.GONE);
                }
            }
            try {
                double giftCardBalance = 0;
                if (Utils.isSelectedGiftCardAmountAvailable())
                    giftCardBalance = Double.parseDouble(Utils.getSelectedGiftCardAmount());
                double balanceIs = Double.parseDouble(basket.getTotal()) - giftCardBalance;
            } catch (Exception e) {
                e.printStackTrace();
            }

            taxValueTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(basket.getSalesTax())));

            // Rows may have changed above, so the card adapter is refreshed.
            placeOrderCardDetailAdapter.notifyDataSetChanged();

        }

        // Runs after the OD tax list, so with this flag on the configured fees replace the taxes
        // in recyclerViewActiveTax, or hide it when there are none.
        if (basket != null && getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable)) {

            List<Tax> taxList = Utils.getFeesBasedOnConfiguration(basket.getTotalFees(), this);
            if (taxList != null && taxList.size() > 0) {
                recyclerViewActiveTax.setVisibility(View.VISIBLE);
                ODActiveTaxAdapter odActiveTaxAdapter = new ODActiveTaxAdapter(this, taxList, width, height, false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerViewActiveTax.setLayoutManager(layoutManager);
                recyclerViewActiveTax.setAdapter(odActiveTaxAdapter);
                recyclerViewActiveTax.setNestedScrollingEnabled(false);
            } else
                recyclerViewActiveTax.setVisibility(View.GONE);
        }


    }

    public void setLaterTimeFormat(String scheduleTime) {

        // Input must match "yyyyMMdd HH:mm"; the view shows "MMM dd @ hh:mm a" in the default
        // locale, e.g. 18:30 as 06:30 PM after the date, and unparsable input leaves the view
        // unchanged.
        SimpleDateFormat olddateformat = new SimpleDateFormat("yyyyMMdd HH:mm");
        SimpleDateFormat newDateformat = new SimpleDateFormat("MMM dd");
        SimpleDateFormat newTimeformat = new SimpleDateFormat("hh:mm a");

        try {
            String dateString = null;
            String timeString = null;
            Date date = olddateformat.parse(scheduleTime);
            dateString = newDateformat.format(date);
            timeString = newTimeformat.format(date);
            orderTimeValueTextView.setText(dateString + " @ " + timeString);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public String setLaterTimeFormatOD(String scheduleTime) {

        // Turns "MM/dd/yyyy hh:mm a" into "yyyyMMdd HH:mm", e.g. a time of 06:30 PM becomes 18:30
        // after the date; on a parse failure it returns null.
        SimpleDateFormat olddateformat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        SimpleDateFormat newDateformat = new SimpleDateFormat("yyyyMMdd HH:mm");

        try {
            String dateString = null;
            Date date = olddateformat.parse(scheduleTime);
            dateString = newDateformat.format(date);
            return dateString;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void changeFontType() {

        // storeNameTextView is in the regular group and in the bold group, and the bold call runs
        // last, so it ends up bold.
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, orderTypeTitleTextView, orderTypeValueTextView, billingAddressTextView, orderTimeTitleTextView, orderTimeValueTextView, subTotalTitleTextView, subTotalValueTextView, discountTitleTextView, discountValueTextView, deliveryEstimateTitleTextView, deliveryEstimateValueTextView, taxTitleTextView, taxValueTextView, tipTitleTextView, addTipTextView, storeNameTextView, cashTotalTextView, cashTotalValueTextView, streetBuildingTextView, countryZipTextView, otherInstructionTextView, locationAlertMessageTextView, orderNoteEditText, googlePayTextView, savedCardAlertMessageTextView, alocoholContentAlertTextView);
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, placeOrderTextView, cancelTextView, settingTextView, locationAlertTextView, savedCardYesTextView, savedCardNoTextView);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, tipValueTextView, estimateTotalValueTextView, estimateTotalTextView, storeNameTextView, orderContentsTextView, orderSummaryTextView, orderNoteTextView, selectPaymentTypeTextView, addNewCardTextView);

    }

    private void basketSubmitRequest() {
        isBasketSubmitServiceCalled = true;
        JSONObject requestParameter = new JSONObject();

        try {
            requestParameter.put(AUTH_TOKEN, Utils.getAuthToken(this));
            requestParameter.put(USER_TYPE, "user");
            requestParameter.put(EMAIL_ADDRESS, getEmailID());
            requestParameter.put(CONTACT_NUMBER, getMobileNumber());

            if (account != null) {
                requestParameter.put(BILLING_METHOD, "creditcardonfile");
                requestParameter.put(BILLING_ACCOUNT_ID, account.getAccountId());

                if (!TextUtils.isEmpty(account.getExpiration())) {
                    String[] expiry = account.getExpiration().split("-");
                    requestParameter.put(EXPIRY_YEAR, expiry[0]);
                    requestParameter.put(EXPIRY_MONTH, expiry[1]);
                }

            } else if (cardInfo != null) {
                requestParameter.put(BILLING_METHOD, "creditcard");
                requestParameter.put(CARD_NUMBER, cardInfo.getCardNumber());
                requestParameter.put(CVV, cardInfo.getCvv());
                requestParameter.put(ZIP, cardInfo.getZip());
                requestParameter.put(EXPIRY_YEAR, cardInfo.getExpiryYear());
                requestParameter.put(EXPIRY_MONTH, cardInfo.getExpiryMonth());
                requestParameter.put(SAVE_ON_FILE, String.valueOf(cardInfo.isSaveOnFile()));
            } else if (giftCardNumber != null) {
                requestParameter.put(BILLING_ACCOUNT_ID, 0);
                requestParameter.put(BILLING_METHOD, "storedvalue");
                requestParameter.put(CARD_NUMBER, giftCardNumber);
            } else {
                requestParameter.put(BILLING_METHOD, "cash");
            }
            Log.d(TAG, " The post request is ready");
            createProgressBar();
            apiService.postBasketSubmitRequest(getBasketId(), requestParameter);

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    private void basketSubmitMultipleRequest() {
        // Progress shows before the branch, and each answer or error path closes it.
        createProgressBar();
        if (isODEnabled) {
            ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
            // With a card number OD gets a fresh grant first, and CURRENT_API_CALL makes its
            // answer call callSubmitAPI.
            if (AppUtil.sPxAPI.getCardNumber() != null && !TextUtils.isEmpty(AppUtil.sPxAPI.getCardNumber())) {
                CURRENT_API_CALL = "submit_orders_multiple_tag";
                apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), myPref.getStringValue(EMAIL_ADDRESS));
            } else {
                callSubmitAPI();
            }
        } else {
            // Default route: only the first available payment source is used, in this order: split
            // pair, single payment, gift card, new card, saved card.
            String id = getBasketId();
            JSONObject jsonObject = new JSONObject();

            try {
                if (this.multiplePaymentDetails != null && this.multiplePaymentDetails2 != null) {
                    jsonObject.put(AUTH_TOKEN, Utils.getAuthToken(this));
                    // Signed-in users send empty names and their stored email and phone; guests
                    // send what they entered at checkout.
                    jsonObject.put(USER_TYPE, isSignedIn ? "user" : "guest");
                    jsonObject.put(FIRST_NAME, isSignedIn ? "" : myPref.getStringValue(FIRST_NAME));
                    jsonObject.put(LAST_NAME, isSignedIn ? "" : myPref.getStringValue(LAST_NAME));
                    jsonObject.put(EMAIL_ADDRESS, isSignedIn ? getEmailID() : myPref.getStringValue(EMAIL_ADDRESS));
                    jsonObject.put(CONTACT_NUMBER, isSignedIn ? getMobileNumber() : myPref.getStringValue(CONTACT_NUMBER));
                    // The second array's objects are appended after the first's, keeping the split
                    // order shown on screen.
                    JSONArray jsonArrayRequest = new JSONArray(this.multiplePaymentDetails);
                    JSONArray jsonSecondArrayRequest = new JSONArray(multiplePaymentDetails2);
                    try {
                        for (int i = 0; i < jsonSecondArrayRequest.length(); i++) { // loop instead of copy
                            jsonArrayRequest.put(jsonSecondArrayRequest.getJSONObject(i)); // add individual objects
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonObject.put("billingaccounts", jsonArrayRequest);
                } else if (this.SinglePaymentDetails != null) {
                    jsonObject.put(AUTH_TOKEN, Utils.getAuthToken(this));
                    jsonObject.put(USER_TYPE, isSignedIn ? "user" : "guest");
                    jsonObject.put(FIRST_NAME, isSignedIn ? "" : myPref.getStringValue(FIRST_NAME));
                    jsonObject.put(LAST_NAME, isSignedIn ? "" : myPref.getStringValue(LAST_NAME));
                    jsonObject.put(EMAIL_ADDRESS, isSignedIn ? getEmailID() : myPref.getStringValue(EMAIL_ADDRESS));
                    jsonObject.put(CONTACT_NUMBER, isSignedIn ? getMobileNumber() : myPref.getStringValue(CONTACT_NUMBER));
                    JSONArray jsonArrayRequest = new JSONArray(this.SinglePaymentDetails);
                    // The single account pays the whole basket total with the tip as its tip
                    // portion, and the array is copied through its text.
                    JSONObject billingAccount = jsonArrayRequest.optJSONObject(0);
                    billingAccount.put(AMOUNT, basket.getTotal());
                    billingAccount.put("tipportion", tipValue);
                    jsonObject.put("billingaccounts", new JSONArray(jsonArrayRequest.toString()));
                } else if (this.GiftCardDetails != null) {
                    jsonObject.put(AUTH_TOKEN, Utils.getAuthToken(this));
                    jsonObject.put(USER_TYPE, isSignedIn ? "user" : "guest");
                    jsonObject.put(FIRST_NAME, isSignedIn ? "" : myPref.getStringValue(FIRST_NAME));
                    jsonObject.put(LAST_NAME, isSignedIn ? "" : myPref.getStringValue(LAST_NAME));
                    jsonObject.put(EMAIL_ADDRESS, isSignedIn ? getEmailID() : myPref.getStringValue(EMAIL_ADDRESS));
                    jsonObject.put(CONTACT_NUMBER, isSignedIn ? getMobileNumber() : myPref.getStringValue(CONTACT_NUMBER));
                    // The gift request saves the card on file and sends a new account with the
                    // scheme id, method, total and tip.
                    jsonObject.put(SAVE_ON_FILE, String.valueOf(true));
                    JSONArray jsonArrayRequest = new JSONArray(this.GiftCardDetails);
                    JSONObject billingAccount = jsonArrayRequest.optJSONObject(0);
                    JSONObject jsonObjectRequest = new JSONObject();
                    jsonObjectRequest.put("billingschemeid", billingAccount.optString("billingschemeid"));
                    jsonObjectRequest.put(BILLING_METHOD, billingAccount.optString(BILLING_METHOD));
                    jsonObjectRequest.put(AMOUNT, basket.getTotal());
                    jsonObjectRequest.put("tipportion", tipValue);
                    JSONArray giftBillingAccounts = new JSONArray().put(jsonObjectRequest);
                    // With billing fields they travel inside the account and the top-level billing
                    // account id is "0"; otherwise the account carries the id given in the gift
                    // details.
                    if (!billingAccount.isNull("billingfields")) {
                        jsonObjectRequest.put("billingfields", billingAccount.optJSONArray("billingfields"));
                        jsonObject.put(BILLING_ACCOUNT_ID, "0");
                    } else {
                        jsonObjectRequest.put(BILLING_ACCOUNT_ID, billingAccount.optString(BILLING_ACCOUNT_ID));
                    }
                    jsonObject.put("billingaccounts", giftBillingAccounts);
                } else if (this.NewCreditCardDetails != null) {
                    jsonObject.put(AUTH_TOKEN, Utils.getAuthToken(this));
                    jsonObject.put(USER_TYPE, isSignedIn ? "user" : "guest");
                    jsonObject.put(FIRST_NAME, isSignedIn ? "" : myPref.getStringValue(FIRST_NAME));
                    jsonObject.put(LAST_NAME, isSignedIn ? "" : myPref.getStringValue(LAST_NAME));
                    jsonObject.put(EMAIL_ADDRESS, isSignedIn ? getEmailID() : myPref.getStringValue(EMAIL_ADDRESS));
                    jsonObject.put(CONTACT_NUMBER, isSignedIn ? getMobileNumber() : myPref.getStringValue(CONTACT_NUMBER));

                    // In a card split each card entry gets the geocoded country before being
                    // appended.
                    if (this.multiplePaymentDetails != null) {
                        JSONArray jsonArrayRequest = new JSONArray(this.multiplePaymentDetails);
                        JSONArray jsonSecondArrayRequest = new JSONArray(NewCreditCardDetails);

                        try {
                            for (int i = 0; i < jsonSecondArrayRequest.length(); i++) { // loop instead of copy
                                JSONObject billingAccount = jsonSecondArrayRequest.getJSONObject(i);
                                billingAccount.put(COUNTRY, ccCountryCode);
                                jsonArrayRequest.put(billingAccount); // add individual objects
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        jsonObject.put("billingaccounts", jsonArrayRequest);
                    } else {
                        // A lone new card pays the whole total with the tip and the geocoded
                        // country.
                        JSONArray jsonArrayRequest = new JSONArray(NewCreditCardDetails);
                        JSONObject billingAccount = jsonArrayRequest.optJSONObject(0);
                        billingAccount.put(AMOUNT, basket.getTotal());
                        billingAccount.put("tipportion", tipValue);
                        billingAccount.put(COUNTRY, ccCountryCode);
                        jsonObject.put("billingaccounts", new JSONArray(jsonArrayRequest.toString()));
                    }
                } else if (this.OldCreditCardDetails != null) {
                    jsonObject.put(AUTH_TOKEN, Utils.getAuthToken(this));
                    jsonObject.put(USER_TYPE, isSignedIn ? "user" : "guest");
                    jsonObject.put(FIRST_NAME, isSignedIn ? "" : myPref.getStringValue(FIRST_NAME));
                    jsonObject.put(LAST_NAME, isSignedIn ? "" : myPref.getStringValue(LAST_NAME));
                    jsonObject.put(EMAIL_ADDRESS, isSignedIn ? getEmailID() : myPref.getStringValue(EMAIL_ADDRESS));
                    jsonObject.put(CONTACT_NUMBER, isSignedIn ? getMobileNumber() : myPref.getStringValue(CONTACT_NUMBER));
                    // A saved card in a split is appended after the earlier parts; alone it pays
                    // the whole total with the tip.
                    if (!TextUtils.isEmpty(multiplePaymentDetails)) {
                        Log.d(TAG, " Multiple payment details available");
                        JSONArray jsonArrayRequest = new JSONArray(this.multiplePaymentDetails);
                        JSONArray jsonSecondArrayRequest = new JSONArray(OldCreditCardDetails);
                        try {
                            for (int i = 0; i < jsonSecondArrayRequest.length(); i++) { // loop instead of copy
                                jsonArrayRequest.put(jsonSecondArrayRequest.getJSONObject(i)); // add individual objects
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonObject.put("billingaccounts", jsonArrayRequest);
                    } else {
                        JSONArray jsonArrayRequest = new JSONArray(OldCreditCardDetails);
                        JSONObject billingAccount = jsonArrayRequest.optJSONObject(0);
                        billingAccount.put(AMOUNT, basket.getTotal());
                        billingAccount.put("tipportion", tipValue);
                        jsonObject.put("billingaccounts", new JSONArray(jsonArrayRequest.toString()));
                    }
                }
                // A split's last part (cash or card) pays the basket total, tip included, less the
                // parts before it, as its row shows.
                JSONArray parts = jsonObject.optJSONArray("billingaccounts");
                // For example a 30.00 total with a 12.50 gift part and a 20.00 card part sends the
                // card 17.50; a part without an amount counts as 0.
                if (parts != null && parts.length() > 1) {
                    double others = 0;
                    for (int i = 0; i < parts.length() - 1; i++) {
                        others += parts.getJSONObject(i).optDouble(AMOUNT, 0);
                    }
                    parts.getJSONObject(parts.length() - 1).put(AMOUNT, Utils.convertToTwoDecimal(parseDouble(basket.getTotal()) - others));
                }
                Log.e("jsonObject", " the request is ready");
                apiService.postBasketSubmitMultipleRequest(id, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private int getTotalAmount(String giftBalance) {
        try {
            int balanceIs = 0;
            int total = Integer.valueOf(basket.getTotal());
            int giftCardBalance = Integer.valueOf(giftBalance);
            balanceIs = total - giftCardBalance;
            if (balanceIs < 0)
                balanceIs = 0;

            return balanceIs;
        } catch (Exception e) {
            e.printStackTrace();
            int balanceIs = 0;
            try {
                balanceIs = Integer.valueOf(basket.getTotal());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return balanceIs;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the location alert is showing.
        if (!locationAlertMainLayout.isShown()) {
            isBackPressed = true;
            makeRemoveTipRequest();
        }
    }

    /**
     * method to make the tip removal api call, when user press back button from this screen
     */
    private void makeRemoveTipRequest() {

        // Without a tip back or home completes at once.
        if (TextUtils.isEmpty(tipValue) || Double.parseDouble(tipValue) == 0) {

            if (isBackPressed) {
                isBackPressed = false;
                super.onBackPressed();
            } else if (isHomePressed) {
                isHomePressed = false;
                Utils.showHomeScreen(this);
            }

        } else {

            if (Utils.isNetworkAvailable(this)) {

                // Catering removes the tip the same way as addTipFunctionality, and the back or
                // home completes in addProductResponse.
                if (isMMEnabled) {

                    // do the tip deletion in catering
                    createProgressBar();
                    // send empty tip value in catering
                    String cateringRequestData = myPref.getStringValue("catering_item_request");
                    if (cateringRequestData != null && !cateringRequestData.isEmpty()) {

                        JSONObject deletionRequestParameter = null;
                        try {
                            deletionRequestParameter = new JSONObject(cateringRequestData);
                            deletionRequestParameter.put("gratuity", "0.0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        apiService.makeDeleteItemFromBasketRequest(getBasketId(), deletionRequestParameter);
                    }

                } else if (isODEnabled) {

                    // remove the tip in OD
                    if (basket != null) {
                        // OD holds the tip only locally, so it is zeroed and the screen left
                        // without a network call.
                        basket.setTip("0");
                    }

                    // For back this calls the base back handling directly, skipping this class's
                    // own onBackPressed.
                    if (isHomePressed) {
                        isHomePressed = false;
                        Utils.showHomeScreen(this);

                    } else {
                        super.onBackPressed();
                    }

                } else {

                    // removing tip in LOOP routes

                    createProgressBar();
                    // The default route sends a 0.0 tip, and getAddTipResponse or onError finishes
                    // the pending back or home.
                    String basketId = myPref.getStringValue(BASKET_ID);
                    JSONObject removeTipRequestParam = new JSONObject();

                    try {
                        removeTipRequestParam.put("amount", "0.0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    apiService.makeAddTipRequest(basketId, removeTipRequestParam);
                }

            } else
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {

        // The basket is refetched on each resume, so returning from the add-tip or card screens
        // redraws current totals.
        if (isODEnabled) {

            if (Utils.isNetworkAvailable(this)) {
                createProgressBar();
                // Recorded so a grant answer continues with the basket fetch.
                CURRENT_API_CALL = "post_orders_list_tag";
                ApiProvider.getInstance().setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                if (AppUtil.sPxAPI.getCardNumber() != null && !TextUtils.isEmpty(AppUtil.sPxAPI.getCardNumber())) {
                    apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), myPref.getStringValue(EMAIL_ADDRESS));
                } else {
                    apiService.makeBasketListRequestOD(getBasketId());
                }

            } else
                Utils.showInternetConnectionAlertMsg(this);
        } else {

            // Catering makes no fetch here and uses its saved basket.
            if (!isMMEnabled) {
                if (Utils.isNetworkAvailable(this)) {
                    createProgressBar();
                    String basketId = getBasketId();
                    apiService.makeBasketListRequest(basketId);
                } else
                    Utils.showInternetConnectionAlertMsg(this);
            }
        }
        super.onResume();
    }

    public String getBasketId() {
        // Read from prefs each time; clearPreference empties it once an order is placed.
        return myPref.getStringValue(BASKET_ID);
    }

    private String getEmailID() {
        // Signed-in users use the EmailId pref, guests the checkout email.
        return isSignedIn ? AppUtil.getStringToPrefs(this, EMAIL_ID) : myPref.getStringValue(EMAIL_ADDRESS);

    }

    private String getMobileNumber() {
        // Signed-in users use MobileNumber, guests the checkout contact number.
        return isSignedIn ? myPref.getStringValue(MOBILE_NUMBER) : myPref.getStringValue(CONTACT_NUMBER);
    }

    private void clearPreference() {
        // Clears the basket id, cached cost and store id after an order is placed.
        myPref.setStringValue(BASKET_ID, "");
        myPref.setStringValue("basketCost", "");
        myPref.setStringValue(STORE_ID, "");
    }

    @Override
    public void RemainderUpdate() {
        // Opens the month/year picker; the chosen month and year go into the bottom sheet's static
        // expiry fields.
        MonthYearPickerDialog pd = new MonthYearPickerDialog();
        pd.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                AddNewCardBottomSheet.expMonth = month;
                AddNewCardBottomSheet.expYear = year;
                // The month arrives as 1–12, so month 3 shows as "03/" followed by the year.
                AddNewCardBottomSheet.expiryEditText.setText(String.format("%02d", month) + "/" + year);
            }
        });
        pd.show(getSupportFragmentManager(), "MonthYearPickerDialog");
    }

    @Override
    public void ShowAlcoholAlert() {
        // Reveals the alcohol banner when outside code asks for it.
        alocoholContentAlertTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Month and year NumberPickers whose OK passes a null view, the year, the month and 0 to the
     * listener from setListener.
     */
    public static class MonthYearPickerDialog extends DialogFragment {
        /**
         * Upper bound of the year picker.
         */
        private static final int MAX_YEAR = 2099;
        private DatePickerDialog.OnDateSetListener listener;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
        }

        public void setListener(DatePickerDialog.OnDateSetListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            Calendar cal = Calendar.getInstance();

            View dialog = inflater.inflate(R.layout.date_picker_dialog_screen, null);
            final NumberPicker monthPicker = (NumberPicker) dialog.findViewById(R.id.pickerMonth);
            final NumberPicker yearPicker = (NumberPicker) dialog.findViewById(R.id.pickerYear);
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            // Calendar months start at 0, hence the +1 for the 1–12 picker.
            monthPicker.setValue(cal.get(Calendar.MONTH) + 1);

            int year = cal.get(Calendar.YEAR);
            // Years run from the current one to MAX_YEAR, so past years cannot be picked.
            yearPicker.setMinValue(year);
            yearPicker.setMaxValue(MAX_YEAR);
            yearPicker.setValue(year);

            builder.setView(dialog)
                    // Add action buttons
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The month here is 1-based, unlike the 0-based month DatePickerDialog
                            // passes.
                            listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            MonthYearPickerDialog.this.getDialog().cancel();
                        }
                    });
            return builder.create();
        }
    }

}
