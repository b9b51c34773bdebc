/*
 * Drives the home screen's grid of feature tiles: each HomeContentInfo in the supplied list
 * becomes one tile, and tapping a tile opens the screen or flow that matches its page key. Only
 * one adapter exists at a time; the static GetInstance builds it on first use from the host
 * activity, screen size, store and check-in values, and clear() drops it so the next call builds a
 * new one. onBindViewHolder chooses each tile's label, icon and layout from resource flags, the
 * basket state and the check-in code, and records the holder so getViewHolder can find it by tile
 * name. The click listener it attaches first checks the network, then switches on the page key and
 * mostly calls back into HomeActivity, which it assumes is the host activity for many branches.
 */
package com.jalvivio.client.android.app.orderahead.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.activity.AddCard;
import com.jalvivio.client.android.app.activity.Balance;
import com.jalvivio.client.android.app.activity.CardSettingActivityDesign1;
import com.jalvivio.client.android.app.activity.EditAccount;
import com.jalvivio.client.android.app.activity.EditAccountActivityDesign1;
import com.jalvivio.client.android.app.activity.EmbeddedBrowserVideo;
import com.jalvivio.client.android.app.activity.EmbeddedBrowserWeb;
import com.jalvivio.client.android.app.activity.LocationSettings;
import com.jalvivio.client.android.app.activity.LocationsList;
import com.jalvivio.client.android.app.activity.Messages;
import com.jalvivio.client.android.app.activity.MobileNotificationDesign1;
import com.jalvivio.client.android.app.activity.MultiSSO;
import com.jalvivio.client.android.app.activity.MyAccountActivityDesign1;
import com.jalvivio.client.android.app.activity.MyMessageActivityDesign1;
import com.jalvivio.client.android.app.activity.OloSSO;
import com.jalvivio.client.android.app.activity.PBMTransactionListActivity;
import com.jalvivio.client.android.app.activity.QRScreen;
import com.jalvivio.client.android.app.activity.QrCheckinDesign1;
import com.jalvivio.client.android.app.activity.ReferFriend;
import com.jalvivio.client.android.app.activity.ReferFriendActivityDesign1;
import com.jalvivio.client.android.app.activity.RewardYourself;
import com.jalvivio.client.android.app.activity.RewardYourselfDesign1;
import com.jalvivio.client.android.app.activity.SecurityPageActivity;
import com.jalvivio.client.android.app.activity.SwitchNewDesign1;
import com.jalvivio.client.android.app.activity.TransactionHistoryDesign1;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.FavoriteStoreActivity;
import com.jalvivio.client.android.app.orderahead.activity.HomeActivity;
import com.jalvivio.client.android.app.orderahead.activity.HomeActivity.HomeContentInfo;
import com.jalvivio.client.android.app.orderahead.activity.NewOrderActivity;
import com.jalvivio.client.android.app.orderahead.activity.ODOrderTypeActivity;
import com.jalvivio.client.android.app.orderahead.activity.RecentOrdersActivity;
import com.jalvivio.client.android.app.orderahead.activity.RewardActivity;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;
import com.popdeem.sdk.core.PopdeemSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class HomeContentGridAdapter.
 */
public class HomeContentGridAdapter extends RecyclerView.Adapter<HomeContentGridAdapter.ViewHolder> {
    private static final String TAG = "Jalvivio";

    /**
     * The instance.
     */
    private static HomeContentGridAdapter homeContentGridAdapter = null;

    // constants
    /**
     * The Constant CLICK_TIME_INTERVAL.
     */
    private static final long CLICK_TIME_INTERVAL = 1000;

    /**
     * Resource type passed to getIdentifier so that configured names are looked up among
     * drawables.
     */
    private static final String DRAWABLE = "drawable";

    /**
     * Static, so it outlives the adapter; the check-in click stores the tapped tile's name here
     * just before starting HomeActivity's check-in process.
     */
    public static String titleName = "";
    /**
     * The three flags below are read once from boolean resources in the constructor and then pick
     * which screen each tile click opens.
     */
    public boolean isDesignOneEnabled = false;
    public boolean isOloEnabled;
    public boolean isOpenDiningEnabled;
    /**
     * Checked on every bind by checkPermission, in this order; the order matters because only the
     * last result is kept.
     */
    String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    boolean isRetrieved;
    long autointer;
    QrCheckinDesign1 qrCheckinDesign1;
    /**
     * Shared across click branches and reassigned on each tap; several branches declare a local
     * Intent that hides this field instead.
     */
    Intent intent;
    private Activity activity;
    /**
     * Set by checkPermission to the grant state of the last entry in permissions, then read by the
     * check-in click branch.
     */
    private boolean isPermissionEnabled;
    /**
     * Keys are the tile infos; values start as null in the constructor and are replaced by the
     * bound holder in onBindViewHolder, so a lookup before binding yields null.
     */
    private HashMap<HomeContentInfo, ViewHolder> viewHolderHashMap;
    private List<HomeContentInfo> homeContentGrids;
    private Drawable homeButtonBackgroundDrawable;
    private Drawable homeButtonCheckInBackgroundDrawable;
    /**
     * Configured check-in style string; the click handler branches on this value rather than on
     * the tapped tile's own key.
     */
    private String checkingFeature;
    /**
     * True only for "qrcode", "barcode" or "qrcheckin" (any case); it decides whether the check-in
     * tile shows the configured label and a code icon.
     */
    private boolean qrCodeOrBarcodeFeatureEnabled;

