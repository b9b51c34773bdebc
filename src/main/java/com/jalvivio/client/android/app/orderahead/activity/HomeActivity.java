/*
 * The launcher grid. onCreate reads one tile per "home_content" typed array, recycling each one
 * after reading it, and sets a three-column grid. Each onResume and each change in check-in state
 * rebuilds the adapter through showTiles from the saved store and the current check-in code and
 * expiry text. CheckInProcess fills that check-in state and, when the code is shown on the tile,
 * starts a timer that clears it again. RetrieveUserInformationRecharge keeps the account text for
 * getAccInfo, and callLogout ends the loyalty session off the main thread. The static fields are
 * shared with other screens.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.activity.Balance;
import com.jalvivio.client.android.app.activity.HomeScreen;
import com.jalvivio.client.android.app.activity.QrCheckinDesign1;
import com.jalvivio.client.android.app.activity.SignInSignUpActivityDesign1;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.HomeContentGridAdapter;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;
import com.jalvivio.client.android.app.util.AppUtil;

import org.json.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The home grid (the launcher): one tile per "home_content_N" typed array [page, name, icon, url, type], shown by
 * HomeContentGridAdapter, with the check-in, recharge and logout work that its tiles ask of it.
 */
public class HomeActivity extends BaseActivity {
    /**
     * These are preference keys, with STORE_ID and BASKET_ID read and written here through
     * PreferencesManager.
     */
    public static final String BASKET_ID = "BasketID";
    public static final String STORE_ID = "StoreId";
    public static final String BASKET_COST = "basketCost";
    private static final String HOME_CONTENT = "home_content";

    /** Set when the user taps a check-in tile. */
    public static boolean is_checkin_clicked;
    /** The signed-in user's card number, saved by the check-in tile as "printed_card_number". */
    public static String printedCardNumber;

    private PreferencesManager preferencesManager;
    private RecyclerView homeRecyclerView;
    private List<HomeContentInfo> homeContentInfos;
    /**
     * These stay empty until a check-in succeeds, and they are handed to the adapter on every
     * rebuild.
     */
    private String checkInCardCode = "";
    private String expirationTime = "";
    private String timeSuffix = "";
    /**
     * This starts from a resource value and is replaced by the service's "expiresIn" after each
     * check-in.
     */
    private long autoInterval;
    /**
     * This is non-null only while a check-in code shown on the tile is counting down.
     */
    private CountDownTimer checkInTimer;
    /**
     * This holds the account JSON as a String, which is why it can be typed as Serializable.
     */
    private Serializable accInfo;

    /** A home tile: the page it opens, its label and icon (a drawable name), and its address and kind for web pages. */
    public static class HomeContentInfo {
        private final String sPage;
        private final String name;
        private final String icon;
        private final String url;
        private final String type;

        public HomeContentInfo(String sPage, String name, String icon, String url, String type) {
            this.sPage = sPage;
            this.name = name;
            this.icon = icon;
            this.url = url;
            this.type = type;
        }

        public String getsPage() {
            return sPage;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        preferencesManager = new PreferencesManager(this);
        autoInterval = getResources().getInteger(R.integer.check_in_auto_interval_ms);
        // The card number is taken only when the loyalty API exists and is signed in, and
        // otherwise the static keeps its earlier value.
        if (AppUtil.sPxAPI != null && AppUtil.sPxAPI.isSignedIn()) {
            printedCardNumber = AppUtil.sPxAPI.getCardNumber();
        }
        homeContentInfos = new ArrayList<>();
        // Entries 0 to 4 of each array are page, name, icon, url and type, in that order.
        for (TypedArray tile : Utils.getMultiTypedArray(this, HOME_CONTENT)) {
            homeContentInfos.add(new HomeContentInfo(tile.getString(0), tile.getString(1), tile.getString(2),
                    tile.getString(3), tile.getString(4)));
            tile.recycle();
        }
        homeRecyclerView = findViewById(R.id.homeRecyclerView);
        // The grid has three columns, so for example seven tiles take three rows.
        homeRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    /** Each time the home grid comes to the front: the tiles for the current store, basket and check-in code. */
    @Override
    protected void onResume() {
        super.onResume();
        showTiles();
    }

    /** (Re)builds the grid's adapter with the current store and check-in code. */
    private void showTiles() {
        // Any previous adapter is cleared before the factory is asked for one built from the
        // current values.
        if (HomeContentGridAdapter.GetInstance() != null) {
            HomeContentGridAdapter.GetInstance().clear();
        }
        homeRecyclerView.setAdapter(HomeContentGridAdapter.GetInstance(this, getWidth(), getHeight(), homeContentInfos,
                getStoreObject(), checkInCardCode, expirationTime, timeSuffix));
    }

    public String getStoreID() {
        return preferencesManager.getStringValue(STORE_ID);
    }

    /** The selected store, as BaseActivity.saveStoreObject kept it, or null. */
    public Store getStoreObject() {
        String json = preferencesManager.getStringValue(STORE_OBJECT);
        // TextUtils.isEmpty also covers null, so a missing or empty saved store gives null rather
        // than a parse.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Store.class);
    }

    public String getStoreCode() {
        Store store = getStoreObject();
        // With no saved store this gives an empty code, which is also what the QR check-in screen
        // receives.
        return store == null ? "" : store.getCode();
    }

    public String getBasketID() {
        return preferencesManager.getStringValue(BASKET_ID);
    }

    public void saveBasketID(String basketId) {
        // A null basket id is stored as an empty string.
        preferencesManager.setStringValue(BASKET_ID, basketId == null ? "" : basketId);
    }

    public String getBasketCost() {
        return preferencesManager.getStringValue(BASKET_COST);
    }

    public boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS being off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** "locations": offers the location settings; "permission": asks for the location permission. */
    public void showLocationAlert(String kind) {
        // Any kind other than "permission" shows the settings dialog, so unknown values act like
        // "locations".
        if ("permission".equals(kind)) {
            // The answer arrives in onRequestPermissionsResult under
            // Utils.LOCATION_PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, Utils.LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            new AlertDialog.Builder(this).setMessage(R.string.location_alert_text)
                    .setPositiveButton(R.string.location_settings_label,
                            (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setNegativeButton(R.string.cancel_label, null).show();
        }
    }

    /** The validity end of a check-in code issued now, by the device's clock: "h:mm" and " AM"/" PM". */
    public void getCheckInTime() {
        // Example: at 14:05 with autoInterval 900000 the end is 14:20, giving "2:20" and " PM".
        // Locale.US keeps the marker in English.
        Date end = new Date(System.currentTimeMillis() + autoInterval);
        expirationTime = new SimpleDateFormat("h:mm", Locale.US).format(end);
        timeSuffix = new SimpleDateFormat(" a", Locale.US).format(end);
    }

    /** Whether the check-in code shown on the tile is still counting down. */
    public boolean isCheckInTimerRunning() {
        // This becomes true when a tile countdown starts and false when it finishes. The QR route
        // never sets it.
        return checkInTimer != null;
    }

    /** How long a check-in code stays valid, in ms. */
    public long getAutoInterval() {
        return autoInterval;
    }

    /** The account that the recharge tile fetched last (its JSON text), or null. */
    public Serializable getAccInfo() {
        return accInfo;
    }

    /** Ends the loyalty session, then goes where a signed-out user goes. */
    public void callLogout() {
        // The logout call runs on a background thread, and a thrown exception is only printed, so
        // onPostExecute still clears the state and navigates.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    AppUtil.sPxAPI.logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // The card number is dropped and a logged-out flag is written to the default
                // shared preferences.
                printedCardNumber = null;
                PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).edit().putBoolean("Popdeem_LoggedOut", true).apply();
                // A boolean from the shared app module's resources picks which sign-in screen
                // follows logout.
                if (getResources().getBoolean(com.jalvivio.client.android.app.R.bool.is_Signin_refresh_enabled)) {
                    startActivity(new Intent(HomeActivity.this, HomeScreen.class));
                } else {
                    startActivity(new Intent(HomeActivity.this, SignInSignUpActivityDesign1.class));
                }
            }
        }.execute();
    }

