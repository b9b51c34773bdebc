/*
 * Lets the user pay the current basket with a saved card or a new one, then opens the phone
 * number, contact info or place order screen with the chosen card. On each resume the activity
 * reads the totals, store and billing scheme id from its intent. It then either requests billing
 * schemes for the basket or, when the OD resource flag is on, asks for an authorization grant and
 * then the OD account's card list; results come back through onResponse and onError, keyed by
 * request tag. Saved cards appear one per page in a view pager whose adapter builds a fragment per
 * account or per JSON card. Those fragments read the activity's static fields (views, store,
 * billing id, sign-in flag, screen size) and call its static methods to redraw the list after a
 * deletion. A new card is typed in, filled from the card scanner or given an expiry through a
 * month and year picker; in OD mode it is tokenized first and, when the save switch is on, added
 * to the account after a fresh grant.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.BillingSchemesJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.Accounts;
import com.jalvivio.client.android.app.orderahead.api.model.BillingSchemes;
import com.jalvivio.client.android.app.orderahead.api.model.ODCards;
import com.jalvivio.client.android.app.orderahead.api.model.Restaurant;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.orderahead.helper.WrapContentHeightViewPager;
import com.jalvivio.client.android.app.util.AppUtil;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the display and selection of payment card information, including saved
 * credit cards, quick pay, and adding a new card. Supports both regular billing
 * schemes and open dining (OD) payment methods.
 */
public class CardDetailsActivity extends BaseActivity implements NetworkListener, View.OnClickListener {

    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------

    private static final String TAG = "Jalvivio";
    /**
     * Billing scheme type that billingSchemesResponse looks for, compared ignoring case, and the
     * billingmethod value sent for a typed-in card.
     */
    private static final String CREDIT_CARD = "creditcard";
    /**
     * Preference key that getBasketId reads, here and in both page fragments.
     */
    private static final String BASKET_ID = "BasketID";
    /**
     * Screen size values from getWidth and getHeight, set in onCreate before initializeViews runs.
     * They are static so the page fragments and their delete dialogs can scale views from the same
     * numbers without a reference to the activity.
     */
    public static int width;
    public static int height;

    /** Left/right space used for slide menu content. */
    private int slideMenuLeftRightSpace;
    /** Top/bottom space between views. */
    private int slideMenuTopBottomSpace;
    /**
     * Side padding and gap of the card pager, computed in setDynamicValues and applied each time a
     * card list is shown; static because billingSchemesResponse and showODCardList are static.
     */
    private static int viewPagerLeftRightPadding;
    private static int viewPagerMargin;
    // Intent extra keys
    public static final String STORE_ARG = "Store";
    /**
     * Read with getLongExtra and narrowed to int in functionality; a missing extra gives 0.
     */
    public static final String BILLING_SCHEME_ID_ARG = "Billing Scheme Id";
    /**
     * The total as a string. It is stored in preferences when no split payment details came with
     * the intent, and the OD place order path parses it with Double.valueOf.
     */
    public static final String PAYABLE_TOTAL = "payableTotal";
    /**
     * Keys for the last digits of the chosen gift and credit cards; functionality reads them into
     * the static suffix fields, and the navigation paths forward them.
     */
    public static final String GIFT_CARD_SUFFIX_VALUE = "giftCardSuffixValue";
    public static final String CREDIT_CARD_SUFFIX_VALUE = "creditCardSuffixValue";
    // Card type constants
    private static final String AMEX = "AMEX";
    /**
     * Card type names matched ignoring case against a saved account's type to pick the scanner
     * library's logo. A type that matches none of them still makes the logo view visible but
     * leaves its image as the layout set it.
     */
    private static final String DISCOVER = "DISCOVER";
    private static final String JCB = "JCB";
    private static final String DINERS_CLUB = "DINERS_CLUB";
    private static final String VISA_CARD = "Visa";
    private static final String MASTERCARD = "MASTERCARD";
    // Display constants
    public static final String WHITE_SPACE = " ";
    private static final int REQUEST_CARD_SCAN = 200; // Identifier for card scanning activity

    private static final int DEFAULT_PADDING = 160;
    private static final int DEFAULT_PAGE_MARGIN = 80;
    private final int NUM_PAGES = 5;
    // Validation messages
    public static final String REQUIRED_FIELD = "Required field";
    public static final String INVALID_EXPIRY_DATE = "Invalid expiry date";
    public static final String DOLLAR_SYMBOL = "$";

    // -------------------------------------------------------------------------
    // UI Elements
    // -------------------------------------------------------------------------

    private static Button continueButton;
    /**
     * Static view references are reassigned by every onCreate through initializeViews, so the
     * static methods and the page fragments act on the views of the most recently created instance
     * of this screen.
     */
    private static LinearLayout toggleLayout;
    private EditText cardNoEditText;
    private EditText cvvEditText;
    private EditText zipEditText;
    private EditText expiryEditText;
    /**
     * Holds the new card inputs; setDynamicValues gives it a right margin of four side spaces.
     */
    private static LinearLayout newCardInfoLinerLayout;
    private ImageView cardCameraImageView;
    private TextView amountPayableTextView;
    private TextView valueAmountPayableTextView;
    /**
     * Heading above the saved card pager, shown and hidden together with the pager by
     * updateCardListUiVisibility.
     */
    private static TextView quickPayTextView;
    private TextView addNewCardTextView;
    private TextView cardScanTextView;
    private TextView addToQuickPayTextView;
    private SwitchCompat saveActionSwitchCompat;
    /**
     * Pager for saved cards; its adapter is attached only after a response with at least one card.
     */
    private static WrapContentHeightViewPager viewPager;
    private static TabLayout tabLayout;
    private ImageView slideMenuImageView;
    private TextView slideMenuTitleTextView;
    private ImageView slideMenuHomeImageView;
    private ScrollView cardDetailsScrollView;
    private RelativeLayout slideMenuLayout;

    // Layout containers that need dynamic height/margin adjustments
    private static LinearLayout cardScanLinerLayout;
    private static LinearLayout amountPayLinerLayout;
    private static LinearLayout quickPayLinearLayout;
    private static LinearLayout newCardContainerLinerLayout;
    private static LinearLayout cardDetailsLayout;
    private static LinearLayout newCardDetailsLinearLayout; // Container for the new card form inputs

    /** Displays visual progress through purchase steps. */
    LinearLayout layoutOrderProgressBar;

    // -------------------------------------------------------------------------
    // State / Data
    // -------------------------------------------------------------------------

    static PagerAdapter adapter;
    /**
     * Together these two flags decide whether the shared gifDialog or a ProgressDialog serves as
     * the loading indicator, here and in both fragments. They are read in setDynamicValues, which
     * must run before any request starts.
     */
    static boolean isgifavailable;
    static boolean newDesignEnabled;
    /**
     * One loading dialog built in setDynamicValues; the fragments show and dismiss this same
     * instance.
     */
    static Dialog gifDialog;
    private Restaurant restaurant;
    /**
     * True only when the restaurant reports Boolean.TRUE; a null restaurant leaves the earlier
     * value in place. It decides whether signed-in users are sent to the phone number screen.
     */
    private static boolean isRestaurantRequiresPhonenumber;
    /**
     * Set when the card scanner returns and cleared by billingSchemesResponse once it has reopened
     * the new card form after the reload in onResume.
     */
    private static boolean isOnActivityResult;
    /**
     * Store from the intent, forwarded under STORE_ARG on the navigation paths here and in the
     * fragments.
     */
    private static Store store;
    /**
     * Balance text from the intent, used as the amount of a new card payment when split payment
     * details exist. The local double of the same name in functionality does not change it.
     */
    private String balanceAmount;
    /**
     * Scheme id from the intent; the fragments put it into the billingschemeid field of the
     * payment they build.
     */
    private static int billingId;
    private String payableTotal;
    /**
     * JSON text of a split payment from the intent. When present it switches the amount source and
     * is forwarded to the next screen.
     */
    private String multiplePaymentDetails;
    /**
     * Saved accounts of the credit card scheme, the data behind ScreenSlidePagerAdapter.
     * initializeViews recreates it empty and billingSchemesResponse refills it.
     */
    private static List<Accounts> accountsList;
    public static boolean isODEnabled; // Flag to enable/disable Open Dining features
    public static JSONArray cardArr = new JSONArray(); // Holds the list of open dining payment cards
    /**
     * Card built from the tokenization result in callAddCard and passed as the CardInfo extra by
     * showPlaceOrderScreenOD; null until a new OD card has been accepted.
     */
    private ODCards ODCardInfo;
    private static boolean isSignedIn; // Tracks user authentication status
    private ApiService apiService;
    private JSONObject spreedlyJSONObj; // Stores response from Spreedly API for new card tokens
    private String newCardToken; // The token of the newly added card
    private PreferencesManager preferencesManager;
    /** Suffixes of the selected gift and credit cards, passed on to the next screens. */
    static String giftCardSuffixValue = "";
    static String creditCardSuffixValue = "";
    /**
     * Names the request that is waiting for an authorization grant, so the grant success branch of
     * onResponse knows whether to fetch account info or add the new card. It is set right before
     * each grant request.
     */
    private String CURRENT_API_CALL = "";
    /** Set when a failed grant has refreshed the token, so a grant that fails again shows its error. */
    private boolean isGrantRefreshed = false;
    /**
     * Expiry chosen in the picker or read from a scan; the picker gives months 1 to 12. Both stay
     * 0 until one of them sets them. Validation and getCardInfoObject read these fields, not the
     * expiry text.
     */
    private int expMonth;
    private int expYear;
    /**
     * Loading dialog used when the animated one is off; dismissProgressDialog sets it to null only
     * after dismissing a dialog that was showing.
     */
    private ProgressDialog mProgressDialog;