    private LocationManager locationManager;
    /**
     * Refreshed from the GPS provider on each bind and again on each check-in tap.
     */
    public boolean isGPSEnabled = false;
    private String checkInButtonLabel;
    int width = 0, height = 0;
    /**
     * When true, the basket tile's icon and click both depend on whether HomeActivity currently
     * has a basket id.
     */
    private boolean emptyBasketAvailable;
    /**
     * Starts at construction time, so a "locations" tap within one second of creating the adapter
     * is ignored.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * Page key of the check-in tile; compared ignoring case in both binding and clicks.
     */
    private static final String CHECK_IN = "checkin";
    Store store;
    /**
     * When non-empty, the check-in tile shows this code with its expiry instead of the normal icon
     * and label.
     */
    String checkInCardCode = "";
    String expirationTime = "";
    String timeSuffix = "";
    private ProgressDialog progressDialogMobNum;
    private PreferencesManager myPref;

    // Variables for Adaptive UI/UX changes
    int contentLayoutWidth, contentLayoutHeight;
    /**
     * Tile sizes in pixels, derived from the screen size by calculateSize and applied to every
     * holder's layout params.
     */
    int homeImageWidth, homeImageHeight;
    int homeTextLeftRightSpace, homeTextBottomSpace, homeTextLeftRightPadding;

    /**
     * Instantiates a new home content grid adapter.
     *
     * @param activity the context
     */
    private HomeContentGridAdapter(Activity activity, int width, int height, List<HomeContentInfo> homeContentGrid, Store store,
                                   String checkInCardCode, String expirationTime, String timeSuffix) {

        // The list is held by reference, so later changes by the caller to the same list show up
        // in getItemCount and clicks.
        this.activity = activity;
        this.homeContentGrids = homeContentGrid;
        this.height = height;
        this.width = width;
        this.store = store;
        this.checkInCardCode = checkInCardCode;
        this.expirationTime = expirationTime;
        this.timeSuffix = timeSuffix;
        // All four feature flags come from boolean resources, so they are fixed for the adapter's
        // lifetime and change only when a new adapter is built.
        this.emptyBasketAvailable = this.activity.getResources().getBoolean(R.bool.is_navigation_empty_basket_to_location_enable);
        this.isDesignOneEnabled = this.activity.getResources().getBoolean(R.bool.is_design1_enabled);
        this.isOloEnabled = this.activity.getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
        this.isOpenDiningEnabled = this.activity.getResources().getBoolean(R.bool.is_open_dining_enabled);

        // Every tile gets a map entry up front, so getViewHolder can match a tile by name even
        // before it is bound, returning null in that case.
        this.viewHolderHashMap = new HashMap<>();
        for (int count = 0; count < homeContentGrid.size(); ++count) {
            viewHolderHashMap.put(homeContentGrid.get(count), null);
        }
        // Resolves configured drawable names into ids; getIdentifier gives 0 when a name is not
        // found.
        int backgroundResId = this.activity.getResources().getIdentifier(activity.getString(R.string.home_button_background), DRAWABLE, activity.getPackageName());
        int checkInBackgroundResId = this.activity.getResources().getIdentifier(activity.getString(R.string.home_button_check_in_background), DRAWABLE, activity.getPackageName());

        // A missing drawable leaves these null, and onBindViewHolder then keeps the layout's own
        // background.
        this.homeButtonBackgroundDrawable = getResource(backgroundResId);
        this.homeButtonCheckInBackgroundDrawable = getResource(checkInBackgroundResId);
        this.checkingFeature = activity.getString(R.string.homescreen_button_feature);
        // Case-insensitive match; for example "QRCheckin" enables the code feature, while
        // "barcheckin" or an empty string leaves it off.
        if (!TextUtils.isEmpty(checkingFeature) &&
                (checkingFeature.equalsIgnoreCase("qrcode") || checkingFeature.equalsIgnoreCase("barcode") ||
                        checkingFeature.equalsIgnoreCase("qrcheckin"))) {
            this.qrCodeOrBarcodeFeatureEnabled = true;
        } else {
            this.qrCodeOrBarcodeFeatureEnabled = false;
        }

        // Used as the check-in tile text only when the code feature is enabled and this label is
        // non-empty.
        this.checkInButtonLabel = activity.getString(R.string.checkin_button_label);

        // Must run before any ViewHolder is created, since holders read the computed sizes in
        // their constructor.
        calculateSize();

        myPref = new PreferencesManager(activity);
    }

    /**
     * Returns the instance of HomeContentGridAdapter.
     *
     * @param activity the context
     * @return the instance of HomeContentGridAdapter
     */
    public static HomeContentGridAdapter GetInstance(Activity activity, int width, int height, List<HomeContentInfo> homeContentGrid, Store store,
                                                     String checkInCardCode, String expirationTime, String timeSuffix) {
        // Arguments are used only when no instance exists; later calls return the existing adapter
        // with its first activity, list, store and check-in values until clear() is called.
        if (homeContentGridAdapter == null) {
            homeContentGridAdapter = new HomeContentGridAdapter(activity, width, height, homeContentGrid, store, checkInCardCode, expirationTime,
                    timeSuffix);
        }
        return homeContentGridAdapter;
    }

    /**
     * Returns null until the argument form of GetInstance has built an adapter, and again after
     * clear().
     */
    public static HomeContentGridAdapter GetInstance() {
        return homeContentGridAdapter;
    }

    /**
     * Truncating casts turn screen fractions into pixels; for width 1080 and height 1920 this
     * gives a 306 x 286 tile, a 119-pixel square icon, 26 pixels of side padding and 3 pixels of
     * bottom spacing.
     */
    private void calculateSize() {
        contentLayoutWidth = (int) (width * 0.284);
        contentLayoutHeight = (int) (height * 0.1492);

        homeImageWidth = (int) (width * 0.1111);
        homeImageHeight = homeImageWidth;

        homeTextLeftRightSpace = (int) (width * 0.0123);
        homeTextBottomSpace = (int) (height * 0.002);

        homeTextLeftRightPadding = (int) (width * 0.0247);
    }