    /**
     * Gets a check-in code from the loyalty service. With the "qrcheckin"/"barcheckin" feature QrCheckinDesign1 shows
     * it with its timer; otherwise the check-in tile shows it until it expires.
     */
    public class CheckInProcess extends AsyncTask<Void, Void, JSONObject> {
        private final Activity activity;
        private final boolean showProgress;
        /**
         * This is created only when showProgress is set, hence the null check on dismiss.
         */
        private ProgressDialog progressDialog;

        public CheckInProcess(boolean showProgress, Activity activity) {
            this.showProgress = showProgress;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            if (showProgress) {
                progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.check_in_progress_text));
            }
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                // Any exception becomes null, which onPostExecute reports as a failed check-in.
                return AppUtil.sPxAPI.getCheckInCode();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject answer) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (answer == null) {
                AppUtil.showToast(activity, activity.getString(R.string.check_in_failed_text), false);
                return;
            }
            checkInCardCode = answer.optString("code");
            // "expiresIn" is in seconds, so 300 becomes 300000 ms. A missing value gives 0, and
            // optString gives "" for a missing code.
            autoInterval = answer.optLong("expiresIn") * 1000;
            // This runs after the interval update, so the expiry text uses the new interval.
            getCheckInTime();
            String feature = getString(R.string.homescreen_button_feature);
            // The feature string is compared case-insensitively, and either value sends the code
            // to QrCheckinDesign1.
            if (feature.equalsIgnoreCase("qrcheckin") || feature.equalsIgnoreCase("barcheckin")) {
                Intent intent = new Intent(activity, QrCheckinDesign1.class);
                intent.putExtra("auto_interval", autoInterval);
                intent.putExtra("checkincode", checkInCardCode);
                intent.putExtra("title", HomeContentGridAdapter.titleName);
                intent.putExtra("GroupCode", getStoreCode());
                startActivity(intent);
                // The code is cleared once handed over, so the tile never shows it on this route.
                checkInCardCode = "";
                return;
            }
            showTiles();
            // The tick interval equals the whole countdown, so only onFinish matters, once, after
            // autoInterval ms.
            checkInTimer = new CountDownTimer(autoInterval, autoInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The timer is nulled and the code cleared before the rebuild, so the fresh
                    // tiles show no code.
                    checkInTimer = null;
                    checkInCardCode = "";
                    showTiles();
                }
            }.start();
        }
    }

    /** Fetches the signed-in account (kept for getAccInfo) and opens Balance with it. */
    public class RetrieveUserInformationRecharge extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                // A failed fetch becomes null, which onPostExecute reports with a toast.
                return AppUtil.sPxAPI.getAccountInformation();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject account) {
            if (account == null) {
                AppUtil.showToast(HomeActivity.this, getString(R.string.account_failed_text), false);
                return;
            }
            // The account is kept as JSON text, both for getAccInfo and for the extra passed to
            // Balance.
            accInfo = account.toString();
            Intent intent = new Intent(HomeActivity.this, Balance.class);
            intent.putExtra("AccountInformationArg", getAccInfo());
            startActivity(intent);
        }
    }
}