    /**
     * Like the three watchers after it, this only clears the field's error marker once the field
     * holds text; emptying the field does not bring the marker back.
     */
    private TextWatcher cardNoTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                cardNoEditText.setError(null);
            }
        }
    };

    private TextWatcher cvvTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                cvvEditText.setError(null);
            }
        }
    };

    private TextWatcher zipTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                zipEditText.setError(null);
            }
        }
    };

    private TextWatcher expiryDateWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                expiryEditText.setError(null);
            }
        }
    };

    /**
     * Takes the first billing scheme whose type is creditcard, ignoring case, and copies its
     * accounts into accountsList. It shows the pager when there is at least one account and the
     * new card form otherwise. It is static so that ScreenSlidePageFragment can call it after a
     * deletion. When no scheme has that type, accountsList keeps its earlier entries.
     */
    private static void billingSchemesResponse(JSONObject response) {

        // BillingSchemesJSON turns the response into scheme objects; only the credit card scheme
        // is used here.
        List<BillingSchemes> billingSchemesList = BillingSchemesJSON.fromJSON(response);

        for (BillingSchemes billingSchemes : billingSchemesList) {
            if (!billingSchemes.getType().equalsIgnoreCase(CREDIT_CARD)) continue;

            // The list is cleared only once a matching scheme is found, so a scheme with a null
            // account list leaves it empty and the new card form is shown.
            accountsList.clear();

            if (billingSchemes.getAccountsList() != null)
                accountsList.addAll(billingSchemes.getAccountsList());
            break;
        }

        if (!accountsList.isEmpty()) {
            updateCardListUiVisibility(true);
            // Setting the adapter again makes the pager rebuild its pages from the refreshed list.
            // Padding with clipToPadding off lets the neighbouring cards show at the edges; with
            // width 1080 the sides are 93 and the gap is 25.
            viewPager.setAdapter(adapter);
            viewPager.setClipToPadding(false);
            viewPager.setPadding(viewPagerLeftRightPadding, 0, viewPagerLeftRightPadding, 0);
            viewPager.setPageMargin(viewPagerMargin);
            // Passing true lets the tab indicators refresh when the adapter's data set changes.
            tabLayout.setupWithViewPager(viewPager, true);
        } else {
            updateCardListUiVisibility(false);
        }

        //if on activity result - display new card layout after the cards are updated with the new card
        if (isOnActivityResult) {
            // This runs after the visibility calls above, so a scanned card's form stays open even
            // when saved cards were found and hid it.
            showNewCardScreen(false);
            isOnActivityResult = false; //setting the value to false, so that it does not show add new card everytime
        }
    }

    /**
     * Sets the visibility (true/false) for the views associated with saved/existing cards.
     *
     * @param isVisible The visibility state to set.
     */
    private static void updateCardListUiVisibility(boolean isVisible) {

        // Showing saved cards hides the new card form, and hiding them shows it. Passing isVisible
        // straight through works because showNewCardScreen treats true as hide.
        if (isVisible) {
            showNewCardScreen(isVisible);
            viewPager.setVisibility(View.VISIBLE);
            quickPayTextView.setVisibility(View.VISIBLE);
        } else {
            showNewCardScreen(isVisible);
            viewPager.setVisibility(View.GONE);
            quickPayTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides (true) or shows (false) the views associated with inputting a new card manually or via scan.
     *
     * @param isVisible true to hide the new card views, false to show them.
     */
    private static void showNewCardScreen(boolean isVisible) {
        // toggleLayout appears only for signed-in users; getCardInfoObject also ignores the save
        // switch for guests.
        if (isVisible) {
            cardScanLinerLayout.setVisibility(View.GONE);
            newCardDetailsLinearLayout.setVisibility(View.GONE);
            toggleLayout.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
        } else {
            cardScanLinerLayout.setVisibility(View.VISIBLE);
            newCardDetailsLinearLayout.setVisibility(View.VISIBLE);
            if (isSignedIn) {
                toggleLayout.setVisibility(View.VISIBLE);
            } else {
                toggleLayout.setVisibility(View.GONE);
            }
            continueButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters here. The sign-in flag, screen size and OD flag are read before
     * initializeViews, which uses the size for spacing and the OD flag to pick the adapter, and
     * setDynamicValues needs the views that initializeViews found. Data loading is left to
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use it.
        setTheme(R.style.AppCompatTheme);
        setContentView(R.layout.activity_card_details);
        // The activity is passed as the listener, so the results of this ApiService are handled in
        // onResponse and onError here.
        apiService = new ApiService(this, this, this.getClass().getSimpleName());
        // A null API object counts as signed out.
        isSignedIn = AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn();
        preferencesManager = new PreferencesManager(this);
        width = getWidth();
        height = getHeight();
        isODEnabled = getResources().getBoolean(R.bool.is_open_dining_enabled);
        initializeViews();
        changeFontType();
        setDynamicValues();
        setOnClickListner();
        Utils.showOrderProgressBar(this, layoutOrderProgressBar, "Payment");
        Log.d(TAG, " Basket id: " + getBasketId());
    }

    /**
     * functionality runs on every resume, so returning from another screen or from the scanner
     * reloads the intent values and the card list. onActivityResult runs before this, which lets
     * billingSchemesResponse see isOnActivityResult after the reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        functionality();
    }

    /**
     * Initialize views
     */
    private void initializeViews() {

        // With width 1080 and height 1920 these give 39 and 42. Both must be computed after
        // onCreate has set width and height.
        slideMenuLeftRightSpace = (int) (0.0370 * width);
        slideMenuTopBottomSpace = (int) (0.0223 * height);
        // A fresh list for each onCreate; the static adapter and fragments read whichever list was
        // assigned last.
        accountsList = new ArrayList<>();
        slideMenuLayout = findViewById(R.id.slideMenuLayout);
        slideMenuImageView = findViewById(R.id.slideMenuImageView);
        slideMenuTitleTextView = findViewById(R.id.slideMenuTitleTextView);
        slideMenuHomeImageView = findViewById(R.id.slideMenuHomeImageView);
        viewPager = findViewById(R.id.cardViewpager);
        tabLayout = findViewById(R.id.cardTabLayout);
        cardNoEditText = findViewById(R.id.cardNoEditText);
        cvvEditText = findViewById(R.id.cvvEditText);
        zipEditText = findViewById(R.id.zipEditText);
        expiryEditText = findViewById(R.id.expiryEditText);
        newCardInfoLinerLayout = findViewById(R.id.newCardInfoLinerLayout);
        amountPayableTextView = findViewById(R.id.amountPayableTextView);
        quickPayTextView = findViewById(R.id.quickPayTextView);
        addNewCardTextView = findViewById(R.id.addNewCardTextView);
        cardScanTextView = findViewById(R.id.cardScanTextView);
        addToQuickPayTextView = findViewById(R.id.addToQuickPayTextView);
        cardCameraImageView = findViewById(R.id.cardCameraImageView);
        amountPayLinerLayout = findViewById(R.id.amountPayLinerLayout);
        quickPayLinearLayout = findViewById(R.id.quickPayLinearLayout);
        newCardContainerLinerLayout = findViewById(R.id.newCardContainerLinerLayout);
        cardDetailsLayout = findViewById(R.id.cardDetailsLayout);
        continueButton = findViewById(R.id.continueButton);
        toggleLayout = findViewById(R.id.toggleLayout);
        newCardDetailsLinearLayout = findViewById(R.id.newCardDetailsLinearLayout);
        cardScanLinerLayout = findViewById(R.id.cardScanLinerLayout);
        valueAmountPayableTextView = findViewById(R.id.valueAmountPayableTextView);
        saveActionSwitchCompat = findViewById(R.id.saveActionSwitchCompat);
        cardDetailsScrollView = findViewById(R.id.cardDetailsScrollView);
        layoutOrderProgressBar = findViewById(R.id.layoutOrderProgressBar);
        slideMenuTitleTextView.setText(getString(R.string.card_details_label));
        slideMenuImageView.setVisibility(View.GONE);
        slideMenuHomeImageView.setVisibility(View.VISIBLE);
        // The OD flag is fixed per onCreate, so the adapter type and the request made in
        // functionality agree.
        if (isODEnabled) {
            adapter = new ODScreenSlidePagerAdapter(getSupportFragmentManager());
        } else {
            adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        }
        // getRestaurantObject comes from the base class; a null result leaves the phone number
        // flag unchanged.
        restaurant = getRestaurantObject();

        // The double negation makes null count as not required: null gives false, false gives
        // false and true gives true.
        if (restaurant != null)
            isRestaurantRequiresPhonenumber = !(restaurant.getRequiresPhoneNumber() == null || !restaurant.getRequiresPhoneNumber());

    }

    /**
     * It can set some view dimensions dynamically.
     */
    private void setDynamicValues() {
        // Every size below is a fraction of the screen, truncated to int. With width 1080 and
        // height 1920 the values are: menu bar 172, back icon 66, home and camera icons 93, field
        // margin 28, field bottom padding 14, quick pay margin 71, continue button 163, pager
        // padding 93 and page gap 25.
        int slideMenuLayoutHeight = (int) (height * 0.0899); // Height of the menu bar
        int slideMenuImageViewWidthHeight = (int) (width * 0.0617); // Width and height of the back button(menu)
        int slideMenuHomeImageViewWidthHeight = (int) (width * 0.0864); // Width and height of the home button
        int cardNoEditTextTopBottomMargin = (int) (height * 0.0149);  // Top and bottom margin between edit texts
        int cardNoEditTextBottomPadding = (int) (height * 0.0074);  // Top and bottom margin between edit text and line below it
        int cardCameraImageViewWidthHeight = (int) (width * 0.0864);  // Width and height of the camera icon
        int quickPayLinearLayoutTopBottomMargin = (int) (height * 0.0373);
        int continueButtonHeight = (int) (height * 0.085);
        viewPagerLeftRightPadding = (int) (width * 0.0864);
        viewPagerMargin = (int) (width * 0.024);

        // Each cast must match the view's parent layout in the XML, or it throws
        // ClassCastException. The params object is changed in place and then set again so the new
        // size is laid out.
        LinearLayout.LayoutParams slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLayout.getLayoutParams();
        slideMenuLayoutParams.height = slideMenuLayoutHeight;
        slideMenuLayout.setLayoutParams(slideMenuLayoutParams);

        RelativeLayout.LayoutParams slideMenuImageViewParams = (RelativeLayout.LayoutParams) slideMenuImageView.getLayoutParams();
        slideMenuImageViewParams.setMargins(slideMenuLeftRightSpace, 0, slideMenuLeftRightSpace, 0);
        slideMenuImageViewParams.width = slideMenuImageViewWidthHeight;
        slideMenuImageViewParams.height = slideMenuImageViewWidthHeight;
        slideMenuImageView.setLayoutParams(slideMenuImageViewParams);

        LinearLayout.LayoutParams slideMenuHomeImageViewParams = (LinearLayout.LayoutParams) slideMenuHomeImageView.getLayoutParams();
        slideMenuHomeImageViewParams.setMargins(slideMenuLeftRightSpace, 0, slideMenuLeftRightSpace, 0);
        slideMenuHomeImageViewParams.width = slideMenuHomeImageViewWidthHeight;
        slideMenuHomeImageViewParams.height = slideMenuHomeImageViewWidthHeight;
        slideMenuHomeImageView.setLayoutParams(slideMenuHomeImageViewParams);

        LinearLayout.LayoutParams cardNoEditTextParams = (LinearLayout.LayoutParams) cardNoEditText.getLayoutParams();
        cardNoEditTextParams.setMargins(0, cardNoEditTextTopBottomMargin, 0, cardNoEditTextTopBottomMargin);
        cardNoEditText.setLayoutParams(cardNoEditTextParams);
        cardNoEditText.setPadding(0, 0, 0, cardNoEditTextBottomPadding);

        // The CVV field is cast to FrameLayout params, unlike the other three fields, so its
        // parent in the layout must be a FrameLayout.
        FrameLayout.LayoutParams cvvEditTextParams = (FrameLayout.LayoutParams) cvvEditText.getLayoutParams();
        cvvEditTextParams.setMargins(0, cardNoEditTextTopBottomMargin, 0, cardNoEditTextTopBottomMargin);
        cvvEditText.setLayoutParams(cvvEditTextParams);
        cvvEditText.setPadding(0, 0, 0, cardNoEditTextBottomPadding);

        LinearLayout.LayoutParams zipEditTextParams = (LinearLayout.LayoutParams) zipEditText.getLayoutParams();
        zipEditTextParams.setMargins(0, cardNoEditTextTopBottomMargin, 0, cardNoEditTextTopBottomMargin);
        zipEditText.setLayoutParams(zipEditTextParams);
        zipEditText.setPadding(0, 0, 0, cardNoEditTextBottomPadding);

        LinearLayout.LayoutParams expiryEditTextParams = (LinearLayout.LayoutParams) expiryEditText.getLayoutParams();
        expiryEditTextParams.setMargins(0, cardNoEditTextTopBottomMargin, 0, cardNoEditTextTopBottomMargin);
        expiryEditText.setLayoutParams(expiryEditTextParams);
        expiryEditText.setPadding(0, 0, 0, cardNoEditTextBottomPadding);

        LinearLayout.LayoutParams newCardInfoLinerLayoutParams = (LinearLayout.LayoutParams) newCardInfoLinerLayout.getLayoutParams();
        // A right margin of four side spaces, 156 with width 1080.
        newCardInfoLinerLayoutParams.setMargins(0, 0, slideMenuLeftRightSpace * 4, 0);
        newCardInfoLinerLayout.setLayoutParams(newCardInfoLinerLayoutParams);

        LinearLayout.LayoutParams cardCameraImageViewParams = (LinearLayout.LayoutParams) cardCameraImageView.getLayoutParams();
        cardCameraImageViewParams.width = cardCameraImageViewWidthHeight;
        cardCameraImageViewParams.height = cardCameraImageViewWidthHeight;
        cardCameraImageView.setLayoutParams(cardCameraImageViewParams);

        LinearLayout.LayoutParams amountPayLinerLayoutParams = (LinearLayout.LayoutParams) amountPayLinerLayout.getLayoutParams();
        amountPayLinerLayoutParams.setMargins(slideMenuLeftRightSpace, 0, slideMenuLeftRightSpace, 0);
        amountPayLinerLayout.setLayoutParams(amountPayLinerLayoutParams);

        LinearLayout.LayoutParams quickPayLinearLayoutParams = (LinearLayout.LayoutParams) quickPayLinearLayout.getLayoutParams();
        quickPayLinearLayoutParams.setMargins(0, quickPayLinearLayoutTopBottomMargin, 0, quickPayLinearLayoutTopBottomMargin);
        quickPayLinearLayout.setLayoutParams(quickPayLinearLayoutParams);

        LinearLayout.LayoutParams newCardContainerLinerLayoutParams = (LinearLayout.LayoutParams) newCardContainerLinerLayout.getLayoutParams();
        newCardContainerLinerLayoutParams.setMargins(slideMenuLeftRightSpace, 0, slideMenuLeftRightSpace, 0);
        newCardContainerLinerLayout.setLayoutParams(newCardContainerLinerLayoutParams);

        RelativeLayout.LayoutParams continueButtonParams = (RelativeLayout.LayoutParams) continueButton.getLayoutParams();
        continueButtonParams.height = continueButtonHeight;
        continueButton.setLayoutParams(continueButtonParams);

        LinearLayout.LayoutParams cardScanTextViewParams = (LinearLayout.LayoutParams) cardScanTextView.getLayoutParams();
        // A left margin of half a side space, 19 with width 1080, after integer division.
        cardScanTextViewParams.setMargins((slideMenuLeftRightSpace) / 2, 0, 0, 0);
        cardScanTextView.setLayoutParams(cardScanTextViewParams);

        LinearLayout.LayoutParams toggleLayoutParams = (LinearLayout.LayoutParams) toggleLayout.getLayoutParams();
        toggleLayoutParams.setMargins(0, slideMenuTopBottomSpace, 0, slideMenuTopBottomSpace);
        toggleLayout.setLayoutParams(toggleLayoutParams);
        // These three values are in place before functionality sends any request. gifDialog is
        // built once here and reused for the animated loading state of this screen and its
        // fragments.
        isgifavailable = AppUtil.isGifAvaialble(this);
        newDesignEnabled = getResources().getBoolean(R.bool.is_design1_enabled);
        gifDialog = AppUtil.showValidSelectionDialog(this);
    }

    /**
     * It has set the functionality of the view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void functionality() {
        // Reads the payment values from the intent on every resume and records the totals in
        // preferences for later screens. It then wires the expiry picker and starts the card list
        // request for the active mode; the results arrive in onResponse.
        Intent intent = getIntent();
        if (intent != null) {
            payableTotal = intent.getStringExtra(PAYABLE_TOTAL);
            store = (Store) intent.getSerializableExtra(STORE_ARG);
            // The extra is read as a long and narrowed to int; an absent extra gives 0.
            billingId = (int) intent.getLongExtra(BILLING_SCHEME_ID_ARG, 0);
            multiplePaymentDetails = intent.getStringExtra("multiplePaymentDetails");
            // With split payment details the remaining balance is stored; otherwise the full total
            // is. The page fragments read multiplePaymentDetails back from preferences.
            if (multiplePaymentDetails != null) {
                balanceAmount = intent.getStringExtra("balanceAmount");
                preferencesManager.setStringValue("multiplePaymentDetails", multiplePaymentDetails);
                preferencesManager.setStringValue("balanceAmount", balanceAmount);
            } else {
                preferencesManager.setStringValue("payableTotal", payableTotal);
            }
            giftCardSuffixValue = intent.getStringExtra(GIFT_CARD_SUFFIX_VALUE);
            creditCardSuffixValue = intent.getStringExtra(CREDIT_CARD_SUFFIX_VALUE);
        }
        // The displayed amount comes from Utils.getBalancePayable, not from the intent. Empty text
        // or the literal text null shows as 0, and any other text is parsed with
        // Double.parseDouble.
        double balanceAmount = !TextUtils.isEmpty(Utils.getBalancePayable())  && !(Utils.getBalancePayable().equalsIgnoreCase("null")) ? Double.parseDouble(Utils.getBalancePayable()) : 0;

        valueAmountPayableTextView.setText(WHITE_SPACE + Utils.convertToTwoDecimalWithDollarSymbol(balanceAmount));
        Utils.savePayableValue(payableTotal);
        // The picker passes a month from 1 to 12, so %02d turns month 3 into 03 and the field
        // reads 03, a slash, then the year. callSpreedlyAPI later splits this text on the slash.
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                Log.d(TAG, " The i1: " + month + " ,i: " + year);
                expMonth = month;
                expYear = year;
                expiryEditText.setText(String.format("%02d", (month)) + "/" + year);
            }
        };
        // A picker that was open when the screen was recreated (e.g. rotated) comes back without
        // its listener, so it gets this screen's listener again.
        MonthYearPickerDialog shownPicker = (MonthYearPickerDialog) getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog");
        if (shownPicker != null) {
            shownPicker.setListener(dateSetListener);
        }
        // Consuming every touch keeps the EditText from handling it, so the field does not take
        // focus for typing. A new picker opens only when the finger lifts, under the tag that the
        // restore lookup above searches for.
        expiryEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    MonthYearPickerDialog pd = new MonthYearPickerDialog();
                    pd.setListener(dateSetListener);
                    pd.show(getSupportFragmentManager(), "MonthYearPickerDialog");
                }
                return true;
            }

        });

        /*
         * Open Dining Enabled
         * 1. Get the list of accounts using restful
         * 2. If list of accounts is empty then have to display empty state
         */
        if (Utils.isNetworkAvailable(this)) {
            // OD mode with a linked card number asks for an authorization grant first. Because
            // CURRENT_API_CALL is set just before, the grant success in onResponse then requests
            // the account's cards.
            if (isODEnabled) {
                if (AppUtil.sPxAPI.getCardNumber() != null && !TextUtils.isEmpty(AppUtil.sPxAPI.getCardNumber())) {
                    // The animated dialog is used only when the new design flag and gif support
                    // are both on; every response and error applies the same test to choose which
                    // dialog to close.
                    if (newDesignEnabled && isgifavailable) {
                        gifDialog.show();
                    } else {
                        createProgressDialog();
                    }

                    quickPayLinearLayout.setVisibility(View.VISIBLE);
                    // This must be set before the grant request, because the response branch reads
                    // it.
                    CURRENT_API_CALL = "get_od_account_info_tag";
                    apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(),  preferencesManager.getStringValue("emailaddress"));
                } else {
                    // Without a linked card number there is no saved list to load. The pager and
                    // quick pay area are hidden, the amount row gets top and bottom margins
                    // instead, the add new card link is disabled, and the scan row stays visible
                    // with the toggle hidden.
                    quickPayLinearLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    LinearLayout.LayoutParams amountPayLinearLayoutParams = (LinearLayout.LayoutParams) amountPayLinerLayout.getLayoutParams();
                    amountPayLinearLayoutParams.setMargins(slideMenuLeftRightSpace, slideMenuTopBottomSpace, slideMenuLeftRightSpace, slideMenuTopBottomSpace);
                    amountPayLinerLayout.setLayoutParams(amountPayLinearLayoutParams);
                    addNewCardTextView.setOnClickListener(null);
                    cardScanLinerLayout.setVisibility(View.VISIBLE);
                    toggleLayout.setVisibility(View.GONE);
                }
            } else {
                // Outside OD mode the billing schemes for the stored basket are loaded; the
                // billings_schemes_tag result goes to billingSchemesResponse.
                if (newDesignEnabled && isgifavailable) {
                    gifDialog.show();
                } else {
                    createProgressDialog();
                }
                apiService.makeBillingSchemesRequest(getBasketId());
            }
        } else {
            // Without a network nothing is requested and no loading dialog opens, so the card area
            // keeps its current layout state.
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OD counterpart of the end of billingSchemesResponse: a non-empty array shows the pager and
     * an empty one shows the new card form. It is static so ODScreenSlidePageFragment can redraw
     * the list after deleting a card. The adapter reads cardArr, so that must be assigned before
     * this call.
     */
    public static void showODCardList(JSONArray cards) {

        if (cards.length() > 0) {
            updateCardListUiVisibility(true);
            viewPager.setAdapter(adapter);
            viewPager.setClipToPadding(false);
            viewPager.setPadding(viewPagerLeftRightPadding, 0, viewPagerLeftRightPadding, 0);
            viewPager.setPageMargin(viewPagerMargin);
            tabLayout.setupWithViewPager(viewPager, true);
        } else {
            updateCardListUiVisibility(false);
        }
    }

    /**
     * Change the font type for view's text.
     */
    private void changeFontType() {
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, cardScanTextView, amountPayableTextView, addToQuickPayTextView,
                cardNoEditText, cvvEditText, zipEditText, expiryEditText);
        Utils.convertTextViewFont(this, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, addNewCardTextView, quickPayTextView, valueAmountPayableTextView);
        Utils.convertTextViewFont(this, Utils.HEADLINES_FONT_TYPE, slideMenuTitleTextView, continueButton);
    }

    /**
     * All these clicks go to onClick, which tells the views apart by id; the expiry field's touch
     * listener is set in functionality instead.
     */
    private void setOnClickListner() {
        cardScanLinerLayout.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        addNewCardTextView.setOnClickListener(this);
        slideMenuHomeImageView.setOnClickListener(this);
        cardNoEditText.addTextChangedListener(cardNoTextWatcher);
        cvvEditText.addTextChangedListener(cvvTextWatcher);
        zipEditText.addTextChangedListener(zipTextWatcher);
        expiryEditText.addTextChangedListener(expiryDateWatcher);
    }

    /**
     * Update ui with card details
     * @param cardInfo card details
     */
    private void updateCardUI(CardInfo cardInfo) {

        // Only non-empty scanned values overwrite the fields, so a scan without a postal code
        // keeps whatever zip the user typed.
        if (!TextUtils.isEmpty(cardInfo.getCardNumber())) {
            cardNoEditText.setText(cardInfo.getCardNumber());
        }
        // This runs even when the number was not replaced, placing the cursor after the existing
        // text.
        cardNoEditText.setSelection(cardNoEditText.getText().length()); // Move the cursor to the end of the text

        if (!TextUtils.isEmpty(cardInfo.getCvv())) {
            cvvEditText.setText(cardInfo.getCvv());
        }

        if (!TextUtils.isEmpty(cardInfo.getZip())) {
            zipEditText.setText(cardInfo.getZip());
        }

        // The expiry is applied only when both month and year are above 0. It also updates
        // expMonth and expYear, since validation reads those fields rather than the text.
        if (cardInfo.getExpiryMonth() > 0 && cardInfo.getExpiryYear() > 0) {
            expYear = cardInfo.getExpiryYear();
            expMonth = cardInfo.getExpiryMonth();
            expiryEditText.setText(String.format("%02d", (cardInfo.getExpiryMonth())) + "/" + cardInfo.getExpiryYear());
        }
        // Opens the new card form so the filled fields are visible.
        showNewCardScreen(false);
    }

    /**
     * Show progress bar to user
     */
    public void createProgressDialog() {
        // Not cancelable, so neither back nor a touch outside can close it while a request is
        // pending; only dismissProgressDialog closes it.
        mProgressDialog = Utils.showProgressDialog(this, R.string.loading_title_label, R.string.loading_text_label);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Dismiss the progress bar
     */
    public void dismissProgressDialog() {
        // A dialog that exists but is not showing stays referenced; the next createProgressDialog
        // replaces the reference anyway.
        if (mProgressDialog != null) {
            // Check if the progress dialog is currently showing
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Gets the current Basket ID from preferences.
     *
     * @return The Basket ID.
     */
    public String getBasketId() {
        // The key is read on every call, so a basket id stored elsewhere is picked up by the next
        // request.
        return preferencesManager.getStringValue(BASKET_ID);
    }

    /**
     * Maps the request tag to an event number and then handles that event. An unknown tag maps to
     * -1 and does nothing, not even closing the loading dialog.
     */
    @Override
    public <T> void onResponse(T response, String tag) {
        int eventId = -1;
        switch (tag) {
            case "billings_schemes_tag":
                eventId = 2;
                break;

            case "get_auth_grant_tag":
                eventId = 1;
                break;

            case "get_refresh_token_tag":
                eventId = 0;
                break;

            case "update_delivery_address":
                eventId = 3;
                break;

            case "add_card_tag":
                eventId = 4;
                break;
            case "get_od_account_info_tag":
                eventId = 5;
                break;

        }
        // The grant requests chain. A grant success (1) stores the grant and continues with the
        // request named in CURRENT_API_CALL, and a refreshed token (0) retries the grant. The
        // tokenization result (3) goes to callAddCard, the add card result (4) moves on to the
        // next screen, and the account info (5) redraws the card list.
        switch (eventId) {
            case 2: {
                try {
                    // The response is turned into text and parsed again. A parse error is only
                    // logged, and the loading dialog below is still closed.
                    billingSchemesResponse(new JSONObject(response.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (newDesignEnabled && isgifavailable) {
                    gifDialog.dismiss();
                } else {
                    dismissProgressDialog();
                }
                break;
            }

            case 0: {
                try {
                    // Stores the refreshed token data and asks for a grant again at once; the
                    // loading dialog stays open across this retry. If this grant fails too,
                    // onError shows the error because isGrantRefreshed is still set.
                    AppUtil.sPxAPI.fillTokenInfo(new JSONObject(response.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), preferencesManager.getStringValue("emailaddress"));
                break;
            }
            case 1: {
                // A successful grant ends a refresh cycle, so a later failure gets one retry
                // again.
                isGrantRefreshed = false;
                try {
                    JSONObject authResObj = new JSONObject(response.toString());
                    // The grant is stored under saveODAccessToken, and the follow-up request reads
                    // it back from preferences, so storing must come first.
                    preferencesManager.setStringValue("saveODAccessToken", authResObj.getString("authorizationGrant"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dispatches on the request that waited for the grant; with any other value
                // nothing more is sent.
                if (CURRENT_API_CALL.equalsIgnoreCase("get_od_account_info_tag")) {
                    apiService.makeGetAccountInfoOpenDining(preferencesManager.getStringValue("emailaddress"), preferencesManager.getStringValue("saveODAccessToken"));
                } else if (CURRENT_API_CALL.equalsIgnoreCase("add_card_tag")) {
                    try {
                        // All five values are read from transaction.payment_method of the stored
                        // tokenization result. A missing key throws, and the exception is caught
                        // and logged, so no card is added.
                        apiService.addCardOpenDining(spreedlyJSONObj.getJSONObject("transaction").getJSONObject("payment_method").getString("card_type"), spreedlyJSONObj.getJSONObject("transaction").getJSONObject("payment_method").getString("last_four_digits"),
                                spreedlyJSONObj.getJSONObject("transaction").getJSONObject("payment_method").getString("month"), spreedlyJSONObj.getJSONObject("transaction").getJSONObject("payment_method").getString("year"), spreedlyJSONObj.getJSONObject("transaction").getJSONObject("payment_method").getString("token"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 3: {
                // The loading dialog is closed before callAddCard, which opens it again when the
                // card is to be saved.
                if (newDesignEnabled && isgifavailable) {
                    gifDialog.dismiss();
                } else {
                    dismissProgressDialog();
                }
                try {
                    // The tokenization result is kept in spreedlyJSONObj because the add card
                    // request after the grant reads it again.
                    spreedlyJSONObj = new JSONObject(response.toString());
                    callAddCard();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 4: {
                try {
                    // The card has been added to the account, so the next screen opens as for a
                    // new card; any exception is only logged.
                    showPlaceOrderScreenOD(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (newDesignEnabled && isgifavailable) {
                    gifDialog.dismiss();
                } else {
                    dismissProgressDialog();
                }
                break;
            }
            case 5: {
                try {
                    // A response without a cards array throws JSONException and leaves cardArr and
                    // the pager unchanged. An empty array replaces cardArr and shows the new card
                    // form.
                    JSONObject cardResponseObj = new JSONObject(String.valueOf(response));
                    if (cardResponseObj.getJSONArray("cards") != null && cardResponseObj.getJSONArray("cards").length() > 0) {
                        // cardArr is replaced rather than merged, so ODScreenSlidePagerAdapter
                        // reads exactly this response's cards.
                        cardArr=cardResponseObj.getJSONArray("cards");
                        showODCardList(cardArr);
                    }else{
                        cardArr = new JSONArray();
                        showODCardList(cardArr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (newDesignEnabled && isgifavailable) {
                    gifDialog.dismiss();
                } else {
                    dismissProgressDialog();
                }
                break;
            }
            default:
                break;
        }
    }
    /*
     * Clear card details from screen including card no, cvv no, zip code and expiry date
     */
    private void clearAddNewCardInputFields() {

        cardNoEditText.setText(null);
        cvvEditText.setText(null);
        zipEditText.setText(null);
        expiryEditText.setText(null);
    }

    /**
     * Opens the next screen after a card is chosen or added. In OD mode it goes to the phone
     * number screen when a card number is linked and straight to place order otherwise. Outside OD
     * mode it follows the same sign-in and phone number rules as showPlaceOrderScreen. ODCardInfo,
     * built by callAddCard, travels as the CardInfo extra on each path.
     */
    private void showPlaceOrderScreenOD(boolean isNewCard) {

        if (isODEnabled) {
            /*
             * Clear card details from screen including card no, cvv no, zip code and expiry date
             * User should not have old card details while revisit
             */
            clearAddNewCardInputFields();
            if (AppUtil.sPxAPI.getCardNumber() != null && !TextUtils.isEmpty(AppUtil.sPxAPI.getCardNumber())) {
                final Intent intent = new Intent(this, PhoneNumberActivity.class);
                intent.putExtra(STORE_ARG, store);
                intent.putExtra("IsNewCard", isNewCard);
                intent.putExtra("IsCreditCard", true);
                intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
                intent.putExtra("CardInfo", ODCardInfo);
                intent.putExtra(PAYABLE_TOTAL, payableTotal);
                intent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
                startActivity(intent);
            } else {
                // Here the amount comes from Utils.getGiftBalance, with empty text giving 0.
                // payableTotal must hold a number, since Double.valueOf throws on null or other
                // text.
                double balanceAmount = !TextUtils.isEmpty(Utils.getGiftBalance()) ? Double.parseDouble(Utils.getGiftBalance()) : 0;
                PlaceOrderActivity.startFromCreditCardScreenOD(this, store, ODCardInfo, isNewCard, giftCardSuffixValue, Double.valueOf(payableTotal),multiplePaymentDetails,balanceAmount);
            }
        } else if (isRestaurantRequiresPhonenumber && isSignedIn) {
            final Intent intent = new Intent(this, PhoneNumberActivity.class);
            intent.putExtra(STORE_ARG, store);
            intent.putExtra("IsNewCard", isNewCard);
            intent.putExtra("IsCreditCard", true);
            intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
            intent.putExtra("CardInfo", ODCardInfo);
            intent.putExtra(PAYABLE_TOTAL, payableTotal);
            startActivity(intent);
        } else if (!isSignedIn) {
            final Intent intent = new Intent(this, ContactInfoActivity.class);
            intent.putExtra(STORE_ARG, store);
            intent.putExtra("IsNewCard", isNewCard);
            intent.putExtra("IsCreditCard", true);
            intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
            intent.putExtra("CardInfo", ODCardInfo);
            startActivity(intent);
        } else {
            // Signed-in users without the phone number requirement also go to the phone number
            // screen. Only this path adds the credit card suffix, and it leaves out the payable
            // total.
            final Intent intent = new Intent(getApplicationContext(), PhoneNumberActivity.class);
            intent.putExtra(STORE_ARG, store);
            intent.putExtra("IsNewCard", isNewCard);
            intent.putExtra("CardInfo", ODCardInfo);
            intent.putExtra("IsCreditCard", true);
            //Navigated from a multiple payment scenario, priceobject should be sent for further processing.
            if (!TextUtils.isEmpty(multiplePaymentDetails)) {
                intent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
            }
            intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
            intent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
            startActivity(intent);
        }
    }

    /**
     * Accepts the tokenization result only when its status text is 201 and its card type matches,
     * ignoring case, one of the restaurant's accepted types. A match builds ODCardInfo from
     * payment_method. The card is then saved through a fresh grant when the save switch is on and
     * a card number is linked; otherwise the next screen opens. A type not in the list shows a
     * card type message, a wrong status shows an invalid card message, and an empty type list does
     * nothing.
     */
    private void callAddCard() {
        try {
            if (spreedlyJSONObj != null) {
                // optString returns an empty string for a missing status, which also leads to the
                // invalid card message.
                if (spreedlyJSONObj.optString("status").equals("201")) {

                    if (restaurant.getCardsType() != null && restaurant.getCardsType().size() > 0) {
                        for (int i = 0; i < restaurant.getCardsType().size(); i++) {
                            if (restaurant.getCardsType().get(i).equalsIgnoreCase(spreedlyJSONObj.getJSONObject("transaction").getJSONObject("payment_method").getString("card_type"))) {
                                // Month and year arrive as text and are parsed with
                                // Integer.valueOf; the zip is taken from the form field, not from
                                // the response.
                                ODCardInfo = new ODCards(spreedlyJSONObj.getJSONObject("transaction").getJSONObject("payment_method").getString("card_type"), spreedlyJSONObj.getJSONObject("transaction").getJSONObject("payment_method").getString("last_four_digits"),
                                        Integer.valueOf(spreedlyJSONObj.getJSONObject("transaction").getJSONObject("payment_method").getString("month")), Integer.valueOf(spreedlyJSONObj.getJSONObject("transaction").getJSONObject("payment_method").getString("year")), zipEditText.getText().toString(),
                                        spreedlyJSONObj.getJSONObject("transaction").getJSONObject("payment_method").getString("token"));
                                newCardToken = spreedlyJSONObj.getJSONObject("transaction").getJSONObject("payment_method").getString("token");

                                if (saveActionSwitchCompat.isChecked()) {
                                    if (AppUtil.sPxAPI.getCardNumber() != null && !TextUtils.isEmpty(AppUtil.sPxAPI.getCardNumber())) {
                                        if (newDesignEnabled && isgifavailable) {
                                            gifDialog.show();
                                        } else {
                                            createProgressDialog();
                                        }
                                        // Set before the grant request so that the grant success
                                        // branch in onResponse continues with addCardOpenDining.
                                        CURRENT_API_CALL = "add_card_tag";
                                        apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), preferencesManager.getStringValue("emailaddress"));
                                    } else {
                                        showPlaceOrderScreenOD(true);
                                    }
                                } else {
                                    showPlaceOrderScreenOD(true);
                                }

                                // Returns after the first matching type so the mismatch message
                                // below is not shown.
                                return;
                            }
                        }
                        Utils.showToastMessage(this,getResources().getString(R.string.card_type_not_match));
                    }
                } else {
                    Utils.showToastMessage(this,getResources().getString(R.string.invalid_card_details_error_message));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Object error, String tag) {

        // Every error hides the loading dialog before the tag is looked at. Case 0 relies on this
        // and only clears the refresh mark.
        if (newDesignEnabled && isgifavailable) {
            gifDialog.dismiss();
        } else {
            dismissProgressDialog();
        }
        int eventId = -1;
        switch (tag) {
            case "billings_schemes_tag":
                eventId = 2;
                break;

            case "get_auth_grant_tag":
                eventId = 1;
                break;

            case "get_refresh_token_tag":
                eventId = 0;
                break;

            case "update_delivery_address":
                eventId = 3;
                break;

            case "add_card_tag":
                eventId = 4;
                break;
            case "get_od_account_info_tag":
                eventId = 5;
                break;

        }
        switch (eventId) {
            // A failed billing scheme request shows the error and falls back to the new card form
            // with the pager hidden.
            case 2:
                Utils.showServiceErrorMessage(this, error);
                updateCardListUiVisibility(false);
                break;
            // A failed grant requests a guest token with the refresh token. The response comes
            // back tagged get_refresh_token_tag, and case 0 of onResponse retries the grant once;
            // a grant that fails again shows its error.
            case 1: {
                if (isGrantRefreshed) {
                    isGrantRefreshed = false;
                    Utils.showServiceErrorMessage(this, error);
                } else {
                    isGrantRefreshed = true;
                    apiService.makeRequestGuestToken(preferencesManager.getStringValue("emailaddress"), AppUtil.sPxAPI.getCardNumber(), AppUtil.sPxAPI.getTokenInfo().getRefreshToken());
                }
                break;
            }
            case 0: {
                isGrantRefreshed = false;
                break;
            }
            // Failures of tokenization, adding a card or loading account info only show the
            // service error; the form and the list stay as they were.
            case 3: {
               Utils.showServiceErrorMessage(this, error);
                break;
            }
            case 4: {
                Utils.showServiceErrorMessage(this, error);
                break;
            }
            case 5:{
                Utils.showServiceErrorMessage(this, error);
            }
            break;
            default:
                break;
        }
    }


    /**
     * Bundles the typed card with expYear and expMonth from the picker or scan. saveonfile follows
     * the switch only for signed-in users and is false for guests.
     */
    private CardInfo getCardInfoObject() {

        if (isSignedIn) {
            return new CardInfo(getCardNo(), expYear,
                    expMonth, getCvvNumber(), getZipCode(), saveActionSwitchCompat.isChecked());
        }
        return new CardInfo(getCardNo(), expYear,
                expMonth, getCvvNumber(), getZipCode(), false);
    }
    /**
     * Null arguments fall back to clicked and label, and the values are passed to the analytics
     * helper in AppUtil.
     */
    public void setEventTracking(String eventAction, String eventLabel) {
        String category = "clicked";
        String action = "label";

        if (eventAction != null)
            category = eventAction;
        if (eventLabel != null)
            action = eventLabel;
        AppUtil.setGoogleAnalyticsEventTracking(this, 3, category, action);
    }

    /**
     * Views are told apart by id, so one listener serves the scan row, the add new card link, the
     * continue button and the home icon.
     */
    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.cardScanLinerLayout) {
            onScanCard(v);
        } else if (viewId == R.id.addNewCardTextView) {
            setEventTracking(getResources().getString(com.jalvivio.client.android.app.R.string.add_new_card_action), addNewCardTextView.getText().toString());

            // Toggles the form. isShown is false whenever the scan row or any of its ancestors is
            // hidden, and then the form opens; otherwise it closes.
            if (!cardScanLinerLayout.isShown()) {
                showNewCardScreen(false);
            } else {
                showNewCardScreen(true);
            }
        } else if (viewId == R.id.continueButton) {
            setEventTracking(addNewCardTextView.getText().toString() + " click", continueButton.getText().toString());

            // When a field fails validation, only its toast appears. In OD mode a valid card goes
            // to tokenization and continues in onResponse; otherwise the next screen opens at once
            // with the card details in the intent.
            if (isValidAllFields()) {
                try {
                    if (isODEnabled) {
                        callSpreedlyAPI();
                    } else {
                        showPlaceOrderScreen(true, getCardInfoObject());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (viewId == R.id.slideMenuHomeImageView) {
            Utils.showHomeScreen(this);
        }
    }

    /**
     * The expiry text was written as month, slash, year by the picker listener or by updateCardUI,
     * so splitting on the slash gives the month first and the year second. Name and email come
     * from preferences. The result is handled in the update_delivery_address branch of onResponse,
     * which stores it in spreedlyJSONObj.
     */
    private void callSpreedlyAPI() {
        if (Utils.isNetworkAvailable(this)) {
            if (newDesignEnabled && isgifavailable) {
                gifDialog.show();
            } else {
                createProgressDialog();
            }
            String date = expiryEditText.getText().toString();
            String[] dateParts = date.split("/");
            apiService.callSpreedlyAPI("credit_card", cardNoEditText.getText().toString(), cvvEditText.getText().toString(), dateParts[0], dateParts[1], preferencesManager.getStringValue("firstname"), preferencesManager.getStringValue("lastname"), preferencesManager.getStringValue("emailaddress"));
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Start card scan activity
     * @param unusedView card scan view
     */
    public void onScanCard(View unusedView) {
        // The scanner is asked for expiry, CVV and postal code but not the holder name, and the
        // debug_autoAcceptResult extra is set to false.
        final Intent scanIntent = new Intent(this, CardIOActivity.class)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, true)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false)
                .putExtra("debug_autoAcceptResult", false);

        // The result comes back in onActivityResult under this request code.
        startActivityForResult(scanIntent, REQUEST_CARD_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for this request code sets the flag, even a cancelled scan; only a result
        // carrying scan data fills the form.
        if (requestCode == REQUEST_CARD_SCAN) {
            isOnActivityResult = true; // show the new card form again once the card list has been reloaded

            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // Never log a raw card number. Avoid displaying it, but if necessary use getFormattedCardNumber()
                StringBuilder resultStr = new StringBuilder("Card Number: " + trimSpace(scanResult.getFormattedCardNumber()) + "\n");

                if (scanResult.isExpiryValid()) {
                    resultStr.append("Expiration Date: ").append(scanResult.expiryMonth).append("/").append(scanResult.expiryYear).append("\n");
                }

                if (scanResult.cvv != null) {
                    // Never log or display a CVV
                    resultStr.append("CVV has ").append(scanResult.cvv.length()).append(" digits.\n");
                }

                if (scanResult.postalCode != null) {
                    resultStr.append("Postal Code: ").append(scanResult.postalCode).append("\n");
                }

                // Spaces are removed from the formatted number before it goes into the number
                // field. The false save flag belongs only to this display object, which
                // updateCardUI reads field by field.
                updateCardUI(new CardInfo(trimSpace(scanResult.getFormattedCardNumber()), scanResult.expiryYear, scanResult.expiryMonth, scanResult.cvv, scanResult.postalCode, false));
            }
        }
    }

    /**
     * remove the white space
     *
     * @param input text to strip
     * @return the text without spaces
     */
    private String trimSpace(String input) {
        // Builds a new string without any space characters; other whitespace is kept. For 12 34 56
        // the result is 123456.
        String trimResult = "";
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == ' ') {
                continue;
            } else {
                trimResult = trimResult + input.charAt(i);
            }
        }
        return trimResult;
    }

    /**
     * Wraps the typed card in a one-element JSON array, sent as the NewCreditCardDetails extra. It
     * holds the method creditcard, the scheme id, number, CVV, zip, expiry and save flag. The
     * amount is the balance from the intent for split payments and the full total otherwise.
     * Signed-in users with the phone number requirement go to the phone number screen, guests go
     * to contact info, and other users go straight to place order.
     */
    private void showPlaceOrderScreen(boolean isNewCard, CardInfo cardInfo) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray payStructArr = new JSONArray();

        jsonObject.put("billingmethod", CREDIT_CARD);
        jsonObject.put("billingschemeid", billingId);
        jsonObject.put("cardnumber", cardInfo.getCardNumber());
        jsonObject.put("cvv", cardInfo.getCvv());
        jsonObject.put("zip", cardInfo.getZip());
        jsonObject.put("expiryyear", cardInfo.getExpiryYear());
        jsonObject.put("expirymonth", cardInfo.getExpiryMonth());
        jsonObject.put("saveonfile", cardInfo.isSaveOnFile());
        if(multiplePaymentDetails!=null) {
            jsonObject.put("amount", balanceAmount);
        } else {
            jsonObject.put("amount", payableTotal);
        }
        payStructArr.put(jsonObject);

        if (isRestaurantRequiresPhonenumber && isSignedIn) {
            final Intent intent = new Intent(this, PhoneNumberActivity.class);
            intent.putExtra(STORE_ARG, store);
            intent.putExtra("IsNewCard", isNewCard);
            intent.putExtra("CardInfo", cardInfo);
            intent.putExtra("IsCreditCard", true);
            intent.putExtra("NewCreditCardDetails", payStructArr.toString());
            if (multiplePaymentDetails != null) {
                intent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
            }
            intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
            intent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
            startActivity(intent);
        } else if (!isSignedIn) {
            // Guests go to contact info; the typed card travels both as the CardInfo object and
            // inside the JSON payment array.
            final Intent intent = new Intent(this, ContactInfoActivity.class);
            intent.putExtra(STORE_ARG, store);
            intent.putExtra("IsNewCard", isNewCard);
            intent.putExtra("CardInfo", cardInfo);
            intent.putExtra("IsCreditCard", true);
            intent.putExtra("NewCreditCardDetails", payStructArr.toString());
            if (multiplePaymentDetails != null) {
                intent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
            }
            intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
            intent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
            startActivity(intent);
        } else {
            // The last two arguments are null here. ScreenSlidePageFragment fills those positions
            // with the saved account and its payment array, and passes null for the card and the
            // new card array instead.
            PlaceOrderActivity.startFromCreditCardScreen(this, store, cardInfo, isNewCard, giftCardSuffixValue, creditCardSuffixValue,
                    payStructArr.toString(),multiplePaymentDetails,null,null);

        }
    }

    /**
     * Checks number, CVV, zip and expiry text in that order and stops with a toast at the first
     * empty one; whitespace-only input counts as empty because the getters trim. Only after that
     * is the expiry compared with today.
     */
    private boolean isValidAllFields() {

        if (TextUtils.isEmpty(getCardNo())) {
            Utils.showToastMessage(this, "Card number is" + WHITE_SPACE + REQUIRED_FIELD);
            return false;
        }

        if (TextUtils.isEmpty(getCvvNumber())) {
            Utils.showToastMessage(this, "Cvv number is" + WHITE_SPACE + REQUIRED_FIELD);
            return false;
        }

        if (TextUtils.isEmpty(getZipCode())) {
            Utils.showToastMessage(this, "Zip code is" + WHITE_SPACE + REQUIRED_FIELD);
            return false;
        }

        if (TextUtils.isEmpty(getExpiryDate())) {
            Utils.showToastMessage(this, "Expiry date is" + WHITE_SPACE + REQUIRED_FIELD);
            return false;
        }

        Calendar today = Calendar.getInstance();
        int currentMonth = today.get(Calendar.MONTH);
        int currentYear = today.get(Calendar.YEAR);

        Log.d(TAG, " Current month: " + currentMonth + " ,Current year: " + currentYear);

        // Only an expiry whose year equals the current year is checked by month; any other year
        // passes this test. The picker offers no year before the current one.
        if (expYear == currentYear && expMonth <= currentMonth) {
            Utils.showToastMessage(this, INVALID_EXPIRY_DATE);
            return false;
        }

        return true;
    }

    /**
     * Trimmed so that surrounding spaces alone do not count as input.
     */
    private String getCardNo() {
        return cardNoEditText.getText().toString().trim();
    }

    private String getCvvNumber() {
        return cvvEditText.getText().toString().trim();
    }

    private String getZipCode() {
        return zipEditText.getText().toString().trim();
    }

    private String getExpiryDate() {
        return expiryEditText.getText().toString().trim();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Serves one ScreenSlidePageFragment per entry of accountsList. FragmentStatePagerAdapter
     * builds pages on demand and keeps only the saved state of pages off screen, so getItem reads
     * the list at the given position each time.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        int pageCount = 1;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            pageCount++;

            // The account goes into the fragment's arguments, which survive fragment recreation.
            return ScreenSlidePageFragment.newInstance(accountsList.get(position));
        }

        @Override
        public int getCount() {
            // The count follows the static list, which billingSchemesResponse refills before it
            // sets the adapter again.
            return accountsList.size();
        }

    }

    /**
     * A fragment showing one saved billing account, with actions to pay with it or delete it.
     */
    public static class ScreenSlidePageFragment extends Fragment implements NetworkListener, View.OnClickListener {

        /**
         * The argument key for the account this fragment represents.
         */
        private static final String SELECTED_ACCOUNT_ARG = "SelectedAccount";

        /**
         * Account shown on this page, read from the arguments in onViewCreated; when it is null,
         * updateUI is skipped.
         */
        private Accounts accounts;
        private TextView payButton;
        private TextView bankNameTextView;
        private TextView endingWithTextView;
        private TextView offerTextView;
        private ImageView cardDeleteImageButton;
        private ImageView cardTypeImageView;
        private LinearLayout cardDetailsLinearLayout;
        private LinearLayout mainCardDetailsLinearLayout;
        private TextView emptyTextView;
        private ProgressDialog mProgressDialog;
        private PreferencesManager preferencesManager;
        private ApiService apiService;

        /**
         * Factory method for this fragment class. Constructs a new fragment for the given account.
         */
        public static ScreenSlidePageFragment newInstance(Accounts selectedAccount) {
            ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable(SELECTED_ACCOUNT_ARG, selectedAccount);
            fragment.setArguments(arguments);
            return fragment;
        }

        /**
         * The framework recreates fragments through this empty constructor, which is why the
         * account travels in the arguments and not as a constructor parameter.
         */
        public ScreenSlidePageFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.card_details_screen, container, false);
        }

        /**
         * Views are found before sizing and listeners are set, and the account is read before
         * updateUI. The ApiService reports to this fragment, so delete and reload results arrive
         * in this fragment's onResponse.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            apiService = new ApiService(getActivity(), this, this.getClass().getSimpleName());
            accounts = (Accounts) getArguments().getSerializable(SELECTED_ACCOUNT_ARG);
            initializeViews(view);
            changeFontType();
            setClickListener();
            setDynamicValues();
            functionality();
            if (accounts != null) {
                updateUI();
            }
        }

        /**
         * Initialize views
         */
        private void initializeViews(View view) {
            preferencesManager = new PreferencesManager(getActivity());
            payButton = view.findViewById(R.id.payButton);
            bankNameTextView = view.findViewById(R.id.bankNameTextView);
            endingWithTextView = view.findViewById(R.id.endingWithTextView);
            offerTextView = view.findViewById(R.id.offerTextView);
            cardDeleteImageButton = view.findViewById(R.id.cardDeleteImageButton);
            cardTypeImageView = view.findViewById(R.id.cardTypeImageView);
            cardDetailsLinearLayout = view.findViewById(R.id.cardDetailsLinearLayout);
            mainCardDetailsLinearLayout = view.findViewById(R.id.mainCardDetailsLinearLayout);
            emptyTextView = view.findViewById(R.id.emptyTextView);
        }

        private void setClickListener() {
            payButton.setOnClickListener(this);
            cardDeleteImageButton.setOnClickListener(this);
        }

        /**
         * It can set some view dimensions dynamically.
         */
        private void setDynamicValues() {

            // Sizes use the activity's static width and height. With width 1080 and height 1920
            // the values are: pay button vertical padding 15 divided by 3, giving 5, side padding
            // 59, delete icon 79, card logo width 599 and empty text height 47.
            int payButtonPedding = (int) (0.0080 * height);
            int payButtonLeftRightPedding = (int) (0.0547 * width);
            int cardDeleteImageButtonWidthHeight = (int) (width * 0.0740);
            int cardTypeImageViewWidth = (int) (width * 0.5555);

            int emptyTextViewHeight = (int) (height * 0.0246);

            payButton.setPadding(payButtonLeftRightPedding, payButtonPedding / 3, payButtonLeftRightPedding, payButtonPedding / 3);

            RelativeLayout.LayoutParams cardDeleteImageButtonParams = (RelativeLayout.LayoutParams) cardDeleteImageButton.getLayoutParams();
            cardDeleteImageButtonParams.width = cardDeleteImageButtonWidthHeight;
            cardDeleteImageButtonParams.height = cardDeleteImageButtonWidthHeight;
            cardDeleteImageButton.setLayoutParams(cardDeleteImageButtonParams);

            LinearLayout.LayoutParams cardDetailsLinearLayoutParams = (LinearLayout.LayoutParams) cardDetailsLinearLayout.getLayoutParams();
            cardDetailsLinearLayout.setLayoutParams(cardDetailsLinearLayoutParams);

            LinearLayout.LayoutParams mainCardDetailsLinearLayoutParams = (LinearLayout.LayoutParams) mainCardDetailsLinearLayout.getLayoutParams();
            mainCardDetailsLinearLayout.setLayoutParams(mainCardDetailsLinearLayoutParams);

            LinearLayout.LayoutParams emptyTextViewParams = (LinearLayout.LayoutParams) emptyTextView.getLayoutParams();
            emptyTextViewParams.height = emptyTextViewHeight;
            emptyTextView.setLayoutParams(emptyTextViewParams);

            LinearLayout.LayoutParams cardTypeImageViewParams = (LinearLayout.LayoutParams) cardTypeImageView.getLayoutParams();
            cardTypeImageViewParams.width = cardTypeImageViewWidth;
            cardTypeImageView.setLayoutParams(cardTypeImageViewParams);

        }

        /**
         * Change the font type for view's text.
         */
        private void changeFontType() {
            Utils.convertTextViewFont(getActivity(), Utils.HEADLINES_FONT_TYPE, payButton);
            Utils.convertTextViewFont(getActivity(), Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, bankNameTextView, endingWithTextView, offerTextView);
        }

        /**
         * Functionality of the view.
         */
        private void functionality() {

        }

        /**
         * update card UI with card details
         */
        private void updateUI() {

            // Only the last four characters are kept. A suffix of 123456 shows as Ending with
            // ****3456, a shorter suffix is shown whole, and a missing one leaves just the
            // asterisks.
            String cardSuffix = accounts.getCardSuffix();
            if (!TextUtils.isEmpty(cardSuffix)) {
                if (cardSuffix.length() > 4) {
                    cardSuffix = cardSuffix.substring(cardSuffix.length() - 4);
                }
            } else {
                cardSuffix = "";
            }

            bankNameTextView.setText("Ending with " + "****" + cardSuffix);
            String cardType = accounts.getCardType();

            // An empty type leaves the logo view as the layout defines it; a type that matches
            // none of the six names makes the view visible without changing its image.
            if (!TextUtils.isEmpty(cardType)) {
                cardTypeImageView.setVisibility(View.VISIBLE);
                if (cardType.equalsIgnoreCase(VISA_CARD)) {
                    cardTypeImageView.setImageResource(io.card.payment.R.drawable.cio_ic_visa);
                } else if (cardType.equalsIgnoreCase(AMEX)) {
                    cardTypeImageView.setImageResource(io.card.payment.R.drawable.cio_ic_amex);
                } else if (cardType.equalsIgnoreCase(MASTERCARD)) {
                    cardTypeImageView.setImageResource(io.card.payment.R.drawable.cio_ic_mastercard);
                } else if (cardType.equalsIgnoreCase(DISCOVER)) {
                    cardTypeImageView.setImageResource(io.card.payment.R.drawable.cio_ic_discover);
                } else if (cardType.equalsIgnoreCase(JCB)) {
                    cardTypeImageView.setImageResource(io.card.payment.R.drawable.cio_ic_jcb);
                } else if (cardType.equalsIgnoreCase(DINERS_CLUB)) {
                    cardTypeImageView.setImageResource(R.drawable.diners_club_icon);
                }
            }
        }

        /**
         * Create the alert dialog for card deletion.
         */
        private void showDeleteDialog() {

            // Asks for confirmation in a custom layout sized from the screen: Yes dismisses and
            // sends the delete request for this account, and No only dismisses. With width 1080
            // and height 1920 the values are: side margin 16, doubled to 32 for the box, message
            // top 57, button width 159 and button vertical padding 20 halved to 10.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);

            View alertIdView = getActivity().getLayoutInflater().inflate(R.layout.card_delete_alert_dialog_screen, null);
            builder.setView(alertIdView);


            int alertRelativeLayoutLeftRightMargin = (int) (0.0149 * width);
            int alertCancelMessageTextViewMarginTop = (int) (0.0298 * height);
            int alertCancelMessageTextViewTopMargin = (int) (0.0109 * height);
            int alertCancelMessageTextViewLeftMargin = (int) (0.1481 * width);

            FrameLayout cardDetailsAlertFrameLayout = alertIdView.findViewById(R.id.cardDetailsAlertFrameLayout);
            RelativeLayout alertRelativeLayout = alertIdView.findViewById(R.id.alertRelativeLayout);
            TextView alertCancelMessageTextView = alertIdView.findViewById(R.id.alertCancelMessageTextView);
            final TextView alertYesTextView = alertIdView.findViewById(R.id.alertYesTextView);
            final TextView alertNoTextView = alertIdView.findViewById(R.id.alertNoTextView);

            Utils.convertTextViewFont(getActivity(), Utils.HEADLINES_FONT_TYPE, alertYesTextView, alertNoTextView);
            Utils.convertTextViewFont(getActivity(), Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, alertCancelMessageTextView);

            FrameLayout.LayoutParams alertRelativeLayoutParams = (FrameLayout.LayoutParams) alertRelativeLayout.getLayoutParams();
            alertRelativeLayoutParams.setMargins(alertRelativeLayoutLeftRightMargin * 2, 0, alertRelativeLayoutLeftRightMargin * 2, 0);
            alertRelativeLayout.setLayoutParams(alertRelativeLayoutParams);

            RelativeLayout.LayoutParams alertCancelMessageTextViewParams = (RelativeLayout.LayoutParams) alertCancelMessageTextView.getLayoutParams();
            alertCancelMessageTextViewParams.setMargins(0, alertCancelMessageTextViewMarginTop, alertRelativeLayoutLeftRightMargin, 0);
            alertCancelMessageTextView.setLayoutParams(alertCancelMessageTextViewParams);

            LinearLayout.LayoutParams cardDetailsAlertFrameLayoutParams = (LinearLayout.LayoutParams) cardDetailsAlertFrameLayout.getLayoutParams();
            // The weight is derived from the width, 930 for width 1080. A LinearLayout shares
            // spare space by the ratio of the weights, so only this value's size relative to any
            // sibling weights matters.
            cardDetailsAlertFrameLayoutParams.weight = width - 150;
            cardDetailsAlertFrameLayout.setLayoutParams(cardDetailsAlertFrameLayoutParams);

            LinearLayout.LayoutParams alertNoTextViewWidth = (LinearLayout.LayoutParams) alertNoTextView.getLayoutParams();
            alertNoTextViewWidth.setMargins((alertRelativeLayoutLeftRightMargin * 2), alertCancelMessageTextViewMarginTop, 3 * alertRelativeLayoutLeftRightMargin, alertCancelMessageTextViewMarginTop);
            alertNoTextViewWidth.width = alertCancelMessageTextViewLeftMargin;
            alertNoTextView.setLayoutParams(alertNoTextViewWidth);
            alertNoTextView.setPadding(0, (alertCancelMessageTextViewTopMargin / 2), 0, (alertCancelMessageTextViewTopMargin / 2));

            LinearLayout.LayoutParams alertYesTextViewWidth = (LinearLayout.LayoutParams) alertYesTextView.getLayoutParams();
            alertYesTextViewWidth.setMargins((3 * alertRelativeLayoutLeftRightMargin), alertCancelMessageTextViewMarginTop, (alertRelativeLayoutLeftRightMargin * 2), alertCancelMessageTextViewMarginTop);
            alertYesTextViewWidth.width = alertCancelMessageTextViewLeftMargin;
            alertYesTextView.setLayoutParams(alertYesTextViewWidth);
            alertYesTextView.setPadding(0, (alertCancelMessageTextViewTopMargin / 2), 0, (alertCancelMessageTextViewTopMargin / 2));

            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setGravity(Gravity.CENTER);
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // requestWindowFeature has to come before the dialog installs its content, which
            // happens during show, so it is called before show here.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setCancelable(false);
            alertDialog.show();
            // The window background is transparent, so only the inflated layout's own background
            // is visible.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            alertYesTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    alertDialog.dismiss();
                    // The delete uses the auth token and the account id as text. Its result
                    // arrives tagged delete_billing_account_tag in this fragment's onResponse,
                    // which then reloads the billing schemes.
                    if (Utils.isNetworkAvailable(getContext())) {
                        if (newDesignEnabled && isgifavailable) {
                            gifDialog.show();
                        } else {
                            createProgressDialog();
                        }
                        apiService.deleteBillingAccountRequest(Utils.getAuthToken(getActivity()), accounts.getAccountId() + "");
                    } else {
                        Toast.makeText(getContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            alertNoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }

        /**
         * Closes the loading dialog first. A delete result then starts a billing scheme reload
         * with a new loading dialog. The reload result redraws the pager through the activity's
         * static billingSchemesResponse, which also rebuilds this page.
         */
        @Override
        public <T> void onResponse(T response, String tag) {

            if (newDesignEnabled && isgifavailable) {
                gifDialog.dismiss();
            } else {
                dismissProgressDialog();
            }
            int eventId = -1;
            switch (tag) {
                case "billings_schemes_tag":
                    eventId = 1;
                    break;

                case "delete_billing_account_tag":
                    eventId = 0;
                    break;

            }
            switch (eventId) {
                case 1:
                    try {
                        billingSchemesResponse(new JSONObject(response.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 0:
                    if (Utils.isNetworkAvailable(getContext())) {
                        if (newDesignEnabled && isgifavailable) {
                            gifDialog.show();
                        } else {
                            createProgressDialog();
                        }
                        apiService.makeBillingSchemesRequest(getBasketId());
                    } else {
                        Toast.makeText(getContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        /**
         * Both a failed delete and a failed reload only show the service error; the pager keeps
         * its old pages.
         */
        @Override
        public void onError(Object error, String tag) {

            if (newDesignEnabled && isgifavailable) {
                gifDialog.dismiss();
            } else {
                dismissProgressDialog();
            }

            int eventId = -1;
            switch (tag) {
                case "billings_schemes_tag":
                    eventId = 1;
                    break;

                case "delete_billing_account_tag":
                    eventId = 0;
                    break;

            }
            switch (eventId) {
                case 1:
                    Utils.showServiceErrorMessage(getActivity(), error);
                    break;
                case 0:
                    Utils.showServiceErrorMessage(getActivity(), error);
                    break;
            }
        }

        /**
         * Gets the current Basket ID from preferences.
         *
         * @return The Basket ID.
         */
        public String getBasketId() {
            return preferencesManager.getStringValue(BASKET_ID);
        }

        /**
         * Builds a one-element payment array for this saved account from the billing method text
         * in resources, the activity's billingId and the account id. The amount is the balance
         * from Utils.getBalancePayable when that is non-empty, and the stored payable value
         * otherwise. The split details come from preferences, not from an intent.
         */
        private void showPlaceOrderScreen(boolean isNewCard) throws JSONException {

            JSONObject jsonObject = new JSONObject();
            JSONArray payStructArr = new JSONArray();
            String multiplePaymentDetails = preferencesManager.getStringValue("multiplePaymentDetails");
            String payableTotal = Utils.getPayableValue();
            String balanceTotal = Utils.getBalancePayable();
            jsonObject.put("billingmethod", getResources().getString(R.string.native_olo_credit_card_billing_method));
            jsonObject.put("billingschemeid", billingId);
            jsonObject.put("billingaccountid", accounts.getAccountId());
            if(balanceTotal !=null && !balanceTotal.equals("")) {
                jsonObject.put("amount", balanceTotal);
            } else {
                jsonObject.put("amount", payableTotal);
            }
            // The expiration is split on the dash, the first part becoming expiryyear and the
            // second expirymonth. This branch also copies the account's suffix into the shared
            // creditCardSuffixValue that the next screens receive.
            if (!TextUtils.isEmpty(accounts.getExpiration())) {
                String[] expirationString = accounts.getExpiration().split("-");
                creditCardSuffixValue = accounts.getCardSuffix();
                jsonObject.put("expiryyear", expirationString[0]);
                jsonObject.put("expirymonth", expirationString[1]);
            }
            payStructArr.put(jsonObject);

            if (isRestaurantRequiresPhonenumber && isSignedIn) {
                final Intent intent = new Intent(getActivity(), PhoneNumberActivity.class);
                intent.putExtra(STORE_ARG, store);
                intent.putExtra("IsNewCard", isNewCard);
                intent.putExtra("Account", accounts);
                intent.putExtra("IsCreditCard", true);
                intent.putExtra("OldCreditCardDetails", payStructArr.toString());
                if (!TextUtils.isEmpty(multiplePaymentDetails)) {
                    intent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
                }
                intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
                intent.putExtra(PAYABLE_TOTAL, payableTotal);
                intent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
                startActivity(intent);
            } else if (!isSignedIn) {
                final Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                intent.putExtra(STORE_ARG, store);
                intent.putExtra("IsNewCard", isNewCard);
                intent.putExtra("Account", accounts);
                intent.putExtra("IsCreditCard", true);
                intent.putExtra("OldCreditCardDetails", payStructArr.toString());
                if (!TextUtils.isEmpty(multiplePaymentDetails)) {
                    intent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
                }
                intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
                intent.putExtra(PAYABLE_TOTAL, payableTotal);
                intent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
                startActivity(intent);
            } else {
                // Signed-in users without the phone number requirement go straight to place order,
                // with the account and its payment array and with null for the typed card.
                PlaceOrderActivity.startFromCreditCardScreen(getContext(), store, null, isNewCard, giftCardSuffixValue,creditCardSuffixValue, null,multiplePaymentDetails,accounts,payStructArr.toString());

            }
        }

        /**
         * Pay opens the next screen for this saved card, never as a new card; the delete icon asks
         * for confirmation first.
         */
        @Override
        public void onClick(View v) {

            int viewId = v.getId();
            if (viewId == R.id.payButton) {
                try {
                    showPlaceOrderScreen(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (viewId == R.id.cardDeleteImageButton) {
                showDeleteDialog();
            }
        }

        /**
         * Show progress bar to user
         */
        public void createProgressDialog() {
            // Not cancelable, like the activity's own loading dialog; each fragment keeps its own
            // instance.
            mProgressDialog = Utils.showProgressDialog(getActivity(), R.string.loading_title_label, R.string.loading_text_label);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        /**
         * Dismiss the progress bar
         */
        public void dismissProgressDialog() {
            if (mProgressDialog != null) {
                // Check if the progress dialog is currently showing
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        }

    }


    /**
     * Serves one ODScreenSlidePageFragment per entry of the static cardArr. The count and each
     * page are read from the array when called, so cardArr must hold the new list before the
     * adapter is set again.
     */
    private class ODScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        int pageCount = 1;

        ODScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            pageCount++;
            JSONObject cardObj = new JSONObject();
            try {
                // An index that cannot be read as an object leaves an empty JSON object. updateUI
                // then shows no card details, because its first key lookup fails and the exception
                // is caught.
                cardObj = cardArr.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The position also goes into the arguments and becomes the delete icon's tag.
            return ODScreenSlidePageFragment.newInstance(cardObj, position);
        }

        @Override
        public int getCount() {
            return cardArr.length();
        }

    }

    /**
     * A fragment showing one saved open dining card, with actions to pay with it or delete it.
     */
    public static class ODScreenSlidePageFragment extends Fragment implements NetworkListener, View.OnClickListener {
        /**
         * Names the request that waits for a grant on this page: delete_coupon_tag before the card
         * is deleted, and get_od_account_info_tag before the list is reloaded afterwards.
         */
        private String CURRENT_API_CALL = "";
        /** Set when a failed grant has refreshed the token, so a grant that fails again shows its error. */
        private boolean isGrantRefreshed = false;

        /**
         * The argument key for the card this fragment represents.
         */
        private static final String SELECTED_ACCOUNT_ARG = "SelectedAccount";

        /**
         * Card JSON parsed back from the argument string. It needs digits and type for updateUI,
         * and year, month, zip, token, type and digits for payment.
         */
        private JSONObject cardObj;
        private TextView payButton;
        private TextView bankNameTextView;
        private TextView endingWithTextView;
        private TextView offerTextView;
        private ImageView cardDeleteImageButton;
        private ImageView cardTypeImageView;
        private LinearLayout cardDetailsLinearLayout;
        private LinearLayout mainCardDetailsLinearLayout;
        private TextView emptyTextView;
        private ProgressDialog mProgressDialog;
        private PreferencesManager preferencesManager;
        private ApiService apiService;
        private int position;

        /**
         * Factory method for this fragment class. Constructs a new fragment for the given card and page position.
         */
        public static ODScreenSlidePageFragment newInstance(JSONObject selectedAccount, int position) {
            // The card is stored as JSON text because a Bundle holds strings but not a JSONObject.
            ODScreenSlidePageFragment fragment = new ODScreenSlidePageFragment();
            Bundle arguments = new Bundle();
            arguments.putString(SELECTED_ACCOUNT_ARG, selectedAccount.toString());
            arguments.putInt("position", position);
            fragment.setArguments(arguments);
            return fragment;
        }

        public ODScreenSlidePageFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.card_details_screen, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            apiService = new ApiService(getActivity(), this, this.getClass().getSimpleName());
            // A card string that fails to parse leaves cardObj null, and updateUI is skipped;
            // without arguments, position stays 0.
            if (getArguments() != null) {
                try {
                    cardObj = new JSONObject(getArguments().getString(SELECTED_ACCOUNT_ARG));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                position = getArguments().getInt("position");
            }
            initializeViews(view);
            changeFontType();
            setClickListener();
            setDynamicValues();
            functionality();
            if (cardObj != null) {
                updateUI();
            }
        }

        /**
         * Initialize views
         */
        private void initializeViews(View view) {
            preferencesManager = new PreferencesManager(getActivity());
            payButton = view.findViewById(R.id.payButton);
            bankNameTextView = view.findViewById(R.id.bankNameTextView);
            endingWithTextView = view.findViewById(R.id.endingWithTextView);
            offerTextView = view.findViewById(R.id.offerTextView);
            cardDeleteImageButton = view.findViewById(R.id.cardDeleteImageButton);
            cardTypeImageView = view.findViewById(R.id.cardTypeImageView);
            cardDetailsLinearLayout = view.findViewById(R.id.cardDetailsLinearLayout);
            mainCardDetailsLinearLayout = view.findViewById(R.id.mainCardDetailsLinearLayout);
            emptyTextView = view.findViewById(R.id.emptyTextView);
            // position is read from the arguments before initializeViews runs, so the tag holds
            // this page's index.
            cardDeleteImageButton.setTag(position);

        }

        private void setClickListener() {
            payButton.setOnClickListener(this);
            cardDeleteImageButton.setOnClickListener(this);
        }

        /**
         * It can set some view dimensions dynamically.
         */
        private void setDynamicValues() {
            int payButtonPedding = (int) (0.0080 * height);
            int payButtonLeftRightPedding = (int) (0.0547 * width);
            int cardDeleteImageButtonWidthHeight = (int) (width * 0.0740);
            int cardTypeImageViewWidth = (int) (width * 0.5555);

            int emptyTextViewHeight = (int) (height * 0.0246);

            payButton.setPadding(payButtonLeftRightPedding, payButtonPedding / 3, payButtonLeftRightPedding, payButtonPedding / 3);

            RelativeLayout.LayoutParams cardDeleteImageButtonParams = (RelativeLayout.LayoutParams) cardDeleteImageButton.getLayoutParams();
            cardDeleteImageButtonParams.width = cardDeleteImageButtonWidthHeight;
            cardDeleteImageButtonParams.height = cardDeleteImageButtonWidthHeight;
            cardDeleteImageButton.setLayoutParams(cardDeleteImageButtonParams);

            LinearLayout.LayoutParams cardDetailsLinearLayoutParams = (LinearLayout.LayoutParams) cardDetailsLinearLayout.getLayoutParams();
            cardDetailsLinearLayout.setLayoutParams(cardDetailsLinearLayoutParams);

            LinearLayout.LayoutParams mainCardDetailsLinearLayoutParams = (LinearLayout.LayoutParams) mainCardDetailsLinearLayout.getLayoutParams();
            mainCardDetailsLinearLayout.setLayoutParams(mainCardDetailsLinearLayoutParams);

            LinearLayout.LayoutParams emptyTextViewParams = (LinearLayout.LayoutParams) emptyTextView.getLayoutParams();
            emptyTextViewParams.height = emptyTextViewHeight;
            emptyTextView.setLayoutParams(emptyTextViewParams);

            LinearLayout.LayoutParams cardTypeImageViewParams = (LinearLayout.LayoutParams) cardTypeImageView.getLayoutParams();
            cardTypeImageViewParams.width = cardTypeImageViewWidth;
            cardTypeImageView.setLayoutParams(cardTypeImageViewParams);

        }

        /**
         * Change the font type for view's text.
         */
        private void changeFontType() {
            Utils.convertTextViewFont(getActivity(), Utils.HEADLINES_FONT_TYPE, payButton);
            Utils.convertTextViewFont(getActivity(), Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, bankNameTextView, endingWithTextView, offerTextView);
        }

        /**
         * Functionality of the view.
         */
        private void functionality() {

        }

        /**
         * update card UI with card details
         */
        private void updateUI() {

            // Reads digits and type, and stops at the first missing key with the exception logged.
            // The label is the card_ending_text string followed by the digits as given, not cut to
            // four. OD types are matched against master rather than the MASTERCARD constant.
            try {
                String cardDigits = cardObj.getString("digits");
                String endingWith = getResources().getString(R.string.card_ending_text) + cardDigits;
                bankNameTextView.setText(endingWith);
                String cardType = cardObj.getString("type");
                if (!TextUtils.isEmpty(cardType)) {
                    cardTypeImageView.setVisibility(View.VISIBLE);
                    if (cardType.equalsIgnoreCase(VISA_CARD)) {
                        cardTypeImageView.setImageResource(io.card.payment.R.drawable.cio_ic_visa);
                    } else if (cardType.equalsIgnoreCase(AMEX)) {
                        cardTypeImageView.setImageResource(io.card.payment.R.drawable.cio_ic_amex);
                    } else if (cardType.equalsIgnoreCase("master")) {
                        cardTypeImageView.setImageResource(io.card.payment.R.drawable.cio_ic_mastercard);
                    } else if (cardType.equalsIgnoreCase(DISCOVER)) {
                        cardTypeImageView.setImageResource(io.card.payment.R.drawable.cio_ic_discover);
                    } else if (cardType.equalsIgnoreCase(JCB)) {
                        cardTypeImageView.setImageResource(io.card.payment.R.drawable.cio_ic_jcb);
                    } else if (cardType.equalsIgnoreCase(DINERS_CLUB)) {
                        cardTypeImageView.setImageResource(R.drawable.diners_club_icon);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Create the alert dialog for card deletion.
         */
        private void showDeleteDialog() {

            // Sizing matches the saved account dialog. Yes starts a delete: with a linked card
            // number it first requests a grant and marks delete_coupon_tag, so the grant success
            // sends makeDeleteCardRequest with this card's token; without one it deletes directly.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);

            View alertIdView = getActivity().getLayoutInflater().inflate(R.layout.card_delete_alert_dialog_screen, null);
            builder.setView(alertIdView);


            int alertRelativeLayoutLeftRightMargin = (int) (0.0149 * width);
            int alertCancelMessageTextViewMarginTop = (int) (0.0298 * height);
            int alertCancelMessageTextViewTopMargin = (int) (0.0109 * height);
            int alertCancelMessageTextViewLeftMargin = (int) (0.1481 * width);

            FrameLayout cardDetailsAlertFrameLayout = alertIdView.findViewById(R.id.cardDetailsAlertFrameLayout);
            RelativeLayout alertRelativeLayout = alertIdView.findViewById(R.id.alertRelativeLayout);
            TextView alertCancelMessageTextView = alertIdView.findViewById(R.id.alertCancelMessageTextView);
            final TextView alertYesTextView = alertIdView.findViewById(R.id.alertYesTextView);
            final TextView alertNoTextView = alertIdView.findViewById(R.id.alertNoTextView);

            Utils.convertTextViewFont(getActivity(), Utils.HEADLINES_FONT_TYPE, alertYesTextView, alertNoTextView);
            Utils.convertTextViewFont(getActivity(), Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, alertCancelMessageTextView);

            FrameLayout.LayoutParams alertRelativeLayoutParams = (FrameLayout.LayoutParams) alertRelativeLayout.getLayoutParams();
            alertRelativeLayoutParams.setMargins(alertRelativeLayoutLeftRightMargin * 2, 0, alertRelativeLayoutLeftRightMargin * 2, 0);
            alertRelativeLayout.setLayoutParams(alertRelativeLayoutParams);

            RelativeLayout.LayoutParams alertCancelMessageTextViewParams = (RelativeLayout.LayoutParams) alertCancelMessageTextView.getLayoutParams();
            alertCancelMessageTextViewParams.setMargins(0, alertCancelMessageTextViewMarginTop, alertRelativeLayoutLeftRightMargin, 0);
            alertCancelMessageTextView.setLayoutParams(alertCancelMessageTextViewParams);

            LinearLayout.LayoutParams cardDetailsAlertFrameLayoutParams = (LinearLayout.LayoutParams) cardDetailsAlertFrameLayout.getLayoutParams();
            cardDetailsAlertFrameLayoutParams.weight = width - 150;
            cardDetailsAlertFrameLayout.setLayoutParams(cardDetailsAlertFrameLayoutParams);

            LinearLayout.LayoutParams alertNoTextViewWidth = (LinearLayout.LayoutParams) alertNoTextView.getLayoutParams();
            alertNoTextViewWidth.setMargins((alertRelativeLayoutLeftRightMargin * 2), alertCancelMessageTextViewMarginTop, 3 * alertRelativeLayoutLeftRightMargin, alertCancelMessageTextViewMarginTop);
            alertNoTextViewWidth.width = alertCancelMessageTextViewLeftMargin;
            alertNoTextView.setLayoutParams(alertNoTextViewWidth);
            alertNoTextView.setPadding(0, (alertCancelMessageTextViewTopMargin / 2), 0, (alertCancelMessageTextViewTopMargin / 2));

            LinearLayout.LayoutParams alertYesTextViewWidth = (LinearLayout.LayoutParams) alertYesTextView.getLayoutParams();
            alertYesTextViewWidth.setMargins((3 * alertRelativeLayoutLeftRightMargin), alertCancelMessageTextViewMarginTop, (alertRelativeLayoutLeftRightMargin * 2), alertCancelMessageTextViewMarginTop);
            alertYesTextViewWidth.width = alertCancelMessageTextViewLeftMargin;
            alertYesTextView.setLayoutParams(alertYesTextViewWidth);
            alertYesTextView.setPadding(0, (alertCancelMessageTextViewTopMargin / 2), 0, (alertCancelMessageTextViewTopMargin / 2));

            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setGravity(Gravity.CENTER);
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setCancelable(false);
            alertDialog.show();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            alertYesTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    alertDialog.dismiss();
                    if (Utils.isNetworkAvailable(getContext())) {
                        if (newDesignEnabled && isgifavailable) {
                            gifDialog.show();
                        } else {
                            createProgressDialog();
                        }
                        try {
                            if (AppUtil.sPxAPI.getCardNumber() != null && !TextUtils.isEmpty(AppUtil.sPxAPI.getCardNumber())) {
                                CURRENT_API_CALL = "delete_coupon_tag";
                                apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), preferencesManager.getStringValue("emailaddress"));
                            } else {
                                // Without a linked card number the delete goes out at once with
                                // the card's token.
                                apiService.makeDeleteCardRequest(cardObj.getString("token"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            alertNoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }

        /**
         * Chains the delete through the grant. A grant success (1) stores the grant and runs the
         * waiting request, and a refreshed token (0) retries the grant. The delete result (2)
         * reloads the account info, through another grant when a card number is linked. The
         * account info (3) replaces cardArr and redraws the pager through showODCardList. Only
         * step 3 closes the loading dialog.
         */
        @Override
        public <T> void onResponse(T response, String tag) {

            int eventId = -1;
            switch (tag) {
                case "get_auth_grant_tag":
                    eventId = 1;
                    break;
                case "get_refresh_token_tag":
                    eventId = 0;
                    break;

                case "delete_coupon_tag":
                    eventId = 2;
                    break;
                case "get_od_account_info_tag":
                    eventId = 3;
                    break;


            }
            switch (eventId) {
                case 1: {
                    // A success ends any refresh cycle, so a later failure again gets its single
                    // retry.
                    isGrantRefreshed = false;
                    try {
                        JSONObject authResObj = new JSONObject(response.toString());
                        preferencesManager.setStringValue("saveODAccessToken", authResObj.getString("authorizationGrant"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (CURRENT_API_CALL.equalsIgnoreCase("delete_coupon_tag")) {
                        try {
                            apiService.makeDeleteCardRequest(cardObj.getString("token"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (CURRENT_API_CALL.equalsIgnoreCase("get_od_account_info_tag")) {
                        // Reached after a delete, once step 2 has switched the waiting request to
                        // the card list.
                        apiService.makeGetAccountInfoOpenDining(preferencesManager.getStringValue("emailaddress"), preferencesManager.getStringValue("saveODAccessToken"));
                    }
                    break;
                }
                case 0: {
                    try {
                        AppUtil.sPxAPI.fillTokenInfo(new JSONObject(response.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), preferencesManager.getStringValue("emailaddress"));
                    break;
                }
                case 2: {
                    if (AppUtil.sPxAPI.getCardNumber() != null && !TextUtils.isEmpty(AppUtil.sPxAPI.getCardNumber())) {
                        // Switching CURRENT_API_CALL here makes the next grant success fetch the
                        // card list instead of deleting again.
                        CURRENT_API_CALL = "get_od_account_info_tag";
                        apiService.makeRequestAuthorizationGrant(AppUtil.sPxAPI.getTokenInfo().getAccessToken(), preferencesManager.getStringValue("emailaddress"));
                    } else {
                        // Without a linked card number, the grant already stored in preferences is
                        // used as it is.
                        apiService.makeGetAccountInfoOpenDining(preferencesManager.getStringValue("emailaddress"), preferencesManager.getStringValue("saveODAccessToken"));
                    }
                    break;
                }
                case 3: {
                    try {
                        JSONObject cardResponseObj = new JSONObject(String.valueOf(response));
                        if (cardResponseObj.getJSONArray("cards") != null && cardResponseObj.getJSONArray("cards").length() > 0) {
                            cardArr = new JSONArray();
                            // Only a non-empty list is saved under od_card_list_data; an empty
                            // response replaces cardArr without touching the stored copy.
                            preferencesManager.setStringValue("od_card_list_data", cardResponseObj.getJSONArray("cards").toString());
                            cardArr = cardResponseObj.getJSONArray("cards");
                            showODCardList(cardArr);
                        }else{
                            cardArr = new JSONArray();
                            showODCardList(cardArr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (newDesignEnabled && isgifavailable) {
                        gifDialog.dismiss();
                    } else {
                        dismissProgressDialog();
                    }
                    break;
                }
            }
        }

        @Override
        public void onError(Object error, String tag) {

            // Every failure closes the loading dialog first, so a failed delete or reload leaves
            // the pager unchanged apart from any error message.
            if (newDesignEnabled && isgifavailable) {
                gifDialog.dismiss();
            } else {
                dismissProgressDialog();
            }
            int eventId = -1;
            switch (tag) {
                case "get_auth_grant_tag":
                    eventId = 1;
                    break;
                case "get_refresh_token_tag":
                    eventId = 0;
                    break;

                case "delete_coupon_tag":
                    eventId = 2;
                    break;

                case "get_od_account_info_tag":
                    eventId = 3;
                    break;
            }
            // A failed grant falls back to a guest token request. The get_refresh_token_tag
            // response then retries the grant once; a grant that fails again shows its error.
            switch (eventId) {
                case 1: {
                    if (isGrantRefreshed) {
                        isGrantRefreshed = false;
                        Utils.showServiceErrorMessage(getActivity(), error);
                    } else {
                        isGrantRefreshed = true;
                        apiService.makeRequestGuestToken(preferencesManager.getStringValue("emailaddress"), AppUtil.sPxAPI.getCardNumber(), AppUtil.sPxAPI.getTokenInfo().getRefreshToken());
                    }
                    break;
                }
                case 0: {
                    isGrantRefreshed = false;
                    break;
                }

                case 2: {
                    Utils.showServiceErrorMessage(getActivity(), error);
                    break;
                }
                case 3: {
                    Utils.showServiceErrorMessage(getActivity(), error);
                    break;
                }

            }
        }

        /**
         * Gets the current Basket ID from preferences.
         *
         * @return The Basket ID.
         */
        public String getBasketId() {
            return preferencesManager.getStringValue(BASKET_ID);
        }

        /**
         * Builds the payment array from the card JSON, with expiry year and month as text, and
         * separately an ODCards object with month and year parsed to int. A missing key throws
         * JSONException, which onClick catches, and nothing opens. Signed-in users with the phone
         * number requirement and guests get the card JSON under Account. Other signed-in users go
         * to the phone number screen with the ODCards object under CardInfo.
         */
        private void showPlaceOrderScreen(boolean isNewCard) throws JSONException {

            JSONObject jsonObject = new JSONObject();
            JSONArray payStructArr = new JSONArray();
            String multiplePaymentDetails = preferencesManager.getStringValue("multiplePaymentDetails");
            String payableTotal = Utils.getPayableValue();
            String balanceTotal = Utils.getBalancePayable();
            jsonObject.put("billingmethod", getResources().getString(R.string.native_olo_credit_card_billing_method));
            jsonObject.put("billingschemeid", billingId);
            // As in ScreenSlidePageFragment, a non-empty balance from Utils.getBalancePayable
            // takes precedence over the payable value.
            if(balanceTotal !=null && !balanceTotal.equals("")) {
                jsonObject.put("amount", balanceTotal);
            } else {
                jsonObject.put("amount", payableTotal);
            }
            jsonObject.put("expiryyear", cardObj.getString("year"));
            jsonObject.put("expirymonth", cardObj.getString("month"));
            payStructArr.put(jsonObject);

            ODCards odCard = new ODCards(cardObj.getString("type"), cardObj.getString("digits"), Integer.valueOf(cardObj.getString("month")), Integer.valueOf(cardObj.getString("year")),
                    (cardObj.getString("zip")), (cardObj.getString("token")));
            if (isRestaurantRequiresPhonenumber && isSignedIn) {
                final Intent intent = new Intent(getActivity(), PhoneNumberActivity.class);
                intent.putExtra(STORE_ARG, store);
                intent.putExtra("IsNewCard", isNewCard);
                intent.putExtra("Account", cardObj.toString());
                intent.putExtra("IsCreditCard", true);
                intent.putExtra("OldCreditCardDetails", payStructArr.toString());
                if (!TextUtils.isEmpty(multiplePaymentDetails)) {
                    intent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
                }
                intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
                intent.putExtra(PAYABLE_TOTAL, payableTotal);
                intent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
                startActivity(intent);
            } else if (!isSignedIn) {
                final Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                intent.putExtra(STORE_ARG, store);
                intent.putExtra("IsNewCard", isNewCard);
                intent.putExtra("Account", cardObj.toString());
                intent.putExtra("IsCreditCard", true);
                intent.putExtra("OldCreditCardDetails", payStructArr.toString());
                if (!TextUtils.isEmpty(multiplePaymentDetails)) {
                    intent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
                }
                intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
                intent.putExtra(PAYABLE_TOTAL, payableTotal);
                intent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
                startActivity(intent);
            } else {
                // Signed-in users without the phone number requirement also go to the phone number
                // screen, with the card as ODCards; unlike the two paths above, IsNewCard is fixed
                // to false here.
                final Intent intent = new Intent(getActivity(), PhoneNumberActivity.class);
                intent.putExtra(STORE_ARG, store);
                intent.putExtra("IsNewCard", false);
                intent.putExtra("CardInfo", odCard);
                intent.putExtra("IsCreditCard", true);
                intent.putExtra("OldCreditCardDetails", payStructArr.toString());
                if (!TextUtils.isEmpty(multiplePaymentDetails)) {
                    intent.putExtra("multiplePaymentDetails", multiplePaymentDetails);
                }
                intent.putExtra(GIFT_CARD_SUFFIX_VALUE, giftCardSuffixValue);
                intent.putExtra(CREDIT_CARD_SUFFIX_VALUE, creditCardSuffixValue);
                intent.putExtra(PAYABLE_TOTAL, payableTotal);
                startActivity(intent);
            }
        }

        @Override
        public void onClick(View v) {

            int viewId = v.getId();
            if (viewId == R.id.payButton) {
                try {
                    showPlaceOrderScreen(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (viewId == R.id.cardDeleteImageButton) {
                showDeleteDialog();
            }
        }

        /**
         * Show progress bar to user
         */
        public void createProgressDialog() {
            mProgressDialog = Utils.showProgressDialog(getActivity(), R.string.loading_title_label, R.string.loading_text_label);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();

        }

        /**
         * Dismiss the progress bar
         */
        public void dismissProgressDialog() {
            if (mProgressDialog != null) {
                // Check if the progress dialog is currently showing
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        }
    }

    /**
     * Serializable so it can travel as the CardInfo intent extra to the next screens. Expiry
     * values of 0 mean unset, which updateCardUI checks before filling the expiry field.
     */
    public static class CardInfo implements Serializable {

        String cardNumber;
        int expiryYear;
        int expiryMonth;
        String cvv;
        String zip;
        boolean isSaveOnFile;

        /**
         * Leaves every field at its default: null texts, zero expiry and false.
         */
        public CardInfo() {
        }

        public CardInfo(String cardNumber, int expiryYear, int expiryMonth, String cvv, String zip, boolean isSaveOnFile) {
            this.cardNumber = cardNumber;
            this.expiryYear = expiryYear;
            this.expiryMonth = expiryMonth;
            this.cvv = cvv;
            this.zip = zip;
            this.isSaveOnFile = isSaveOnFile;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public int getExpiryYear() {
            return expiryYear;
        }

        public int getExpiryMonth() {
            return expiryMonth;
        }

        public String getCvv() {
            return cvv;
        }

        public String getZip() {
            return zip;
        }

        public boolean isSaveOnFile() {
            return isSaveOnFile;
        }
    }

    /**
     * Lets the user choose just a month and a year and reports them through the standard
     * DatePickerDialog.OnDateSetListener. The listener is not saved with the fragment;
     * functionality sets it again on each resume for a picker that is still showing.
     */
    public static class MonthYearPickerDialog extends DialogFragment {
        /**
         * The year wheel spans the current year and the next 20; earlier years cannot be picked.
         */
        private static final int MAX_YEAR_COUNT = 20;

        private DatePickerDialog.OnDateSetListener listener;

        @Override
        public void onAttach(Context activity) {
            super.onAttach(activity);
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

            // Months run from 1 to 12. The default adds 1 to Calendar's zero-based month, so the
            // current month is preselected.
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            monthPicker.setValue(cal.get(Calendar.MONTH) + 1);

            int year = cal.get(Calendar.YEAR);
            yearPicker.setMinValue(year);
            yearPicker.setMaxValue(year + MAX_YEAR_COUNT);
            yearPicker.setValue(year);

            builder.setView(dialog)
                    // Add action buttons
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Passes a null view, the chosen year, the month from 1 to 12
                                    // and day 0; the listener must have been set before OK is
                                    // tapped.
                                    listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel closes the dialog without calling the listener, so
                                    // the expiry field keeps its text.
                                    MonthYearPickerDialog.this.getDialog().cancel();
                                }
                            });

            return builder.create();
        }
    }


}