    /**
     * @param resourceId
     * @return resource object
     */
    private Drawable getResource(int resourceId) {
        // getIdentifier gives 0, not -1, for a missing name, so that case reaches getDrawable,
        // whose exception is caught here and turned into a null return.
        try {
            if (resourceId != -1) {
                return activity.getResources().getDrawable(resourceId);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Update basket id.
     */
    private void updateBasketId() {
        // Keeps HomeActivity's basket id only while a basket id, a store id and at least one
        // basket product all exist; for example a basket id with zero products is replaced by
        // null.
        String storeId = ((HomeActivity) activity).getStoreID();
        ((HomeActivity) activity).getStoreObject();
        ((HomeActivity) activity).getBasketCost();

        // The outer negation means the id is saved as null whenever any one of the three
        // conditions fails.
        if (!(!TextUtils.isEmpty(((HomeActivity) activity).getBasketID()) && !TextUtils.isEmpty(storeId)
                && Utils.getBasketProductListCount(activity) > 0)) {
            ((HomeActivity) activity).saveBasketID(null);
        }
    }

    /**
     * Looks up a drawable by name in this app's package and returns its id, or 0 so callers can
     * fall back to another icon.
     */
    private int findIconFromAppPath(String qrcodeIconPath) {

        // An empty or null name skips the lookup and reports "not found" directly.
        if (TextUtils.isEmpty(qrcodeIconPath))
            return 0;


        return activity.getResources().getIdentifier(qrcodeIconPath, DRAWABLE, activity.getPackageName());
    }

    /**
     * viewType is ignored; every tile inflates the same layout, and the ViewHolder constructor
     * sizes it.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_content_grid_item, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Records in isPermissionEnabled whether the last permission in the array is granted; with
     * coarse granted and fine denied it ends false, with coarse denied and fine granted it ends
     * true.
     */
    private boolean checkPermission(Activity context) {

        List<String> listPermissionsNeeded = new ArrayList<>();
        // Each pass overwrites isPermissionEnabled, so earlier results do not carry forward.
        for (String p : permissions) {
            int statusCode = ContextCompat.checkSelfPermission(context, p);
            if (statusCode != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
                isPermissionEnabled = false;
            } else {
                isPermissionEnabled = true;
            }
        }

        // The return value is always true; callers read isPermissionEnabled instead.
        return true;
    }


    /**
     * Replaces a null action with "clicked" and a null label with "label" before handing both to
     * AppUtil's event tracking with the fixed value 1.
     */
    public void setEventTracking(String action, String label) {
        if (action == null) {
            action = "clicked";
        }
        if (label == null) {
            label = "label";
        }
        AppUtil.setGoogleAnalyticsEventTracking(activity, 1, action, label);
    }

    /**
     * Runs for each tile as it is shown; besides filling the tile, it refreshes the basket id,
     * permission flag and GPS state that the click handler reads later.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Runs before the basket tile is drawn so its full/empty icon reflects a basket id already
        // cleared when the basket no longer qualifies.
        if (emptyBasketAvailable) {
            updateBasketId();
        }
        // Called only for its side effect on isPermissionEnabled.
        checkPermission(this.activity);
        HomeContentInfo homeContentInfo = homeContentGrids.get(position);
        // GPS state is stored in a field here, then read again at click time rather than trusted
        // from this bind.
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Applied on every bind because holders are reused; with no configured drawable the
        // layout's default background stays.
        if (homeButtonBackgroundDrawable != null) {
            holder.optionsLayout.setBackground(homeButtonBackgroundDrawable);
        }
        if (homeButtonCheckInBackgroundDrawable != null) {
            holder.checkInLayout.setBackground(homeButtonCheckInBackgroundDrawable);
        }
        // The check-in tile has two looks: the code panel when a code exists, otherwise a normal
        // icon-and-label tile.
        if (homeContentInfo.getsPage().equalsIgnoreCase(CHECK_IN)) {
            Log.d(TAG, " The check in code: " + checkInCardCode);
            // Needs expirationTime and timeSuffix to be non-null, since both are appended to the
            // validity text.
            if (!TextUtils.isEmpty(checkInCardCode) && checkInCardCode.length() > 0) {
                holder.checkInCodeTextView.setText(checkInCardCode);
                // Builds the validity line as the localized prefix, then the trimmed expiry, then
                // the suffix.
                holder.checkInValidityTextView.setText(activity.getString(R.string.home_code_valid) +
                        expirationTime.trim() + timeSuffix);
                holder.optionsLayout.setVisibility(View.GONE);
                holder.checkInLayout.setVisibility(View.VISIBLE);
            } else {
                int icon = 0;
                // Uses the configured check-in label only when the code feature is on and the
                // label is set; otherwise the tile's own name.
                holder.contentTextView.setText(qrCodeOrBarcodeFeatureEnabled && !TextUtils.isEmpty(checkInButtonLabel) ? checkInButtonLabel : homeContentInfo.getName());
                // "qrcode" picks the QR icon; "barcode" and "qrcheckin" both pick the barcode
                // icon.
                if (qrCodeOrBarcodeFeatureEnabled) {
                    if (this.checkingFeature.equalsIgnoreCase("qrcode")) {
                        icon = findIconFromAppPath("qrcode_icon");
                    } else {
                        icon = findIconFromAppPath("barcode_icon");
                    }
                }
                // An icon id of 0 means the feature is off or the named drawable does not exist,
                // so the tile's configured icon is used instead.
                if (icon == 0) {
                    icon = Utils.getDrawableResourceID(activity, homeContentInfo.getIcon());
                }

                Log.d(TAG, " resource : " + icon + " ," +
                        "icon name: " + homeContentInfo.getIcon());
                holder.contentImageView.setImageResource(icon);
                holder.optionsLayout.setVisibility(View.VISIBLE);
                holder.checkInLayout.setVisibility(View.GONE);
            }
        } else {
            // Non-check-in tiles start with their configured icon; only the basket tile may swap
            // it.
            int resourceID = Utils.getDrawableResourceID(activity, homeContentInfo.getIcon());
            boolean emptyBasketContentAvailable = true;
            // With the empty-basket option on, a basket id switches the icon to the full-basket
            // drawable; without the option the icon never changes.
            if (homeContentInfo.getsPage().equalsIgnoreCase("basket")) {
                if (emptyBasketAvailable) {
                    String basketId = ((HomeActivity) activity).getBasketID();
                    emptyBasketContentAvailable = !TextUtils.isEmpty(basketId);
                    if (emptyBasketContentAvailable) {
                        resourceID = R.drawable.home_full_basket_icon;
                    }
                }
            }

            holder.contentTextView.setText(homeContentInfo.getName());
            holder.contentImageView.setImageResource(resourceID);
            holder.optionsLayout.setVisibility(View.VISIBLE);
            holder.checkInLayout.setVisibility(View.GONE);
        }
        // Overwrites the placeholder or any earlier holder for this tile, so getViewHolder returns
        // the most recently bound one.
        this.viewHolderHashMap.put(homeContentInfo, holder);
        // The click listener reads the tile position back from this tag instead of capturing the
        // loop value.
        holder.optionsLayout.setTag(Integer.valueOf(position));
        // A new listener replaces the previous one on each bind; every branch below reads the tile
        // at the tagged position.
        holder.optionsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Works because each bind tags optionsLayout with an Integer position before the
                // listener can fire.
                int postion = (int) v.getTag();
                HomeContentInfo controlsInfo = homeContentGrids.get(postion);
                String pageString = controlsInfo.getsPage();
                // Every tile action needs the network; without it only a toast appears and nothing
                // opens.
                if (Utils.isNetworkAvailable(activity)) {
                    // Only this branch is throttled by checkClickTime; taps within one second of
                    // the last accepted one are ignored.
                    if (pageString.equalsIgnoreCase("locations")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        if (checkClickTime()) {
                            // Picks the locations screen by design: the plain list when neither
                            // design 1 nor online ordering is on, otherwise an order-type or
                            // new-order screen.
                            if (!isDesignOneEnabled && !isOloEnabled) {
                                activity.startActivity(new Intent(activity, LocationsList.class));
                            } else {
                                // The order-type screen is used only when open dining is on and
                                // its own location-screen navigation is off.
                                if (HomeContentGridAdapter.this.activity.getResources().getBoolean(R.bool.is_open_dining_enabled) && !HomeContentGridAdapter.this.activity.getResources().getBoolean(R.bool.is_od_location_screen_nav_enabled)) {
                                    intent = new Intent(activity, ODOrderTypeActivity.class);
                                    intent.putExtra("haveToHideOrderType", false);
                                    activity.startActivity(intent);
                                } else {
                                    activity.startActivity(new Intent(activity, NewOrderActivity.class));
                                }
                            }
                            // This branch saves true, while most other branches save false after
                            // opening their screen.
                            Utils.saveIsHomeScreenAvailable(true);
                        }
                    } else if (pageString.equalsIgnoreCase(CHECK_IN) ||
                            pageString.equalsIgnoreCase("qrcheckin") ||
                            pageString.equalsIgnoreCase("barcheckin") ||
                            pageString.equalsIgnoreCase("barcode") ||
                            pageString.equalsIgnoreCase("qrcode")) {
                        // GPS is read again here because it may have changed since this tile was
                        // bound.
                        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        // With pay-by-mobile and its location alert both enabled, any of GPS off,
                        // permission missing or no store stops the check-in and shows an alert on
                        // HomeActivity.
                        if (activity.getResources().getBoolean(R.bool.is_pay_by_mobile_enabled) &&
                                (!isGPSEnabled || !isPermissionEnabled || store == null) &&
                                (activity instanceof HomeActivity) && activity.getResources().getBoolean(R.bool.is_pbm_alert_for_location_setting)) {
                            // Permission granted means GPS or the store is the missing piece, so
                            // the "locations" alert is chosen; otherwise "permission".
                            if (isPermissionEnabled) {
                                ((HomeActivity) activity).showLocationAlert("locations");
                            } else {
                                ((HomeActivity) activity).showLocationAlert("permission");
                            }
                            return;
                        }
                        // Reached without the HomeActivity check used above, so from here on the
                        // host activity must be a HomeActivity.
                        if (!isGPSEnabled || store == null) {
                            ((HomeActivity) activity).getCheckInTime();
                        }
                        // Static flags and the saved card number are set before any check-in
                        // screen or process starts.
                        HomeActivity.is_checkin_clicked = true;
                        AppUtil.saveStringToPrefs(activity, "printed_card_number", HomeActivity.printedCardNumber);
                        // Branches on the configured feature string; the tile's own key only chose
                        // that this is a check-in tap.
                        if (checkingFeature.equalsIgnoreCase("qrcheckin") || checkingFeature.equalsIgnoreCase("barcheckin")) {
                            setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), checkingFeature);

                            if (activity instanceof HomeActivity) {

                                // Starts a new check-in only when no HomeActivity timer runs and
                                // either no screen timer runs or a crop timer runs with GPS on;
                                // otherwise the existing timer screen is reopened.
                                if (!((HomeActivity) activity).isCheckInTimerRunning()
                                        && (!QrCheckinDesign1.isCheckInTimerRunning
                                        || (QrCheckinDesign1.isCropCheckInTimerRunning && ((HomeActivity) activity).isGPSEnabled()))) {
                                    // Skips starting the process while the host activity is
                                    // finishing.
                                    if (!((HomeActivity) activity).isFinishing()) {
                                        // Set before execute so the title is in place when the
                                        // process runs.
                                        titleName = controlsInfo.getName();
                                        ((HomeActivity) activity).new CheckInProcess(true, activity).execute();
                                    }
                                } else {
                                    // A check-in timer is already running: reopen its screen
                                    Intent intent;
                                    Activity timerActivity;
                                    QrCheckinDesign1.TimerUIInfo timerUIInfo = null;
                                    // Timer info is kept per store code; a missing map or entry
                                    // sends the user to a fresh QR check-in screen instead.
                                    HashMap<String, QrCheckinDesign1.TimerUIInfo> stringTimerHashMap = QrCheckinDesign1.stringTimerHashMap;
                                    String groupCode = ((HomeActivity) activity).getStoreCode();
                                    if (stringTimerHashMap != null && stringTimerHashMap.get(groupCode) != null) {
                                        timerActivity = stringTimerHashMap.get(groupCode).getActivity();
                                        timerUIInfo = stringTimerHashMap.get(groupCode);
                                    } else {
                                        timerActivity = null;
                                    }

                                    // Reopens the class of the activity that owns the running
                                    // timer when there is one; otherwise the default QR check-in
                                    // class.
                                    if (timerActivity != null) {
                                        intent = new Intent(activity, timerActivity.getClass());
                                    } else {
                                        intent = new Intent(activity, QrCheckinDesign1.class);
                                    }


                                    // An existing timer supplies its own interval and check-in
                                    // code, and its activity must be a QrCheckinDesign1 for the
                                    // cast; without timer info only HomeActivity's interval is
                                    // passed.
                                    if (timerUIInfo != null) {
                                        qrCheckinDesign1 = (QrCheckinDesign1) timerUIInfo.getActivity();
                                        intent.putExtra("auto_interval", qrCheckinDesign1.getAutoInterval());
                                        intent.putExtra("checkincode", qrCheckinDesign1.getCheckincode());
                                        intent.putExtra("title", controlsInfo.getName());
                                    } else {
                                        intent.putExtra("auto_interval", ((HomeActivity) activity).getAutoInterval());
                                        intent.putExtra("title", controlsInfo.getName());
                                    }
                                    intent.putExtra("GroupCode", groupCode);

                                    // Flags are added only when reopening an existing timer
                                    // activity, so the running instance is reused.
                                    if (timerActivity != null) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    }

                                    activity.startActivity(intent);
                                }
                            }
                        } else if (checkingFeature.equalsIgnoreCase("qrcode") || checkingFeature.equalsIgnoreCase("barcode")) {
                            // The plain code screen needs a stored mobile number when that
                            // requirement is enabled; without it a toast appears and nothing
                            // opens.
                            setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), checkingFeature);
                            if (activity.getResources().getBoolean(com.jalvivio.client.android.app.R.bool.is_mobile_number_enabled) && AppUtil.getStringToPrefs(activity, "mobile_number") == null) {
                                AppUtil.showToast(activity, activity.getResources().getString(com.jalvivio.client.android.app.R.string.mobile_number_alert_text), false);
                                return;
                            }
                            activity.startActivity(new Intent(activity, QRScreen.class));
                        } else {
                            // Any other configured feature runs HomeActivity's check-in process
                            // directly, and only when the host is a HomeActivity.
                            setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), checkingFeature);
                            if (activity instanceof HomeActivity) {
                                ((HomeActivity) activity).new CheckInProcess(true, activity).execute();
                            }
                        }
                    } else if (pageString.equalsIgnoreCase("recentorder")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        // Online ordering wins; open dining is tried only when online ordering is
                        // off, and with both off the tap only logs the event.
                        if (isOloEnabled) {
                            activity.startActivity(new Intent(activity, RecentOrdersActivity.class));
                            Utils.saveIsHomeScreenAvailable(false);
                        } else {
                            if (isOpenDiningEnabled) {
                                // The API provider is switched before the screen starts so the
                                // recent orders screen loads from open dining.
                                ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
                                activity.startActivity(new Intent(activity, RecentOrdersActivity.class));
                                Utils.saveIsHomeScreenAvailable(false);
                            }
                        }
                    } else if (pageString.equalsIgnoreCase("myaccount")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        // Design 1 opens its account screen; otherwise the balance screen, both
                        // titled with the tile name.
                        if (isDesignOneEnabled) {
                            intent = new Intent(activity, MyAccountActivityDesign1.class);
                            intent.putExtra("title", controlsInfo.getName());
                        } else {
                            intent = new Intent(activity, Balance.class);
                            intent.putExtra("title", controlsInfo.getName());
                        }
                        activity.startActivity(intent);
                        Utils.saveIsHomeScreenAvailable(false);
                    } else if (pageString.equalsIgnoreCase("pbmtransactionlist")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        intent = new Intent(activity, PBMTransactionListActivity.class);
                        activity.startActivity(intent);
                        Utils.saveIsHomeScreenAvailable(false);
                    } else if (pageString.equalsIgnoreCase("favoriteorder")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        // Does nothing beyond tracking when online ordering is off.
                        if (isOloEnabled) {
                            activity.startActivity(new Intent(activity, FavoriteStoreActivity.class));
                            Utils.saveIsHomeScreenAvailable(false);
                        }
                    } else if (pageString.equalsIgnoreCase("referafriend")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        if (isDesignOneEnabled) {
                            intent = new Intent(activity, ReferFriendActivityDesign1.class);
                        } else {
                            intent = new Intent(activity, ReferFriend.class);
                        }
                        intent.putExtra("title", controlsInfo.getName());
                        activity.startActivity(intent);
                        Utils.saveIsHomeScreenAvailable(false);
                    } else if (pageString.equalsIgnoreCase("message")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        if (isDesignOneEnabled) {
                            intent = new Intent(activity, MyMessageActivityDesign1.class);
                        } else {
                            intent = new Intent(activity, Messages.class);
                        }
                        intent.putExtra("title", controlsInfo.getName());
                        activity.startActivity(intent);
                        Utils.saveIsHomeScreenAvailable(false);
                    } else if (pageString.equalsIgnoreCase("basket")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        // The basket tile acts only with online ordering on.
                        if (isOloEnabled) {
                            boolean cartEmptyWithStoreId = false;
                            // Without the empty-basket option this stays false, so the basket
                            // screen always opens.
                            if (emptyBasketAvailable) {
                                String basketId = ((HomeActivity) activity).getBasketID();
                                cartEmptyWithStoreId = TextUtils.isEmpty(basketId);
                            }
                            // An empty basket id sends the user to start a new order instead of
                            // the basket screen.
                            if (cartEmptyWithStoreId) {
                                activity.startActivity(new Intent(activity, NewOrderActivity.class));
                            } else {
                                String storeId = ((HomeActivity) activity).getStoreID();

                                // Read before updateBasketId, which clears the basket id under
                                // exactly the opposite condition, so this flag matches that
                                // outcome.
                                boolean isBasketAvailable = !TextUtils.isEmpty(((HomeActivity) activity).getBasketID()) && !TextUtils.isEmpty(storeId) && Utils.getBasketProductListCount(activity) > 0;

                                // Clears a stale basket id before the basket screen opens.
                                updateBasketId();

                                // reset gift card selected amount.
                                Utils.clearSelectedGiftCardAmount();
                                // Gift card amounts are reset first so the basket screen starts
                                // with none chosen.
                                intent = new Intent(activity, BasketActivity.class);
                                intent.putExtra("store", store);
                                intent.putExtra("storeId", storeId);
                                intent.putExtra("IsDashBoardScreenBasket", true);
                                intent.putExtra("IsBasketAvailable", isBasketAvailable);
                                activity.startActivity(intent);
                            }
                        }
                    } else if (pageString.equalsIgnoreCase("transactionhistory")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        intent = new Intent(activity, TransactionHistoryDesign1.class);
                        intent.putExtra("title", controlsInfo.getName());
                        Utils.saveIsHomeScreenAvailable(false);
                        activity.startActivity(intent);
                    } else if (pageString.equalsIgnoreCase("rewards")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        // Rewards open only with online ordering on, passing HomeActivity's
                        // account info.
                        if (isOloEnabled) {
                            intent = new Intent(activity, RewardActivity.class);
                            intent.putExtra("AccountInformationArg", ((HomeActivity) activity).getAccInfo());
                            activity.startActivity(intent);
                        }
                    } else if (pageString.equalsIgnoreCase("rewardyourself")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        if (isDesignOneEnabled) {
                            intent = new Intent(activity, RewardYourselfDesign1.class);
                        } else {
                            intent = new Intent(activity, RewardYourself.class);
                        }
                        intent.putExtra("title", controlsInfo.getName());
                        intent.putExtra("AccountInformationArg", ((HomeActivity) activity).getAccInfo());
                        activity.startActivity(intent);
                    } else if (pageString.equalsIgnoreCase("recharge")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        // Recharge runs HomeActivity's user-information task only when recharge is
                        // enabled by resource.
                        if (activity.getResources().getBoolean(R.bool.is_recharge_enabled)) {
                            ((HomeActivity) activity).new RetrieveUserInformationRecharge().execute();
                        }
                    } else if (pageString.equalsIgnoreCase("securitypage")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        intent = new Intent(activity, SecurityPageActivity.class);
                        intent.putExtra("title", controlsInfo.getName());
                        activity.startActivity(intent);
                        Utils.saveIsHomeScreenAvailable(false);
                    } else if (pageString.equalsIgnoreCase("cardsetting")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        intent = new Intent(activity, CardSettingActivityDesign1.class);
                        // REORDER_TO_FRONT brings an existing instance of the screen forward
                        // instead of stacking a new one; the same applies to the next three keys.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("title", controlsInfo.getName());
                        intent.putExtra("from", "drawer");
                        activity.startActivity(intent);

                    } else if (pageString.equalsIgnoreCase("mobilenotification")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        if (isDesignOneEnabled) {
                            intent = new Intent(activity, MobileNotificationDesign1.class);
                        } else {
                            intent = new Intent(activity, LocationSettings.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("title", controlsInfo.getName());
                        activity.startActivity(intent);

                    } else if (pageString.equalsIgnoreCase("switch")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        if (isDesignOneEnabled) {
                            intent = new Intent(activity, SwitchNewDesign1.class);
                        } else {
                            intent = new Intent(activity, AddCard.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("title", controlsInfo.getName());
                        activity.startActivity(intent);
                    } else if (pageString.equalsIgnoreCase("editaccount")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        if (isDesignOneEnabled) {
                            intent = new Intent(activity, EditAccountActivityDesign1.class);
                        } else {
                            intent = new Intent(activity, EditAccount.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("title", controlsInfo.getName());
                        activity.startActivity(intent);
                    } else if (pageString.equalsIgnoreCase("privacy")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        // Hands the tile URL to whatever app handles ACTION_VIEW.
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(controlsInfo.getUrl()));
                        // resolveActivity returns null when no app can open the URL, which shows a
                        // toast instead of starting.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        } else {
                            AppUtil.showToast(activity, "Browser not found", false);
                        }
                    } else if (pageString.equalsIgnoreCase("paytronixfacebook")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        Intent intent;
                        // Both social-page keys pick the video browser only for the exact type
                        // "video" and the web browser for any other type; getType must not be
                        // null.
                        if (controlsInfo.getType().equals("video")) {
                            intent = new Intent(activity, EmbeddedBrowserVideo.class);
                        } else {
                            intent = new Intent(activity, EmbeddedBrowserWeb.class);
                        }
                        intent.putExtra("url", controlsInfo.getUrl());
                        intent.putExtra("title", controlsInfo.getName());
                        intent.putExtra("type", controlsInfo.getType());
                        activity.startActivity(intent);
                    } else if (pageString.equalsIgnoreCase("paytronixtwitter")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        Intent intent;
                        if (controlsInfo.getType().equals("video")) {
                            intent = new Intent(activity, EmbeddedBrowserVideo.class);
                        } else {
                            intent = new Intent(activity, EmbeddedBrowserWeb.class);
                        }
                        intent.putExtra("url", controlsInfo.getUrl());
                        intent.putExtra("title", controlsInfo.getName());
                        intent.putExtra("type", controlsInfo.getType());
                        activity.startActivity(intent);
                    } else if (pageString.equalsIgnoreCase("popdeem")) {
                        setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        // A missing preference counts as logged out, so the first tap sets the
                        // token and flips the flag to false; later taps only show the flow.
                        if (preferences.getBoolean("Popdeem_LoggedOut", true)) {
                            if (AppUtil.sPxAPI.getCardNumber() != null) {
                                PopdeemSDK.setThirdPartyToken(AppUtil.sPxAPI.getCardNumber());
                            }
                            preferences.edit().putBoolean("Popdeem_LoggedOut", false).apply();
                        }
                        // Shown on every tap, whether or not the token was just set.
                        PopdeemSDK.showHomeFlow(activity);
                    } else if (pageString.equalsIgnoreCase("logout")) {
                        ((HomeActivity) activity).callLogout();
                    } else {
                        // Matched with contains before the exact keys below, so any key containing
                        // this text takes this path.
                        if (pageString.contains("thirdpartysso")) {
                            setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                            // The key must hold a colon and a position, as in "thirdpartysso:2",
                            // which splits into the prefix and "2".
                            String value[] = pageString.split(":");
                            // For "thirdpartysso:2" this yields 2, which selects the SSO model and
                            // is passed on to the screen.
                            int position = AppUtil.parseInt(value[1]);
                            MultiThirdPartySSOModel model = MultiThirdPartApiDataHandler.GetInstance().findMultiThirdPartySSOModelByPosition(position);
                            // Opens the SSO screen only when AppUtil.validateOloUrl accepts the
                            // model's URLs and client id; the redirect argument is the literal
                            // "null".
                            if (AppUtil.validateOloUrl(activity, true, activity.getResources().getBoolean(com.jalvivio.client.android.app.R.bool.is_third_party_sso_enabled),
                                    model.getLoggedUrl(), model.getNonLoggedUrl(), "null", model.getClientId())) {
                                intent = new Intent(activity, OloSSO.class);
                                // NO_HISTORY keeps the SSO screen off the back stack once the user
                                // leaves it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                                intent.putExtra("MultiThiredParySsoApiPositionArg", position);
                                intent.putExtra("title", controlsInfo.getName());
                                activity.startActivity(intent);
                            }
                        } else {
                            if (pageString.equalsIgnoreCase("olo")) {
                                setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                                // Uses the URLs, redirect and client id from string resources and
                                // opens the SSO screen only when validation passes.
                                if (AppUtil.validateOloUrl(activity, true, activity.getResources().getBoolean(com.jalvivio.client.android.app.R.bool.is_olo_configuration_enabled),
                                        activity.getResources().getString(com.jalvivio.client.android.app.R.string.olo_loggedin_url), activity.getResources().getString(com.jalvivio.client.android.app.R.string.olo_non_loggedin_url),
                                        activity.getResources().getString(com.jalvivio.client.android.app.R.string.olo_redirect_uri), activity.getResources().getString(com.jalvivio.client.android.app.R.string.olo_sso_client_id))) {
                                    Intent intent = new Intent(activity, OloSSO.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    intent.putExtra("title", controlsInfo.getName());
                                    activity.startActivity(intent);
                                }
                            } else if (pageString.equalsIgnoreCase("ssso")) {
                                setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                                intent = new Intent(activity, EmbeddedBrowserWeb.class);
                                intent.putExtra("url", controlsInfo.getUrl());
                                intent.putExtra("title", controlsInfo.getName());
                                activity.startActivity(intent);
                            } else if (pageString.equalsIgnoreCase("msso")) {
                                setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                                intent = new Intent(activity, MultiSSO.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                intent.putExtra("title", controlsInfo.getName());
                                activity.startActivity(intent);
                            } else {
                                if (pageString.equalsIgnoreCase("url")) {
                                    setEventTracking(activity.getResources().getString(com.jalvivio.client.android.app.R.string.dashboard_action), pageString);
                                    // A null or empty URL makes the tap do nothing beyond
                                    // tracking.
                                    if (controlsInfo.getUrl() != null && !controlsInfo.getUrl().isEmpty()) {

                                        // Any type containing "external" opens the system browser;
                                        // other types stay inside the app.
                                        if (controlsInfo.getType().contains("external")) {
                                            // Launches the browser to handle the URL
                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(controlsInfo.getUrl()));
                                            if (intent.resolveActivity(activity.getPackageManager())
                                                    != null) {
                                                activity.startActivity(intent);
                                            } else {
                                                AppUtil.showToast(activity, "Browser not found", false);
                                            }
                                        } else {
                                            Intent intent;
                                            // Inside the app, exactly "video" uses the video
                                            // browser; any other type uses the web browser.
                                            if (controlsInfo.getType().equals("video")) {
                                                intent = new Intent(activity, EmbeddedBrowserVideo.class);
                                            } else {
                                                intent = new Intent(activity, EmbeddedBrowserWeb.class);
                                            }
                                            intent.putExtra("url", controlsInfo.getUrl());
                                            intent.putExtra("title", controlsInfo.getName());
                                            intent.putExtra("type", controlsInfo.getType());
                                            activity.startActivity(intent);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Online ordering uses a plain short Toast; otherwise AppUtil's toast helper
                    // with the not-connected text.
                    if (isOloEnabled) {
                        Toast.makeText(activity, activity.getString(R.string.no_internet_text),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        AppUtil.showToast(activity, activity.getString(com.jalvivio.client.android.app.R.string.not_connected), true);
                    }
                }
            }
        });
    }

    /**
     * Item ids equal positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so RecyclerView keeps a separate pool per position and a
     * holder is never recycled for a different tile.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Reads the list supplied to the constructor on every call.
     */
    @Override
    public int getItemCount() {
        return homeContentGrids.size();
    }

    /**
     * Drops only the static instance; this adapter keeps working, and the next argument form of
     * GetInstance builds a new one.
     */
    public void clear() {
        if (homeContentGridAdapter != null) {
            homeContentGridAdapter = null;
        }
    }

    /**
     * Inner class so it can read the outer adapter's computed sizes and activity while building
     * views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout contentLayout;
        LinearLayout optionsLayout;
        ImageView contentImageView;
        TextView contentTextView;
        LinearLayout checkInLayout;
        TextView checkInCodeTextView;
        TextView checkInValidityTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.contentLayout);
            optionsLayout = (LinearLayout) itemView.findViewById(R.id.optionsLayout);
            contentImageView = (ImageView) itemView.findViewById(R.id.contentImageView);
            contentTextView = (TextView) itemView.findViewById(R.id.contentTextView);

            checkInLayout = (LinearLayout) itemView.findViewById(R.id.checkInLayout);
            checkInCodeTextView = (TextView) itemView.findViewById(R.id.checkInCodeTextView);
            checkInValidityTextView = (TextView) itemView.findViewById(R.id.checkInValidityTextView);

            // The casts require the three panels to sit inside a RelativeLayout and the icon and
            // text inside a LinearLayout in the item layout.
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            contentLayoutParams.width = contentLayoutWidth;
            contentLayoutParams.height = contentLayoutHeight;
            contentLayout.setLayoutParams(contentLayoutParams);

            RelativeLayout.LayoutParams optionsLayoutParams = (RelativeLayout.LayoutParams) optionsLayout.getLayoutParams();
            optionsLayoutParams.width = contentLayoutWidth;
            optionsLayoutParams.height = contentLayoutHeight;
            optionsLayout.setLayoutParams(optionsLayoutParams);

            // The icon gets side margins, a small top margin and a square size, all derived from
            // the screen width and height.
            LinearLayout.LayoutParams contentIVLytParam = (LinearLayout.LayoutParams) contentImageView.getLayoutParams();
            contentIVLytParam.setMargins(homeTextLeftRightPadding, homeTextBottomSpace, homeTextLeftRightPadding, 0);
            contentIVLytParam.width = homeImageWidth;
            contentIVLytParam.height = homeImageHeight;
            contentImageView.setLayoutParams(contentIVLytParam);

            LinearLayout.LayoutParams contentTVLytParam = (LinearLayout.LayoutParams) contentTextView.getLayoutParams();
            contentTVLytParam.setMargins(0, homeTextBottomSpace, 0, 0);
            contentTextView.setLayoutParams(contentTVLytParam);

            RelativeLayout.LayoutParams checkInLayoutParams = (RelativeLayout.LayoutParams) checkInLayout.getLayoutParams();
            checkInLayoutParams.width = contentLayoutWidth;
            checkInLayoutParams.height = contentLayoutHeight;
            checkInLayout.setLayoutParams(checkInLayoutParams);
            checkInLayout.setPadding(homeTextLeftRightPadding, 0, homeTextLeftRightPadding, 0);

            // Fonts are set once per holder here, not on each bind.
            Utils.convertTextViewFont(activity, Utils.HEADLINES_FONT_TYPE, contentTextView);

            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_BOLD_FONT_TYPE, checkInCodeTextView);
            Utils.convertTextViewFont(activity, Utils.SUB_HEADLINES_REGULAR_FONT_TYPE, checkInValidityTextView);
        }

        /**
         * These accessors expose the tile views to code outside the adapter.
         */
        public TextView getCheckInCodeTextView() {
            return checkInCodeTextView;
        }

        public TextView getCheckInValidityTextView() {
            return checkInValidityTextView;
        }

        public LinearLayout getOptionsLayout() {
            return optionsLayout;
        }

        public LinearLayout getCheckInLayout() {
            return checkInLayout;
        }

        public TextView getContentTextView() {
            return contentTextView;
        }

        public ImageView getContentImageView() {
            return contentImageView;
        }
    }

    /**
     * Method used to check click time
     *
     * @return false if the last accepted click was less than CLICK_TIME_INTERVAL ago
     */
    private boolean checkClickTime() {
        // Returns false, leaving lastClickTime as is, when less than CLICK_TIME_INTERVAL has
        // passed; with the last accepted tap at 5000 ms, a tap at 5600 is rejected and one at 6200
        // is accepted.
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;

        // A rejected tap does not move lastClickTime, so the wait is counted from the last
        // accepted tap.
        if (elapsedTime < CLICK_TIME_INTERVAL) {
            return false;
        }
        // Only accepted taps move the reference time.
        lastClickTime = currentClickTime;
        return true;
    }

    /**
     * Finds a holder by tile name ignoring case, not by object identity, so a different info
     * object with the same name still matches.
     */
    public ViewHolder getViewHolder(HomeContentInfo theCurrentInfo) {

        // HashMap order is unspecified, so with two tiles of the same name either holder may be
        // returned.
        for (Map.Entry<HomeContentInfo, ViewHolder> entry : viewHolderHashMap.entrySet()) {
            HomeContentInfo contentInfo = entry.getKey();
            // Returns the stored value, which is still null for a tile that has not been bound
            // yet.
            if (contentInfo.getName().equalsIgnoreCase(theCurrentInfo.getName())) {
                return this.viewHolderHashMap.get(contentInfo);
            }
        }
        // Null also means no tile in the map has that name.
        return null;
    }
}
